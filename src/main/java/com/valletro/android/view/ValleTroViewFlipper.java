/*
 * Both constructors pass straight through to ViewFlipper, and the context-plus-attributes
 * constructor is the one that layout inflation calls.
 */
package com.valletro.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * The view flipper the layouts name; it adds nothing to ViewFlipper.
 */
public class ValleTroViewFlipper extends ViewFlipper {

	public ValleTroViewFlipper(Context context) {
		super(context);
	}

	public ValleTroViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
