/*
 * Shows three checkable tabs inflated from a layout (details, news, asset allocation), keeps at
 * most one of them checked and remembers its index. The bar always starts on tab 0,
 * setSelectedIndex moves the check, and one click listener is shared by all three tabs.
 */
package com.valletro.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.valletro.abci.hk.R;

public class PortfolioAnywhereDetailMenuBar extends LinearLayout {

	private CheckedTextView[] tabs;
	private int selectedIndex = 0;

	public PortfolioAnywhereDetailMenuBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		tabs = new CheckedTextView[3];
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.portfolio_anywhere_detail_menu_bar, this);
		tabs[0] = (CheckedTextView) findViewById(R.id.checked_text_view_portfolio_details);
		tabs[1] = (CheckedTextView) findViewById(R.id.checked_text_view_portfolio_news);
		tabs[2] = (CheckedTextView) findViewById(R.id.checked_text_view_asset_allocation);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.custom);
		typedArray.getInt(2, 0);
		typedArray.recycle();

		checkTab(selectedIndex);
	}

	private void checkTab(int index) {
		// Checks only the tab at index and unchecks the rest, so an index outside 0 to 2 leaves
		// all three unchecked.
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setChecked(i == index);
		}
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setOnClickListener(listener);
		}
	}
	
	public void setSelectedIndex(int selectedIndex) {
		// Values other than 0, 1 or 2 are ignored, so both the stored index and the checked tab
		// stay as they were.
		if(selectedIndex == 0 || selectedIndex == 1 || selectedIndex == 2){
			this.selectedIndex = selectedIndex;
			checkTab(selectedIndex);
		}
	}
}
