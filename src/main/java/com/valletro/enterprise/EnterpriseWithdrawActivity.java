/*
 * Form for requesting a fund withdrawal. The user picks a currency from a dialog and enters an
 * amount, remarks, a bank code and a bank account. The confirm button checks the required fields,
 * and submitWithdraw then sends request 601. responseListener shows a generic error for a failed
 * reply and a success message otherwise. A layout listener hides the main menu bar while the soft
 * keyboard appears open and shows it again once it closes.
 */
package com.valletro.enterprise;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valletro.abci.hk.R;
import com.valletro.dzh.MWinner;

import app.common.AppUtils;
import app.common.CallbackAdapter;
import app.trade.Flagged;
import app.trade.TradeRequest;

import java.util.List;
import java.util.Vector;

@Deprecated
public class EnterpriseWithdrawActivity extends EnterpriseBaseActivity
		implements View.OnClickListener, DialogInterface.OnClickListener {

	private TextView currencyText;
	private EditText amountEdit;
	private EditText remarksEdit;
	private EditText bankCodeEdit;
	private EditText bankAccountEdit;
	private RelativeLayout currencyLayout;
	private Button confirmButton;

	private ArrayAdapter<String> currencyAdapter;
	private List<String> currencyNames = new Vector<String>();
	/**
	 * Sets the order of the currency options; dialog choice indexes and selectedCurrency refer to
	 * this array.
	 */
	private static final int[] currencyLabels = new int[] { R.string.enterprise_trading_hkd,
			R.string.enterprise_trading_cny, R.string.enterprise_trading_usd };
	/**
	 * Index into currencyLabels, also used as the checked item when the dialog opens again.
	 */
	private int selectedCurrency = 0;

	protected CallbackAdapter responseListener = new CallbackAdapter() {

		@Override
		public void onResult(TradeRequest request, final Object response) {
			// Responses that are not Flagged are ignored.
			if (response instanceof Flagged) {
				final Flagged tmpResponse = (Flagged) response;
				if (tmpResponse.isDirty()) {
					showResponseError(tmpResponse.getMessage(),
							getString(R.string.enterprise_trading_fund_common_error_message));
				} else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							showMessageDialog(null, getResources().getString(R.string.enterprise_trading_withdraw_success_message));

						}
					});
				}
			}
		}

		@Override
		public void onFailure(TradeRequest request, Exception error) {
			onRequestFailed(request, error);
		}
	};

	private void bindViews() {

		currencyText = (TextView) findViewById(R.id.text_view_withdraw_currency);
		amountEdit = (EditText) findViewById(R.id.edit_text_withdraw_amount);
		remarksEdit = (EditText) findViewById(R.id.edit_text_withdraw_remarks);
		bankCodeEdit = (EditText) findViewById(R.id.edit_text_withdraw_bank_code);
		bankAccountEdit = (EditText) findViewById(R.id.edit_text_withdraw_bank_account);
		currencyLayout = (RelativeLayout) findViewById(R.id.relative_layout_withdraw_currency);
		confirmButton = (Button) findViewById(R.id.button_confirm);

		// Keeps the soft keyboard closed when the screen first opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * Sends the currently shown currency label, with CNY sent as "RMB", and the raw text of the
	 * four fields; the amount is not parsed or checked here.
	 */
	private void submitWithdraw() {

		String currency = currencyText.getText().toString();
		// The match ignores case, so a label of "cny" is also replaced.
		if (currency.equalsIgnoreCase("CNY")) {
			currency = "RMB";
		}

		TradeRequest request = getWebServer().createRequest(responseListener);
		request.setProperty(0, getAccountNo());
		request.setProperty(601, currency);
		request.setProperty(602, amountEdit.getText()
				.toString());
		request.setProperty(603, remarksEdit.getText()
				.toString());
		request.setProperty(604, bankCodeEdit.getText()
				.toString());
		request.setProperty(605, bankAccountEdit.getText()
				.toString());

		sendRequest((short) 601, request);
	}

	private void initCurrencyOptions() {

		currencyNames.clear();
		for (int i = 0; i < currencyLabels.length; i++) {
			currencyNames.add(getResources().getString(currencyLabels[i]));
		}
		// Starts on the first currency, matching selectedCurrency 0.
		currencyText.setText(currencyNames.get(0));

		currencyLayout.setOnClickListener(this);
		confirmButton.setOnClickListener(this);

		// Built from currencyNames in currencyLabels order, so a dialog index maps straight to
		// currencyLabels.
		currencyAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, currencyNames);
		listenKeyboardVisibility();
	}

	@Override
	public void onDataReceived(String id, List<?> objects) {

	}

	/**
	 * Tracks the last detected keyboard state so the menu bar changes only when that state flips.
	 */
	boolean keyboardVisible = false;

	public void listenKeyboardVisibility() {
		final View content = getWindow().getDecorView().findViewById(android.R.id.content);
		ViewTreeObserver viewTreeObserver = content.getViewTreeObserver();
		viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
				int screenHeight = content.getRootView().getHeight();
				int heightDiff = screenHeight - r.height();
				int pixelsFor100dp = 100;

				if (heightDiff > pixelsFor100dp) {
					if (!keyboardVisible) {
						if (mainMenuBar != null)
							mainMenuBar.setVisibility(View.GONE);
					}
					keyboardVisible = true;
				} else {
					if (keyboardVisible) {
						if (mainMenuBar != null)
							mainMenuBar.setVisibility(View.VISIBLE);
						keyboardVisible = false;
					}
				}
			}
		});
	}

	/**
	 * Called with the chosen row index; the dialog closes and the label is taken from
	 * currencyLabels at that index.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		selectedCurrency = which;
		currencyText.setText(getString(currencyLabels[which]));
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
			case R.id.relative_layout_withdraw_currency:
				// Any open dialog is cancelled first so only one is shown at a time.
				if (currentDialog != null)
					currentDialog.cancel();
				currentDialog = new AlertDialog.Builder(this)
						.setTitle(getString(R.string.enterprise_trading_currency))
						.setSingleChoiceItems(currencyAdapter, selectedCurrency, this).create();
				currentDialog.setOnDismissListener(super.getDismissListener());
				currentDialog.show();
				break;
			case R.id.button_confirm:
				// Amount, bank code and bank account are required, while remarks may be empty.
				// Only the first empty field, in that order, is reported.
				if (amountEdit.getText().toString().equals("")
						|| bankCodeEdit.getText().toString().equals("")
						|| bankAccountEdit.getText().toString().equals("")) {
					if (amountEdit.getText().toString().equals(""))
						showMessageDialog(null, getResources().getString(R.string.enterprise_trading_input_amount_empty));
					else if (bankCodeEdit.getText().toString().equals(""))
						showMessageDialog(null, getResources().getString(R.string.enterprise_trading_input_bank_code_empty));
					else
						showMessageDialog(null, getResources().getString(R.string.enterprise_trading_input_bank_account_empty));
				} else
					submitWithdraw();
				break;
			default:
				// Other views go to the base class handler.
				super.onClick(view);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MWinner application = (MWinner) getApplication();
		// Without a server address the main menu opens instead and the form is not built.
		if (application.getServerAddress() == null) {
			AppUtils.openMainMenu(this, 101, false);
		} else {
			setContentView(R.layout.enterprise_fund_withdraw);
			super.setTitleText(getString(R.string.enterprise_trading_withdraw));

			bindViews();
			// initCurrencyOptions uses the views bound by bindViews, so this order is required.
			initCurrencyOptions();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
