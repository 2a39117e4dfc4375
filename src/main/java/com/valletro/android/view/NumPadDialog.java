/*
 * Shows a full-screen numeric keypad dialog that collects a number of at most five digits, or six
 * when the hk flag is set, and hands it to an OnSearchListener. Each button is tagged with a key
 * code: 0 to 9 for digits, 10 for search and 11 for delete. One shared click listener acts on that
 * tag. Hardware keys in onKey are turned into performClick on the matching button, so typed and
 * tapped input run through the same logic.
 */
package com.valletro.android.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valletro.abci.hk.R;

import java.util.HashMap;
import java.util.Map;

public class NumPadDialog extends Dialog implements DialogInterface.OnKeyListener  {
	private OnSearchListener listener;
	private LayoutInflater inflater;
	private EditText inputField;
	private Map<Integer, Button> buttonMap = new HashMap<Integer, Button>();
	/**
	 * 6 when built or reset with hk true, otherwise 5; only caps digits added through the keypad.
	 */
	private int maxDigits;
	
	private View.OnClickListener keyClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The tag is the Integer set in createContentView, and it is unboxed in the
			// comparisons below.
			Integer i = (Integer) v.getTag();
			if (i >= 0 && i <= 9) {
				String code = "" + i;
				StringBuffer buffer = new StringBuffer();
				buffer.append(inputField.getText().toString());
				// A digit is appended only while the text is shorter than maxDigits; with 5,
				// "1234" becomes "12345" and later digits are ignored.
				if (buffer.length() < maxDigits && buffer.length() + code.length() <= maxDigits + 1) {
					buffer.append(code);
				}
				// The text is always rewritten and the cursor moved to the end, so digits are
				// appended at the end whatever the earlier cursor position.
				inputField.setText(buffer.toString());
				Selection.setSelection(inputField.getText(), buffer.length());
			}
			else if (i == 10) {
				// Empty input shows a toast instead of searching. In both cases the field is
				// cleared and the dialog dismissed. The listener's boolean result is not read.
				String code = inputField.getText().toString();
				if (code.length() == 0) {
					Toast.makeText(getContext(), R.string.incorrect_input, Toast.LENGTH_LONG).show();
				}
				else if (listener != null) {
					listener.onSearch(Integer.parseInt(code));
				}
				inputField.setText("");
				dismiss();
			}
			else if (i == 11) {
				// Removes the character before the cursor: "1234" with the cursor at 2 gives head
				// "1" and tail "34", so "134" with the cursor at 1. At position 0 nothing changes.
				int pos = Selection.getSelectionStart(inputField.getText());
				if (pos > 0) {
					StringBuffer buffer = new StringBuffer();
					String value = inputField.getText().toString();
					String head = value.substring(0, pos - 1);
					String tail = "";
					if (pos < value.length()) {
						tail = value.substring(pos, value.length());
					}
					buffer.append(head).append(tail);
					inputField.setText(buffer.toString());
					Selection.setSelection(inputField.getText(), pos - 1);
				}
			}
		}
	};
	

	public NumPadDialog(Context context) {
		this(context, false);
	}
	
	public NumPadDialog(Context context, boolean hk) {
		super(context);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TextView title = (TextView) this.findViewById(android.R.id.title);
		title.setVisibility(View.GONE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(createContentView());
		this.setOnKeyListener(this);
		this.maxDigits = hk ? 6 : 5;
	}
	
	private View createContentView() {
		View ret = inflater.inflate(R.layout.num_pad_dialog, null);
		inputField = (EditText) ret.findViewById(R.id.et_input);
		buttonMap.put(1, (Button) ret.findViewById(R.id.button_1));
		buttonMap.put(2, (Button) ret.findViewById(R.id.button_2));
		buttonMap.put(3, (Button) ret.findViewById(R.id.button_3));
		buttonMap.put(4, (Button) ret.findViewById(R.id.button_4));
		buttonMap.put(5, (Button) ret.findViewById(R.id.button_5));
		buttonMap.put(6, (Button) ret.findViewById(R.id.button_6));
		buttonMap.put(7, (Button) ret.findViewById(R.id.button_7));
		buttonMap.put(8, (Button) ret.findViewById(R.id.button_8));
		buttonMap.put(9, (Button) ret.findViewById(R.id.button_9));
		buttonMap.put(0, (Button) ret.findViewById(R.id.button_0));
		buttonMap.put(10, (Button) ret.findViewById(R.id.button_search));
		buttonMap.put(11, (Button) ret.findViewById(R.id.button_delete));
		
		// Tagging each button with its map key lets the single keyClickListener dispatch by tag.
		for (Integer i : buttonMap.keySet()) {
			Button b = buttonMap.get(i);
			b.setTag(i);
			b.setOnClickListener(keyClickListener);
		}
		return ret;
	}
	
	public void setMaxDigits(boolean hk) {
		this.maxDigits = hk ? 6 : 5;
	}
	
	public void setOnSearchListener(OnSearchListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Only key-down is acted on, so the matching key-up does not click the button a second
		// time.
		if (event.getAction() != KeyEvent.ACTION_DOWN) {
			return false;
		}
		
		Button b = null;
		
		// The QWERTY top letter row (Q..P) doubles as the digits 1..0
		switch (keyCode) {
		case KeyEvent.KEYCODE_0: 
		case KeyEvent.KEYCODE_P: 
			b = buttonMap.get(0);
			break;
		case KeyEvent.KEYCODE_1: 
		case KeyEvent.KEYCODE_Q: 
			b = buttonMap.get(1);
			break;
		case KeyEvent.KEYCODE_2: 
		case KeyEvent.KEYCODE_W: 
			b = buttonMap.get(2);
			break;
		case KeyEvent.KEYCODE_3: 
		case KeyEvent.KEYCODE_E: 
			b = buttonMap.get(3);
			break;
		case KeyEvent.KEYCODE_4: 
		case KeyEvent.KEYCODE_R: 
			b = buttonMap.get(4);
			break;
		case KeyEvent.KEYCODE_5: 
		case KeyEvent.KEYCODE_T: 
			b = buttonMap.get(5);
			break;
		case KeyEvent.KEYCODE_6: 
		case KeyEvent.KEYCODE_Y: 
			b = buttonMap.get(6);
			break;
		case KeyEvent.KEYCODE_7: 
		case KeyEvent.KEYCODE_U: 
			b = buttonMap.get(7);
			break;
		case KeyEvent.KEYCODE_8: 
		case KeyEvent.KEYCODE_I: 
			b = buttonMap.get(8);
			break;
		case KeyEvent.KEYCODE_9: 
		case KeyEvent.KEYCODE_O: 
			b = buttonMap.get(9);
			break;
		case KeyEvent.KEYCODE_ENTER: 
			b = buttonMap.get(10);
			break;
		case KeyEvent.KEYCODE_DEL: 
			b = buttonMap.get(11);
			break;
		}
		
		if (b != null) {
			b.performClick();
			return true;
		}
		// Unmapped keys are not consumed, so keys such as Back keep their default handling.
		return false;
	}
	
	/**
	 * Receives the entered text parsed as an int; this class ignores the returned boolean.
	 */
	public interface OnSearchListener {
		boolean onSearch(int num);
	}
}
