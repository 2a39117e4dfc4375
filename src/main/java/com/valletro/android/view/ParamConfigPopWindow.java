/*
 * Shows a focusable popup built around a caller-supplied content view that holds a title, five
 * label and field pairs, and a cancel and an OK button. The constructor looks all of these up by
 * id once and keeps them in arrays that every other method indexes directly. Callers attach one
 * click listener with setOnClickListener, hide the pairs they don't need with setEditTextEnabled,
 * and read the typed text back with getTextValues. Every looked-up id must exist in the content
 * view, because the methods call into the stored views without checking them.
 */
package com.valletro.android.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valletro.abci.hk.R;
import com.valletro.android.model.ChartSetting;

public class ParamConfigPopWindow extends PopupWindow {

	public static final String TAG = "ParamConfigPopWindow";

	/**
	 * Index 0 is the cancel button and index 1 the OK button, following the lookup order in the
	 * constructor.
	 */
	private Button[] mButton = new Button[2];
	/**
	 * Field i sits next to label i in mTextView, and setEditTextEnabled always hides both members
	 * of a pair together.
	 */
	private EditText[] mEditText = new EditText[5];
	private TextView[] mTextView = new TextView[5];
	private TextView mTextViewTitle;
	private String defalutValues;

	/**
	 * Passing true as the last argument makes the PopupWindow focusable, so its fields can take
	 * keyboard input.
	 */
	public ParamConfigPopWindow(Context context, View contentView, int w, int h) {
		super(contentView, w, h, true);

		mButton[0] = (Button) contentView.findViewById(R.id.param_cancel);
		mButton[1] = (Button) contentView.findViewById(R.id.param_ok);

		mTextViewTitle = (TextView) contentView.findViewById(R.id.textView_title);

		mEditText[0] = (EditText) contentView.findViewById(R.id.editText_param1);
		mEditText[1] = (EditText) contentView.findViewById(R.id.editText_param2);
		mEditText[2] = (EditText) contentView.findViewById(R.id.editText_param3);
		mEditText[3] = (EditText) contentView.findViewById(R.id.editText_param4);
		mEditText[4] = (EditText) contentView.findViewById(R.id.editText_param5);

		mTextView[0] = (TextView) contentView.findViewById(R.id.textView_param1);
		mTextView[1] = (TextView) contentView.findViewById(R.id.textView_param2);
		mTextView[2] = (TextView) contentView.findViewById(R.id.textView_param3);
		mTextView[3] = (TextView) contentView.findViewById(R.id.textView_param4);
		mTextView[4] = (TextView) contentView.findViewById(R.id.textView_param5);
	}

	/**
	 * One listener serves all five fields and both buttons, so it has to tell them apart by the
	 * clicked view's id.
	 */
	public void setOnClickListener(View.OnClickListener l) {
		for (int i = 0; i < mEditText.length; i++) {
			mEditText[i].setOnClickListener(l);
		}

		for (int i = 0; i < this.mButton.length; i++) {
			mButton[i].setOnClickListener(l);
		}
	}

	/**
	 * Only ever sets views to GONE and never back to VISIBLE, so pairs hidden by an earlier call
	 * stay hidden on this instance. For example, indicatorType 1 with checkId 2 hides pairs 3 and
	 * 4 and leaves three fields showing. Any indicatorType or checkId that no branch matches
	 * changes nothing.
	 */
	public void setEditTextEnabled(int checkId, int indicatorType) {
		// With indicatorType 0, only checkIds 4 and 5 are handled, and both leave the first two
		// pairs visible.
		if (indicatorType == 0) {
			switch (checkId) {
				case 4:
					this.mEditText[2].setVisibility(View.GONE);
					this.mEditText[3].setVisibility(View.GONE);
					this.mEditText[4].setVisibility(View.GONE);
					this.mTextView[2].setVisibility(View.GONE);
					this.mTextView[3].setVisibility(View.GONE);
					this.mTextView[4].setVisibility(View.GONE);
					break;
				case 5:
					mEditText[2].setVisibility(View.GONE);
					this.mEditText[3].setVisibility(View.GONE);
					this.mEditText[4].setVisibility(View.GONE);
					mTextView[2].setVisibility(View.GONE);
					this.mTextView[3].setVisibility(View.GONE);
					this.mTextView[4].setVisibility(View.GONE);
					break;
			}
		} else if (indicatorType == 1 || indicatorType == 2 || indicatorType == 3) {
			switch (checkId) {
				case 1:
					this.mEditText[1].setVisibility(View.GONE);
					this.mEditText[2].setVisibility(View.GONE);
					this.mEditText[3].setVisibility(View.GONE);
					this.mEditText[4].setVisibility(View.GONE);
					this.mTextView[1].setVisibility(View.GONE);
					this.mTextView[2].setVisibility(View.GONE);
					this.mTextView[3].setVisibility(View.GONE);
					this.mTextView[4].setVisibility(View.GONE);
					break;
				case 2:
					this.mEditText[3].setVisibility(View.GONE);
					this.mEditText[4].setVisibility(View.GONE);
					this.mTextView[3].setVisibility(View.GONE);
					this.mTextView[4].setVisibility(View.GONE);
					break;
				case 3:
					this.mEditText[1].setVisibility(View.GONE);
					this.mEditText[2].setVisibility(View.GONE);
					this.mEditText[3].setVisibility(View.GONE);
					this.mEditText[4].setVisibility(View.GONE);
					this.mTextView[1].setVisibility(View.GONE);
					this.mTextView[2].setVisibility(View.GONE);
					this.mTextView[3].setVisibility(View.GONE);
					this.mTextView[4].setVisibility(View.GONE);
					break;
				case 4:
					this.mEditText[1].setVisibility(View.GONE);
					this.mEditText[2].setVisibility(View.GONE);
					this.mEditText[3].setVisibility(View.GONE);
					this.mEditText[4].setVisibility(View.GONE);
					this.mTextView[1].setVisibility(View.GONE);
					this.mTextView[2].setVisibility(View.GONE);
					this.mTextView[3].setVisibility(View.GONE);
					this.mTextView[4].setVisibility(View.GONE);
					break;
				case 5:
					this.mEditText[2].setVisibility(View.GONE);
					this.mEditText[3].setVisibility(View.GONE);
					this.mEditText[4].setVisibility(View.GONE);
					this.mTextView[2].setVisibility(View.GONE);
					this.mTextView[3].setVisibility(View.GONE);
					this.mTextView[4].setVisibility(View.GONE);
					break;
				case 6:
					this.mEditText[2].setVisibility(View.GONE);
					this.mEditText[3].setVisibility(View.GONE);
					this.mEditText[4].setVisibility(View.GONE);
					this.mTextView[2].setVisibility(View.GONE);
					this.mTextView[3].setVisibility(View.GONE);
					this.mTextView[4].setVisibility(View.GONE);
					break;
				case 7:
					this.mEditText[1].setVisibility(View.GONE);
					this.mEditText[2].setVisibility(View.GONE);
					this.mEditText[3].setVisibility(View.GONE);
					this.mEditText[4].setVisibility(View.GONE);
					this.mTextView[1].setVisibility(View.GONE);
					this.mTextView[2].setVisibility(View.GONE);
					this.mTextView[3].setVisibility(View.GONE);
					this.mTextView[4].setVisibility(View.GONE);
					break;
				case 10:
					this.mEditText[1].setVisibility(View.GONE);
					this.mEditText[2].setVisibility(View.GONE);
					this.mEditText[3].setVisibility(View.GONE);
					this.mEditText[4].setVisibility(View.GONE);
					this.mTextView[1].setVisibility(View.GONE);
					this.mTextView[2].setVisibility(View.GONE);
					this.mTextView[3].setVisibility(View.GONE);
					this.mTextView[4].setVisibility(View.GONE);
					break;
			}
		}
	}

	public void setDefaultValue(ChartSetting setting, int checkId, int type) {
	}

	/**
	 * Returns the text of all five fields in index order, including fields hidden by
	 * setEditTextEnabled, so a hidden field still reports whatever text it holds.
	 */
	public String[] getTextValues() {
		String values[] = {
				mEditText[0].getText().toString(),
				mEditText[1].getText().toString(),
				mEditText[2].getText().toString(),
				mEditText[3].getText().toString(),
				mEditText[4].getText().toString() };

		return values;
	}
}
