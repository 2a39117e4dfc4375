/*
 * Inflates the tab bar layout, finds one ToggleButton per id in ResourceMappings.teletextButtonIds
 * and labels it with the page title at the same index. Every click goes through setChecked, which
 * leaves exactly one tab checked and then hands the index to the listener. A listener hears only
 * the calls made after it is set, because earlier calls are not replayed.
 */
package com.valletro.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.valletro.abci.hk.R;

import app.common.ResourceMappings;

import java.util.EventListener;

/**
 * Five toggle tabs of the teletext screen, exactly one checked: quote (0), bid/ask (1), dual
 * quote (2), teletext (3) and brokers (4). Each tab is labelled with its page title.
 */
public class TeletextTabBar extends LinearLayout implements View.OnClickListener {

	/**
	 * Both callbacks come from setChecked, always in this order and with the same tab index.
	 */
	public interface TeletextTabBarEventListener extends EventListener {
		public void onTabSelected(int mode);

		public void requestQuotes(int mode);
	}

	/**
	 * The array is sized from the id table, and teletextPageTitles is read with the same index, so
	 * that table must be at least as long.
	 */
	private ToggleButton[] buttons = new ToggleButton[ResourceMappings.teletextButtonIds.length];

	private TeletextTabBarEventListener eventListener;

	public TeletextTabBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.teletext_tab_bar, this);
		for (int i = 0; i < this.buttons.length; i++) {
			this.buttons[i] = (ToggleButton) findViewById(ResourceMappings.teletextButtonIds[i]);
			String title = context.getString(ResourceMappings.teletextPageTitles[i]);
			// Text on, text off and the current text all get the title, so the label stays the
			// same in either toggle state.
			this.buttons[i].setTextOn(title);
			this.buttons[i].setTextOff(title);
			this.buttons[i].setText(title);
			this.buttons[i].setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// A ToggleButton has already toggled itself when onClick runs, so clicking the checked tab
		// would uncheck it. setChecked checks it again, and the listener hears that index once
		// more.
		for (int i = 0; i < this.buttons.length; i++) {
			if (v == this.buttons[i]) {
				setChecked(i);
				return;
			}
		}
	}

	/**
	 * Checks tab index and unchecks the others. A listener, once set, is told of every call: the
	 * tab to show, then the quotes that tab needs.
	 */
	public void setChecked(int index) {
		// An index outside 0 to length minus 1 leaves every tab unchecked but is still passed to
		// the listener.
		for (int i = 0; i < this.buttons.length; i++) {
			this.buttons[i].setChecked(i == index);
		}
		if (this.eventListener != null) {
			this.eventListener.onTabSelected(index);
			this.eventListener.requestQuotes(index);
		}
	}

	/**
	 * Replaces any earlier listener, and null stops the callbacks.
	 */
	public void setTeletextTabBarEventListener(TeletextTabBarEventListener eventListener) {
		this.eventListener = eventListener;
	}

}
