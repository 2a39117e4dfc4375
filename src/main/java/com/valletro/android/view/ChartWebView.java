/*
 * Web view that tells a listener its new size, in density-independent units, whenever the layout
 * size changes.
 */
package com.valletro.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebView;

import java.util.EventListener;

public class ChartWebView extends WebView {

	public interface ChartWebViewEventListener extends EventListener {
		public void onViewSizeChanged(int width, int height);
	}

	private ChartWebViewEventListener chartWebViewEventListener;

	public ChartWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChartWebViewEventListener getChartWebViewEventListener() {
		return chartWebViewEventListener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh) {
		super.onSizeChanged(w, h, ow, oh);
		if (this.chartWebViewEventListener != null) {
			Display display = ((WindowManager)this.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			DisplayMetrics displayMetrics = new DisplayMetrics();
			display.getMetrics(displayMetrics);
			// Pixels are divided by the display density and truncated, so 1080 px at density 3.0
			// gives 360. The metrics are read again on each change, and nothing is computed when
			// no listener is set.
			this.chartWebViewEventListener.onViewSizeChanged((int)(w / displayMetrics.density), (int)(h / displayMetrics.density));
		}
	}

	public void setChartWebViewEventListener(ChartWebViewEventListener chartWebViewEventListener) {
		this.chartWebViewEventListener = chartWebViewEventListener;
	}

}
