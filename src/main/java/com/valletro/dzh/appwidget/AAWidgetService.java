/*
 * Renders the quote widgets. onStart takes the actions built by AAWidget.buildWidgetIntent: the
 * stop action stops the service, and any other action starts a QuoteFetchThread for that widget id
 * unless the id is already in updatingWidgetIds. updateWidgetViews fetches one quote record over
 * HTTP, parses it and fills the RemoteViews, and refreshWidget then pushes the result. The static
 * settings loaded in onStart supply the up/down colour mode used while filling the views.
 */
package com.valletro.dzh.appwidget;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.valletro.abci.hk.R;
import app.quote.ViewState;
import app.common.ChartSettingsStore;
import app.core.text.Tokenizers;
import app.core.text.Tokenizer2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class AAWidgetService extends Service {

	/**
	 * Reloaded on every onStart. updateWidgetViews reads its colour mode from here, so it must be
	 * set before a fetch runs, or the colour lookup throws and the update reports failure.
	 */
	static ViewState settings;
	private static boolean running = false;
	/**
	 * Holds ids with a fetch in progress. onStart adds an id before starting its thread and
	 * ignores further requests for that id while it is present.
	 */
	static Set updatingWidgetIds = Collections.synchronizedSet(new HashSet());
	Handler handler = new UpdateHandler(this) ;

	static void refreshWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews widgetViews) {
		updateWidgetViews(appWidgetId, context, appWidgetManager, widgetViews);
		appWidgetManager.updateAppWidget(appWidgetId, widgetViews);
	}

	static boolean updateWidgetViews(int appWidgetId, Context context, AppWidgetManager appWidgetManager, RemoteViews widgetViews) {
		boolean status = true;
		BufferedReader br = null;
		// The pressed refresh icon is pushed at once so the widget shows activity during the
		// network call; the plain icon set at the end is only pushed by the caller.
		widgetViews.setImageViewResource(R.id.widget_common_imagebutton_refresh, R.drawable.widget_refresh_on);
		appWidgetManager.updateAppWidget(appWidgetId, widgetViews);
		try {
			ViewState settings = ChartSettingsStore.loadViewState(context);
			Resources res = context.getResources();
			// The quote is always for the first recent code, or "1" when there is none, whatever
			// the widget's HSI flag.
			String symbol = settings.getRecentCodes()!=null&&settings.getRecentCodes().size() > 0 ? settings.getRecentCodes().get(0) + "" : "1";
			String lang = AAWidget.getLanguageCode();
			String url = MessageFormat.format("http://www.quotes.example/apps/data/iphone/GetRTQuoteCDF.ashx?Symbol={0}&Language={1}&DataType=2", symbol, lang);
			URL urlReal = new URL(url);
			URLConnection urlConnection = urlReal.openConnection();
			// Connect and read each time out after 5000 ms, which ends in the catch below with
			// status false.
			urlConnection.setConnectTimeout(5000);
			urlConnection.setReadTimeout(5000);
			br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
			String record = br.readLine();
			// The response is '#'-separated; the quote record's fields are ';'-separated.
			Tokenizer2 result = Tokenizers.tokenize(record, "#");
			CharSequence invalidValueStr = res.getText(R.string.widget_init_val);
			if(result.hasMoreTokens()){
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				SimpleDateFormat format2 = new SimpleDateFormat("HH:mm");
				
			    // Fields are read in a fixed order: code, name, price, change, change percent,
			    // update time.
			    Tokenizer2 field = Tokenizers.tokenize(result.nextToken(), ";");
				String code = field.nextToken();
				String name = field.nextToken();
				String price = field.nextToken();
				String change = field.nextToken();
				float changeVal;
				String changePercent = field.nextToken() + "%";
				String updateTime = field.nextToken();
				// An empty change shows the placeholder for change and percent and counts as zero,
				// which picks the unchanged colour and frame.
				if("".equals(change)==false){
					changeVal = Float.parseFloat(change);
				}else{
					change = res.getString(R.string.widget_init_val);
					changePercent = res.getString(R.string.widget_init_val);
					changeVal = 0.0f;
				}
				try {
					// A full yyyy-MM-dd HH:mm timestamp is cut to its HH:mm part, and text that
					// does not parse shows the placeholder.
					Date date = format.parse(updateTime);
					updateTime = format2.format(date);
				} catch (ParseException e) {
					updateTime = invalidValueStr.toString();
				}
				int colorId = AAWidget.getChangeColor(res, changeVal, AAWidgetService.settings);
				int frameId = AAWidget.getChangeFrameResource(changeVal, AAWidgetService.settings);
				// Only positive values get a sign added; a negative change already holds its minus
				// sign in the text it was parsed from.
				String sign = changeVal > 0 ? "+" : "";
				widgetViews.setTextViewText(R.id.widget_common_textview_code, code);
                widgetViews.setTextViewText(R.id.widget_common_textview_name, name);
				widgetViews.setTextViewText(R.id.widget_common_textview_nominal, price);
				widgetViews.setTextViewText(R.id.widget_common_textview_change, sign + change);
				widgetViews.setTextViewText(R.id.widget_common_textview_change_percent, sign + changePercent);
				widgetViews.setTextViewText(R.id.widget_common_textview_last_update_time, updateTime);
				if (colorId != -1) {
					widgetViews.setTextColor(R.id.widget_common_textview_nominal, colorId);
				}
				if (frameId != -1) {
					widgetViews.setImageViewResource(R.id.widget_common_imageview_change, frameId);
				}
			}
		} catch (Throwable t) {
			// Any failure, from network to parsing, only marks the update as failed; views set
			// before the failure stay set.
			status = false;
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
			}
		}
		widgetViews.setImageViewResource(R.id.widget_common_imagebutton_refresh, R.drawable.widget_refresh);
		return status;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		if(intent == null || intent.getAction() == null){
			return;
		}
		try {
			settings = ChartSettingsStore.loadViewState(this);
			String appWidgetAction = intent.getAction();
			if (appWidgetAction.equals("com.valletro.widget.stopService")) {
                    stopService(intent);
			} else {
				int id = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
				boolean isHsi = intent.getExtras().getBoolean("ISHSI");
                // Skip widgets that already have an update in progress
                if(!updatingWidgetIds.contains(id)){
                    updatingWidgetIds.add(id);
                    Thread t = new QuoteFetchThread(this, isHsi, appWidgetAction, id);
                    t.start();
                    super.onStart(intent, startId);
                }
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

}
