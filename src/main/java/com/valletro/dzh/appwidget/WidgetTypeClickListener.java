/*
 * The database helper is closed in finally even if the save throws, and the latest symbol is sent
 * only after the save returns.
 */
package com.valletro.dzh.appwidget;

import android.content.DialogInterface;

/**
 * Item choice of the configure screen's widget-type dialog: item 0 is HSI, item 1 a stock. Stores
 * the type for the widget, sends the latest symbol so the widgets refresh, and closes the screen.
 */
class WidgetTypeClickListener implements DialogInterface.OnClickListener {
	private final AAWidgetNewConfigure configure;

	WidgetTypeClickListener(AAWidgetNewConfigure configure) {
		this.configure = configure;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		WidgetDatabaseHelper helper = new WidgetDatabaseHelper(configure);
		try {
			// Any item other than 0 stores false, not only item 1.
			helper.saveWidgetSetting(configure.appWidgetId, which == 0);
		} finally {
			helper.close();
		}
		AAWidgetNewConfigure.sendLatestSymbol(configure);
		configure.finish();
	}
}
