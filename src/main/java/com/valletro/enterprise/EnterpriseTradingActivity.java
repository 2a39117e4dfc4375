/*
 * Runs the order-entry screen. It shows a quote for the chosen market and lets the user pick side,
 * order type, price and quantity, then walks the order through a fixed chain of dialogs. Quote
 * requests go out through RequestTask with a numeric signature. requestData parses raw replies for
 * 56, 50 and 57, and onDataReceived fills the widgets and rebuilds priceList and the quantity
 * lists that the choice dialogs' adapters share. Confirm sends packet 519, after asking for the
 * trading password when the session is valid; a clean reply opens the confirm dialog, whose right
 * button sends packet 501, and success shows the order reference. dialogState tells the single
 * DialogInterface click handler which dialog produced a click, so it must be set before each
 * dialog is shown.
 */
package com.valletro.enterprise;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.valletro.abci.hk.R;
import com.valletro.android.view.NumPadDialog;
import com.valletro.dzh.BaseActivity;
import com.valletro.dzh.MWinner;

import app.common.AppUtils;
import app.common.CallbackAdapter;
import app.common.ChartSettingsStore;
import app.common.EnterpriseConstants;
import com.valletro.android.DataFeed;
import app.common.ResourceMappings;
import app.common.SettingsStore;
import app.quote.ChartSettings;
import app.quote.Event;
import app.quote.MarketQuote2;
import app.quote.Schedule;
import app.common.pricing.SpreadManager;
import app.core.text.Tokenizer2;
import app.core.text.Tokenizers;
import app.trade.MetaData;
import app.trade.SeriesData;
import app.trade.TradeMarker;
import app.trade.TradeRequest;
import app.trade.BaseRecord;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Implements three listener interfaces so the type spinner, the number pad and every AlertDialog
 * all call back into this activity; the DialogInterface callback is dispatched on dialogState.
 */
@SuppressLint("NewApi")
public class EnterpriseTradingActivity extends EnterpriseBaseActivity implements AdapterView.OnItemSelectedListener,
		NumPadDialog.OnSearchListener, DialogInterface.OnClickListener {

	/**
	 * Built once in onCreate around passwordEdit; its OK button reaches onClick(DialogInterface,
	 * int) as state 8, and onPause dismisses it if it is showing.
	 */
	private Dialog passwordDialog;

	/**
	 * The user never taps it directly: tapping the type row calls performClick, and its selection
	 * sets the service unit and whether the price row is clickable.
	 */
	private Spinner typeSpinner;
	/**
	 * Holds the display strings of EnterpriseConstants.orderIdsC in the same order as orderNames,
	 * so a row chosen in the market dialog is also the index into orderNames.
	 */
	private ArrayAdapter<String> marketAdapter;
	private ArrayAdapter<String> typeAdapter;
	/**
	 * Backed by the priceList object itself, so the builders' clear and add calls change what the
	 * price dialogs show; the list must stay the same instance.
	 */
	private ArrayAdapter<String> priceAdapter;
	/**
	 * Backed by buyQtyList, as sellQtyAdapter is by sellQtyList, so rebuilding those lists in
	 * place updates the quantity dialogs.
	 */
	private ArrayAdapter<String> buyQtyAdapter;
	private ArrayAdapter<String> sellQtyAdapter;
	/**
	 * Parallel arrays filtered in onCreate: typeNames[i] is the label for typeCodes[i], and a
	 * spinner position indexes both.
	 */
	private String[] typeNames;
	private String[] typeCodes;
	/**
	 * Assigned only by a signature 26 or 0 quote reply; while it is null the price ladder, the lot
	 * list and the HKEX price dialog stay unavailable.
	 */
	private MarketQuote2 currentQuote;
	/**
	 * Captured from the visible symbol field when confirm is pressed, then reused by the 519 and
	 * 501 requests and by the confirm dialog.
	 */
	private String symbol;
	/**
	 * Price and quantity text with grouping commas removed at confirm time; showOrderConfirmDialog
	 * parses both with BigDecimal, and a parse failure leaves its price, quantity and amount lines
	 * blank.
	 */
	private String priceValue;
	private String qtyValue;
	/**
	 * Selects the branch of onClick(DialogInterface, int) and of the right-hand button: 1 confirm
	 * order, 2 order sent or received, 3 quantity list, 4 price list, 5 quantity entry, 6 price
	 * entry, 7 market list, 8 password, 9 bcan list, 10 missing spread notice.
	 */
	private int dialogState;

	private ToggleButton buyToggle;
	private ToggleButton sellToggle;
	private Button refreshButton;
	private Button confirmButton;
	private TextView inputSymbolText;

	private TextView nameText;
	private TextView lastPriceText;
	private TextView riseDropText;
	private TextView bidDelayText;
	private TextView bidPriceText;
	private TextView askDelayText;
	private TextView askPriceText;

	private TextView tradingPriceOtherText;
	private TextView tradingQtyOtherText;

	private NumPadDialog stockSymbolDialog;
	private TextView quoteMeterText;
	private TextView updateMethodText;

	/**
	 * Inflated afresh each time a price entry dialog opens and read in case 6; qtyEditText is
	 * handled the same way for case 5.
	 */
	private EditText priceEditText;
	/**
	 * Set from the bcan broadcast only when it carries zero or one entry, with an empty string
	 * when there is none.
	 */
	private String bcanSelected;
	private ArrayAdapter<String> bcanAdapter;

	private TextView updateTimeText2;

	private TextView marketText;
	private TextView tradingPriceText;

	private TextView tradingTypeText;

	private TextView tradingQtyText;
	private EditText qtyEditText;

	/**
	 * Each quantity and price list starts with a single "0" placeholder in onCreate; the list
	 * dialogs open only when their adapter holds more than one entry, so the placeholder means no
	 * quote has been loaded yet.
	 */
	private List<String> buyQtyList = new Vector<String>();

	private List<String> sellQtyList = new Vector<String>();
	private List<String> priceList = new Vector<String>();
	private List<String> bcanList = new Vector<String>();
	/**
	 * Rows preselected in the list dialogs. A typed value sets them to -1 so no row is checked,
	 * and the sell index is offset by one when an all row leads the sell list.
	 */
	private int priceIndex = 0;
	private int buyQtyIndex = 0;
	private int sellQtyIndex = 0;
	/**
	 * Filled from the 501 reply's meta value and shown in the order received dialog.
	 */
	private String orderRefNo = "";

	/**
	 * Quantity passed in the launching bundle, or -1 when absent; the quantity builders preselect
	 * the matching multiple and then reset it to -1, so later rebuilds do not move the selection
	 * again.
	 */
	private long presetQuantity = -1;
	private EditText passwordEdit;
	/**
	 * True when the bundle named a numeric symbol; it makes the HKEX query fetch positions first
	 * and puts an all row at the head of the sell list.
	 */
	private boolean fromPreset = false;
	/**
	 * Set in onCreate for a signed-out user whose settings selected index is 1; it shows the
	 * snapshot panel and hides the delay markers.
	 */
	private boolean snapshotEnabled = false;
	/**
	 * Rebuilt by handlePositions; the quantity selectors read it to find the held quantity for the
	 * all sell row.
	 */
	private List<Event> positions = new Vector<Event>();

	/**
	 * ASCII file, group, record and unit separators (28 to 31) that split the four nested levels
	 * of the 56 and 57 payloads in requestData.
	 */
	char fileSeparator = (char) 28;
	char groupSeparator = (char) 29;
	char recordSeparator = (char) 30;
	char unitSeparator = (char) 31;
	/**
	 * One-shot flag read by switchMarket: when it is true the symbol text survives the switch and
	 * the flag goes back to false.
	 */
	private boolean skipClearPrice = false;
	/**
	 * Last soft keyboard state seen by the layout listener, so poweredByView is hidden or shown
	 * only when that state changes.
	 */
	boolean keyboardVisible;

	/**
	 * Registered in onResume through listen for the two position actions, the two order actions
	 * and the bcan action.
	 */
	private BroadcastReceiver receiver;

	public EnterpriseTradingActivity() {
		// Created in the constructor so the anonymous class can reach this activity's dialogs and
		// toggles; buyToggle, read in the order branch, is assigned only in onCreate.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action != null) {
					// Both position actions carry a SeriesData under the position extra and are
					// handled exactly like a direct 509 reply.
					if (action.equals("com.valletro.abci.hk.action.EBROKER_POSITION_RESPONSE") || action.equals("com.valletro.abci.hk.action.TOPTRADER_POSITION_RESPONSE")) {
						SeriesData result = (SeriesData) intent.getSerializableExtra("position");
						handlePositions(result);
					} else if (action.equals("com.valletro.abci.hk.action.EBROKER_ORDER_RESPONSE") || action.equals("com.valletro.abci.hk.action.TOPTRADER_ORDER_RESPONSE")) {
						// Marks the dialog as an order notice so its right button opens order
						// status; unlike the 501 reply dialog, this one carries no reference
						// number line.
						dialogState = 2;
						currentDialog = new Dialog(EnterpriseTradingActivity.this);
						currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						currentDialog.setContentView(R.layout.enterprise_trading_dialog);
						TextView tv = (TextView) currentDialog.findViewById(R.id.text_view_title);
						if (buyToggle.isChecked()) {
							tv.setText(R.string.enterprise_trading_buy_order_sent);
							currentDialog.findViewById(R.id.layout_background).setBackgroundResource(R.color.enterprise_bid_bg_color);
						} else {
							tv.setText(R.string.enterprise_trading_sell_order_sent);
							currentDialog.findViewById(R.id.layout_background).setBackgroundResource(R.color.enterprise_ask_bg_color);
						}
						Button left = (Button) currentDialog.findViewById(R.id.button_left);
						left.setText(R.string.confirm);
						// Both buttons route to onClick(View): the left one cancels the dialog,
						// and the right one, in state 2, drops the dismiss listener and opens the
						// order status screen.
						left.setOnClickListener(EnterpriseTradingActivity.this);
						Button right = (Button) currentDialog.findViewById(R.id.button_right);
						right.setText(R.string.enterprise_trading_view_order);
						right.setOnClickListener(EnterpriseTradingActivity.this);
						currentDialog.setOnDismissListener(getDismissListener());
						currentDialog.show();
					} else if (action.equals("com.valletro.abci.hk.action.EBROKER_BCAN_RESPONSE")) {
						// The bcan extra is a comma-separated list; each token is kept in a fresh
						// bcanList, which also backs the choice dialog built below.
						Tokenizer2 tokenizer = Tokenizers.tokenize(intent.getStringExtra("bcan"),
								",");
						bcanList = new Vector<String>(); // bcan text, for order
															// passing
						while (tokenizer.hasMoreTokens()) {
							bcanList.add(tokenizer.nextToken());
						}
						// With zero or one entry there is nothing to choose, so the order confirm
						// dialog opens directly with that entry or an empty selection.
						if (bcanList.size() <= 1) {
							bcanSelected = bcanList.size() == 1 ? bcanList.get(0)
									: "";
							showOrderConfirmDialog();
						} else {
							/*
							 * setup BCAN drop-down list
							 */
							bcanAdapter = new ArrayAdapter<String>(
									EnterpriseTradingActivity.this,
									android.R.layout.simple_spinner_dropdown_item,
									bcanList);
							// State 9 sends the single-choice click to onClick(DialogInterface,
							// int), which then opens the confirm dialog; row 0 starts checked and
							// any open dialog is cancelled first.
							dialogState = 9;
							if (currentDialog != null) {
								currentDialog.cancel();
							}
							currentDialog = new AlertDialog.Builder(
									EnterpriseTradingActivity.this)
									.setTitle(
											getString(R.string.enterprise_trading_bcan))
									.setSingleChoiceItems(bcanAdapter, 0,
											EnterpriseTradingActivity.this).create();
							currentDialog.setOnDismissListener(getDismissListener());
							currentDialog.show();
						}
					}
				}
			}
		};
		keyboardVisible = false;
	}

	/**
	 * Wraps the inflated password layout in an AlertDialog. OK routes to this activity as a
	 * DialogInterface click, handled as state 8 because onClick(View) sets that before showing it;
	 * cancel has no listener and only closes the dialog.
	 */
	private Dialog createPasswordDialog(View view) {
		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.enterprise_please_input_trading_password))
				.setView(view)
				.setPositiveButton(R.string.ok, this)
				.setNegativeButton(R.string.cancel, null)
				.create();
		return dialog;
	}

	/**
	 * request Account by code
	 */
	private void requestAccount() {
		// Queries the most recent code, falling back to code 1 when none exists; in that case 1 is
		// recorded, broadcast and saved, so later calls take the first branch.
		Integer code = 1;
		if (settings.getRecentCodes().size() > 0) {
			code = (Integer) settings.getRecentCodes().get(0);
		} else {
			settings.addRecentCode(code);
			AppUtils.broadcastLatestCode(this, "" + code);
			ChartSettingsStore.saveRecentCodes(this, settings);
		}
		// Any pending quote task is cancelled so an older, slower reply cannot overwrite the
		// display for the newer symbol.
		if (requestTask != null) {
			requestTask.cancel(true);
		}

		MWinner app = (MWinner) EnterpriseTradingActivity.this.getApplication();
		requestTask = new BaseActivity.RequestTask();
		// Signed-in users get signature 26 with the real-time URL and others get signature 0 with
		// the delayed URL; onDataReceived handles both in one branch.
		if (app.isLoggedIn()) {
			requestTask.execute(new String[] { "" + 26, DataFeed.getRealTimeQuoteUrl(app, "" + code, settings.getLanguage()) });
		} else {
			requestTask.execute(new String[] { "" + 0, DataFeed.getDelayQuoteUrl(app, "" + code, settings.getLanguage()) });
		}
	}

	/**
	 * With no markets configured, every check reports HKEX. Otherwise the current code is looked
	 * up in orderNames, and an unknown code maps to index 0 through indexOfMarket.
	 */
	private boolean isHkexMarket() {
		if (EnterpriseConstants.orderIdsC.length == 0) {
			return true;
		} else if (EnterpriseConstants.orderNames[indexOfMarket(service.getCode())].equals("HKEX")) {
			return true;
		}
		return false;
	}

	/**
	 * This check and the ones below compare the resource id stored at the market's index in
	 * orderIdsC with a fixed string resource; each reports false when no markets are configured.
	 */
	private boolean isShaMarket() {
		if (EnterpriseConstants.orderIdsC.length == 0) {
			return false;
		} else if (EnterpriseConstants.orderIdsC[indexOfMarket(service.getCode())] == (R.string.enterprise_trading_market_sha)) {
			return true;
		}
		return false;
	}

	private boolean isShMarket() {
		if (EnterpriseConstants.orderIdsC.length == 0) {
			return false;
		} else if (EnterpriseConstants.orderIdsC[indexOfMarket(service.getCode())] == (R.string.enterprise_trading_market_sh)) {
			return true;
		}
		return false;
	}

	private boolean isSzaMarket() {
		if (EnterpriseConstants.orderIdsC.length == 0) {
			return false;
		} else if (EnterpriseConstants.orderIdsC[indexOfMarket(service.getCode())] == (R.string.enterprise_trading_market_sza)) {
			return true;
		}
		return false;
	}

	private boolean isSzMarket() {
		if (EnterpriseConstants.orderIdsC.length == 0) {
			return false;
		} else if (EnterpriseConstants.orderIdsC[indexOfMarket(service.getCode())] == (R.string.enterprise_trading_market_sz)) {
			return true;
		}
		return false;
	}

	private boolean isUsMarket() {
		if (EnterpriseConstants.orderIdsC.length == 0) {
			return false;
		} else if (EnterpriseConstants.orderIdsC[indexOfMarket(service.getCode())] == (R.string.enterprise_trading_market_us)) {
			return true;
		}
		return false;
	}

	/**
	 * Sends a signature 57 snapshot request only when one of the two checks returns true;
	 * otherwise it just shows the symbol. The checks run left to right and stop at the first true,
	 * and each can itself send a signature 60 request when the meter reads 0.
	 */
	private void queryQuote(String symbol) {
		MWinner application = (MWinner) getApplication();
		if (needsQuoteSnapshot() || needsOtherSnapshot()) {
			// Only the text before the first dot is sent, so a code with a suffix is reduced to
			// its leading token.
			if (symbol.contains(".")) {
				Tokenizer2 tokenizer = Tokenizers.tokenize(symbol, ".");
				symbol = tokenizer.nextToken();
			}
			progressDialog.show();
			requestTask = new BaseActivity.RequestTask();
			// The SZ URL is used for SZA, and the Sh URL for every other market that reaches this
			// point.
			requestTask.execute(new String[] { "" + 57,
					isSzaMarket() ? DataFeed.getSnapshotQuoteSZUrl(application.getUserInfo(), settings.getLanguage(), symbol) : DataFeed.getSnapshotQuoteShUrl(application.getUserInfo(), settings.getLanguage(), symbol) });
		} else {
			inputSymbolText.setText(symbol);
		}
	}

	/**
	 * Sends signature 60 with symbol 0 to one of the two snapshot URLs; onDataReceived uses the
	 * reply only to refresh the update method text and the quote meter.
	 */
	private void requestSnapshot(boolean isSza) {
		MWinner application = (MWinner) getApplication();
		requestTask = new BaseActivity.RequestTask();
		requestTask.execute(new String[] { "" + 60,
				isSza ? DataFeed.getSnapshotQuoteSZUrl(application.getUserInfo(), settings.getLanguage(), "0") : DataFeed.getSnapshotQuoteShUrl(application.getUserInfo(), settings.getLanguage(), "0") });
	}

	/**
	 * Signature 58 asks for the delayed quote of code 0; its reply updates the update method, the
	 * delay markers and the meter for users whose settings selected index is 1.
	 */
	private void requestOtherSnapshot() {
		MWinner application = (MWinner) getApplication();
		requestTask = new BaseActivity.RequestTask();
		requestTask.execute(new String[] { "" + 58, DataFeed.getDelayQuoteUrl(application, "0", settings.getLanguage()) });
	}

	/**
	 * Sends the order as packet 501 through sendOrder; it is called from the confirm dialog's
	 * right button in state 1.
	 */
	private void requestQuote() {
		sendOrder(false);
	}

	/**
	 * Builds packet 501 from the values captured at confirm time, and orderResponseListener shows
	 * the order reference from the reply. HKEX is sent as HK, SHA and SZA as CN, and other codes
	 * as they stand.
	 */
	private void sendOrder(boolean queryOnly) {

		ChartSettings setting = ((MWinner) EnterpriseTradingActivity.this.getApplication()).getUserInfo();
		TradeRequest tradeRequest = super.getWebServer().createRequest(orderResponseListener);
		tradeRequest.setProperty(2, ResourceMappings.languageCodes[settings.getLanguage()].toUpperCase());
		tradeRequest.setProperty(0, super.getAccountNo());
		tradeRequest.setProperty(1, super.getSessionId());
		if (isHkexMarket()) {
			tradeRequest.setProperty(28, "HK");
			tradeRequest.setProperty(3, "HKEx");
		} else {
			tradeRequest.setProperty(28, service.getCode());
			if ("US".equalsIgnoreCase(service.getCode())) {
				tradeRequest.setProperty(3, "NYSE");
			} else if ("SHA".equalsIgnoreCase(service.getCode()) || "SZA".equalsIgnoreCase(service.getCode())) {

				tradeRequest.setProperty(28, "CN");
				tradeRequest.setProperty(3, "MAMK");
			}
		}
		// Side comes from the buy toggle; only HKEX sends the chosen order type, and every other
		// market sends L.
		tradeRequest.setProperty(150, buyToggle.isChecked() ? "B" : "S");
		tradeRequest.setProperty(152, isHkexMarket() ? service.getUnit() : "L");
		tradeRequest.setProperty(151, symbol);
		// A non-clickable price row means type code O was chosen (set in onItemSelected), and then
		// 0 goes out as the price.
		tradeRequest.setProperty(101, findViewById(R.id.layout_trading_price).isClickable() ? priceValue : "0");
		tradeRequest.setProperty(102, qtyValue);
		tradeRequest.setProperty(154, "");
		tradeRequest.setProperty(153, "");
		// With a valid session, the password typed in the password dialog is sent; otherwise the
		// session id fills this property.
		tradeRequest.setProperty(155, super.isSessionValid() ? passwordEdit.getText().toString() : super.getSessionId());
		tradeRequest.setProperty(54, super.getLoginId());
		tradeRequest.setProperty(21, "");
		tradeRequest.setProperty(22, AppUtils.getLocalIpAddress());
		tradeRequest.setProperty(25, super.getAccountType());
		tradeRequest.setProperty(20, "MB");
		tradeRequest.setProperty(57, setting.getCaption());
		super.sendPacket((short) 501, tradeRequest, false);
	}

	/**
	 * Refreshes the quote for the current market. HKEX goes through requestAccount, preceded by a
	 * 509 positions request when a preset symbol opened the screen. SHA and SZA go through
	 * queryQuote, and the US branch only looks up its input field.
	 */
	private void validateAndQuery(boolean forQuery) {
		if (isHkexMarket()) {
			// forQuery forces the request even when the symbol field is empty.
			if (!inputSymbolText.getText().equals("") || forQuery) {
				progressDialog.show();
				if (fromPreset) {
					// The 509 reply arrives in positionListener, and its handlePositions then
					// calls requestAccount, so the quote request follows the positions.
					TradeRequest tradeRequest = super.getWebServer().createRequest(positionListener);
					tradeRequest.setProperty(2, ResourceMappings.languageCodes[settings.getLanguage()].toUpperCase());
					tradeRequest.setProperty(0, super.getAccountNo());
					tradeRequest.setProperty(1, super.getSessionId());
					tradeRequest.setProperty(54, super.getLoginId());
					tradeRequest.setProperty(151, "");
					tradeRequest.setProperty(25, super.getAccountType());
					tradeRequest.setProperty(20, "MB");
					super.sendRequest((short) 509, tradeRequest);
				} else {
					requestAccount();
				}
			}
		} else if (isUsMarket()) {
			EditText symbolText = (EditText) findViewById(R.id.layout_input_other);
		} else if (isShaMarket() || isSzaMarket()) {
			// With forQuery the free-text field is read; otherwise the numpad symbol field is.
			queryQuote(forQuery ? ((EditText) findViewById(R.id.layout_input_other)).getText().toString() : inputSymbolText.getText().toString());
		}
	}

	/**
	 * Blanks every widget of the non-HKEX quote and order panel; switchMarket calls it before
	 * showing that panel.
	 */
	private void clearOtherFields() {
		((TextView) findViewById(R.id.text_view_name_other)).setText("");
		((EditText) findViewById(R.id.layout_input_other)).setText("");
		((TextView) findViewById(R.id.text_view_last_price_other)).setText("");
		((TextView) findViewById(R.id.text_view_rise_drop_other)).setText("");
		((TextView) findViewById(R.id.text_view_bid_price_other)).setText("");
		((TextView) findViewById(R.id.text_view_ask_price_other)).setText("");
		((TextView) findViewById(R.id.text_view_update_method_other)).setText("");
		((TextView) findViewById(R.id.text_view_update_time_other)).setText("");
		((TextView) findViewById(R.id.text_view_trading_price_other)).setText("");
		((TextView) findViewById(R.id.text_view_trading_qty_other)).setText("");
	}

	/**
	 * Rebuilds priceList around currentQuote's bid for a buy or ask for a sell, falling back to
	 * the last price when that is zero. Up to 50 steps use the upward spread, stopping at a zero
	 * spread, then 100 minus that count use the downward one, giving 100 entries, or 101 when the
	 * start price is kept.
	 */
	private void buildPriceLadder() {
		if (currentQuote == null) { return; }
		float lastPrice = AppUtils.parseAbbreviatedNumber(buyToggle.isChecked() ? currentQuote.getSpread() : currentQuote.getOpenPrice());
		if (lastPrice == 0) {
			lastPrice = AppUtils.parseAbbreviatedNumber(currentQuote.getPrice());
		}
		List<String> upper = new ArrayList<String>();
		List<String> lower = new ArrayList<String>();
		// The float passes through its string form into BigDecimal so the double starts from the
		// short decimal text; for example 0.1f becomes 0.1 rather than 0.10000000149.
		double current = new BigDecimal(String.valueOf(lastPrice)).doubleValue();
		for (int i = 0; i < 0x32; ++i) {
			// Each step asks SpreadManager for the spread at the current price and rounds to the
			// next multiple; every new value goes to the front of upper.
			double spread = SpreadManager.getInstance().getSpread(true, currentQuote.getKey(), current);
			if (spread == 0) {
				break;
			}
			current = AppUtils.roundToMultiple(current, spread, false);
			upper.add(0, String.valueOf(current));
		}
		current = new BigDecimal(String.valueOf(lastPrice)).doubleValue();
		// The bound is 100 minus upper's size, which does not change inside this loop; for example
		// 50 upper entries leave 50 lower ones, appended in order.
		for (int i = 0; i < 0x64 - upper.size(); ++i) {
			double spread = SpreadManager.getInstance().getSpread(false, currentQuote.getKey(), current);
			current = AppUtils.roundToMultiple(current, spread, true);
			lower.add(String.valueOf(current));
		}
		priceList.clear();
		priceList.addAll(upper);
		// The start price is placed between the two halves only when it is an exact multiple of
		// its spread. A zero spread makes remainder throw ArithmeticException, and the catch then
		// keeps the price as well.
		BigDecimal value = BigDecimal.valueOf(new BigDecimal(String.valueOf(lastPrice)).doubleValue());
		BigDecimal multiple = BigDecimal.valueOf(SpreadManager.getInstance().getSpread(true, currentQuote.getKey(), lastPrice));
		try {
			if (value.remainder(multiple).doubleValue() == 0.0) {
				priceList.add(String.valueOf(lastPrice));
			}
		} catch (Exception ex) {
			priceList.add(String.valueOf(lastPrice));
		}
		priceList.addAll(lower);
		// When the start price was left out, the index falls back to upper.size() - 1, the last
		// upper entry; for example, with 50 upper and 50 lower entries it is 49.
		priceIndex = priceList.indexOf(String.valueOf(lastPrice));
		if (priceIndex == -1) {
			priceIndex = priceList.size() - 1 - lower.size();
		}
	}

	/**
	 * Builds a fixed 0.01 ladder for the non-HKEX markets: up to 50 prices below the bid or ask
	 * (stopping before zero), then the start price, then enough prices above to make 101 entries,
	 * each formatted with three decimals.
	 */
	private void buildPriceListFloat(MarketQuote2 quote) {
		if (quote != null) {
			try {
				float lastPrice = AppUtils.parseAbbreviatedNumber(buyToggle.isChecked() ? quote.getSpread() : quote.getOpenPrice());
				if (lastPrice == 0) {
					lastPrice = AppUtils.parseAbbreviatedNumber(quote.getPrice());
				}
				float current = lastPrice;
				priceList.clear();
				int i = 0x32;
				// Each lower price is inserted at the front, so the list rises from index 0; from
				// 5.00 this adds 4.500 up to 4.990 and leaves i at 0.
				for (; i > 0; --i) {
					current = current - 0.01f;
					if (current > 0)
						priceList.add(0, AppUtils.formatDouble(current, "0.000"));
					else
						break;
				}
				// index equals the number of entries added below, so it points at the start price:
				// 50 for 5.00, or fewer when the walk reaches zero.
				int index = 0x32 - i;
				current = AppUtils.parseAbbreviatedNumber(buyToggle.isChecked() ? quote.getSpread() : quote.getOpenPrice());
				if (current == 0) {
					current = AppUtils.parseAbbreviatedNumber(quote.getPrice());
				}
				priceList.add(AppUtils.formatDouble(current, "0.000"));
				// Starting at index keeps the total at 101, since k entries below leave 100 - k
				// above; re-parsing the three-decimal text each step keeps float error from
				// building up along the ladder.
				for (i = index; i < 0x64; ++i) {
					current = Float.parseFloat(AppUtils.formatDouble(current, "0.000")) + 0.01f;
					if (current > 0)
						priceList.add(AppUtils.formatDouble(current, "0.000"));
					else
						break;
				}
				priceIndex = index;
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Fills both quantity lists with the first 50 multiples of the integer in currentQuote's time
	 * text; for example 500 gives 500, 1000 and so on up to 25000. A parse failure happens before
	 * the lists are cleared, so they keep their earlier contents.
	 */
	private void buildQtyListFromLot() {
		if (currentQuote != null) {
			try {
				int multiplier = Integer.parseInt(currentQuote.getTimeText());
				buyQtyList.clear();
				sellQtyList.clear();
				sellQtyIndex = buyQtyIndex = 0;
				// A preset order puts an all row at the head of the sell list and shifts the sell
				// index by one to match.
				if (fromPreset) {
					sellQtyList.add(0, getString(R.string.enterprise_all));
					++sellQtyIndex;
				}
				for (int i = 0; i < 0x32; ++i) {
					buyQtyList.add(EnterpriseConstants.integerFormat.format((long) (multiplier * (i + 1))));
					sellQtyList.add(EnterpriseConstants.integerFormat.format((long) (multiplier * (i + 1))));
					// A preset quantity equal to multiple i+1 selects row i; for example, a preset
					// of 2000 with lot 500 gives buy index 3 and, with the all row present, sell
					// index 4.
					if (presetQuantity == (long) (multiplier * (i + 1))) {
						presetQuantity = -1;
						sellQtyIndex += i;
						buyQtyIndex += i;
					}
				}
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Same layout as buildQtyListFromLot but in fixed steps of 100, from 100 to 5000; the quote
	 * argument is only checked for null.
	 */
	private void buildQtyListFromHundred(MarketQuote2 quote) {
		if (quote != null) {
			try {
				buyQtyList.clear();
				sellQtyList.clear();
				int i = sellQtyIndex = buyQtyIndex = 0;
				if (fromPreset) {
					sellQtyList.add(0, getString(R.string.enterprise_all));
					++sellQtyIndex;
				}
				for (i = 0; i < 0x32; ++i) {
					buyQtyList.add(EnterpriseConstants.integerFormat.format((long) 100 * (i + 1)));
					sellQtyList.add(EnterpriseConstants.integerFormat.format((long) 100 * (i + 1)));
					if (presetQuantity == (long) 100 * (i + 1)) {
						presetQuantity = -1;
						sellQtyIndex += i;
						buyQtyIndex += i;
					}
				}
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Stores the chosen row for the active side and shows it in the HKEX quantity field. Negative
	 * values are dialog button codes and are ignored. An adapter with one entry or fewer holds
	 * only the placeholder, so the index is kept but the text is left unchanged.
	 */
	private void selectQuantity(int which) {
		if (which < 0) { return; }
		if (buyToggle.isChecked()) {
			buyQtyIndex = which;
			if (buyQtyAdapter.getCount() <= 1) { return; }
			tradingQtyText.setText(buyQtyAdapter.getItem(which));
		} else {
			sellQtyIndex = which;
			// The all row shows the quantity of the first position whose unit equals the quote key
			// as an integer, so 00005 matches 5; with no match, or no positions, it shows 0.
			if (fromPreset && which == 0) {
				long quantity = 0;
				for (int i = 0; i < positions.size(); ++i) {
					Event event = positions.get(i);
					try {
						if (Integer.parseInt(currentQuote.getKey()) == Integer.parseInt(event.getUnit())) {
							quantity = event.getStartTime();
							break;
						}
					} catch (Exception ex) {
					}
				}

				tradingQtyText.setText(EnterpriseConstants.integerFormat.format(quantity));
				return;
			}
			if (sellQtyAdapter.getCount() <= 1) { return; }
			tradingQtyText.setText(sellQtyAdapter.getItem(which));
		}
	}

	/**
	 * Same as selectQuantity but writes to the non-HKEX quantity field; its all row still matches
	 * positions against currentQuote, which only 26 and 0 replies assign.
	 */
	private void selectQuantityOther(int which) {
		if (which < 0) { return; }
		if (buyToggle.isChecked()) {
			buyQtyIndex = which;
			if (buyQtyAdapter.getCount() <= 1) { return; }
			tradingQtyOtherText.setText(buyQtyAdapter.getItem(which));
		} else {
			sellQtyIndex = which;
			if (fromPreset && which == 0) {
				long quantity = 0;
				for (int i = 0; i < positions.size(); ++i) {
					Event event = positions.get(i);
					try {
						if (Integer.parseInt(currentQuote.getKey()) == Integer.parseInt(event.getUnit())) {
							quantity = event.getStartTime();
							break;
						}
					} catch (Exception ex) {
					}
				}

				tradingQtyOtherText.setText(EnterpriseConstants.integerFormat.format(quantity));
				return;
			}
			if (sellQtyAdapter.getCount() <= 1) { return; }
			tradingQtyOtherText.setText(sellQtyAdapter.getItem(which));
		}
	}

	/**
	 * Opens the order summary in the shared enterprise dialog layout, and does nothing on HKEX
	 * until a quote is loaded. Rows are inflated one by one: market, symbol, name (HKEX only),
	 * type, quantity, and price and amount only when the price row is clickable.
	 */
	private void showOrderConfirmDialog() {
		if (currentQuote != null || !isHkexMarket()) {
			String priceText = "";
			String qtyText = "";
			String typeName = getString(buyToggle.isChecked() ? R.string.enterprise_trading_buy : R.string.enterprise_trading_sell);
			String amount = "";
			try {
				// Amount is price times quantity shown with two decimals; for example 12.34 and
				// 2000 give 24680 before formatting.
				BigDecimal price = new BigDecimal(priceValue);
				BigDecimal quantity = new BigDecimal(qtyValue);
				priceText = EnterpriseConstants.threeDecimalFormat.format(price);
				qtyText = EnterpriseConstants.integerFormat.format(quantity);
				amount = EnterpriseConstants.twoDecimalFormat.format(price.multiply(quantity));
			} catch (Exception ex) {
			}
			// State 1 makes the right button send the order through requestQuote.
			dialogState = 1;

			// Any open dialog is cancelled first, so only one currentDialog is on screen at a
			// time.
			if (currentDialog != null) {
				currentDialog.cancel();
			}
			currentDialog = new Dialog(EnterpriseTradingActivity.this);
			currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			currentDialog.setContentView(R.layout.enterprise_trading_dialog);
			if (buyToggle.isChecked()) {
				currentDialog.findViewById(R.id.layout_background).setBackgroundResource(R.color.enterprise_bid_bg_color);
			} else {
				currentDialog.findViewById(R.id.layout_background).setBackgroundResource(R.color.enterprise_ask_bg_color);
			}
			((TextView) currentDialog.findViewById(R.id.text_view_title)).setText(getString(R.string.enterprise_trading_confirm_order_title)
					+ " - "
					+ typeName);

			LinearLayout mainLayout = (LinearLayout) currentDialog.findViewById(R.id.layout_list);
			LayoutInflater inflater = LayoutInflater.from(EnterpriseTradingActivity.this);

			TextView tv = (TextView) inflater.inflate(R.layout.enterprise_trading_dialog_text_view, null);
			// HKEX shows a fixed market label; other markets use the resource id stored for the
			// current market.
			tv.setText(getString(R.string.enterprise_trading_market)
					+ " : "
					+ getString(isHkexMarket() ? R.string.enterprise_trading_market_hk : EnterpriseConstants.orderIdsC[indexOfMarket(service.getCode())]));
			mainLayout.addView(tv);

			tv = (TextView) inflater.inflate(R.layout.enterprise_trading_dialog_text_view, null);
			tv.setText(getString(R.string.enterprise_trading_symbol) + " : " + symbol);
			mainLayout.addView(tv);

			if (isHkexMarket()) {
				tv = (TextView) inflater.inflate(R.layout.enterprise_trading_dialog_text_view, null);
				tv.setText(getString(R.string.enterprise_trading_name)
						+ " : "
						+ nameText.getText());
				mainLayout.addView(tv);
			}

			tv = (TextView) inflater.inflate(R.layout.enterprise_trading_dialog_text_view, null);
			tv.setText(getString(R.string.enterprise_trading_type)
					+ " : "
					+ (isHkexMarket() ? tradingTypeText.getText() : getString(R.string.enterprise_trading_type_price_limit)));
			mainLayout.addView(tv);

			if (findViewById(R.id.layout_trading_price).isClickable()) {
				tv = (TextView) inflater.inflate(R.layout.enterprise_trading_dialog_text_view, null);
				tv.setText(getString(R.string.enterprise_trading_price) + " : " + priceText);
				mainLayout.addView(tv);
			}

			tv = (TextView) inflater.inflate(R.layout.enterprise_trading_dialog_text_view, null);
			tv.setText(getString(R.string.enterprise_trading_quantity) + " : " + qtyText);
			mainLayout.addView(tv);

			// add amount field if price available
			if (findViewById(R.id.layout_trading_price).isClickable()) {
				tv = (TextView) inflater.inflate(R.layout.enterprise_trading_dialog_text_view, null);
				tv.setText(getString(R.string.enterprise_trading_amount) + " : " + amount);
				mainLayout.addView(tv);
			}

			// The left button cancels the dialog and the right one sends the order; their labels
			// come from the layout.
			currentDialog.findViewById(R.id.button_left).setOnClickListener(this);
			currentDialog.findViewById(R.id.button_right).setOnClickListener(this);
			currentDialog.setOnDismissListener(getDismissListener());
			currentDialog.show();
		}
	}

	/**
	 * Returns true when the user info's height is at least 1 and the quote meter reads anything
	 * other than 0. When it reads 0, a signature 60 request to the Sh URL goes out instead and
	 * false comes back. needsOtherSnapshot does the same with depth and the SZ URL.
	 */
	private boolean needsQuoteSnapshot() {
		if (((MWinner) getApplication()).getUserInfo().getHeight() >= 1) {
			if (quoteMeterText.getText().equals("0")) {
				requestSnapshot(false);
				return false;
			}
			return true;
		}
		return false;
	}

	private boolean needsOtherSnapshot() {
		if (((MWinner) getApplication()).getUserInfo().getDepth() >= 1) {
			if (quoteMeterText.getText().equals("0")) {
				requestSnapshot(true);
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Without a server address, the screen is not built and the main menu opens instead. Otherwise
	 * the layout is inflated, the launching bundle picks side, preset quantity and market, order
	 * types are filtered by account, the widgets are wired, and the first quote request is made.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MWinner app = (MWinner) getApplication();
		String server = app.getServerAddress();
		if (server != null) {
			setContentView(R.layout.enterprise_trading);
			super.setTitleText(getString(R.string.home_menu_enterprise_trading));
			installKeyboardListener();
			quoteMeterText = (TextView) findViewById(R.id.text_view_quote_meter);
			updateMethodText = (TextView) findViewById(R.id.text_view_update_method);
			// Signed-in users always get real-time by request; signed-out users get it only when
			// their settings selected index is 1, which also turns on the snapshot panel.
			if (!app.isLoggedIn()) {
				ChartSettings setting = app.getUserInfo();
				if (setting != null && setting.getSelectedIndex() == 1) {
					snapshotEnabled = true;
					findViewById(R.id.layout_enterprise_snapshot).setVisibility(View.VISIBLE);
					updateMethodText.setText(R.string.real_time_by_request);
				} else {
					updateMethodText.setText(R.string.delay_15_mins);
				}

			} else {
				updateMethodText.setText(R.string.real_time_by_request);
			}
			Intent intent = getIntent(); // gets the previously created intent

			boolean buy = true;
			int initCode = -1;

			if (intent != null && intent.getBundleExtra("bundle") != null) {
				Bundle input = intent.getBundleExtra("bundle");
				// Bundle keys: is_buy (default true), quantity (default -1), symbol (default -1),
				// message holding the text symbol, and exchange_code.
				buy = input.getBoolean("is_buy", true);
				presetQuantity = input.getLong("quantity", -1);
				initCode = input.getInt("symbol", -1);
				input.getString("message", "");
				// Without a numeric symbol, the exchange code picks the market and defaults to
				// HKEX; an unrecognised code shows an error and leaves the market as it was.
				if (initCode == -1) {
					String specifiedExchange = input.getString("exchange_code");
					if (specifiedExchange == null) {
						specifiedExchange = "HKEX";
					}
					if (specifiedExchange.equalsIgnoreCase("HKEX") || specifiedExchange.equalsIgnoreCase("SHA") || specifiedExchange.equalsIgnoreCase("SZA")
							|| specifiedExchange.equalsIgnoreCase("US")) {
						service.setCode(specifiedExchange);
					} else {
						showErrorDialog(getString(R.string.incorrect_code));
					}
					// A sell request shows the preset quantity in the non-HKEX quantity field.
					if (!buy) {
						((TextView) findViewById(R.id.text_view_trading_qty_other)).setText("" + presetQuantity);
					}
					((EditText) findViewById(R.id.layout_input_other)).setText(input.getString("message"));
					((EditText) findViewById(R.id.layout_input_other)).setOnKeyListener(new View.OnKeyListener() {

						@Override
						public boolean onKey(View v, int keyCode, KeyEvent event) {
							// Enter on key release hides the keyboard, moves focus away and
							// applies the typed text through setOtherSymbol; other keys are left
							// to the field.
							if (v.getId() == R.id.layout_input_other && event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
								EditText code = (EditText) v;
								AppUtils.hideKeyboard(EnterpriseTradingActivity.this, code);
								findViewById(R.id.layout_focus).requestFocus();
								setOtherSymbol(code.getText().toString());
								return true;
							}
							return false;
						}
					});

				} else {
					// A numeric symbol becomes the most recent code, so requestAccount will query
					// it; it also marks the screen as preset and forces HKEX.
					settings.addRecentCode(initCode);
					AppUtils.broadcastLatestCode(this, "" + initCode);
					ChartSettingsStore.saveRecentCodes(this, settings);
					fromPreset = true;
					service.setCode("HKEX");
				}

				// The chosen market is saved whenever a bundle was supplied.
				SettingsStore.saveTradingMarket(EnterpriseTradingActivity.this, service);
			}

			// password dialog
			LayoutInflater inflater = LayoutInflater.from(EnterpriseTradingActivity.this);
			View passwordDialogLayout = inflater.inflate(R.layout.enterprise_edit_text_trading_password_input_dialog, null);
			passwordEdit = (EditText) passwordDialogLayout.findViewById(R.id.edit_text_trading_password);
			passwordDialog = createPasswordDialog(passwordDialogLayout);

			// The two arrays are parallel; a type is kept only if the account flags its code, and
			// an account that flags none sees every type.
			String[] typeNamesRaw = getResources().getStringArray(R.array.enterprise_iasia_trading_type);
			String[] typeCodesRaw = getResources().getStringArray(R.array.enterprise_iasia_trading_type_symbol);
			// filter order types by account
			Schedule account = app.getAccount();
			List<String> allowedTypeNames = new ArrayList<String>();
			List<String> allowedTypeCodes = new ArrayList<String>();
			for (int i = 0; i < typeCodesRaw.length; ++i) {
				if (account.isFlagged(typeCodesRaw[i])) {
					allowedTypeNames.add(typeNamesRaw[i]);
					allowedTypeCodes.add(typeCodesRaw[i]);
				}
			}
			if (allowedTypeCodes.size() == 0) {
				// when no order type is allowed, show all
				for (int i = 0; i < typeCodesRaw.length; ++i) {
					allowedTypeNames.add(typeNamesRaw[i]);
					allowedTypeCodes.add(typeCodesRaw[i]);
				}
			}
			typeNames = allowedTypeNames.toArray(new String[0]);
			typeCodes = allowedTypeCodes.toArray(new String[0]);

			buyToggle = (ToggleButton) findViewById(R.id.button_buy);
			sellToggle = (ToggleButton) findViewById(R.id.button_sell);
			buyToggle.setOnClickListener(this);
			sellToggle.setOnClickListener(this);
			(buy ? buyToggle : sellToggle).setChecked(true);

			findViewById(R.id.layout_enterprise_trading).setBackgroundResource(R.color.white_color);

			refreshButton = (Button) findViewById(R.id.button_trading_refresh);
			refreshButton.setOnClickListener(this);

			confirmButton = (Button) findViewById(R.id.button_confirm);
			confirmButton.setOnClickListener(this);

			findViewById(R.id.layout_input).setOnClickListener(this);
			TextView lastLabelText = (TextView) findViewById(R.id.text_view_last_label);

			inputSymbolText = (TextView) findViewById(R.id.text_view_input);
			nameText = (TextView) findViewById(R.id.text_view_name);
			lastPriceText = (TextView) findViewById(R.id.text_view_last_price);
			riseDropText = (TextView) findViewById(R.id.text_view_rise_drop);
			bidDelayText = (TextView) findViewById(R.id.text_view_bid_delay);
			if (app.isLoggedIn() || snapshotEnabled) {
				bidDelayText.setVisibility(View.INVISIBLE);
			}
			bidPriceText = (TextView) findViewById(R.id.text_view_bid_price);
			askDelayText = (TextView) findViewById(R.id.text_view_ask_delay);
			if (app.isLoggedIn() || snapshotEnabled) {
				askDelayText.setVisibility(View.INVISIBLE);
			}
			askPriceText = (TextView) findViewById(R.id.text_view_ask_price);
			updateTimeText2 = (TextView) findViewById(R.id.text_view_update_time);

			marketText = (TextView) findViewById(R.id.text_view_trading_market);
			// Market switching is wired only when markets are configured. switchMarket runs here,
			// so marketText, nameText, inputSymbolText and refreshButton must already be assigned;
			// for HKEX it performs the refresh click, which starts a quote query.
			if (EnterpriseConstants.orderIdsC.length > 0) {
				findViewById(R.id.layout_input_other).setOnClickListener(this);
				findViewById(R.id.layout_trading_market).setOnClickListener(this);
				switchMarket(indexOfMarket(service.getCode()));
				Intent intent1 = getIntent(); // gets the previously created
												// intent
				Bundle input = intent1.getBundleExtra("bundle");
				if (input != null) {
					((EditText) findViewById(R.id.layout_input_other)).setText(input.getString("message"));
				}
				findViewById(R.id.layout_trading_price_other).setOnClickListener(this);
				tradingPriceOtherText = (TextView) findViewById(R.id.text_view_trading_price_other);
				findViewById(R.id.layout_trading_qty_other).setOnClickListener(this);
				tradingQtyOtherText = (TextView) findViewById(R.id.text_view_trading_qty_other);
			}

			findViewById(R.id.layout_trading_type).setOnClickListener(this);
			tradingTypeText = (TextView) findViewById(R.id.text_view_trading_type);
			findViewById(R.id.layout_trading_price).setOnClickListener(this);
			tradingPriceText = (TextView) findViewById(R.id.text_view_trading_price);
			findViewById(R.id.layout_trading_qty).setOnClickListener(this);
			tradingQtyText = (TextView) findViewById(R.id.text_view_trading_qty);

			// Market names are resolved from the resource ids in orderIdsC, in the same order as
			// orderNames.
			List<String> markets = new Vector<String>();
			for (int i = 0; i < EnterpriseConstants.orderIdsC.length; ++i) {
				markets.add(getString(EnterpriseConstants.orderIdsC[i]));
			}
			marketAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, markets);

			typeSpinner = (Spinner) findViewById(R.id.spinner_type);

			List<String> tradingList = new Vector<String>();
			for (int i = 0; i < typeNames.length; ++i) {
				tradingList.add(typeNames[i]);
			}
			typeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, tradingList);
			// Specify the layout to use when the list of choices appears
			typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// Apply the adapter to the spinner
			typeSpinner.setAdapter(typeAdapter);
			typeSpinner.setOnItemSelectedListener(this);
			// Selecting the stored type makes the spinner call onItemSelected, which sets the type
			// text and whether the price row is clickable.
			typeSpinner.setSelection(indexOfSymbolType(service.getUnit()));

			// Each list starts with one 0 placeholder, so the choice dialogs stay closed until a
			// quote reply fills them.
			priceList.add("0");
			priceAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, priceList);

			buyQtyList.add("0");
			buyQtyAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, buyQtyList);
			sellQtyList.add("0");
			sellQtyAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, sellQtyList);

			// In snapshot mode, a quote is requested only for a preset symbol and is followed by a
			// signature 58 meter request; otherwise the current market is queried at once.
			if (snapshotEnabled) {
				if (initCode != -1) {
					validateAndQuery(true);
				}
				requestOtherSnapshot();
			} else {
				validateAndQuery(true);
			}

		} else {
			AppUtils.openMainMenu(this, 101, false);
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	/**
	 * Stores and saves the chosen type code, shows its name, and disables the price row for code
	 * O. That clickable flag later decides whether 0 is sent as the price and whether price and
	 * amount appear in the confirm dialog.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		if (parent == typeSpinner) {
			service.setUnit(typeCodes[pos]);
			SettingsStore.saveTradingType(EnterpriseTradingActivity.this, service);
			tradingTypeText.setText(typeNameOf(service.getUnit()));
			if (typeCodes[pos].equals("O")) {
				findViewById(R.id.layout_trading_price).setClickable(false);
				tradingPriceText.setTextColor(getResources().getColor(R.color.light_gray_color));
				findViewById(R.id.view_trading_price_input_box).setBackgroundResource(R.drawable.enterprise_input_box_disabled);
			} else {
				findViewById(R.id.layout_trading_price).setClickable(true);
				tradingPriceText.setTextColor(getResources().getColor(R.color.black_color));
				findViewById(R.id.view_trading_price_input_box).setBackgroundResource(R.drawable.enterprise_input_box);
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Dismisses the password dialog so it does not stay open over a paused screen; other dialogs
	 * are left as they are.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (passwordDialog != null && passwordDialog.isShowing()) passwordDialog.dismiss();
	}

	/**
	 * Registers the receiver through the base class's listen for the two position actions, the two
	 * order actions and the bcan action.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		listen(receiver, "com.valletro.abci.hk.action.EBROKER_POSITION_RESPONSE", "com.valletro.abci.hk.action.TOPTRADER_POSITION_RESPONSE", "com.valletro.abci.hk.action.EBROKER_ORDER_RESPONSE",
				"com.valletro.abci.hk.action.TOPTRADER_ORDER_RESPONSE", "com.valletro.abci.hk.action.EBROKER_BCAN_RESPONSE");
	}

	/**
	 * Handles a number typed on the numpad. SHA and SZA go through setOtherSymbol, SH and SZ show
	 * it as typed, and every other market queries that number with signature 26 or 0, as
	 * requestAccount does. Every path returns true.
	 */
	@Override
	public boolean onSearch(int number) {
		if (isShaMarket() || isSzaMarket()) {
			setOtherSymbol(String.valueOf(number));
			return true;
		} else if (isShMarket()) {
			inputSymbolText.setText(String.valueOf(number));
			return true;
		} else if (isSzMarket()) {
			inputSymbolText.setText(String.valueOf(number));
			return true;
		} else {
			/*
			 * show loader
			 */
			progressDialog.show();
			// The number is not added to the recent codes here; the 26 or 0 reply does that once a
			// quote comes back.
			Integer code = number;

			if (requestTask != null) {
				requestTask.cancel(true);
			}

			MWinner app = (MWinner) EnterpriseTradingActivity.this.getApplication();
			requestTask = new BaseActivity.RequestTask();
			if (app.isLoggedIn()) {
				requestTask.execute(new String[] { "" + 26, DataFeed.getRealTimeQuoteUrl(app, "" + code, settings.getLanguage()) });
			} else {
				requestTask.execute(new String[] { "" + 0, DataFeed.getDelayQuoteUrl(app, "" + code, settings.getLanguage()) });
			}
			return true;
		}
	}

	/**
	 * Dispatches on dialogState because every AlertDialog here uses this activity as its listener.
	 * which is a list row for single-choice dialogs or a negative button code. In the entry
	 * dialogs the negative button is labelled ok and wired here, while the positive one is
	 * labelled cancel and has no listener.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (dialogState) {
			// Quantity list: the positive button, labelled edit, swaps to a typed entry dialog in
			// state 5; the negative one only closes; a row index selects that quantity.
			case 3:
				dialog.dismiss();
				// SHA and SZA write to the non-HKEX quantity field through selectQuantityOther;
				// otherwise the two branches are the same.
				if (isShaMarket() || isSzaMarket()) {
					if (which == AlertDialog.BUTTON_POSITIVE) {
						dialogState = 5;
						qtyEditText = (EditText) LayoutInflater.from(EnterpriseTradingActivity.this).inflate(R.layout.enterprise_edit_text_trading_qty, null);
						new AlertDialog.Builder(EnterpriseTradingActivity.this)
								.setTitle(getString(R.string.enterprise_trading_quantity))
								.setView(qtyEditText)
								.setPositiveButton(R.string.cancel, null)
								.setNegativeButton(R.string.ok, this)
								.create()
								.show();
						break;
					} else if (which == AlertDialog.BUTTON_NEGATIVE) {
						break;
					}
					selectQuantityOther(which);
					break;
				} else {
					if (which == AlertDialog.BUTTON_POSITIVE) {
						dialogState = 5;
						qtyEditText = (EditText) LayoutInflater.from(EnterpriseTradingActivity.this).inflate(R.layout.enterprise_edit_text_trading_qty, null);
						new AlertDialog.Builder(EnterpriseTradingActivity.this)
								.setTitle(getString(R.string.enterprise_trading_quantity))
								.setView(qtyEditText)
								.setPositiveButton(R.string.cancel, null)
								.setNegativeButton(R.string.ok, this)
								.create()
								.show();
						break;
					} else if (which == AlertDialog.BUTTON_NEGATIVE) {
						break;
					}
					selectQuantity(which);
					break;
				}
			// Price list: same button handling as case 3, with edit opening a state 6 entry
			// dialog; a row updates priceIndex and the price text of the active panel.
			case 4:
				dialog.dismiss();
				if (isShaMarket() || isSzaMarket()) {
					if (which == AlertDialog.BUTTON_POSITIVE) {
						dialogState = 6;
						priceEditText = (EditText) LayoutInflater.from(EnterpriseTradingActivity.this).inflate(R.layout.enterprise_edit_text_trading_price, null);
						new AlertDialog.Builder(EnterpriseTradingActivity.this)
								.setTitle(getString(R.string.enterprise_trading_price))
								.setView(priceEditText)
								.setPositiveButton(R.string.cancel, null)
								.setNegativeButton(R.string.ok, this)
								.create()
								.show();
						break;
					} else if (which == AlertDialog.BUTTON_NEGATIVE) {
						break;
					}
					if (which < 0) { return; }
					priceIndex = which;
					if (priceAdapter.getCount() <= 1) { return; }
					tradingPriceOtherText.setText(priceAdapter.getItem(which));
					break;
				} else {
					if (which == AlertDialog.BUTTON_POSITIVE) {
						dialogState = 6;
						priceEditText = (EditText) LayoutInflater.from(EnterpriseTradingActivity.this).inflate(R.layout.enterprise_edit_text_trading_price, null);
						new AlertDialog.Builder(EnterpriseTradingActivity.this)
								.setTitle(getString(R.string.enterprise_trading_price))
								.setView(priceEditText)
								.setPositiveButton(R.string.cancel, null)
								.setNegativeButton(R.string.ok, this)
								.create()
								.show();
						break;
					} else if (which == AlertDialog.BUTTON_NEGATIVE) {
						break;
					}
					if (which < 0) { return; }
					priceIndex = which;
					if (priceAdapter.getCount() <= 1) { return; }
					tradingPriceText.setText(priceAdapter.getItem(which));
					break;
				}

			// Typed quantity: empty or 0 is refused with an error and the state is kept. The value
			// is formatted through BigDecimal, and on HKEX buyQtyIndex becomes -1 so the list
			// dialog checks no row next time.
			case 5:
				String quantity = qtyEditText.getText().toString().trim();
				if (quantity.equals("") || quantity.equals("0")) {
					super.showErrorDialog(getString(R.string.enterprise_please_input_quantity));
					return;
				} else if (isHkexMarket()) {
					buyQtyIndex = -1;
					tradingQtyText.setText(EnterpriseConstants.integerFormat.format(new BigDecimal(quantity)));
				} else {
					tradingQtyOtherText.setText(EnterpriseConstants.integerFormat.format(new BigDecimal(quantity)));
				}
				break;
			case 6:
				String price = priceEditText.getText().toString().trim();
				// A lone dot is caught before parseDouble, which would throw on it; empty or zero
				// prices are refused next, and the empty test comes first so parseDouble never
				// sees an empty string.
				if (price.equals(".")) {
					super.showErrorDialog(getString(R.string.enterprise_please_input_valid_price));
					return;
				} else if (price.equals("") || Double.parseDouble(price) == 0.0) {
					super.showErrorDialog(getString(R.string.enterprise_please_input_price));
					return;
				} else {
					// On HKEX, priceIndex is cleared and buildPriceLadder then rebuilds the list
					// from currentQuote's bid or ask, resetting priceIndex to that price rather
					// than the typed one.
					if (isHkexMarket()) {
						priceIndex = -1;
						tradingPriceText.setText(EnterpriseConstants.threeDecimalFormat.format(new BigDecimal(price)));
						buildPriceLadder();
					} else {
						tradingPriceOtherText.setText(EnterpriseConstants.threeDecimalFormat.format(new BigDecimal(price)));
					}
					break;
				}

			// Market list: a different row saves the new code and rebuilds the panel through
			// switchMarket; the company name under poweredByView is hidden for SHA and SZA and
			// shown otherwise.
			case 7:
				dialog.dismiss();
				if (which != indexOfMarket(service.getCode())) {
					service.setCode(EnterpriseConstants.orderNames[which]);
					SettingsStore.saveTradingMarket(EnterpriseTradingActivity.this, service);
					switchMarket(which);
				}
				if (isShaMarket() || isSzaMarket()) {
					if (poweredByView != null) {
						poweredByView.findViewById(R.id.text_view_powered_by_company_name).setVisibility(View.INVISIBLE);
					}
				} else {
					if (poweredByView != null) {
						poweredByView.findViewById(R.id.text_view_powered_by_company_name).setVisibility(View.VISIBLE);
					}
				}
				break;
			// Password OK: sends packet 519 with the typed password through orderResultListener,
			// whose clean reply opens the confirm dialog. HKEX is sent as HK and other markets by
			// their own code, with the exchange property set for US only.
			case 8:
				TradeRequest tradeRequest = super.getWebServer().createRequest(orderResultListener);
				tradeRequest.setProperty(2, ResourceMappings.languageCodes[settings.getLanguage()].toUpperCase());
				tradeRequest.setProperty(0, super.getAccountNo());
				tradeRequest.setProperty(155, passwordEdit.getText().toString());
				if (isHkexMarket()) {
					tradeRequest.setProperty(28, "HK");
					tradeRequest.setProperty(3, "HKEx");
				} else {
					tradeRequest.setProperty(28, service.getCode());
					if ("US".equalsIgnoreCase(service.getCode())) {
						tradeRequest.setProperty(3, "NYSE");
					}
				}
				tradeRequest.setProperty(150, buyToggle.isChecked() ? "B" : "S");
				tradeRequest.setProperty(152, isHkexMarket() ? service.getUnit() : "L");
				tradeRequest.setProperty(151, symbol);
				if (findViewById(R.id.layout_trading_price).isClickable()) {
					tradeRequest.setProperty(101, priceValue);
				} else {
					tradeRequest.setProperty(101, "0");
				}
				tradeRequest.setProperty(102, qtyValue);
				tradeRequest.setProperty(54, super.getLoginId());
				tradeRequest.setProperty(501, "");
				tradeRequest.setProperty(500, "New");

				super.sendPacket((short) 519, tradeRequest, false);
				break;
			// Bcan choice: any row opens the order confirm dialog.
			case 9: // select bcan dialog
				if (bcanList != null) {
					String selected = bcanList.get(which);
				}
				this.showOrderConfirmDialog();
				break;
			// Missing spread notice: its single OK button, the positive one, opens a state 6 price
			// entry dialog.
			case 10: // spread not available
				if (which == AlertDialog.BUTTON_POSITIVE) {
					dialogState = 6;
					priceEditText = (EditText) LayoutInflater.from(EnterpriseTradingActivity.this).inflate(R.layout.enterprise_edit_text_trading_price, null);
					new AlertDialog.Builder(EnterpriseTradingActivity.this)
							.setTitle(getString(R.string.enterprise_trading_price))
							.setView(priceEditText)
							.setPositiveButton(R.string.cancel, null)
							.setNegativeButton(R.string.ok, this)
							.create()
							.show();
					break;
				} else if (which == AlertDialog.BUTTON_NEGATIVE) {
					break;
				}
				if (which < 0) { return; }
				priceIndex = which;
				if (priceAdapter.getCount() <= 1) { return; }
				tradingPriceText.setText(priceAdapter.getItem(which));
				break;

		}

	}

	/**
	 * Buy, sell and refresh break out of the switch and requery the symbol at the end; every other
	 * case returns, and views not listed go to the base class.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_input:
				// The numpad dialog is created once and reused; each time it opens, its digit
				// limit is switched on for the four mainland markets.
				if (stockSymbolDialog == null) {
					stockSymbolDialog = new NumPadDialog(this);
					stockSymbolDialog.setTitle(R.string.input_stock_symbol);
					stockSymbolDialog.setOnSearchListener(this);
				}
				stockSymbolDialog.setMaxDigits(isShaMarket() || isShMarket() || isSzMarket() || isSzaMarket());
				stockSymbolDialog.show();
				return;
			case R.id.button_confirm:
				// Values are taken from the panel of the current market, with grouping commas
				// stripped so they parse later; only markets outside HKEX and the four mainland
				// ones read the symbol from the free-text field.
				if (isHkexMarket()) {
					priceValue = tradingPriceText.getText().toString().replaceAll(",", "");
					qtyValue = tradingQtyText.getText().toString().replaceAll(",", "");
					symbol = inputSymbolText.getText().toString();
				} else if (isShaMarket() || isShMarket() || isSzMarket() || isSzaMarket()) {
					priceValue = tradingPriceOtherText.getText().toString().replaceAll(",", "");
					qtyValue = tradingQtyOtherText.getText().toString().replaceAll(",", "");
					symbol = inputSymbolText.getText().toString();
				} else {
					priceValue = tradingPriceOtherText.getText().toString().replaceAll(",", "");
					qtyValue = tradingQtyOtherText.getText().toString().replaceAll(",", "");
					symbol = ((EditText) findViewById(R.id.layout_input_other)).getText().toString();
				}
				// A valid session asks for the trading password first (state 8); otherwise packet
				// 519 goes out now with the session id in place of the password.
				if (super.isSessionValid()) {
					// show pw input dialog
					dialogState = 8;
					passwordEdit.setText("");
					passwordDialog.show();
				} else {
					TradeRequest tradeRequest = super.getWebServer().createRequest(orderResultListener);
					tradeRequest.setProperty(2, ResourceMappings.languageCodes[settings.getLanguage()].toUpperCase());
					tradeRequest.setProperty(0, super.getAccountNo());
					tradeRequest.setProperty(155, super.getSessionId());
					if (isHkexMarket()) {
						tradeRequest.setProperty(28, "HK");
						tradeRequest.setProperty(3, "HKEx");
					} else {
						tradeRequest.setProperty(28, service.getCode());
						if ("US".equalsIgnoreCase(service.getCode())) {
							tradeRequest.setProperty(3, "NYSE");
						} else if ("SHA".equalsIgnoreCase(service.getCode()) || "SZA".equalsIgnoreCase(service.getCode())) {
							tradeRequest.setProperty(28, "CN");
							tradeRequest.setProperty(3, "MAMK");
						}
					}
					tradeRequest.setProperty(150, buyToggle.isChecked() ? "B" : "S");
					tradeRequest.setProperty(152, isHkexMarket() ? service.getUnit() : "L");
					tradeRequest.setProperty(151, symbol);
					tradeRequest.setProperty(101, findViewById(R.id.layout_trading_price).isClickable() ? priceValue : "0");
					tradeRequest.setProperty(102, qtyValue);
					tradeRequest.setProperty(54, super.getLoginId());
					tradeRequest.setProperty(501, "");
					tradeRequest.setProperty(500, "New");

					super.sendPacket((short) 519, tradeRequest, false);
				}
				return;
			case R.id.layout_trading_market:
				// The market list preselects the current market; picking a row reaches case 7.
				dialogState = 7;
				if (currentDialog != null) {
					currentDialog.cancel();
				}
				AlertDialog.Builder builder7 = new AlertDialog.Builder(EnterpriseTradingActivity.this).setTitle(getString(R.string.enterprise_trading_market)).setSingleChoiceItems(
						marketAdapter,
						indexOfMarket(service.getCode()),
						this);

				currentDialog = builder7.create();
				currentDialog.setOnDismissListener(getDismissListener());
				currentDialog.show();
				return;
			case R.id.button_buy:
				// Switching side resets the order price from the quote and shows the stored
				// quantity row for that side before the requery below.
				selectSide(0);
				findViewById(R.id.layout_enterprise_trading).setBackgroundResource(R.color.white_color);
				selectQuantity(buyQtyIndex);
				break;
			case R.id.button_sell:
				selectSide(1);
				findViewById(R.id.layout_enterprise_trading).setBackgroundResource(R.color.white_color);
				selectQuantity(sellQtyIndex);
				break;
			case R.id.layout_trading_type:

				typeSpinner.performClick();
				return;
			case R.id.button_left:
				// dismiss dialog
				if (currentDialog != null) {
					currentDialog.cancel();
				}
				return;
			case R.id.button_right:
				// confirm dialog
				if (dialogState == 1) {
					if (currentDialog != null) {
						currentDialog.cancel();
					}
					requestQuote();
				} else if (dialogState == 2) { // order response go to order
												// status
					if (currentDialog != null) {
						// Clearing the dismiss listener before cancelling keeps it from running
						// while the order status screen opens.
						currentDialog.setOnDismissListener(null);
						currentDialog.cancel();
					}
					AppUtils.startActivity(EnterpriseTradingActivity.this, EnterpriseOrderStatusActivity.class, true);
				}
				return;
			// Refresh has no work of its own in the switch; it falls through to
			// validateAndQuery(false) below.
			case R.id.button_trading_refresh:
				break;
			case R.id.layout_trading_price_other:
				// SHA and SZA with a filled price list get the choice dialog; every other case, an
				// unfilled list included, goes straight to typed entry in state 6.
				if ((isShaMarket() || isSzaMarket())
						&& priceAdapter.getCount() > 1) {
					dialogState = 4;
					if (currentDialog != null) {
						currentDialog.cancel();
					}
					currentDialog = new AlertDialog.Builder(EnterpriseTradingActivity.this)
							.setTitle(getString(R.string.enterprise_trading_price))
							.setSingleChoiceItems(priceAdapter, priceIndex, this)
							.setPositiveButton(R.string.edit, this)
							.setNegativeButton(R.string.cancel, this)
							.create();
					currentDialog.setOnDismissListener(getDismissListener());
					currentDialog.show();
					findViewById(R.id.layout_focus).requestFocus();
				} else {
					dialogState = 6;
					priceEditText = (EditText) LayoutInflater.from(EnterpriseTradingActivity.this).inflate(R.layout.enterprise_edit_text_trading_price, null);
					new AlertDialog.Builder(EnterpriseTradingActivity.this)
							.setTitle(getString(R.string.enterprise_trading_price))
							.setView(priceEditText)
							.setPositiveButton(R.string.cancel, null)
							.setNegativeButton(R.string.ok, this)
							.create()
							.show();
					findViewById(R.id.layout_focus).requestFocus();
				}
				return;
			case R.id.layout_trading_qty_other:
				// The quantity list is offered only for SHA and SZA, and only when the active
				// side's list holds more than its placeholder; otherwise typed entry opens.
				if ((isShaMarket() || isSzaMarket()) && ((buyToggle.isChecked() && buyQtyAdapter.getCount() > 1) || (sellToggle.isChecked() && sellQtyAdapter.getCount() > 1))) {
					dialogState = 3;
					if (currentDialog != null) {
						currentDialog.cancel();
					}
					currentDialog = new AlertDialog.Builder(EnterpriseTradingActivity.this).setTitle(getString(R.string.enterprise_trading_qty)).setSingleChoiceItems(
							buyToggle.isChecked() ? buyQtyAdapter : sellQtyAdapter,
							buyToggle.isChecked() ? buyQtyIndex : sellQtyIndex,
							this)
							.setPositiveButton(R.string.edit, this)
							.setNegativeButton(R.string.cancel, this)
							.create();
					currentDialog.setOnDismissListener(getDismissListener());
					currentDialog.show();
				} else {
					dialogState = 5;
					qtyEditText = (EditText) LayoutInflater.from(EnterpriseTradingActivity.this).inflate(R.layout.enterprise_edit_text_trading_qty, null);
					new AlertDialog.Builder(EnterpriseTradingActivity.this)
							.setTitle(getString(R.string.enterprise_trading_quantity))
							.setView(qtyEditText)
							.setPositiveButton(R.string.cancel, null)
							.setNegativeButton(R.string.ok, this)
							.create()
							.show();
					findViewById(R.id.layout_focus).requestFocus();
				}
				return;

			case R.id.layout_trading_price:
				// Nothing opens until a 26 or 0 quote reply has set currentQuote. When
				// there is no tick table for the code, a notice is shown (state 10) and the table
				// is refreshed so a later tap can build the ladder.
				if (currentQuote == null) {
					return;
				}
				if (SpreadManager.getInstance().hasNoSpread(currentQuote.getKey())) {
					dialogState = 10;
					if (currentDialog != null) {
						currentDialog.cancel();
					}
					currentDialog = new AlertDialog.Builder(EnterpriseTradingActivity.this).setTitle(getString(R.string.error)).setMessage(getString(R.string.error_spread_info_missing))
							.setPositiveButton(R.string.ok, this)
							.create();
					currentDialog.setOnDismissListener(getDismissListener());
					currentDialog.show();
					// refresh the spread table
					SpreadManager.getInstance().refresh();
				} else {
					dialogState = 4;
					if (currentDialog != null) {
						currentDialog.cancel();
					}
					currentDialog = new AlertDialog.Builder(EnterpriseTradingActivity.this).setTitle(getString(R.string.enterprise_trading_price)).setSingleChoiceItems(priceAdapter, priceIndex, this)
							.setPositiveButton(R.string.edit, this)
							.setNegativeButton(R.string.cancel, this)
							.create();
					currentDialog.setOnDismissListener(getDismissListener());
					currentDialog.show();
				}
				return;
			case R.id.layout_trading_qty:
				// Without a loaded quote the HKEX quantity row does nothing, since each list holds
				// only its placeholder.
				if (buyToggle.isChecked() ? buyQtyAdapter.getCount() > 1 : sellQtyAdapter.getCount() > 1) {
					dialogState = 3;
					if (currentDialog != null) {
						currentDialog.cancel();
					}
					currentDialog = new AlertDialog.Builder(EnterpriseTradingActivity.this).setTitle(getString(R.string.enterprise_trading_qty)).setSingleChoiceItems(
							buyToggle.isChecked() ? buyQtyAdapter : sellQtyAdapter,
							buyToggle.isChecked() ? buyQtyIndex : sellQtyIndex,
							this)
							.setPositiveButton(R.string.edit, this)
							.setNegativeButton(R.string.cancel, this)
							.create();
					currentDialog.setOnDismissListener(getDismissListener());
					currentDialog.show();
				}
				return;

			default:
				super.onClick(v);
				return;
		}
		// buy, sell and refresh query the current symbol again
		validateAndQuery(false);
	}

	/**
	 * Rebuilds the screen for the market at index. The lists are emptied, placeholder included, so
	 * the list dialogs stay closed; the HKEX or other widgets are shown; and the symbol input
	 * style is chosen. index must be valid for both orderIdsC and orderNames.
	 */
	public void switchMarket(int index) {
		buyQtyList.clear();
		sellQtyList.clear();
		priceList.clear();
		ChartSettings setting = ((MWinner) EnterpriseTradingActivity.this.getApplication()).getUserInfo();
		marketText.setText(EnterpriseConstants.orderIdsC[index]);
		if (EnterpriseConstants.orderNames[index].equals("HKEX")) {
			findViewById(R.id.layout_trading_type).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_trading_type_other).setVisibility(View.GONE);
			findViewById(R.id.layout_trading_price).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_trading_price_other).setVisibility(View.GONE);
			findViewById(R.id.layout_trading_qty).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_trading_qty_other).setVisibility(View.GONE);
			nameText.setVisibility(View.VISIBLE);
			findViewById(R.id.text_view_name_other).setVisibility(View.GONE);
			findViewById(R.id.layout_market_hk_info).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_market_other_info).setVisibility(View.GONE);

			// when switching to HKEX, refresh the quote of the current code
			refreshButton.performClick();
			// On HKEX the snapshot panel follows the settings selected index.
			if (setting != null && setting.getSelectedIndex() == 1) {
				findViewById(R.id.layout_enterprise_snapshot).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.layout_enterprise_snapshot).setVisibility(View.GONE);
			}
		} else {
			clearOtherFields();
			findViewById(R.id.layout_trading_type).setVisibility(View.GONE);
			findViewById(R.id.layout_trading_type_other).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_trading_price).setVisibility(View.GONE);
			findViewById(R.id.layout_trading_price_other).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_trading_qty).setVisibility(View.GONE);
			findViewById(R.id.layout_trading_qty_other).setVisibility(View.VISIBLE);
			nameText.setVisibility(View.INVISIBLE);
			findViewById(R.id.text_view_name_other).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_market_hk_info).setVisibility(View.GONE);
			findViewById(R.id.layout_market_other_info).setVisibility(View.VISIBLE);
			findViewById(R.id.quote_other_cover).setVisibility(View.VISIBLE);

			// SHA shows the snapshot panel and requests a meter update when height is at least 1,
			// and SZA does the same when depth is at least 1; other markets hide the panel.
			if (isShaMarket()) {
				if (setting != null && setting.getHeight() >= 1) {
					findViewById(R.id.layout_enterprise_snapshot).setVisibility(View.VISIBLE);
					requestSnapshot(false);
				}else{
					findViewById(R.id.layout_enterprise_snapshot).setVisibility(View.GONE);
				}
			} else if (isSzaMarket() && setting != null && setting.getDepth() >= 1) {
				findViewById(R.id.layout_enterprise_snapshot).setVisibility(View.VISIBLE);
				requestSnapshot(true);
			} else {
				// hide enterprise snapshot for other exchanges
				findViewById(R.id.layout_enterprise_snapshot).setVisibility(View.GONE);
			}
		}

		// These four codes use the numpad symbol field, which is cleared unless skipClearPrice was
		// set; every other code types its symbol into the free-text field.
		if (EnterpriseConstants.orderNames[index].equals("HKEX") || EnterpriseConstants.orderNames[index].equals("SHA")
				|| EnterpriseConstants.orderNames[index].equals("SH")
				|| EnterpriseConstants.orderNames[index].equals("SZA")) {
			if (skipClearPrice) {
				skipClearPrice = false;
			} else {
				inputSymbolText.setText("");
			}
			findViewById(R.id.layout_input).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_input_other).setVisibility(View.GONE);

		} else {
			findViewById(R.id.layout_input).setVisibility(View.GONE);
			findViewById(R.id.layout_input_other).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * After the base handling, sends packet 501 through sendOrder, using the values captured at
	 * the last confirm.
	 */
	@Override
	public void onDialogDismissed() {

		super.onDialogDismissed();

		sendOrder(false);
	}

	/**
	 * Linear, case-sensitive search of orderNames; an unmatched code returns 0, the first market.
	 */
	public int indexOfMarket(String marketCode) {
		for (int i = 0; i <
				EnterpriseConstants.orderNames.length; ++i) {
			if (marketCode.equals(EnterpriseConstants.orderNames[i])) {
				return i;
			}
		}
			return 0;
	}

	/**
	 * Same search over typeCodes; an unknown code maps to the first allowed type, which typeNameOf
	 * then names.
	 */
	public int indexOfSymbolType(String symbolType) {
		for (int i = 0; i < typeCodes.length; ++i) {
			if (symbolType.equals(typeCodes[i])) {
				return i;
			}
		}
		return 0;
	}

	public String typeNameOf(String symbolType) {
		return typeNames[indexOfSymbolType(symbolType)];
	}

	/**
	 * Parses raw replies for signatures 56, 50 and 57 into a list of one quote, or an empty list
	 * when nothing usable came back; every other signature, 26 and 0 included, goes to the base
	 * class.
	 */
	@Override
	public List<?> requestData(String signature, String rawData) {
		if (signature.equals("56")) {
			List<MarketQuote2> result = new Vector<MarketQuote2>();
			// Only the first token at each of the four separator levels is kept, so the reply is
			// read as one record whose fields are split by the unit separator.
			Tokenizer2 tokenizer = Tokenizers.tokenize(rawData, String.valueOf(fileSeparator));
			String rawPayload = tokenizer.nextToken();
			tokenizer = Tokenizers.tokenize(rawPayload, String.valueOf(groupSeparator));
			rawPayload = tokenizer.nextToken();
			tokenizer = Tokenizers.tokenize(rawPayload, String.valueOf(recordSeparator));
			rawPayload = tokenizer.nextToken();
			tokenizer = Tokenizers.tokenize(rawPayload, String.valueOf(unitSeparator));
			if (tokenizer.hasMoreTokens()) {
				// Marked R so onDataReceived treats it as real time, and US so the US branch there
				// displays it.
				MarketQuote2 quote = new MarketQuote2();
				quote.setMessage("R");
				quote.setExchange(tokenizer.nextToken());
				quote.setKey(tokenizer.nextToken());
				quote.setIssuer(tokenizer.nextToken());
				quote.setShortName(tokenizer.nextToken());
				quote.setCurrency(tokenizer.nextToken());
				quote.setIssuedShares(tokenizer.nextToken());
				quote.setPrevClose(tokenizer.nextToken());
				quote.setBidVolume(tokenizer.nextToken());
				quote.setBidOrders(tokenizer.nextToken());
				quote.setAskVolume(tokenizer.nextToken());
				quote.setAskOrders(tokenizer.nextToken());
				quote.setYearHigh(tokenizer.nextToken());
				quote.setYearLow(tokenizer.nextToken());
				quote.setMarketCap(tokenizer.nextToken());
				quote.setLastTradeTime(tokenizer.nextToken());
				quote.setVolume(tokenizer.nextToken());
				quote.setPrice(tokenizer.nextToken());
				quote.setTurnover(tokenizer.nextToken());
				quote.setHigh(tokenizer.nextToken());
				quote.setLow(tokenizer.nextToken());
				quote.setOpen(tokenizer.nextToken());
				quote.setSpread(tokenizer.nextToken());
				quote.setOpenPrice(tokenizer.nextToken());
				float priceChange = 0;
				try {
					// A change above zero gets a plus sign; a parse failure leaves the change at
					// 0. The rate is change over previous close times 100, so 10.5 against 10
					// gives 0.5 and 5.
					priceChange = Float.parseFloat(quote.getPrice()) - Float.parseFloat(quote.getPrevClose());
				} catch (Exception ex) {
				}
				if (priceChange > 0) {
					quote.setSign("+");
				} else {
					quote.setSign("");
				}
				float rateOfReturn = 0;
				try {
					float closePrice = Float.parseFloat(quote.getPrevClose());
					rateOfReturn = priceChange / closePrice * 100f;
				} catch (Exception ex) {
				}
				quote.setPriceChange(AppUtils.formatFixed(priceChange, -1));
				quote.setRateOfReturn(AppUtils.formatFixed(rateOfReturn, -1));
				quote.setPriceDiff(priceChange);
				// The ratio divides the price by getLastPrice, and the yield is getChange over the
				// price times 100; a parse failure leaves either at 0.
				float ratio = 0;
				try {
					float lastPrice1 = Float.parseFloat(quote.getPrice());
					float earnings = Float.parseFloat(quote.getLastPrice());
					ratio = lastPrice1 / earnings;
				} catch (Exception ex) {
				}
				quote.setPeRatio(AppUtils.formatFixed(ratio, -1));
				float yield = 0;
				try {
					float dividend = Float.parseFloat(quote.getChange());
					float lastPrice1 = Float.parseFloat(quote.getPrice());
					yield = dividend / lastPrice1 * 100;
				} catch (Exception ex) {
				}
				quote.setYield(AppUtils.formatFixed(yield, -1));
				quote.setMarketType("US");
				result.add(quote);
			}
			return result;
		} else if (signature.equals("50")) {
			List<MarketQuote2> result = new Vector<MarketQuote2>();
			// A reply of exactly 1 gives an empty list, which onDataReceived reports as an
			// incorrect code.
			if (rawData.equals("1"))
			{
				return result;
			}
			MarketQuote2 quote = new MarketQuote2();
			quote.setMarketType("US");
			// The text before # is the message, and the rest is a semicolon list read in fixed
			// order, with skipped positions consumed by bare nextToken calls; the key keeps only
			// the text before its first dot.
			Tokenizer2 tokenizer = Tokenizers.tokenize(rawData, "#");
			quote.setMessage(tokenizer.nextToken());
			tokenizer = Tokenizers.tokenize(tokenizer.nextToken(), ";");
			quote.setLastTradeTime(tokenizer.nextToken());
			tokenizer.nextToken();
			rawData = tokenizer.nextToken();
			quote.setKey(rawData.substring(0, rawData.indexOf(".")));
			quote.setIssuer(tokenizer.nextToken());
			quote.setPrice(tokenizer.nextToken());
			quote.setPriceChange(tokenizer.nextToken());
			quote.setRateOfReturn(tokenizer.nextToken());
			quote.setLow(tokenizer.nextToken());
			quote.setHigh(tokenizer.nextToken());
			quote.setAveragePrice(tokenizer.nextToken());
			quote.setSpread(tokenizer.nextToken());
			quote.setOpenPrice(tokenizer.nextToken());
			quote.setTurnover(tokenizer.nextToken());
			quote.setVolume(tokenizer.nextToken());
			quote.setYearLow(tokenizer.nextToken());
			quote.setYearHigh(tokenizer.nextToken());
			quote.setOpen(tokenizer.nextToken());
			tokenizer.nextToken();
			tokenizer.nextToken();
			quote.setPrevClose(tokenizer.nextToken());
			quote.setPeRatio(tokenizer.nextToken());
			quote.setYield(tokenizer.nextToken());
			quote.setIssuedShares(tokenizer.nextToken());
			quote.setCurrency(tokenizer.nextToken());
			tokenizer.nextToken();
			tokenizer.nextToken();
			tokenizer.nextToken();
			tokenizer.nextToken();
			tokenizer.nextToken();
			quote.setBidOrders(tokenizer.nextToken());
			quote.setBidVolume(tokenizer.nextToken());
			quote.setAskOrders(tokenizer.nextToken());
			quote.setAskVolume(tokenizer.nextToken());
			// Only a positive change sets a plus sign; other values leave the sign as it was.
			try {
				float change = Float.parseFloat(quote.getPriceChange());
				if (change > 0) {
					quote.setSign("+");
				}
			} catch (Exception ex) {
			}
			result.add(quote);
			return result;
		} else if (signature.equals("57")) {
			List<MarketQuote2> result = new Vector<MarketQuote2>();
			// Reply layout: status code # meter count # body. The code and count are kept even
			// when the body is blank, so onDataReceived can still act on the status.
			if (rawData != null && !rawData.equals("")) {
				MarketQuote2 quote = new MarketQuote2();
				Tokenizer2 tokenizer = Tokenizers.tokenize(rawData, "#");
				quote.setRemark(tokenizer.nextToken());
				String count = tokenizer.nextToken();
				try {
					// A count that does not parse becomes 0.
					quote.setCount(Integer.parseInt(count));
				} catch (Exception ex) {
					quote.setCount(0);
				}
				String body = tokenizer.nextToken();
				if (body.trim().equals("")) {
					result.add(quote);
					return result;
				}
				tokenizer = Tokenizers.tokenize(body, "|");
				quote.setTimestamp(tokenizer.nextToken());
				// The body is timestamp | Base64 text; the decoded UTF-8 text uses the same four
				// separator levels as signature 56.
				byte[] decoded = Base64.decode(tokenizer.nextToken(), Base64.DEFAULT);
				String rawPayload;
				try {
					rawPayload = new String(decoded, "UTF-8");
				} catch (UnsupportedEncodingException ex) {
					ex.printStackTrace();
					rawPayload = "";
				}
				tokenizer = Tokenizers.tokenize(rawPayload, String.valueOf(fileSeparator));
				rawPayload = tokenizer.nextToken();
				tokenizer = Tokenizers.tokenize(rawPayload, String.valueOf(groupSeparator));
				rawPayload = tokenizer.nextToken();
				tokenizer = Tokenizers.tokenize(rawPayload, String.valueOf(recordSeparator));
				rawPayload = tokenizer.nextToken();
				tokenizer = Tokenizers.tokenize(rawPayload, String.valueOf(unitSeparator));
				// A payload with no fields returns an empty list, which onDataReceived reports as
				// an incorrect code.
				if (!tokenizer.hasMoreTokens()) {
					return result;
				}
				quote.setExchange(tokenizer.nextToken());
				// A reply cut short stops at the first missing field; the catch keeps everything
				// parsed up to that point, and the quote is still returned.
				try {
					quote.setKey(tokenizer.nextToken());
					quote.setIssuer(tokenizer.nextToken());
					quote.setShortName(tokenizer.nextToken());
					quote.setAveragePrice(tokenizer.nextToken());
					quote.setIndustry(tokenizer.nextToken());
					quote.setBoard(tokenizer.nextToken());
					quote.setCategory(tokenizer.nextToken());
					quote.setTradingStatus(tokenizer.nextToken());
					quote.setListingDate(tokenizer.nextToken());
					quote.setPrevClose(tokenizer.nextToken());
					quote.setSector(tokenizer.nextToken());
					quote.setFaceValue(tokenizer.nextToken());
					quote.setUpperLimit(tokenizer.nextToken());
					quote.setLowerLimit(tokenizer.nextToken());
					tokenizer.nextToken();
					tokenizer.nextToken();
					quote.setEarnings(tokenizer.nextToken());
					quote.setYearHigh(tokenizer.nextToken());
					quote.setYearLow(tokenizer.nextToken());
					tokenizer.nextToken();
					quote.setTradingPhase(tokenizer.nextToken());
					quote.setLastTradeTime(tokenizer.nextToken());
					quote.setVolume(tokenizer.nextToken());
					quote.setPrice(tokenizer.nextToken());
					quote.setTurnover(tokenizer.nextToken());
					quote.setHigh(tokenizer.nextToken());
					quote.setLow(tokenizer.nextToken());
					quote.setClosePrice(tokenizer.nextToken());
					quote.setOpen(tokenizer.nextToken());
					quote.setBuyVolume(tokenizer.nextToken());
					quote.setSellVolume(tokenizer.nextToken());
					quote.setBuyTurnover(tokenizer.nextToken());
					quote.setSellTurnover(tokenizer.nextToken());
					tokenizer.nextToken();
					tokenizer.nextToken();
					tokenizer.nextToken();
					tokenizer.nextToken();
					tokenizer.nextToken();
					tokenizer.nextToken();
					tokenizer.nextToken();
					quote.setDepthTime(tokenizer.nextToken());
					// five price levels per side, each as a price and volume pair
					String[] bidPrices = new String[5];
					String[] bidVolumes = new String[5];
					String[] askPrices = new String[5];
					String[] askVolumes = new String[5];
					for (int i = 0; i < 5; ++i) {
						bidPrices[i] = tokenizer.nextToken();
						bidVolumes[i] = tokenizer.nextToken();
					}
					for (int i = 0; i < 5; ++i) {
						askPrices[i] = tokenizer.nextToken();
						askVolumes[i] = tokenizer.nextToken();
					}
					// The best bid goes into the spread field and the best ask into the open price
					// field, the same fields the display code reads as bid and ask.
					quote.setSpread(bidPrices[0]);
					quote.setOpenPrice(askPrices[0]);
					quote.setBidPrices(bidPrices);
					quote.setBidVolumes(bidVolumes);
					quote.setAskPrices(askPrices);
					quote.setAskVolumes(askVolumes);
					float priceChange = 0;
					try {
						priceChange = Float.parseFloat(quote.getPrice()) - Float.parseFloat(quote.getPrevClose());
					} catch (Exception ex) {
					}
					if (priceChange > 0) {
						quote.setSign("+");
					} else {
						quote.setSign("");
					}
					float rateOfReturn = 0;
					try {
						rateOfReturn = priceChange / Float.parseFloat(quote.getPrevClose()) * 100f;
					} catch (Exception ex) {
					}
					quote.setPriceChange(AppUtils.formatFixed(priceChange, -1));
					quote.setRateOfReturn(AppUtils.formatFixed(rateOfReturn, -1));
					quote.setPriceDiff(priceChange);
				} catch (Exception ex) {
				}
				result.add(quote);
			}
			return result;
		}
		return super.requestData(signature, rawData);
	}

	/**
	 * Applies parsed replies to the screen by signature; an empty result for 56, 50, 57, 26 or 0
	 * ends in an incorrect code toast.
	 */
	@Override
	public void onDataReceived(String signature, List<?> result) {
		if (signature.equals("56") || signature.equals("50")) {
			if (result.size() != 0) {
				MarketQuote2 quote = (MarketQuote2) result.get(0);
				// Only quotes marked US are displayed; any other quote is dropped without a
				// message.
				if (quote.getMarketType().equals("US")) {
					((TextView) findViewById(R.id.text_view_name_other)).setText(AppUtils.unescapeHtml((quote.getIssuer())));
					// A missing message or R means real time, which hides the delay markers.
					boolean realQuote = quote.getMessage() == null || quote.getMessage().equals("R");
					((EditText) findViewById(R.id.layout_input_other)).setText(quote.getKey().contains(".") ? Tokenizers.tokenize(quote.getKey(), ".").nextToken() : quote.getKey());
					((TextView) findViewById(R.id.text_view_last_price_other)).setText(AppUtils
							.formatFixed(AppUtils.parseFloatOrNaN((quote.getPrice())), -1));
					((TextView) findViewById(R.id.text_view_rise_drop_other)).setText(quote.getSign() + quote.getPriceChange() + "("
							+ quote.getRateOfReturn() + "%)");
					updateLastPriceColor(quote);
					// update bid
					TextView bidPrice = ((TextView) findViewById(R.id.text_view_bid_price_other));
					// Bid and ask fall back to the last price when missing or zero.
					float value = AppUtils.parseFloatOrNaN((quote.getSpread()));
					try {
						bidPrice.setText(AppUtils.formatFixed(Float.isNaN(value) || value == 0 ? Float.parseFloat(quote.getPrice()) : value, -1));
					} catch (Exception ex) {
					}
					// update offer
					TextView askPrice = ((TextView) findViewById(R.id.text_view_ask_price_other));
					float askValue = AppUtils.parseFloatOrNaN((quote.getOpenPrice()));
					try {
						askPrice.setText(!Float.isNaN(askValue) && askValue != 0 ? AppUtils.formatFixed(askValue, -1)
								: AppUtils.formatFixed(Float.parseFloat(quote.getPrice()), -1));
					} catch (Exception ex) {
					}
					((TextView) findViewById(R.id.text_view_update_method_other)).setText(realQuote ? R.string.real_time_by_request : R.string.delay_15_mins);
					findViewById(R.id.text_view_bid_delay_other).setVisibility(realQuote ? View.INVISIBLE : View.VISIBLE);
					findViewById(R.id.text_view_ask_delay_other).setVisibility(realQuote ? View.INVISIBLE : View.VISIBLE);
					((TextView) findViewById(R.id.text_view_update_time_other)).setText(getString(R.string.enterprise_trading_updated) + ": " + quote.getLastTradeTime());
					TextView tradingPriceOtherText = (TextView) findViewById(R.id.text_view_trading_price_other);
					// The order price starts at the bid for a buy or the ask for a sell, or at the
					// last price when that side is zero or cannot be parsed.
					if (buyToggle.isChecked()) {
						tradingPriceOtherText.setText(quote.getSpread());
						try {
							if (AppUtils.parseAbbreviatedNumber(quote.getSpread()) == 0) {
								tradingPriceOtherText.setText(quote.getPrice());
							}
						} catch (Exception ex) {
							tradingPriceOtherText.setText(quote.getPrice());
						}
					} else {
						tradingPriceOtherText.setText((quote.getOpenPrice()));
						try {
							if (AppUtils.parseAbbreviatedNumber(quote.getOpenPrice()) == 0) {
								tradingPriceOtherText.setText(quote.getPrice());
							}
						} catch (Exception ex) {
							tradingPriceOtherText.setText(quote.getPrice());
						}
					}
				}
				return;
			}
			Toast.makeText(EnterpriseTradingActivity.this, R.string.incorrect_code, Toast.LENGTH_LONG).show();
		} else if (signature.equals("57")) {
			if (result.size() != 0) {
				MarketQuote2 record = (MarketQuote2) result.get(0);
				String code = record.getRemark();
				// Status codes: 202 is handled as a duplicate login, and 100 continues; 101, 201,
				// 203, 301, 901, 902 and 999 show their own messages, and any other code shows
				// incorrect code.
				if (code.equals("202")) {
					super.onDuplicateLogin();
				} else if (!code.equals("100")) {
					if (code.equals("101")) {
						showErrorDialog(getString(R.string.error_101));
					} else if (code.equals("201")) {
						showErrorDialog(getString(R.string.error_201));
					}
					else if (code.equals("203")) {
						showErrorDialog(getString(R.string.error_no_quote_meter));
					}
					else if (code.equals("301")) {
						showErrorDialog(getString(R.string.error_no_delay_license));
					} else if (code.equals("901") || code.equals("902") || code.equals("999")) {
						showErrorDialog(getString(R.string.error_901) + "(ES" + code + ")");
					} else {
						showErrorDialog(getString(R.string.incorrect_code));
					}

					return;
				}
				// needsQuoteSnapshot and needsOtherSnapshot read this meter text, and a 0 there
				// makes them request a signature 60 refresh instead of a quote.
				if (quoteMeterText != null) {
					quoteMeterText.setText("" + record.getCount());
				}
				// A blank key means the snapshot carried only its status, so the toast below runs.
				if (record.getKey() != null && !record.getKey().trim().equals("")) {

					((TextView) findViewById(R.id.text_view_name_other)).setText(AppUtils.unescapeHtml((record.getIssuer())));
					// Only the part before the first dot is shown as the symbol.
					if (record.getKey().contains(".")) {
						Tokenizer2 tokenizer = Tokenizers.tokenize(record.getKey(), ".");
						inputSymbolText.setText(tokenizer.nextToken());
					} else
						inputSymbolText.setText(record.getKey());

					((TextView) findViewById(R.id.text_view_last_price_other))
							.setText(AppUtils.formatFixed(AppUtils.parseFloatOrNaN(record.getPrice()), -1));
					((TextView) findViewById(R.id.text_view_rise_drop_other)).setText(record.getSign() + record.getPriceChange() + "("
							+ record.getRateOfReturn() + "%)");
					updateLastPriceColor(record);
					TextView bidPrice = ((TextView) findViewById(R.id.text_view_bid_price_other));
					float value = AppUtils.parseFloatOrNaN(record.getSpread());
					if (Float.isNaN(value) || value == 0) {
						value = AppUtils.parseFloatOrNaN(record.getPrice());
					}
					bidPrice.setText(AppUtils.formatFixed(value, -1));
					TextView askPrice = ((TextView) findViewById(R.id.text_view_ask_price_other));
					value = AppUtils.parseFloatOrNaN(record.getOpenPrice());
					if (Float.isNaN(value) || value == 0) {
						value = AppUtils.parseFloatOrNaN(record.getPrice());
					}
					askPrice.setText(AppUtils.formatFixed(value, -1));
					(((TextView) findViewById(R.id.text_view_update_method_other))).setText(R.string.real_time_by_request);
					findViewById(R.id.text_view_bid_delay_other).setVisibility(View.INVISIBLE);
					findViewById(R.id.text_view_ask_delay_other).setVisibility(View.INVISIBLE);
					((TextView) findViewById(R.id.text_view_update_time_other)).setText(getString(R.string.enterprise_trading_updated) + ": "
							+ record.getLastTradeTime());
					TextView tradingPriceOtherText = (TextView) findViewById(R.id.text_view_trading_price_other);
					if (buyToggle.isChecked()) {
						tradingPriceOtherText.setText(record.getSpread());
						try {
							if (AppUtils.parseAbbreviatedNumber(record.getSpread()) == 0) {
								tradingPriceOtherText.setText(record.getPrice());
							}
						} catch (Exception ex) {
							tradingPriceOtherText.setText(record.getPrice());
						}
					} else {
						tradingPriceOtherText.setText(record.getOpenPrice());
						try {
							if (AppUtils.parseAbbreviatedNumber(record.getOpenPrice()) == 0) {
								tradingPriceOtherText.setText(record.getPrice());
							}
						} catch (Exception ex) {
							tradingPriceOtherText.setText(record.getPrice());
						}
					}

					// These markets use the 0.01 ladder and steps of 100, and quantity row 0 is
					// shown at once.
					buildPriceListFloat(record);

					buildQtyListFromHundred(record);
					selectQuantityOther(0);

					if (record.getCbbcFlag().equalsIgnoreCase("Y")) {
						this.currentDialog = AppUtils.createMessageDialog(
								this,
								getString(R.string.suspension),
								getString(R.string.confirm),
								null);
					}
					return;
				}
			}
			Toast.makeText(EnterpriseTradingActivity.this, R.string.incorrect_code, Toast.LENGTH_LONG).show();
		} else if (signature.equals("26") || signature.equals("0")) {
			if (result != null && result.size() > 0) {
				MarketQuote2 quote = (
						MarketQuote2) result.get(0);
				// Key -1 means no quote and falls through to the toast; -202 is handled as a
				// duplicate login.
				if (!quote.getKey().equals("-1")) {
					if (quote.getKey().equals("-202")) {
						super.onDuplicateLogin();
						return;
					}
					currentQuote = quote;
					// The key is formatted with the five-digit pattern before it is stored as a
					// recent code, broadcast and saved; parseInt needs it to be numeric.
					currentQuote.setKey(AppUtils.formatString(quote.getKey(), "00000"));
					settings.addRecentCode(Integer.parseInt(currentQuote.getKey()));
					AppUtils.broadcastLatestCode(this, currentQuote.getKey());
					ChartSettingsStore.saveRecentCodes(this, settings);
					ChartSettings setting = ((MWinner) EnterpriseTradingActivity.this.getApplication()).getUserInfo();
					// The update method, delay markers and meter follow the reply only for users
					// whose selected index is 1; a message ending in R means real time.
					if (setting != null && setting.getSelectedIndex() == 1) {
						if (quote.getMessage() != null) {
							updateMethodText
									.setText(quote.getMessage().endsWith("R") ? R.string.real_time_by_request : R.string.delay_15_mins);
							findViewById(R.id.text_view_bid_delay).setVisibility(quote.getMessage().endsWith("R") ? View.INVISIBLE : View.VISIBLE);
							findViewById(R.id.text_view_ask_delay).setVisibility(quote.getMessage().endsWith("R") ? View.INVISIBLE : View.VISIBLE);
						}
						if (quoteMeterText != null) {
							quoteMeterText.setText("" + currentQuote.getCount());
						}

					}
					nameText.setText(currentQuote.getIssuer());
					inputSymbolText.setText(AppUtils.formatString(currentQuote.getKey(), "00000"));
					lastPriceText.setText(currentQuote.getPrice());
					String rateOfReturn = currentQuote.getRateOfReturn();
					// An empty rate shows N/A; otherwise a percent sign is added, and the sign
					// appears again inside the brackets.
					if (rateOfReturn.equals("")) {
						rateOfReturn = "N/A";
					} else {
						rateOfReturn = rateOfReturn + "%";
					}
					riseDropText.setText(currentQuote.getSign() + currentQuote.getPriceChange() + "(" + currentQuote.getSign() + rateOfReturn + ")");
					if (AppUtils.parseAbbreviatedNumber(currentQuote.getSpread()) == 0) {
						bidPriceText.setText(currentQuote.getPrice());
					} else {
						bidPriceText.setText(currentQuote.getSpread());
					}

					if (AppUtils.parseAbbreviatedNumber(currentQuote.getOpenPrice()) == 0) {
						askPriceText.setText(currentQuote.getPrice());
					} else {
						askPriceText.setText(currentQuote.getOpenPrice());
					}
					updateTimeText2.setText(getString(R.string.enterprise_trading_updated) + ": " + currentQuote.getLastTradeTime());
					updateChangeColors(currentQuote);
					if (buyToggle.isChecked()) {
						tradingPriceText.setText(currentQuote.getSpread());
						try {
							if (AppUtils.parseAbbreviatedNumber(currentQuote.getSpread()) == 0) {
								tradingPriceText.setText(currentQuote.getPrice());
							}
						} catch (Exception ex) {
							tradingPriceText.setText(currentQuote.getPrice());
						}
					} else {
						tradingPriceText.setText(currentQuote.getOpenPrice());
						try {
							if (AppUtils.parseAbbreviatedNumber(currentQuote.getOpenPrice()) == 0) {
								tradingPriceText.setText(currentQuote.getPrice());
							}
						} catch (Exception ex) {
							tradingPriceText.setText(currentQuote.getPrice());
						}
					}

					// The ladder and lot list are rebuilt from this quote and quantity row 0 is
					// shown, replacing any value typed earlier.
					buildPriceLadder();
					buildQtyListFromLot();
					selectQuantity(0);
					return;
				}
			}
			Toast.makeText((MWinner) this.getApplication(), R.string.incorrect_code, Toast.LENGTH_LONG).show();
		} else if (signature.equals("58")) {
			// Signature 58 only refreshes the update method, delay markers and meter, and only for
			// selected index 1.
			if (result == null || result.size() <= 0) {
				return;
			}
			MarketQuote2 quote = (MarketQuote2) result.get(0);
			ChartSettings setting = ((MWinner) EnterpriseTradingActivity.this.getApplication()).getUserInfo();
			if (setting == null || setting.getSelectedIndex() != 1) {
				return;
			}
			if (quote.getMessage() != null) {
				updateMethodText.setText(quote.getMessage().endsWith("R") ? R.string.real_time_by_request : R.string.delay_15_mins);
				findViewById(R.id.text_view_bid_delay).setVisibility(quote.getMessage().endsWith("R") ? View.INVISIBLE : View.VISIBLE);
				findViewById(R.id.text_view_ask_delay).setVisibility(quote.getMessage().endsWith("R") ? View.INVISIBLE : View.VISIBLE);
			}
			if (quoteMeterText != null) {
				quoteMeterText.setText(quote.getCount() + "");
			}
		} else if (signature.equals("60")) {
			if (result == null || result.size() <= 0) {
				return;
			}
			MarketQuote2 quote = (MarketQuote2) result.get(0);
			ChartSettings setting = ((MWinner) EnterpriseTradingActivity.this.getApplication()).getUserInfo();
			// Signature 60 is applied only when the height value is exactly 1, and it leaves the
			// delay markers alone.
			if (setting == null || setting.getHeight() != 1) {
				return;
			}
			if (quote.getMessage() != null) {
				updateMethodText.setText(quote.getMessage().endsWith("R") ? R.string.real_time_by_request : R.string.delay_15_mins);
			}
			if (quoteMeterText != null) {
				quoteMeterText.setText(quote.getCount() + "");
			}
		}

	}

	/**
	 * Shows a numpad symbol for the mainland markets. For SHA the first of the six characters from
	 * formatString becomes 6, and for SZA it becomes 0, so the code always starts with that digit;
	 * other markets show the symbol unchanged.
	 */
	public void setOtherSymbol(String symbol) {
		inputSymbolText.setText(isShaMarket() ? "6" + AppUtils.formatString(symbol, "000000").substring(1)
				: (isSzaMarket() ? "0" + AppUtils.formatString(symbol, "000000").substring(1) : symbol));
		if (!isUsMarket() && !isShaMarket()) {
			isSzaMarket();
		}

	}

	/**
	 * Checks one toggle and clears the other (0 buy, 1 sell; any other value does nothing). It
	 * sets the order price from the bid or ask text, or the last price when that side is zero,
	 * then rebuilds the ladder for the new side.
	 */
	public void selectSide(int side) {
		switch (side) {
			case 0:
				buyToggle.setChecked(true);
				sellToggle.setChecked(false);
				// Without a quote the price field is emptied, and buildPriceLadder then returns at
				// once.
				if (currentQuote == null || currentQuote.getSpread() == null) {
					tradingPriceText.setText("");
				} else {
					if (AppUtils.parseAbbreviatedNumber(currentQuote.getSpread()) == 0) {
						AppUtils.parseAbbreviatedNumber(currentQuote.getPrice());
						tradingPriceText.setText(lastPriceText.getText());
					} else {
						tradingPriceText.setText(bidPriceText.getText());
					}

				}
				break;
			case 1:
				buyToggle.setChecked(false);
				sellToggle.setChecked(true);
				if (currentQuote == null || currentQuote.getOpenPrice() == null) {
					tradingPriceText.setText("");
				} else {
					if  (AppUtils.parseAbbreviatedNumber(currentQuote.getOpenPrice()) == 0) {
						AppUtils.parseAbbreviatedNumber(currentQuote.getPrice());
						tradingPriceText.setText(lastPriceText.getText());
					} else {
						tradingPriceText.setText(askPriceText.getText());
					}
				}
				break;
			default:
				return;
		}
		buildPriceLadder();
	}

	/**
	 * Infers the soft keyboard from layout changes: a height gap over 100 pixels between the root
	 * view and the content counts as shown, so 1920 against 1100 gives 820. poweredByView is
	 * hidden when the keyboard appears and shown again when it goes.
	 */
	public void installKeyboardListener() {
		final View content = getWindow().getDecorView().findViewById(android.R.id.content);

		content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// a large height difference means the soft keyboard is shown
				int heightDiff = content.getRootView().getHeight() - content.getHeight();
				if (heightDiff > 100) {
					if (!keyboardVisible && poweredByView != null) {
						poweredByView.setVisibility(View.GONE);
					}
					keyboardVisible = true;
				} else {

					if (!keyboardVisible) return;
					if (poweredByView != null) {
						poweredByView.setVisibility(View.VISIBLE);
					}
					keyboardVisible = false;
				}

			}
		});
	}
	/**
	 * Colours the HKEX last price and change by the sign of the price difference, using the scheme
	 * for the current theme and up/down colour setting; zero uses the theme's neutral colour.
	 */
	public void updateChangeColors(MarketQuote2 bean) {
		// update last price color
		if (bean.getPriceDiff() > 0) {
			lastPriceText.setTextColor(getResources().getColor(ResourceMappings.upDownColorSchemes[(settings.getTheme())][(settings.getUpDownColor())]));
			riseDropText.setTextColor(getResources().getColor(ResourceMappings.upDownColorSchemes[(settings.getTheme())][(settings.getUpDownColor())]));
		} else if (bean.getPriceDiff() < 0) {
			lastPriceText.setTextColor(getResources().getColor(ResourceMappings.downUpColorSchemes[settings.getTheme()][(settings.getUpDownColor())]));
			riseDropText.setTextColor(getResources().getColor(ResourceMappings.downUpColorSchemes[settings.getTheme()][(settings.getUpDownColor())]));
		} else {
			lastPriceText.setTextColor(getResources().getColor(ResourceMappings.blackWhiteColors[(settings.getTheme())]));
			riseDropText.setTextColor(getResources().getColor(ResourceMappings.blackWhiteColors[(settings.getTheme())]));
		}
	}

	/**
	 * Same colouring for the non-HKEX panel, driven by the parsed change text; NaN compares false
	 * both ways, so unparsable text gets the neutral colour.
	 */
	public void updateLastPriceColor(MarketQuote2 quote) {
		float value = AppUtils.parseFloatOrNaN(quote.getPriceChange());
		TextView lastPriceText = (TextView) findViewById(R.id.text_view_last_price_other);
		TextView riseDropText = (TextView) findViewById(R.id.text_view_rise_drop_other);
		// update last price color
		if (value > 0) {
			lastPriceText.setTextColor(getResources().getColor(ResourceMappings.upDownColorSchemes[(settings.getTheme())][(settings.getUpDownColor())]));
			riseDropText.setTextColor(getResources().getColor(ResourceMappings.upDownColorSchemes[(settings.getTheme())][(settings.getUpDownColor())]));
		} else if (value < 0) {
			lastPriceText.setTextColor(getResources().getColor(ResourceMappings.downUpColorSchemes[(settings.getTheme())][(settings.getUpDownColor())]));
			riseDropText.setTextColor(getResources().getColor(ResourceMappings.downUpColorSchemes[(settings.getTheme())][(settings.getUpDownColor())]));
		} else {
			lastPriceText.setTextColor(getResources().getColor(ResourceMappings.blackWhiteColors[(settings.getTheme())]));
			riseDropText.setTextColor(getResources().getColor(ResourceMappings.blackWhiteColors[(settings.getTheme())]));
		}
	}

	// enterprise trade protocol begin
	protected CallbackAdapter positionListener = new CallbackAdapter()
	{
		// Handles the 509 positions reply. An error reply is shown, but its records are still
		// processed; the UI work is posted with runOnUiThread and skipped once the activity is
		// finishing.
		@Override
			public void onResult(TradeRequest request, final Object obj)
			{
			if (obj instanceof SeriesData) {
				BaseRecord result = (SeriesData) obj;
				if (result.isDirty()) {
					EnterpriseTradingActivity.super.showResponseError(result.getMessage(), result.getText());
				}
				if (isFinishing()) { return; }
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						handlePositions((SeriesData) obj);
					}
				});
			}
		}

		// Network failures are passed to the base class's handler.
		@Override
		public void onFailure(TradeRequest request, Exception reason)
		{
			EnterpriseTradingActivity.super.onRequestFailed( request, reason );
		}
	};

	/**
	 * Replaces positions with one entry per record, selecting each record with setLevel before
	 * reading it. Head becomes the unit matched against the quote key, length the quantity, tail
	 * the venue, and point 3 the end time, with negatives stored as 0. It ends by requesting the
	 * quote through requestAccount.
	 */
	private void handlePositions(SeriesData result) {
			int holdings = result.getCount();

			positions.clear();
			List<Integer> holdingCodes = new ArrayList<Integer>();
			/*
			 * for all records
			 */
			for (int i = 0; i < holdings; ++i) {
				result.setLevel(i);
				Event position = new Event();
				position.setVenue(result.getTail());
				position.setUnit(result.getHead());
				position.setStartTime(result.getLength());

				if (result.getPoint(3)>=0) {
					position.setEndTime(result.getPoint(3));
				}else{
					position.setEndTime(0);
				}

				positions.add(position);
				try {
					holdingCodes.add(Integer.parseInt(result.getHead()));
				} catch (Exception ex) {
				}
			}
		requestAccount();

	}

	protected CallbackAdapter orderResultListener = new CallbackAdapter()
	{
		// Handles the 519 reply: an error shows the message, with the name on a second line when
		// it is present; a clean reply opens the order confirm dialog on the UI thread unless the
		// activity is finishing.
		@Override
		public void onResult(TradeRequest request, Object obj)
			{
			if (obj instanceof TradeMarker) {
				final TradeMarker result = (TradeMarker) obj;
				if (result.isDirty()) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// displays error message
							if (result.getName() != null) {
								EnterpriseTradingActivity.super.showResponseError(result.getMessage(), result.getText() + "\n" + result.getName());
							} else {
								EnterpriseTradingActivity.super.showResponseError(result.getMessage(), result.getText());
							}
						}
					});

				} else {
					if (isFinishing()) { return; }
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							showOrderConfirmDialog();
						}
					});
				}
			}
		}

		@Override
		public void onFailure(TradeRequest request, Exception reason)
		{
			EnterpriseTradingActivity.super.onRequestFailed( request, reason );
		}
	};

	protected CallbackAdapter orderResponseListener = new CallbackAdapter()
	{
		// Handles the 501 reply: an error shows the message, adding the name when it is not empty;
		// a clean reply stores the reference number and shows the order received dialog in state
		// 2.
		@Override
		public void onResult(TradeRequest request, Object obj)
			{
			if (obj instanceof MetaData) {
				final MetaData result = (MetaData) obj;
				if (result.isDirty()) {
					// displays error message
					if (!result.getName().equals("")) {
						EnterpriseTradingActivity.super.showResponseError(result.getMessage(), result.getText() + "\n" + result.getName());
					} else {
						EnterpriseTradingActivity.super.showResponseError(result.getMessage(), result.getText());
					}
				} else {
					if (isFinishing()) { return; }

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// State 2 is set first, so the right button of the new dialog opens
							// order status.
							dialogState = 2;
							orderRefNo = result.getMeta();

							if (dialogState == 2) {
								String title = buyToggle.isChecked() ? getString(R.string.enterprise_trading_buy_order_received)
										: getString(R.string.enterprise_trading_sell_order_received);
								if (currentDialog != null) {
									currentDialog.cancel();
								}
								currentDialog = new Dialog(EnterpriseTradingActivity.this);
								currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
								currentDialog.setContentView(R.layout.enterprise_trading_dialog);
								if (buyToggle.isChecked()) {
									currentDialog.findViewById(R.id.layout_background).setBackgroundResource(R.color.enterprise_bid_bg_color);
								} else {
									currentDialog.findViewById(R.id.layout_background).setBackgroundResource(R.color.enterprise_ask_bg_color);
								}
								((TextView) currentDialog.findViewById(R.id.text_view_title)).setText(title);

								LinearLayout mainLayout = (LinearLayout) currentDialog.findViewById(R.id.layout_list);
								LayoutInflater inflater = LayoutInflater.from(EnterpriseTradingActivity.this);

								TextView tv = (TextView) inflater.inflate(R.layout.enterprise_trading_dialog_text_view, null);
								tv.setText(getString(R.string.enterprise_trading_order_ref_no) + " : " + orderRefNo);
								mainLayout.addView(tv);

								Button left = (Button) currentDialog.findViewById(R.id.button_left);
								left.setText(R.string.confirm);
								left.setOnClickListener(EnterpriseTradingActivity.this);
								Button right = (Button) currentDialog.findViewById(R.id.button_right);
								right.setText(R.string.enterprise_trading_view_order);
								right.setOnClickListener(EnterpriseTradingActivity.this);
								currentDialog.setOnDismissListener(getDismissListener());
								currentDialog.show();
							}
						}
					});
				}
			}
		}

		// A failure of the order request is always reported as the network timeout message,
		// whatever the cause.
		@Override
		public void onFailure(TradeRequest request, Exception reason)
		{
			EnterpriseTradingActivity.super.showTitledMessage(getString(R.string.network_error_title), getString(R.string.network_error_place_order_time_out));
		}
	};
	// enterprise trading protocol end


}
