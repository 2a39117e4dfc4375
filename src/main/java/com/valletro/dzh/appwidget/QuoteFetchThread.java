/*
 * Each thread serves one widget id. The finally block always removes that id from
 * AAWidgetService.updatingWidgetIds and posts to the service handler, even when building the views
 * or refreshing throws, so the handler can see when the set empties.
 */
package com.valletro.dzh.appwidget;

import android.appwidget.AppWidgetManager;
import android.widget.RemoteViews;

import com.valletro.abci.hk.R;

/**
 * Renders one widget off the main thread: builds its views (the refresh button sends a new refresh
 * request), fetches and shows the quote, then frees the widget id and tells the service's handler.
 * A quote refresh and a settings update render the same way.
 */
class QuoteFetchThread extends Thread {
	private final AAWidgetService service;
	private final boolean isHsi;
	private final int appWidgetId;

	QuoteFetchThread(AAWidgetService service, boolean isHsi, String action, int appWidgetId) {
		this.service = service;
		this.isHsi = isHsi;
		this.appWidgetId = appWidgetId;
	}

	@Override
	public void run() {
		try {
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(service);
			RemoteViews widgetViews = new RemoteViews(service.getPackageName(), R.layout.widget_common);
			// The refresh button's pending intent carries this widget's id and HSI flag, so a
			// click renders the same widget again.
			widgetViews.setOnClickPendingIntent(R.id.widget_common_imagebutton_refresh,
					AAWidget.buildWidgetIntent(service, "com.valletro.widget.refresh.CLICK", appWidgetId, isHsi));
			AAWidgetService.refreshWidget(service, appWidgetManager, appWidgetId, widgetViews);
		} finally {
			AAWidgetService.updatingWidgetIds.remove(appWidgetId);
			service.handler.sendEmptyMessage(0);
		}
	}
}
