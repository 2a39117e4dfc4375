/*
 * Hosts eleven checkable buttons in three groups: five range buttons (indices 0-4), three
 * chart-type buttons (5-7) and three indicator buttons (8-10). checkRange, checkType and
 * checkIndicator each translate an external id into a button index through their own map. They
 * then pass it to setChecked, which checks that button and unchecks only the rest of its group. An
 * unmapped id unchecks its whole group, so these methods leave at most one button checked per
 * group. One click listener is shared by all buttons.
 */
package com.valletro.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.valletro.abci.hk.R;

import java.util.HashMap;

public class ChartTypeMenuBar extends LinearLayout {

	private CheckedTextView[] buttons;

	private HashMap<Integer, Integer> rangeIndex;

	private HashMap<Integer, Integer> typeIndex;

	private HashMap<Integer, Integer> indicatorIndex;

	public ChartTypeMenuBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.buttons = new CheckedTextView[11];
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.chart_type_menu_bar, this);
		this.buttons[0] = (CheckedTextView) findViewById(R.id.button_type_1D);
		this.buttons[1] = (CheckedTextView) findViewById(R.id.button_type_1M);
		this.buttons[2] = (CheckedTextView) findViewById(R.id.button_type_3M);
		this.buttons[3] = (CheckedTextView) findViewById(R.id.button_type_6M);
		this.buttons[4] = (CheckedTextView) findViewById(R.id.button_type_1Y);
		this.buttons[5] = (CheckedTextView) findViewById(R.id.button_type_ohlc);
		this.buttons[6] = (CheckedTextView) findViewById(R.id.button_type_line);
		this.buttons[7] = (CheckedTextView) findViewById(R.id.button_type_candle);
		this.buttons[8] = (CheckedTextView) findViewById(R.id.button_type_sma);
		this.buttons[9] = (CheckedTextView) findViewById(R.id.button_type_ema);
		this.buttons[10] = (CheckedTextView) findViewById(R.id.button_type_bb);

		// Maps the chart range id to its button index
		this.rangeIndex = new HashMap<Integer, Integer>();
		// Keys are the ids passed to checkRange. For example, checkRange(7) checks button 2 and
		// unchecks 0, 1, 3 and 4.
		this.rangeIndex.put(0, 0);
		this.rangeIndex.put(5, 1);
		this.rangeIndex.put(7, 2);
		this.rangeIndex.put(6, 3);
		this.rangeIndex.put(9, 4);

		// Maps the chart type id to its button index
		this.typeIndex = new HashMap<Integer, Integer>();
		this.typeIndex.put(1, 5);
		this.typeIndex.put(5, 6);
		this.typeIndex.put(2, 7);

		// Maps the chart indicator id to its button index
		this.indicatorIndex = new HashMap<Integer, Integer>();
		this.indicatorIndex.put(1, 8);
		this.indicatorIndex.put(3, 9);
		this.indicatorIndex.put(9, 10);
	}

	/**
	 * The group is chosen from the index. Any index outside 0-7, including a negative one, falls
	 * into the indicator group, where an index not in 8-10 simply unchecks all three.
	 */
	private void setChecked(int index) {

		if (index >= 0 && index < 5) {
			for (int i = 0; i < 5; i++) {
				if (i == index) {
					this.buttons[i].setChecked(true);
				}
				else {
					this.buttons[i].setChecked(false);
				}
			}
		}
		else if (index >= 5 && index < 8) {
			for (int i = 5; i < 8; i++) {
				if (i == index) {
					this.buttons[i].setChecked(true);
				}
				else {
					this.buttons[i].setChecked(false);
				}
			}
		}
		else {
			for (int i = 8; i < 11; i++) {
				if (i == index) {
					this.buttons[i].setChecked(true);
				}
				else {
					this.buttons[i].setChecked(false);
				}
			}
		}
	}

	public void checkIndicator(int id) {
		Integer index = this.indicatorIndex.get(id);
		// An unknown indicator id clears only buttons 8-10, leaving the range and type groups as
		// they were.
		if (index == null) {
			for (int i = 8; i < 11; i++) {
				this.buttons[i].setChecked(false);
			}
		}
		else {
			setChecked(index);
		}
	}

	public void checkRange(int id) {
		Integer index = this.rangeIndex.get(id);
		if (index == null) {
			for (int i = 0; i < 5; i++) {
				this.buttons[i].setChecked(false);
			}
		}
		else {
			setChecked(index);
		}
	}

	public void checkType(int id) {
		Integer index = this.typeIndex.get(id);
		if (index == null) {
			for (int i = 5; i < 8; i++) {
				this.buttons[i].setChecked(false);
			}
		}
		else {
			setChecked(index);
		}
	}

	@Override
	public void setOnClickListener(View.OnClickListener l) {
		for (int i = 0; i < this.buttons.length; i++) {
			this.buttons[i].setOnClickListener(l);
		}
	}

}
