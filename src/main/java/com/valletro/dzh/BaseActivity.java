/*
 * Base screen for the app's activities. It wires up the title, menu and indices bars, runs
 * background HTTP requests and parses each reply by request code, and shows the login, logout,
 * error and alert dialogs. RequestTask fetches on a worker thread and handles the login, logout,
 * activation and version codes itself in onPostExecute. It hands every other code to
 * onDataReceived, and requestData is the parsing hook for a fixed set of codes. Login state, user
 * info, idle time and the market map live on the MWinner application object and are shared with
 * other screens. Each start made in onResume is undone in onPause, so the two must stay paired.
 */
package com.valletro.dzh;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.valletro.abci.hk.R;
import com.valletro.android.view.IndicesBar;
import com.valletro.android.view.IndicesBarPlus;
import com.valletro.android.view.MainMenuBar;
import com.valletro.android.view.TitleBar;
import com.valletro.enterprise.EnterprisePortfolioActivity;

import app.common.AppUtils;
import app.lib.common.BackgroundTask;
import app.common.ChartSettingsStore;
import app.common.EnterpriseConstants;
import app.common.ResourceMappings;
import app.common.SettingsStore;
import com.valletro.android.DataFeed;
import app.common.XmlValueParser;
import app.quote.AccountRecord;
import app.quote.Annotation;
import app.quote.ChartSettings;
import app.quote.CodeLabel;
import app.quote.Position;
import app.quote.KeyValueRecord;
import app.quote.MarketQuote2;
import app.quote.ParamMap;
import app.quote.ViewState;
import app.trade.TradeHandlerFactory;
import app.trade.TradeRequest;
import app.net.http.HttpTransport;
import app.trade.order.TradeRequestTable;
import app.core.text.Tokenizer2;
import app.core.text.Tokenizers;

import java.net.MalformedURLException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONObject;

public abstract class BaseActivity extends Activity implements View.OnClickListener,
		IndicesBar.IndicesBarEventListener, DialogInterface.OnCancelListener {
	// Variables
	protected static TradeHandlerFactory webServer;
	/**
	 * Set only while the service is connected. When it is null, no register message went out, so
	 * unbindAppService skips the unregister message.
	 */
	private Messenger serviceMessenger = null;
	/**
	 * Passed as replyTo in both the register message and the unregister message, so the service's
	 * replies arrive on MessageHandler.
	 */
	final Messenger replyMessenger = new Messenger(new MessageHandler());
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Message what 1 registers this client, and unbindAppService sends what 2 with the
			// same replyTo to undo it. A RemoteException leaves the messenger set but the client
			// unregistered.
			serviceMessenger = new Messenger(service);
			try {
				// Register this client with the service
				Message msg = Message.obtain(null, 1);
				msg.replyTo = replyMessenger;
				serviceMessenger.send(msg);
			} catch (RemoteException e) {
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			serviceMessenger = null;
		}
	};
	/**
	 * When true, onResume restarts adRotator from a fresh post.
	 */
	protected boolean adRotating = false;
	protected boolean localeEnabled = true;
	/**
	 * Decides whether onPause stores a real background time or 0, and whether AlertReceiver reacts
	 * to broadcasts at all.
	 */
	protected boolean autoLogout = true;
	/**
	 * Set in onResume when more than 20 seconds have passed since the stored background time.
	 */
	private boolean sessionExpired = false;
	protected int orientation;
	/**
	 * Optional target passed to goToPageWithTarget after a logout; both logout paths clear it once
	 * it is used.
	 */
	private String pendingPage = null;
	protected RequestTask requestTask;
	protected PasswordRemindTask passwordRemindTask;
	protected PacketSendTask sendTask;
	private IndicesRefreshTask indicesTask;
	private PlaceholderTask placeholderTask;
	// Dialogs
	protected ProgressDialog progressDialog;
	protected Dialog loadingDialog;
	protected Dialog currentDialog;
	private Dialog adDialog;
	private EditText emailEditText;
	private Handler handler = new Handler();
	private Runnable indicesRefresher = new Runnable() {
		@Override
		public void run() {
			// Cancelling the previous task first keeps at most one IndicesRefreshTask in flight.
			if (indicesTask != null) {
				indicesTask.cancel(true);
			}
			indicesTask = new IndicesRefreshTask();
			indicesTask.execute(new Integer[] { 0 });

			// Reschedules itself every 25 seconds with auto refresh on, otherwise every 10
			// seconds. onResume, onPause and onDestroy remove the pending post, so the loop only
			// runs while the screen is resumed.
			if (settings.isAutoRefresh()) {
				handler.postDelayed(indicesRefresher, 25000L);
			} else {
				handler.postDelayed(indicesRefresher, 10000L);
			}
		}
	};
	protected TitleBar titleBar;
	protected MainMenuBar mainMenuBar;
	protected IndicesBar indicesBar;
	protected IndicesBarPlus indicesBarPlus;
	private WebView adWebView;
	protected ViewState settings;
	private String pageName;
	/**
	 * Arguments of the most recent RequestTask. doInBackground records them and the refresh button
	 * replays them.
	 */
	private String[] lastRequestParams;
	protected View poweredByView;
	protected WindowManager.LayoutParams poweredByParams;
	private DialogInterface.OnDismissListener dismissListener = null;
	private String remindDescribe;
	private String remindLater;
	private String remindChangePwd;
	// Ad
	private int adMode = 1;
	/**
	 * Row of the selection table picked at random. It is -1 until the first fill, then stays fixed
	 * for the rest of this activity's life.
	 */
	private int adIndex = -1;
	/**
	 * Copied from the application in onCreate; a value of 0 makes adRotator queue only type 1.
	 */
	private int quoteLevel = 1;
	private boolean adAutoRotate = false;
	/**
	 * Pending ad types. adRotator takes from the front and refills only when the list is empty.
	 */
	List<Integer> adQueue = new Vector<Integer>();
	Handler adHandler = new Handler();
	/**
	 * adMode 1 fills the queue from defaultSelection, 2 alternates with the application's last ad
	 * type, and 3 fills from sideSelection.
	 */
	Runnable adRotator = new Runnable() {
		@Override
		public void run() {
			// The queue is refilled only when empty, so a whole row from a selection table plays
			// out before the next fill.
			if (adQueue.size() == 0) {
				if (quoteLevel == 0) {
					adQueue.add(1);
				} else if (adMode == 1) {
					if (adIndex == -1) {
						// SecureRandom picks a row index in [0, length); for a table of three rows
						// it is 0, 1 or 2.
						SecureRandom random = new SecureRandom();
						adIndex = random
								.nextInt(ResourceMappings.defaultSelection.length);
					}
					for (int adType : ResourceMappings.defaultSelection[adIndex]) {
						adQueue.add(adType);
					}
				} else if (adMode == 2) {
					MWinner app = (MWinner) getApplication();
					int mode;
					// Alternates across activities through the application: a last type of 1 gives
					// 2, anything else gives 1. The choice is stored so the next screen flips
					// again.
					if (app.getLastAdType() == 1) {
						mode = 2;
					} else {
						mode = 1;
					}
					adQueue.add(mode);

					// Record current ad type
					app.setLastAdType(mode);
				} else if (adMode == 3) {
					if (adIndex == -1) {
						SecureRandom random = new SecureRandom();
						adIndex = random
								.nextInt(ResourceMappings.sideSelection.length);
					}
					for (int adType : ResourceMappings.sideSelection[adIndex]) {
						adQueue.add(adType);
					}
				}
			}
			// Type 1 loads the banner page and shows the WebView, type 2 hides it, and any other
			// value leaves the view as it was.
			int ad = adQueue.remove(0);

			if (ad == 1) {
				adWebView.loadUrl("file:///android_asset/adBanner_openx.html");
				adWebView.setVisibility(View.VISIBLE);
			} else if (ad == 2) {
				adWebView.setVisibility(View.GONE);
			}

			// Without auto-rotate, the runnable runs once for each post made in onResume.
			if (adAutoRotate) {
				adHandler.postDelayed(adRotator, 15000L);
			}
		}
	};
	// Idle timeout
	private Handler idleHandler = new Handler();
	/**
	 * Counts idle time in one-second ticks and logs out after five minutes without interaction.
	 */
	private Runnable idleChecker = new Runnable() {
		@Override
		public void run() {
			// Idle time is kept on the application so it carries across activities; each tick adds
			// 1000 ms.
			MWinner app = (MWinner) getApplication();
			app.setIdleTime(app.getIdleTime() + 1000L);

			// 300000 ms is 300 ticks. The counter is reset before logout so the next screen starts
			// again from zero.
			if (app.getIdleTime() >= 300000L) {
				app.setIdleTime(0L);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						logout();
					}
				});
			} else {
				// Removing before posting leaves exactly one pending tick, even if the checker was
				// also posted from resetIdleTimer or onResume.
				idleHandler.removeCallbacks(idleChecker);
				idleHandler.postDelayed(idleChecker, 1000L);
			}
		}
	};

	public BaseActivity() {
		// Banner page client; it is created but never attached to a WebView
		new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				CookieSyncManager.getInstance().sync();
				if (url.indexOf("file:///android_asset/adBanner_openx.html") != -1) {
					int zoneId;
					if (adMode == 1) {
						zoneId = ResourceMappings.bannerZoneIds[settings.getLanguage()];
					} else {
						zoneId = ResourceMappings.alternateBannerZoneIds[settings.getLanguage()];
					}
					view.loadUrl("javascript:showBanner(" + zoneId + ")");
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.indexOf("file:///android_asset/adBanner_openx.html") == -1) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
				return true;
			}
		};
	}

	protected void hideFixAd() {
		findViewById(R.id.layout_fix_ad).setVisibility(View.GONE);
	}

	/**
	 * Binds to MWinnerService
	 */
	void bindAppService() {
		// BIND_AUTO_CREATE starts the service if needed. serviceBound is set right away, before
		// onServiceConnected runs, so unbindAppService still unbinds if the connection never
		// arrives.
		bindService(new Intent(this, MWinnerService.class),
				serviceConnection, Context.BIND_AUTO_CREATE);
		serviceBound = true;
	}

	/**
	 * Unbinds from MWinnerService
	 */
	void unbindAppService() {
		// Unbinds only after bindAppService has run, because unbindService on a connection that is
		// not bound throws IllegalArgumentException.
		if (serviceBound) {
			// If we have received the service, and hence registered with it,
			// then now is the time to unregister.
			if (serviceMessenger != null) {
				try {
					Message msg = Message.obtain(null, 2);
					msg.replyTo = replyMessenger;
					serviceMessenger.send(msg);
				} catch (RemoteException e) {
				}
			}
			// Detach our existing connection.
			unbindService(serviceConnection);
			serviceBound = false;
		}
	}

	/**
	 * Override this method to handle request data
	 * 
	 * @param requestName
	 * @param data
	 * @return parsed data, or <code>null</code>
	 */
	public List<?> requestData(String requestName, String data) {
		// The default null becomes RequestTask's result, so onPostExecute shows network error
		// dialog 8 for these codes unless a subclass overrides this.
		return null;
	}

	public void onDuplicateLogin() {
		// Clear login session at MWinner
		MWinner app = (MWinner) getApplication();
		// Clears the login flag and saves scroll position 0 before leaving for page 11, so the
		// next screen starts logged out and at the top.
		app.setLoggedIn(false);
		settings.setScrollPos(0);
		ChartSettingsStore.saveState(this, settings);
		AppUtils.goToPage(this, 11, false);
	}

	/**
	 * what 3 repaints whichever indices bar exists from the shared market map, and what 4 runs
	 * onDuplicateLogin. All other codes go to the default Handler handling.
	 */
	class MessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				if (indicesBar != null) {
					MWinner app = (MWinner) getApplication();
					indicesBar.updateQuotes(app.getMarketMap(),
							settings.getLanguage(),
							settings.getUpDownColor());
				} else if (indicesBarPlus != null) {
					MWinner app = (MWinner) getApplication();
					indicesBarPlus.updateQuotes(app.getMarketMap(),
							settings.getLanguage(),
							settings.getUpDownColor());
				}
				break;
			case 4:
				onDuplicateLogin();
				break;
			default:
				super.handleMessage(msg);
			}
		}
	}

	/**
	 * Get page name
	 * 
	 * @return
	 */
	public String getPageName() {
		return pageName;
	}

	/**
	 * Get dismiss listener
	 * 
	 * @return
	 */
	public DialogInterface.OnDismissListener getDismissListener() {
		return dismissListener;
	}

	/**
	 * Get TradeHandlerFactory object
	 * 
	 * @return
	 */
	protected TradeHandlerFactory getWebServer() {
		// Lazily builds one TradeRequestTable transport with a 30-second timeout and stores it in
		// the static field shared by every instance. A MalformedURLException is only printed, and
		// the path and instance are still stored.
		if (webServer == null) {
			HttpTransport transport = new TradeRequestTable();
			transport.setSslContext(null);
			try {
				transport.setBaseUrl("https://apps.trading.example:8443");
				transport.setTimeout(30000L);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			transport.setPath("iAsiaWebServer");
			webServer = transport;
		}
		return webServer;
	}

	/**
	 * Initialize views
	 */
	public void initViews() {
		// Must run after setContentView, since it looks the bars up by id. titleBar is used
		// without a null check, so layouts that call this need layout_title_bar.
		titleBar = (TitleBar) findViewById(R.id.layout_title_bar);
		titleBar.setOnClickListener(this);
		mainMenuBar = (MainMenuBar) findViewById(R.id.layout_main_menu_bar);
		// In landscape, the main menu bar and its container are hidden. Only in portrait does the
		// bar get the click listener.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			View menuBarContainer = findViewById(R.id.layout_main_menu_bar_container);
			if (menuBarContainer != null) {
				menuBarContainer.setVisibility(View.GONE);
			}
			if (mainMenuBar != null) {
				mainMenuBar.setVisibility(View.GONE);
			}
		} else {
			if (mainMenuBar != null) {
				// Set Quote button
				MWinner app = (MWinner) getApplication();
				// The quote button label is changed only when logged in.
				if (app.isLoggedIn()) {
					mainMenuBar.setQuoteButtonText(app.isLoggedIn());
				}
				mainMenuBar.setOnClickListener(this);
			}
		}
		MWinner app = (MWinner) getApplication();
		indicesBar = (IndicesBar) findViewById(R.id.layout_indices_bar);
		if (indicesBar != null) {
			indicesBar.setIndicesBarEventListener(this);
			app.getUserInfo().getSelectedIndex();
		}
		indicesBarPlus = (IndicesBarPlus) findViewById(R.id.layout_indices_bar_plus);
	}

	/**
	 * Set title bar title from resource ID
	 * 
	 * @param stringId
	 */
	public void setTitleById(int stringId) {
		// Re-runs initViews on every call; an id of -1 keeps the current title.
		initViews();
		if (stringId != -1 && titleBar != null) {
			titleBar.setTitle(stringId);
		}
	}

	/**
	 * Set title bar title from string
	 * 
	 * @param title
	 */
	public void setTitleText(String title) {
		initViews();
		if (title != null && titleBar != null) {
			titleBar.setTitle(title);
		}
	}

	/**
	 * Apply navigation bar advertisement settings
	 * 
	 * @param adMode
	 * @param autoRotate
	 */
	protected void applyAdSettings(int adMode, boolean autoRotate) {
		// Stores the mode and rotation flag that adRotator reads. It then hides layout_ad and
		// shows layout_enterprise_ad when the layout has them.
		this.adMode = adMode;
		adAutoRotate = autoRotate;
		LinearLayout advertisementLayout = (LinearLayout) findViewById(R.id.layout_ad);
		if (advertisementLayout != null) {
			// Hide advertisement
			advertisementLayout.setVisibility(View.GONE);
			findViewById(R.id.layout_enterprise_ad).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Apply navigation bar advertisement settings
	 * 
	 * @param adMode
	 * @param autoRotate
	 * @param poweredByView
	 *            <code>null</code> will do nothing
	 */
	protected void applyAdSettingsTo(int adMode, boolean autoRotate,
			View poweredByView) {
		// Like applyAdSettings, but looks for layout_ad inside the given view.
		// layout_enterprise_ad is still looked up on the activity's own layout.
		if (poweredByView == null) {
			return;
		}
		this.adMode = adMode;
		this.adAutoRotate = autoRotate;
		LinearLayout advertisementLayout = (LinearLayout) poweredByView
				.findViewById(R.id.layout_ad);
		if (advertisementLayout != null) {
			// Hide advertisement
			advertisementLayout.setVisibility(View.GONE);
			findViewById(R.id.layout_enterprise_ad).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Call to login
	 */
	public void login() {
		// Needs a non-empty prefix or suffix in the stored user info; otherwise it shows dialog 5
		// without sending any request.
		ChartSettings settings = ((MWinner) getApplication())
				.getUserInfo();
		if ((settings.getPrefix() != null && !settings.getPrefix().equals(""))
				|| (settings.getSuffix() != null && !settings.getSuffix().equals(""))) {
			showProgress(R.string.login_in_progress);
			// Code 13 goes to RequestTask's login branch, whose onPostExecute decides the
			// logged-in state.
			requestTask = new RequestTask();
			requestTask.execute(new String[] {
					"13",
					DataFeed.getLoginUrl((MWinner) getApplication(),
							settings.getPrefix(), settings.getSuffix()) });
		} else {
			showDialogById(5);
		}
	}

	/**
	 * Call to logout
	 */
	public void logout() {
		performLogout(false);
	}

	/**
	 * Logs out locally or sends a logout request to the server
	 * 
	 * @param forced
	 */
	public void performLogout(boolean forced) {
		MWinner app = (MWinner) getApplication();
		CookieManager.getInstance().removeSessionCookie();
		// Logs out locally, with no server call, when forced, or when not logged in and the user
		// info is missing or has a selected index other than 0. Example: not logged in with
		// selected index 0 takes the server path below, which sends code 14 and navigates only
		// once the reply arrives.
		if ((!app.isLoggedIn()
				&& (app.getUserInfo() == null || app.getUserInfo().getSelectedIndex() != 0))
				|| forced) {
			settings.setScrollPos(0);
			ChartSettingsStore.saveState(this, settings);

			if (pendingPage == null) {
				AppUtils.goToPage(this, 6, false);
			} else {
				AppUtils.goToPageWithTarget(this, 6, false, pendingPage);
				pendingPage = null;
			}
		} else {
			// Clears the market-map entry under this key before the server logout starts.
			app.getMarketMap().put("221000", null);
			ChartSettings settings = app.getUserInfo();
			// A saved indices selection of 4 is reset to -1 and persisted through saveIndices.
			if (this.settings.getLineWidth() == 4) {
				this.settings.setLineWidth(-1);
				ChartSettingsStore.saveIndices(this, this.settings);
			}
			showProgress(R.string.logout_in_progress);
			requestTask = new RequestTask();
			// The logout URL is built from the subtitle, which the login branch filled from the
			// SID field.
			requestTask.execute(new String[] {
					"14",
					DataFeed.getLogoutUrl(settings.getSubtitle()) });
		}
	}

	/**
	 * Handle requests
	 * 
	 * @param code
	 * @param data
	 */
	public abstract void onDataReceived(String code, List<?> data);

	protected void sendRequest(short type, TradeRequest request) {
		sendPacket(type, request, true);
	}

	protected void sendPacket(short type, TradeRequest request,
							  boolean showProgress) {
		// The type is stamped on the request before the task reads it back in doInBackground. Each
		// call replaces sendTask, so onDestroy can cancel only the newest task.
		request.setType(type);
		sendTask = new PacketSendTask();
		sendTask.execute(new TradeRequest[] { request });
	}

	protected void sendPackets(short[] types, TradeRequest[] requests) {
		// Types are paired with requests by index, up to the shorter array. With three requests
		// and two types, the third request keeps whatever type it already had, but all three are
		// still sent.
		int l = Math.min(types.length, requests.length);
		for (int i = 0; i < l; ++i) {
			requests[i].setType(types[i]);
		}
		sendTask = new PacketSendTask();
		sendTask.execute(requests);
	}

	public void showProgress(int messageId) {
		// Skipped while finishing, so no dialog is attached to a closing window. Each call creates
		// a new dialog and overwrites the field, so dismissProgress can only reach the latest one.
		if (!isFinishing()) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getString(messageId));
			progressDialog.show();
		}
	}

	public void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}
	}

	public void showDialogById(int id) {
		if (isFinishing()) {
			return;
		}
		// Any dialog held in currentDialog is dismissed first, even when the id turns out to be
		// unknown and nothing new is shown.
		if (currentDialog != null) {
			currentDialog.dismiss();
			currentDialog = null;
		}
		// Ids 4, 5, 6, 10, 11 and 18 build message dialogs, and 8, 12, 13 and 16 build titled
		// alert dialogs. Id 15 builds the upgrade dialog. Each case attaches dismissListener when
		// it is set.
		switch (id) {
		case 4:
			currentDialog = AppUtils.createMessageDialog(this,
					getString(R.string.login_success),
					getString(R.string.ok), null);
			if (dismissListener != null) {
				currentDialog.setOnDismissListener(dismissListener);
			}
			break;
		case 5:
			currentDialog = AppUtils.createMessageDialog(this, getString(R.string.login_fail),
					getString(R.string.ok), null);
			if (dismissListener != null) {
				currentDialog.setOnDismissListener(dismissListener);
			}
			break;
		case 6:
			currentDialog = AppUtils.createMessageDialog(this,
					getString(R.string.logout_success),
					getString(R.string.ok), null);
			if (dismissListener != null) {
				currentDialog.setOnDismissListener(dismissListener);
			}
			break;
		case 8:
			currentDialog = AppUtils
					.createAlertDialog(this,
							getString(R.string.network_error_title),
							getString(R.string.network_error),
							getString(R.string.ok), null);
			if (dismissListener != null) {
				currentDialog.setOnDismissListener(dismissListener);
			}
			break;
		case 12:
			currentDialog = AppUtils.createAlertDialog(this,
					getString(R.string.network_error_title),
					getString(R.string.network_error_no_connection),
					getString(R.string.ok), null);
			if (dismissListener != null) {
				currentDialog.setOnDismissListener(dismissListener);
			}
			break;
		case 13:
			currentDialog = AppUtils
					.createAlertDialog(this,
							getString(R.string.network_error_title),
							getString(R.string.network_error_time_out),
							getString(R.string.ok), null);
			if (dismissListener != null) {
				currentDialog.setOnDismissListener(dismissListener);
			}
			break;
		case 16:
			currentDialog = AppUtils.createAlertDialog(
					this,
					getString(R.string.login_success),
					getString(R.string.login_success_free_user_desc),
					getString(R.string.ok), null);
			if (dismissListener != null) {
				currentDialog.setOnDismissListener(dismissListener);
			}
			break;
		case 15: {
			// The message embeds the latest version stored from the code 54 reply.
			MWinner app = (MWinner) getApplication();
			currentDialog = AppUtils.createIconDialog(this,
					getString(R.string.upgrade_alert_title),
					getString(R.string.upgrade_alert_message, app.getLatestVersion()),
					R.drawable.icon,
					getString(R.string.upgrade_alert_upgrade_now),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Opens the store listing for this package. The catch keeps the button
							// from crashing when no activity handles the URI.
							Uri uri = Uri
									.parse("market://details?id=com.valletro.dzh");
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							try {
								startActivity(intent);
							} catch (Exception e) {
								// Ignored so a missing store app does not crash
							}
						}
					}, getString(R.string.upgrade_alert_later), null);
			if (dismissListener != null) {
				currentDialog.setOnDismissListener(dismissListener);
			}
			break;
		}
		case 10:
			currentDialog = AppUtils.createMessageDialog(this,
					getString(R.string.dividend_history_data_not_found),
					getString(R.string.ok), null);
			if (dismissListener != null) {
				currentDialog.setOnDismissListener(dismissListener);
			}
			break;
		case 11:
			currentDialog = AppUtils.createMessageDialog(this,
					getString(R.string.duplicate_login),
					getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

						}
					});
			if (dismissListener != null) {
				currentDialog.setOnDismissListener(dismissListener);
			}
			break;
		case 18:
			currentDialog = AppUtils.createMessageDialog(this, getString(R.string.login_fail),
					getString(R.string.ok), null);
			if (dismissListener != null) {
				currentDialog.setOnDismissListener(dismissListener);
			}
			break;
		default:
			return;
		}
		currentDialog.show();
	}

	/**
	 * Follows the same single-dialog rule as showDialogById and puts the given text under the
	 * R.string.error title.
	 */
	public void showErrorDialog(String error) {
		if (isFinishing()) {
			return;
		}
		if (currentDialog != null) {
			currentDialog.dismiss();
			currentDialog = null;
		}
		currentDialog = AppUtils.createAlertDialog(this, getString(R.string.error),
				error, getString(R.string.ok), null);
		if (dismissListener != null) {
			currentDialog.setOnDismissListener(dismissListener);
		}
		currentDialog.show();
	}

	/**
	 * Display an error dialog with listener
	 * 
	 * @param error
	 *            error message
	 * @param dismissListener
	 *            listener
	 */
	public void showErrorDialogWithListener(String error,
			DialogInterface.OnDismissListener dismissListener) {
		// Delegates with cancelable set to true.
		showCancelableError(error, dismissListener, true);
	}

	/**
	 * Display a cancelable error dialog with listener
	 * 
	 * @param error
	 *            error message
	 * @param dismissListener
	 *            listener
	 */
	public void showCancelableError(String error,
			DialogInterface.OnDismissListener dismissListener, boolean isCancelable) {
		if (isFinishing()) {
			return;
		}
		if (currentDialog != null) {
			currentDialog.dismiss();
			currentDialog = null;
		}
		currentDialog = AppUtils.createAlertDialog(this, getString(R.string.error),
				error, getString(R.string.ok), null);
		// Set even when the argument is null, which clears any listener. isCancelable controls
		// both the back key and touches outside the dialog.
		currentDialog.setOnDismissListener(dismissListener);
		currentDialog.setCancelable(isCancelable);
		currentDialog.setCanceledOnTouchOutside(isCancelable);
		currentDialog.show();
	}

	/**
	 * Display a message dialog with custom title
	 * 
	 * @param title
	 *            dialog title
	 * @param error
	 *            error message
	 */
	public void showMessageDialog(String title, String error) {
		if (isFinishing()) {
			return;
		}
		if (currentDialog != null) {
			currentDialog.dismiss();
			currentDialog = null;
		}
		currentDialog = AppUtils.createAlertDialog(this, title, error,
				getString(R.string.ok), null);
		if (dismissListener != null) {
			currentDialog.setOnDismissListener(dismissListener);
		}
		currentDialog.show();
	}

	// Menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu resource must define at least four items: index 3 is hidden here and index 2 is
		// relabelled in onPrepareOptionsMenu.
		getMenuInflater().inflate(R.menu.menu_base, menu);

		// Hide the fourth menu item
		menu.getItem(3).setEnabled(false);
		menu.getItem(3).setVisible(false);

		return true;
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// The powered-by overlay lives in its own window, so it is hidden while the options menu
		// is open and shown again in onOptionsMenuClosed.
		if (poweredByView != null) {
			poweredByView.setVisibility(View.GONE);
		}
		return super.onMenuOpened(featureId, menu);
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		if (poweredByView != null) {
			poweredByView.setVisibility(View.VISIBLE);
		}
		super.onOptionsMenuClosed(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Item 2 is always shown as logout here, whatever the login state.
		MenuItem loginMenuItem = menu.getItem(2);
		MWinner app = (MWinner) getApplication();
		loginMenuItem.setTitle(R.string.menu_logout);
		loginMenuItem.setIcon(R.drawable.menu_logout);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_settings:
			// Scroll position 3 is saved before opening the main menu at tab 0.
			settings.setScrollPos(3);
			ChartSettingsStore.saveState(this, settings);
			AppUtils.openMainMenu(this, 0, false);
			return true;
		case R.id.menu_refresh:
			if (titleBar != null) {
				titleBar.performRefresh();
			}
			return true;
		case R.id.menu_comment_box:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(DataFeed.getFeedbackUrl(settings.getLanguage()))));
			return true;
		// Selecting this item, which onPrepareOptionsMenu labels as logout, runs logout.
		case R.id.menu_login:
			logout();
			return true;
		case R.id.menu_about:
			AppUtils.startActivity(this, DisclaimerActivity.class, true);
			return true;
		case R.id.menu_quit_app:
			// The confirm button returns to the home menu rather than only finishing this screen.
			if (currentDialog != null) {
				currentDialog.cancel();
			}
			currentDialog = AppUtils.createConfirmDialog(
					this,
					getString(R.string.quit_app_confirm),
					getString(R.string.confirm),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							AppUtils.openHomeMenu(BaseActivity.this);
						}
					}, getString(R.string.cancel), null);
			currentDialog.show();

			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	// Activity Lifecycle
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Prevent screenshots
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
				WindowManager.LayoutParams.FLAG_SECURE);
		MWinner app = (MWinner) getApplication();
		// CookieSyncManager must exist before the banner client's onPageFinished calls
		// getInstance().sync().
		CookieSyncManager.createInstance(this);
		// Account and user info are loaded from storage only the first time. Later activities
		// reuse the objects already held by the application.
		if (app.getAccount() == null) {
			app.setAccount(SettingsStore
					.loadEnterpriseAccount(this));
		}
		if (app.getUserInfo() == null) {
			app.setUserInfo(ChartSettingsStore.loadChartSettings(this));
		}

		quoteLevel = app.getQuoteLevel();
		settings = ChartSettingsStore.loadViewState(this);
		orientation = getResources().getConfiguration().orientation;
		// The language is applied to the base context before the theme is applied and before any
		// strings are read.
		AppUtils.setLanguage(getBaseContext(), settings.getLanguage());
		if (localeEnabled) {
			AppUtils.applyTheme(this, settings.getTheme());
		}

		// Display dialog if needed
		Intent intent = getIntent();
		Bundle bundle = intent.getBundleExtra("bundle");
		if (bundle != null) {
			// A one-shot request: the id is reset to -1 and written back to the intent before the
			// dialog is shown, so later reads of getIntent() find nothing pending.
			int id = bundle.getInt("dialog_id", -1);
			if (id != -1) {
				bundle.putInt("dialog_id", -1);
				intent.putExtras(bundle);
				setIntent(intent);
				showDialogById(id);
			}
		}

		// The loading dialog can be cancelled, and cancelling it calls onCancel, which cancels the
		// running RequestTask.
		loadingDialog = new Dialog(this, R.style.loadingProgressDialog);
		loadingDialog.setContentView(R.layout.loading_progress_bar);
		loadingDialog.setCancelable(true);
		loadingDialog.setOnCancelListener(this);
	}

	@Override
	protected void onDestroy() {
		// The overlay was added to the WindowManager directly, so it is removed by hand here.
		// getParent() is non-null only while it is attached.
		if (poweredByView != null && poweredByView.getParent() != null) {
			((WindowManager) getSystemService(Context.WINDOW_SERVICE))
					.removeView(poweredByView);
			poweredByView = null;
		}
		super.onDestroy();
		if (currentDialog != null) {
			currentDialog.dismiss();
		}
		dismissProgress();
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		// Both tasks are cancelled with interruption allowed. The three removeCallbacks calls stop
		// the runnables that repost themselves.
		if (requestTask != null) {
			requestTask.cancel(true);
			requestTask = null;
		}
		if (sendTask != null) {
			sendTask.cancel(true);
			sendTask = null;
		}
		adHandler.removeCallbacks(adRotator);
		handler.removeCallbacks(indicesRefresher);
		idleHandler.removeCallbacks(idleChecker);
		System.gc();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Undoes the starts made in onResume: the service binding, the ad and indices runnables,
		// the idle checker and alertReceiver. unregisterReceiver throws for a receiver that is not
		// registered, so onResume must always register it first.
		unbindAppService();
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}
		adHandler.removeCallbacks(adRotator);
		handler.removeCallbacks(indicesRefresher);
		idleHandler.removeCallbacks(idleChecker);
		if (placeholderTask != null) {
			placeholderTask.cancel(true);
		}
		if (adDialog != null) {
			adDialog.cancel();
			adDialog = null;
		}
		MWinner app = (MWinner) getApplication();
		app.setForeground(false);
		unregisterReceiver(alertReceiver);
		// With autoLogout off, the background time is stored as 0.
		app.setBackgroundTime(autoLogout ? System.currentTimeMillis() : 0L);
		// onResume subtracts this value to add the paused interval to the idle counter.
		app.setLastSyncTime(System.currentTimeMillis());
		if (poweredByView != null) {
			poweredByView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Settings are reloaded because another screen may have saved changes while this one was
		// paused.
		settings = ChartSettingsStore.loadViewState(this);
		final MWinner app = (MWinner) getApplication();
		app.setForeground(true);
		// Register broadcast receivers
		alertReceiver = new AlertReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.valletro.abci.hk.action.ALERT_MESSAGE");
		// From TIRAMISU on, runtime receivers need an explicit export flag. Older versions limit
		// senders with a package-scoped permission string.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(alertReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(alertReceiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}

		// More than 20000 ms in the background marks the session expired and clears it on the
		// application. A stored background time of 0 makes the difference equal to the current
		// epoch millis, so that case also counts as expired.
		if ((System.currentTimeMillis() - app.getBackgroundTime()) > 20000L) {
			sessionExpired = true;
			app.setSessionActive(false);
		} else {
			sessionExpired = false;
		}
		// The selected index is restored from storage before the bar is painted. When logged in,
		// updates arrive from the bound service as message 3; otherwise indicesRefresher polls the
		// feed.
		if (indicesBar != null) {
			settings.setLineWidth(ChartSettingsStore.loadIndices(this));
			indicesBar.setIndices(settings.getLineWidth());
			indicesBar.updateQuotes(app.getMarketMap(),
					settings.getLanguage(),
					settings.getUpDownColor());
			if (app.isLoggedIn()) {
				bindAppService();
			} else {
				handler.removeCallbacks(indicesRefresher);
				handler.post(indicesRefresher);
			}
		}
		if (adRotating) {
			// Mode 3 drops queued items so rotation restarts from the start of the sideSelection
			// row already chosen.
			if (adMode == 3) {
				adQueue.clear();
			}
			adHandler.removeCallbacks(adRotator);
			adHandler.post(adRotator);

		}
		if (autoLogout) {
			app.isLoggedIn();
		}
		if (mainMenuBar != null) {
			// The overlay exists only on portrait screens that have a main menu bar, and it is
			// inflated once per activity.
			if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
				if (poweredByView == null) {
					poweredByView = LayoutInflater.from(this).inflate(
							R.layout.view_powered_by, null, false);
					poweredByParams = new WindowManager.LayoutParams();
					poweredByParams.gravity = Gravity.BOTTOM;
					poweredByParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
					poweredByParams.width = WindowManager.LayoutParams.MATCH_PARENT;
					poweredByParams.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
					poweredByParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
					poweredByParams.dimAmount = 0.0f;
					// Not focusable and not touchable, so key and touch input go to the activity
					// below the overlay.
					poweredByParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
					poweredByParams.format = PixelFormat.RGBA_8888;
				}
				// AQuoteActivity keeps the company name's space but hides the text; every other
				// screen shows it.
				if (this instanceof AQuoteActivity) {
					poweredByView.findViewById(
							R.id.text_view_powered_by_company_name).setVisibility(View.INVISIBLE);
				} else if (this instanceof EnterprisePortfolioActivity) {
					poweredByView.findViewById(
							R.id.text_view_powered_by_company_name).setVisibility(View.VISIBLE);
				} else {
					poweredByView.findViewById(
							R.id.text_view_powered_by_company_name).setVisibility(View.VISIBLE);
				}
				// Posted so that addView runs on a later pass of the main loop. The checks skip it
				// when the activity is finishing or the view is already attached, and a failed
				// addView is swallowed.
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						if (isFinishing()) {
							return;
						}
						if (poweredByView != null
								&& poweredByView.getParent() == null
								&& poweredByParams != null) {
							try {
								((WindowManager) getSystemService(Context.WINDOW_SERVICE))
										.addView(poweredByView, poweredByParams);
							} catch (Exception ex) {
								// Ignored so a failed overlay does not crash the app
							}
						}
						if (poweredByView != null) {
							poweredByView.setVisibility(View.VISIBLE);
						}
					}
				});
				// Logout the user if idling for 5 mins
				if (app.getLastSyncTime() != 0L) {
					// Adds the time since onPause to the idle counter. Example: 60000 ms already
					// idle plus 120000 ms paused gives 180000, leaving 120 one-second ticks before
					// the 300000 ms logout.
					long idleTime = System.currentTimeMillis()
							- app.getLastSyncTime();
					app.setIdleTime(app.getIdleTime() + idleTime);
				}
				// The checker restarts here only on portrait screens with a menu bar; elsewhere it
				// starts on the first resetIdleTimer call from onUserInteraction.
				idleHandler.removeCallbacks(idleChecker);
				idleHandler.post(idleChecker);
			}
		}
	}

	public void setPageName(String name) {
		pageName = name;
	}

	public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
		// No-op
	}

	/**
	 * No-op
	 * 
	 * @param dismissListener
	 */
	public void setDismissCallback(DialogInterface.OnDismissListener dismissListener) {
		// No-op
	}

	public void setRefreshParams(String[] params) {
		if (titleBar != null && titleBar != null) {
			titleBar.setRefreshAction(params);
		}
	}

	/**
	 * Set title bar title from string without initializing views
	 * 
	 * @param text
	 */
	public void applyTitle(String text) {
		if (text != null && titleBar != null) {
			titleBar.setTitle(text);
		}
	}

	/**
	 * Cancel the running request when the loading dialog is canceled
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		if (requestTask != null) {
			requestTask.cancel(true);
			requestTask = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Page id 0 asks for confirmation and finishes on confirm. Other pages with back
			// enabled replay the title bar's back button, which runs the onClick back logic.
			if (titleBar != null && titleBar.getPageId() == 0) {
				if (currentDialog != null) {
					currentDialog.cancel();
				}
				currentDialog = AppUtils.createConfirmDialog(
						this,
						getString(R.string.quit_app_confirm),
						getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						}, getString(R.string.cancel), null);
				currentDialog.show();
				return true;
			} else if (titleBar != null && titleBar.isBackEnabled()) {
				titleBar.getButtonBack().performClick();
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// 1000 is the request code the question button uses to open IndicesBarDemoActivity; a
		// result of 5000 from it logs out.
		if (requestCode == 1000 && resultCode == 5000) {
			logout();
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Handle clicks on title bar, menu bar and shortcut buttons
	 * 
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_title_bar_back:
			boolean isBack = true;
			if (titleBar != null) {
				// On pages 1, 2, 3, 4, 16 and 19 opened with from_main_menu true, back opens the
				// main menu at tab 0 instead of finishing.
				if (titleBar.getPageId() == 1 || titleBar.getPageId() == 2
						|| titleBar.getPageId() == 16
						|| titleBar.getPageId() == 3
						|| titleBar.getPageId() == 4
						|| titleBar.getPageId() == 19) {
					Intent intent = getIntent();
					Bundle bundle = intent.getBundleExtra("bundle");
					if (bundle != null) {
						boolean fromMainMenu = bundle.getBoolean("from_main_menu", false);
						if (fromMainMenu) {
							isBack = false;
							AppUtils.openMainMenu(this, 0, false);
						}
					}
				}
			}
			if (isBack) {
				finish();
			}
			break;
		case R.id.button_refresh:
			// A tag on the button replaces the saved parameters; without one, the last request is
			// replayed. The previous task is cancelled before the new one starts.
			if (v.getTag() != null) {
				lastRequestParams = (String[]) v.getTag();
			}
			if (requestTask != null) {
				requestTask.cancel(true);
			}
			loadingDialog.show();
			requestTask = new RequestTask();
			requestTask.execute(lastRequestParams);

			// Special case for rotating ad
			applyAdSettings(adMode, adAutoRotate);

			// Report it as click again
			AppUtils.noopContext(this, pageName);
			break;
		case R.id.button_letter:
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse(DataFeed.getFeedbackUrl(settings.getLanguage()))));
			break;
		case R.id.button_question:
			AppUtils.openActivityForResult(this, IndicesBarDemoActivity.class,
					false, null, 1000);
			break;
		case R.id.button_logout_shortcut:
			logout();
			break;
		case R.id.button_login_shortcut:
			AppUtils.startActivity(this, LoginActivity.class, true);
			break;
		case R.id.button_crazy_ad_close:
			adDialog.dismiss();
			break;
		case R.id.main_menu_button_home:
			// Main menu tabs: home 0, quote 1, top20 2, indices 3, news 4, trade 5.
			AppUtils.openMainMenu(this, 0, false);
			break;
		case R.id.main_menu_button_quote:
			AppUtils.openMainMenu(this, 1, false);
			break;
		case R.id.main_menu_button_trade:
			AppUtils.openMainMenu(this, 5, false);
			break;
		case R.id.main_menu_button_top20:
			AppUtils.openMainMenu(this, 2, false);
			break;
		case R.id.main_menu_button_indices:
			AppUtils.openMainMenu(this, 3, false);
			break;
		case R.id.main_menu_button_news:
			AppUtils.openMainMenu(this, 4, false);
			break;
		default:
		}
	}

	// Indices
	@Override
	public void onIndicesSelected(int indices) {
		// The selected indices item is stored in the lineWidth slot of the view state, which
		// onResume and performLogout read back.
		settings.setLineWidth(indices);
		ChartSettingsStore.saveIndices(this, settings);
	}

	/**
	 * Idle handling
	 */
	@Override
	public void onUserInteraction() {
		resetIdleTimer();
	}

	/**
	 * Zeroes the shared idle counter and restarts the one-second checker, so any interaction
	 * postpones the five-minute logout.
	 */
	protected void resetIdleTimer() {
		MWinner app = (MWinner) getApplication();
		app.setIdleTime(0L);
		idleHandler.removeCallbacks(idleChecker);
		idleHandler.postDelayed(idleChecker, 1000L);
	}

	// Service
	boolean serviceBound;

	/**
	 * params[0] is the URL of a JSON document with remind texts per language, params[1] a valid
	 * flag and params[2] a comma-separated flag list. The chosen texts are stored on the activity
	 * for onPostExecute.
	 */
	public class PasswordRemindTask extends
			BackgroundTask<String, Integer, Integer> {

		private String validFlag;
		private String flagList;
		private DialogInterface.OnClickListener remindOkListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Broadcasts the remind request, then re-runs the code 13 login request with the
				// stored prefix and suffix.
				Intent i = new Intent();
				i.setAction("com.valletro.abci.hk.action.EBROKER_PASSWORD_REMIND_REQUEST");
				BaseActivity.this.sendBroadcast(i);

				ChartSettings settings = ((MWinner) getApplication())
						.getUserInfo();
				requestTask = new RequestTask();
				requestTask
						.execute(new String[] {
								"13",
								DataFeed.getLoginUrl(
										(MWinner) getApplication(),
										settings.getPrefix(), settings.getSuffix()) });

			}
		};
		private DialogInterface.OnClickListener remindChangeListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				Intent i = new Intent();
				i.setAction("com.valletro.abci.hk.action.EBROKER_CHANGE_PASSWORD_DIALOG");
				BaseActivity.this.sendBroadcast(i);

			}
		};

		@Override
		protected Integer doInBackground(String... params) {

			MWinner app = (MWinner) getApplication();

			try {
				// The flags are stored before the fetch, so they are set even if the HTTP call
				// fails. Any exception, such as a missing JSON key, returns null and no dialog is
				// shown.
				validFlag = params[1];
				flagList = params[2];
				String result = AppUtils.httpGet(app,
						params[0]);
				JSONObject jsonObject = new JSONObject(result);

				// A language outside 0 to 2 leaves the three text fields as they were.
				switch (settings.getLanguage()) {

				case 0:// 0-->English
					remindDescribe = jsonObject.getJSONObject(
							"RemindBox_Describe").getString("ENG");
					remindLater = jsonObject
							.getJSONObject("RemindBox_Later").getString("ENG");
					remindChangePwd = jsonObject.getJSONObject(
							"RemindBox_ChangePWD").getString("ENG");
					break;

				case 1:// 1-->Simplified Chinese
					remindDescribe = jsonObject.getJSONObject(
							"RemindBox_Describe").getString("CHS");
					remindLater = jsonObject
							.getJSONObject("RemindBox_Later").getString("CHS");
					remindChangePwd = jsonObject.getJSONObject(
							"RemindBox_ChangePWD").getString("CHS");
					break;

				case 2:// 2-->Traditional Chinese
					remindDescribe = jsonObject.getJSONObject(
							"RemindBox_Describe").getString("CHT");
					remindLater = jsonObject
							.getJSONObject("RemindBox_Later").getString("CHT");
					remindChangePwd = jsonObject.getJSONObject(
							"RemindBox_ChangePWD").getString("CHT");
					break;

				default:
					break;
				}

				return 1;
			} catch (Exception e) {
				return null;
			}

		}

		@Override
		protected void onPostExecute(Integer in) {
			if (in != null) {
				// Nothing is shown unless the flag is "1". Example: a list of "2,1" contains both
				// flags and gives the two-button dialog. A single flag gives a one-button dialog
				// with its matching action, and neither flag returns without a dialog.
				if (validFlag.equalsIgnoreCase("1")) {
					Tokenizer2 tk = Tokenizers.tokenize(flagList,
							",");
					List flagList = new ArrayList();
					while (tk.hasMoreTokens()) {
						flagList.add(tk.nextToken());
					}
					if (flagList.contains("1") && flagList.contains("2")) {
						currentDialog = AppUtils.createConfirmDialog(
								BaseActivity.this,
								remindDescribe,
								remindLater,
								remindOkListener,
								remindChangePwd,
								remindChangeListener);

					} else if (flagList.contains("1")) {
						currentDialog = AppUtils.createMessageDialog(BaseActivity.this,
								remindDescribe, remindLater, remindOkListener);
					} else if (flagList.contains("2")) {
						currentDialog = AppUtils.createMessageDialog(BaseActivity.this,
								remindDescribe, remindChangePwd,
								remindChangeListener);
					} else {
						return;
					}
					currentDialog.show();
				}
			}
		}
	}

	public class PlaceholderTask extends
			BackgroundTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			throw new AbstractMethodError();
		}
	}

	public class IndicesRefreshTask extends
			BackgroundTask<Integer, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(Integer... params) {
			// Skips the fetch when logged in, since the bound service supplies quotes then. It
			// still returns TRUE, so the bar is repainted from the current map.
			MWinner app = (MWinner) getApplication();
			if (app.isLoggedIn()) {
				return Boolean.TRUE;
			}
			try {
				// The first '#' field is skipped and the second is split on '|'. Each record
				// becomes a Position stored in the shared market map under its code, replacing any
				// older entry. Example: "x#A|B" stores A and B.
				Tokenizer2 tk = Tokenizers.tokenize(AppUtils.httpGet(app,
						DataFeed.getIndicesDataUrl(app, settings.getLanguage())), "#");
				tk.nextToken();
				Tokenizer2 quoteTokenizer = Tokenizers.tokenize(tk.nextToken(), "|");
				while (quoteTokenizer.hasMoreTokens()) {
					Position indexQuote = new Position(quoteTokenizer.nextToken());
					app.getMarketMap().put(indexQuote.getCode(), indexQuote);
				}
			} catch (Exception e) {
				return Boolean.FALSE;
			}
			return Boolean.TRUE;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			if (success) {
				if (indicesBar != null) {
					MWinner app = (MWinner) getApplication();
					indicesBar.updateQuotes(app.getMarketMap(),
							settings.getLanguage(),
							settings.getUpDownColor());
				}
			}
		}
	}

	public class RequestTask extends
			BackgroundTask<String, Integer, List<?>> {
		/**
		 * Set from params[0] in doInBackground and read in onPostExecute to pick the handler.
		 */
		String requestCode = null;

		@Override
		protected List<?> doInBackground(String... params) {
			// Makes up to four attempts, with i from -1 to 2. Any exception, including a parse
			// error, restarts the same request. A code that no branch matches passes through all
			// four attempts and ends with null.
			for (int i = -1; i < 3; ++i) {
				try {
					lastRequestParams = params;
					requestCode = params[0];
					MWinner app = (MWinner) getApplication();

					// These codes are fetched here but parsed by the subclass through requestData.
					if (requestCode.equals("40") || requestCode.equals("46")
							|| requestCode.equals("47")
							|| requestCode.equals("48")
							|| requestCode.equals("41")
							|| requestCode.equals("42")
							|| requestCode.equals("43")
							|| requestCode.equals("44")
							|| requestCode.equals("45")
							|| requestCode.equals("49")
							|| requestCode.equals("50")
							|| requestCode.equals("27")
							|| requestCode.equals("12")
							|| requestCode.equals("29")
							|| requestCode.equals("37")
							|| requestCode.equals("22")
							|| requestCode.equals("18")
							|| requestCode.equals("19")
							|| requestCode.equals("28")
							|| requestCode.equals("36")
							|| requestCode.equals("39")
							|| requestCode.equals("31")
							|| requestCode.equals("32")
							|| requestCode.equals("33")
							|| requestCode.equals("52")
							|| requestCode.equals("53")
							|| requestCode.equals("30")
							|| requestCode.equals("38")
							|| requestCode.equals("56")
							|| requestCode.equals("57")) {

						String data = new String(AppUtils.httpGet(
								app, params[1]));
						return requestData(requestCode, data);
					} else if (requestCode.equals("59")) {
						String utcEpochTime = new String(AppUtils.httpGet(
								app, params[1]));
						try {
							// Appending "000" turns server seconds into milliseconds, and the
							// offset is server time minus device time; a reply of "5" gives 5000
							// minus the current millis. The branch always returns null, which
							// onPostExecute ignores for this code.
							AppUtils.serverTimeOffset = (Long.parseLong(utcEpochTime
									+ "000") - System.currentTimeMillis());
						} catch (Exception e) {
							// Device time stays unsynchronised
						}
						return null;
					} else if (requestCode.equals("13")) {
						String data = new String(AppUtils.httpGet(
								app, params[1]));
						XmlValueParser parser = new XmlValueParser(data);
						List<ChartSettings> dataList = new Vector<ChartSettings>();
						// Valid "1" fills the session fields, Valid "0" fills only the error code
						// and email, and any other value returns an empty list. The object filled
						// is the one held by the application, so it changes before onPostExecute
						// runs. A non-numeric integer field throws and the whole request is
						// retried.
						if (parser.get("Valid").equals("1")) {
							ChartSettings chartSettings = app
									.getUserInfo();
							chartSettings.setValid(parser
									.get("Valid"));
							chartSettings.setAccountId(parser
									.get("MID"));
							chartSettings.setSubtitle(parser
									.get("SID"));
							chartSettings.setPermissionGroup(parser
									.get("PG"));
							chartSettings
									.setMaxValue(Integer.parseInt(parser
											.get("LoginChkInt")));
							chartSettings
									.setRefreshInterval(Integer.parseInt(parser
											.get("StrmUpdInt")));
							chartSettings
									.setSocketTimeout(Integer.parseInt(parser
											.get("SoTimeout")));
							chartSettings.setXLabel(parser
									.get("TS"));
							chartSettings
									.setErrorCode(parser
											.get("Error_Code"));
							chartSettings
									.setSelectedIndex(Integer.parseInt(parser
											.get("AL")));
							chartSettings
									.setMinValue(Integer.parseInt(parser
											.get("Future")));
							chartSettings.setInteractive(Integer
									.parseInt(parser
											.get("TenD")) == 1 ? true : false);
							dataList.add(chartSettings);
						} else if (parser.get("Valid").equals("0")) {
							ChartSettings chartSettings = app
									.getUserInfo();
							chartSettings.setValid(parser
									.get("Valid"));
							chartSettings
									.setErrorCode(parser
											.get("Error_Code"));
							chartSettings
									.setEmail(parser
											.get("Email"));
							dataList.add(chartSettings);
						}
						return dataList;
					} else if (requestCode.equals("14")) {
						String data = new String(AppUtils.httpGet(
								app, params[1]));
						ParamMap paramMap = new ParamMap(data);
						paramMap.getParam("Status");
						// The status is read but not used. The empty non-null list is what sends
						// onPostExecute into its logout branch.
						return new Vector<ChartSettings>();
					} else if (requestCode.equals("54")) {
						String latestVersion = new String(AppUtils
								.httpGet(app, params[1]));
						Tokenizer2 tk = Tokenizers.tokenize(latestVersion,
								"|");
						// Only the first '|' field of the reply is kept as the latest version.
						latestVersion = tk.nextToken();
						List<String> dataList = new Vector<String>();
						dataList.add(latestVersion);
						return dataList;
					} else if (requestCode.equals("17")) {
						String data = new String(AppUtils.httpGet(
								app, params[1]));
						List<KeyValueRecord> dataList = new Vector<KeyValueRecord>();
						try {
							// Skips the first '#' field and splits the second on '|', trimming
							// records and dropping empty ones. A parse failure keeps whatever was
							// collected so far.
							Tokenizer2 tk = Tokenizers.tokenize(data, "#");
							tk.nextToken();
							tk = Tokenizers.tokenize(tk.nextToken(), "|");
							String brokerRecord = null;
							while (tk.hasMoreTokens()) {
								brokerRecord = tk.nextToken();
								brokerRecord = brokerRecord.trim();
								if (brokerRecord != null
										&& !brokerRecord.equals("")) {
									dataList.add(new KeyValueRecord(
											brokerRecord));
								}
							}
						} catch (Exception e) {
							// Malformed data; return what was parsed
						}
						return dataList;
					} else if (requestCode.equals("55")) {
						String data = new String(AppUtils.httpGet(
								app, params[1]));
						List<AccountRecord> dataList = new Vector<AccountRecord>();
						try {
							// Same record handling as code 17, but over the whole reply with no
							// header field.
							Tokenizer2 tk = Tokenizers.tokenize(data, "|");
							String accountRecord = null;
							while (tk.hasMoreTokens()) {
								accountRecord = tk.nextToken();
								accountRecord = accountRecord.trim();
								if (accountRecord != null
										&& !accountRecord.equals("")) {
									dataList.add(new AccountRecord(
											accountRecord));
								}
							}
						} catch (Exception e) {
							// Malformed data; return what was parsed
						}
						return dataList;
					} else if (requestCode.equals("58")) {
						String data = new String(AppUtils.httpGet(
								app, params[1]));
						List<MarketQuote2> dataList = new Vector<MarketQuote2>();
						// Parsed only when not logged in with selected index 1; otherwise the list
						// stays empty. Remote codes 100 and 203 give one entry with the sequence,
						// plus the first '|' field as its message when a third '#' field exists.
						if ((!app.isLoggedIn())
								&& (app.getUserInfo() != null && app
								.getUserInfo().getSelectedIndex() == 1)) {
							// Pad a trailing separator so the last field is not lost
							if (data.substring(data.length() - 1)
									.equals("#")) {
								data += "D";
							}
							Tokenizer2 tk = Tokenizers.tokenize(data, "#");
							String tempRemoteCode = tk.nextToken();
							int tempSeq = Integer.parseInt(tk
									.nextToken());
							if (tempRemoteCode.equals("100")
									|| tempRemoteCode.equals("203")) {
								if (tk.hasMoreTokens()) {
									tk = Tokenizers.tokenize(tk.nextToken(),
											"|");
									String tempContent = tk.nextToken();
									MarketQuote2 marketQuote = new MarketQuote2();
									marketQuote
											.setMessage(tempContent);
									marketQuote
											.setSequence(
													tempSeq);
									dataList.add(marketQuote);
								} else {
									MarketQuote2 marketQuote = new MarketQuote2();
									marketQuote
											.setSequence(
													tempSeq);
									dataList.add(marketQuote);
								}
							}
						}
						return dataList;
					} else if (requestCode.equals("60")) {
						String data = new String(AppUtils.httpGet(
								app, params[1]));
						List<MarketQuote2> dataList = new Vector<MarketQuote2>();
						// Requires a min value of 1, which login fills from the Future field.
						// Codes 100, 101 and 203 give one entry built from the first '|' field of
						// the third '#' field.
						if (app.getUserInfo() != null
								&& app.getUserInfo().getMinValue() == 1) {
							Tokenizer2 tk = Tokenizers.tokenize(data, "#");
							String tempRemoteCode = tk.nextToken();
							int tempSeq = Integer.parseInt(tk
									.nextToken());
							if (tempRemoteCode.equals("100")
									|| tempRemoteCode.equals("101")
									|| tempRemoteCode.equals("203")) {
								String tempContent = Tokenizers.tokenize(
										tk.nextToken(), "|").nextToken();
								MarketQuote2 marketQuote = new MarketQuote2();
								marketQuote.setMessage(tempContent);
								marketQuote.setSequence(tempSeq);
								dataList.add(marketQuote);
							}
						}
						return dataList;
					} else if (requestCode.equals("0")) {
						String data = new String(AppUtils.httpGet(
								app, params[1]));
						List<MarketQuote2> dataList = new Vector<MarketQuote2>();
						// When logged in, or when the selected index is not 1, the whole reply is
						// parsed as one quote. Otherwise code 100 or 203 builds a quote from the
						// second '|' field with the first as message, 201 or 202 gives key -202,
						// and anything else gives key -1.
						if (app.isLoggedIn()
								|| app.getUserInfo() == null
								|| app.getUserInfo().getSelectedIndex() != 1) {
							dataList.add(new MarketQuote2(data));
						} else {
							Tokenizer2 tk = Tokenizers.tokenize(data, "#");
							String tempRemoteCode = tk.nextToken();
							int tempSeq = Integer.parseInt(tk
									.nextToken());
							if (tempRemoteCode.equals("100")
									|| tempRemoteCode.equals("203")) {
								tk = Tokenizers.tokenize(tk.nextToken(),
										"|");
								String tempContent = tk.nextToken();
								MarketQuote2 marketQuote = new MarketQuote2(
										tk.nextToken());
								marketQuote.setMessage(tempContent);
								marketQuote.setSequence(tempSeq);
								dataList.add(marketQuote);
							} else if (tempRemoteCode.equals("201")
									|| tempRemoteCode.equals("202")) {
								MarketQuote2 marketQuote = new MarketQuote2();
								marketQuote.setKey("-202");
								dataList.add(marketQuote);
							} else {
								MarketQuote2 marketQuote = new MarketQuote2();
								marketQuote.setKey("-1");
								dataList.add(marketQuote);
							}
						}
						return dataList;
					} else if (requestCode.equals("26")) {
						String data = new String(AppUtils.httpGet(
								app, params[1]));
						List<MarketQuote2> dataList = new Vector<MarketQuote2>();
						// A blank reply gives an empty list instead of a quote.
						if (!data.trim().equals("")) {
							dataList.add(new MarketQuote2(data, 9));
						}
						return dataList;
					} else if (requestCode.equals("23")) {
						String marketString;
						List<MarketQuote2> dataList = new Vector<MarketQuote2>();
						// Fetches every non-null URL from params[1] on and merges the results into
						// one list. In each reply the first '#' field is skipped, quotes are split
						// on '+', and entries with key -1 are dropped. A trailing field sets the
						// last trade time on the list's first entry, so a later reply overwrites
						// an earlier one.
						for (int k = 1; k < params.length; ++k) {
							if (params[k] != null) {
								marketString = new String(
										AppUtils.httpGet(app, params[k]));
								Tokenizer2 t2 = Tokenizers.tokenize(
										marketString, "#");
								t2.nextToken();
								if (t2.hasMoreTokens()) {
									Tokenizer2 quoteTokenizer = Tokenizers.tokenize(t2.nextToken(),
											"+");
									while (quoteTokenizer.hasMoreTokens()) {
										MarketQuote2 marketQuote = new MarketQuote2(
												quoteTokenizer.nextToken(), 6);
										if (!marketQuote.getKey()
												.equals("-1")) {
											dataList.add(marketQuote);
										}
									}
									if (t2.hasMoreTokens()) {
										if (dataList.size() > 0) {
											dataList.get(0)
													.setLastTradeTime(
															t2.nextToken());
										}
									}
								}
							}
						}

						return dataList;
					} else if (requestCode.equals("24")) {
						// Same as code 23 with quote format 7. Each stamp uses the time taken
						// before any fetch.
						long currentTime = System.currentTimeMillis();
						String marketString;
						List<MarketQuote2> dataList = new Vector<MarketQuote2>();
						for (int k = 1; k < params.length; ++k) {
							if (params[k] != null) {
								marketString = new String(
										AppUtils.httpGet(app, params[k]));
								Tokenizer2 t2 = Tokenizers.tokenize(
										marketString, "#");
								t2.nextToken();
								if (t2.hasMoreTokens()) {
									Tokenizer2 quoteTokenizer = Tokenizers.tokenize(t2.nextToken(),
											"+");
									while (quoteTokenizer.hasMoreTokens()) {
										MarketQuote2 marketQuote = new MarketQuote2(
												quoteTokenizer.nextToken(), 7);
										if (!marketQuote.getKey()
												.equals("-1")) {
											dataList.add(marketQuote);
										}
									}
									if (t2.hasMoreTokens()) {
										if (dataList.size() > 0) {
											dataList.get(0)
													.setLastTradeTime(
															t2.nextToken());
											dataList.get(0)
													.setUpdateTime(
															currentTime);
										}
									}
								}
							}
						}

						return dataList;
					} else if (requestCode.equals("1")) {
						String data = new String(AppUtils.httpGet(
								app, params[1]));
						List<MarketQuote2> dataList = new Vector<MarketQuote2>();
						// Codes 1 and 2 parse each '#' record in format 1 and drop any record with
						// key -1.
						Tokenizer2 tk = Tokenizers.tokenize(data, "#");
						while (tk.hasMoreTokens()) {
							MarketQuote2 marketQuote = new MarketQuote2(
									tk.nextToken(), 1);
							if (!marketQuote.getKey().equals("-1")) {
								dataList.add(marketQuote);
							}
						}
						return dataList;
					} else if (requestCode.equals("2")) {
						String data = new String(AppUtils.httpGet(
								app, params[1]));
						List<MarketQuote2> dataList = new Vector<MarketQuote2>();
						Tokenizer2 tk = Tokenizers.tokenize(data, "#");
						while (tk.hasMoreTokens()) {
							MarketQuote2 marketQuote = new MarketQuote2(
									tk.nextToken(), 1);
							if (!marketQuote.getKey().equals("-1")) {
								dataList.add(marketQuote);
							}
						}
						return dataList;
					} else if (requestCode.equals("4")) {
						String data = new String(AppUtils.httpGet(
								app, params[1]));
						ParamMap paramMap = new ParamMap(data);
						List<MarketQuote2> dataList = new Vector<MarketQuote2>();
						try {
							// Entry 0 reads Symbol and Desp with no suffix, and entry j reads
							// Symbol+j and Desp+j. Example: a TotalPageCount of 3 reads Symbol,
							// Symbol1 and Symbol2, stopping early at the first missing key. A bad
							// count leaves the list empty.
							int totalPageCount = Integer.parseInt(paramMap
									.getParam("TotalPageCount"));
							for (int j = 0; j < totalPageCount; ++j) {
								if (j > 0) {
									if (paramMap.getParam("Symbol" + j) == null) {
										break;
									} else {
										dataList.add(new MarketQuote2(paramMap
												.getParam("Symbol" + j), paramMap
												.getParam("Desp" + j)));
									}
								} else {
									dataList.add(new MarketQuote2(paramMap
											.getParam("Symbol"),
											paramMap.getParam("Desp")));
								}

							}
						} catch (Exception e) {
							// Malformed data; return what was parsed
						}
						return dataList;
					} else if (requestCode.equals("25")) {
						long currentTime = System.currentTimeMillis();
						String data = new String(AppUtils.httpGet(
								app, params[1]));
						List<MarketQuote2> dataList = new Vector<MarketQuote2>();
						// Two leading '#' fields are skipped and the third is split on '='. A
						// fourth field, if present, gives the first entry its last trade time and
						// the fetch time.
						Tokenizer2 t2 = Tokenizers.tokenize(data, "#");
						t2.nextToken();
						t2.nextToken();
						Tokenizer2 quoteTokenizer = Tokenizers.tokenize(t2.nextToken(), "=");
						while (quoteTokenizer.hasMoreTokens()) {
							MarketQuote2 marketQuote = new MarketQuote2(
									quoteTokenizer.nextToken(), 8);
							dataList.add(marketQuote);
						}
						if (t2.hasMoreTokens()) {
							if (dataList.size() > 0) {
								dataList.get(0).setLastTradeTime(
										t2.nextToken());
								dataList.get(0).setUpdateTime(
										currentTime);
							}
						}
						return dataList;
					} else if (requestCode.equals("16")) {
						String data = new String(AppUtils.httpGet(
								app, params[1]));
						List<MarketQuote2> dataList = new Vector<MarketQuote2>();
						// Same as codes 1 and 2 but with quote format 5.
						Tokenizer2 tk = Tokenizers.tokenize(data, "#");
						while (tk.hasMoreTokens()) {
							MarketQuote2 marketQuote = new MarketQuote2(
									tk.nextToken(), 5);
							if (!marketQuote.getKey().equals("-1")) {
								dataList.add(marketQuote);
							}
						}
						return dataList;
					} else if (requestCode.equals("21")) {
						String data = new String(AppUtils.httpGet(
								app, params[1]));
						ParamMap paramMap = new ParamMap(data);
						List<MarketQuote2> dataList = new Vector<MarketQuote2>();
						int order = 0;
						paramMap.getParam("region");
						// Reads entries until a desp key is missing: first with no suffix, then
						// desp1, desp2 and so on. The sign is "+" only for a change above 0, so
						// "0" and "-0.5" both get "". A change that is not a float throws and
						// restarts the request.
						while (true) {
							MarketQuote2 marketQuote = new MarketQuote2();
							// The first entry has no index suffix
							String suffix;
							if (order > 0) {
								if (paramMap.getParam("desp" + order) == null) {
									break;
								}
								suffix = String.valueOf(order);
							} else {
								if (paramMap.getParam("desp") == null) {
									break;
								}
								suffix = "";
							}
							float change = Float.parseFloat(paramMap
									.getParam("change" + suffix));
							marketQuote.setIssuer(paramMap.getParam("desp" + suffix));
							marketQuote.setLastPrice(paramMap.getParam("last_fig" + suffix));
							marketQuote.setKey(paramMap.getParam("symbol" + suffix));
							marketQuote.setChange(paramMap.getParam("change" + suffix));
							marketQuote.setRateOfReturn(paramMap.getParam("pct_change" + suffix));
							marketQuote.setPriceDiff(change);
							marketQuote.setBidPrice(paramMap.getParam("day_high" + suffix));
							marketQuote.setAskPrice(paramMap.getParam("day_low" + suffix));
							marketQuote.setLastTradeTime(paramMap.getParam("LastUpdate" + suffix));
							marketQuote.setMarket(paramMap.getParam("region" + suffix));
							if (change > 0) {
								marketQuote.setSign("+");
							} else {
								marketQuote.setSign("");
							}

							dataList.add(marketQuote);
							order++;
						}
						return dataList;
					} else if (requestCode.equals("7")) {
						String data = new String(AppUtils.httpGet(
								app, params[1]));
						// The first '#' field is skipped, and each '|' record of the second
						// becomes a CodeLabel.
						Tokenizer2 tk = Tokenizers.tokenize(data, "#");
						tk.nextToken();
						data = tk.nextToken();
						List<CodeLabel> dataList = new Vector<CodeLabel>();
						tk = Tokenizers.tokenize(data, "|");
						while (tk.hasMoreTokens()) {
							dataList.add(new CodeLabel(tk
									.nextToken()));
						}
						return dataList;
					} else if (requestCode.equals("5")) {
						String data = new String(AppUtils.httpGet(
								app, params[1]));
						Tokenizer2 tk = Tokenizers.tokenize(data, "#");
						// Unlike code 7, the records come from the first '#' field itself.
						data = tk.nextToken();
						List<CodeLabel> dataList = new Vector<CodeLabel>();
						tk = Tokenizers.tokenize(data, "|");
						while (tk.hasMoreTokens()) {
							dataList.add(new CodeLabel(tk
									.nextToken()));
						}
						return dataList;
					} else if (requestCode.equals("6")) {
						return DataFeed.getIndexConstituentTypeListUrl(app);
					} else if (requestCode.equals("8")) {
						String data = new String(AppUtils.httpGet(
								app, params[1]));
						Tokenizer2 tk = Tokenizers.tokenize(data, "#");
						String remoteCode = tk.nextToken();
						List<MarketQuote2> dataList = new Vector<MarketQuote2>();
						// Remote code "1" gives an empty list. Any other code is copied onto every
						// entry as its message.
						if (remoteCode.equals("1")) {
						} else {
							tk = Tokenizers.tokenize(tk.nextToken(), "|");
							while (tk.hasMoreTokens()) {
								MarketQuote2 marketQuote = new MarketQuote2(
										tk.nextToken(), 2);
								marketQuote.setMessage(remoteCode);
								dataList.add(marketQuote);
							}
						}
						return dataList;
					} else if (requestCode.equals("34")) {
						String data = new String(AppUtils.httpGet(
								app, params[1]));
						Tokenizer2 tk = Tokenizers.tokenize(data, "#");
						String remoteCode = tk.nextToken();
						List<MarketQuote2> dataList = new Vector<MarketQuote2>();
						if (remoteCode.equals("1")) {
						} else {
							// Same as code 8, except one more '#' field is skipped before the
							// records.
							tk.nextToken();
							tk = Tokenizers.tokenize(tk.nextToken(), "|");
							while (tk.hasMoreTokens()) {
								MarketQuote2 marketQuote = new MarketQuote2(
										tk.nextToken(), 2);
								marketQuote.setMessage(remoteCode);
								dataList.add(marketQuote);
							}
						}
						return dataList;
					} else if (requestCode.equals("35")) {
						String data = new String(AppUtils.httpGet(
								app, params[1]));
						Tokenizer2 tk = Tokenizers.tokenize(data, "#");
						String remoteCode = tk.nextToken();
						List<List<String>> dataList = new Vector<List<String>>();
						if (remoteCode.equals("1")) {
						} else {
							tk = Tokenizers.tokenize(tk.nextToken(), "|");
							while (tk.hasMoreTokens()) {
								List<String> tempArray = new Vector<String>();
								// Each '|' record becomes a list of its ';' fields.
								Tokenizer2 subTokenizer = Tokenizers
										.tokenize(tk.nextToken(), ";");
								while (subTokenizer.hasMoreTokens()) {
									tempArray.add(subTokenizer.nextToken());
								}
								dataList.add(tempArray);
							}
						}
						return dataList;
					} else if (requestCode.equals("15")) {
						String data = new String(AppUtils.httpGet(
								app, params[1]));
						Tokenizer2 tk = Tokenizers.tokenize(data, "#");
						String remoteCode = tk.nextToken();
						data = tk.nextToken();
						List<MarketQuote2> dataList = new Vector<MarketQuote2>();
						tk = Tokenizers.tokenize(data, "|");
						// The first '|' field is a time shared by every following record, and the
						// remote code becomes each record's message.
						String tempTime = tk.nextToken();
						while (tk.hasMoreTokens()) {
							MarketQuote2 marketQuote = new MarketQuote2(
									tk.nextToken(), 3);
							marketQuote.setMessage(remoteCode);
							marketQuote.setLastTradeTime(tempTime);
							dataList.add(marketQuote);
						}
						return dataList;
					} else if (requestCode.equals("9")
							|| requestCode.equals("10")) {
						String data = new String(AppUtils.httpGet(
								app, params[1]));
						ParamMap paramMap = new ParamMap(data);
						int totalPageCount = 0;
						// A missing or non-numeric TotalPageCount counts as 0 and gives an empty
						// list. Otherwise entries are read from NewsID, then NewsID1, NewsID2 and
						// on until one is missing, each tagged with the page count as its level.
						try {
							totalPageCount = Integer.parseInt(paramMap
									.getParam("TotalPageCount"));
						} catch (Exception en) {
							// Treat an invalid page count as no pages
						}

						List<Annotation> dataList = new Vector<Annotation>();
						int index = 0;
						if (totalPageCount > 0) {
							while (true) {
								Annotation annotation = new Annotation();
								annotation.setLevel(totalPageCount);
								if (index > 0) {
									if (paramMap.getParam("NewsID" + index) == null) {
										break;
									}
									annotation.setCode(paramMap
											.getParam("NewsID" + index).trim());
									annotation.setDescription(paramMap
											.getParam("DateTime" + index));
									annotation.setLabel(paramMap.getParam("Title"
											+ index));
								} else {
									if (paramMap.getParam("NewsID") == null) {
										break;
									}
									annotation.setCode(paramMap.getParam("NewsID")
											.trim());
									annotation.setDescription(paramMap.getParam("DateTime"));
									annotation.setLabel(paramMap.getParam("Title"));
								}
								dataList.add(annotation);

								++index;
							}
						}
						return dataList;
					} else if (requestCode.equals("11")) {
						String data = new String(AppUtils.httpGet(
								app, params[1]));
						ParamMap paramMap = new ParamMap(data);
						List<Annotation> dataList = new Vector<Annotation>();
						Annotation annotation = new Annotation();
						// A single article, with its Content stored as the note.
						annotation.setCode(paramMap.getParam("NewsID"));
						annotation.setDescription(paramMap.getParam("DateTime"));
						annotation.setLabel(paramMap.getParam("Title"));
						annotation.setNote(paramMap.getParam("Content"));
						dataList.add(annotation);
						return dataList;
					} else if (requestCode.equals("51")) {
						String data = new String(AppUtils.httpGet(
								app, params[1]));
						List<String> dataList = new ArrayList<String>();
						// The raw reply is returned; onPostExecute parses it as an integer status.
						dataList.add(data);
						return dataList;
					}
				} catch (Exception e) {
					// Retry
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {

		}

		@Override
		protected void onPostExecute(List<?> result) {
			// The loading dialog is dismissed for every outcome, before the null check.
			loadingDialog.dismiss();
			if (result != null && requestCode != null) {
				if (requestCode.equals("13")) { // Account information request
					MWinner app = (MWinner) getApplication();

					// An empty list means Valid was neither "0" nor "1", so dialog 5 is shown.
					if (result.isEmpty()) {
						dismissProgress();
						showDialogById(5);
						return;
					}
					final ChartSettings account = (ChartSettings) result
							.get(0);
					if (!account.getValid().equals("0")) {
						// A valid reply with selected index 0, 1 or 4 keeps the user logged out
						// but stores the account; any other index logs in. Both cases lead to the
						// disclaimer activity.
						if (account.getSelectedIndex() == 0 || account.getSelectedIndex() == 1
								|| account.getSelectedIndex() == 4) {
							Log.v("BaseActivity", "Login Fail:"
									+ account.getSelectedIndex());
							app.setLoggedIn(false);
							app.setUserInfo(account);
							dismissProgress();
						} else {
							app.setLoggedIn(true);
							app.setUserInfo(account);
							Log.v("BaseActivity", "Login Success");
						}
						AppUtils.startActivity(BaseActivity.this,
								EnterpriseConstants.disclaimerActivityClass,
								true);
						return;
					} else if (account.getErrorCode().equals("011")) {
						// Error code 011 opens the activation dialog with the returned email
						// prefilled. Its confirm label sits on the negative button, which sends
						// code 51 with the edited email.
						dismissProgress();
						View dialogView = LayoutInflater.from(
								BaseActivity.this).inflate(
								R.layout.dialog_account_activation, null);
						emailEditText = (EditText) dialogView
								.findViewById(R.id.edit_text_email);
						emailEditText.setText(account.getEmail());
						currentDialog = new AlertDialog.Builder(
								BaseActivity.this)
								.setTitle(
										getString(R.string.account_activation))
								.setView(dialogView)
								.setPositiveButton(R.string.cancel, null)
								.setNegativeButton(
										R.string.confirm,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												account.setEmail(emailEditText
														.getText().toString());
												currentDialog.dismiss();
												requestTask = new RequestTask();
												requestTask
														.execute(new String[] {
																"51",
																DataFeed.getAccountActivationUrl(
																		account.getPrefix(),
																		account.getSuffix(),
																		account.getEmail(),
																		settings.getLanguage()) });
											}

										}).create();
					} else {
						// Any other invalid reply counts as a failed login and still goes to the
						// disclaimer activity.
						Log.v("BaseActivity", "Login Fail: -1");
						app.setLoggedIn(false);
						dismissProgress();
						AppUtils.startActivity(BaseActivity.this,
								EnterpriseConstants.disclaimerActivityClass,
								true);
						return;
					}

					currentDialog.show();
				} else if (requestCode.equals("14")) { // Logout request
					MWinner app = (MWinner) getApplication();

					// Clears login and account and saves scroll position 0. It then navigates to
					// page 6, using pendingPage as the target when one was set.
					app.setLoggedIn(false);
					app.setAccount(null);
					settings.setScrollPos(0);
					ChartSettingsStore.saveState(BaseActivity.this,
							settings);

					if (pendingPage == null) {
						AppUtils.goToPage(BaseActivity.this, 6, false);
					} else {
						AppUtils.goToPageWithTarget(BaseActivity.this, 6,
								false, pendingPage);
						pendingPage = null;
					}
				} else if (requestCode.equals("51")) { // Send account
														// activation email
														// request
					String message;
					// The reply is parsed as an integer: 0 or -1 means a system error, -2 a send
					// error, and any other value success.
					int data = Integer.parseInt((String) result.get(0));
					if (data == 0 || data == -1) {
						message = getString(R.string.account_activation_message_system_error);
					} else if (data == -2) {
						message = getString(R.string.account_activation_message_send_error);
					} else {
						message = getString(R.string.account_activation_message_success);
					}
					if (currentDialog != null) {
						currentDialog.dismiss();
					}
					currentDialog = AppUtils.createMessageDialog(
							BaseActivity.this, message,
							getString(R.string.confirm), null);
					currentDialog.show();
				} else if (requestCode.equals("54")) {
					MWinner app = (MWinner) getApplication();

					// The version is stored on the application before checkUpgrade reads it back.
					app.setLatestVersion((String) result.get(0));
					checkUpgrade();
				} else {
					// Every code without its own branch above is passed to the subclass.
					onDataReceived(requestCode, result);
				}
			} else if (requestCode == null
					|| (!requestCode.equals("25")
					&& !requestCode.equals("23")
					&& !requestCode.equals("24")
					&& !requestCode.equals("2")
					&& !requestCode.equals("59"))) {
				// Reached on a null result or when no request ran. Codes 2, 23, 24, 25 and 59 skip
				// the error; 59 always returns null, so excluding it keeps a successful time sync
				// from showing dialog 8.
				showDialogById(8);
			}
		}
	}

	/**
	 * Created anew in each onResume and unregistered in onPause.
	 */
	AlertReceiver alertReceiver;

	private class AlertReceiver extends BroadcastReceiver {
		/**
		 * The flag extra from the latest alert; newsListener passes it on as the news id.
		 */
		String flag;
		DialogInterface.OnClickListener ipoPageOneListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				currentDialog.dismiss();
				Bundle bundle = new Bundle();
				bundle.putInt("page_id", 35);
				bundle.putInt("page_no", -1);
				AppUtils.startActivityWithExtras(BaseActivity.this, IPOListActivity.class, true, bundle);
			}
		};
		DialogInterface.OnClickListener ipoPageTwoListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				currentDialog.dismiss();
				Bundle bundle = new Bundle();
				bundle.putInt("page_id", 36);
				bundle.putInt("page_no", -1);
				AppUtils.startActivityWithExtras(BaseActivity.this, IPOListActivity.class, true, bundle);
			}
		};
		DialogInterface.OnClickListener ipoPageThreeListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				currentDialog.dismiss();
				Bundle bundle = new Bundle();
				bundle.putInt("page_id", 37);
				bundle.putInt("page_no", -1);
				AppUtils.startActivityWithExtras(BaseActivity.this, IPOListActivity.class, true, bundle);
			}
		};
		DialogInterface.OnClickListener dividendListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				currentDialog.dismiss();
				Bundle bundle = new Bundle();
				bundle.putInt("page_no", -1);
				AppUtils.startActivityWithExtras(BaseActivity.this, DividendHistoryActivity.class, true, bundle);
			}
		};
		DialogInterface.OnClickListener newsListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				currentDialog.dismiss();
				Bundle bundle = new Bundle();
				bundle.putString("news_id", getNewsId());
				bundle.putString("source_id", ResourceMappings.brokerCodes[0]);
				bundle.putInt("category_id", 71);
				bundle.putInt("page_no", -1);
				bundle.putBoolean("company_news", false);
				bundle.putInt("position", -1);
				bundle.putSerializable("headline_list", null);
				AppUtils.startActivityWithExtras(BaseActivity.this, NewsContentActivity.class, true, bundle);
			}

		};

		public String getNewsId() {
			return flag;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Ignored when autoLogout is off. Types 1, 2 and 3 open IPO list pages 35, 36 and 37,
			// and 4 and 5 open dividend history. Type 100 shows a view button with no action, 200
			// opens the news article named by flag, and 6 starts a version check instead of a
			// dialog.
			if (!autoLogout) {
				return;
			}
			String message = intent.getStringExtra("message");
			String type = intent.getStringExtra("alert_type");
			flag = intent.getStringExtra("flag");
			// The previous dialog is dismissed before the type is even checked.
			if (currentDialog != null) {
				currentDialog.dismiss();
			}

			if (type.equals("1")) {
				currentDialog = AppUtils.createIconDialog(BaseActivity.this,
						getString(R.string.app_name), message, 0,
						getString(R.string.close), null,
						getString(R.string.view), ipoPageOneListener);
			} else if (type.equals("2")) {
				currentDialog = AppUtils.createIconDialog(BaseActivity.this,
						getString(R.string.app_name), message, 0,
						getString(R.string.close), null,
						getString(R.string.view), ipoPageTwoListener);
			} else if (type.equals("3")) {
				currentDialog = AppUtils.createIconDialog(BaseActivity.this,
						getString(R.string.app_name), message, 0,
						getString(R.string.close), null,
						getString(R.string.view), ipoPageThreeListener);
			} else if (type.equals("4")
					|| type.equals("5")) {
				currentDialog = AppUtils.createIconDialog(BaseActivity.this,
						getString(R.string.app_name), message, 0,
						getString(R.string.close), null,
						getString(R.string.view), dividendListener);
			} else if (type.equals("6")) {
				requestTask = new RequestTask();
				requestTask.execute(new String[] {
						"54",
						DataFeed.getAppVersionUrl() });
				return;
			} else if (type.equals("100")) {
				currentDialog = AppUtils.createIconDialog(BaseActivity.this,
						getString(R.string.app_name), message, 0,
						getString(R.string.close), null,
						getString(R.string.view), null);
			} else if (type.equals("200")) {
				currentDialog = AppUtils.createIconDialog(BaseActivity.this,
						getString(R.string.app_name), message, 0,
						getString(R.string.close), null,
						getString(R.string.view), newsListener);
			}
			if (dismissListener != null) {
				currentDialog.setOnDismissListener(dismissListener);
			}
			currentDialog.show();
		}
	}

	private void checkUpgrade() {
		MWinner app = (MWinner) getApplication();

		// Versions are compared with String.compareTo, character by character, so "1.2" counts as
		// newer than "1.10" because '2' > '1'. If the package info is missing, "1.0" is assumed.
		// The dialog is shown 500 ms later.
		String latestPackageVersion = app.getLatestVersion();
		String currentPackageVersion = "1.0";
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			currentPackageVersion = info.versionName;
		} catch (NameNotFoundException nnfex) {
		}
		if (latestPackageVersion.compareTo(currentPackageVersion) > 0) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					showDialogById(15);
				}
			}, 500L);
		}

	}

	public class PacketSendTask extends
			BackgroundTask<TradeRequest, CharSequence, Integer> {
		/**
		 * Kept so that onCancelled can mark the packets this task was given.
		 */
		private TradeRequest[] packets = null;

		@Override
		protected void onCancelled() {
			// Marks every packet cancelled. There is nothing to mark if doInBackground has not
			// stored them yet.
			if (packets == null) {
				return;
			}
			for (TradeRequest packet : packets) {
				packet.setCancelled(true);
			}
		}

		@Override
		protected Integer doInBackground(TradeRequest... params) {
			if (params == null) {
				return 0;
			}
			packets = params;
			int numOfSuccessfulPackets = 0;
			// Sends the packets in order through the shared transport and stops at the first
			// non-zero code or exception. The result counts packets sent before that point; three
			// packets where the second returns 5 give 1. After cancellation, the remaining packets
			// are skipped.
			for (TradeRequest packet : params) {
				if (!isCancelled()) {
					try {
						short type = packet.getType();
						int code = getWebServer().computeCode(type, packet);
						if (code != 0) {
							break;
						}
						++numOfSuccessfulPackets;
					} catch (Exception e) {
						e.printStackTrace();
						break;
					}
				}
			}
			return numOfSuccessfulPackets;
		}
	}
}
