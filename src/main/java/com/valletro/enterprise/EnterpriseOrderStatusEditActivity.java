/*
 * Shows one existing trade order and lets the user change its price and quantity before sending a
 * modify request. onCreate checks the server address and the bundle, builds the status lookups and
 * views, then requestOrderDetails sends message 505. Its reply, or an order-details broadcast,
 * reaches showOrderDetails, which fills the screen and rebuilds the price and quantity choice
 * lists. Tapping price or quantity opens list or free-entry dialogs, and the shared dialogState
 * field tells the single DialogInterface.OnClickListener which dialog answered. Confirming first
 * sends message 519 (after a password prompt when the session is valid), then shows a summary
 * dialog whose right button sends the 502 modify request.
 */
package com.valletro.enterprise;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valletro.abci.hk.R;
import com.valletro.dzh.MWinner;

import app.common.AppUtils;
import app.common.CallbackAdapter;
import app.common.EnterpriseConstants;
import app.common.ResourceMappings;
import app.common.pricing.SpreadManager;
import app.quote.ChartSettings;
import app.quote.MarketQuote2;
import app.trade.BaseRecord;
import app.trade.Flagged;
import app.trade.RecordData;
import app.trade.TradeMarker;
import app.trade.TradeRequest;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class EnterpriseOrderStatusEditActivity extends EnterpriseBaseActivity implements DialogInterface.OnDismissListener, DialogInterface.OnClickListener {

	/**
	 * Built once in onCreate and reused for every confirm; its OK button routes to
	 * onClick(DialogInterface, int) with dialogState 7.
	 */
	private Dialog passwordDialog;

	private TextView orderDetailsTitle;
	private TextView nameView;
	private TextView symbolView;
	private TextView buySellView;
	private TextView priceView;
	private TextView quantityView;
	private TextView executedPriceView;
	private TextView executedQuantityView;
	private TextView typeView;
	private TextView statusView;
	private TextView orderNoView;
	private Button confirmButton;

	private EditText priceInput;
	private EditText quantityInput;
	private EditText passwordEdit;
	private ArrayAdapter<String> priceAdapter;
	private ArrayAdapter<String> quantityAdapter;

	/**
	 * Groups thousands with no decimals, so 12345 becomes "12,345" with the default locale's
	 * separator; used for total and executed quantities.
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("###,###");

	/**
	 * Says which dialog is open, because every dialog shares one click listener: 1 confirm
	 * summary, 3 quantity list, 4 price list, 5 quantity entry, 6 price entry, 7 trading password.
	 */
	private int dialogState;
	private String sourceId;
	private String tradeType;
	private String[] tradingTypeNames;
	private String[] tradingTypeSymbols;
	/**
	 * Keyed by the status symbols from resources; a code missing here is shown as empty text in
	 * the unknown-status colour.
	 */
	private HashMap<String, String> statusTexts = new HashMap<String, String>();
	private HashMap<String, Integer> statusColors = new HashMap<String, Integer>();
	private List<String> quantityOptions = new Vector<String>();
	private List<String> priceOptions = new Vector<String>();
	/**
	 * Checked rows for the list dialogs; free entry sets them to -1, which leaves no row checked
	 * the next time a list opens.
	 */
	private int priceIndex = 0;
	private int quantityIndex = 0;
	/**
	 * Lot size from the order record; while it is 0, computeQuantityOptions leaves the quantity
	 * list unchanged.
	 */
	private int lotSize = 0;
	/**
	 * Order price from the record; while it is 0, computePriceOptions leaves the price list
	 * unchanged.
	 */
	private float price = 0;
	/**
	 * Grouped text of remaining plus executed quantity, written by showOrderDetails and then
	 * searched for in the quantity options.
	 */
	private String totalQuantity = "";

	/**
	 * Side of the order; it chooses the confirm dialog background and sends "B" or "S" as property
	 * 150.
	 */
	private boolean isBuy = true;
	private Bundle extras = null;

	private BroadcastReceiver receiver;

	public EnterpriseOrderStatusEditActivity() {

		// Registered in onResume. Receivers registered this way run onReceive on the main thread,
		// so the views can be updated directly.
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				String action = intent.getAction();

				if (action != null) {
					// A details broadcast fills the screen exactly as the 505 reply does.
					if (action.equals("com.valletro.abci.hk.action.EBROKER_ORDER_DETAILS_RESPONSE") || action.equals("com.valletro.abci.hk.action.TOPTRADER_ORDER_DETAILS_RESPONSE")) {
						// Order details response received
						RecordData oitem = (RecordData) intent.getSerializableExtra("order_details");

						showOrderDetails(oitem);

					} else if (action.equals("com.valletro.abci.hk.action.EBROKER_ORDER_RESPONSE") || action.equals("com.valletro.abci.hk.action.TOPTRADER_ORDER_RESPONSE")) {
						// An order-response broadcast shows a notice whose dismissal, through
						// onDismiss, closes the activity.
						currentDialog = AppUtils.createIconDialog(EnterpriseOrderStatusEditActivity.this, getString(R.string.enterprise_order_status_modify_order), getString(R.string.enterprise_order_status_request_sent), android.R.drawable.ic_dialog_info, getString(R.string.ok), null);

						currentDialog.setOnDismissListener(EnterpriseOrderStatusEditActivity.this);
						currentDialog.show();
					}
				}
			}
		};
	}

	/**
	 * OK goes to this activity's dialog click handler and Cancel only closes the dialog; the
	 * caller provides the password input view.
	 */
	private Dialog createPasswordDialog(View view) {
		return new AlertDialog.Builder(this).setTitle(getString(R.string.enterprise_please_input_trading_password)).setView(view).setPositiveButton(R.string.ok, this).setNegativeButton(R.string.cancel, null).create();
	}

	/**
	 * Fills every field from one record and sets the price and quantity state that the option
	 * builders read. It must run on the UI thread, and it ends by closing the progress dialog
	 * shown by requestOrderDetails.
	 */
	private void showOrderDetails(RecordData oitem) {
		String type;
		if(oitem.getMarker()=='B'){
			isBuy = true;
			type = getString(R.string.enterprise_trading_buy);
			buySellView.setText(type);
			orderDetailsTitle.setText(getString(R.string.enterprise_order_status_order_details) + " - " + type);
		}else{
			isBuy = false;
			type = getString(R.string.enterprise_trading_sell);
			buySellView.setText(type);
			orderDetailsTitle.setText(getString(R.string.enterprise_order_status_order_details) + " - " + type);
		}

		nameView.setText(oitem.getBeta());
		if(oitem.getAlpha() != null){
			symbolView.setText(oitem.getAlpha().trim());
		}
		// Read at whatever level the record currently points to; the 505 listener points it at the
		// last level before calling.
		priceView.setText(AppUtils.formatDouble(oitem.getOffset(), "0.000"));

		// Each level's getFrame is summed as executed quantity and added to getSequence for the
		// total, for example 2,000 remaining plus 500 and 500 executed gives "3,000" total and
		// "1,000" executed.
		long quantity = oitem.getSequence();
		long executionQuantity = 0;
		for (int i = 0; i < oitem.getCount(); i++) {
			oitem.setLevel(i);
			executionQuantity += oitem.getFrame();
		}

		totalQuantity = decimalFormat.format(quantity + executionQuantity);
		quantityView.setText(totalQuantity);
		executedQuantityView.setText(decimalFormat.format(executionQuantity));
		// The loop left the level at the last index anyway; this sets it explicitly so the
		// executed price comes from the last level.
		oitem.setLevel(oitem.getCount() - 1);
		executedPriceView.setText(AppUtils.formatDouble(oitem.getOffset(), "0.000"));
		typeView.setText(getTradingTypeName(tradeType));

		// Looked up in the maps built by onCreate; statusColors holds an entry for every symbol
		// that statusTexts holds.
		String statusCode = oitem.getDelta();
		String status = statusTexts.get(statusCode);
		if (status == null) {
			statusView.setTextColor(getResources().getColor(R.color.enterprise_order_status_unknown));
			status = "";
		} else {
			statusView.setTextColor(statusColors.get(statusCode));
		}

		statusView.setText(status);
		orderNoView.setText(oitem.getEpsilon());

		// Any exception is swallowed, so lotSize keeps its previous value, which is 0 on the first
		// load, and the quantity list is then not rebuilt.
		try {
			lotSize = oitem.getIndex();
		} catch (Exception e) {
		}

		// Set before the builders run: computeQuantityOptions needs lotSize and totalQuantity, and
		// computePriceOptions needs price and the symbol text set above.
		price = oitem.getOffset();
		computeQuantityOptions();
		computePriceOptions();

		// Series "A" turns off the price row and "L" turns it on; other onClick paths then read
		// the row's clickable flag to decide whether a price is sent or shown.
		if(oitem.getSeries().equals("A")){
			findViewById(R.id.layout_price).setClickable(false);
			priceView.setTextColor(getResources().getColor(R.color.light_gray_color));
			findViewById(R.id.view_trading_price_input_box).setBackgroundResource(R.drawable.enterprise_input_box_disabled);

		}else if(oitem.getSeries().equals("L")){
			findViewById(R.id.layout_price).setClickable(true);
			priceView.setTextColor(getResources().getColor(R.color.black_color));
			findViewById(R.id.view_trading_price_input_box).setBackgroundResource(R.drawable.enterprise_input_box);
		}

		// Closes the progress dialog opened by requestOrderDetails on both the reply and the
		// broadcast path.
		progressDialog.dismiss();
	}

	/**
	 * Opens the progress dialog and sends message 505 with language, account, session, order
	 * source id, login id and the user caption; the reply goes to orderDetailsListener.
	 */
	private void requestOrderDetails() {
		progressDialog.show();

		MWinner app = (MWinner) getApplication();
		ChartSettings info = app.getUserInfo();

		// The language code is the settings language index mapped through ResourceMappings and
		// upper-cased.
		TradeRequest request = super.getWebServer().createRequest(orderDetailsListener);
		request.setProperty(2, ResourceMappings.languageCodes[settings.getLanguage()].toUpperCase());
		request.setProperty(0, super.getAccountNo());
		request.setProperty(1, super.getSessionId());
		request.setProperty(100, sourceId);
		request.setProperty(54, super.getLoginId());
		request.setProperty(57, info.getCaption());

		super.sendRequest((short) 505, request);
	}

	/**
	 * Compute and ready price options
	 */
	private void computePriceOptions() {

		// With no price there is nothing to step from, so the price list keeps its earlier
		// contents, which is the "0" placeholder on the first load.
		if (price == 0)
			return;

		List<String> upperPriceOptions = new ArrayList<String>();
		List<String> lowerPriceOptions = new ArrayList<String>();

		// Converts the float through its decimal string so that 0.1f becomes 0.1 and not
		// 0.10000000149011612, as direct widening would give.
		double up_p = new BigDecimal(String.valueOf(price)).doubleValue();
		// At most 50 upper price options
		for (int i = 0; i < 50; i++) {
			// The step is looked up for the current price and symbol on each pass, so ticks can
			// change size as the price crosses bands; a zero step ends the upward list early.
			double step = SpreadManager.getInstance().getSpread(true, symbolView.getText().toString(), up_p);
			if (step == 0)
				break;
			up_p = AppUtils.roundToMultiple(up_p, step, false);
			// Inserting at the front keeps the list ordered from the highest price down toward the
			// current one.
			upperPriceOptions.add(0, String.valueOf(up_p));
		}

		double low_p = new BigDecimal(String.valueOf(price)).doubleValue();
		// Fill the lower price options up to 100 options in total
		for (int i = 0; i < 100 - upperPriceOptions.size(); i++) {
			double step = SpreadManager.getInstance().getSpread(false, symbolView.getText().toString(), low_p);
			low_p = AppUtils.roundToMultiple(low_p, step, true);
			lowerPriceOptions.add(String.valueOf(low_p));
		}

		priceOptions.clear();
		priceOptions.addAll(upperPriceOptions);
		priceOptions.add(String.valueOf(price));
		priceOptions.addAll(lowerPriceOptions);

		// Points at the current price, for example index 50 after 50 upper options; indexOf
		// returns the first matching string.
		priceIndex = priceOptions.indexOf(String.valueOf(price));
	}

	/**
	 * Compute and ready quantity options
	 */
	private void computeQuantityOptions() {

		// The quantity list keeps its earlier contents until a lot size is known.
		if (lotSize == 0)
			return;

		try {
			quantityOptions.clear();
			// Fifty multiples of the lot size, so a lot of 500 gives 500 up to 25000, each
			// formatted with integerFormat.
			for (int i = 0; i < 50; i++) {

				quantityOptions.add(EnterpriseConstants.integerFormat.format(lotSize * (i + 1)));
			}

			// Matches totalQuantity against options with commas removed, falling back to 0 when
			// nothing matches; exceptions from the whole rebuild are swallowed.
			quantityIndex = findQuantityIndex(totalQuantity);

		} catch (Exception e) {
		}
	}

	/**
	 * Builds the summary dialog shown after a successful 519 reply and sets dialogState to 1, so
	 * that its right button sends the modify request.
	 */
	private void showConfirmDialog() {
		if (currentDialog != null)
			currentDialog.cancel();
		String price = "";
		String amount = "";
		// A parse failure leaves price and amount as empty strings, and the dialog still opens.
		try {
			String p = priceView.getText().toString();
			String q = quantityView.getText().toString().replaceAll(",", "");

			BigDecimal priceBigDecimal = new BigDecimal(p);
			BigDecimal quantityBigDecimal = new BigDecimal(q);

			price = EnterpriseConstants.threeDecimalFormat.format(priceBigDecimal);
			// BigDecimal multiply adds the scales, so "12.340" times "2000" gives "24680.000".
			amount = priceBigDecimal.multiply(quantityBigDecimal).toString();
		} catch (Exception e) {

		}

		dialogState = 1;
		currentDialog = new Dialog(this);
		currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		currentDialog.setContentView(R.layout.enterprise_trading_dialog);

		// Buy and sell get different background colours, matching the side chosen in
		// showOrderDetails.
		if (isBuy) {
			currentDialog.findViewById(R.id.layout_background).setBackgroundResource(R.color.enterprise_bid_bg_color);
		} else {
			currentDialog.findViewById(R.id.layout_background).setBackgroundResource(R.color.enterprise_ask_bg_color);
		}

		TextView titleView = (TextView) currentDialog.findViewById(R.id.text_view_title);
		titleView.setText(getString(R.string.enterprise_order_status_confirm_modify_order_title) + " - " + buySellView.getText());

		LinearLayout list = (LinearLayout) currentDialog.findViewById(R.id.layout_list);
		LayoutInflater inflater = LayoutInflater.from(this);

		TextView symbolTextView = (TextView) inflater.inflate(R.layout.enterprise_trading_dialog_text_view, null);
		symbolTextView.setText(getString(R.string.enterprise_trading_symbol) + " : " + symbolView.getText());
		list.addView(symbolTextView);

		if (this.isHongKongMarket()) {
			TextView nameTextView = (TextView) inflater.inflate(R.layout.enterprise_trading_dialog_text_view, null);
			nameTextView.setText(getString(R.string.enterprise_trading_name) + " : " + nameView.getText());
			list.addView(nameTextView);
		}

		// The price and amount rows appear only when the price row is enabled, which is when the
		// series is not "A".
		if (findViewById(R.id.layout_price).isClickable()) {
			TextView priceTextView = (TextView) inflater.inflate(R.layout.enterprise_trading_dialog_text_view, null);
			priceTextView.setText(getString(R.string.enterprise_trading_price) + " : " + price);
			list.addView(priceTextView);
		}

		TextView quantityTextView = (TextView) inflater.inflate(R.layout.enterprise_trading_dialog_text_view, null);
		quantityTextView.setText(getString(R.string.enterprise_trading_quantity) + " : " + quantityView.getText());
		list.addView(quantityTextView);

		if (findViewById(R.id.layout_price).isClickable()) {
			TextView amountTextView = (TextView) inflater.inflate(R.layout.enterprise_trading_dialog_text_view, null);
			amountTextView.setText(getString(R.string.enterprise_trading_amount) + " : " + amount);
			list.addView(amountTextView);
		}

		// Both buttons come back to onClick(View): button_left cancels and button_right sends the
		// modification.
		currentDialog.findViewById(R.id.button_left).setOnClickListener(this);
		currentDialog.findViewById(R.id.button_right).setOnClickListener(this);
		currentDialog.show();
	}

	@Override
	public void onDataReceived(String result, List<?> orderList) {
		if (result.equals("0")) {
			if (orderList == null || orderList.size() <= 0)
				return;
			MarketQuote2 item = (MarketQuote2) orderList.get(0);
		}
	}

	/**
	 * Handles the 505 reply. An error record is reported and nothing is shown; otherwise the
	 * screen is filled on the UI thread unless the activity is finishing.
	 */
	protected CallbackAdapter orderDetailsListener = new CallbackAdapter() {
		@Override
		public void onResult(final TradeRequest request, final Object response) {

			if (response instanceof RecordData) {
				BaseRecord result = (RecordData) response;
				if (result.isDirty()) {
					EnterpriseOrderStatusEditActivity.super.showResponseError(result.getMessage(), result.getText());
					return;
				} else {
					if (isFinishing()) {
						return;
					}
					runOnUiThread(new Runnable() {
						public void run() {
							RecordData oitem = (RecordData) response;
							// Points the record at its last level before filling the screen, so
							// the order price comes from that level.
							oitem.setLevel(oitem.getCount() - 1);
							showOrderDetails(oitem);
						}
					});
				}
			}
		}

		@Override
		public void onFailure(TradeRequest request, Exception e) {
			EnterpriseOrderStatusEditActivity.super.onRequestFailed(request, e);
		}
	};
	/**
	 * Handles the 519 reply; only a successful TradeMarker leads on to the confirm summary dialog.
	 */
	protected CallbackAdapter confirmListener = new CallbackAdapter() {
		@Override
		public void onResult(final TradeRequest request, final Object response) {

			if (response instanceof TradeMarker) {
				BaseRecord result = (TradeMarker) response;
				if (result.isDirty()) {
					EnterpriseOrderStatusEditActivity.super.showResponseError(result.getMessage(), result.getText());
					return;
				} else {
					if (isFinishing()) {
						return;
					}
					runOnUiThread(new Runnable() {
						public void run() {
							showConfirmDialog();
						}
					});
				}
			}
		}

		@Override
		public void onFailure(TradeRequest trequest, Exception error) {
			EnterpriseOrderStatusEditActivity.super.onRequestFailed(trequest, error);
		}
	};
	/**
	 * Handles the 502 modify reply. An error record is reported, and the flag is still checked
	 * afterwards on the UI thread.
	 */
	protected CallbackAdapter modifyListener = new CallbackAdapter() {
		@Override
		public void onResult(final TradeRequest request, final Object response) {

			if (response instanceof Flagged) {
				BaseRecord result = (Flagged) response;
				if (result.isDirty()) {
					EnterpriseOrderStatusEditActivity.super.showResponseError(result.getMessage(), result.getText());
				}
				if (isFinishing()) {
					return;
				}
				runOnUiThread(new Runnable() {
					public void run() {
						Flagged result = (Flagged) response;
						if (result.isFlagged()) {
							
							if(currentDialog!= null){
								currentDialog.cancel();
							}
							// Replaces any open dialog with the "request received" notice, whose
							// dismissal closes the activity through onDismiss.
							currentDialog = AppUtils.createIconDialog(EnterpriseOrderStatusEditActivity.this, getString(R.string.enterprise_order_status_modify_order), getString(R.string.enterprise_order_status_request_received), android.R.drawable.ic_dialog_info, getString(R.string.ok), null);
							currentDialog.setOnDismissListener(EnterpriseOrderStatusEditActivity.this);
							currentDialog.show();
						} else {
							// An unflagged reply shows the response text under the modify-error
							// title.
							String error_title = getString(R.string.enterprise_order_status_error_modify_order_title);
							EnterpriseOrderStatusEditActivity.super.showTitledMessage(error_title,result.getText());
						}
						// Runs on both branches, closing the progress dialog opened before the 502
						// request.
						progressDialog.dismiss();
					}
				});
			}
		}

		@Override
		public void onFailure(TradeRequest trequest, Exception error) {
			EnterpriseOrderStatusEditActivity.super.onRequestFailed(trequest, error);
		}
	};

	/**
	 * Find the index of quantity by given value
	 */
	public int findQuantityIndex(String value) {
		// Returns 0 when no option matches, so the list dialog then checks its first row.
		int index = 0;
		for (int i = 0; i < quantityOptions.size(); i++) {
			// Options may hold grouping commas, so they are stripped before comparing; the value
			// passed in is compared as it stands.
			if (value.equals(quantityOptions.get(i).replaceAll(",", ""))) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Returns 0 when the symbol is not found, so getTradingTypeName then yields the first name;
	 * the two resource arrays are paired by index.
	 */
	public int findTradingTypeIndex(String value) {
		int index = 0;
		for (int i = 0; i < tradingTypeSymbols.length; i++) {
			if (value.equals(tradingTypeSymbols[i])) {
				index = i;
				break;
			}
		}
		return index;
	}

	public String getTradingTypeName(String value) {
		return tradingTypeNames[findTradingTypeIndex(value)];
	}

	/**
	 * As written this returns true, so the list-dialog, name-row and HK/HKEx paths are the ones
	 * taken.
	 */
	public boolean isHongKongMarket() {
		return true;
	}

	@Override
	public void onClick(View v) {
		// Handles taps on the price and quantity rows, the confirm button and the two
		// confirm-dialog buttons; other views go to the base class.
		switch (v.getId()) {
		case R.id.layout_price:
			// Opens a single-choice list of the precomputed prices with the current one checked;
			// its Edit button moves to free price entry.
			if (this.isHongKongMarket()) {
				dialogState = 4;
				if (currentDialog != null)
					currentDialog.cancel();
				currentDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.enterprise_trading_price)).setSingleChoiceItems(priceAdapter, priceIndex, this).setPositiveButton(R.string.edit, this).setNegativeButton(R.string.cancel, this).create();
				currentDialog.show();
			} else {
				dialogState = 6;
				priceInput = (EditText) LayoutInflater.from(this).inflate(R.layout.enterprise_edit_text_trading_price, null);
				// The labels are swapped on this dialog: the OK label sits on the negative button,
				// and only that button reaches this activity's handler.
				new AlertDialog.Builder(this).setTitle(getString(R.string.enterprise_trading_price)).setView(priceInput).setPositiveButton(R.string.cancel, null).setNegativeButton(R.string.ok, this).create().show();
			}

			break;
		case R.id.layout_quantity:
			if (this.isHongKongMarket()) {
				dialogState = 3;
				if (currentDialog != null)
					currentDialog.cancel();
				currentDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.enterprise_trading_qty)).setSingleChoiceItems(quantityAdapter, quantityIndex, this).setPositiveButton(R.string.edit, this).setNegativeButton(R.string.cancel, this).create();
				currentDialog.show();
			} else {
				dialogState = 5;
				quantityInput = (EditText) LayoutInflater.from(this).inflate(R.layout.enterprise_edit_text_trading_qty, null);
				new AlertDialog.Builder(this).setTitle(getString(R.string.enterprise_trading_quantity)).setView(quantityInput).setPositiveButton(R.string.cancel, null).setNegativeButton(R.string.ok, this).create().show();
				super.onClick(v);
			}

			break;
		case R.id.button_confirm: {

			// With a valid session the trading password is collected first, and its OK sends 519
			// from onClick(DialogInterface, int); otherwise 519 is sent at once with the session
			// id in property 155.
			if (super.isSessionValid()) {
				dialogState = 7;
				passwordEdit.setText("");
				passwordDialog.show();

			} else {

				TradeRequest request = super.getWebServer().createRequest(confirmListener);
				request.setProperty(2, ResourceMappings.languageCodes[settings.getLanguage()].toUpperCase());
				request.setProperty(0, super.getAccountNo());
				request.setProperty(155, super.getSessionId());

				// When the market is not Hong Kong, the service code is sent, and an exchange is
				// added only for "US".
				if (isHongKongMarket()) {
					request.setProperty(28, "HK");
					request.setProperty(3, "HKEx");
				} else {
					request.setProperty(28, service.getCode());
					if ("US".equalsIgnoreCase(service.getCode())) {
						request.setProperty(3, "NYSE");
					}
				}

				if (isBuy) {
					request.setProperty(150, "B");
				} else {
					request.setProperty(150, "S");
				}
				// A disabled price row sends "0" as the price, which matches leaving the price out
				// of the confirm summary.
				if (findViewById(R.id.layout_price).isClickable()) {
					request.setProperty(101, priceView.getText());
				} else {
					request.setProperty(101, "0");
				}

				// Commas are removed because the displayed quantity is grouped for reading.
				request.setProperty(102, quantityView.getText().toString().replaceAll(",", ""));
				request.setProperty(151, symbolView.getText());
				request.setProperty(152, tradeType);
				request.setProperty(54, super.getLoginId());
				request.setProperty(501, orderNoView.getText());
				request.setProperty(500, "Modify");
				super.sendPacket((short) 519, request, false);
			}
		}
			break;
		case R.id.button_left: {
			if (currentDialog != null)
				currentDialog.cancel();
		}
			break;

		case R.id.button_right: {
			// Sends the modify request only when the open dialog is the confirm summary.
			if (dialogState == 1) {
				if (currentDialog != null)
					currentDialog.cancel();
				TradeRequest request = super.getWebServer().createRequest(modifyListener);
				request.setProperty(2, ResourceMappings.languageCodes[settings.getLanguage()].toUpperCase());
				request.setProperty(0, super.getAccountNo());
				request.setProperty(1, super.getSessionId());
				request.setProperty(100, sourceId);
				if (findViewById(R.id.layout_price).isClickable()) {
					request.setProperty(101, priceView.getText());
				} else {
					request.setProperty(101, "0");
				}
				request.setProperty(102, quantityView.getText().toString().replaceAll(",", ""));

				// The password typed for the 519 step is sent again here when the session is
				// valid; otherwise the session id fills property 155.
				String passwordStr = "";
				if (super.isSessionValid()) {
					passwordStr = passwordEdit.getText().toString();
				} else {
					passwordStr = super.getSessionId();
				}
				request.setProperty(155, passwordStr);

				request.setProperty(151, symbolView.getText());
				if (isBuy) {
					request.setProperty(150, "B");
				} else {
					request.setProperty(150, "S");
				}
				request.setProperty(152, tradeType);

				request.setProperty(54, super.getLoginId());
				request.setProperty(62, AppUtils.getLocalIpAddress());
				request.setProperty(25, super.getAccountType());
				request.setProperty(20, "MB");

				// The progress dialog stays up until modifyListener closes it.
				progressDialog.show();
				super.sendPacket((short) 502, request, false);
			}
		}
			break;

		default:
			super.onClick(v);
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Shared by every AlertDialog here; dialogState says which dialog sent the click, and
		// which is either a button constant or a list row index.
		String value = "";
		if (dialogState == 6) {
			value = this.priceInput.getText().toString().trim();
			// A lone "." is rejected before parsing, because parseDouble would throw on it.
			if (value.equals(".")) {
				super.showMessageDialog(null, getString(R.string.enterprise_please_input_valid_price));
			} else if (value.equals("") || Double.parseDouble(value) == 0) {
				super.showMessageDialog(null, getString(R.string.enterprise_please_input_price));
			} else {
				// Typed prices are not in the list, so no list row stays checked.
				priceIndex = -1;
				priceView.setText(value);
			}
		} else if (dialogState == 5) {
			// Empty or "0" input is rejected; any other entry is parsed and shown with
			// integerFormat grouping.
			value = quantityInput.getText().toString().trim();
			if (value.equals("") || value.equals("0")) {
				super.showMessageDialog(null, getString(R.string.enterprise_please_input_quantity));
			} else {
				quantityIndex = -1;
				value = EnterpriseConstants.integerFormat.format(Integer.parseInt(value));
				quantityView.setText(value);
			}
		} else if (dialogState == 4) {
			// -1 is the positive button, labelled Edit, which opens free entry; -2 is Cancel; any
			// other value is the tapped row.
			dialog.dismiss();
			if (which == -1) {
				// edit
				dialogState = 6;
				priceInput = (EditText) LayoutInflater.from(this).inflate(R.layout.enterprise_edit_text_trading_price, null);
				new AlertDialog.Builder(this).setTitle(getString(R.string.enterprise_trading_price)).setView(priceInput).setPositiveButton(R.string.cancel, null).setNegativeButton(R.string.ok, this).create().show();
			} else if (which == -2) {

			} else {
				// Remembers the row so the list opens with it checked next time.
				priceIndex = which;
				priceView.setText(priceAdapter.getItem(which));
			}
		} else if (dialogState == 3) {
			// Works like the price list above, for quantities, with Edit moving to state 5.
			dialog.dismiss();
			if (which == -1) {
				// edit
				dialogState = 5;
				quantityInput = (EditText) LayoutInflater.from(this).inflate(R.layout.enterprise_edit_text_trading_qty, null);
				new AlertDialog.Builder(this).setTitle(getString(R.string.enterprise_trading_quantity)).setView(quantityInput).setPositiveButton(R.string.cancel, null).setNegativeButton(R.string.ok, this).create().show();
			} else if (which == -2) {

			} else {
				quantityIndex = which;
				quantityView.setText(quantityAdapter.getItem(which));
			}
		} else if (dialogState == 7) {
			// Reached from the password dialog's OK; builds the same 519 request as the confirm
			// button, using the typed password in property 155.
			TradeRequest request = super.getWebServer().createRequest(confirmListener);
			request.setProperty(2, ResourceMappings.languageCodes[settings.getLanguage()].toUpperCase());
			request.setProperty(0, super.getAccountNo());
			request.setProperty(155, passwordEdit.getText().toString());

			if (isHongKongMarket()) {
				request.setProperty(28, "HK");
				request.setProperty(3, "HKEx");
			} else {
				request.setProperty(28, service.getCode());
				if ("US".equalsIgnoreCase(service.getCode())) {
					request.setProperty(3, "NYSE");
				}
			}

			request.setProperty(150, isBuy ? "B" : "S");
			if (findViewById(R.id.layout_price).isClickable()) {
				request.setProperty(101, priceView.getText());
			} else {
				request.setProperty(101, "0");
			}

			request.setProperty(102, quantityView.getText().toString().replaceAll(",", ""));
			request.setProperty(151, symbolView.getText());
			request.setProperty(152, tradeType);
			request.setProperty(54, super.getLoginId());
			request.setProperty(501, orderNoView.getText());
			request.setProperty(500, "Modify");
			super.sendPacket((short) 519, request, false);
		} else
			return;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without a server address the app returns to the main menu and skips all setup here.
		MWinner mWinner = (MWinner) this.getApplication();
		String adr = mWinner.getServerAddress();
		if (adr == null) {
			AppUtils.openMainMenu(this, 101, false);
			return;
		}

		// The order's source id is required, since both 505 and 502 send it as property 100.
		extras = getIntent().getBundleExtra("bundle");
		if (extras == null || extras.getString("source_id") == null) {
			this.finish();
			return;
		}

		sourceId = extras.getString("source_id");
		tradeType = extras.getString("trade_type");
		"HKEX".equals(extras.getString("exchange_code"));
		extras.getString("symbol");

		setContentView(R.layout.enterprise_order_status_edit);
		super.setTitleText(getString(R.string.enterprise_order_status_modify_order));

		tradingTypeNames = getResources().getStringArray(R.array.enterprise_iasia_trading_type);
		tradingTypeSymbols = getResources().getStringArray(R.array.enterprise_iasia_trading_type_symbol);

		// The local array shadows the field, so the field is reached through this; texts and
		// symbols are paired by index.
		String[] statusTexts = getResources().getStringArray(R.array.enterprise_iasia_order_status);
		String[] statusSymbols = getResources().getStringArray(R.array.enterprise_iasia_order_status_symbol);
		// Known status codes get their own colour and any other symbol gets the unknown colour, so
		// every symbol has a colour entry.
		for (int i = 0; i < statusSymbols.length; i++) {

			this.statusTexts.put(statusSymbols[i], statusTexts[i]);

			if (statusSymbols[i].equals("NEW")) {
				this.statusColors.put(statusSymbols[i], getResources().getColor(R.color.enterprise_order_status_new));
			} else if (statusSymbols[i].equals("WA")) {
				this.statusColors.put(statusSymbols[i], getResources().getColor(R.color.enterprise_order_status_wait_for_approve));
			} else if (statusSymbols[i].equals("PRO")) {
				this.statusColors.put(statusSymbols[i], getResources().getColor(R.color.enterprise_order_status_processing));
			} else if (statusSymbols[i].equals("Q")) {
				this.statusColors.put(statusSymbols[i], getResources().getColor(R.color.enterprise_order_status_queued));
			} else if (statusSymbols[i].equals("REJ")) {
				this.statusColors.put(statusSymbols[i], getResources().getColor(R.color.enterprise_order_status_rejected));
			} else if (statusSymbols[i].equals("PEX")) {
				this.statusColors.put(statusSymbols[i], getResources().getColor(R.color.enterprise_order_status_partial_exec));
			} else if (statusSymbols[i].equals("FEX")) {
				this.statusColors.put(statusSymbols[i], getResources().getColor(R.color.enterprise_order_status_fully_exec));
			} else if (statusSymbols[i].equals("CAN")) {
				this.statusColors.put(statusSymbols[i], getResources().getColor(R.color.enterprise_order_status_cancelled));
			} else {
				this.statusColors.put(statusSymbols[i], getResources().getColor(R.color.enterprise_order_status_unknown));
			}
		}

		orderDetailsTitle = (TextView) findViewById(R.id.text_view_order_details_title);
		nameView = (TextView) findViewById(R.id.text_view_name);
		symbolView = (TextView) findViewById(R.id.text_view_symbol);
		buySellView = (TextView) findViewById(R.id.text_view_buy_sell);
		priceView = (TextView) findViewById(R.id.text_view_price);
		quantityView = (TextView) findViewById(R.id.text_view_quantity);
		executedPriceView = (TextView) findViewById(R.id.text_view_executed_price);
		executedQuantityView = (TextView) findViewById(R.id.text_view_executed_quantity);
		typeView = (TextView) findViewById(R.id.text_view_type);
		statusView = (TextView) findViewById(R.id.text_view_status);
		orderNoView = (TextView) findViewById(R.id.text_view_order_no);
		confirmButton = (Button) findViewById(R.id.button_confirm);
		confirmButton.setOnClickListener(this);

		findViewById(R.id.layout_price).setOnClickListener(this);
		findViewById(R.id.layout_quantity).setOnClickListener(this);

		// The password layout is inflated once here and its field is cleared before each show.
		View layout = LayoutInflater.from(this).inflate(R.layout.enterprise_edit_text_trading_password_input_dialog, null);
		passwordEdit = (EditText) layout.findViewById(R.id.edit_text_trading_password);
		passwordDialog = createPasswordDialog(layout);

		// Each list starts with a "0" entry until details arrive; the option builders clear and
		// refill these same lists, which the adapters were built over.
		priceOptions.add("0");
		priceAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, priceOptions);
		quantityOptions.add("0");
		quantityAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, quantityOptions);

		// Runs last, because showOrderDetails writes to the views and adapters set up above.
		requestOrderDetails();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Only the notice dialogs register this listener, so dismissing any of them closes the
		// screen.
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the password dialog so that it is not left showing while the activity is paused.
		if (passwordDialog != null && passwordDialog.isShowing()) {
			passwordDialog.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers for both details and both order-response actions each time the activity
		// resumes.
		listen(receiver, "com.valletro.abci.hk.action.EBROKER_ORDER_DETAILS_RESPONSE", "com.valletro.abci.hk.action.TOPTRADER_ORDER_DETAILS_RESPONSE",
				"com.valletro.abci.hk.action.EBROKER_ORDER_RESPONSE", "com.valletro.abci.hk.action.TOPTRADER_ORDER_RESPONSE");
	}
}
