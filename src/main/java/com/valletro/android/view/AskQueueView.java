/*
 * Reuses BidQueueView's rows for the ask side; the only change is the text colour chosen at
 * construction.
 */
package com.valletro.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.valletro.abci.hk.R;

import app.common.ResourceMappings;

/**
 * The ask-side twin of BidQueueView: the same rows, drawn in the ask colour of the fill mode.
 */
public class AskQueueView extends BidQueueView {

	public AskQueueView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Attribute 2 is the fill mode, read as BidQueueView reads it, and indexes blackAskColors.
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RootTheme);
		int fillMode = array.getInt(2, 0);
		// recycle must follow the last read, because the array goes back to a shared pool.
		array.recycle();
		// An absent attribute gives mode 0, and a mode beyond the length of blackAskColors throws
		// ArrayIndexOutOfBoundsException.
		setTextColor(context.getResources().getColor(ResourceMappings.blackAskColors[fillMode]));
	}

	/**
	 * Reads the same row storage as the bid side.
	 */
	public String[] getAskQueueRow(int row) {
		return getBidQueueRow(row);
	}

	public void setAskQueueRow(int row, String[] value) {
		setBidQueueRow(row, value);
	}

}
