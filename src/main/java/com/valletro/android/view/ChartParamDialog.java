/*
 * Dialog for editing up to five text parameters of a chart indicator, with OK and Cancel wired to
 * a listener supplied by the caller. setParam sets the title, shows one input row per supplied
 * value and records how many there are. getParam then reads back that many values, so it depends
 * on setParam having been called first.
 */
package com.valletro.android.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valletro.abci.hk.R;

public class ChartParamDialog extends Dialog {

	/**
	 * Set by setParam and used by getParam as the length of the returned array; until setParam
	 * runs it stays 0, so getParam returns an empty array.
	 */
	private int totalParam = 0;

	public ChartParamDialog(Context context, View.OnClickListener onClickListener) {
		super(context, R.style.Theme_CustomDialog);
		this.setContentView(R.layout.chart_param_dialog);

		findViewById(R.id.param_cancel).setOnClickListener(onClickListener);
		findViewById(R.id.param_ok).setOnClickListener(onClickListener);
	}

	/**
	 * Reads the first min(totalParam, 5) edit texts in order; any array entries beyond the fifth
	 * remain null.
	 */
	public String[] getParam() {
		String param[] = new String[totalParam];
		EditText editText;
		if (param.length >= 1) {
			param[0] = ((EditText) findViewById(R.id.edit_text_param1)).getText().toString();
		}
		if (param.length >= 2) {
			editText = (EditText) findViewById(R.id.edit_text_param2);
			param[1] = editText.getText().toString();
		}

		if (param.length >= 3) {
			editText = (EditText) findViewById(R.id.edit_text_param3);
			param[2] = editText.getText().toString();
		}

		if (param.length >= 4) {
			editText = (EditText) findViewById(R.id.edit_text_param4);
			param[3] = editText.getText().toString();
		}

		if (param.length >= 5) {
			editText = (EditText) findViewById(R.id.edit_text_param5);
			param[4] = editText.getText().toString();
		}
		return param;
	}

	/**
	 * Hides all five rows first so that rows shown for an earlier, longer parameter list do not
	 * stay visible; then it reveals and fills one row per value, up to five.
	 */
	public void setParam(String title, String param[]) {

		TextView textViewTitle = (TextView) findViewById(R.id.text_view_title);
		textViewTitle.setText(title);

		findViewById(R.id.layout_param1).setVisibility(View.GONE);
		findViewById(R.id.layout_param2).setVisibility(View.GONE);
		findViewById(R.id.layout_param3).setVisibility(View.GONE);
		findViewById(R.id.layout_param4).setVisibility(View.GONE);
		findViewById(R.id.layout_param5).setVisibility(View.GONE);

		totalParam = param.length;

		EditText editText;
		if (param.length >= 1) {
			findViewById(R.id.layout_param1).setVisibility(View.VISIBLE);
			editText = (EditText) findViewById(R.id.edit_text_param1);
			editText.setText(param[0]);
		}

		if (param.length >= 2) {
			findViewById(R.id.layout_param2).setVisibility(View.VISIBLE);
			editText = (EditText) findViewById(R.id.edit_text_param2);
			editText.setText(param[1]);
		}

		if (param.length >= 3) {
			findViewById(R.id.layout_param3).setVisibility(View.VISIBLE);
			editText = (EditText) findViewById(R.id.edit_text_param3);
			editText.setText(param[2]);
		}

		if (param.length >= 4) {
			findViewById(R.id.layout_param4).setVisibility(View.VISIBLE);
			editText = (EditText) findViewById(R.id.edit_text_param4);
			editText.setText(param[3]);
		}

		if (param.length >= 5) {
			findViewById(R.id.layout_param5).setVisibility(View.VISIBLE);
			editText = (EditText) findViewById(R.id.edit_text_param5);
			editText.setText(param[4]);
		}
	}

}
