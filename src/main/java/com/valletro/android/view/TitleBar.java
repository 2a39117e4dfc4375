/*
 * Inflates a title bar and reads a page id and a back flag from XML attributes. The page id
 * decides which action buttons are visible and which title is shown. The constructor turns page
 * ids into visible buttons in a switch and then always hides the letter button; hideButton and
 * showButton change visibility later. One click listener is shared by the back toggle and every
 * action button, and performRefresh clicks the refresh button only while it is visible.
 */
package com.valletro.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.common.ResourceMappings;
import com.valletro.abci.hk.R;
import com.valletro.dzh.MWinner;

public class TitleBar extends LinearLayout {

	private Button buttonQuestion;
	private Button buttonInfo;
	private Button buttonLetter;
	private Button buttonDone;
	private Button buttonLoginShortcut;
	private Button buttonLogoutShortcut;
	private Button buttonNews;
	private Button buttonRefresh;
	private Button buttonTextL;
	private Button buttonTextS;
	private Button buttonShare;
	private Button buttonEdit;

	private boolean backEnabled;
	private int pageId;

	/**
	 * Both methods look the view up by id on each call, so they work for any child of the inflated
	 * layout, not only the fields held here.
	 */
	public void hideButton(int buttonId) {
		findViewById(buttonId).setVisibility(View.GONE);
	}

	public void showButton(int buttonId) {
		// the letter button is never shown
		if (buttonId != R.id.button_letter) {
			findViewById(buttonId).setVisibility(View.VISIBLE);
		}
	}

	private ToggleButton buttonBack;

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		// inflate layout
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.title_bar, this);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.custom2);

		// Attribute 1 of custom2 is the page id (default -1) and attribute 0 is the back flag
		// (default false); the page id also indexes ResourceMappings.pageTitles below, so it must
		// be a valid index into that array.
		pageId = typedArray.getInt(1, -1);
		backEnabled = typedArray.getBoolean(0, false);

		typedArray.recycle();

		buttonQuestion = (Button) findViewById(R.id.button_question);
		buttonLetter = (Button) findViewById(R.id.button_letter);
		buttonDone = (Button) findViewById(R.id.button_done);
		buttonLoginShortcut = (Button) findViewById(R.id.button_login_shortcut);
		buttonLogoutShortcut = (Button) findViewById(R.id.button_logout_shortcut);
		buttonInfo = (Button) findViewById(R.id.button_info);
		buttonNews = (Button) findViewById(R.id.button_news);

		buttonRefresh = (Button) findViewById(R.id.button_refresh);
		buttonTextL = (Button) findViewById(R.id.button_text_l);
		buttonTextS = (Button) findViewById(R.id.button_text_s);
		buttonShare = (Button) findViewById(R.id.button_share);
		buttonEdit = (Button) findViewById(R.id.button_edit);

		// Each case only sets buttons to VISIBLE, so page ids without a case keep the visibility
		// given in the title_bar layout.
		switch (pageId) {
		case 0: {
			buttonQuestion.setVisibility(View.VISIBLE);
			buttonLetter.setVisibility(View.VISIBLE);
			// the application context is expected to be an MWinner
			MWinner application = (MWinner) context.getApplicationContext();
			buttonLogoutShortcut.setVisibility(View.VISIBLE);
			break;
		}
		case 1:
			buttonInfo.setVisibility(View.VISIBLE);
			buttonNews.setVisibility(View.VISIBLE);
			buttonRefresh.setVisibility(View.VISIBLE);
			break;
		case 2:
		case 5:
		case 8:
		case 9:
		case 10:
		case 12:
		case 14:
		case 15:
		case 31:
		case 34:
		case 37:
		case 49:
		case 50:
		case 55:
		case 56:
			buttonLetter.setVisibility(View.VISIBLE);
			buttonRefresh.setVisibility(View.VISIBLE);
			break;
		case 4:
		case 19:
		case 25:
		case 27:
		case 28:
		case 29:
		case 35:
		case 36:
		case 38:
		case 39:
		case 42:
		case 43:
		case 60:
		case 61:
		case 62:
			buttonLetter.setVisibility(View.VISIBLE);
			break;
		case 6:
			// No break here: page 6 shows the letter button and then falls into case 47, which
			// adds refresh and edit.
			buttonLetter.setVisibility(View.VISIBLE);
		case 47:
			buttonRefresh.setVisibility(View.VISIBLE);
			buttonEdit.setVisibility(View.VISIBLE);
			break;
		case 11:
		case 22:
			buttonTextL.setVisibility(View.VISIBLE);
			buttonTextS.setVisibility(View.VISIBLE);
			buttonShare.setVisibility(View.VISIBLE);
			break;
		case 16:
			buttonInfo.setVisibility(View.VISIBLE);
			buttonNews.setVisibility(View.VISIBLE);
			break;
		case 20:
		case 21:
		case 40:
			buttonRefresh.setVisibility(View.VISIBLE);
			break;
		case 23:
		case 45:
			buttonDone.setVisibility(View.VISIBLE);
			break;
		case 41:
			// Page 41 relabels the done button with the quote string before showing it.
			buttonDone.setText(R.string.main_menu_quote);
			buttonDone.setVisibility(View.VISIBLE);
			buttonRefresh.setVisibility(View.VISIBLE);
			break;
		case 44:
			buttonEdit.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		// Runs after the switch, so the letter button ends up hidden on every page, whatever a
		// case set.
		buttonLetter.setVisibility(View.GONE);
		((TextView) findViewById(R.id.text_view_title)).setText(ResourceMappings.pageTitles[pageId]);
		buttonBack = (ToggleButton) findViewById(R.id.button_title_bar_back);
		// A disabled back toggle is also left checked; setBackEnabled(true) reverses both.
		if (!backEnabled) {
			buttonBack.setChecked(true);
			buttonBack.setEnabled(false);
		}
	}

	public boolean isBackEnabled() {
		return backEnabled;
	}

	public void performRefresh() {
		// A refresh only fires on pages where the button is visible, such as page 1, 2 or 41.
		if (buttonRefresh != null && buttonRefresh.getVisibility() == View.VISIBLE) {
			buttonRefresh.performClick();
		}
	}

	public ToggleButton getButtonBack() {
		return buttonBack;
	}

	public int getPageId() {
		return pageId;
	}

	public void setBackEnabled(boolean isEnable) {
		backEnabled = isEnable;
		// Only enabling changes the toggle; passing false updates the flag but leaves the toggle's
		// checked and enabled state as it was.
		if (backEnabled) {
			buttonBack.setChecked(false);
			buttonBack.setEnabled(true);
		}
	}

	public void setButtonBack(ToggleButton buttonBack) {
		// Later calls to setOnClickListener, setBackEnabled and getButtonBack use the replacement,
		// not the inflated toggle.
		this.buttonBack = buttonBack;
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		buttonBack.setOnClickListener(listener);
		buttonQuestion.setOnClickListener(listener);
		buttonInfo.setOnClickListener(listener);
		buttonNews.setOnClickListener(listener);
		buttonLetter.setOnClickListener(listener);
		buttonDone.setOnClickListener(listener);
		buttonLoginShortcut.setOnClickListener(listener);
		buttonLogoutShortcut.setOnClickListener(listener);
		buttonRefresh.setOnClickListener(listener);
		buttonTextL.setOnClickListener(listener);
		buttonTextS.setOnClickListener(listener);
		buttonShare.setOnClickListener(listener);
		buttonEdit.setOnClickListener(listener);
	}

	public void setRefreshAction(String[] action) {
		if (buttonRefresh != null) {
			// The action array is attached to the refresh button as its tag, so a click handler
			// can read it from the clicked view.
			buttonRefresh.setTag(action);
		}
	}

	public void setTitle(int pageID) {
		// Also replaces the page id returned by getPageId; the button visibility set in the
		// constructor is left as it is.
		this.pageId = pageID;
		((TextView) findViewById(R.id.text_view_title)).setText(ResourceMappings.pageTitles[pageId]);
	}

	public void setTitle(String title) {
		((TextView) findViewById(R.id.text_view_title)).setText(title);
	}
}
