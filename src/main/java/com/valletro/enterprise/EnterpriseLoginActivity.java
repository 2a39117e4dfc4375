/*
 * Runs the enterprise login screen, from the typed credentials to the request that opens a
 * session. A login tap saves the account, then ServerTimeSyncTask, InitTask and requestServerInfo
 * run in that order, and initListener sends the outcome to a forced password change, an expiry
 * reminder, a one-time password dialog or the final login request "13". The broadcast receiver
 * handles a second handshake with a background service, made up of connect, login success, second
 * password and change-password events. The application's Schedule account and ChartSettings user
 * info are shared by all of these paths. passwordExpiryDays and authLevel are written by
 * initListener and read again by oneTimePasswordListener, so the init response must arrive before
 * the one-time password response.
 */
package com.valletro.enterprise;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.net.Proxy;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.valletro.abci.hk.R;
import com.valletro.dzh.LandingActivity;
import com.valletro.dzh.MWinner;
import com.valletro.dzh.storage.DatabaseHelper;

import app.common.AppUtils;
import app.lib.common.BackgroundTask;
import app.support.AppInitializer;
import app.common.CallbackAdapter;
import app.common.ChartSettingsStore;
import app.common.EnterpriseConstants;
import app.common.ResourceMappings;
import com.valletro.android.DataFeed;
import app.common.SettingsStore;
import app.common.pricing.SpreadManager;
import app.quote.AccountRecord;
import app.quote.ChartSettings;
import app.quote.ParamMap;
import app.quote.Schedule;
import app.quote.ViewState;
import app.trade.ContractData;
import app.trade.Flagged;
import app.trade.QuoteMarker;
import app.trade.TradeRequest;

import java.io.File;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import org.json.JSONObject;

/**
 * The activity is its own listener for view clicks, dialog button clicks, dialog dismissal,
 * password-field focus and spinner selection. Its onDismiss always finishes the activity, so any
 * dialog given this as its dismiss listener ends the screen when closed.
 */
public class EnterpriseLoginActivity extends EnterpriseBaseActivity implements DialogInterface.OnDismissListener,
        View.OnFocusChangeListener, View.OnClickListener, DialogInterface.OnClickListener,
        AdapterView.OnItemSelectedListener {

    /**
     * Both background tasks are kept in fields only so that onDestroy can cancel them.
     * ServerTimeSyncTask is started without a reference and is not cancelled there.
     */
    private VersionCheckTask versionCheckTask;
    private InitTask initTask;
    private EditText userIdInput;
    private EditText passwordInput;
    private EditText oneTimePasswordInput;
    private Button loginButton;
    private Button moreButton;
    private View rememberLayout;
    private CheckBox rememberCheckBox;
    private View telLayout;
    private TextView descriptionView;
    private TextView methodView;
    private Dialog changePasswordDialog;
    private Button confirmButton;
    private Button cancelButton;
    private LinearLayout buttonLayout;
    private DialogInterface.OnDismissListener dismissListener = null;
    private boolean changePasswordShown;
    private String pendingMessage = "";
    /**
     * The new password is held here between onClick(DialogInterface, int), which sets it before
     * starting TradingService, and the receiver's connected branch, which sends it as the
     * "message" extra of the change-password request.
     */
    private String pendingPassword = "";
    private Spinner typeSpinner;
    private ArrayAdapter<AccountRecord> typeAdapter;
    private TextView typeTextView;
    private EditText changeUserIdInput;
    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    private View changeIdContainer;
    private View oldPasswordContainer;
    private ViewState userSettings;
    private Dialog oneTimePasswordDialog;
    private TextView emailHintView;
    private TextView oneTimePasswordMessage;
    private Dialog secondPasswordDialog;
    private TextView secondPasswordHint;
    /**
     * The inputs and their order labels are parallel lists of eight, filled in onCreate in
     * resource-id order. Index i of one always pairs with index i of the other, and a code digit d
     * selects index d - 1 in both.
     */
    private ArrayList<EditText> secondPasswordInputs = new ArrayList<EditText>();
    private ArrayList<TextView> secondPasswordOrders = new ArrayList<TextView>();
    /**
     * These are scratch fields for the second-password TextWatcher. onTextChanged fills them and
     * the runnable it posts reads them and sets them back to null.
     */
    EditText focusedInput = null;
    EditText nextInput = null;
    /**
     * The list is replaced whenever onDataReceived gets marker "55". onItemSelected indexes it by
     * spinner position, so the adapter must be notified after every change.
     */
    private List<AccountRecord> typeList = new Vector<AccountRecord>();
    private String lastServerMessage = null;
    private String latestAppVersion = null;
    private String playStoreUrl = null;
    /**
     * The flag becomes true only after VersionCheckTask has parsed both the local and the server
     * version. InitTask.onPostExecute sends the init request only when it is set, and otherwise
     * shows a network error that finishes the activity.
     */
    private boolean versionChecked = false;
    /**
     * The time is recorded when the ad layout is shown, so the layout stays up for at least 2000
     * ms after that moment.
     */
    private long loginStartTime = 0;
    /**
     * The state starts as NONE. The EBROKER login-success handler sets REGISTER for type_id "-1"
     * and RESEND for type_id "5" with status 0, -1 or -2. Only in RESEND does a resend-code
     * response click the tel layout.
     */
    private LoginState loginState = LoginState.NONE;
    /**
     * initListener sets the code to "E", "S" or "T" just before it shows the one-time password
     * dialog ("H" is also stored as "T"). sendOneTimePassword sends the value as property 30, and
     * it stays empty until one of those branches runs.
     */
    private String otpType = "";
    private String ipAddress;
    /**
     * This holds the seconds left on the one-time password timer. countdownRunnable decrements it
     * on each tick, and it is the only code that reads it.
     */
    private int otpCountdown = 0;
    /**
     * authLevel holds the contract's expiry field and passwordExpiryDays holds its weight field.
     * Whenever the expiry-dialog test fails, both listeners call Integer.parseInt on authLevel, so
     * at that point it must hold an integer string.
     */
    private String authLevel = "";
    private String passwordExpiryDays = "";
    /**
     * The flag is set when the EBROKER change-password-dialog broadcast opens the form. On a
     * successful change-password response, true means the success dialog's OK continues to the
     * login request, and false shows a plain message. It is cleared after every success.
     */
    private boolean changePasswordRequested = false;

    /**
     * These are the login screen modes. REGISTER and RESEND hide the input layout, show the
     * headline layout and relabel the login, tel and more buttons.
     */
    enum LoginState {
        NONE, REGISTER, RESEND
    }

    ;
    /**
     * The handler is created during field initialisation, so it is bound to the looper of the
     * thread that builds the activity. countdownRunnable reposts itself on this handler, and
     * clearSessionState removes it.
     */
    private Handler handler2 = new Handler();

    // Counts the one-time password timer down once per second
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // Starting from 3, the ticks show 2, 1 and 0, and the fourth tick finds 0 and enables
            // the button, about four seconds in all. A negative count matches neither branch, so
            // the timer stops and the button stays disabled.
            if (otpCountdown > 0) {
                otpCountdown--;
                oneTimePasswordMessage.setText(getString(R.string.enterprise_2fa_one_time_password_message, "" + otpCountdown));
                handler2.postDelayed(this, 1000);
            } else if (otpCountdown == 0) {
                // Re-enable the confirm button
                Button otpConfirmBtn = ((AlertDialog) oneTimePasswordDialog).getButton(DialogInterface.BUTTON_NEGATIVE);
                otpConfirmBtn.setEnabled(true);
            }
        }
    };

    /**
     * The name aside, this listener calls resetChangePasswordForm, which clears the form and shows
     * the change-password dialog again. onResume also calls it directly with a null dialog when
     * the application's foreground flag is set.
     */
    private DialogInterface.OnDismissListener dismissToLoginListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            resetChangePasswordForm();
        }
    };

    /**
     * This listener does nothing. onCreate passes it to setDismissListener right after
     * dismissToLoginListener.
     */
    private DialogInterface.OnDismissListener emptyDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
        }
    };

    /**
     * This is the "ok" button of the password-expiry dialog. It keeps the current password and
     * goes on to login request "13", built from the stored prefix and the hashed suffix.
     */
    protected DialogInterface.OnClickListener changePasswordClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            ChartSettings settings = ((MWinner) getApplication()).getUserInfo();
            requestTask = new RequestTask();
            requestTask.execute("13",
                    DataFeed.getLoginUrl((MWinner) getApplication(), settings.getPrefix(), settings.getSuffix()));
        }
    };

    /**
     * The result lands in the static currentUser shared through EnterpriseBaseActivity. A dirty
     * result or any failure falls back to AppUtils.loadRecordsFromServer, so currentUser is set on
     * both paths.
     */
    protected CallbackAdapter serverInfoListener = new CallbackAdapter() {
        @Override
        public void onResult(TradeRequest request, Object data) {
            QuoteMarker records = (QuoteMarker) data;
            if (records.isDirty()) {
                EnterpriseBaseActivity.currentUser = AppUtils.loadRecordsFromServer((MWinner) getApplication());
            } else {
                EnterpriseBaseActivity.currentUser = records;
            }
        }

        @Override
        public void onFailure(TradeRequest request, Exception error) {
            EnterpriseBaseActivity.currentUser = AppUtils.loadRecordsFromServer((MWinner) getApplication());
        }
    };

    /**
     * The init response is routed in a fixed order. A dirty contract shows an error. Detail "1"
     * forces a password change, and detail "Y" checks expiry and auth level. Otherwise the
     * category "E", "S", "T" or "H" opens the one-time password dialog, and anything left over
     * sends login request "13".
     */
    protected CallbackAdapter initListener = new CallbackAdapter() {
        @Override
        public void onResult(TradeRequest request, Object data) {
            ContractData contract = (ContractData) data;
            if (progressDialog != null) progressDialog.dismiss();
            if (loadingDialog != null) loadingDialog.dismiss();

            // A dirty contract shows the server message and stops here, with no change to the
            // account or user info.
            if (contract.isDirty()) {
                EnterpriseLoginActivity.super.showResponseError(contract.getMessage(), contract.getText());
            } else {
                MWinner app = (MWinner) getApplication();
                ChartSettings settings = app.getUserInfo();

                // A null designation makes trim throw, so the prefix falls back to an empty string
                // and the rest of the handler does not abort.
                try {
                    settings.setPrefix(contract.getDesignation().trim());
                } catch (Exception e) {
                    settings.setPrefix("");
                }

                // The suffix is the MD5 hex of the trimmed symbol characters, and every later
                // login URL built from settings carries this hash.
                settings.setSuffix(AppUtils.md5Hex((new String(contract.getSymbolChars()).trim())));
                Schedule account = app.getAccount();
                account.setFirst(contract.getQuantityText());
                account.setFlags(contract.getWarning());
                // The account is hidden exactly when the extra field is the string "0". Any other
                // value, including an empty one, leaves it visible.
                account.setHidden(contract.getExtra().equals("0"));
                account.setName(contract.getIdentifier());
                app.setAccount(account);
                app.setUserInfo(settings);

                account.setFlags(contract.getWarning());
                passwordExpiryDays = contract.getWeight();
                authLevel = contract.getExpiry();

                // Detail "1" stores the identifier again and opens the change-password prompt
                // before any one-time password step.
                if ("1".equalsIgnoreCase(contract.getDetail())) {
                    account.setName(contract.getIdentifier());
                    showChangePasswordPrompt();
                    return;
                } else if ("Y".equalsIgnoreCase(contract.getDetail())) {

                    // For detail "Y", days "5" with level "1" shows the expiry dialog and level
                    // "2" shows the change prompt. Days "" with level "0" matches neither, skips
                    // the category checks and reaches the login request below.
                    if ((!passwordExpiryDays.equals("")) && authLevel.equals("1")) {
                        showPasswordExpiryDialog(passwordExpiryDays);
                        return;
                    } else if (Integer.parseInt(authLevel) >= 2) {
                        showChangePasswordPrompt();
                        return;
                    }
                } else if ("E".equalsIgnoreCase(contract.getCategory())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            otpType = "E";
                            oneTimePasswordDialog.setTitle(getString(R.string.enterprise_one_time_password_title_email));
                            oneTimePasswordDialog.show();
                        }
                    });

                    return;
                } else if ("S".equalsIgnoreCase(contract.getCategory())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            otpType = "S";
                            oneTimePasswordDialog.setTitle(getString(R.string.enterprise_one_time_password_title_sms));
                            oneTimePasswordDialog.show();
                        }
                    });

                    return;
                } else if ("T".equalsIgnoreCase(contract.getCategory())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            otpType = "T";
                            oneTimePasswordDialog.setTitle(getString(R.string.enterprise_one_time_password_title_software_token));
                            oneTimePasswordDialog.show();
                        }
                    });

                    return;
                } else if ("H".equalsIgnoreCase(contract.getCategory())) {
                    // H is handled the same way as T
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            otpType = "T";
                            oneTimePasswordDialog.setTitle(getString(R.string.enterprise_one_time_password_title_software_token));
                            oneTimePasswordDialog.show();
                        }
                    });

                    return;
                }

                // This is reached when no branch returned. For example, detail "N" with an unknown
                // category logs in at once, with no one-time password.
                requestTask = new RequestTask();
                requestTask.execute("13",
                        DataFeed.getLoginUrl((MWinner) getApplication(), settings.getPrefix(), settings.getSuffix()));
            }
        }

        @Override
        public void onFailure(TradeRequest request, final Exception error) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null) progressDialog.dismiss();
                    if (loadingDialog != null) loadingDialog.dismiss();

                    oneTimePasswordInput.setText("");
                    showDialogById(18);
                }
            });
        }
    };

    /**
     * This handles the reply to request 513 sent from the button_confirm case of onClick(View).
     * The confirm button was disabled when that request was sent and is enabled again on both
     * result and failure.
     */
    protected CallbackAdapter changePasswordListener = new CallbackAdapter() {
        @Override
        public void onResult(TradeRequest request, Object data) {
            final Flagged info = (Flagged) data;
            if (progressDialog != null) progressDialog.dismiss();

            // The confirm button is enabled again before the dirty check, so the user can retry
            // after either an error or a success.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    confirmButton.setEnabled(true);
                }
            });

            // Server text wins when it is present. Otherwise the value is scanned for ERR001 to
            // ERR010 in order and the first contained code picks its string, so "code ERR003"
            // shows err_003. With no code found, the message field is shown.
            if (info.isDirty()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String message;

                        if (info.getText() != null) {
                            message = info.getText();
                        } else {
                            if (info.getValue().toString().contains("ERR001")) {
                                message = getString(R.string.enterprise_error_change_password_error_err_001);
                            } else if (info.getValue().toString().contains("ERR002")) {
                                message = getString(R.string.enterprise_error_change_password_error_err_002);
                            } else if (info.getValue().toString().contains("ERR003")) {
                                message = getString(R.string.enterprise_error_change_password_error_err_003);
                            } else if (info.getValue().toString().contains("ERR004")) {
                                message = getString(R.string.enterprise_error_change_password_error_err_004);
                            } else if (info.getValue().toString().contains("ERR005")) {
                                message = getString(R.string.enterprise_error_change_password_error_err_005);
                            } else if (info.getValue().toString().contains("ERR006")) {
                                message = getString(R.string.enterprise_error_change_password_error_err_006);
                            } else if (info.getValue().toString().contains("ERR007")) {
                                message = getString(R.string.enterprise_error_change_password_error_err_007);
                            } else if (info.getValue().toString().contains("ERR008")) {
                                message = getString(R.string.enterprise_error_change_password_error_err_008);
                            } else if (info.getValue().toString().contains("ERR009")) {
                                message = getString(R.string.enterprise_error_change_password_error_err_009);
                            } else if (info.getValue().toString().contains("ERR010")) {
                                message = getString(R.string.enterprise_error_change_password_error_err_010);
                            } else {
                                message = info.getMessage();
                            }
                        }

                        showMessageDialog(null, message);
                    }
                });
            } else {
                // On success the stored password is cleared and saved, so the next login must use
                // the newly typed password.
                MWinner app = (MWinner) getApplication();
                Schedule account = app.getAccount();
                account.setSecond("");

                SettingsStore.saveEnterpriseAccount(EnterpriseLoginActivity.this, account);
                app.setAccount(account);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (changePasswordDialog != null) {
                            changePasswordDialog.dismiss();
                        }

                        passwordInput.setText("");
                        // Pressing OK on the success dialog sends login request "13" with the
                        // prefix and suffix already held in user info.
                        currentDialog =
                                AppUtils.createAlertDialog(EnterpriseLoginActivity.this, getString(R.string.enterprise_change_password),
                                        getString(R.string.enterprise_change_password_success), getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                ChartSettings settings = ((MWinner) getApplication()).getUserInfo();

                                                requestTask = new RequestTask();
                                                requestTask.execute("13",
                                                        DataFeed.getLoginUrl((MWinner) getApplication(), settings.getPrefix(), settings.getSuffix()));
                                            }
                                        });
                        currentDialog.show();
                    }
                });
            }
        }

        @Override
        public void onFailure(TradeRequest request, Exception error) {
            confirmButton.setEnabled(true);
            EnterpriseLoginActivity.super.onRequestFailed(request, error);
        }
    };

    /**
     * This handles the reply to request 526 from sendOneTimePassword. It repeats initListener's
     * expiry and auth-level checks using the values initListener stored, because those checks were
     * skipped when the category branch opened the dialog.
     */
    protected CallbackAdapter oneTimePasswordListener = new CallbackAdapter() {
        @Override
        public void onResult(TradeRequest request, Object data) {
            if (progressDialog != null) progressDialog.dismiss();
            if (loadingDialog != null) loadingDialog.dismiss();

            ContractData records = (ContractData) data;

            // A rejected code shows the server error and stops TradingService. The one-time
            // password dialog stays open for another try.
            if (records.isDirty()) {
                EnterpriseLoginActivity.super.showResponseError(records.getMessage(), records.getText());

                Intent intent = new Intent(EnterpriseLoginActivity.this,
                        TradingService.class);
                stopService(intent);
            } else {
                MWinner app = (MWinner) getApplication();
                Schedule account = app.getAccount();
                account.setName(records.getIdentifier());

                // Detail "1" again forces the change-password prompt before the flags or the
                // hidden state are updated.
                if ("1".equalsIgnoreCase(records.getDetail())) {
                    showChangePasswordPrompt();
                    return;
                } else {
                    account.setFlags(records.getWarning());
                    account.setHidden(records.getExtra().equals("0"));

                    // This uses initListener's passwordExpiryDays and authLevel. When neither
                    // check matches, the login request is sent and the one-time password dialog is
                    // closed last.
                    if ((!passwordExpiryDays.equals("")) && authLevel.equals("1")) {
                        showPasswordExpiryDialog(passwordExpiryDays);
                    } else if (Integer.parseInt(authLevel) >= 2) {
                        showChangePasswordPrompt();
                    } else {
                        ChartSettings settings = app.getUserInfo();

                        requestTask = new RequestTask();
                        requestTask.execute("13",
                                DataFeed.getLoginUrl((MWinner) getApplication(), settings.getPrefix(), settings.getSuffix()));
                        oneTimePasswordDialog.dismiss();
                    }
                }
            }
        }

        // The failure path matches initListener's: it clears the code field and shows dialog 18 on
        // the UI thread.
        @Override
        public void onFailure(TradeRequest request, final Exception error) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null) progressDialog.dismiss();
                    if (loadingDialog != null) loadingDialog.dismiss();

                    oneTimePasswordInput.setText("");
                    showDialogById(18);
                }
            });
        }
    };

    /**
     * The receiver is built in the constructor and registered in onResume through listen with nine
     * action strings, which must match the senders exactly.
     */
    private BroadcastReceiver receiver;

    /**
     * The constructor only builds the receiver. The receiver reads application state at the moment
     * each broadcast arrives, not when it is built.
     */
    public EnterpriseLoginActivity() {
        // Registered by onResume
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Intents without an action are ignored.
                String action = intent.getAction();
                if (action == null) {
                    return;
                }

                // When either side connects with the foreground flag set, the flag is cleared and
                // the pending new password is sent as a change-password request. Otherwise an
                // EBROKER connect asks for a login and a TOPTRADER connect asks for a session.
                if (action.equals("com.valletro.abci.hk.action.EBROKER_CONNTECTED")
                        || action.equals("com.valletro.abci.hk.action.TOPTRADER_CONNTECTED")) {
                    MWinner app = (MWinner) getApplication();
                    Intent request;
                    if (app.isForeground()) {
                        app.setForeground(false);
                        request = new Intent();
                        request.setAction("com.valletro.abci.hk.action.EBROKER_CHANGE_PASSWORD_REQUEST");
                        // Setting the package limits delivery of the broadcast carrying the new
                        // password to receivers in this app's own package.
                        request.setPackage(context.getPackageName());
                        request.putExtra("message", pendingPassword);
                    } else {
                        request = new Intent();
                        request.setAction(action.equals("com.valletro.abci.hk.action.EBROKER_CONNTECTED")
                                ? "com.valletro.abci.hk.action.EBROKER_LOGIN"
                                : "com.valletro.abci.hk.action.TOPTRADER_GETSESSION");
                    }
                    context.sendBroadcast(request);
                } else if (action.equals("com.valletro.abci.hk.action.TOPTRADER_LOGIN_SUCCESS")) {
                    // A non-empty account code means a second password is needed, and the dialog
                    // shows only the positions the code names. An empty or null code goes straight
                    // to the login request.
                    MWinner app = (MWinner) getApplication();
                    Schedule account = app.getAccount();
                    ChartSettings settings = app.getUserInfo();

                    if (account.getCode() != null && !"".equals(account.getCode())) {
                        // The countdown is stopped first so that no timer tick touches the
                        // one-time password dialog while the second-password dialog is up.
                        clearSessionState();
                        try {
                            for (TextView textView : secondPasswordOrders) {
                                textView.setVisibility(View.INVISIBLE);
                            }

                            for (EditText editText : secondPasswordInputs) {
                                editText.setEnabled(false);
                            }

                            // Each digit is the 1-based position of a required character
                            for (int i = 0; i < account.getCode().length(); i++) {
                                // Code "258" enables indexes 1, 4 and 7 and shows their order
                                // labels. A digit 0 or 9 gives index -1 or 8, and a non-digit
                                // fails to parse. Either error throws into the catch below.
                                int index = Integer.parseInt("" + account.getCode().charAt(i)) - 1;
                                secondPasswordInputs.get(index).setEnabled(true);
                                secondPasswordOrders.get(index).setVisibility(View.VISIBLE);
                            }

                            for (EditText editText : secondPasswordInputs) {
                                editText.setText("");
                            }

                            secondPasswordDialog.show();
                        } catch (Exception e) {
                            requestTask = new RequestTask();
                            requestTask.execute("13",
                                    DataFeed.getLoginUrl((MWinner) getApplication(), settings.getPrefix(), settings.getSuffix()));
                        }
                    } else {
                        requestTask = new RequestTask();
                        requestTask.execute("13",
                                DataFeed.getLoginUrl((MWinner) getApplication(), settings.getPrefix(), settings.getSuffix()));
                    }
                } else if (action.equals("com.valletro.abci.hk.action.EBROKER_LOGIN_SUCCESS")) {
                    // type_id picks a follow-up mode. "-1" means register, "2" email code, "3" SMS
                    // code, "4" authenticator-app code and "5" software token. With no type_id, or
                    // any other value, the code below finishes the login.
                    String typeId = intent.getStringExtra("type_id");
                    String message = intent.getStringExtra("message");

                    if (typeId != null) {
                        // Register mode swaps the input area for the headline and relabels three
                        // buttons. Each button keeps its original label in its tag.
                        if ("-1".equals(typeId)) {
                            if (progressDialog != null) progressDialog.dismiss();
                            if (loadingDialog != null) loadingDialog.dismiss();

                            loginState = LoginState.REGISTER;
                            findViewById(R.id.layout_input).setVisibility(View.GONE);
                            findViewById(R.id.layout_headline).setVisibility(View.VISIBLE);
                            Button button = (Button) findViewById(R.id.button_login);
                            button.setTag(button.getText().toString());
                            button.setText(R.string.enterprise_2fa_register_button_register);
                            Button telButton = (Button) findViewById(R.id.layout_tel);
                            telButton.setTag(telButton.getText().toString());
                            telButton.setText(R.string.cancel);
                            Button aboutButton = (Button) findViewById(R.id.button_more);
                            aboutButton.setTag(aboutButton.getText().toString());
                            aboutButton.setText(R.string.enterprise_2fa_register_button_about);
                            return;
                        }

                        // The "message" extra is appended in parentheses after the hint text. A
                        // null extra would show as the word null.
                        if ("2".equals(typeId)) {
                            if (progressDialog != null) progressDialog.dismiss();
                            if (loadingDialog != null) loadingDialog.dismiss();

                            oneTimePasswordDialog.setTitle(getString(R.string.enterprise_2fa_title));
                            oneTimePasswordMessage.setText(R.string.enterprise_2fa_email_hints_1);
                            emailHintView.setText(getString(R.string.enterprise_2fa_email_hints_2) + " (" + message + ")");
                            emailHintView.setVisibility(View.VISIBLE);
                            oneTimePasswordDialog.show();
                            return;
                        }

                        if ("3".equals(typeId)) {
                            if (progressDialog != null) progressDialog.dismiss();
                            if (loadingDialog != null) loadingDialog.dismiss();

                            oneTimePasswordDialog.setTitle(getString(R.string.enterprise_2fa_title));
                            oneTimePasswordMessage.setText(R.string.enterprise_2fa_sms_hints_1);
                            emailHintView.setText(getString(R.string.enterprise_2fa_sms_hints_2) + " (" + message + ")");
                            emailHintView.setVisibility(View.VISIBLE);
                            oneTimePasswordDialog.show();
                            return;
                        }

                        // The authenticator-app mode has no second hint line, so the hint view is
                        // hidden.
                        if ("4".equals(typeId)) {
                            if (progressDialog != null) progressDialog.dismiss();
                            if (loadingDialog != null) loadingDialog.dismiss();

                            oneTimePasswordDialog.setTitle(getString(R.string.enterprise_2fa_title));
                            oneTimePasswordMessage.setText(R.string.enterprise_2fa_google_authenticator_hints_1);
                            emailHintView.setVisibility(View.GONE);
                            oneTimePasswordDialog.show();
                            return;
                        }

                        // Any status other than 0, -1 or -2 sends an EBROKER query-login broadcast
                        // and shows the token dialog. Those three values instead switch the screen
                        // to RESEND mode.
                        if ("5".equals(typeId)) {
                            if (progressDialog != null) progressDialog.dismiss();
                            if (loadingDialog != null) loadingDialog.dismiss();

                            String status = intent.getStringExtra("status");
                            // A missing status extra is null, matches none of the three values,
                            // and so takes the query branch.
                            if (!"0".equals(status) && !"-1".equals(status) && !"-2".equals(status)) {
                                Intent query = new Intent();
                                query.setAction("com.valletro.abci.hk.action.EBROKER_QUERY_LOGIN");
                                sendBroadcast(query);
                                oneTimePasswordDialog.setTitle(getString(R.string.enterprise_2fa_title));
                                oneTimePasswordMessage.setText(R.string.enterprise_2fa_software_token_hints_1);
                                emailHintView.setVisibility(View.GONE);
                                oneTimePasswordDialog.show();
                            } else {
                                loginState = LoginState.RESEND;
                                findViewById(R.id.layout_input).setVisibility(View.GONE);
                                findViewById(R.id.layout_headline).setVisibility(View.VISIBLE);
                                Button button = (Button) findViewById(R.id.button_login);
                                button.setTag(button.getText().toString());
                                button.setText(R.string.enterprise_2fa_register_button_resend);
                                Button telButton = (Button) findViewById(R.id.layout_tel);
                                telButton.setTag(telButton.getText().toString());
                                telButton.setText(R.string.cancel);
                                Button aboutButton = (Button) findViewById(R.id.button_more);
                                aboutButton.setTag(aboutButton.getText().toString());
                                aboutButton.setText(R.string.enterprise_2fa_register_button_about);
                            }
                            return;
                        }
                    }

                    // The login succeeded without a follow-up mode. The prefix is taken from the
                    // account and the suffix is the MD5 of the stored password.
                    MWinner app = (MWinner) getApplication();
                    Schedule account = app.getAccount();
                    ChartSettings settings = app.getUserInfo();
                    settings.setPrefix(account.getPrefix());
                    // A null stored password would be passed to md5Hex here, so the account is
                    // expected to hold the typed password at this point.
                    settings.setSuffix(AppUtils.md5Hex(account.getSecond()));
                    app.setUserInfo(settings);

                    // If a password reminder came with the success, it is rebroadcast as the
                    // reminder action, which this same receiver handles below by starting
                    // PasswordRemindTask. Otherwise the login request is sent now.
                    String reminder = intent.getStringExtra("password_reminder");
                    String reminderOption = intent.getStringExtra("password_reminder_option");
                    if (reminder != null) {
                        Intent reminderIntent = new Intent();
                        reminderIntent.setAction("com.valletro.abci.hk.action.EBROKER_CHANGE_PASSWORD_REMINDER");
                        reminderIntent.putExtra("password_reminder", reminder);
                        reminderIntent.putExtra("password_reminder_option", reminderOption);
                        sendBroadcast(reminderIntent);
                    } else {
                        requestTask = new RequestTask();
                        requestTask.execute("13",
                                DataFeed.getLoginUrl((MWinner) getApplication(), settings.getPrefix(), settings.getSuffix()));
                    }
                } else if (action.equals("com.valletro.abci.hk.action.EBROKER_PASSWORD_REMIND_RESPONSE")) {
                    if (progressDialog != null) progressDialog.dismiss();

                    ChartSettings settings = ((MWinner) getApplication()).getUserInfo();
                    requestTask = new RequestTask();
                    requestTask.execute("13",
                            DataFeed.getLoginUrl((MWinner) getApplication(), settings.getPrefix(), settings.getSuffix()));
                } else if (action.equals("com.valletro.abci.hk.action.EBROKER_CHANGE_PASSWORD_RESPONSE")) {
                    if (progressDialog != null) progressDialog.dismiss();

                    // An error shows its message, and dismissing it reopens the change-password
                    // dialog so the user can try again without reopening the flow.
                    if (intent.getStringExtra("error_code") != null) {
                        showErrorDialogWithListener(intent.getStringExtra("error_message"), new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (changePasswordDialog != null) {
                                    changePasswordDialog.show();
                                }
                            }
                        });
                    } else {
                        // True only when the form was opened by the change-password-dialog
                        // broadcast. In that case OK carries on into login request "13".
                        if (changePasswordRequested) {
                            currentDialog = AppUtils.createAlertDialog(EnterpriseLoginActivity.this, getString(R.string.enterprise_change_password),
                                    getString(R.string.enterprise_change_password_success), getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            ChartSettings settings = ((MWinner) getApplication()).getUserInfo();
                                            requestTask = new RequestTask();
                                            requestTask.execute("13",
                                                    DataFeed.getLoginUrl((MWinner) getApplication(), settings.getPrefix(), settings.getSuffix()));
                                        }
                                    });
                            currentDialog.show();
                        } else {
                            showTitledMessage(getString(R.string.enterprise_change_password),
                                    getString(R.string.enterprise_change_password_success));
                        }

                        if (passwordInput != null) {
                            passwordInput.setText("");
                        }
                        changePasswordRequested = false;
                    }
                } else if (action.equals("com.valletro.abci.hk.action.EBROKER_RESEND_CODE_RESPONSE")) {
                    // Only in RESEND mode does this click the tel layout, which onClick routes to
                    // its layout_tel case.
                    if (loginState == LoginState.RESEND) {
                        telLayout.performClick();
                    }
                } else if (action.equals("com.valletro.abci.hk.action.EBROKER_CHANGE_PASSWORD_REMINDER")) {
                    if (progressDialog != null) progressDialog.dismiss();
                    if (loadingDialog != null) loadingDialog.dismiss();
                    if (oneTimePasswordDialog != null) oneTimePasswordDialog.dismiss();

                    String reminder = intent.getStringExtra("password_reminder");
                    String reminderOption = intent.getStringExtra("password_reminder_option");
                    passwordRemindTask = new PasswordRemindTask();
                    passwordRemindTask.execute("", reminder, reminderOption);
                } else if (action.equals("com.valletro.abci.hk.action.EBROKER_CHANGE_PASSWORD_DIALOG")
                        && changePasswordDialog != null) {
                    resetChangePasswordForm();
                    changePasswordDialog.show();
                    changePasswordRequested = true;
                }
            }
        };
    }

    /**
     * The only cases that fall through to startActivity are the tel and more cases. Every other
     * case returns, or hands off to the base class.
     */
    @Override
    public void onClick(View v) {
        MWinner app = (MWinner) getApplication();
        Schedule account = app.getAccount();
        Intent intent = null;

        switch (v.getId()) {
            case R.id.layout_tel:
                Uri uri = Uri.parse("tel:55501234");
                intent = new Intent(Intent.ACTION_DIAL, uri);
                break;
            case R.id.text_view_type:
                typeSpinner.performClick();
                return;
            // A login tap saves the form, then starts ServerTimeSyncTask. That task starts
            // InitTask, which calls requestServerInfo once its checks pass.
            case R.id.button_login:
                account.setEnabled(rememberCheckBox.isChecked());
                // The ID is trimmed and upper-cased before it is stored, so " ab12 " is saved as
                // "AB12".
                account.setPrefix(userIdInput.getText().toString().trim().toUpperCase());

                // The password is not trimmed. The stored value is replaced only when it differs
                // from the current one.
                String password = passwordInput.getText().toString();
                if (!password.equals(account.getSecond())) {
                    account.setSecond(password);
                }

                // The account is saved and set on the application before any network step, so the
                // receiver and listeners read the new values.
                SettingsStore.saveEnterpriseAccount(this, account);
                app.setAccount(account);

                // The progress dialog stays up until a listener or dialog path dismisses it.
                showProgress(R.string.login_in_progress);
                new ServerTimeSyncTask().execute(DataFeed.getServerTimeUrl());

                return;
            case R.id.check_box_remember:
                account.setEnabled(rememberCheckBox.isChecked());
                SettingsStore.saveEnterpriseAccount(this, account);
                app.setAccount(account);

                return;
            // A click on the row forwards to the checkbox, which then runs the check_box_remember
            // case and saves the flag.
            case R.id.layout_remember:
                rememberCheckBox.performClick();
                return;
            // Cancel closes the dialog and enables confirm again so the form works the next time
            // it opens.
            case R.id.button_cancel:
                if (changePasswordDialog != null) {
                    changePasswordDialog.dismiss();
                }

                changePasswordListener.cancel();
                confirmButton.setEnabled(true);
                return;
            // The keyboard is hidden first so it does not stay over the message or progress dialog
            // that follows.
            case R.id.button_confirm:
                InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(confirmPasswordInput.getWindowToken(), 0);

                String newPassword = newPasswordInput.getText().toString();
                String confirmPassword = confirmPasswordInput.getText().toString();

                // -1 means the input is valid. Any other value is used as a string resource id for
                // the message dialog.
                final int validation = AppUtils.validatePasswordInput(newPassword, confirmPassword);
                Runnable r;

                if (validation != -1) {
                    r = new Runnable() {
                        @Override
                        public void run() {
                            showMessageDialog(null, getString(validation));
                        }
                    };
                } else {
                    // change password request
                    TradeRequest request = super.getWebServer().createRequest(changePasswordListener);
                    // The change-password request sends language (2), account prefix (0), trimmed
                    // old password (26), untrimmed new password (27) and login id (54) as message
                    // 513.
                    request.setProperty(2, ResourceMappings.languageCodes[userSettings.getLanguage()].toUpperCase());
                    request.setProperty(0, ((MWinner) getApplication()).getAccount().getPrefix());
                    request.setProperty(26, oldPasswordInput.getText().toString().trim());
                    request.setProperty(27, newPassword);
                    request.setProperty(54, super.getLoginId());
                    super.sendRequest((short) 513, request);

                    // Confirm stays disabled until changePasswordListener answers, which blocks
                    // double submits.
                    confirmButton.setEnabled(false);
                    r = new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.show();
                        }
                    };
                }

                runOnUiThread(r);
                return;
            // Unlike showChangePasswordPrompt, this opens the form with both the ID and
            // old-password rows visible.
            case R.id.button_change:
                if (changePasswordDialog != null) {
                    changeIdContainer.setVisibility(View.VISIBLE);
                    oldPasswordContainer.setVisibility(View.VISIBLE);
                    changePasswordDialog.show();
                }

                return;
            // The LandingActivity message is picked from cancelledCodes by the saved language
            // index, so that array needs an entry for each language.
            case R.id.button_more:
                String message = EnterpriseConstants.cancelledCodes[userSettings.getLanguage()];
                intent = new Intent(this, LandingActivity.class);
                Bundle bundleA = new Bundle();
                bundleA.putString("message", message);
                intent.putExtra("bundle", bundleA);
                break;
            default:
                super.onClick(v);
                return;
        }

        // The intent is always set on the two paths that reach this line.
        startActivity(intent);
    }

    /**
     * A result carrying "flag" set to true resets the saved scroll position, opens the main menu
     * and closes the login screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data != null) {
            if (data.getBooleanExtra("flag", false)) {
                userSettings.setScrollPos(0);
                ChartSettingsStore.saveState(this, userSettings);
                AppUtils.openMainMenu(this, -1, false);
                finish();
            }
        }
    }

    /**
     * Every dialog is built before setContentView, and every lookup of a main-layout view comes
     * after it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A rooted device gets a message whose button finishes the activity. The rest of the setup
        // still runs behind the dialog.
        if (isDeviceRooted()) {
            currentDialog = AppUtils.createMessageDialog(this,
                    getString(R.string.enterprise_root_alert_message),
                    getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
            currentDialog.show();
        }

        Bundle bundle = getIntent().getBundleExtra("bundle");
        int menu = (bundle != null) ? bundle.getInt("main_menu", -1) : -1;

        // Unless it was opened with main_menu 101, the activity closes itself when the task's base
        // activity is SwitchActivity and the task holds more than one activity.
        if (menu != 101) {
            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(1);

            for (ActivityManager.RunningTaskInfo t : list) {
                int count = t.numActivities;
                String activity = t.baseActivity.getClassName();

                if ((count > 1) && "com.valletro.dzh.SwitchActivity".equals(activity)) {
                    finish();
                    return;
                }
            }
        }
        // The signature check runs before AppInitializer.init, and its dialog exits the process
        // when dismissed.
        checkAppSignature();
        AppInitializer.init(this);

        // Setup change password dialog start here
        LayoutInflater factory = LayoutInflater.from(this);
        // The change-password form is inflated once and reused. Its confirm and cancel buttons
        // send clicks to onClick(View).
        final View editTextView = factory.inflate(R.layout.enterprise_edit_text_password, null);
        changeIdContainer = editTextView.findViewById(R.id.layout_change_password_id_container);
        oldPasswordContainer = editTextView.findViewById(R.id.layout_change_password_old_pwd_container);
        changeUserIdInput = (EditText) editTextView.findViewById(R.id.edit_text_user_id);
        oldPasswordInput = (EditText) editTextView.findViewById(R.id.edit_text_old_password);
        newPasswordInput = (EditText) editTextView.findViewById(R.id.edit_text_password);
        confirmPasswordInput = (EditText) editTextView.findViewById(R.id.edit_text_confirm_password);
        descriptionView = (TextView) editTextView.findViewById(R.id.text_view_desp);
        methodView = (TextView) editTextView.findViewById(R.id.text_view_method);
        buttonLayout = (LinearLayout) editTextView.findViewById(R.id.linear_layout_button);
        confirmButton = (Button) editTextView.findViewById(R.id.button_confirm);
        cancelButton = (Button) editTextView.findViewById(R.id.button_cancel);

        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        buttonLayout.setVisibility(View.VISIBLE);

        // build a dialog
        changePasswordDialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.enterprise_change_password)).setView(editTextView).create();
        // Dismissing the dialog clears all four fields, so a reopened form never shows old input.
        changePasswordDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                changeUserIdInput.setText("");
                oldPasswordInput.setText("");
                newPasswordInput.setText("");
                confirmPasswordInput.setText("");
            }
        });
        // Setup change password dialog end here

        // Setup OneTimePassword start here
        final View oneTimePasswordEditTextView = factory.inflate(R.layout.enterprise_edit_text_one_time_password, null);
        oneTimePasswordInput = (EditText) oneTimePasswordEditTextView.findViewById(R.id.edit_text_one_time_password);
        // The positive button is labelled cancel and the negative button is labelled confirm.
        // countdownRunnable and the show listener both treat BUTTON_NEGATIVE as confirm. The
        // dialog cannot be cancelled with back.
        oneTimePasswordDialog = new AlertDialog.Builder(this)
                .setView(oneTimePasswordEditTextView)
                .setPositiveButton(R.string.cancel, null)
                .setNegativeButton(R.string.confirm, null).setCancelable(false).create();
        oneTimePasswordDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Listeners set here keep the buttons from dismissing the dialog on their own
                AlertDialog dialog2 = (AlertDialog) dialog;
                // Confirm sends the typed code with the current otpType. The reply comes to
                // oneTimePasswordListener.
                Button sendOneTimePasswordBtn = dialog2.getButton(AlertDialog.BUTTON_NEGATIVE);
                sendOneTimePasswordBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String otp = oneTimePasswordInput.getText().toString();
                        sendOneTimePassword(otp);
                        secondPasswordDialog.dismiss();
                    }
                });

                // Cancel clears both the code and the main password and closes every progress
                // dialog, which abandons this login attempt.
                Button cancelButton = dialog2.getButton(AlertDialog.BUTTON_POSITIVE);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        oneTimePasswordInput.setText("");
                        passwordInput.setText("");
                        oneTimePasswordDialog.dismiss();

                        if (progressDialog != null) progressDialog.dismiss();
                        if (loadingDialog != null) loadingDialog.dismiss();
                    }
                });
            }
        });

        // Each of the eight second-password fields gets a watcher that moves focus on after a
        // character is typed.
        final View secondPasswordEditTextView = factory.inflate(R.layout.enterprise_edit_text_second_password, null);
        final int[] secondPasswordIds = new int[]{R.id.edit_text_second_pwd_1, R.id.edit_text_second_pwd_2,
                R.id.edit_text_second_pwd_3, R.id.edit_text_second_pwd_4, R.id.edit_text_second_pwd_5,
                R.id.edit_text_second_pwd_6, R.id.edit_text_second_pwd_7, R.id.edit_text_second_pwd_8};
        for (int i = 0; i < secondPasswordIds.length; i++) {
            EditText editText = (EditText) secondPasswordEditTextView.findViewById(secondPasswordIds[i]);
            // For example, with positions 2, 5 and 8 enabled, typing into position 2 records it as
            // focused and position 5 as next. With no later enabled field, focus goes back to the
            // same field.
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // When a field is emptied the method returns, so focus stays put.
                    if (s.length() > 0) {
                        boolean focused = false;
                        focusedInput = null;
                        nextInput = null;

                        // Move the focus on to the next enabled input
                        for (EditText et : secondPasswordInputs) {
                            if (focused && et.isEnabled()) {
                                nextInput = et;
                                break;
                            }

                            if (et.isFocused()) {
                                focusedInput = et;
                                secondPasswordHint.requestFocus();
                                focused = true;
                            }
                        }
                    } else {
                        return;
                    }

                    // Focus changes are posted to run after the current text change finishes. The
                    // hint view holds focus until then.
                    secondPasswordHint.post(new Runnable() {
                        @Override
                        public void run() {
                            if (focusedInput != null) {
                                focusedInput.requestFocus();
                                focusedInput = null;
                            }

                            if (nextInput != null) {
                                nextInput.requestFocus();
                                nextInput = null;
                            }
                        }
                    });
                }
            });

            // Fields are added in id order, which keeps list index equal to position minus one.
            secondPasswordInputs.add(editText);
        }

        final int[] secondPasswordOrderIds = new int[]{R.id.text_view_second_pwd_order_1, R.id.text_view_second_pwd_order_2,
                R.id.text_view_second_pwd_order_3, R.id.text_view_second_pwd_order_4, R.id.text_view_second_pwd_order_5,
                R.id.text_view_second_pwd_order_6, R.id.text_view_second_pwd_order_7, R.id.text_view_second_pwd_order_8};
        for (int i = 0; i < secondPasswordOrderIds.length; i++) {
            TextView textView = (TextView) secondPasswordEditTextView.findViewById(secondPasswordOrderIds[i]);
            secondPasswordOrders.add(textView);
        }
        // The hint text is read as HTML.
        secondPasswordHint = (TextView) secondPasswordEditTextView.findViewById(R.id.text_view_desp);
        secondPasswordHint.setText(Html.fromHtml(getString(R.string.enterprise_input_second_password_hints)));
        // The positive button logs in and the negative button clears the fields. The dialog cannot
        // be cancelled, so it closes only through login or the show-listener handlers.
        secondPasswordDialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.enterprise_input_second_password_title))
                .setView(secondPasswordEditTextView)
                .setPositiveButton(R.string.enterprise_input_second_password_login, null)
                .setNegativeButton(R.string.enterprise_input_second_password_reset, null).setCancelable(false).create();
        secondPasswordDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Listeners set here keep the buttons from dismissing the dialog on their own
                AlertDialog dialog2 = (AlertDialog) dialog;
                Button loginBtn = dialog2.getButton(AlertDialog.BUTTON_POSITIVE);
                loginBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Enabled fields are joined in list order. Code "852" and code "258" both
                        // give position-2, then 5, then 8 characters.
                        String str = "";
                        EditText editText;

                        for (int i = 0; i < secondPasswordInputs.size(); i++) {
                            editText = secondPasswordInputs.get(i);
                            // Any empty enabled field shows an error and returns, and the dialog
                            // stays open.
                            if (editText.isEnabled()) {
                                if (editText.getText().length() > 0) {
                                    str += editText.getText();
                                } else {
                                    EnterpriseLoginActivity.super.showResponseError("", getString(R.string.enterprise_input_second_password_empty));
                                    return;
                                }
                            }
                        }

                        MWinner app = (MWinner) getApplication();
                        Schedule account = app.getAccount();
                        // The joined characters are stored on the account before the TOPTRADER
                        // second-password broadcast is sent.
                        account.setThird(str);

                        Intent intent = new Intent();
                        intent.setAction("com.valletro.abci.hk.action.TOPTRADER_SECOND_PASSWORD");

                        sendBroadcast(intent);
                        secondPasswordDialog.dismiss();
                    }
                });

                Button cancelBtn = dialog2.getButton(AlertDialog.BUTTON_NEGATIVE);
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reset clears every field, enabled or not, and moves focus to the hint.
                        for (EditText editText : secondPasswordInputs) {
                            editText.setText("");
                        }

                        secondPasswordHint.requestFocus();
                    }
                });
            }
        });

        super.setDismissListener(dismissToLoginListener);
        super.setDismissListener(emptyDismissListener);
        // The main layout is set after the dialogs are built. Every findViewById below depends on
        // it.
        setContentView(R.layout.enterprise_login);

        // Session cookies are removed so web content opened later starts without an earlier
        // session.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeSessionCookie();

        // If the package info cannot be read, the version label shows an empty version.
        String version = "";
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);

            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        TextView textView = (TextView) findViewById(R.id.text_view_version);
        textView.setText(getString(R.string.enterprise_login_version) + " " + version);

        userSettings = ChartSettingsStore.loadViewState(this);

        // A stored -1 means the theme or colour was never chosen, so 0 is saved as the default.
        if (userSettings.getTheme() == -1) {
            userSettings.setTheme(0);
            ChartSettingsStore.saveTheme(this, userSettings);
        }

        if (userSettings.getUpDownColor() == -1) {
            userSettings.setUpDownColor(0);
            ChartSettingsStore.saveSettings(this, userSettings);
        }

        MWinner app = (MWinner) getApplication();
        ChartSettings userInfo = app.getUserInfo();

        // User info and account come from storage only when the application does not already hold
        // them.
        if (userInfo == null) {
            app.setUserInfo(ChartSettingsStore.loadChartSettings(this));
        }

        Schedule account = app.getAccount();

        if (account == null) {
            account = SettingsStore.loadEnterpriseAccount(this);
            app.setAccount(account);
        }

        userIdInput = (EditText) findViewById(R.id.edit_text_user_id);

        passwordInput = (EditText) findViewById(R.id.edit_text_password);
        passwordInput.setOnFocusChangeListener(this);

        loginButton = (Button) findViewById(R.id.button_login);
        loginButton.setOnClickListener(this);

        rememberLayout = findViewById(R.id.layout_remember);
        rememberLayout.setOnClickListener(this);

        rememberCheckBox = (CheckBox) findViewById(R.id.check_box_remember);
        rememberCheckBox.setOnClickListener(this);

        // With remember on, the saved ID fills the field. With it off, the saved ID is wiped from
        // storage.
        if (account.isEnabled()) {
            userIdInput.setText(account.getPrefix());
        } else {
            account.setPrefix("");
            SettingsStore.saveEnterpriseAccount(this, account);
        }

        rememberCheckBox.setChecked(account.isEnabled());

        telLayout = findViewById(R.id.layout_tel);
        telLayout.setOnClickListener(this);

        if (bundle != null) {
            String text = bundle.getString("message");

            if (text != null) {
                showMessageDialog(null, text);
            }
        }

        // The more button is wired only when cancelledCodes has entries. Otherwise moreButton
        // stays null.
        if (EnterpriseConstants.cancelledCodes.length > 0) {
            moreButton = (Button) findViewById(R.id.button_more);
            moreButton.setOnClickListener(this);
        }

        // Skip advertisement page if user logout
        boolean isLogOut = false;
        if (bundle != null)
            isLogOut = bundle.getBoolean("is_logout", false);

        // The ad layout is shown unless the screen was opened with is_logout set to true.
        if (findViewById(R.id.layout_ad) != null && !isLogOut) {
            findViewById(R.id.layout_ad).setVisibility(View.VISIBLE);
            loginStartTime = System.currentTimeMillis();

            // On a rooted device an alert built from EnterpriseConstants is shown instead of the
            // timed hide, and dismissing it finishes the activity.
            if (isDeviceRooted()) {
                String title = getString(EnterpriseConstants.orderIdsA[0]);
                int messageId = EnterpriseConstants.orderIdsB[0];

                currentDialog = AppUtils.createAlertDialog(this, title, getString(messageId), getString(R.string.ok), null);
                currentDialog.setOnDismissListener(this);
                currentDialog.show();
            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                // The ad stays up for 2000 ms counted from loginStartTime. If 300 ms had already
                // passed the delay would be 1700, and a negative result is clamped to 0.
                long duration = 2000 - (System.currentTimeMillis() - loginStartTime);

                if (duration < 0) {
                    duration = 0;
                }

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.layout_ad).setVisibility(View.INVISIBLE);
                    }
                }, duration);
            } else {
                // Below KitKat an alert built from EnterpriseConstants is shown, and dismissing it
                // finishes the activity.
                String title = getString(EnterpriseConstants.orderIdsA[3]);
                int messageId = EnterpriseConstants.orderIdsB[3];

                currentDialog = AppUtils.createAlertDialog(this, title, getString(messageId), getString(R.string.ok), null);
                currentDialog.setOnDismissListener(this);
                currentDialog.show();
            }
        }

        // Debug mode is set before loadIfNeeded is called.
        SpreadManager.getInstance().setDebug(true);
        SpreadManager.getInstance().loadIfNeeded();
    }

    /**
     * The method returns true without adding any items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * The file name is appended directly to each directory prefix, so "su" is tried as "/sbin/su"
     * and so on. The loop stops at the first hit, and an empty name tests the directories
     * themselves.
     */
    public static boolean isRootFileExists(String file) {
        boolean exists = false;
        String[] paths = new String[]{"/sbin/", "/system/bin/", "/system/xbin/", "/data/local/xbin/", "/data/local/bin/", "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/"};

        for (String path : paths) {
            File f = new File(path + file);

            if (f.exists()) {
                exists = true;
                break;
            }
        }

        return exists;
    }

    /**
     * The result rests only on whether an "su" file exists in one of the listed directories.
     */
    public static boolean isDeviceRooted() {
        return isRootFileExists("su");
    }

    /**
     * The method returns a string resource id for the first failed check, or -1 if all pass. ""
     * fails as missing, "é1" as non-ASCII and "abc" with "abd" as a mismatch, while "abc" with
     * "abc" returns -1.
     */
    private int validateNewPassword(String newPasswordText, String confirmPassText) {
        if (newPasswordText.equals("")) {
            return R.string.enterprise_enter_new_password;
        } else if (confirmPassText.equals("")) {
            return R.string.enterprise_enter_confirm_new_password;
        } else if (!newPasswordText.matches("\\A\\p{ASCII}*\\z")) //only ASCII characters allowed
        {
            return R.string.enterprise_invalid_input;
        } else if (!newPasswordText.equals(confirmPassText)) {
            return R.string.enterprise_password_not_match;
        }

        return -1;
    }

    /**
     * This is called from network callbacks, so the work is posted to the UI thread. The one-time
     * password, progress and loading dialogs are closed first.
     */
    private void showPasswordExpiryDialog(final String days) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (oneTimePasswordDialog != null) {
                    oneTimePasswordDialog.dismiss();
                }

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // Days "7" fills the "will expire" message with 7. Any value starting with "-",
                // such as "-3", shows the "expiring" message without a number.
                String passwordSoonToReminder =
                        days.startsWith("-") ? getString(R.string.iasia_password_expiring_reminder_message) : getString(R.string.iasia_password_will_expire_reminder_message, days.replace("-", ""));

                // The first button continues to login through changePasswordClickListener, and the
                // second opens the change-password prompt.
                currentDialog = AppUtils.createConfirmDialog(EnterpriseLoginActivity.this, passwordSoonToReminder,
                        getString(R.string.ebroker_password_expiring_reminder_ok), changePasswordClickListener, getString(R.string.ebroker_password_expiring_reminder_change_password_now),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showChangePasswordPrompt();
                            }
                        });
                currentDialog.show();
            }
        });
    }

    /**
     * The prompt runs on the UI thread. It hides the ID row, shows the old-password row and clears
     * any typed one-time password.
     */
    private void showChangePasswordPrompt() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (oneTimePasswordDialog != null) {
                    oneTimePasswordDialog.dismiss();
                    oneTimePasswordInput.setText("");
                }

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                if (changePasswordDialog != null) {
                    changePasswordShown = false;
                    changeIdContainer.setVisibility(View.GONE);
                    oldPasswordContainer.setVisibility(View.VISIBLE);
                    changePasswordDialog.show();
                }
            }
        });
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * The current dialog is dismissed, the countdown is stopped and both tracked tasks are
     * cancelled.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (currentDialog != null) {
            currentDialog.dismiss();
        }

        clearSessionState();

        if (initTask != null) {
            initTask.cancel(true);
            initTask = null;
        }

        if (versionCheckTask != null) {
            versionCheckTask.cancel(true);
            versionCheckTask = null;
        }
    }

    /** Stops the one-time password countdown. */
    private void clearSessionState() {
        handler2.removeCallbacks(countdownRunnable);
    }

    /**
     * The init request (525) carries account type, session id, language, device id, current time
     * and fixed client values. Its reply goes to initListener.
     */
    public void requestServerInfo() {
        TradeRequest request = super.getWebServer().createRequest(serverInfoListener);
        request.setProperty(2, ResourceMappings.languageCodes[userSettings.getLanguage()].toUpperCase());

        request = super.getWebServer().createRequest(initListener);
        // Property numbers are keys that the request encoder understands, and they must keep these
        // exact values.
        request.setProperty(0, super.getAccountType());
        request.setProperty(1, super.getSessionId());
        request.setProperty(2, ResourceMappings.languageCodes[userSettings.getLanguage()].toUpperCase());
        request.setProperty(50, null);
        request.setProperty(51, "");
        request.setProperty(61, "1.3.3");
        request.setProperty(64, AppUtils.getDeviceId());
        request.setProperty(22, AppUtils.formatCurrentTime());
        request.setProperty(23, "TSCI_ANDROID");
        request.setProperty(24, "1");
        request.setProperty(20, "MB");

        // Message codes and requests are paired by array index. Here one code goes with one
        // request.
        super.sendPackets(new short[]{525}, new TradeRequest[]{request});
    }

    /**
     * The progress dialog is shown before sending. The account name used as property 54 was set
     * from the contract identifier in initListener.
     */
    public void sendOneTimePassword(String otp) {

        if (progressDialog != null) {
            progressDialog.show();
        }

        // If no init response has set the name yet, whatever name the stored account already holds
        // is sent.
        String customId = ((MWinner) getApplication()).getAccount().getName();
        TradeRequest request = super.getWebServer().createRequest(oneTimePasswordListener);
        request.setProperty(0, super.getAccountNo());
        request.setProperty(1, otp);
        request.setProperty(30, otpType);
        request.setProperty(2, ResourceMappings.languageCodes[userSettings.getLanguage()].toUpperCase());
        request.setProperty(54, customId);
        super.sendRequest((short) 526, request);
    }

    /**
     * The empty body means nothing runs on user interaction for this screen, and the superclass
     * method is not called.
     */
    @Override
    public void onUserInteraction() {
    }

    /**
     * The task fetches text from the pendingCodes entry for the current language. Any error
     * returns null and leaves methodView unchanged.
     */
    public class NoticeLoadTask extends BackgroundTask<Boolean, Void, String> {
        @Override
        protected String doInBackground(Boolean... arg0) {
            try {
                MWinner app = (MWinner) getApplication();
                return AppUtils.httpGet(app, EnterpriseConstants.pendingCodes[userSettings.getLanguage()]);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String text) {
            if (text == null) {
                return;
            }
            methodView.setText(text);
        }
    }

    /**
     * The receiver is registered on every resume. The version check runs again each time, which
     * can set versionChecked.
     */
    @Override
    protected void onResume() {
        super.onResume();
        listen(receiver, "com.valletro.abci.hk.action.EBROKER_CONNTECTED", "com.valletro.abci.hk.action.TOPTRADER_CONNTECTED", "com.valletro.abci.hk.action.TOPTRADER_LOGIN_SUCCESS", "com.valletro.abci.hk.action.EBROKER_LOGIN_SUCCESS",
                "com.valletro.abci.hk.action.EBROKER_PASSWORD_REMIND_RESPONSE", "com.valletro.abci.hk.action.EBROKER_CHANGE_PASSWORD_RESPONSE", "com.valletro.abci.hk.action.EBROKER_RESEND_CODE_RESPONSE",
                "com.valletro.abci.hk.action.EBROKER_CHANGE_PASSWORD_REMINDER", "com.valletro.abci.hk.action.EBROKER_CHANGE_PASSWORD_DIALOG");

        // A new task object is created each time, because the previous one may already have run.
        versionCheckTask = new VersionCheckTask();
        versionCheckTask.execute(0, 0);

        MWinner app = (MWinner) getApplication();

        // With the foreground flag set, the change-password form is reset and shown again on
        // return.
        if (app.isForeground()) {
            dismissToLoginListener.onDismiss(null);
        }
    }

    /**
     * The check runs only from API 28 on. It takes a SHA-1 of each signing certificate,
     * Base64-encodes it without newlines and compares it, ignoring case, with a fixed value. Any
     * exception skips the check.
     */
    private void checkAppSignature() {
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                SigningInfo signingInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES).signingInfo;
                Signature[] signatures = signingInfo.getApkContentsSigners();
                MessageDigest md = MessageDigest.getInstance("SHA");
                String appSignature = "";

                for (Signature signature : signatures) {
                    // digest() resets the MessageDigest after each call. With several signers,
                    // only the last signer's hash is left for the comparison.
                    md.update(signature.toByteArray());
                    appSignature = new String(Base64.encode(md.digest(), Base64.DEFAULT));
                    appSignature = appSignature.replace("\n", "");
                }

                // An empty result is never compared, so a package with no signers passes. Any
                // other mismatch shows the error dialog.
                if (!appSignature.isEmpty() && !appSignature.equalsIgnoreCase("as1cwVvmu6jdddh/ykhlu4a9atc=")) {
                    currentDialog = AppUtils.createMessageDialog(this,
                            getString(R.string.error_hijack_detected),
                            getString(R.string.ok), null);

                    // Dismissing the dialog exits the process rather than just finishing the
                    // activity.
                    currentDialog.setOnDismissListener(dialog -> System.exit(0));
                    currentDialog.show();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * This task sets up the proxy, migrates old stored settings once and confirms the data link.
     * onPostExecute then gates the login on versionChecked.
     */
    private class InitTask extends BackgroundTask<Integer, Integer, Integer> {
        /**
         * Over Wi-Fi the proxy host is cleared and the port set to 0. Otherwise the system default
         * proxy host and port are used, and a port of -1 (no proxy) becomes 80.
         */
        public void configureProxy() {
            final MWinner app = (MWinner) getApplication();
            String name = AppUtils.getNetworkName(app);
            app.setNotice(name);

            int s;

            // The network name is also stored through setNotice before the branch, so it is
            // recorded either way.
            if (name.equals("wifi")) {
                app.setUserName(null);
                s = 0;
            } else {
                app.setUserName(Proxy.getDefaultHost());
                app.setSourceType(Proxy.getDefaultPort());

                // A default port of 0 or more keeps that port. Only a negative port falls through
                // to 80.
                if (app.getSourceType() >= 0) {
                    return;
                }

                s = 80;
            }

            app.setSourceType(s);
        }

        /**
         * Index 2 marks the migration as done. It is saved before copying, so a failure partway is
         * not retried.
         */
        @Override
        protected Integer doInBackground(Integer... arg0) {
            MWinner app = (MWinner) getApplication();
            int selectedIndex = userSettings.getSelectedIndex();
            int count = -1;

            // Migrate settings from the old database once
            if (selectedIndex != 2) {
                userSettings.setSelectedIndex(2);
                ChartSettingsStore.saveSelectedIndex(app, userSettings);
                // The helper is built and closed before its static fields are read, because
                // settingValue and the code arrays are read straight after.
                new DatabaseHelper(app).close();

                if (DatabaseHelper.settingValue != -1) {
                    userSettings.setLanguage(DatabaseHelper.settingValue);
                    ChartSettingsStore.savePageSize(app, userSettings);
                }

                // Recent codes are walked from the last entry to the first. Non-numeric entries
                // are skipped, and the codes are saved after each addition.
                for (int i = DatabaseHelper.recentCodes.length - 1; i >= 0; i--) {
                    try {
                        userSettings.addRecentCode(Integer.parseInt(DatabaseHelper.recentCodes[i]));
                        ChartSettingsStore.saveRecentCodes(app, userSettings);
                    } catch (Exception e) {

                    }
                }

                for (int i = DatabaseHelper.favoriteCodes.length - 1; i >= 0; i--) {
                    try {
                        userSettings.addFavorite(Integer.parseInt(DatabaseHelper.favoriteCodes[i]));
                        ChartSettingsStore.saveFavorites(app, userSettings);
                    } catch (Exception e) {

                    }
                }
            }

            // The proxy is configured before the first HTTP request below.
            configureProxy();

            // Retries only on timeouts and unknown hosts
            while (count < 3) {
                // count starts at -1, so a run of timeouts tries at -1, 0, 1 and 2, which is four
                // attempts before the method returns null.
                try {
                    app.setQuoteLevel(0);
                    String url = DataFeed.getDataLinkVersionUrl();
                    String code = new String(AppUtils.httpGet(app, url));
                    ParamMap map = new ParamMap(code);

                    // The Version parameter must parse as an integer. Any other failure returns
                    // null at once with no retry, and the parsed value is discarded.
                    Integer.parseInt(map.getParam("Version"));

                    ipAddress = map.getParam("IP");

                    // Fixed endpoint strings are stored through the application setters, and the
                    // attempt then returns 0.
                    app.setServerAddress("http://logon.quotes.example/product/QWMobile/login/login.ashx");
                    app.setLocale("http://logon.quotes.example/product/QWMobile/login/getSessionID.ashx");
                    app.setClientId("http://www.quotes.example/apps/data/iphone/GetDelayQuoteCDF.ashx");
                    app.setDeviceId("http://www.quotes.example/apps/data/iphone/GetDelayTop20CDF.ashx");
                    app.setAppVersion("http://www.quotes.example/apps/data/iphone/GetDelayQuoteCDF.ashx");
                    app.setSessionKey("http://www.quotes.example/apps/data/iphone/GetDelayNewsHeadline.ashx");
                    app.setMarket("http://www.quotes.example/apps/data/iphone/GetDelayNewsContent.ashx");
                    app.setExchangeCode("http://mpdata.quotes.example/servlet/getMobileQuote");
                    app.setBrokerCode("http://mpdata.quotes.example/servlet/getMobileQuote");
                    app.setTradeCode("http://mpdata.quotes.example/servlet/getMobileQuote");
                    app.setAccountCode("http://www.quotes.example/apps/data/iphone/GetRTNewsHeadline.ashx");
                    app.setLoginToken("http://www.quotes.example/apps/data/iphone/GetRTNewsContent.ashx");
                    app.setStatusText("http://www.quotes.example/apps/data/iphone/GetDelayIndex.ashx");
                    app.setAuthToken("http://www.quotes.example/apps/data/iphone/GetStockSearch.ashx");
                    app.setSessionId("http://charts.quotes.example/servlet/Charts");
                    app.setWarning("http://www.quotes.example/EN/LTP/RTQuote.aspx");
                    app.setPrompt("http://www.quotes.example/TC/LTP/RTQuote.aspx");
                    app.setHint("http://www.quotes.example/SC/LTP/RTQuote.aspx");

                    return 0;
                } catch (SocketTimeoutException | UnknownHostException e) {
                    // Only timeouts and unknown hosts raise the count and loop again.
                    count++;
                } catch (Exception e) {
                    // Every other exception ends the task with null, which leads to the network
                    // error dialog.
                    return null;
                }
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(Integer result) {
            // A null result shows a network error, and because this activity is the dismiss
            // listener, closing it finishes the activity.
            if (result == null) {
                currentDialog =
                        AppUtils.createAlertDialog(EnterpriseLoginActivity.this, getString(R.string.network_error_title),
                                getString(R.string.network_error), getString(R.string.ok), null);
                currentDialog.setOnDismissListener(EnterpriseLoginActivity.this);
                currentDialog.show();
            } else {
                // The init request is sent only after a completed version check. Otherwise the
                // same finishing error is shown.
                if (versionChecked) {
                    requestServerInfo();
                } else {
                    currentDialog = AppUtils.createAlertDialog(EnterpriseLoginActivity.this, getString(R.string.network_error_title), getString(R.string.network_error),
                            getString(R.string.ok), null);
                    currentDialog.setOnDismissListener(EnterpriseLoginActivity.this);
                    currentDialog.show();
                }
            }
        }
    }

    private class VersionCheckTask extends BackgroundTask<Integer, Integer, Integer> {

        /**
         * The task reads a JSON document over HTTPS and stores two fields. Any failure returns
         * null and leaves the fields as they were.
         */
        @Override
        protected Integer doInBackground(Integer... params) {
            MWinner app = (MWinner) getApplication();

            try {
                String url = "https://apps.broker.example:8443/WebServer/mobileVersion.htm";
                String code = new String(AppUtils.fetchHttpsContent(url));
                JSONObject obj = new JSONObject(code);

                // Both keys must be present, or getString throws and neither value is read.
                latestAppVersion = obj.getString("android_app_version");
                playStoreUrl = obj.getString("playstore_url");

                return 0;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

        @Override
        protected void onPostExecute(Integer result) {
            String localAppVersion = null;
            try {
                localAppVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
            }

            // A missing local or server version skips the check, and versionChecked stays false.
            if (localAppVersion != null && latestAppVersion != null) {
                try {
                    // Only the first two dot-separated parts count. A version with a single part
                    // makes index 1 throw, which is caught and leaves versionChecked false.
                    float latest_version_divider1 = Float.parseFloat(latestAppVersion.split("\\.")[0]);
                    float latest_version_divider2 = Float.parseFloat(latestAppVersion.split("\\.")[1]);

                    float local_version_divider1 = Float.parseFloat(localAppVersion.split("\\.")[0]);
                    float local_version_divider2 = Float.parseFloat(localAppVersion.split("\\.")[1]);

                    // Latest "2.10" against local "2.9" compares 10 with 9 and asks for an update.
                    // "2.3.5" against "2.3.1" is treated as equal.
                    if ((latest_version_divider1 > local_version_divider1) ||
                            ((latest_version_divider1 == local_version_divider1) && (latest_version_divider2 > local_version_divider2))) {
                        currentDialog = AppUtils.createMessageDialog(EnterpriseLoginActivity.this, getString(R.string.enterprise_check_update),
                                getString(R.string.enterprise_update), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Uri uri = Uri.parse(playStoreUrl);
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        startActivity(intent);
                                    }
                                });
                        currentDialog.setOnDismissListener(EnterpriseLoginActivity.this);
                        currentDialog.show();
                    }

                    // The flag is set whether or not the update prompt appeared. Dismissing that
                    // prompt still finishes the activity.
                    versionChecked = true;

                } catch (Exception ignored) {

                }
            }
        }

    }

    /**
     * The task records the gap between server time and device time, then always starts InitTask.
     */
    private class ServerTimeSyncTask extends BackgroundTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... urls) {
            MWinner app = (MWinner) getApplication();
            try {
                // The body is taken as seconds, and appending "000" turns it into milliseconds, so
                // a body of 100 gives 100000. Any failure leaves the previous offset.
                long timestamp = Long.parseLong(new String(AppUtils.httpGet(app, urls[0])) + "000");
                AppUtils.serverTimeOffset = timestamp - System.currentTimeMillis();
            } catch (Exception e) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // InitTask starts whether or not the offset was updated.
            initTask = new InitTask();
            initTask.execute(0, 0);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Error, update and root dialogs share this listener, so closing any of them ends the screen.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        finish();
    }

    /**
     * Focusing the password field clears both the field and the saved password, so a stored
     * password is never shown or reused from the form.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if ((view.getId() == R.id.edit_text_password) && hasFocus) {
            MWinner app = (MWinner) getApplication();
            Schedule account = app.getAccount();
            passwordInput.setText("");
            account.setSecond("");

            SettingsStore.saveEnterpriseAccount(this, account);
            app.setAccount(account);
        }
    }

    /**
     * The new password is checked with validateNewPassword. If it passes, the change is sent
     * through TradingService or by broadcast, and if it fails the error is shown in the form.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        String newPassword = newPasswordInput.getText().toString();
        String confirmPassword = confirmPasswordInput.getText().toString();
        int res = validateNewPassword(newPassword, confirmPassword);

        if (res == -1) {
            if (progressDialog != null) {
                progressDialog.show();
            }
            MWinner app = (MWinner) getApplication();

            // With the foreground flag set, the password waits in pendingPassword until the
            // service connects. Otherwise the request broadcast goes out at once, limited to this
            // package.
            if (app.isForeground()) {
                Intent intent = new Intent(this, TradingService.class);
                pendingPassword = newPassword;
                startService(intent);
                dialog.dismiss();
            } else {
                Intent intent = new Intent();
                intent.setAction("com.valletro.abci.hk.action.EBROKER_CHANGE_PASSWORD_REQUEST");
                intent.setPackage(getPackageName());
                intent.putExtra("message", newPassword);
                sendBroadcast(intent);
            }
        } else {
            // The description is hidden while the error text is set, then shown again together
            // with the dialog.
            if (descriptionView != null) {
                descriptionView.setVisibility(View.GONE);
                descriptionView.setText(res);
            }

            // After 100 ms the change-password dialog is shown again with the error visible.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (descriptionView != null) {
                        descriptionView.setVisibility(View.VISIBLE);
                    }

                    changePasswordDialog.show();
                }
            }, 100);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * The chosen type sets the code text and the quote listener. Its name is saved as the product
     * id and its value as the product code.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        typeTextView.setText(typeList.get(position).getCode());
        MWinner app = (MWinner) getApplication();
        AccountRecord type = typeList.get(position);

        // The service field comes from the base class. Each save writes only the attribute set
        // just before it.
        app.setQuoteListener(type);
        service.setFormat(type.getName());
        SettingsStore.saveProductId(this, service);

        service.setLabel(type.getValue());
        SettingsStore.saveProductCode(this, service);
    }

    /**
     * For marker "55" the type list is replaced and the spinner re-selected. All other markers go
     * to the base class.
     */
    @Override
    public void onDataReceived(String marker, List<?> data) {
        if (marker.equals("55")) {
            typeList.clear();
            typeList.addAll((Collection<? extends AccountRecord>) data);

            // An empty list returns before the text or the selection changes.
            if (typeList.size() == 0) return;
            typeTextView.setText(typeList.get(0).getCode());

            // The first entry whose name and value match the saved format and label is selected,
            // such as index 2. With no match, index 0 is used.
            int index = 0;
            for (int i = 0; i < typeList.size(); i++) {
                AccountRecord type = typeList.get(i);

                if (service.getFormat().equals(type.getName()) && service.getLabel().equals(type.getValue())) {
                    index = i;
                    break;
                }
            }

            typeAdapter.notifyDataSetChanged();
            typeSpinner.setSelection(index);
        } else super.onDataReceived(marker, data);
    }

    /**
     * The form is cleared and shown again, and the main password field is emptied.
     */
    private void resetChangePasswordForm() {
        if (descriptionView != null) {
            descriptionView.setVisibility(View.GONE);
        }

        changeUserIdInput.setText("");
        oldPasswordInput.setText("");
        newPasswordInput.setText("");
        confirmPasswordInput.setText("");
        // The notice text is loaded only when pendingCodes has entries. Its result fills
        // methodView.
        if (EnterpriseConstants.pendingCodes.length > 0) {
            new NoticeLoadTask().execute(Boolean.TRUE);
        }

        // The dialog is shown even if it is already open, and the main password is cleared after
        // it.
        if (changePasswordDialog != null) {
            changePasswordDialog.show();
            passwordInput.setText("");
        }
    }
}
