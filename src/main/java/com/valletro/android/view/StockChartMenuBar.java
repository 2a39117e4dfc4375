/*
 * Holds two independent radio groups of checkable buttons: three period buttons at indices 0 to 2
 * and three chart-type buttons at indices 3 to 5. Callers pass a period code or a chart-type code,
 * and a map turns it into a button index. Checking that button clears the other buttons of its own
 * group only.
 */
package com.valletro.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.valletro.abci.hk.R;

import java.util.HashMap;

public class StockChartMenuBar extends LinearLayout {

	private CheckedTextView[] buttons = new CheckedTextView[6];

	private HashMap<Integer, Integer> periodToIndex;
	private HashMap<Integer, Integer> indexToPeriod;

	public StockChartMenuBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		// inflate layout
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.stock_chart_menu, this);
		buttons[0] = (CheckedTextView) findViewById(R.id.button_1day);
		buttons[1] = (CheckedTextView) findViewById(R.id.button_1M);
		buttons[2] = (CheckedTextView) findViewById(R.id.button_3M);
		buttons[3] = (CheckedTextView) findViewById(R.id.button_yingyang);
		buttons[4] = (CheckedTextView) findViewById(R.id.button_line);
		buttons[5] = (CheckedTextView) findViewById(R.id.button_double);

		// period -> button index (0..2)
		periodToIndex = new HashMap<Integer, Integer>();
		// Only periods 0, 5 and 7 are mapped; for any other period checkPeriod gets null from the
		// map and throws NullPointerException when the value is unboxed, and the same holds for
		// chart types other than 1, 5 and 2.
		periodToIndex.put(0, 0);
		periodToIndex.put(5, 1);
		periodToIndex.put(7, 2);

		// chart type -> button index (3..5)
		indexToPeriod = new HashMap<Integer, Integer>();
		indexToPeriod.put(1, 3);
		indexToPeriod.put(5, 4);
		indexToPeriod.put(2, 5);
	}

	private void setChecked(int index) {
		// The index range picks the group; for index 4, buttons 3 and 5 are unchecked while
		// buttons 0 to 2 keep their state.
		if (index >= 0 && index < 3) {
			for (int i = 0; i < 3; i++) {
				if (i == index) {
					buttons[i].setChecked(true);
				} else {
					buttons[i].setChecked(false);
				}
			}
		} else {
			for (int i = 3; i < 6; i++) {
				if (i == index) {
					buttons[i].setChecked(true);
				} else {
					buttons[i].setChecked(false);
				}
			}

		}
	}

	public void checkPeriod(int period) {
		setChecked(periodToIndex.get(period));
	}

	public void checkChartType(int type) {
		setChecked(indexToPeriod.get(type));
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setOnClickListener(listener);
		}
	}
}
