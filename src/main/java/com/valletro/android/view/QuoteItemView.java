/*
 * Draws one row holding a left-aligned string and a right-aligned string at x positions that
 * several rows can share. On the first onDraw it works out the positions and a vertically centred
 * baseline, defaulting any unset x to the padded edges. It then reports the positions through the
 * listener, so other rows can adopt them via initPositions. Setters store text or colors and
 * invalidate the view, and setUnderlying switches the right-hand text to a fixed blue.
 */
package com.valletro.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.EventListener;

public class QuoteItemView extends View {

	public static interface QuoteItemViewEventListener extends EventListener {
		void onPositionsChanged(int leftX, int rightX);
	}

	private Paint paint = null;

	/**
	 * Zero means the position is not set yet: both initPositions and the first onDraw only fill an
	 * x that is still 0, so the first value given wins.
	 */
	private int leftX = 0;
	private int leftBaseline = 0;
	private int rightX = 0;
	private int rightBaseline = 0;
	private int padding = 0;
	private String leftText = "";
	private String rightText = "";
	private int textColorLeft = Color.BLACK;
	private int textColorRight = Color.BLACK;
	private QuoteItemViewEventListener eventListener;
	private int underlyingColor = Color.BLUE;
	private boolean underlying = false;

	public QuoteItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (Build.VERSION.SDK_INT >= 11) {
			this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	public void initPositions(int leftX, int rightX) {
		if (this.leftX == 0) {
			this.leftX = leftX;
		}
		if (this.rightX == 0) {
			this.rightX = rightX;
		}
	}

	public QuoteItemViewEventListener getQuoteItemViewEventListener() {
		return eventListener;
	}

	public int getTextColorLeft() {
		return textColorLeft;
	}

	public int getTextColorRight() {
		return textColorRight;
	}

	public String getTextLeft() {
		return leftText;
	}

	public String getTextRight() {
		return rightText;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// This block runs only once per view, so later size changes do not move the baseline or
		// the default positions.
		if (paint == null) {
			paint = new Paint();
			// Scales 13 by the canvas density over the 160 baseline in integer math; at density
			// 240 this is 3120 / 160 = 19.
			paint.setTextSize(13 * canvas.getDensity() / DisplayMetrics.DENSITY_DEFAULT);
			paint.setAntiAlias(true);

			Rect bounds = new Rect();
			paint.getTextBounds("A", 0, 1, bounds);
			padding = 2 * canvas.getDensity() / DisplayMetrics.DENSITY_DEFAULT; 

			if (leftX == 0) {
				leftX = padding;
			}
			if (rightX == 0) {
				rightX = canvas.getClipBounds().right - padding;
			}
			// Centres a capital letter vertically: with bottom 40 and bounds.top -18 the baseline
			// is 40 - (40 - 18) / 2 = 29, which leaves 11 px above and 11 px below the glyph.
			leftBaseline = canvas.getClipBounds().bottom - (canvas.getClipBounds().bottom + bounds.top) / 2;
			rightBaseline = leftBaseline;

			if (eventListener != null) {
				eventListener.onPositionsChanged(leftX, rightX);
			}
		}

		paint.setTextAlign(Paint.Align.LEFT);
		paint.setColor(textColorLeft);
		canvas.drawText(leftText, leftX, leftBaseline, paint);

		paint.setTextAlign(Paint.Align.RIGHT);
		paint.setColor(underlying ? underlyingColor : textColorRight);
		canvas.drawText(rightText, rightX, rightBaseline, paint);

		super.onDraw(canvas);
	}

	public void setQuoteItemViewEventListener(QuoteItemViewEventListener eventListener) {
		this.eventListener = eventListener;
	}

	public void setTextColorLeft(int color) {
		this.textColorLeft = color;
		invalidate();
	}

	public void setTextColorRight(int color) {
		this.textColorRight = color;
		invalidate();
	}

	public void setTextLeft(String text) {
		this.leftText = text != null ? text : "";
		invalidate();
	}

	public void setTextRight(String text) {
		this.rightText = text != null ? text : "";
		invalidate();
	}

	public void setUnderlying(boolean underlying) {
		this.underlying = underlying;
		invalidate();
	}
}
