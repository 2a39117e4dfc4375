/*
 * Three-segment tab strip (left, centre, right) in which the selected segment uses the pass
 * background and the others the normal one. Both background sets are chosen by a theme index read
 * from RootTheme. updateSelection repaints all three segments each time, and one listener handles
 * clicks on every segment.
 */
package com.valletro.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.valletro.abci.hk.R;

public class HKTopMarketMenuBar extends LinearLayout {

	/**
	 * Rows are themes 0 and 1, and columns match menuItems positions, so each segment keeps its
	 * left, centre or right shape whether selected or not.
	 */
	private static int[][] normalBackgrounds = new int[][] {
			{ R.drawable.left, R.drawable.center, R.drawable.right },
			{ R.drawable.left_dark, R.drawable.center_dark, R.drawable.right_dark }, };

	private static int[][] passBackgrounds = new int[][] {
			{ R.drawable.left_pass, R.drawable.center_pass, R.drawable.right_pass },
			{ R.drawable.left_pass_dark, R.drawable.center_pass_dark, R.drawable.right_pass_dark }, };

	private int selectedIndex;

	private CheckedTextView[] menuItems;

	private int themeIndex;

	public HKTopMarketMenuBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.selectedIndex = 0;
		this.menuItems = new CheckedTextView[3];
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.hk_top_menu_bar, this);
		this.menuItems[0] = (CheckedTextView) findViewById(R.id.textView_stock);
		this.menuItems[1] = (CheckedTextView) findViewById(R.id.textView_warrants);
		this.menuItems[2] = (CheckedTextView) findViewById(R.id.textView_cbbcs);

		// Read before updateSelection, since the background lookup depends on themeIndex.
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RootTheme);
		themeIndex = array.getInt(2, 0);
		array.recycle();

		updateSelection(selectedIndex);
	}

	private void setDefaultSelectedMenuItem(int selIndex) {
		this.menuItems[selIndex].setBackgroundResource(passBackgrounds[themeIndex][selIndex]);
	}

	/**
	 * An index outside 0-2 leaves all three segments with the normal background.
	 */
	private void setImageResource(int selectedIndex) {
		for (int i = 0; i < this.menuItems.length; i++) {
			if (i == selectedIndex) {
				this.menuItems[i].setBackgroundResource(passBackgrounds[themeIndex][i]);
			}
			else {
				this.menuItems[i].setBackgroundResource(normalBackgrounds[themeIndex][i]);
			}
		}
	}

	public void updateSelection(int index) {
		setImageResource(index);
	}

	@Override
	public void setOnClickListener(View.OnClickListener l) {
		// Does not call super, so only the three segments receive the listener.
		for (int i = 0; i < this.menuItems.length; i++) {
			this.menuItems[i].setOnClickListener(l);
		}
	}

}
