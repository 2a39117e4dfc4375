/*
 * Horizontally scrolling strip of six image buttons in which the selected button shows a
 * highlighted image. Left and right arrows show whether more buttons lie off-screen. Each button's
 * image comes from the selected or unselected table, indexed first by a theme read from RootTheme
 * and then by button position. Touches on the scroll view update arrow visibility from the current
 * scroll offset. The touch is not consumed, so the scroll view still scrolls normally.
 */
package com.valletro.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valletro.abci.hk.R;

public class HKTopCategoryBar extends RelativeLayout implements View.OnTouchListener {

	/**
	 * Row 0 serves theme 0 and row 1 serves theme 1, and column i belongs to menuButtons[i]. The
	 * theme attribute must therefore be 0 or 1.
	 */
	private static int[][] unselectedImages = new int[][] {
			{ R.drawable.top20_05, R.drawable.top20_06, R.drawable.top20_03, R.drawable.top20_04, R.drawable.top20_01,
			        R.drawable.top20_02 },
			{ R.drawable.top20_05_dark, R.drawable.top20_06_dark, R.drawable.top20_03_dark,
			        R.drawable.top20_04_dark, R.drawable.top20_01_dark, R.drawable.top20_02_dark }, };

	private static int[][] selectedImages = new int[][] {
			{ R.drawable.top20_select_05, R.drawable.top20_select_06, R.drawable.top20_select_03,
			        R.drawable.top20_select_04, R.drawable.top20_select_01, R.drawable.top20_select_02 },
			{ R.drawable.top20_select_05_dark, R.drawable.top20_select_06_dark, R.drawable.top20_select_03_dark,
			        R.drawable.top20_select_04_dark, R.drawable.top20_select_01_dark,
			        R.drawable.top20_select_02_dark }, };

	private int selectedIndex;

	private int themeIndex;

	private ImageButton[] menuButtons;

	private ImageButton leftArrow;

	private ImageButton rightArrow;

	public HKTopCategoryBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.selectedIndex = 0;
		this.themeIndex = 0;
		this.menuButtons = new ImageButton[6];
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.hk_top_scroll_bar, this);
		HorizontalScrollView android42Pad = (HorizontalScrollView) findViewById(R.id.h_scroll_button_view);
		android42Pad.setOnTouchListener(this);
		this.menuButtons[0] = (ImageButton) findViewById(R.id.horizontal_btn_00);
		this.menuButtons[1] = (ImageButton) findViewById(R.id.horizontal_btn_01);
		this.menuButtons[2] = (ImageButton) findViewById(R.id.horizontal_btn_02);
		this.menuButtons[3] = (ImageButton) findViewById(R.id.horizontal_btn_03);
		this.menuButtons[4] = (ImageButton) findViewById(R.id.horizontal_btn_04);
		this.menuButtons[5] = (ImageButton) findViewById(R.id.horizontal_btn_05);
		this.leftArrow = (ImageButton) findViewById(R.id.h_arrow_left);
		this.rightArrow = (ImageButton) findViewById(R.id.h_arrow_right);
		// Starts hidden because the strip begins at scroll offset 0.
		this.leftArrow.setVisibility(View.INVISIBLE);

		// The theme must be read before updateSelection runs, since every image lookup goes
		// through themeIndex.
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RootTheme);
		themeIndex = array.getInt(2, 0);
		array.recycle();

		updateSelection(selectedIndex);
	}

	private void setDefaultSelectedMenuItem(int selIndex) {
		this.menuButtons[selIndex].setImageResource(selectedImages[themeIndex][selIndex]);
	}

	/**
	 * Sets all six images on each call, so only the button at selectedIndex shows the selected
	 * image. An index outside 0-5 leaves every button unselected.
	 */
	private void setImageResource(int selectedIndex) {
		for (int i = 0; i < this.menuButtons.length; i++) {
			if (i == selectedIndex) {
				this.menuButtons[i].setImageResource(selectedImages[themeIndex][i]);
			}
			else {
				this.menuButtons[i].setImageResource(unselectedImages[themeIndex][i]);
			}
		}
	}

	public void updateSelection(int index) {
		setImageResource(index);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		HorizontalScrollView scrollView = (HorizontalScrollView) v;
		LinearLayout tradingArea = (LinearLayout) findViewById(R.id.layout_h_scroll);
		int childWidth = tradingArea.getWidth();
		int containerWidth = scrollView.getWidth();

		// Offset 0 hides the left arrow, an offset short of the scroll range (content width minus
		// viewport width) shows both, and anything else hides the right arrow. With content 900
		// and viewport 600 the range is 300, so scrollX 150 shows both arrows. The offset is read
		// before the scroll view handles this touch.
		if (scrollView.getScrollX() == 0) {
			this.leftArrow.setVisibility(View.GONE);
		}
		else if (scrollView.getScrollX() < childWidth - containerWidth) {
			this.leftArrow.setVisibility(View.VISIBLE);
			this.rightArrow.setVisibility(View.VISIBLE);
		}
		else {
			this.rightArrow.setVisibility(View.GONE);
		}

		return false;
	}

	@Override
	public void setOnClickListener(View.OnClickListener l) {
		for (int i = 0; i < this.menuButtons.length; i++) {
			this.menuButtons[i].setOnClickListener(l);
		}
	}

}
