/*
 * Runs a background service that turns app-internal broadcast actions into numbered TradeRequests
 * on one shared TradeSession and reports each reply back as a broadcast. The receiver registered
 * in onCreate picks a handler per action, and each handler builds a request whose callback decides
 * what to broadcast. Login is a chain of callbacks: 515 leads to 516 and then 500, and separately
 * 523 leads to 524. These callbacks fill the shared account record and the application's Schedule,
 * which later order and query requests read. onStart creates the connection once and starts it off
 * the caller's thread, so request handlers expect onStart to have run first. ACK broadcasts arm or
 * cancel a five-minute alarm that restarts the service with a timeout flag so it can shut the
 * session down.
 */
package com.valletro.enterprise;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.valletro.dzh.MWinner;

import app.common.AppUtils;
import app.lib.common.BackgroundTask;
import app.common.ChartSettingsStore;
import app.common.DigestUtil;
import app.common.SettingsStore;
import app.quote.ChartSettings;
import app.quote.Listing;
import app.quote.Schedule;
import app.quote.ViewState;
import app.i18n.BundleLoader;
import app.net.connection.ConnectionConfig;
import app.net.connection.ConnectionFactory;
import app.trade.BaseRecord;
import app.trade.ClockData;
import app.trade.ContractData;
import app.trade.Flagged;
import app.trade.Labeled;
import app.trade.MetaData;
import app.trade.NoOpTradeCallback;
import app.trade.PositionData;
import app.trade.QuoteData;
import app.trade.QuoteMarker;
import app.trade.RateData;
import app.trade.RecordData;
import app.trade.SeriesData;
import app.trade.TagData;
import app.trade.TradeRequest;
import app.trade.session.TradeSession;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.ResourceBundle;

public class TradingService extends Service {
    /**
     * Indexed by the language number from the saved view state in applyLanguage: 0 is English, 1
     * simplified Chinese and 2 traditional Chinese. Any other stored value makes the array access
     * throw.
     */
    public static final Locale[] SUPPORTED_LOCALES = { Locale.ENGLISH, Locale.SIMPLIFIED_CHINESE, Locale.TRADITIONAL_CHINESE };

	/**
	 * Static, so it outlives a single service instance in the same process. It starts true and is
	 * set false whenever a session error stops the connection or shutdownSession runs with a
	 * worker or a running connection.
	 */
	private static boolean sessionActive = true;

	/**
	 * Account record from the login chains; null until sessionCallback or loginCallback receives a
	 * ContractData. Cancel, place and update requests read its identifier directly, so they need a
	 * finished login, and LOGIN_RESUME uses null to mean that no login has succeeded.
	 */
	private ContractData account = null;
	/**
	 * Used by cashCallback to split each order-status entry's Calendar into a year-month-day
	 * string and a 24-hour time string.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

	/**
	 * Single dispatch point for every action registered in onCreate. EBROKER_ and TOPTRADER_
	 * variants of the same request share a branch, and branches are tested in order, so the first
	 * one whose string matches handles the intent.
	 */
	private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action == null) {
				return;
			} else if (action.equals("com.valletro.abci.hk.action.EBROKER_LOGIN") || action.equals("com.valletro.abci.hk.action.TOPTRADER_LOGIN")) {
				sendLogoutMessage();
			} else if (action.equals("com.valletro.abci.hk.action.EBROKER_LOGIN_RESUME")) {
				// Replays the last login outcome to a resuming screen: with an account it sends
				// success, and without one it sends an error only when the stored code is "72".
				// errorCode starts as "" and is set only by sessionCallback's error path, so
				// before any failure nothing is sent.
				if (account != null) {
					// A null zone sends the success action with no extras; otherwise the same
					// action carries six extras copied from the account.
					if (account.getZone() == null) {
						broadcastAction("com.valletro.abci.hk.action.EBROKER_LOGIN_SUCCESS");
					} else {
						Intent result = new Intent();
						result.setAction("com.valletro.abci.hk.action.EBROKER_LOGIN_SUCCESS");
						result.putExtra("type_id", account.getUnderlying());
						result.putExtra("message", account.getQualifierCode());
						result.putExtra("status", account.getVersion());
						result.putExtra("timer", account.getOption());
						result.putExtra("password_reminder", account.getZone());	
						result.putExtra("password_reminder_option", account.getHolder());	
						sendBroadcast(result);
					}
				} else if ("72".equals(errorCode)) {
					Intent result = new Intent();
					result.setAction("com.valletro.abci.hk.action.EBROKER_ERROR");
					result.putExtra("error_code", errorCode);
					result.putExtra("error_message", errorMessage);
					sendBroadcast(result);
				}
			} else if (action.equals("com.valletro.abci.hk.action.EBROKER_2FA")) {
				handleTwoFactorAuth(intent);
			} // End if 
			else if (action.equals("com.valletro.abci.hk.action.EBROKER_PASSWORD_REMIND_REQUEST")) {
				handlePasswordReminder(intent);
			} // End if
			else if (action.equals("com.valletro.abci.hk.action.EBROKER_RESEND_CODE_REQUEST")) {
				handleResendCode(intent);
			} // End if
			else if (action.equals("com.valletro.abci.hk.action.EBROKER_RESEND_OTP")) {
				handleResendOtp(intent);
			} // End if
			else if (action.equals("com.valletro.abci.hk.action.EBROKER_QUERY_LOGIN")) {
				handleQueryLogin(intent);
			} // End if
			else if (action.equals("com.valletro.abci.hk.action.EBROKER_PLACE_ORDER") || action.equals("com.valletro.abci.hk.action.TOPTRADER_PLACE_ORDER")) {
				sendPlaceOrder(intent);
			} // End if
			else if (action.equals("com.valletro.abci.hk.action.TOPTRADER_GETSESSION")) {
				requestSession();
			} // End if
			else if (action.equals("com.valletro.abci.hk.action.TOPTRADER_SECOND_PASSWORD")) {
				sendSecondPassword();
			} // End if
			else if (action.equals("com.valletro.abci.hk.action.EBROKER_LOGOUT") || action.equals("com.valletro.abci.hk.action.TOPTRADER_LOGOUT")) {
				// Records whether this logout was asked for with the flag; onDestroy reads it so
				// that a logout during a pending timeout does not kill the process.
				loggedOut = intent.getBooleanExtra("flag", false);
				shutdownSession();
			} // End if
			else if (action.equals("com.valletro.abci.hk.action.EBROKER_PLACE_ORDER") || action.equals("com.valletro.abci.hk.action.TOPTRADER_PLACE_ORDER")) {
				sendPlaceOrder(intent);
			} // End if
			else if (action.equals("com.valletro.abci.hk.action.EBROKER_CANCEL_ORDER") || action.equals("com.valletro.abci.hk.action.TOPTRADER_CANCEL_ORDER")) {
				sendCancelOrder(intent);
			} // End if
			else if (action.equals("com.valletro.abci.hk.action.EBROKER_UPDATE_ORDER") || action.equals("com.valletro.abci.hk.action.TOPTRADER_UPDATE_ORDER")) {
				sendUpdateOrder(intent);
			} // End if
			else if (action.equals("com.valletro.abci.hk.action.EBROKER_ORDER_STATUS_REQUEST") || action.equals("com.valletro.abci.hk.action.TOPTRADER_ORDER_STATUS_REQUEST")) {
				sendOrderStatusRequest(intent);
			} // End if
			else if (action.equals("com.valletro.abci.hk.action.EBROKER_POSITION_REQUEST") || action.equals("com.valletro.abci.hk.action.TOPTRADER_POSITION_REQUEST")) {
				sendPositionRequest(intent);
			} // End if
			else if (action.equals("com.valletro.abci.hk.action.EBROKER_CASH_REQUEST") || action.equals("com.valletro.abci.hk.action.TOPTRADER_CASH_REQUEST")) {
				sendCashRequest();
			} // End if
			else if (action.equals("com.valletro.abci.hk.action.EBROKER_ORDER_DETAILS_REQUEST") || action.equals("com.valletro.abci.hk.action.TOPTRADER_ORDER_DETAILS_REQUEST")) {
				sendOrderDetailsRequest(intent);
			} else if (action.equals("com.valletro.abci.hk.action.EBROKER_CHANGE_PASSWORD_REQUEST")) {
				sendChangePassword(intent);
			} else if (action.equals("com.valletro.abci.hk.action.EBROKER_ACK") || action.equals("com.valletro.abci.hk.action.TOPTRADER_ACK")) {
				// A true flag clears the timeout state and drops any pending alarm. A false flag
				// marks a timeout as pending and re-arms the alarm from now, so each false ACK
				// moves the deadline five minutes later. Cancelling first keeps a single alarm
				// armed.
				boolean enabled = intent.getBooleanExtra("flag", false);
				if (enabled) {
					isTimeout = false;
					cancelTimeoutAlarm();
				} else {
					isTimeout = true;
					cancelTimeoutAlarm();
					scheduleTimeout();
				}
			} else if (action.equals("com.valletro.abci.hk.action.EBROKER_CHANGE_LANGUAGE") || action.equals("com.valletro.abci.hk.action.TOPTRADER_CHANGE_LANGUAGE")) {
				applyLanguage();
			} else if (action.equals("com.valletro.abci.hk.action.EBROKER_BCAN_REQUEST")) {
				sendBcanRequest(intent);
			} // End if
		} // End onReceive
	};

	/**
	 * Created once in onStart and reused by every request method and callback; an action delivered
	 * before onStart has run would find it null.
	 */
	TradeSession connection;
	
	/**
	 * Handles the reply to request 523: it takes the RateData's rate name as seed and rate source
	 * as salt, and derives a digest of the schedule's third value with DigestUtil.encryptData in
	 * mode 2. It then sends that digest with the schedule name as request 524, whose reply goes to
	 * loginCallback. Any BaseRecord is cast to RateData, so the reply must be of that type.
	 */
	TradeRequest.TradeCallback secondPasswordCallback = new NoOpTradeCallback() {

		@Override
		public void onResult(TradeRequest request, Object response) {
            if (response instanceof BaseRecord) {
            	MWinner app = (MWinner) getApplication();
            	Schedule schedule = app.getAccount();
            	RateData data = (RateData) response;
            	String seed = data.getRateName();
            	String salt = data.getRateSource();
            	String password = DigestUtil.encryptData(schedule.getThird(), salt, seed, 2);
    			TradeRequest req = connection.createRequest(loginCallback);
    			req.setProperty(54, schedule.getName());
    			req.setProperty(55, password);
    			connection.send((short) 524, req);
            } // End if
		} // End onResult

		// Any BaseRecord arriving as progress counts as a failure: the connection stops,
		// sessionActive drops, and TOPTRADER_ERROR carries the record's message and localized
		// message as code and text.
		@Override
		public void onProgress(TradeRequest request, Object response) {
			if (response instanceof BaseRecord) {
				BaseRecord record = (BaseRecord) response;
				// Broadcast the error intent.
				Intent intent = new Intent();
				intent.setAction("com.valletro.abci.hk.action.TOPTRADER_ERROR");
				connection.stop();
				sessionActive = false;
				intent.putExtra("error_code", record.getMessage());
				intent.putExtra("error_message", record.getLocalizedMessage());
				sendBroadcast(intent);	
            } // End if
		} // End onProgress
	};

	/**
	 * Final step of the second-password chain, handling the reply to request 524. It stores the
	 * ContractData as the account, copies broker, pin and designation values into the Schedule and
	 * user info, then broadcasts TOPTRADER_LOGIN_SUCCESS. sendPlaceOrder later reads the label and
	 * first values set here.
	 */
	TradeRequest.TradeCallback loginCallback = new NoOpTradeCallback() {

		@Override
		public void onResult(TradeRequest request, Object response) {
            if (response instanceof ContractData) {
            	account = (ContractData) response;
            	MWinner app = (MWinner) getApplication();
            	Schedule schedule = app.getAccount();
            	String broker = account.getDeliveryDate();
            	try {
            		// Keeps only the text before the first comma, so "X,Y" becomes "X". A null
            		// value makes split throw; the catch leaves broker null, and that null becomes
            		// the label.
            		broker = broker.split(",")[0];
            	} catch (Exception e) {
            	}
            	String pin = account.getQuantityText();
            	schedule.setLabel(broker);
            	schedule.setFirst(pin);
            	// Clears any code left in the Schedule from an earlier session.
            	schedule.setCode("");
            	ChartSettings info = app.getUserInfo();
            	info.setPrefix(account.getDesignation());
            	// The suffix is the MD5 hex of the account's symbol characters turned into a
            	// String, not the raw characters.
            	info.setSuffix(AppUtils.md5Hex(new String(account.getSymbolChars())));
    			broadcastAction("com.valletro.abci.hk.action.TOPTRADER_LOGIN_SUCCESS");
            } // End if
            
		} // End onResult

		@Override
		public void onProgress(TradeRequest request, Object response) {
			if (response instanceof BaseRecord) {
				BaseRecord record = (BaseRecord) response;
				// Broadcast the error intent.
				Intent intent = new Intent();
				intent.setAction("com.valletro.abci.hk.action.TOPTRADER_ERROR");
				connection.stop();
				sessionActive = false;
				intent.putExtra("error_code", record.getMessage());
				intent.putExtra("error_message", record.getLocalizedMessage());
				sendBroadcast(intent);	
            } // End if
		} // End onProgress
	};

	/**
	 * First step of the session chain, answering request 515 from requestSession. It stores the
	 * TagData's tag as the schedule name, then sends request 516 with that name, the schedule
	 * prefix and a timestamp, handled by accountCallback.
	 */
	TradeRequest.TradeCallback sessionInfoCallback = new NoOpTradeCallback() {

		@Override
		public void onResult(TradeRequest request, Object response) {
            if (response instanceof BaseRecord) {
            	((BaseRecord) response).dump(System.err);
            	MWinner app = (MWinner) getApplication();
            	Schedule schedule = app.getAccount();
            	TagData data = (TagData) response;
            	String symbol = data.getTag();
            	schedule.setName(symbol);
    			TradeRequest req = connection.createRequest(accountCallback);
    			req.setProperty(54, symbol);
    			req.setProperty(0, schedule.getPrefix());
                // The timestamp has the form yyyyMMddHHmmss. It is built from
                // AppUtils.currentTimeWithOffset rather than the raw device clock and formatted in
                // the Calendar's default time zone.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(AppUtils.currentTimeWithOffset());
    			req.setProperty(21, formatter.format(calendar.getTime()));
    			connection.send((short) 516, req);
            } // End if
		} // End onResult

		// Progress is ignored here, so a failure of request 515 produces no broadcast and the
		// chain simply stops.
		@Override
		public void onProgress(TradeRequest request, Object response) {
		} // End onProgress
	};

	/**
	 * Both methods are empty, so any request given this callback discards all of its replies.
	 */
	TradeRequest.TradeCallback idleCallback = new NoOpTradeCallback() {
		@Override
		public void onResult(TradeRequest request, Object response) {
		} // End onResult

		@Override
		public void onProgress(TradeRequest request, Object response) {
		} // End onProgress
	};

	/**
	 * Second step of the session chain: it derives seed and salt from the RateData as
	 * secondPasswordCallback does, but digests the schedule's second value instead. It sends the
	 * digest as request 500, answered by sessionCallback.
	 */
	TradeRequest.TradeCallback accountCallback = new NoOpTradeCallback() {

		@Override
		public void onResult(TradeRequest request, Object response) {
            if (response instanceof BaseRecord) {
            	MWinner app = (MWinner) getApplication();
            	Schedule schedule = app.getAccount();
            	RateData data = (RateData) response;
            	String seed = data.getRateName();
            	String salt = data.getRateSource();
            	String password = DigestUtil.encryptData(schedule.getSecond(), salt, seed, 2);
    			TradeRequest req = connection.createRequest(sessionCallback);
    			req.setProperty(54, schedule.getName());
    			req.setProperty(55, password);
    			connection.send((short) 500, req);
            } // End if
		} // End onResult

		@Override
		public void onProgress(TradeRequest request, Object response) {
			if (response instanceof BaseRecord) {
				BaseRecord record = (BaseRecord) response;
				// Broadcast the error intent.
				Intent intent = new Intent();
				intent.setAction("com.valletro.abci.hk.action.TOPTRADER_ERROR");
				connection.stop();
				sessionActive = false;
				intent.putExtra("error_code", record.getMessage());
				intent.putExtra("error_message", record.getLocalizedMessage());
				sendBroadcast(intent);	
            } // End if
		} // End onProgress
	};

	/**
	 * Last step of the session chain. It keeps the existing account when the identifier matches
	 * and replaces it when there is none or the identifier differs. Unlike loginCallback it
	 * broadcasts no success action.
	 */
	TradeRequest.TradeCallback sessionCallback = new NoOpTradeCallback() {

		@Override
		public void onResult(TradeRequest request, Object response) {
            if (response instanceof ContractData) {
            	if (account == null) {
            		account = (ContractData) response;
            	} // End if
            	else if (!((ContractData) response).getIdentifier().equals(account.getIdentifier())) {
            		account = (ContractData) response;
            	} // End if
            } // End if
		} // End onResult

		@Override
		public void onProgress(TradeRequest request, Object response) {
			if (response instanceof BaseRecord) {
				BaseRecord record = (BaseRecord) response;
				// Broadcast the error intent.
				Intent intent = new Intent();
				intent.setAction("com.valletro.abci.hk.action.TOPTRADER_ERROR");
				// Saved so that a later LOGIN_RESUME can rebroadcast this failure as EBROKER_ERROR
				// when the code is "72".
				errorCode = record.getMessage();
				errorMessage = record.getLocalizedMessage();
				connection.stop();
				sessionActive = false;
				intent.putExtra("error_code", record.getMessage());
				intent.putExtra("error_message", record.getLocalizedMessage());
				sendBroadcast(intent);	
            } // End if
		} // End onProgress
	};

	/**
	 * Every BaseRecord reply broadcasts EBROKER_CHANGE_PASSWORD_RESPONSE, and error extras are
	 * added only when isDirty() is true, so receivers tell failure from success by the presence of
	 * error_code. Its progress path reports errors without stopping the connection, unlike the
	 * login callbacks.
	 */
	TradeRequest.TradeCallback changePasswordCallback = new NoOpTradeCallback() {
		@Override
		public void onResult(TradeRequest request, Object response) {
            if (response instanceof BaseRecord) {
            	((BaseRecord) response).dump(System.err);
            } // End if
            if (response instanceof BaseRecord) {
    			Intent intent = new Intent();
    			intent.setAction("com.valletro.abci.hk.action.EBROKER_CHANGE_PASSWORD_RESPONSE");
    			if (((BaseRecord) response).isDirty()) {
    				intent.putExtra("error_code", ((BaseRecord) response).getMessage());
    				intent.putExtra("error_message", ((BaseRecord) response).getLocalizedMessage());
    			} // End if
    			sendBroadcast(intent);
            } // End if
		} // End onResult

		@Override
		public void onProgress(TradeRequest request, Object response) {
			if (response instanceof BaseRecord) {
				BaseRecord record = (BaseRecord) response;
				// Broadcast the error intent.
				Intent intent = new Intent();
				intent.setAction("com.valletro.abci.hk.action.TOPTRADER_ERROR");
				intent.putExtra("error_code", record.getMessage());
				intent.putExtra("error_message", record.getLocalizedMessage());
				sendBroadcast(intent);	
            } // End if
		} // End onProgress
	};

	/**
	 * Shared by place, cancel and update requests. MetaData and Flagged replies both send a plain
	 * TOPTRADER_ORDER_RESPONSE with no extras; other reply types are only dumped to stderr.
	 */
	TradeRequest.TradeCallback orderCallback = new NoOpTradeCallback() {
		@Override
		public void onResult(TradeRequest request, Object response) {
            if (response instanceof BaseRecord) {
            	((BaseRecord) response).dump(System.err);
            } // End if
            if (response instanceof MetaData) {
    			Intent intent = new Intent();
    			intent.setAction("com.valletro.abci.hk.action.TOPTRADER_ORDER_RESPONSE");
    			sendBroadcast(intent);
            } else if (response instanceof Flagged) {
    			Intent intent = new Intent();
    			intent.setAction("com.valletro.abci.hk.action.TOPTRADER_ORDER_RESPONSE");
    			sendBroadcast(intent);
            } // End if
		} // End onResult

		@Override
		public void onProgress(TradeRequest request, Object response) {
			if (response instanceof BaseRecord) {
				BaseRecord record = (BaseRecord) response;
				// Broadcast the error intent.
				Intent intent = new Intent();
				intent.setAction("com.valletro.abci.hk.action.TOPTRADER_ERROR");
				intent.putExtra("error_code", record.getMessage());
				intent.putExtra("error_message", record.getLocalizedMessage());
				sendBroadcast(intent);	
            } // End if
		} // End onProgress
	};

	/**
	 * Handles the reply to request 509 by broadcasting a SeriesData reply whole as the "position"
	 * extra of EBROKER_POSITION_RESPONSE.
	 */
	TradeRequest.TradeCallback positionCallback = new NoOpTradeCallback() {
		@Override
		public void onResult(TradeRequest request, Object response) {
            if (response instanceof BaseRecord) {
            	((BaseRecord) response).dump(System.err);
            } // End if
            if (response instanceof SeriesData) {
            	SeriesData record = (SeriesData) response;
    			Intent intent = new Intent();
    			intent.setAction("com.valletro.abci.hk.action.EBROKER_POSITION_RESPONSE");
    			intent.putExtra("position", record);
    			sendBroadcast(intent);
            } // End if
		} // End onResult

		@Override
		public void onProgress(TradeRequest request, Object response) {
			if (response instanceof SeriesData) {
				BaseRecord record = (SeriesData) response;
				// A SeriesData progress record with message "130" is delivered as a normal
				// position response and returns early. Any other record, including other
				// SeriesData, falls through to the error broadcast below.
				if (record.getMessage().equals("130")) {
					Intent intent = new Intent();
					intent.setAction("com.valletro.abci.hk.action.EBROKER_POSITION_RESPONSE");
					intent.putExtra("position", record);
					sendBroadcast(intent);
					return;
				} // End if
				else {
					Intent intent = new Intent();
				}
            } // End if
			if (response instanceof BaseRecord) {
				BaseRecord record = (BaseRecord) response;
				// Broadcast the error intent.
				Intent intent = new Intent();
				intent.setAction("com.valletro.abci.hk.action.TOPTRADER_ERROR");
				intent.putExtra("error_code", record.getMessage());
				intent.putExtra("error_message", record.getLocalizedMessage());
				sendBroadcast(intent);	
            } // End if
		} // End onProgress
	};

	TradeRequest.TradeCallback bcanCallback = new NoOpTradeCallback() {
		@Override
		public void onResult(TradeRequest request, Object response) {
            if (response instanceof BaseRecord) {
            	((BaseRecord) response).dump(System.err);
            } // End if
            // A Labeled reply to request 603 sends only its label, under the "bcan" extra.
            if (response instanceof Labeled) {
            	Labeled record = (Labeled) response;
    			Intent intent = new Intent();
    			intent.setAction("com.valletro.abci.hk.action.EBROKER_BCAN_RESPONSE");
    			intent.putExtra("bcan", record.getLabel());
    			sendBroadcast(intent);
            } // End if
		} // End onResult

		@Override
		public void onProgress(TradeRequest request, Object response) {
			if (response instanceof BaseRecord) {
				BaseRecord record = (BaseRecord) response;
				// Broadcast the error intent.
				Intent intent = new Intent();
				intent.putExtra("error_code", record.getMessage());
				intent.putExtra("error_message", record.getLocalizedMessage());
				sendBroadcast(intent);	
            } // End if			
		} // End onProgress
	};

	/**
	 * Shared by requests 504, 505, 506 and 507, so it dispatches on the reply's type and the first
	 * matching branch wins. A QuoteMarker is stored in the static
	 * EnterpriseBaseActivity.currentUser instead of being broadcast.
	 */
	TradeRequest.TradeCallback cashCallback = new NoOpTradeCallback() {
		@Override
		public void onResult(TradeRequest request, Object response) {
            if (response instanceof BaseRecord) {
            	((BaseRecord) response).dump(System.err);
            } // End if
            if (response instanceof QuoteMarker) {
            	EnterpriseBaseActivity.currentUser = (QuoteMarker) response;
            } else if (response instanceof QuoteData) {
            	QuoteData record = (QuoteData) response;
    			Intent intent = new Intent();
    			intent.setAction("com.valletro.abci.hk.action.EBROKER_CASH_RESPONSE");
    			intent.putExtra("cash_info", record);
    			sendBroadcast(intent);
            } else if (response instanceof PositionData) {
            	PositionData record = (PositionData) response;
    			Intent intent = new Intent();
    			intent.setAction("com.valletro.abci.hk.action.TOPTRADER_CURRENCY_CASH_RESPONSE");
    			intent.putExtra("currency_cash_info", record);
    			sendBroadcast(intent);
            } else if (response instanceof ClockData) {
            	ClockData record = (ClockData) response;
            	// ClockData works as a cursor: setLevel(i) selects row i and the getters then read
            	// that row. A count of 3 turns rows 0, 1 and 2 into three Listings in order, and a
            	// count of 0 still broadcasts an empty list.
            	int size = record.getCount();
            	ArrayList<Listing> stockList = new ArrayList<Listing>();
            	for (int i = 0; i < size; i++) {
            		record.setLevel(i);
                	Listing stock = new Listing();
                	stock.setOrderId(record.getTo());
                	stock.setSymbol(record.getStart());
                	stock.setName(record.getEnd());
                	stock.setPrice(record.getRatio());
                	stock.setQuantity(record.getSize());
                	stock.setExecutedQuantity(record.getItemCount());
                	// Only the character 'B' marks a buy; every other flag value sets buy to
                	// false.
                	stock.setBuy(record.getFlag() == 'B');
                	stock.setComment(record.getFrom());
                	// Date and time of the entry as separate strings, plus the raw timestamp.
                	Calendar calendar = record.getMoment();
                	stock.setDate(dateFormat.format(calendar.getTime()));
                	stock.setTime(timeFormat.format(calendar.getTime()));
                	stock.setTimestamp(calendar.getTimeInMillis());
                	stockList.add(stock);
            	} // End for
    			Intent intent = new Intent();
    			intent.setAction("com.valletro.abci.hk.action.EBROKER_ORDER_STATUS_RESPONSE");
    			intent.putExtra("stock_list", stockList);
    			sendBroadcast(intent);
            } else if (response instanceof SeriesData) {
            	SeriesData record = (SeriesData) response;
    			Intent intent = new Intent();
    			intent.setAction("com.valletro.abci.hk.action.EBROKER_POSITION_RESPONSE");
    			intent.putExtra("position", record);
    			sendBroadcast(intent);
            } else if (response instanceof RecordData) {
            	RecordData record = (RecordData) response;
    			Intent intent = new Intent();
    			intent.setAction("com.valletro.abci.hk.action.EBROKER_ORDER_DETAILS_RESPONSE");
    			intent.putExtra("order_details", record);
    			sendBroadcast(intent);
            } // End if
		} // End onResult

		@Override
		public void onProgress(TradeRequest request, Object response) {
			if (response instanceof BaseRecord) {
				BaseRecord record = (BaseRecord) response;
				// Broadcast the error intent.
				Intent intent = new Intent();
				intent.setAction("com.valletro.abci.hk.action.TOPTRADER_ERROR");
				intent.putExtra("error_code", record.getMessage());
				intent.putExtra("error_message", record.getLocalizedMessage());
				sendBroadcast(intent);	
            } // End if			
		} // End onProgress
	};

    /**
     * Has an empty body, so it overrides nothing and the session gets only the interface's
     * defaults.
     */
    TradeSession.EventListener eventListener = new TradeSession.EventListener() {
    };

	/**
	 * Created while the service object is built, which Android does on the main thread, so posted
	 * tasks run there.
	 */
	private Handler handler = new Handler();
	/**
	 * Broadcasts CHECK_SESSION and then reposts itself 10,000 ms later. removeCallbacks drops any
	 * pending copy first, so posting it again does not start a second loop.
	 */
	private Runnable sessionCheckTask = new Runnable() {
		@Override
		public void run() {
			Intent intent = new Intent();
			intent.setAction("com.valletro.abci.hk.action.CHECK_SESSION");
			sendBroadcast(intent);
			handler.removeCallbacks(this);
			handler.postDelayed(this, 10 * 1000);
		} // End run
	}; // End Runnable

	/**
	 * Sends request 513 with the schedule prefix, the channel text "Internet", the schedule's
	 * second value as property 300 and the "message" extra as property 301. A missing extra is
	 * sent as "". The reply goes to changePasswordCallback.
	 */
	private void sendChangePassword(Intent intent) {
    	Schedule schedule = ((MWinner) getApplication()).getAccount();
		String from = intent.getStringExtra("message");
		if (from == null) {
			from = "";
		} // End if
		intent.getStringExtra("old_pwd");
    	TradeRequest request = connection.createRequest(changePasswordCallback);
    	request.setProperty(0, schedule.getPrefix());
    	request.setProperty(52, "Internet");
    	request.setProperty(300, schedule.getSecond());
    	request.setProperty(301, from);
    	connection.send((short) 513, request);
	}

	/**
	 * Builds the same PendingIntent as scheduleTimeout: same component and request code 0. Extras
	 * do not count when PendingIntents are matched, so this matches the armed alarm even without
	 * the "timeout" extra, and cancel removes it.
	 */
	private void cancelTimeoutAlarm() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);  
        Intent intent = new Intent(TradingService.this, TradingService.class);
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
        alarmManager.cancel( pendingIntent );  
	}

	/**
	 * Arms a one-shot RTC_WAKEUP alarm 300,000 ms (five minutes) ahead that starts this service
	 * with "timeout" set to true. onStart then shuts the session down only if isTimeout still
	 * holds. FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with this one.
	 */
	private void scheduleTimeout() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);  
        Intent intent = new Intent(TradingService.this, TradingService.class);
        intent.putExtra("timeout", true);
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 300000L, pendingIntent);
	}

	/**
	 * True from a false-flag ACK until the next true-flag ACK; onStart reads it when the alarm
	 * fires, and onDestroy reads it when deciding whether to end the process.
	 */
	private boolean isTimeout = false;
	private boolean loggedOut = false;
	/**
	 * Last session error recorded by sessionCallback; both start as "" so LOGIN_RESUME sends
	 * nothing before a failure.
	 */
	private String errorCode = "";
	private String errorMessage = "";
	private Thread worker = null;

	/** Send cash query request. */
	private void sendCashRequest() {
		// Sends request 507 with the schedule prefix; replies reach cashCallback as QuoteData,
		// PositionData or QuoteMarker.
		Schedule schedule = ((MWinner) getApplication()).getAccount();		
		TradeRequest request = connection.createRequest(cashCallback);
		request.setProperty(0, schedule.getPrefix());
		connection.send((short) 507, request);
	} // End sendCashRequest

	/** Applies the language selected in preferences. */
	private void applyLanguage() {
		// The language index from the saved view state selects the locale. The bundle is applied
		// only when the connection also implements BundleLoader; otherwise the call does nothing.
		ViewState state = ChartSettingsStore.loadViewState(this);
		if (connection instanceof BundleLoader) {
			((BundleLoader) connection).load(ResourceBundle.getBundle("resource.text/common", SUPPORTED_LOCALES[state.getLanguage()]));
		} // End if
	}

	/** Send bcan request. */
	private void sendBcanRequest(Intent intent) {
		// Sends request 603 with the operation name "LoadAccountBCAN" and the schedule prefix;
		// bcanCallback handles the reply.
		Schedule schedule = ((MWinner) getApplication()).getAccount();		
		TradeRequest request = connection.createRequest(bcanCallback);
		request.setProperty(33, "LoadAccountBCAN");
		request.setProperty(0, schedule.getPrefix());
		connection.send((short) 603, request);
	} // End sendBcanRequest

	/** Process the request to query the login. */
	private void handleQueryLogin(Intent intent) {
		((MWinner) getApplication()).getAccount();
	} // End handleQueryLogin

	/** Process the request to cancel order. */
	private void sendCancelOrder(Intent intent) {
    	((MWinner) getApplication()).getAccount();
    	// Sends request 503 with the order id from the "100" extra and the account identifier, so
    	// a login must have set the account first.
    	TradeRequest request = connection.createRequest(orderCallback);
    	request.setProperty(100, intent.getStringExtra("100"));
    	request.setProperty(54, account.getIdentifier());
    	connection.send((short) 503, request);
	}

	/** Send place order request. */
	private void sendPlaceOrder(Intent intent) {
    	// Copies the order fields from extras stored under the same numeric keys; property 34 is
    	// set only when its extra is present. The account identifier, the pin kept in
    	// schedule.getFirst() and the broker kept in getLabel() all come from loginCallback, so
    	// that login must have finished first.
    	Schedule schedule = ((MWinner) getApplication()).getAccount();
    	TradeRequest request = connection.createRequest(orderCallback);
    	request.setProperty(151, intent.getStringExtra("151"));
    	request.setProperty(101, intent.getStringExtra("101"));
    	request.setProperty(102, intent.getStringExtra("102"));
    	request.setProperty(150, intent.getStringExtra("150"));
    	request.setProperty(152, intent.getStringExtra("152"));
    	if (intent.getStringExtra("34") != null) {
        	request.setProperty(34, intent.getStringExtra("34"));
    	} // End if
    	request.setProperty(54, account.getIdentifier());
    	request.setProperty(0, schedule.getFirst());
    	request.setProperty(56, schedule.getLabel());
		connection.send((short) 501, request);
	}

	/** Send update order request. */
	private void sendUpdateOrder(Intent intent) {
    	((MWinner) getApplication()).getAccount();
    	// Sends request 502. Property 2 is taken from the extras Bundle as a raw Object rather
    	// than a String, so whatever type the sender stored passes through unchanged, and the
    	// intent must carry extras.
    	TradeRequest request = connection.createRequest(orderCallback);
    	request.setProperty(100, intent.getStringExtra("100"));
    	request.setProperty(102, intent.getStringExtra("102"));
    	request.setProperty(101, intent.getStringExtra("101"));
    	request.setProperty(54, account.getIdentifier());
    	request.setProperty(2, intent.getExtras().get("2"));
    	connection.send((short) 502, request);
	}

	/** Send position request. */
	private void sendPositionRequest(Intent intent) {
    	// Sends request 509 with the schedule prefix; positionCallback handles the reply.
    	Schedule schedule = ((MWinner) getApplication()).getAccount();
    	TradeRequest request = connection.createRequest(positionCallback);
    	request.setProperty(0, schedule.getPrefix());
    	connection.send((short) 509, request);
	}

	/**
	 * Sends request 504 with no properties; its ClockData reply becomes the stock list built in
	 * cashCallback.
	 */
	private void sendOrderStatusRequest(Intent intent) {
    	((MWinner) getApplication()).getAccount();
    	TradeRequest request = connection.createRequest(cashCallback);
    	connection.send((short) 504, request);
	}

	/** Send order details request. */
	private void sendOrderDetailsRequest(Intent intent) {
    	// Sends request 505 for the order id in the "100" extra; a RecordData reply becomes
    	// EBROKER_ORDER_DETAILS_RESPONSE in cashCallback.
    	TradeRequest request = connection.createRequest(cashCallback);
    	((MWinner) getApplication()).getAccount();
    	request.setProperty(100, intent.getStringExtra("100"));
    	connection.send((short) 505, request);
	}

	/** Process the request to remind password. */
	private void handlePasswordReminder(Intent intent) {
		((MWinner) getApplication()).getAccount();
	}

	/** Process the request to resend 2FA code. */
	private void handleResendCode(Intent intent) {
		((MWinner) getApplication()).getAccount();
	}

	/** Process the request to resend OTP. */
	private void handleResendOtp(Intent intent) {
		((MWinner) getApplication()).getAccount();
	}

	/** Request the second password. */
	private void sendSecondPassword() {
		// Starts the second-password chain by sending request 523 with the schedule name;
		// secondPasswordCallback continues it.
		Schedule schedule = ((MWinner) getApplication()).getAccount();
    	TradeRequest request = connection.createRequest(secondPasswordCallback);
    	request.setProperty(54, schedule.getName());
    	connection.send((short) 523, request);
	}

	/** Request the session. */
	private void requestSession() {
    	// Starts the session chain with request 515, which carries no properties;
    	// sessionInfoCallback continues it.
    	TradeRequest request = connection.createRequest(sessionInfoCallback);
    	connection.send((short) 515, request);
	}

	/** Broadcasts the given action. */
	private void broadcastAction(String action) {
		Intent intent = new Intent();
		intent.setAction(action);
		sendBroadcast(intent);	
	}

	/** Process the request to handle 2FA. */
	private void handleTwoFactorAuth(Intent intent) {
		((MWinner) getApplication()).getAccount();
	}

	/** Shuts down the session. */
	private void shutdownSession() {
		// With a logged-in account (non-blank identifier) and a running connection, it only stops
		// the connection and returns, leaving the service alive. Without such an account it stops
		// the connection and then the service. A logged-in account whose connection is no longer
		// running skips stop and goes straight to stopSelf.
		if (worker != null) {
			sessionActive = false;
		} // End if
		if (account != null && account.getIdentifier() != null && !account.getIdentifier().trim().equals("")) {
			if (connection.isRunning()) {
				connection.stop();
				sessionActive = false;
				return;
			} // End if
		} // End if
		else {
			connection.stop();
		} // End if
		stopSelf();
	} // End shutdownSession

	/** Send log-out request. */
	private void sendLogoutRequest() {
    	TradeRequest request = connection.createRequest(cashCallback);
    	connection.send((short) 506, request);
	} // End sendLogoutRequest

	private void sendLogoutMessage() {
		// Sends request 506 through cashCallback, then clears the stored settings without waiting
		// for the reply.
		sendLogoutRequest();
		((MWinner) getApplication()).getAccount();
		SettingsStore.clear(this);
	} // End sendLogoutMessage

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * Runs connection.start() through BackgroundTask's doInBackground and, once it finishes,
	 * broadcasts EBROKER_CONNTECTED with that spelling, which receivers must match exactly.
	 */
	public class SessionStartTask extends BackgroundTask<Integer, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(Integer... params) {
			connection.start();
			return Boolean.TRUE;
		} // End doInBackground

		@Override
		protected void onPostExecute(Boolean result) {
			broadcastAction("com.valletro.abci.hk.action.EBROKER_CONNTECTED");
		} // End onPostExecute

	} // End SessionStartTask

	@Override
	public void onCreate() {
		super.onCreate();

		// EBROKER_ACK is added on its own and the rest come from the array with the common action
		// prefix; each action the receiver dispatches must be listed here or it never arrives.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.valletro.abci.hk.action.EBROKER_ACK");
		for (String action : new String[] { "EBROKER_LOGIN", "TOPTRADER_LOGIN", "EBROKER_LOGIN_RESUME", "EBROKER_2FA",
				"EBROKER_PASSWORD_REMIND_REQUEST", "EBROKER_RESEND_CODE_REQUEST", "EBROKER_RESEND_OTP", "EBROKER_QUERY_LOGIN",
				"EBROKER_PLACE_ORDER", "TOPTRADER_PLACE_ORDER", "TOPTRADER_GETSESSION", "TOPTRADER_SECOND_PASSWORD", "EBROKER_LOGOUT",
				"TOPTRADER_LOGOUT", "EBROKER_CANCEL_ORDER", "TOPTRADER_CANCEL_ORDER", "EBROKER_UPDATE_ORDER", "TOPTRADER_UPDATE_ORDER",
				"EBROKER_ORDER_STATUS_REQUEST", "TOPTRADER_ORDER_STATUS_REQUEST", "EBROKER_POSITION_REQUEST", "TOPTRADER_POSITION_REQUEST",
				"EBROKER_CASH_REQUEST", "TOPTRADER_CASH_REQUEST", "EBROKER_ORDER_DETAILS_REQUEST", "TOPTRADER_ORDER_DETAILS_REQUEST",
				"EBROKER_CHANGE_PASSWORD_REQUEST", "TOPTRADER_ACK", "EBROKER_CHANGE_LANGUAGE", "TOPTRADER_CHANGE_LANGUAGE", "EBROKER_BCAN_REQUEST" }) {
			intentFilter.addAction("com.valletro.abci.hk.action." + action);
		} // End for
		// From API 33 the receiver is registered as not exported. On older versions, senders must
		// hold the package-named permission instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(actionReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(actionReceiver, intentFilter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
	} // End onCreate

	@Override
	public void onDestroy() {
		super.onDestroy();
		   // Logged at error level so the timeout state at destruction shows up in the log.
		   Log.e("TradingService", "onDestroy isTimeout:"+isTimeout);
		   try {
			   unregisterReceiver(actionReceiver);
		   }catch(Exception e) {}
		   // A pending timeout that did not come from a user logout ends the whole process, not
		   // just this service. loggedOut is then reset for the next instance.
		   if (isTimeout && !loggedOut) {
			   try {
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(0);
		    	} catch (Exception e) {
		    	}			   
		   }
		   loggedOut = false;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// An alarm start shuts the session down only while isTimeout is still true; a true-flag
		// ACK before the alarm fires clears the flag and cancels the alarm.
		if (intent != null && (intent.getBooleanExtra("timeout", false) == true)) {
			if (isTimeout) {
				shutdownSession();
				return;
			}
		}
		MWinner app = (MWinner) getApplication();
		// Without a server address the service stops itself at once and no connection is created.
		if (app.getServerAddress() == null) {
			stopSelf();
		} // End if
		else {
			if (connection == null) {
				connection = new TradeSession();
		    	ConnectionFactory factory = new ConnectionFactory();
		    	// A config is built only for a non-empty user name, with port 8443 and a 60,000 ms
		    	// value; otherwise createConnection receives null.
		    	ConnectionConfig tokens = app.getUserName() != null && app.getUserName().length() > 0
		    			? factory.createConfig(app.getUserName(), app.getSourceType(), "", "", "203.0.113.10", 8443, 60000) : null;
		    	connection.setConnection(factory.createConnection(tokens));
		    	connection.setTimeout(60000L);
		    	connection.setEventListener(eventListener);
			} // End if
	    	// Starts a connect task only when the session is not running, so a repeated start of a
	    	// live session does not restart it.
	    	if (!connection.isRunning()) {
	            SessionStartTask connecter = new SessionStartTask();
	            connecter.execute(0);
	    	} // End if
		} // End if
	} // End onStart
} // End class TradingService
