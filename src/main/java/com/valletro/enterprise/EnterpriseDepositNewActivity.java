/*
 * Builds a new fund deposit form and sends it as one trade request. The user picks a currency and
 * bank entry, a deposit method and a date-time, then types an amount, a cheque number and remarks.
 * onCreate runs initData, bindViews and then initFormViews in that order, because resetForm reads
 * the filled lists and writes into the bound views. The currency and method pickers share one
 * dialog click handler, told apart by pickerType. The date picker chains into a time picker, and
 * both write the shared calendar and selectedDate. The request callback dismisses the progress
 * dialog on the UI thread and, on success, shows a message and resets the form.
 */
package com.valletro.enterprise;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valletro.abci.hk.R;
import com.valletro.dzh.MWinner;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import app.common.AppUtils;
import app.common.CallbackAdapter;
import app.quote.IndicatorValue;
import app.trade.BaseRecord;
import app.trade.Flagged;
import app.trade.TradeRequest;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class EnterpriseDepositNewActivity extends EnterpriseBaseActivity implements View.OnClickListener,
        DialogInterface.OnClickListener, TimePickerDialog.OnTimeSetListener {
    /**
     * Currency label resource ids, parallel by index to currencyCodes; initData pairs index i of
     * both arrays into the i-th bank account entry, so the two arrays must keep the same order.
     */
    private static final int[] currencyNameIds = { R.string.enterprise_trading_hkd, R.string.enterprise_trading_cny,
            R.string.enterprise_trading_usd, R.string.enterprise_trading_gbp, R.string.enterprise_trading_sgd,
            R.string.enterprise_trading_aud, R.string.enterprise_trading_jpy };
    private static final String[] currencyCodes = { "HKD", "CNY", "USD", "GBP", "SGD", "AUD", "JPY"};
    private static final int[] bankNameIds = { R.string.enterprise_trading_bank_boc_2};
    private static final String[] bankCodes = { "BOCHK"};
    /**
     * Account number strings attached by index to the entries built in initData.
     */
    private static final String[] bankAccountNumbers = { "012-875-00557856", "012-875-06049142"
        , "012-875-92-766356" };
    /**
     * Display names of the deposit methods, parallel to depositMethodCodes; selectedMethod indexes
     * both arrays (the name is shown in the picker and the code goes into the narrative), so they
     * must stay the same length and order.
     */
    private final static int[] depositMethodIds = {R.string.enterprise_trading_deposit_method_cheque, R.string.enterprise_trading_deposit_method_chats,
            R.string.enterprise_trading_deposit_method_cash, R.string.enterprise_trading_deposit_method_telegraphic_transfer, R.string.enterprise_trading_deposit_method_transfer};
    private final static String[] depositMethodCodes = { "Cheque", "Chats", "Cash",
            "Telegraphic Transfer", "Transfer"};
    /**
     * Set to now in initData, then changed by the date and time listeners; resetForm reads its
     * current time, so a reset after a pick keeps the last picked date-time rather than the
     * present moment.
     */
    private Calendar calendar;
    private ArrayAdapter<String> methodAdapter;
    private DatePickerDialog datePickerDialog;
    private TimePickerDialog timePickerDialog;
    /**
     * Date-time shown in timeView and written into the narrative on submit; set by resetForm,
     * onDateSet and onTimeSet.
     */
    private Date selectedDate;
    /**
     * 0 while the currency picker is open and 1 while the method picker is open;
     * onClick(DialogInterface, int) branches on it to decide which selection a tapped row changes.
     */
    private int pickerType = 0;
    /**
     * One label per bankAccounts entry in the same order, so an index chosen in the currency
     * picker selects the matching bankAccounts entry directly.
     */
    private List<String> currencyItems = new Vector<String>();
    private List<String> methodItems = new Vector<String>();
    private List<IndicatorValue> bankAccounts = new Vector<IndicatorValue>();
    /**
     * Index shared by currencyItems and bankAccounts; submitDeposit reads the bank entry at this
     * position.
     */
    private int selectedCurrency = 0;
    private int selectedMethod = 0;

    private ArrayAdapter<String> currencyAdapter;

    private TextView currencyView;
    private TextView methodView;
    private TextView timeView;
    private EditText amountEdit;
    private EditText chequeNoEdit;
    private EditText remarksEdit;

    private RelativeLayout currencyLayout;
    private RelativeLayout methodLayout;
    private RelativeLayout timeLayout;

    private Button confirmButton;

    /**
     * First step of the date-time pick: it stores the chosen day in calendar and keeps the
     * calendar's current hour and minute. It then opens the time picker seeded with those values,
     * and onTimeSet completes the step.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            selectedDate = calendar.getTime();
            timePickerDialog = TimePickerDialog.newInstance(EnterpriseDepositNewActivity.this,
                    calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND), true);
            timePickerDialog.show(getFragmentManager(), "DepositNewActivity");
        }
    };
    /**
     * Handles the submit response; only Flagged results are acted on, and isDirty marks an error
     * whose message is shown with a common fallback text. Both branches post their UI work through
     * runOnUiThread, so it runs on the UI thread whatever thread delivers the result.
     */
    protected CallbackAdapter requestCallback = new CallbackAdapter() {
        @Override
        public void onResult(TradeRequest tradeRequest, Object object) {
            if (object instanceof Flagged) {
                final BaseRecord v = (Flagged) object;
                if (v.isDirty()) {
                    EnterpriseDepositNewActivity.super.showResponseError(v.getMessage(),
                            getString(R.string.enterprise_trading_fund_common_error_message));
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            showMessageDialog(null, getResources().getString(R.string.enterprise_trading_deposit_success_message_2));
                            // Clearing the form after success keeps the same values from being
                            // submitted again by a second tap on confirm.
                            resetForm();
                        }
                    });
                }
            }
        }

        @Override
        public void onFailure(TradeRequest tradeRequest, Exception e) {
            // Failures are handed to the base class handling.
            EnterpriseDepositNewActivity.super.onRequestFailed(tradeRequest, e);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MWinner ab = (MWinner) getApplication();

        // Without a server address the main menu opens instead, and none of the form is built: the
        // views stay unbound and no listeners are set.
        if (ab.getServerAddress() == null) {
            AppUtils.openMainMenu(this, 101, false);
        } else {
            setContentView(R.layout.enterprise_fund_deposit_new);

            super.setTitleText(getString(R.string.enterprise_trading_deposit));

            // initData must run first, because initFormViews calls resetForm, which reads
            // currencyItems, methodItems and calendar and writes into the views bound by
            // bindViews.
            initData();
            bindViews();
            initFormViews();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private String formatDate(Date date) {
        return formatDateWithPattern(date, 0);
    }

    /**
     * Pattern 0, or any value other than 1, uses AppUtils.dateTimePattern for display; pattern 1
     * uses AppUtils.compactTimePattern, which the narrative needs. A new formatter is created on
     * each call.
     */
    private String formatDateWithPattern(Date date, int pattern) {
        SimpleDateFormat dateFormat = null;

        switch (pattern) {
        default:
        case 0:
            dateFormat = new SimpleDateFormat(AppUtils.dateTimePattern);
            break;
        case 1:
            dateFormat = new SimpleDateFormat(AppUtils.compactTimePattern);
            break;
        }
        return dateFormat.format(date);
    }

    private void bindViews() {
        currencyView = (TextView) findViewById(R.id.text_view_deposit_currency);
        methodView = (TextView) findViewById(R.id.text_view_deposit_method);
        timeView = (TextView) findViewById(R.id.text_view_deposit_time);
        amountEdit = (EditText) findViewById(R.id.edit_text_deposit_amount);
        chequeNoEdit = (EditText) findViewById(R.id.edit_text_deposit_cheque_no);
        remarksEdit = (EditText) findViewById(R.id.edit_text_deposit_remarks);

        currencyLayout = (RelativeLayout) findViewById(R.id.relative_layout_deposit_currency);
        methodLayout = (RelativeLayout) findViewById(R.id.relative_layout_deposit_method);
        timeLayout = (RelativeLayout) findViewById(R.id.relative_layout_deposit_time);

        confirmButton = (Button) findViewById(R.id.button_confirm);
    }

    /**
     * Collects the form into one request. The callback is reset before reuse, and the progress
     * dialog shown here is dismissed by requestCallback.
     */
    private void submitDeposit() {
        requestCallback.reset();
        if (progressDialog != null) {
            progressDialog.show();
        }

        // The bank entry comes from the currency choice, because each currency row in the picker
        // is one bankAccounts entry.
        IndicatorValue bank = bankAccounts.get(selectedCurrency);

        TradeRequest tradeRequest = super.getWebServer().createRequest(requestCallback);

        // The request carries the account number under key 0, the bank entry value under 601, the
        // amount text exactly as typed under 602 and the narrative under 603, and is sent as
        // message 600.
        tradeRequest.setProperty(0, super.getAccountNo());

        tradeRequest.setProperty(601, bank.getValue());
        tradeRequest.setProperty(602, amountEdit.getText().toString());

        // For example, with bank label L, method index 1, cheque number 123 and remarks r, the
        // narrative is "^^^L,Chats,<compact time>,CN 123^^^r". With an empty cheque field the text
        // still contains "CN " followed by nothing.
        String narrative = "^^^" + bank.getLabel() + "," + depositMethodCodes[selectedMethod] + "," + formatDateWithPattern(selectedDate, 1) + ","
                + "CN" + " " + chequeNoEdit.getText().toString() + "^^^" + remarksEdit.getText().toString();

        tradeRequest.setProperty(603, narrative);
        sendRequest((short) 600, tradeRequest);
    }

    /**
     * Returns every field to its first choice or to empty. The size checks skip the labels when a
     * list is empty, but the indexes are still reset to 0.
     */
    private void resetForm() {
        if (currencyItems.size() != 0)
            currencyView.setText(currencyItems.get(0));
        if (methodItems.size() != 0)
            methodView.setText(methodItems.get(0));
        selectedCurrency = 0;
        selectedMethod = 0;

        selectedDate = calendar.getTime();
        timeView.setText(formatDate(selectedDate));
        amountEdit.setText("");
        chequeNoEdit.setText("");
        remarksEdit.setText("");
    }

    /**
     * resetForm runs first so the views show defaults before any listener can fire. Both adapters
     * wrap the same list objects that initData fills, so the pickers show those lists' contents.
     */
    private void initFormViews() {
        resetForm();

        currencyLayout.setOnClickListener(this);
        timeLayout.setOnClickListener(this);
        methodLayout.setOnClickListener(this);

        confirmButton.setOnClickListener(this);

        currencyAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item,
                currencyItems);

        methodAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item,
                methodItems);

        setKeyboardVisibilityListener();
    }

    private void initData() {
        calendar = Calendar.getInstance();

        // Seven entries, one per currency code, all sharing the same bank code and bank name;
        // their order defines the index used by currencyItems, selectedCurrency and submitDeposit.
        bankAccounts.add(new IndicatorValue(bankCodes[0], bankNameIds[0], currencyNameIds[0], currencyCodes[0],
                bankAccountNumbers[0]));
        bankAccounts.add(new IndicatorValue(bankCodes[0], bankNameIds[0], currencyNameIds[1], currencyCodes[1],
                bankAccountNumbers[1]));
        bankAccounts.add(new IndicatorValue(bankCodes[0], bankNameIds[0], currencyNameIds[2], currencyCodes[2],
                bankAccountNumbers[2]));
        bankAccounts.add(new IndicatorValue(bankCodes[0], bankNameIds[0], currencyNameIds[3], currencyCodes[3],
                bankAccountNumbers[2]));
        bankAccounts.add(new IndicatorValue(bankCodes[0], bankNameIds[0], currencyNameIds[4], currencyCodes[4],
                bankAccountNumbers[2]));
        bankAccounts.add(new IndicatorValue(bankCodes[0], bankNameIds[0], currencyNameIds[5], currencyCodes[5],
                bankAccountNumbers[2]));
        bankAccounts.add(new IndicatorValue(bankCodes[0], bankNameIds[0], currencyNameIds[6], currencyCodes[6],
                bankAccountNumbers[2]));

        currencyItems.clear();
        // Each label joins four parts of the entry with ":", and getOrder and getLevel are
        // resolved through getString, so they must return string resource ids.
        for (int i = 0; i < bankAccounts.size(); i++) {
            currencyItems.add(getString(bankAccounts.get(i).getOrder()) + ":" + bankAccounts.get(i).getLabel() + ":"
                    + bankAccounts.get(i).getUnit() + ":" + getString(bankAccounts.get(i).getLevel()));
        }

        methodItems.clear();
        for (int i = 0; i < depositMethodIds.length; i++) {
            methodItems.add(getString(depositMethodIds[i]));
        }

        // Created once here and reused on each tap of the time row, seeded with the current date.
        datePickerDialog = new DatePickerDialog(this, 3, dateSetListener, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * This screen handles no pushed data blocks.
     */
    @Override
    public void onDataReceived(String block, List<?> data) {
    }

    /**
     * Second step of the date-time pick. The calendar is reloaded from selectedDate, which already
     * holds the picked day, before the hour and minute are set, and seconds are forced to 0. For
     * example, a picked day followed by 14:30:45 gives that day at 14:30:00.
     */
    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
        calendar.setTime(selectedDate);
        calendar.set(Calendar.HOUR_OF_DAY, (hourOfDay));
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        selectedDate = calendar.getTime();
        timeView.setText(formatDate(selectedDate));
        timePickerDialog.dismiss();
    }
    /**
     * Last known keyboard state, so the menu bar is hidden or shown only when the state changes,
     * not on every layout pass.
     */
    boolean keyboardShown = false;
    public void setKeyboardVisibilityListener() {
        //Get root view
        final View content = getWindow().getDecorView().findViewById(android.R.id.content);
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();

                //r will be populated with the coordinates of your view that area still visible.
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

                // Height hidden beyond the visible frame. For example, a root height of 1920 with
                // a visible frame height of 1100 gives 820, which is above 100, so the keyboard
                // counts as open and the menu bar is hidden.
                int heightDiff = content.getRootView().getHeight() - r.height();
                if (heightDiff > 100) {
                    //keyboard is open
                    if (!keyboardShown) {
                        if (mainMenuBar != null) {
                            mainMenuBar.setVisibility(View.GONE);
                        }

                    }
                    keyboardShown = true;
                } else if (keyboardShown) {
                    //keyboard is closed
                    if (mainMenuBar != null) {
                        mainMenuBar.setVisibility(View.VISIBLE);
                    }

                    keyboardShown = false;
                }
            }
        });
    }
    /**
     * Shared by both single-choice pickers, where which is the tapped row. Dismissing at once
     * makes a single tap commit the choice.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (pickerType) {
        case 0:
            dialog.dismiss();
            selectedCurrency = which;
            currencyView.setText(currencyItems.get(which));
            break;
        case 1:
            dialog.dismiss();
            selectedMethod = which;
            methodView.setText(methodItems.get(which));
            break;
        }
    }

    @Override
    public void onClick(View view) {
        ArrayAdapter<String> adapter;
        int selected;
        AlertDialog.Builder builder;
        switch (view.getId()) {
        case R.id.relative_layout_deposit_currency:
            // Any open dialog is cancelled first, so only one picker is on screen at a time.
            if (currentDialog != null)
                currentDialog.cancel();

            pickerType = 0;
            adapter = currencyAdapter;
            selected = selectedCurrency;
            builder = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.enterprise_trading_currency_and_bank));
            // The current index is preselected, and this activity is the row listener; pickerType
            // was set just before, so the shared handler updates the currency choice.
            currentDialog = builder.setSingleChoiceItems(adapter, selected, this).create();
            currentDialog.setOnDismissListener(super.getDismissListener());
            currentDialog.show();
            break;
        case R.id.relative_layout_deposit_time:
            if (currentDialog != null)
                currentDialog.cancel();

            // The date picker leads into the time picker through dateSetListener.
            datePickerDialog.show();
            break;
        case R.id.relative_layout_deposit_method:
            if (currentDialog != null)
                currentDialog.cancel();

            pickerType = 1;
            adapter = methodAdapter;
            selected = selectedMethod;
            builder = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.enterprise_trading_deposit_method));
            // Same as the currency picker, but pickerType 1 routes taps to the method choice.
            currentDialog = builder.setSingleChoiceItems(adapter, selected, this).create();
            currentDialog.setOnDismissListener(super.getDismissListener());
            currentDialog.show();
            break;
        case R.id.button_confirm:
            // Only an empty amount is rejected; any other text is sent as typed.
            if (!amountEdit.getText().toString().equals("")) {
                submitDeposit();
            } else {
                showMessageDialog(null, getResources().getString(R.string.enterprise_trading_input_amount_empty));
            }
            break;
        default:
            // Other view ids go to the base class.
            super.onClick(view);
        }
    }
}
