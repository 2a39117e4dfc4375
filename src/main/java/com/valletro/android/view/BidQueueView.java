/*
 * Draws a two-column table of queued values in up to ten rows. A row is framed for one second
 * after it is highlighted. The constructor reads the row count and a fill mode from the RootTheme
 * attributes. It also creates one Handler and one reset Runnable per row, and highlightRow posts
 * that Runnable, which clears the row's flag and invalidates. onDraw builds its paints and text
 * positions only on the first draw and reports the column x positions to the listener at that
 * point. Each draw then paints highlight boxes before the text.
 */
package com.valletro.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.valletro.abci.hk.R;

import app.common.ResourceMappings;

import java.util.EventListener;

public class BidQueueView extends View {

	public interface BidQueueViewEventListener extends EventListener {
		/**
		 * Receives the two right-edge x positions of the text columns, computed on the first draw
		 * from the clip width.
		 */
		public void onTextPositionsChanged(int[] tabStops);
	}

	private Paint textPaint;

	private Paint linePaint;

	private int[] textX;

	private int[] textY;

	private int textPadding;

	private int visibleRows;

	private int fillMode;

	/**
	 * Ten rows of two strings each. Column 0 is drawn right-aligned at textX[0] and column 1 at
	 * textX[1], and only the first visibleRows rows are drawn.
	 */
	private String[][] bidQueue;

	private int textColor;

	/**
	 * Per-row flag read by onDraw. highlightRow sets it and the matching reset task clears it one
	 * second later.
	 */
	private boolean[] highlighted;

	private int backgroundColor;

	private int borderColor;

	private int colorMode;

	private int rowHeight;

	private Handler[] rowHandlers;

	private Runnable[] rowResetTasks;

	private BidQueueViewEventListener bidQueueViewEventListener;

	public BidQueueView(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		this.textPaint = null;
		this.linePaint = null;
		this.textX = null;
		// Ten entries, matching bidQueue, highlighted and the per-row handlers, so visibleRows
		// must not exceed ten.
		this.textY = new int[10];
		this.textPadding = 0;
		this.visibleRows = 0;
		this.fillMode = 0;
		this.bidQueue = new String[][] { { "0", "0" }, { "0", "0" }, { "0", "0" }, { "0", "0" }, { "0", "0" },
		        { "0", "0" }, { "0", "0" }, { "0", "0" }, { "0", "0" }, { "0", "0" } };
		this.textColor = Color.BLACK;
		this.highlighted = new boolean[] { false, false, false, false, false, false, false, false, false, false };
		this.colorMode = 0;
		this.rowHandlers = new Handler[10];
		this.rowResetTasks = new Runnable[10];

		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RootTheme);
		// Styleable index 1 is the row count, defaulting to five. Index 2 is the fill mode, which
		// also picks the text colour below.
		this.visibleRows = array.getInt(1, 5);
		this.fillMode = array.getInt(2, 0);
		array.recycle();

		// fillMode indexes ResourceMappings.blackBidColors, so it must lie within that array's
		// bounds.
		this.textColor = context.getResources().getColor(ResourceMappings.blackBidColors[this.fillMode]);

		// Handlers made with no Looper argument bind to the constructing thread, so the reset
		// tasks run on that thread.
		for (int i = 0; i < 10; i++) {
			this.rowHandlers[i] = new Handler();
		}
		// Handle highlight timeout
		this.rowResetTasks[0] = new Runnable() {

			@Override
			public void run() {
				highlighted[0] = false;
				invalidate();
			}
		};
		this.rowResetTasks[1] = new Runnable() {

			@Override
			public void run() {
				highlighted[1] = false;
				invalidate();
			}
		};
		this.rowResetTasks[2] = new Runnable() {

			@Override
			public void run() {
				highlighted[2] = false;
				invalidate();
			}
		};
		this.rowResetTasks[3] = new Runnable() {

			@Override
			public void run() {
				highlighted[3] = false;
				invalidate();
			}
		};
		this.rowResetTasks[4] = new Runnable() {

			@Override
			public void run() {
				highlighted[4] = false;
				invalidate();
			}
		};
		this.rowResetTasks[5] = new Runnable() {

			@Override
			public void run() {
				highlighted[5] = false;
				invalidate();
			}
		};
		this.rowResetTasks[6] = new Runnable() {

			@Override
			public void run() {
				highlighted[6] = false;
				invalidate();
			}
		};
		this.rowResetTasks[7] = new Runnable() {

			@Override
			public void run() {
				highlighted[7] = false;
				invalidate();
			}
		};
		this.rowResetTasks[8] = new Runnable() {

			@Override
			public void run() {
				highlighted[8] = false;
				invalidate();
			}
		};
		this.rowResetTasks[9] = new Runnable() {

			@Override
			public void run() {
				highlighted[9] = false;
				invalidate();
			}
		};

		this.backgroundColor = context.getResources().getColor(R.color.teletext_orange_bg_color);
		this.borderColor = context.getResources().getColor(R.color.teletext_orange_border_color);
	}

	public String[] getBidQueueRow(int row) {
		return this.bidQueue[row];
	}

	/**
	 * Both true and false restart the one-second timer. Any pending reset for the row is removed
	 * before a new one is posted, so repeated calls keep the row flagged until one second after
	 * the last call.
	 */
	public void highlightRow(int row, boolean highlight) {
		this.highlighted[row] = highlight;
		this.invalidate();
		this.rowHandlers[row].removeCallbacks(this.rowResetTasks[row]);
		this.rowHandlers[row].postDelayed(this.rowResetTasks[row], 1000);
	}

	/**
	 * A non-null value is copied element by element into the existing row, with null entries
	 * stored as empty strings. The copy runs over the row's current length of two, so value needs
	 * at least two entries. A null value replaces the row with two empty strings.
	 */
	public void setBidQueueRow(int row, String[] value) {
		if (value != null) {
			for (int i = 0; i < this.bidQueue[row].length; i++) {
				if (value[i] == null) {
					this.bidQueue[row][i] = "";
				}
				else {
					this.bidQueue[row][i] = value[i];
				}
			}
		}
		else {
			this.bidQueue[row] = new String[] { "", "" };
		}

		this.invalidate();
	}

	public BidQueueViewEventListener getBidQueueViewEventListener() {
		return bidQueueViewEventListener;
	}

	public int getTextColor() {
		return textColor;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Pending resets are removed only for rows below visibleRows.
		for (int i = 0; i < this.visibleRows; i++) {
			this.rowHandlers[i].removeCallbacks(this.rowResetTasks[i]);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {

		if (this.textPaint == null) {
			this.textPaint = new Paint();
			// Sizes scale from 160-dpi units by the canvas density. At 320 dpi the text is 26 px
			// and the padding 2*320/160 = 4 px.
			this.textPaint.setTextSize(13*canvas.getDensity()/160);
			this.textPaint.setAntiAlias(true);
			this.textPaint.setTextAlign(Paint.Align.RIGHT);
			this.textPaint.setColor(this.textColor);

			Rect textRect = new Rect();
			// textRect.top for "A" is the negative glyph height above the baseline, used below to
			// centre text in each row.
			this.textPaint.getTextBounds("A", 0, 1, textRect);

			this.textPadding = 2*canvas.getDensity()/160;

			if (this.textX == null) {
				// Integer division happens before the multiply, so a width of 1005 puts column 0
				// at 100*6 = 600. Column 1 ends at the right edge minus the padding.
				this.textX = new int[] { canvas.getClipBounds().right / 10 * 6,
				        canvas.getClipBounds().right - this.textPadding, };
			}

			// Rows split the clip height evenly, and any leftover pixels stay unused at the
			// bottom.
			this.rowHeight = canvas.getClipBounds().bottom / this.visibleRows;
			for (int i = 0; i < this.visibleRows; i++) {
				// Each baseline sits half a glyph height below the row's middle. With rowHeight 40
				// and textRect.top -10, row 0 gets 40 - (30 >> 1) = 25, which is 5 below its
				// middle at 20.
				this.textY[i] = (this.rowHeight * (i + 1)) - ((this.rowHeight + textRect.top) >> 1);
			}
			if (this.bidQueueViewEventListener != null) {
				this.bidQueueViewEventListener.onTextPositionsChanged(this.textX);
			}
		}

		if (this.linePaint == null) {
			this.linePaint = new Paint();
			this.linePaint.setStrokeWidth(1*canvas.getDensity()/160);
		}

		int top = 0;
		int bottom = this.rowHeight;
		// top and bottom advance together, so row i spans i*rowHeight to (i+1)*rowHeight.
		for (int i = 0; i < this.visibleRows; i++, top = bottom, bottom += this.rowHeight) {

			if (this.highlighted[i]) {
				// Fill mode 0 fills the row with the background colour before stroking the border,
				// while other modes draw only the border.
				if (this.fillMode == 0) {
					if (this.colorMode == 0) {
						this.linePaint.setColor(this.backgroundColor);
					}
					this.linePaint.setStyle(Paint.Style.FILL);
					canvas.drawRect(this.textPadding, top, this.textX[1], bottom, this.linePaint);
				}

				if (this.colorMode == 0) {
					this.linePaint.setColor(this.borderColor);
				}
				this.linePaint.setStyle(Paint.Style.STROKE);
				canvas.drawRect(this.textPadding, top, this.textX[1], bottom, this.linePaint);
			}
		}

		// Text is drawn after the highlight boxes so the filled background does not cover it.
		for (int i = 0; i < this.visibleRows; i++) {
			canvas.drawText(this.bidQueue[i][0], this.textX[0], this.textY[i], this.textPaint);
			canvas.drawText(this.bidQueue[i][1], this.textX[1], this.textY[i], this.textPaint);
		}

		super.onDraw(canvas);
	}

	public void setBidQueueViewEventListener(BidQueueViewEventListener bidQueueViewEventListener) {
		this.bidQueueViewEventListener = bidQueueViewEventListener;
	}

	public void setTextColor(int color) {
		this.textColor = color;
		// The paint only exists after the first draw; it picks up textColor then
		if (this.textPaint != null) {
			this.textPaint.setColor(color);
		}
		this.invalidate();
	}

	/**
	 * Takes effect only while textX is unset, that is before the first draw computes it. The array
	 * reference is kept as given and must hold two entries.
	 */
	public void setTextX(int[] x) {
		if (this.textX == null) {
			this.textX = x;
		}
	}

}
