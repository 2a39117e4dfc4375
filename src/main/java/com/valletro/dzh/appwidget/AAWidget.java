/*
 * Turns each widget system callback into PendingIntents for AAWidgetService, which does the
 * fetching and drawing; the provider never draws views itself. onUpdate and the PASS_LATEST_CODE
 * broadcast in onReceive both walk the widget ids and look up each one's HSI flag through
 * WidgetDatabaseHelper, using false when it is absent. They then fire a service intent built by
 * buildWidgetIntent. onDeleted removes the rows of deleted widgets, and onDisabled sends the
 * service a stop action. The static colour, frame and language helpers are shared with the service
 * when it renders a quote.
 */
package com.valletro.dzh.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.valletro.abci.hk.R;
import app.quote.ViewState;
import app.common.ChartSettingsStore;

import java.util.Locale;
import java.util.Map;

public class AAWidget extends AppWidgetProvider {
    /**
     * Held only in this process's static state: onEnabled seeds it from the first recent code, and
     * onReceive overwrites it with any non-blank broadcast symbol.
     */
    private static String lastSymbol = "0001";

	// Colour mode 1 swaps the meaning of the up and down frames.
	public static int getChangeFrameResource(float change, ViewState settings) {
		// Example: a change of 0.5 gives the down frame in mode 1 and the up frame in any other
		// mode, while exactly 0 gives the unchanged frame in both.
		if (settings.getUpDownColor() == 1) {
			return (change > 0) ? R.drawable.widget_chg_frame_down : ((change < 0) ? R.drawable.widget_chg_frame_up : R.drawable.widget_chg_frame_unch);
		} else {
			return (change > 0) ? R.drawable.widget_chg_frame_up : ((change < 0) ? R.drawable.widget_chg_frame_down : R.drawable.widget_chg_frame_unch);
		}
	}

	// Returns a resolved colour, or a colour resource id when no resources are given.
	public static int getChangeColor(Resources res, float change, ViewState settings) {
		int result = R.color.widget_hsi_down_color;
		if (settings.getUpDownColor() == 1) {
			if (res != null) {
				result = (change > 0) ? res.getColor(R.color.widget_hsi_down_color) : ((change < 0) ? res.getColor(R.color.widget_hsi_up_color) : res.getColor(R.color.widget_hsi_unch_color));
			}
		} else {
			// Outside mode 1, null Resources give the up colour id whatever the change; otherwise
			// the sign of the change picks the up, down or unchanged colour.
			result = (res == null) ? R.color.widget_hsi_up_color : ((change > 0) ? res.getColor(R.color.widget_hsi_up_color) : ((change < 0) ? res.getColor(R.color.widget_hsi_down_color) : res.getColor(R.color.widget_hsi_unch_color)));
		}
		return result;
	}

	public static PendingIntent buildWidgetIntent(Context context, String innerAction, int appWidgetId, boolean isHsi) {
		Intent serviceIntent = new Intent(context, AAWidgetService.class);
		serviceIntent.setAction(innerAction);
		serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		serviceIntent.putExtra("ISHSI", isHsi);
		// Unique data URI so each widget/action gets its own PendingIntent
		Uri data = Uri.withAppendedPath(Uri.parse("AAWidget" + "://widget/id/#" + innerAction + appWidgetId), String.valueOf(appWidgetId));
		serviceIntent.setData(data);
		// FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent, so a changed HSI
		// flag still reaches the service. Request code 0 is shared, so the data URI is what tells
		// these intents apart.
		return PendingIntent.getService(context, 0, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	/**
	 * Maps the default locale to the quote service's language code. English gives en, Chinese in
	 * TW or HK gives tc and Chinese in CN gives sc; anything else, such as zh_SG or fr_FR, falls
	 * back to en.
	 */
	public static String getLanguageCode() {
		Locale locale = Locale.getDefault();
		String lang = locale.getLanguage();
		String country = locale.getCountry();
		if (lang.equalsIgnoreCase("en")) {
			return "en";
		} else if (lang.equals("zh")) {
			if (country.equalsIgnoreCase("tw") || country.equalsIgnoreCase("hk")) {
				return "tc";
			} else if (country.equalsIgnoreCase("cn")) {
				return "sc";
			}
		}
		return "en";
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		WidgetDatabaseHelper helper = new WidgetDatabaseHelper(context);
		// A null id array skips opening the database, but the helper is still closed below.
		if (appWidgetIds != null) {
			SQLiteDatabase database = helper.getWritableDatabase();
			int length = appWidgetIds.length;
			for (int i = 0; i < length; i++) {
				// Each deleted widget's row is removed by its numeric id, so no HSI flag is left
				// behind for it.
				database.delete("AAWidgetDBTable", "id=" + String.valueOf(appWidgetIds[i]), null);
			}
			database.close();
		}
		helper.close();
	}

	@Override
	public void onDisabled(Context context) {
		try {
			// Widget id 0 and flag false only fill the intent; the stop action tells the service
			// to stop once the last widget is gone.
			PendingIntent stopIntent = AAWidget.buildWidgetIntent(context, "com.valletro.widget.stopService", 0, false);
			try {
				stopIntent.send();
			} catch (PendingIntent.CanceledException e) {
				e.printStackTrace();
			}
			super.onDisabled(context);

		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	public void onEnabled(Context context) {

        try {
            ViewState settings = ChartSettingsStore.loadViewState(context);
            if (settings.getRecentCodes() != null && settings.getRecentCodes().size() > 0) {
                // The first recent code becomes the last symbol, or "1" when there is none; a load
                // failure leaves the previous value.
                lastSymbol = settings.getRecentCodes().get(0) + "";
            } else {
                lastSymbol = "1";
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
	}

	@Override
	public void onReceive(Context context, Intent intent) {
        WidgetDatabaseHelper helper = null;
		try {
			helper = new WidgetDatabaseHelper(context);
			Map<Integer, Boolean> appWidgetSettings = helper.loadWidgetSettings();
			String action = intent.getAction();
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			// Only this app broadcast is handled here. Every other action goes to the base class,
			// which routes it to onUpdate, onDeleted, onEnabled or onDisabled.
			if (action.equals("com.valletro.abci.hk.action.PASS_LATEST_CODE")) {
				String code = intent.getStringExtra("symbol");
				if (!code.equals("") && code != null && !code.trim().equals("")) {
                    lastSymbol = code;
                }
                // Every placed instance of this provider is refreshed, not just one, and an empty
                // symbol sends the settings update action instead of a refresh.
                int appWidgetIds[] = appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), AAWidget.class.getName()));
                for (int appWidgetId : appWidgetIds) {
                    Boolean isHsi = appWidgetSettings.get(appWidgetId);
                    if (isHsi == null)
                        isHsi = false;
                    PendingIntent intentPending;
                    if (!code.equals("")) {
                        intentPending = AAWidget.buildWidgetIntent(context, "com.valletro.widget.refresh.CLICK", appWidgetId, isHsi);
                    } else {
                        intentPending = AAWidget.buildWidgetIntent(context, "com.valletro.widget.setting.UPDATE", appWidgetId, isHsi);
                    }
                    try {
                        intentPending.send();
                    } catch (PendingIntent.CanceledException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                super.onReceive(context, intent);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            if (helper != null) {
                helper.close();
            }
        }
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		WidgetDatabaseHelper helper = null;
		try {
			helper = new WidgetDatabaseHelper(context);
            Map<Integer, Boolean> appWidgetSettings = helper.loadWidgetSettings();
            // Every id in the update batch gets a refresh intent carrying its stored HSI flag, or
            // false when the database has no row for it.
            int length = appWidgetIds.length;
            for (int i = 0; i < length; i++) {
                int appWidgetId = appWidgetIds[i];
                Boolean isHsi = appWidgetSettings.get(appWidgetId);
                if (isHsi == null)
                    isHsi = false;
                PendingIntent intent = AAWidget.buildWidgetIntent(context, "com.valletro.widget.refresh.CLICK", appWidgetId, isHsi);
                try {
                    intent.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
            }
        } catch (Throwable t) {
            // Errors are ignored; the helper is still closed below.
        } finally {
            if (helper != null) {
                helper.close();
            }
        }
    }
}
