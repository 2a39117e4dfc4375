/*
 * Holds process-wide session, account and market state for the app as plain fields that screens
 * and MWinnerService read and write through getters and setters. onCreate resets that state, seeds
 * the market map, picks a random colour-scheme index, installs a process-wide cookie handler, runs
 * AppInitializer and registers activity lifecycle callbacks. MultiDex is installed in
 * attachBaseContext, before onCreate runs. The state lasts only as long as the process, so every
 * value set here is lost when the process is killed.
 */
package com.valletro.dzh;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.multidex.MultiDex;

import app.common.ResourceMappings;
import app.quote.AccountRecord;
import app.quote.KeyValueRecord;
import app.quote.ChartSettings;
import app.quote.BannerAds;
import app.quote.Schedule;
import app.quote.Position;
import app.support.AppInitializer;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * MWinnerService reads userInfo and the market map from its UpdateThread and push callbacks. Those
 * values must therefore be set up here before the service starts.
 */
public class MWinner extends Application { // NO_UCD
	private String serverAddress; // NO_UCD
	private String userName; // NO_UCD
	private String accountCode; // NO_UCD
	private String tradeCode; // NO_UCD
	private String brokerCode; // NO_UCD
	private String exchangeCode; // NO_UCD
	private String market; // NO_UCD
	private String authToken; // NO_UCD
	private String loginToken; // NO_UCD
	private String sessionId; // NO_UCD
	/**
	 * The three timestamps stay at 0 until a caller sets them, so 0 means "never happened" to
	 * anyone comparing against them.
	 */
	private long lastSyncTime = 0; // NO_UCD
	private long lastLoginTime = 0; // NO_UCD
	private long lastUpdateTime = 0; // NO_UCD
	private boolean demoMode = false; // NO_UCD
	private boolean tradingEnabled = false; // NO_UCD
	private String locale; // NO_UCD
	private String sessionKey; // NO_UCD
	private String deviceId; // NO_UCD
	private String clientId; // NO_UCD
	private String appVersion; // NO_UCD
	private String errorMessage = ""; // NO_UCD
	private int sourceType; // NO_UCD
	private int quoteLevel; // NO_UCD
	private int randomIndex; // NO_UCD
	private boolean loggedIn; // NO_UCD
	private boolean realtimeEnabled; // NO_UCD
	/**
	 * Starts false and changes only through setForeground; nothing in this class tracks activities
	 * to update it.
	 */
	private boolean foreground = false;

	private List<KeyValueRecord> stockList;
	private ChartSettings userInfo;
	/**
	 * Null until onCreate builds it. MWinnerService.onInfosUpdated merges pushed Position entries
	 * into this map with putAll, so it must exist before the push feed delivers data.
	 */
	private Map<String, Position> marketMap;
	private Schedule account;
	private String lastMessage;

	private BannerAds connection;

	public String getAuthToken() {
		return this.authToken;
	}

	public long getLastSyncTime() {
		return this.lastSyncTime;
	}

	public List<KeyValueRecord> getStockList() {
		return stockList;
	}

	public ChartSettings getUserInfo() {
		return this.userInfo;
	}

	public String getErrorMessage() {
		return this.errorMessage;
	}

	public boolean isTradingEnabled() {
		return this.tradingEnabled;
	}

	public boolean isDemoMode() {
		return this.demoMode;
	}

	public boolean isForeground() {
		return this.foreground;
	}

	public boolean isRealtimeEnabled() {
		return this.realtimeEnabled;
	}

	public boolean isLoggedIn() {
		return this.loggedIn;
	}

	public void setQuoteLevel(int value) {
		quoteLevel = value;
	}

	public void setNotice(String value) {
	}

	public void setWarning(String value) {
	}

	public void setHint(String value) {
	}

	public void setPrompt(String value) {
	}

	public void setSessionId(String value) {
		sessionId = value;
	}

	public void setSilentMode(boolean value) {
	}

	public void setMarket(String value) {
		market = value;
	}

	public void setSessionKey(String value) {
		sessionKey = value;
	}

	public void setClientId(String value) {
		clientId = value;
	}

	public void setDeviceId(String value) {
		deviceId = value;
	}

	public void setAppVersion(String value) {
		appVersion = value;
	}

	public void setAccount(Schedule value) {
		account = value;
	}

	public void setLastUpdateTime(long value) {
		lastUpdateTime = value;
	}

	public void setStatusText(String value) {
	}

	public void setTradingEnabled(boolean value) {
		tradingEnabled = value;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Must run right after super.attachBaseContext and before onCreate, so that classes
		// outside the primary dex can be loaded by the time application code uses them.
		MultiDex.install(this);
	}

	public void setRandomIndex(int value) {
		randomIndex = value;
	}

	public void setLastMessage(String value) {
		lastMessage = value;
	}

	public int getQuoteLevel() {
		return quoteLevel;
	}

	public void setServerAddress(String value) {
		serverAddress = value;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setDemoMode(boolean value) {
		demoMode = value;
	}

	public String getMarket() {
		return market;
	}

	public void setForeground(boolean value) {
		foreground = value;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public void setSourceType(int value) {
		sourceType = value;
	}

	public String getClientId() {
		return clientId;
	}

	public void setQuoteListener(AccountRecord value) {
	}

	public String getDelayTop20Url() {
		return deviceId;
	}

	public void setUserName(String value) {
		userName = value;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setLoginToken(String value) {
		loginToken = value;
	}

	public synchronized BannerAds getConnection() {
		return connection;
	}

	public void setAccountCode(String value) {
		accountCode = value;
	}

	public Schedule getAccount() {
		return account;
	}

	public void setExchangeCode(String value) {
		exchangeCode = value;
	}

	public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setBrokerCode(String value) {
		brokerCode = value;
	}

	public Map<String, Position> getMarketMap() {
		return marketMap;
	}

	public void setTradeCode(String value) {
		tradeCode = value;
	}

	public int getRandomIndex() {
		return randomIndex;
	}

	public void setLocale(String value) {
		locale = value;
	}

	public String getLastMessage() {
		return lastMessage;
	}

	public void setLastLoginTime(long value) {
		lastLoginTime = value;
	}

	public String getServerAddress() {
		return serverAddress;
	}

	public void setRealtimeEnabled(boolean value) {
		realtimeEnabled = value;
	}

	public int getSourceType() {
		return sourceType;
	}

	public void setAuthToken(String value) {
		authToken = value;
	}

	public String getUserName() {
		return userName;
	}

	public void setLoggedIn(boolean value) {
		loggedIn = value;
	}

	public String getLoginToken() {
		return loginToken;
	}

	public void setLastSyncTime(long value) {
		lastSyncTime = value;
	}

	public String getAccountCode() {
		return accountCode;
	}

	public void setStockList(List<KeyValueRecord> value) {
		stockList = value;
	}

	public String getExchangeCode() {
		return exchangeCode;
	}

	public void setUserInfo(ChartSettings value) {
		userInfo = value;
	}

	public String getBrokerCode() {
		return brokerCode;
	}

	public void setErrorMessage(String value) {
		errorMessage = value;
	}


	public String getTradeCode() {
		return tradeCode;
	}

	public String getLocale() {
		return locale;
	}

	public long getLastLoginTime() {
		return lastLoginTime;
	}

	public MWinner() {
		super();

		new ArrayList<>();
	}

	@Override
	public void onCreate() {
		// Runs once per process, before any activity or service of the app is created. The
		// defaults below are in place before either component reads them.
		super.onCreate();

		// userInfo and account start null. MWinnerService dereferences getUserInfo() in
		// onConnected and in its update loop, so setUserInfo must be called before that service is
		// started with a logged-in state.
		this.account = null;
		this.loggedIn = false;
		this.realtimeEnabled = true;
		this.userInfo = null;
		// HashMap accepts null values, so these three keys exist with no Position until a push
		// update's putAll overwrites them.
		this.marketMap = new HashMap<>();
		marketMap.put("110000", null);
		marketMap.put("221000", null);
		marketMap.put("110010", null);
		this.quoteLevel = 1;

		// nextInt(n) returns 0 to n-1. For example, with four schemes the index is 0, 1, 2 or 3.
		// An empty priceColorSchemes array would make nextInt throw IllegalArgumentException.
		this.randomIndex = new SecureRandom().nextInt(ResourceMappings.priceColorSchemes.length);

		// Initialize an instance of CookieManager as a default system-wide CookieHandler
		new Vector<>();
		this.lastMessage = "";
		// A CookieManager with a null store uses the default in-memory store, and ACCEPT_ALL keeps
		// cookies from every host. Setting it as the default makes all java.net HTTP connections
		// in the process share these cookies.
		java.net.CookieHandler.setDefault(
				new java.net.CookieManager(null, java.net.CookiePolicy.ACCEPT_ALL)
		);

		// Called after the cookie handler is installed, so any java.net HTTP traffic from this
		// point on goes through that shared cookie store.
		AppInitializer.init(this);

		// REGISTER the ActivityLifecycleCallback so we can monitor the active activities.
		this.registerActivityCounter();
	}

	/**
	 * Changed only from the lifecycle callbacks below, which the framework delivers on the main
	 * thread.
	 */
	private int activityCount = 0;
	private void registerActivityCounter() {
		// ICE_CREAM_SANDWICH is API 14, where registerActivityLifecycleCallbacks was added. On
		// older devices no callbacks are registered and activityCount stays 0.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			this.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

				@Override public void onActivityCreated(final Activity activity, final Bundle savedInstanceState) {
				}

				@Override public void onActivityDestroyed(final Activity activity) {
				}

				@Override public void onActivityPaused(final Activity activity) {
				}

				@Override public void onActivityResumed(final Activity activity) {
				}

				@Override public void onActivitySaveInstanceState(final Activity activity, final Bundle outState) {
					activityCount--;
				}

				@Override public void onActivityStarted(final Activity activity) {
					// Incremented once for each activity start.
					activityCount++;
				}

				@Override public void onActivityStopped(final Activity activity) {
				}
			});
		}
	}

	// Values the screens keep for the whole process: the last ad banner shown, the idle and
	// background times behind auto-logout, the newest version the server offers.
	private int lastAdType;
	private long idleTime;
	private long backgroundTime;
	/**
	 * Starts true; setSessionActive is the only way it changes.
	 */
	private boolean sessionActive = true;
	private String latestVersion;

	public int getLastAdType() {
		return lastAdType;
	}

	public void setLastAdType(int value) {
		lastAdType = value;
	}

	public long getIdleTime() {
		return idleTime;
	}

	public void setIdleTime(long value) {
		idleTime = value;
	}

	public long getBackgroundTime() {
		return backgroundTime;
	}

	public void setBackgroundTime(long value) {
		backgroundTime = value;
	}

	public void setSessionActive(boolean value) {
		sessionActive = value;
	}

	public String getLatestVersion() {
		return latestVersion;
	}

	public void setLatestVersion(String value) {
		latestVersion = value;
	}
}
