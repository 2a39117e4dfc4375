/*
 * Draws up to four rows of four text columns. In the first column the characters after the fourth
 * are drawn smaller, and the other three columns are right-aligned at shared x positions. Column
 * positions and row baselines are fixed on the first onDraw and passed to the listener, so sibling
 * views can reuse them through setTextX. highlight fills and outlines the first row in orange, red
 * or green, with upDownState flipping the red/green choice, and a posted runnable clears the
 * highlight a second later.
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
import android.util.DisplayMetrics;
import android.view.View;

import app.common.ResourceMappings;
import com.valletro.abci.hk.R;

import java.util.EventListener;

public class TradeItemView extends View {

	public static interface TradeItemViewEventListener extends EventListener {
		void onColumnsChanged(int[] columnX);
	}

	private Paint textPaint = null;
	private Paint borderPaint = null;
	private int[] columnX = null;
	/**
	 * Has exactly four entries, like rows, so rowCount from the attribute must not exceed 4 or
	 * onDraw indexes past both arrays.
	 */
	private int[] rowY = new int[4];
	private int rowHeight;
	private int padding = 0;
	private int rowCount = 4;
	private int colorScheme = 0;
	private int upDownState = 0;
	private String[][] rows = {{"0","0","0","0"},{"0","0","0","0"},{"0","0","0","0"},{"0","0","0","0"}};
	private int textColor = Color.BLACK;
	private TradeItemViewEventListener listener;
	private boolean highlighted = false;
	private int highlightState = 0;
	private Handler handler = new Handler();
	private Runnable clearHighlight = new Runnable() {

		@Override
		public void run() {
			highlighted = false;
			invalidate();
		}
	};
	private int orangeBg;
	private int greenBg;
	private int redBg;
	private int orangeBorder;
	private int greenBorder;
	private int redBorder;

	public TradeItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (Build.VERSION.SDK_INT >= 11) {
			this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.custom);
		// Attribute 1 overrides the row count and attribute 2 sets the color scheme, which also
		// indexes ResourceMappings.blackWhiteColors for the text color.
		rowCount = typedArray.getInt(1, rowCount);
		colorScheme = typedArray.getInt(2, 0);
		typedArray.recycle();

		textColor = context.getResources().getColor(ResourceMappings.blackWhiteColors[colorScheme]);

		greenBg = context.getResources().getColor(R.color.teletext_green_bg_color);
		greenBorder = context.getResources().getColor(R.color.teletext_green_border_color);
		redBg = context.getResources().getColor(R.color.teletext_red_bg_color);
		redBorder = context.getResources().getColor(R.color.teletext_red_border_color);
		orangeBg = context.getResources().getColor(R.color.teletext_orange_bg_color);
		orangeBorder = context.getResources().getColor(R.color.teletext_orange_border_color);
	}

	public String[] getRow(int index) {
		return rows[index];
	}

	public void highlight(int state, boolean highlight) {
		highlighted = highlight;
		highlightState = state;
		invalidate();
		handler.removeCallbacks(clearHighlight);
		// Removing the pending clear first means repeated calls restart the one-second timer
		// instead of stacking clears.
		handler.postDelayed(clearHighlight, 1000);
	}

	public void setRow(int index, String[] rowValues) {
		if (rowValues != null) {
			// Copies as many values as the row holds (four), so rowValues must be at least that
			// long; null entries become empty strings, and a null array blanks the whole row.
			for (int i = 0; i < rows[index].length; i++) {
				if (rowValues[i] == null) {
					rows[index][i] = "";
				} else {
					rows[index][i] = rowValues[i];
				}
			}
		} else {
			rows[index] = new String[]{"","","",""};
		}
		invalidate();
	}

	public int getTextColor() {
		return textColor;
	}

	public TradeItemViewEventListener getTradeItemViewEventListener() {
		return listener;
	}

	/**
	 * Returns the stored up/down state, not a color; setUpDownColor stores it without
	 * invalidating, so a change shows on the next draw.
	 */
	public int getUpDownColor() {
		return upDownState;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Drops a pending clear so the runnable does not invalidate the view after it has left the
		// window.
		handler.removeCallbacks(clearHighlight);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		Rect bounds = new Rect();

		int textSize = 13 * canvas.getDensity() / DisplayMetrics.DENSITY_DEFAULT;
		int smallTextSize = 10 * canvas.getDensity() / DisplayMetrics.DENSITY_DEFAULT; 
		int gap = 3 * canvas.getDensity() / DisplayMetrics.DENSITY_DEFAULT;

		if (textPaint == null) {
			textPaint = new Paint();
			textPaint.setTextSize(textSize);
			textPaint.setAntiAlias(true);
			textPaint.setColor(textColor);

			textPaint.getTextBounds("A", 0, 1, bounds);

			padding = 2 * canvas.getDensity() / DisplayMetrics.DENSITY_DEFAULT; 

			// Columns supplied earlier through setTextX are kept; otherwise, at density 320 with a
			// clip right edge of 300, padding is 4 and the columns are 4, 150, 240 and 296.
			if (columnX == null) {
				columnX = new int[4];
				columnX[0] = padding;
				columnX[1] = canvas.getClipBounds().right >> 1; //divide by 2
				columnX[2] = (canvas.getClipBounds().right / 10) * 8; // divide by 10 times 8
				columnX[3] = canvas.getClipBounds().right - padding;
			}

			// With a height of 200 and four rows, rowHeight is 50; if bounds.top is -18, each
			// baseline sits (50 - 18) / 2 = 16 above its row's bottom, giving 34, 84, 134 and 184.
			rowHeight = canvas.getClipBounds().bottom / rowCount;
			rowY[0] = rowHeight - (((rowHeight + bounds.top) >> 1)); //divide by 2
			rowY[1] = (rowHeight * 2) - (((rowHeight + bounds.top) >> 1)); //divide by 2
			rowY[2] = (rowHeight * 3) - (((rowHeight + bounds.top) >> 1)); //divide by 2
			rowY[3] = (rowHeight * 4) - (((rowHeight + bounds.top) >> 1)); //divide by 2

			if (listener != null) {
				listener.onColumnsChanged(columnX);
			}
		}

		if (borderPaint == null) {
			borderPaint = new Paint();
			borderPaint.setStrokeWidth(1 * canvas.getDensity() / DisplayMetrics.DENSITY_DEFAULT);
		}
		if (highlighted) {
			// Only scheme 0 gets the filled background, while every scheme draws the coloured
			// outline, and both cover only the first row.
			if (colorScheme == 0) {
				if (highlightState == 0) {
					borderPaint.setColor(orangeBg);
				} else if (highlightState == 1) {
					// State 1 is red when upDownState is 1 and green otherwise, and state 2 is the
					// reverse; any other state keeps the paint's previous color.
					borderPaint.setColor(upDownState == 1 ? redBg : greenBg);
				} else if (highlightState == 2) {
					borderPaint.setColor(upDownState == 1 ? greenBg : redBg);
				}
				borderPaint.setStyle(Paint.Style.FILL);
				canvas.drawRect(columnX[0], 0, columnX[3], rowHeight, borderPaint);
			}

			if (highlightState == 0) {
				borderPaint.setColor(orangeBorder);
			} else if (highlightState == 1) {
				borderPaint.setColor(upDownState == 1 ? redBorder : greenBorder);
			} else if (highlightState == 2) {
				borderPaint.setColor(upDownState == 1 ? greenBorder : redBorder);
			}
			borderPaint.setStyle(Paint.Style.STROKE);
			canvas.drawRect(columnX[0], 0, columnX[3], rowHeight, borderPaint);
		}

		for (int row = 0; row < rowCount; row++) {
			
			String quote;
			String text;
			
			quote = rows[row][0];
			// characters after the first four are drawn in a smaller size
			if(quote.length() > 4){				
				text = quote.substring(4);
				quote = quote.substring(0, 4);
			}
			else{
				text = "";
			}
			
			textPaint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(quote, columnX[0], rowY[row], textPaint);
			if(text.length() > 0){
				
				// Measures the four leading characters at full size so that the small tail starts
				// right after them plus the gap; for example, "ABCDEF" draws "ABCD" and then "EF".
				// The size is restored afterwards because all rows share the paint.
				textPaint.getTextBounds(quote, 0, quote.length(), bounds);
				textPaint.setTextSize(smallTextSize );
				canvas.drawText(text, columnX[0]+ (bounds.right - bounds.left ) + gap, rowY[row], textPaint);
				textPaint.setTextSize(textSize);
			}
			textPaint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(rows[row][1], columnX[1], rowY[row], textPaint);
			canvas.drawText(rows[row][2], columnX[2], rowY[row], textPaint);
			canvas.drawText(rows[row][3], columnX[3], rowY[row], textPaint);
		}
		super.onDraw(canvas);
	}

	public void setTextColor(int color) {
		this.textColor = color;
		if (textPaint != null) {
			// Updates the existing paint as well, since that paint only takes textColor when it is
			// first created.
			textPaint.setColor(color);
		}
		invalidate();
	}

	public void setTextX(int[] textX) {
		// Ignored once columns exist, whether onDraw computed them or an earlier call supplied
		// them; the caller's array itself is stored, not a copy.
		if (columnX == null) {
			this.columnX = textX;
		}
	}

	public void setTradeItemViewEventListener(TradeItemViewEventListener listener) {
		this.listener = listener;
	}

	public void setUpDownColor(int upDownState) {
		this.upDownState = upDownState;
	}

}
