/*
 * Builds a six-button menu bar from an inflated layout and reads two XML attributes: which button
 * is selected and which theme to use. The constructor highlights the selected button once. Callers
 * attach one click listener, which is forwarded to every button, and can switch the second
 * button's label between two strings.
 */
package com.valletro.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.ResourceMappings;
import com.valletro.abci.hk.R;

public class MainMenuBar extends LinearLayout {

	/**
	 * Indexed in layout order, from 0 for home to 5 for trade; the same index picks the icon out
	 * of the ResourceMappings icon arrays.
	 */
	private RelativeLayout[] buttons;
	private int selected = 0;
	private int theme = 0;

	@SuppressWarnings("deprecation")
	public MainMenuBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		// inflate layout
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.main_menu_bar_enterprise, this);

		buttons = new RelativeLayout[6];
		buttons[0] = (RelativeLayout) findViewById(R.id.main_menu_button_home);
		buttons[1] = (RelativeLayout) findViewById(R.id.main_menu_button_quote);
		buttons[2] = (RelativeLayout) findViewById(R.id.main_menu_button_top20);
		buttons[3] = (RelativeLayout) findViewById(R.id.main_menu_button_indices);
		buttons[4] = (RelativeLayout) findViewById(R.id.main_menu_button_news);
		buttons[5] = (RelativeLayout) findViewById(R.id.main_menu_button_trade);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.custom);
		// Attribute 1 of the custom styleable gives the selected index and defaults to 0; it must
		// be 0 to 5, because highlightButton uses it directly as an index into buttons.
		selected = typedArray.getInt(1, 0);
		theme = typedArray.getInt(2, 0);
		typedArray.recycle();

		highlightButton(selected);
	}

	private void highlightButton(int index) {
		// Theme 1 uses the dark background and dark icon set; every other theme value uses the
		// normal set.
		if (theme == 1) {
			buttons[index].setBackgroundResource(R.drawable.main_menu_bg_hl_dark);
			((ImageView) buttons[index].findViewById(R.id.image)).setImageResource(ResourceMappings.mainMenuDarkIcons[index]);
		} else {
			buttons[index].setBackgroundResource(R.drawable.main_menu_bg_hl);
			((ImageView) buttons[index].findViewById(R.id.image)).setImageResource(ResourceMappings.mainMenuIcons[index]);
		}
		((TextView) buttons[index].findViewById(R.id.text)).setTextColor(Color.WHITE);
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setOnClickListener(listener);
		}
	}

	public void setQuoteButtonText(boolean isQuote){
		if(isQuote){
			((TextView) buttons[1].findViewById(R.id.text)).setText(R.string.main_menu_teletext);
		}else{
			((TextView) buttons[1].findViewById(R.id.text)).setText(R.string.main_menu_quote);
		}
	}
}
