/*
 * Starts the app. It records the installed version, decides whether the app runs in demo mode and
 * listens for a push registration ID, then runs a background startup task. The task copies old
 * database settings once and works out proxy settings. It then fetches the main info reply, fills
 * the application object with endpoint strings, and reads and writes the device's push alert
 * preferences. On success, onPostExecute routes to the main menu or SwitchActivity, first loading
 * a page in an off-screen WebView to capture a cookie if none is stored; on failure an error
 * dialog is shown, and dismissing it finishes this activity. The settings, regId, alertType,
 * newsId and extras fields are written in onCreate or by the receiver and read by the task.
 */
package com.valletro.dzh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Proxy;
import android.os.Build;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.valletro.abci.hk.R;
import com.valletro.dzh.storage.DatabaseHelper;
import com.google.android.gcm.GCMRegistrar;

import app.lib.common.BackgroundTask;
import app.support.AppInitializer;
import app.common.AppUtils;
import app.common.ChartSettingsStore;
import com.valletro.android.DataFeed;
import app.quote.ViewState;

import app.core.text.Tokenizer2;
import app.core.text.Tokenizers;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class StartActivity extends Activity implements DialogInterface.OnDismissListener {

    /**
     * Stores the registration ID from each ALERT_REG broadcast in regId, which the startup task
     * sends with its alert requests; an ID that arrives after those requests are made is not used
     * by them.
     */
    private class RegistrationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            regId = intent.getStringExtra("regID");
        }
    }

    private class StartupTask extends BackgroundTask<Integer, Integer, Integer> {

        /**
         * Returns 0 on success and null on failure; onPostExecute treats null as a network error.
         */
        @Override
        protected Integer doInBackground(Integer... params) {
            MWinner application = (MWinner) getApplication();
            int preferenceSelection = settings.getSelectedIndex();

            // The index is set to 2 and saved before copying, so the copy below runs once and
            // later starts skip it.
            if (preferenceSelection != 2) {
                settings.setSelectedIndex(2);
                ChartSettingsStore.saveSelectedIndex(application, settings);

                // Copy the values loaded by the database helper into the settings
                DatabaseHelper helper = new DatabaseHelper(application);
                // The helper is closed right away; only its static fields are read afterwards.
                helper.close();
                // A settingValue of -1 leaves the language unchanged; any other value becomes the
                // language and is saved through savePageSize.
                if (DatabaseHelper.settingValue != -1) {
                    settings.setLanguage(DatabaseHelper.settingValue);
                    ChartSettingsStore.savePageSize(application, settings);
                }
                // Codes are added from the last array element to the first, with a save after each
                // one; an entry that is not an integer throws and is skipped by the empty catch.
                for (int i = DatabaseHelper.recentCodes.length - 1; i >= 0; i--) {
                    try {
                        settings.addRecentCode(Integer.parseInt(DatabaseHelper.recentCodes[i]));
                        ChartSettingsStore.saveRecentCodes(application, settings);
                    } catch (Exception e) {
                    }
                }
                for (int i = DatabaseHelper.favoriteCodes.length - 1; i >= 0; i--) {
                    try {
                        settings.addFavorite(Integer.parseInt(DatabaseHelper.favoriteCodes[i]));
                        ChartSettingsStore.saveFavorites(application, settings);
                    } catch (Exception e) {
                    }
                }
            }

            updateProxy();
            int number = -1;
            // Timeouts and unknown hosts retry while number goes -1, 0, 1, 2, so up to four
            // attempts are made before the loop ends and null is returned. Any other exception
            // ends the task with null at once, including a quote level that is not a number.
            while (number < 3) {
                try {
                    String mainInfo = new String(AppUtils.httpGet(application, DataFeed.getDataLinkUrl()));
                    // The reply is "|"-separated: the first token becomes the last message and the
                    // second becomes the quote level as an integer.
                    Tokenizer2 tokens = Tokenizers.tokenize(mainInfo, "|");
                    application.setLastMessage(tokens.nextToken());
                    application.setQuoteLevel(Integer.parseInt(tokens.nextToken()));
                    // These fixed strings are stored through the application's setters whatever
                    // the reply contained.
                    application.setServerAddress("http://logon.quotes.example/product/QWMobile/login/login.ashx");
                    application.setLocale("http://logon.quotes.example/product/QWMobile/login/getSessionID.ashx");
                    application.setClientId("http://www.quotes.example/apps/data/iphone/GetDelayQuoteCDF.ashx");
                    application.setDeviceId("http://www.quotes.example/apps/data/iphone/GetDelayTop20CDF.ashx");
                    application.setAppVersion("http://www.quotes.example/apps/data/iphone/GetDelayQuoteCDF.ashx");
                    application.setSessionKey("http://www.quotes.example/apps/data/iphone/GetDelayNewsHeadline.ashx");
                    application.setMarket("http://www.quotes.example/apps/data/iphone/GetDelayNewsContent.ashx");
                    application.setExchangeCode("http://mpdata.quotes.example/servlet/getMobileQuote");
                    application.setBrokerCode("http://mpdata.quotes.example/servlet/getMobileQuote");
                    application.setTradeCode("http://mpdata.quotes.example/servlet/getMobileQuote");
                    application.setAccountCode("http://www.quotes.example/apps/data/iphone/GetRTNewsHeadline.ashx");
                    application.setLoginToken("http://www.quotes.example/apps/data/iphone/GetRTNewsContent.ashx");
                    application.setStatusText("http://www.quotes.example/apps/data/iphone/GetDelayIndex.ashx");
                    application.setAuthToken("http://www.quotes.example/apps/data/iphone/GetStockSearch.ashx");
                    application.setSessionId("http://charts.quotes.example/servlet/Charts");
                    application.setWarning("http://www.quotes.example/EN/LTP/RTQuote.aspx");
                    application.setPrompt("http://www.quotes.example/TC/LTP/RTQuote.aspx");
                    application.setHint("http://www.quotes.example/SC/LTP/RTQuote.aspx");

                    // --PUSH NOTIFICATIONS--
                    mainInfo = new String(AppUtils.httpGet(application, DataFeed.getGetDeviceAlertUrl(regId, application.getErrorMessage())));
                    int chAlert, shAlert, rumAlert, unuAlert, genAlert;
                    // A reply of "1" sets all five alert flags to 1. Otherwise the part after "#"
                    // is split on ";", its first field is skipped, and six integers are read with
                    // the fifth discarded; for example "x#y;0;1;0;1;9;1" gives chAlert 0, shAlert
                    // 1, rumAlert 0, unuAlert 1 and genAlert 1.
                    if (!"1".equals(mainInfo)) {
                        tokens = Tokenizers.tokenize(mainInfo, "#");
                        tokens.nextToken();
                        tokens = Tokenizers.tokenize(tokens.nextToken(), ";");
                        tokens.nextToken();
                        chAlert = tokens.nextInt();
                        shAlert = tokens.nextInt();
                        rumAlert = tokens.nextInt();
                        unuAlert = tokens.nextInt();
                        tokens.nextInt();
                        genAlert = tokens.nextInt();
                    } else {
                        chAlert = shAlert = rumAlert = unuAlert = genAlert = 1;
                    }
                    // The flags go back with the language in the order sh, rum, unu, gen, ch; the
                    // reply to this call is not checked.
                    mainInfo = new String(AppUtils.httpGet(application, DataFeed.getSetDeviceAlertUrl(regId, application.getErrorMessage(),
                                settings.getLanguage(), shAlert, rumAlert, unuAlert, genAlert, chAlert)));
                    return 0;

                } catch (SocketTimeoutException e) {
                    number++;
                    continue;

                } catch (UnknownHostException e) {
                    number++;
                    continue;

                } catch (Exception e) {
                    return null;
                }
            }

            return null;
        }

        /**
         * On wifi the proxy host is cleared and the port set to 0. On other networks the system
         * default host and port are stored through setUserName and setSourceType;
         * Proxy.getDefaultPort returns -1 when no proxy is set, so that case becomes 80.
         */
        public void updateProxy() {
            MWinner application = (MWinner) getApplication();
            String netWorkName = AppUtils.getNetworkName(application);
            application.setNotice(netWorkName);
            if (netWorkName.equals("wifi")) {
                application.setUserName(null);
                application.setSourceType(0);
            } else {
                application.setUserName(Proxy.getDefaultHost());
                application.setSourceType(Proxy.getDefaultPort());

                if (application.getSourceType() < 0) {
                    application.setSourceType(80);
                }
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (result == null) {
                errorDialog = AppUtils.createAlertDialog(StartActivity.this,
                        getString(R.string.network_error_title),
                        getString(R.string.network_error),
                        getString(R.string.ok),
                        null);
                errorDialog.setOnDismissListener(StartActivity.this);
                errorDialog.show();
            } else {
                MWinner application = (MWinner) getApplication();
                // With no saved cookie, routing waits until the page has loaded and the cookie is
                // saved, and finish is then called from onPageFinished rather than here.
                if (ChartSettingsStore.loadCookie(application).equals("")) {
                    WebView adzoneView = new WebView(application);
                    adzoneView.getSettings().setJavaScriptEnabled(true);

                    adzoneView.setWebViewClient(new WebViewClient() {

                            @Override
                            public void onPageFinished(final WebView view, final String url) {
                                super.onPageFinished(view, url);
                                CookieSyncManager.getInstance().sync();
                                // CookieSyncManager.getInstance relies on createInstance having
                                // been called in onCreate.
                                String cookie = CookieManager.getInstance().getCookie("hkg1.quotefeed.example");

                                ChartSettingsStore.saveCookie(StartActivity.this, cookie);

                                // A non-empty alert type from the launching intent opens the main
                                // menu with a bundle holding the title, the news ID and a
                                // main_menu of 102. Otherwise SwitchActivity starts with the
                                // intent's extras, or with main_menu 0 if there were none.
                                if (alertType != null && !alertType.equals("")) {
                                    extras = new Bundle();
                                    extras.putString("title", alertType);
                                    extras.putString("news_id", newsId);
                                    extras.putInt("main_menu", 102);

                                    AppUtils.openMainMenuWithBundle(StartActivity.this,
                                        102, true, extras);

                                } else {

                                    if (extras == null) {
                                        extras = new Bundle();
                                        extras.putInt("main_menu", 0);
                                    }
                                    AppUtils.startActivityWithExtras(StartActivity.this, SwitchActivity.class, true, extras);
                                }

                                finish();
                            }
                        });
                    adzoneView.loadUrl(DataFeed.getCrazyAdUrl(settings.getLanguage()));

                } else {
                    // With a stored cookie the routing happens at once. Here a missing extras
                    // bundle opens the main menu directly with 0, and the alert bundle carries no
                    // main_menu entry.
                    if (extras == null) {
                        AppUtils.openMainMenu(StartActivity.this, 0, true);
                    } else {
                        if (alertType != null && !alertType.equals("")) {
                            extras = new Bundle();
                            extras.putString("title", alertType);
                            extras.putString("news_id", newsId);
                            AppUtils.openMainMenuWithBundle(StartActivity.this,
                                102, true, extras);

                        } else {
                            if (extras == null) {
                                extras = new Bundle();
                                extras.putInt("main_menu", 0);
                            }
                            AppUtils.startActivityWithExtras(StartActivity.this, SwitchActivity.class, true, extras);
                        }
                    }
                    finish();
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }
    }

    // --PUSH ALERTS--
    private String regId = "";
    private RegistrationReceiver registrationReceiver = null;

    private String alertType = null, newsId = null;
    private Bundle extras = null;
    private AlertDialog errorDialog;
    private ViewState settings;
    private StartupTask startupTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppInitializer.init(this);
        setContentView(R.layout.start);

        // The "alert_type" and "flag" values from the launching bundle decide in onPostExecute
        // whether the alert's news item is opened.
        if (getIntent().getBundleExtra("bundle") != null) {
            alertType = getIntent().getBundleExtra("bundle").getString("alert_type");
            newsId = getIntent().getBundleExtra("bundle").getString("flag");
        }
        // createInstance must come before the getInstance call made later in onPageFinished;
        // session cookies are then removed before any page is loaded.
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeSessionCookie();

        // Setup Version
        String versionCodeSt = "";
        int displayVersion = -1;
        // If the package lookup fails, the version name stays empty and the code stays -1, which
        // still counts as a version change below when the stored value differs.
        try {
            versionCodeSt = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            displayVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        ((TextView) findViewById(R.id.text_view_version)).setText(getString(R.string.disclaimer_version) + " " + versionCodeSt);

        settings = ChartSettingsStore.loadViewState(this);
        extras = getIntent().getBundleExtra("bundle");
        MWinner application = (MWinner) getApplication();
        // The version name is kept on the application object and sent with both alert requests of
        // the startup task.
        application.setErrorMessage(versionCodeSt);

        // Installed version code differs from the stored one
        if (displayVersion != settings.getDisplayMode()) {
            settings.setFlagged(false);
            ChartSettingsStore.saveFlagged(this, settings);
            settings.setDisplayMode(displayVersion);
            ChartSettingsStore.saveDisplayMode(this, settings);
            // Resetting lastSync to 0 makes the check below restart the 30-day period from now.
            settings.setLastSync(0);
            ChartSettingsStore.commit(this, settings);
            GCMRegistrar.o(this);
        }

        if (settings.getLastSync() == 0) {
            settings.setLastSync(System.currentTimeMillis());
            ChartSettingsStore.commit(this, settings);
        } else {
            // 30 × 24 × 60 × 60 × 1000 = 2,592,000,000 ms, above the int maximum of 2,147,483,647,
            // so the 30L keeps the product in long; demo mode turns on once that much time has
            // passed since lastSync.
            if ((System.currentTimeMillis() - settings.getLastSync()) >= 30L * 24 * 60 * 60 * 1000) { // 30 days
                application.setDemoMode(true);
            } else {
                application.setDemoMode(false);
            }
        }

        // --PUSH ALERTS--
        registrationReceiver = new RegistrationReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.valletro.abci.hk.action.ALERT_REG");
        // From API 33 the receiver is registered as not exported; on older versions senders must
        // hold the package's DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(registrationReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(registrationReceiver, intentFilter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
        startupTask = new StartupTask();
        // Started last, after settings, extras, the version name and the receiver are in place,
        // since the task reads all of them.
        startupTask.execute(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The startup task is cancelled and its reference dropped, and the receiver registered in
        // onCreate is unregistered.
        if (startupTask != null) {
            startupTask.cancel(true);
            startupTask = null;
        }
        if (registrationReceiver != null) {
            unregisterReceiver(registrationReceiver);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Used by the network error dialog, so closing that dialog ends the activity.
        finish();
    }
}
