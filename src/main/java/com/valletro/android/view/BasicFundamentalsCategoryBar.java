/*
 * Inflates a layout of seven buttons into itself and keeps them in page order. Selection state and
 * click handling are both applied to every button. Index i of the array is page i for
 * selectCategory.
 */
package com.valletro.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.valletro.abci.hk.R;

/**
 * Seven page buttons of the basic fundamentals screen in a horizontal scroll view, in page order:
 * profile, earnings, statistics, profit and loss, balance sheet, related securities, related
 * warrants/CBBCs. The selected page's button shows as selected.
 */
public class BasicFundamentalsCategoryBar extends RelativeLayout {

	/**
	 * selectCategory indexes this array directly, so the order of its entries must match the page
	 * order.
	 */
	private Button[] menuButtons = new Button[7];

	public BasicFundamentalsCategoryBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this view as the root attaches the layout's views as children, which the
		// findViewById calls below rely on. An id that is not found leaves a null entry, and
		// selectCategory would then throw NullPointerException.
		inflater.inflate(R.layout.basic_fundamentals_scroll_bar, this);
		menuButtons[0] = (Button) findViewById(R.id.button_bf_profile);
		menuButtons[1] = (Button) findViewById(R.id.button_bf_earnings);
		menuButtons[2] = (Button) findViewById(R.id.button_bf_statistics);
		menuButtons[3] = (Button) findViewById(R.id.button_bf_profit_loss);
		menuButtons[4] = (Button) findViewById(R.id.button_bf_balance_sheet);
		menuButtons[5] = (Button) findViewById(R.id.button_bf_related_securities);
		menuButtons[6] = (Button) findViewById(R.id.button_bf_related_warrants);
		// The first page starts out selected.
		selectCategory(0);
	}

	/**
	 * An index outside 0..6 shows every button unselected.
	 */
	public void selectCategory(int index) {
		for (int i = 0; i < menuButtons.length; i++) {
			// Every button is set, not just the new one, so the previous selection is cleared
			// without being tracked.
			menuButtons[i].setSelected(i == index);
		}
	}

	/**
	 * The listener goes on each button, so the clicked view is the button itself.
	 */
	@Override
	public void setOnClickListener(View.OnClickListener l) {
		for (int i = 0; i < menuButtons.length; i++) {
			// The override never calls super, so a click on the bar outside the buttons reaches no
			// listener.
			menuButtons[i].setOnClickListener(l);
		}
	}
}
