/*
 * Deposit screen: it collects a currency, an amount and remarks, sends them as request 600, and
 * reports the outcome in dialogs. onCreate binds and sets up the views only when the application
 * has a server address; otherwise it opens the main menu instead. The currency label, the choice
 * dialog and selectedCurrency all share the index order of currencyNames. The transaction callback
 * sends failures and flagged error records through the base class, which posts its result runnable
 * to pick the dialog. A layout listener hides the bottom menu bar while the on-screen keyboard
 * appears open.
 */
package com.valletro.enterprise;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valletro.abci.hk.R;
import com.valletro.dzh.MWinner;

import app.common.AppUtils;
import app.common.CallbackAdapter;
import app.trade.BaseRecord;
import app.trade.Flagged;
import app.trade.TradeRequest;

import java.util.List;
import java.util.Vector;

/**
 * The Enterprise deposit look and feel of <b>Deposit</b> tab.
 */
@Deprecated
public class EnterpriseDepositActivity extends EnterpriseBaseActivity implements View.OnClickListener,
    DialogInterface.OnClickListener
{
    /**
     * This order fixes the indexes used by selectedCurrency, the adapter list and the dialog's
     * which argument; index 0 is the default that setupViews shows.
     */
    private static final int[] currencyNames = new int[] { R.string.enterprise_trading_hkd,
        R.string.enterprise_trading_cny, R.string.enterprise_trading_usd };

    private TextView currencyText;
    private EditText amountEdit;
    private EditText remarksEdit;
    private RelativeLayout currencyLayout;
    private Button confirmButton;

    private ArrayAdapter<String> currencyAdapter;
    /**
     * Filled from currencyNames in the same order, and backs currencyAdapter for the single-choice
     * dialog.
     */
    private List<String> currencyList = new Vector<String>();

    private int selectedCurrency = 0;

    /**
     * To bind UI control into variables.
     */
    private void bindViews()
    {
        currencyText = (TextView) this.findViewById(R.id.text_view_deposit_currency);
        amountEdit = (EditText) this.findViewById(R.id.edit_text_deposit_amount);
        remarksEdit = (EditText) this.findViewById(R.id.edit_text_deposit_remarks);
        currencyLayout = (RelativeLayout) this.findViewById(R.id.relative_layout_deposit_currency);
        confirmButton = (Button) this.findViewById(R.id.button_confirm);
    }

    /**
     * Confirm the deposit
     */
    private void submitDeposit()
    {
        // The value sent comes from the label text rather than from selectedCurrency; a label of
        // CNY, in any case, is sent as RMB.
        String currencyString = currencyText.getText().toString();
        if (currencyString.equalsIgnoreCase("CNY"))
        {
            currencyString = "RMB";
        }

        // The result arrives later through transactionCallback. Property 0 holds the account
        // number, which getAccountNo returns empty when nobody is logged in.
        TradeRequest request = super.getWebServer().createRequest(transactionCallback);
        request.setProperty(0, super.getAccountNo());
        request.setProperty(601, currencyString);
        request.setProperty(602, amountEdit.getText().toString());
        request.setProperty(603, remarksEdit.getText().toString());

        super.sendRequest((short) 600, request);
    }

    /**
     * Initialize the views
     */
    private void setupViews()
    {
        // Cleared first so that running setup again does not add the currencies twice.
        currencyList.clear();

        for (int i = 0; i < currencyNames.length; i++)
        {
            currencyList.add(getResources().getString(currencyNames[i]));
        }

        // Shows the first currency, which matches the initial selectedCurrency of 0.
        currencyText.setText(currencyList.get(0));

        currencyLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        currencyAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, currencyList);

        watchKeyboardVisibility();
    }

    /**
     * Holds the last keyboard state seen, so the menu bar changes only when that state flips.
     */
    boolean keyboardVisible = false;

    public void watchKeyboardVisibility()
    {
        final View content = getWindow().getDecorView().findViewById(android.R.id.content);
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                Rect r = new Rect();
                // r will be populated with the coordinates of your view that area visible.
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

                // Screen height minus the visible frame height. For example, a root of 1920 with a
                // visible frame of 1100 gives 820, which is above 100, so the keyboard counts as
                // shown.
                int heightDiff = content.getRootView().getHeight() - r.height();
                if (heightDiff > 100)
                { // if more than 100 pixels, its probably a keyboard...
                    // Visibility changes only on a transition, so repeated layout passes do not
                    // keep toggling the bottom bar. mainMenuBar may be null.
                    if (!keyboardVisible && mainMenuBar != null)
                        mainMenuBar.setVisibility(View.GONE);
                    keyboardVisible = true;
                }
                else
                {
                    if (keyboardVisible)
                    {
                        if (mainMenuBar != null)
                            mainMenuBar.setVisibility(View.VISIBLE);
                        keyboardVisible = false;
                    }
                }
            }
        });
    }

    /**
     * Ignores data updates.
     */
    @Override
    public void onDataReceived(String topic, List<?> result)
    {
    }

    /**
     * Handles the currency selection in the dialog.
     *
     * @param dialog The dialog.
     * @param which The index of the selected currency.
     */
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // The which index follows the currencyNames order that the adapter list was built from.
        dialog.dismiss();
        selectedCurrency = which;
        currencyText.setText(getString(currencyNames[which]));
    }

    /**
     * Handles clicks to any clickable parts of the view.
     *
     * @param view The view being clicked by user.
     */
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
        case R.id.relative_layout_deposit_currency:
            // Cancels any dialog still open, so only one dialog is referenced by currentDialog at
            // a time.
            if (currentDialog != null)
            {
                currentDialog.cancel();
            }

            currentDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.enterprise_trading_currency))
                .setSingleChoiceItems(currencyAdapter, selectedCurrency, this).create();
            currentDialog.setOnDismissListener(super.getDismissListener());
            currentDialog.show();
            break;

        case R.id.button_confirm:
            // Only an empty amount is rejected here; any other text is passed into the request as
            // typed.
            if (!amountEdit.getText().toString().equals(""))
            {
                submitDeposit();
            }
            else
            {
                showMessageDialog(null, getResources().getString(R.string.enterprise_trading_input_amount_empty));
            }
            break;

        default:
            super.onClick(view);
            break;
        }
    }

    /**
     * Methods for response callbacks.
     */
    protected CallbackAdapter transactionCallback = new CallbackAdapter()
    {
        /**
         * Handles the response.
         *
         * @param pRequest The request.
         * @param pResult The response.
         */
        @Override
        public void onResult(TradeRequest pRequest, Object pResult)
        {
            // A result that is not a Flagged record produces no dialog at all.
            if (pResult instanceof Flagged)
            {
                BaseRecord tempRecord = (Flagged) pResult;
                // For a dirty record, its message is passed as the code. This lets
                // showResponseError recognise the forced-logout codes; any other code shows the
                // generic fund error text.
                if (tempRecord.isDirty())
                {
                    EnterpriseDepositActivity.super.showResponseError(tempRecord.getMessage(),
                        getString(R.string.enterprise_trading_fund_common_error_message));
                }
                else
                {
                    // The success dialog is posted through runOnUiThread so that it is shown on
                    // the UI thread.
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            showMessageDialog(null, getResources().getString(R.string.enterprise_trading_deposit_success_message));
                        }
                    });
                }
            }
        }

        /**
         * Handles any failure while performing a request.
         *
         * @param request The request.
         * @param exception The failure exception.
         */
        @Override
        public void onFailure(TradeRequest request, Exception exception)
        {
            // The base class dismisses the progress dialog and posts its result runnable. That
            // runnable chooses between the no-network, timeout and generic error dialogs.
            EnterpriseDepositActivity.super.onRequestFailed(request, exception);
        }
    };

    /**
     * Implementation of {@link android.app.Activity#onCreate(Bundle)}
     *
     * @see android.app.Activity#onCreate(Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // With no server address, no layout is set and the views are never bound; the screen
        // instead opens the main menu with code 101.
        if (((MWinner) getApplication()).getServerAddress() == null)
        {
            AppUtils.openMainMenu(this, 101, false);
        }
        else
        {
            this.setContentView(R.layout.enterprise_fund_deposit);

            super.setTitleText(getString(R.string.enterprise_trading_deposit));

            bindViews();
            setupViews();
        }
    }

    /**
     * Implementation of {@link android.app.Activity#onDestroy()}.
     *
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
}
