/*
 * Steps through a demo shown in a ValleTroViewFlipper inflated from the teletext_demo layout,
 * using open animations when moving forward and close animations when moving back. Three buttons
 * act as the controls. The overridden setOnClickListener hands the caller's listener to these
 * buttons instead of to the layout itself.
 */
package com.valletro.android.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;

import com.valletro.abci.hk.R;

public class TeletextDemoView extends LinearLayout {
	private Animation closeEnterAnim;
	private Animation closeExitAnim;
	private Animation openEnterAnim;
	private Animation openExitAnim;
	private Button leftButton;
	private Button rightButton;
	private Button regButton;
	private ValleTroViewFlipper flipper;

	public TeletextDemoView(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.teletext_demo, this);
		closeEnterAnim = AnimationUtils.loadAnimation(context, R.anim.activity_close_enter);
		closeExitAnim = AnimationUtils.loadAnimation(context, R.anim.activity_close_exit);
		openEnterAnim = AnimationUtils.loadAnimation(context, R.anim.activity_open_enter);
		openExitAnim = AnimationUtils.loadAnimation(context, R.anim.activity_open_exit);
		flipper = (ValleTroViewFlipper) this.findViewById(R.id.view_flipper_demo);
		leftButton = (Button) this.findViewById(R.id.button_demo_left);
		rightButton = (Button) this.findViewById(R.id.button_demo_right);
		regButton = (Button) this.findViewById(R.id.button_demo_reg);
	}
	
	/**
	 * Returns the incremented index even when no move is made: with 3 children showing child 2, it
	 * returns 3 and stays put. The caller can compare the result with getChildTotal to detect the
	 * end.
	 */
	public int showNext() {
		int index = flipper.getDisplayedChild();
		index++;
		if (index < flipper.getChildCount()) {
			flipper.setInAnimation(openEnterAnim);
			flipper.setOutAnimation(openExitAnim);
			flipper.showNext();
		}
		return index;
	}
	
	/**
	 * At the first child it returns -1 without moving, which marks the start.
	 */
	public int showPrevious() {
		int index = flipper.getDisplayedChild();
		index--;
		if (index >= 0) {
			flipper.setInAnimation(closeEnterAnim);
			flipper.setOutAnimation(closeExitAnim);
			flipper.showPrevious();
		}
		return index;
	}
	
	public int getChildTotal() {
		return flipper.getChildCount();
	}

	@Override
	public void setOnClickListener(View.OnClickListener listener) {
		leftButton.setOnClickListener(listener);
		rightButton.setOnClickListener(listener);
		regButton.setOnClickListener(listener);
	}
}
