/*
 * Configuration activity shown when a widget is placed. It reads the widget id from the launching
 * intent, reports success to the host at once, then asks the user to pick the HSI or the stock
 * widget type. sendLatestSymbol broadcasts the stored symbol to the widget provider so every
 * placed widget refreshes.
 */
package com.valletro.dzh.appwidget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;

import com.valletro.abci.hk.R;
import app.quote.ViewState;
import app.common.ChartSettingsStore;

public class AAWidgetNewConfigure extends Activity {
    /**
     * Stays INVALID_APPWIDGET_ID when the launching intent lacks the extra; in that case no result
     * is set and no dialog appears.
     */
    int appWidgetId;
    ViewState settings;

    // Broadcasts the first stored symbol (or "1") so the widgets refresh with it.
    static void sendLatestSymbol(AAWidgetNewConfigure configure) {
        Intent intent = new Intent("com.valletro.abci.hk.action.PASS_LATEST_CODE");
        // setPackage limits the broadcast to this app, where AAWidget.onReceive handles the
        // action.
        intent.setPackage(configure.getPackageName());
        if (configure.settings.getRecentCodes() != null && configure.settings.getRecentCodes().size() > 0) {
            intent.putExtra("symbol", "" + configure.settings.getRecentCodes().get(0));
        } else {
            intent.putExtra("symbol", "1");
        }
        configure.sendBroadcast(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
        settings = ChartSettingsStore.loadViewState(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null)
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        // With a valid id, RESULT_OK carrying that id is set at once, which the host needs
        // before it keeps the widget; the widget-type dialog then finishes the activity.
        if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            setResult(RESULT_OK, resultValue);
            // Dialog id 10001 must match the id checked in onCreateDialog, or no dialog is built.
            showDialog(10001);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result = null;
        if (10001 == id) {
            // The listener receives the tapped index, 0 for the HSI widget and 1 for the stock
            // widget, so this order must match it.
            CharSequence[] items = {
                    getResources().getString(R.string.widget_lg_hsi),
                    getResources().getString(R.string.widget_lg_stock),};

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.widget_lg_choose_widget);
            WidgetTypeClickListener listener = new WidgetTypeClickListener(this);
            builder.setItems(items, listener);
            builder.setOnCancelListener(new ConfigCancelListener(this));
            result = builder.create();
        } else {
            result = super.onCreateDialog(id);
        }
        return result;
    }
}
