/*
 * Four mutually exclusive toggle buttons act as a tab bar, with the first tab checked at start. A
 * button click goes through onClick, which maps the clicked view's id to a tab index and passes it
 * to setChecked. setChecked checks that button, unchecks the other three and notifies the
 * listener. Calling setChecked directly switches tabs from code and notifies the listener in the
 * same way.
 */
package com.valletro.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.valletro.abci.hk.R;

import java.util.EventListener;

public class HomeTabMenuBar extends LinearLayout implements View.OnClickListener {

	public interface HomeTabMenuBarEventListener extends EventListener {
		public void onTabChanged(int index);
	}

	private ToggleButton quoteButton;

	private ToggleButton marketButton;

	private ToggleButton tradeButton;

	private ToggleButton settingButton;

	private HomeTabMenuBarEventListener eventListener;

	public HomeTabMenuBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.home_tab_menu_bar, this);
		this.quoteButton = (ToggleButton) findViewById(R.id.button_quote);
		this.marketButton = (ToggleButton) findViewById(R.id.button_market);
		this.tradeButton = (ToggleButton) findViewById(R.id.button_trade);
		this.settingButton = (ToggleButton) findViewById(R.id.button_setting);
		this.quoteButton.setOnClickListener(this);
		this.marketButton.setOnClickListener(this);
		this.tradeButton.setOnClickListener(this);
		this.settingButton.setOnClickListener(this);
		// Only sets the starting state. No listener is notified, since none can have been set yet.
		this.quoteButton.setChecked(true);
	}

	public HomeTabMenuBarEventListener getHomeTabMenuBarEventListener() {
		return eventListener;
	}

	@Override
	public void onClick(View v) {
		int index = 0;
		// Any id not listed falls back to tab 0.
		switch (v.getId()) {
			case R.id.button_market:
				index = 1;
				break;
			case R.id.button_trade:
				index = 2;
				break;
			case R.id.button_setting:
				index = 3;
				break;
			case R.id.button_quote:
			default:
				index = 0;
				break;
		}

		// A ToggleButton flips its own state before its click listener runs. Re-checking here
		// keeps a second tap on the current tab checked, and onTabChanged still fires for it.
		setChecked(index);
	}

	public void setChecked(int index) {
		switch (index) {
			case 0:
				this.quoteButton.setChecked(true);
				this.marketButton.setChecked(false);
				this.tradeButton.setChecked(false);
				this.settingButton.setChecked(false);
				break;
			case 1:
				this.quoteButton.setChecked(false);
				this.marketButton.setChecked(true);
				this.tradeButton.setChecked(false);
				this.settingButton.setChecked(false);
				break;
			case 2:
				this.quoteButton.setChecked(false);
				this.marketButton.setChecked(false);
				this.tradeButton.setChecked(true);
				this.settingButton.setChecked(false);
				break;
			case 3:
				this.quoteButton.setChecked(false);
				this.marketButton.setChecked(false);
				this.tradeButton.setChecked(false);
				this.settingButton.setChecked(true);
				break;
			default:
				break;
		}

		// The listener is told of every index, including values outside 0-3 that change no
		// buttons.
		if (this.eventListener != null) {
			this.eventListener.onTabChanged(index);
		}
	}

	public void setHomeTabMenuBarEventListener(HomeTabMenuBarEventListener eventListener) {
		this.eventListener = eventListener;
	}

}
