/*
 * Runs the background market-data work for logged-in users and fans its results out to bound
 * clients over Messenger. onStart loads the stored ViewState and broker map. If a server address
 * is set and the user is logged in, it opens a PushClient feed and starts an UpdateThread polling
 * loop; otherwise it tears both down. Push info updates are merged into MWinner's market map and
 * announced to clients. The update loop refreshes the session and, once a day after 08:45 UTC+8,
 * refreshes spread data and the broker list. Screen-off stops the feed and loop, screen-on
 * restarts them, and a lost feed is reconnected after three seconds through the main-thread
 * handler.
 */
package com.valletro.dzh;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.valletro.android.DataFeed;
import app.common.ChartSettingsStore;
import app.common.PushClient;
import app.common.AppUtils;
import app.quote.DetailSection;
import app.quote.ViewState;
import app.quote.MarketQuote2;
import app.quote.QuoteHistory;
import app.quote.ChartSettings;
import app.quote.ParamMap;
import app.quote.Position;
import app.quote.TokenList;
import app.core.text.Tokenizer2;
import app.core.text.Tokenizers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * The Messenger protocol works like this. Incoming what=1 registers msg.replyTo and what=2
 * unregisters it. Outgoing what=3 tells clients market info changed, and what=4 tells them the
 * server session no longer matches the stored one.
 */
public class MWinnerService extends Service implements PushClient.PushListener {
	/**
	 * Keeps track of all current registered clients.
	 */
	ArrayList<Messenger> clients = new ArrayList<>();

	/**
	 * Handler of incoming messages from clients.
	 */
	class MessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1: // register client
					// A client is pinged with what=3 as soon as it registers, together with all
					// existing clients, so it can load the current data at once.
					clients.add(msg.replyTo);

					// The loop walks backwards so that remove(i) on a dead client does not shift
					// unvisited entries; a forward loop would skip the client after each removal.
					for (int i = clients.size() - 1; i >= 0; i--) {
						try {
							Messenger m = clients.get(i);
							m.send(Message.obtain(null, 3, 0, 0));
						} catch (RemoteException e) {
							clients.remove(i);
						}
					}

					break;
				case 2: // unregister client
					// This removes by equality; Messenger.equals compares the underlying binders,
					// so the client's own replyTo matches the stored entry.
					clients.remove(msg.replyTo);
					break;
				default:
					super.handleMessage(msg);
			}
		}
	}

	// Target we publish for clients to send messages to MessageHandler.
	final Messenger messenger = new Messenger(new MessageHandler());
	/**
	 * Null until onStart loads it. The update loop, fetchBrokers and every feed.connect call read
	 * its language, so onStart must run before any of them.
	 */
	private ViewState brokerConfig;
	private HashMap<String, String> brokerMap;
	public class UpdateThread extends Thread {
		/**
		 * Set by the service and checked once per loop pass. interrupt() is what cuts the sleep
		 * short, so the flag takes effect without waiting a full interval.
		 */
		private boolean stopped = false;

		public void setActive(boolean active) {

		}

		public void setStopped(boolean stopped) {
			this.stopped = stopped;
		}

		/**
		 * Fetches the session id and timestamp for the current app and acts only when Valid is
		 * "1". If SID equals the stored subtitle, only the TS value is copied into userInfo. If
		 * SID differs, nothing is stored and clients get what=4. For example, stored "A" with SID
		 * "A" updates the xLabel, while SID "B" triggers the notification.
		 */
		public void refreshSession() throws IOException {
			MWinner app = (MWinner) getApplication();
			ChartSettings userInfo = app.getUserInfo();
			String url = DataFeed.getSessionIDAndTSUrl(app);
			String xml = AppUtils.httpGet(app, url);
			ParamMap map = new ParamMap(xml);
			if (map.getParam("Valid").equals("1")) {
				String sessionId = map.getParam("SID");
				String xLabel = map.getParam("TS");

				if (userInfo.getSubtitle().equals(sessionId)) {
					userInfo.setXLabel(xLabel);
					app.setUserInfo(userInfo);
				} else {
					sendUpdateToClients();
				}
			}
		}

		/**
		 * Language 1 is decoded as GB2312 and 2 as Big5; 0, 3 and 4 keep the text as fetched. The
		 * reply is split into "|" records of "id;name". Records without ";" are skipped and a
		 * repeated id keeps the last name. For example, "101;North|102;South" gives {101=North,
		 * 102=South}. The map is replaced even when the reply is empty, then saved and announced
		 * with the UPDATE_BROKER broadcast.
		 */
		public void fetchBrokers() throws IOException {
			MWinner app = ((MWinner) getApplication());
			String xml = AppUtils.fetchContent(app, DataFeed.getBrokerInfoDataUrl(brokerConfig.getLanguage()), true);
			switch (brokerConfig.getLanguage()) {
				case 0:
					break;
				case 1:
					xml = AppUtils.decodeGb2312(xml);
					break;
				case 2:
					xml = AppUtils.decodeBig5(xml);
					break;
				case 3:
					break;
				case 4:
					break;
			}

			Log.e("MWinnerService", xml);

			brokerMap = new HashMap<>();
			if (xml != null && !xml.equals("")) {
				Tokenizer2 records = Tokenizers.tokenize(xml, "|");
				while (records.hasMoreTokens()) {
					String record = records.nextToken();
					if (record.contains(";")) {
						Tokenizer2 fields = Tokenizers.tokenize(record, ";");
						String id = fields.nextToken();
						String name = fields.nextToken();
						brokerMap.put(id, name);
					}
				}
			}

			ChartSettingsStore.saveBrokerMap(app, brokerMap);

			Intent intent = new Intent();
			intent.setAction("com.valletro.abci.hk.action.UPDATE_BROKER");
			app.sendBroadcast(intent);
		}

		public void syncTimestamp(long timestamp) throws IOException {
			MWinner app = (MWinner) getApplication();

			String xml = AppUtils.httpGet(app, DataFeed.getSpreadDataUrl());
			HashMap<String, String> map = new HashMap<>();
			if (xml != null && !xml.equals("")) {
				Tokenizer2 records = Tokenizers.tokenize(xml, "|");
				while (records.hasMoreTokens()) {
					Tokenizer2 fields = Tokenizers.tokenize(records.nextToken(), ";");
					String symbol = fields.nextToken();
					String strength = fields.nextToken();
					map.put(symbol, strength);
				}
			}

			xml = AppUtils.httpGet(app, DataFeed.getSpecialSpreadUrl());
			List<String> stockList = new ArrayList<>();
			if (xml != null && !xml.equals("")) {
				Tokenizer2 tokens = Tokenizers.tokenize(xml, ";");
				while (tokens.hasMoreTokens()) {
					stockList.add(tokens.nextToken());
				}
			}

			// Saving the current time as the timestamp is what makes the daily check in run()
			// false for the rest of the day.
			brokerConfig.setTimestamp(timestamp);

			ChartSettingsStore.saveUpdateTime(app, brokerConfig);
		}

		@Override
		public void run() {
			// Each pass runs refreshSession, then does the daily sync if it is due, then sleeps.
			// Any exception in a pass is printed and the loop carries on.
			while (!stopped) {
				ChartSettings userInfo = ((MWinner) getApplication()).getUserInfo();

				try {
					refreshSession();

					long timestamp = System.currentTimeMillis();
					// Generate time as AM 08:45:00
					long sync_offset;
					// "Etc/GMT-8" is UTC+8 because POSIX zone names invert the sign. Only hour,
					// minute and second are set, so the milliseconds of "now" are kept. For
					// example, a last stamp of yesterday 17:00 and a current time of 09:10 runs
					// the sync, and the new stamp then keeps the check false until the next day's
					// 08:45. Before 08:45 the second condition fails.
					Calendar sync_point = Calendar.getInstance(TimeZone.getTimeZone("Etc/GMT-8"));
					sync_point.set(Calendar.HOUR_OF_DAY, 8);
					sync_point.set(Calendar.MINUTE, 45);
					sync_point.set(Calendar.SECOND, 0);
					sync_offset = sync_point.getTimeInMillis();

					// If last timestamp is before AM 08:45:00 while current time is after this time
					if (brokerConfig.getTimestamp() < sync_offset && timestamp >= sync_offset) {
						syncTimestamp(timestamp);

						fetchBrokers();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					// The interval is userInfo.getMaxValue() seconds. An interrupt during the
					// sleep goes back to the loop condition, so setting stopped ends the thread
					// and an onStart interrupt forces an immediate pass.
					Thread.sleep(userInfo.getMaxValue() * 1000);
				} catch (InterruptedException e) {
					continue;
				}
			}
		}
	}

	private UpdateThread updateThread;
	private PushClient feed;

	private Handler handler = new Handler();

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();

		MWinner app = (MWinner) getApplication();
		// Without a server address the receiver is never registered. onDestroy's unregister call
		// then throws, which its catch absorbs.
		if (app.getServerAddress() == null) {
			stopSelf();
		} else {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.valletro.abci.hk.action.TRACK_VIEW");
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_SCREEN_ON);
			// Context.RECEIVER_NOT_EXPORTED exists from API 33. With it, broadcasts from other
			// apps, including the custom TRACK_VIEW action, are not delivered to this receiver.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(screenReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(screenReceiver, filter);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Cancel reconnect routine
		handler.removeCallbacks(reconnectTask);

		if (feed != null) {
			feed.setListener(null);
			feed.disconnect();
			feed = null;
		}

		if (updateThread != null) {
			updateThread.setStopped(true);
			updateThread.interrupt();
			updateThread = null;
		}

		try {
			unregisterReceiver(screenReceiver);
		} catch (Exception e) {
			// Exception IllegalArgumentException: Receiver not registered
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		brokerConfig = ChartSettingsStore.loadViewState(this);
		brokerMap = ChartSettingsStore.loadBrokerMap(this);

		MWinner app = ((MWinner) getApplication());

		if (app.getServerAddress() == null) {
			stopSelf();
		} else if (app.isLoggedIn()) {
			if (feed == null) {
				feed = new PushClient(app);
				feed.setListener(this);
				feed.connect(brokerConfig.getLanguage());
			}

			if (updateThread == null) {
				updateThread = new UpdateThread();
				updateThread.start();
			}

			// Reloads the config and interrupts the sleeping update loop so the next pass uses the
			// new settings right away.
			if (intent.getBooleanExtra("broker_info", false)) {
				try {
					brokerConfig = ChartSettingsStore.loadViewState(this);
					updateThread.setActive(true);
					updateThread.interrupt();
				} catch (Exception e) {
				}
			}
		} else {
			if (feed != null) {
				feed.setListener(null);
				feed.disconnect();
				feed = null;
			}

			if (updateThread != null) {
				updateThread.setStopped(true);
				updateThread.interrupt();
				updateThread = null;
			}
		}
	}

	@Override
	public void onConnected() {
		MWinner app = (MWinner) getApplication();
		// getUserInfo() must be non-null when the feed connects.
		feed.setInfoLevel(app.getUserInfo().getMinValue());
	}

	@Override
	public void onDisconnected() {
		if (feed != null) {
			feed.disconnect();
			feed = null;
			System.gc();
		}

		// Removing before posting leaves at most one reconnect pending. For example, three
		// disconnects within three seconds lead to a single reconnect, three seconds after the
		// last one.
		handler.removeCallbacks(reconnectTask);
		handler.postDelayed(reconnectTask, 3000L);
	}

	@Override
	public void onStocksUpdated(
			HashMap<String, MarketQuote2> quoteMap,
			HashMap<String, DetailSection> d1Map,
			HashMap<String, DetailSection> d2Map,
			HashMap<String, QuoteHistory> d3Map,
			HashMap<String, TokenList> d4_1Map,
			HashMap<String, TokenList> d4_2Map) {
	}

	@Override
	public void onInfosUpdated(HashMap<String, Position> infoMap) {
		MWinner app = ((MWinner) getApplication());
		// putAll overwrites existing keys, including the three entries that MWinner seeds with
		// null.
		app.getMarketMap().putAll(infoMap);

		for (int i = clients.size() - 1; i >= 0; i--) {
			try {
				Messenger m = clients.get(i);
				m.send(Message.obtain(null, 3, 0, 0));
			} catch (RemoteException e) {
				clients.remove(i);
			}
		}
	}

	/**
	 * Screen-off releases the feed and the update loop; screen-on rebuilds them only if the user
	 * is still logged in.
	 */
	private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action != null) {
				if (action.equals("com.valletro.abci.hk.action.TRACK_VIEW")) {
					String url = intent.getStringExtra("url");
				} else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
					stopBackgroundWork();
				} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
					startBackgroundWork();
				}
			}
		}
	};

	/**
	 * Does the same teardown as onDestroy but leaves the receiver registered, so a later screen-on
	 * can restart the work.
	 */
	private void stopBackgroundWork() {
		handler.removeCallbacks(reconnectTask);

		if (feed != null) {
			feed.setListener(null);
			feed.disconnect();
			feed = null;
		}

		if (updateThread != null) {
			updateThread.setStopped(true);
			updateThread.interrupt();
			updateThread = null;
		}
	}

	/**
	 * For a logged-out user only the update thread is stopped; the feed is not touched on this
	 * path.
	 */
	private void startBackgroundWork() {
		MWinner app = ((MWinner) getApplication());

		if (app.isLoggedIn()) {
			if (feed == null) {
				feed = new PushClient(app);
				feed.setListener(this);
				feed.connect(brokerConfig.getLanguage());
			}

			if (updateThread == null) {
				updateThread = new UpdateThread();
				updateThread.start();
			}
		} else {
			if (updateThread != null) {
				updateThread.setStopped(true);
				updateThread.interrupt();
				updateThread = null;
			}
		}
	}

	/**
	 * Posted on the handler created with the service on the main thread, so it runs there. It
	 * creates a feed only if none exists, so it never replaces a live connection.
	 */
	private Runnable reconnectTask = new Runnable() {
		@Override
		public void run() {
			MWinner app = ((MWinner) getApplication());
			if (feed == null) {
				feed = new PushClient(app);
				feed.setListener(MWinnerService.this);
				feed.connect(brokerConfig.getLanguage());
			}
		}
	};

	/**
	 * Called from UpdateThread.refreshSession when the server session id differs from the stored
	 * one. Clients that cannot be reached are dropped, walking backwards as in registration.
	 */
	public void sendUpdateToClients() {
		for (int i = clients.size() - 1; i >= 0; i--) {
			try {
				Messenger m = clients.get(i);
				m.send(Message.obtain(null, 4, 0, 0));
			} catch (RemoteException e) {
				clients.remove(i);
			}
		}
	}
}
