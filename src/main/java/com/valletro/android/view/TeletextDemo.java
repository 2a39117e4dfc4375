/*
 * Inflates a demo layout into this LinearLayout and steps through the pages of a view flipper in
 * it, one page per call. showNext and showPrevious choose the animation pair for their direction
 * and move only when the target page exists. Both return the target index whether or not they
 * moved, so the caller can detect either end. Clicks on the three buttons all go to the one
 * listener given to setOnClickListener.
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

public class TeletextDemo extends LinearLayout {
	
	public static final String TAG = TeletextDemo.class.getSimpleName();
	
	private Animation mAnimationActivityCloseEnter;
	private Animation mAnimationActivityCloseExit;
	private Animation mAnimationActivityOpenEnter;
	private Animation mAnimationActivityOpenExit;
	private ValleTroViewFlipper mDemoViewFlipper;
	private Button mButtonLeft;
	private Button mButtonRight;
	private Button mButtonReg;
	
	public TeletextDemo(Context context) {
		super(context);
		
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.teletext_demo, this);
		
		// The animations are loaded once here and reused on every flip: the open pair for forward
		// moves, the close pair for backward ones.
		mAnimationActivityCloseEnter = AnimationUtils.loadAnimation(context, R.anim.activity_close_enter);
		mAnimationActivityCloseExit = AnimationUtils.loadAnimation(context, R.anim.activity_close_exit);
		mAnimationActivityOpenEnter = AnimationUtils.loadAnimation(context, R.anim.activity_open_enter);
		mAnimationActivityOpenExit = AnimationUtils.loadAnimation(context, R.anim.activity_open_exit);
		
		mDemoViewFlipper = (ValleTroViewFlipper) findViewById(R.id.view_flipper_demo);
		
		mButtonLeft = (Button) findViewById(R.id.button_demo_left);
		mButtonRight = (Button) findViewById(R.id.button_demo_right);
		
		mButtonReg = (Button) findViewById(R.id.button_demo_reg);
	}
		
	/**
	 * Forwards the listener to the three buttons instead of registering it on this layout, so taps
	 * elsewhere in the view reach no listener.
	 */
	@Override
	public void setOnClickListener(View.OnClickListener l) {
		mButtonLeft.setOnClickListener(l);
		mButtonRight.setOnClickListener(l);
		mButtonReg.setOnClickListener(l);
	}
	
	/**
	 * On page 0 the index is -1, so nothing moves and -1 is returned. A negative result therefore
	 * means the first page was already showing.
	 */
	public int showPrevious() {
		int index = mDemoViewFlipper.getDisplayedChild() - 1;
		if (0 <= index) {
			mDemoViewFlipper.setInAnimation(mAnimationActivityCloseEnter);
			mDemoViewFlipper.setOutAnimation(mAnimationActivityCloseExit);
			mDemoViewFlipper.showPrevious();
		}
		
		return index;
	}
	
	/**
	 * With 4 pages and page 3 showing, the index is 4, which is not below the child count, so
	 * nothing moves and 4 is returned. A result equal to getChildTotal() means the last page was
	 * already showing.
	 */
	public int showNext() {	
		int index = mDemoViewFlipper.getDisplayedChild() + 1;
		if (mDemoViewFlipper.getChildCount() > index) {
			mDemoViewFlipper.setInAnimation(mAnimationActivityOpenEnter);
			mDemoViewFlipper.setOutAnimation(mAnimationActivityOpenExit);
			mDemoViewFlipper.showNext();
		}
		
		return index;
	}
	
	public int getChildTotal() {
		return mDemoViewFlipper.getChildCount();
	}
	
}
