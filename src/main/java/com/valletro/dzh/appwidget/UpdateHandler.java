/*
 * The handler is bound to the main looper, so handleMessage runs there whatever thread posts.
 * Message contents are ignored, and only an empty updatingWidgetIds makes the service stop.
 */
package com.valletro.dzh.appwidget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Main-thread handler of AAWidgetService: each finished widget update posts to it, and once no
 * update is left the service stops itself.
 */
class UpdateHandler extends Handler {
	private final AAWidgetService service;

	UpdateHandler(AAWidgetService service) {
		super(Looper.getMainLooper());
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		if (AAWidgetService.updatingWidgetIds.isEmpty()) {
			service.stopSelf();
		}
	}
}
