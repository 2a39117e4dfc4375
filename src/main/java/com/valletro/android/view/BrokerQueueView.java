/*
 * Renders a fixed grid of text slots straight onto the canvas. Callers fill slot text and level
 * flags through the setters and then invalidate, and every onDraw pass reads both arrays and
 * places each slot using the shared textX column positions. The paints and the default columns are
 * built only inside the first onDraw, when the view width is known. That same block is the only
 * place the listener is called.
 */
package com.valletro.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.valletro.abci.hk.R;

import app.common.ResourceMappings;

import java.util.EventListener;

/**
 * Draws a broker queue of 42 cells in two columns of 21 rows, slot i in column i / 21 and row
 * i % 21. Price-level cells get the broker-queue background. The column x positions are measured
 * on the first draw, unless setTextX gave them, and reported once to the listener.
 */
public class BrokerQueueView extends View {

	/**
	 * Receives the same array the view draws with, so writing into it moves the text on later
	 * draws.
	 */
	public interface BrokerQueueEventListener extends EventListener {
		public void onBrokerQueueTextPositionsChanged(int[] positions);
	}

	private static final int ITEM_COUNT = 42;

	private static final int ROW_COUNT = 21;

	private String[] items = new String[ITEM_COUNT];

	private boolean[] levelItems = new boolean[ITEM_COUNT];

	/**
	 * Null until setTextX or the first draw. Entry 0 is the left column's text x in pixels and
	 * entry 1 the right column's.
	 */
	private int[] textX;

	private Paint textPaint;

	private Paint levelPaint;

	private int textColor;

	private int levelColor;

	private BrokerQueueEventListener brokerQueueEventListener;

	public BrokerQueueView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Attribute 2 is the theme index, 0 or 1, as in BidQueueView.
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RootTheme);
		int themeIndex = array.getInt(2, 0);
		array.recycle();

		this.textColor = context.getResources().getColor(ResourceMappings.blackWhiteColors[themeIndex]);
		this.levelColor = context.getResources().getColor(ResourceMappings.teletextBrokerQueueBgColors[themeIndex]);
		for (int i = 0; i < ITEM_COUNT; i++) {
			this.items[i] = "";
		}
	}

	/**
	 * The caller invalidates once all slots are set.
	 */
	public void setItemText(int slot, String text) {
		// Slot must be 0 to 41: slots 0-20 fill the left column from top to bottom and 21-41 fill
		// the right.
		this.items[slot] = text;
	}

	public void setLevelItem(int slot, boolean isLevelItem) {
		this.levelItems[slot] = isLevelItem;
	}

	/**
	 * Needs at least two entries, because onDraw reads textX[1] for slots 21-41. If it is set
	 * after the first draw, the listener is not called again.
	 */
	public void setTextX(int[] x) {
		this.textX = x;
		this.invalidate();
	}

	public void setBrokerQueueViewEventListener(BrokerQueueEventListener listener) {
		this.brokerQueueEventListener = listener;
	}

	/**
	 * Each row is 20 dp high, so the view is as tall as its 21 rows.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Example: at density 2.0 a row is 40 px and the view is 840 px tall. The width is taken
		// from the spec whatever its mode.
		int rowHeight = (int) (20 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), rowHeight * ROW_COUNT);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float density = getResources().getDisplayMetrics().density;
		int padding = (int) (2 * density);

		if (this.textPaint == null) {
			this.textPaint = new Paint();
			this.textPaint.setTextSize(13 * density);
			this.textPaint.setAntiAlias(true);
			this.textPaint.setColor(this.textColor);
			this.levelPaint = new Paint();
			this.levelPaint.setStyle(Paint.Style.FILL);
			this.levelPaint.setColor(this.levelColor);

			if (this.textX == null) {
				// Example: width 400 at density 2.0 gives padding 4 and columns at x 4 and 204.
				this.textX = new int[] { padding, getWidth() / 2 + padding };
			}
			if (this.brokerQueueEventListener != null) {
				this.brokerQueueEventListener.onBrokerQueueTextPositionsChanged(this.textX);
			}
		}

		int rowHeight = getHeight() / ROW_COUNT;
		// Centres the text in its row: the baseline sits half the text height below the middle.
		int baseline = (rowHeight - (int) (this.textPaint.ascent() + this.textPaint.descent())) / 2;
		for (int i = 0; i < ITEM_COUNT; i++) {
			int column = i / ROW_COUNT;
			int top = (i % ROW_COUNT) * rowHeight;
			int left = this.textX[column] - padding;
			// Only the last column runs to the view edge. With textX {4, 204} and width 400, left
			// cells fill x 0-200 and right cells fill 200-400.
			int right = column + 1 < this.textX.length ? this.textX[column + 1] - padding : getWidth();
			if (this.levelItems[i]) {
				canvas.drawRect(left, top, right, top + rowHeight, this.levelPaint);
			}
			canvas.drawText(this.items[i], this.textX[column], top + baseline, this.textPaint);
		}
	}

}
