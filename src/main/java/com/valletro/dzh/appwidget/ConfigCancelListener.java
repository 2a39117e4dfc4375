/*
 * The canceled result is set before finish, because the result must already be in place when
 * finishing hands it back to the widget host.
 */
package com.valletro.dzh.appwidget;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Cancel of the configure screen's widget-type dialog: the widget is not added.
 */
class ConfigCancelListener implements DialogInterface.OnCancelListener {
	private final AAWidgetNewConfigure configure;

	ConfigCancelListener(AAWidgetNewConfigure configure) {
		this.configure = configure;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		configure.setResult(Activity.RESULT_CANCELED);
		configure.finish();
	}
}
