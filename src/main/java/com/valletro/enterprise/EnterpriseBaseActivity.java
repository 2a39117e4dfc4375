package com.valletro.enterprise;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.valletro.abci.hk.R;
import com.valletro.dzh.BaseActivity;
import com.valletro.dzh.MWinner;

import app.common.AppUtils;
import app.common.SettingsStore;
import app.quote.Metric;
import app.quote.Schedule;
import app.trade.QuoteMarker;
import app.trade.TradeRequest;

import java.util.List;

/**
 * Base class for all enterprise activities.
 */
public class EnterpriseBaseActivity extends BaseActivity
{
    /** The String of the latest error message. null if the call is successful. */
    String errorMessage;
    String forcedLogoutMessage;
    String dialogTitle;

    protected static QuoteMarker currentUser;
    /** The service. */
    protected Metric service;

    /**
     * Get the login id.
     *
     * @return The login id. Empty if not logged in.
     */
    protected String getLoginId()
    {
        Schedule entry = ((MWinner) getApplication()).getAccount();

        // Callers get "" rather than null when no account is held, so string calls on the result
        // need no null check.
        if (entry == null)
            return "";
        return entry.getName();
    }

    /**
     * Get the account no.
     *
     * @return The account no. Empty if not logged in.
     */
    protected String getAccountNo()
    {
        Schedule entry = ((MWinner) getApplication()).getAccount();

        if (entry == null)
            return "";

        return entry.getFirst();
    }

    /**
     * Get the session of account.
     *
     * @return The session of account. Empty if not logged in.
     */
    protected String getSessionId()
    {
        Schedule entry = ((MWinner) getApplication()).getAccount();

        if (entry == null)
            return "";

        return entry.getSecond();
    }

    /**
     * Get the type of account.
     *
     * @return The type of account. Empty if not logged in.
     */
    protected String getAccountType()
    {
        Schedule entry = ((MWinner) getApplication()).getAccount();

        if (entry == null)
            return "";

        return entry.getPrefix();
    }

    /**
     * Returns true if the session is still valid.
     *
     * @return Whether the session is still valid. False if not logged in.
     */
    public boolean isSessionValid()
    {
        Schedule entry = ((MWinner) getApplication()).getAccount();

        if (entry == null)
            return false;

        return entry.isHidden();
    }

    /**
     * Handles any failure while performing a request.
     *
     * @param request The request.
     * @param exception The failure exception.
     */
    public void onRequestFailed(TradeRequest request, Exception exception)
    {
        if (progressDialog != null) progressDialog.dismiss();
        // Cleared so resultRunnable skips its message branch and picks the error from the network
        // state and lastException instead of showing an earlier message again.
        errorMessage = null;
        lastException = exception;
        // Removing before posting keeps at most one pending run, so quick repeated failures
        // produce one dialog that reflects the latest fields.
        handler.removeCallbacks(resultRunnable);
        handler.post(resultRunnable);
    }

    /**
     * Prepare for showing the message to inform the error in performing a request.
     *
     * @param message The error message.
     */
    public void showErrorMessage(String message)
    {
        if (progressDialog != null) progressDialog.dismiss();
        dialogTitle = getString(R.string.error);
        errorMessage = message;
        handler.removeCallbacks(resultRunnable);
        handler.post(resultRunnable);
    }

    /**
     * Prepare for showing the message to inform the error in performing a request.
     *
     * @param title The alert title.
     * @param message The error message.
     */
    public void showTitledMessage(String title, String message)
    {
        if (progressDialog != null) progressDialog.dismiss();
        dialogTitle = title;
        errorMessage = message;
        handler.removeCallbacks(resultRunnable);
        handler.post(resultRunnable);
    }

    /**
     * Force user to logout when other user has login to the same account.
     *
     * @param message Message for alert
     */
    public void showForcedLogoutMessage(String message)
    {
        if (progressDialog != null) progressDialog.dismiss();
        forcedLogoutMessage = message;
        handler.removeCallbacks(resultRunnable);
        handler.post(resultRunnable);
    }

    /**
     * To decide if display error or not
     *
     * @param code Error Code
     * @param message Error message
     */
    public void showResponseError(String code, String message)
    {
        // These codes mean the session was taken over. The code itself becomes the forced-logout
        // message. If the code is not one of these and message is null, nothing is shown.
        if ((code != null && code.equals("Another user login this account!")) ||
            (code != null && code.equals("SEE520")) || (code != null && code.equals("SEE506")))
            showForcedLogoutMessage(code);
        else if (message != null)
            showErrorMessage(message);
    }

    public void showAlertDialog(String pTitle, String pMessage)
    {
        // Showing a dialog on a finishing activity can fail with a bad window token, so the alert
        // is dropped.
        if (isFinishing())
            return;

        // The previous dialog is dismissed first so only one alert is on screen and its reference
        // is not lost.
        if (this.currentDialog != null)
        {
            currentDialog.dismiss();
            currentDialog = null;
        }

        DialogInterface.OnClickListener confirmbuttonListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Only the confirm button reaches onDialogDismissed. Cancel has no listener and
                // closes silently.
                onDialogDismissed();
            }
        };

        currentDialog = AppUtils.createIconDialog(this, pTitle, pMessage,
            android.R.drawable.ic_dialog_alert, getString(R.string.cancel), null, // Set null if no listener required
            getString(R.string.confirm), confirmbuttonListener);
        currentDialog.show();
    }

    public void onDialogDismissed()
    {
    }

    /** Handler for running the callbacks. */
    Handler handler = new Handler();

    /** The failure exception. */
    Exception lastException;

    /** Whether a dialog is closed and is linked to a pending transaction. */
    boolean dialogPending = false;

    /** The runnable for displaying an error message. */
    Runnable resultRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Branch order decides which dialog wins: an explicit message first, then forced
            // logout, then connectivity, then the generic error code.
            if (errorMessage != null)
            {
                // dialogPending routes the next message to the two-button alert once, then falls
                // back to the plain message dialog.
                if (dialogPending)
                {
                    showAlertDialog(dialogTitle, errorMessage);
                    dialogPending = false;
                }
                else
                    EnterpriseBaseActivity.super.showMessageDialog(dialogTitle, errorMessage);
            }
            else if (forcedLogoutMessage != null)
            {
                EnterpriseBaseActivity.super.performLogout(true);
            }
            else if (!AppUtils.isNetworkConnected(EnterpriseBaseActivity.this))
            {
                EnterpriseBaseActivity.super.showDialogById(12);
            }
            else if (lastException != null && lastException.getMessage() != null &&
                lastException.getMessage().contains("timed out"))
            {
                EnterpriseBaseActivity.super.showDialogById(13);
            }
            else
            {
                EnterpriseBaseActivity.super.showDialogById(8);
            }
        }
    };

    /**
     * Implementation of {@link android.app.Activity#onCreate}
     *
     * @see android.app.Activity#onCreate(Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Subclasses call super.onCreate first, so service is loaded before their own setup runs.
        service = SettingsStore.loadSettings(this);
        buildProgressDialog();
    }

    /**
     * Builds the progress dialog that the trade screens show and dismiss around their requests;
     * the base class drops it on every pause.
     */
    private void buildProgressDialog()
    {
        if (progressDialog == null)
        {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.loading));
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        buildProgressDialog();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        buildProgressDialog();
    }

    /** The receiver registered by listen; onPause unregisters it. */
    private BroadcastReceiver listening;

    /**
     * Registers the receiver for the given TradingService actions until the screen pauses.
     */
    protected void listen(BroadcastReceiver receiver, String... actions)
    {
        IntentFilter filter = new IntentFilter();
        for (String action : actions)
            filter.addAction(action);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(receiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        listening = receiver;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (listening != null)
        {
            unregisterReceiver(listening);
            listening = null;
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Drops any queued result so no dialog is shown for a destroyed activity.
        handler.removeCallbacks(resultRunnable);
    }

    /**
     * Ignores data updates.
     */
    @Override
    public void onDataReceived(String topic, List<?> result)
    {
    }
}
