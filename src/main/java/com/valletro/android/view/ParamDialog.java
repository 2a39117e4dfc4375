/*
 * Lets the user edit up to five text parameters under a title. setTitleAndParams hides all five
 * rows, then shows and fills one row per supplied value and records the count. getParams reads
 * back that many fields. Ok and cancel both go to the caller's listener, which tells them apart by
 * id and calls getParams itself.
 */
package com.valletro.android.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valletro.abci.hk.R;

public class ParamDialog extends Dialog {
	/**
	 * Stays 0 until setTitleAndParams runs, so getParams returns an empty array before then.
	 */
	private int paramCount = 0;

	public ParamDialog(Context context, View.OnClickListener listener) {
		super(context, R.style.Theme_CustomDialog);
		
		this.setContentView(R.layout.chart_param_dialog);
		this.findViewById(R.id.param_cancel).setOnClickListener(listener);
		this.findViewById(R.id.param_ok).setOnClickListener(listener);
	}

	/**
	 * Example: after two values were set, fields 1 and 2 are read and a length-2 array is
	 * returned. If more than five values were set, the array keeps that length and positions past
	 * the fifth stay null.
	 */
	public String[] getParams() {
		String[] value = new String[paramCount];
		
		if (paramCount >= 1) {
			EditText editText = (EditText) this.findViewById(R.id.edit_text_param1);
			value[0] = editText.getText().toString();
		}
		if (paramCount >= 2) {
			EditText editText = (EditText) this.findViewById(R.id.edit_text_param2);
			value[1] = editText.getText().toString();
		}
		if (paramCount >= 3) {
			EditText editText = (EditText) this.findViewById(R.id.edit_text_param3);
			value[2] = editText.getText().toString();
		}
		if (paramCount >= 4) {
			EditText editText = (EditText) this.findViewById(R.id.edit_text_param4);
			value[3] = editText.getText().toString();
		}
		if (paramCount >= 5) {
			EditText editText = (EditText) this.findViewById(R.id.edit_text_param5);
			value[4] = editText.getText().toString();
		}
		return value;
	}
	
	public void setTitleAndParams(String name, String[] value) {
		((TextView) this.findViewById(R.id.text_view_title)).setText(name);
		// Hiding every row first clears rows left visible by a previous call with more values.
		findViewById(R.id.layout_param1).setVisibility(View.GONE);
		findViewById(R.id.layout_param2).setVisibility(View.GONE);
		findViewById(R.id.layout_param3).setVisibility(View.GONE);
		findViewById(R.id.layout_param4).setVisibility(View.GONE);
		findViewById(R.id.layout_param5).setVisibility(View.GONE);
		paramCount = value.length;
		
		if (value.length >= 1) {
			findViewById(R.id.layout_param1).setVisibility(View.VISIBLE);
			EditText editText = (EditText) this.findViewById(R.id.edit_text_param1);
			editText.setText(value[0]);
		}
		if (value.length >= 2) {
			findViewById(R.id.layout_param2).setVisibility(View.VISIBLE);
			EditText editText = (EditText) this.findViewById(R.id.edit_text_param2);
			editText.setText(value[1]);
		}
		if (value.length >= 3) {
			findViewById(R.id.layout_param3).setVisibility(View.VISIBLE);
			EditText editText = (EditText) this.findViewById(R.id.edit_text_param3);
			editText.setText(value[2]);
		}
		if (value.length >= 4) {
			findViewById(R.id.layout_param4).setVisibility(View.VISIBLE);
			EditText editText = (EditText) this.findViewById(R.id.edit_text_param4);
			editText.setText(value[3]);
		}
		if (value.length >= 5) {
			findViewById(R.id.layout_param5).setVisibility(View.VISIBLE);
			EditText editText = (EditText) this.findViewById(R.id.edit_text_param5);
			editText.setText(value[4]);
		}
	}
}
