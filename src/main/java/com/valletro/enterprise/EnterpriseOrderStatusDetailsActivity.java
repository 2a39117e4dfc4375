/*
 * Shows one order's details. onCreate reads the order's source id and trade type from the "bundle"
 * extra, fills status name and color maps from parallel resource arrays, binds the views and sends
 * request 505. responseListener reads every level of the reply as a fill and keeps those with
 * positive quantity in transactions. It sets totalQuantity and averagePrice, moves to the last
 * level and calls showOrderDetails. The broadcast receiver, registered in onResume for two
 * order-detail actions, also calls showOrderDetails and reuses the fills and totals already
 * stored. showOrderDetails needs the views and maps from onCreate and dismisses the progress
 * dialog shown there.
 */
package com.valletro.enterprise;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.valletro.abci.hk.R;
import com.valletro.dzh.MWinner;

import app.common.AppUtils;
import app.common.CallbackAdapter;
import app.common.ResourceMappings;
import app.quote.ChartSettings;
import app.quote.Listing;
import app.quote.MarketQuote2;
import app.trade.BaseRecord;
import app.trade.RecordData;
import app.trade.TradeRequest;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class EnterpriseOrderStatusDetailsActivity extends EnterpriseBaseActivity {

	private TextView orderDetailsTitle;
	private TextView nameText;
	private TextView symbolText;
	private TextView priceText;
	private TextView orderQuantityText;
	private TextView executedQuantityText;
	private TextView executedPriceText;
	private TextView typeText;
	private TextView statusText;
	private TextView orderNoText;
	private TextView dateText;
	private TextView rejectReasonText;
	private View rejectReasonLayout;
	private TableLayout transactionTable;
	/**
	 * Groups thousands with commas and drops decimals, so 12345 shows as "12,345".
	 */
	private DecimalFormat quantityFormat = new DecimalFormat("###,###");

	private String tradeType;
	/**
	 * Parallel to tradingTypeSymbols: the name at an index belongs to the symbol at the same
	 * index.
	 */
	private String[] tradingTypeNames;
	private String[] tradingTypeSymbols;

	/**
	 * Keyed by order status symbol and filled in onCreate from the parallel status arrays;
	 * statusColors gets an entry for every key put here.
	 */
	private HashMap<String, String> statusNames = new HashMap<String, String>();
	private HashMap<String, Integer> statusColors = new HashMap<String, Integer>();

	/**
	 * Fills kept from the last reply; only entries with quantity above zero are stored, and
	 * showOrderDetails builds one table row per entry.
	 */
	private List<Listing> transactions = new Vector<Listing>();
	/**
	 * Volume-weighted fill price; both totals keep their earlier values when a reply has no fill
	 * with positive quantity.
	 */
	private float averagePrice = 0;
	private float totalQuantity = 0;

	private Bundle extras = null;

	/**
	 * Handles order-detail replies delivered as broadcasts; the intent is expected to carry a
	 * RecordData under "order_details".
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null) {
				if (action.equals("com.valletro.abci.hk.action.EBROKER_ORDER_DETAILS_RESPONSE")
						|| action.equals("com.valletro.abci.hk.action.TOPTRADER_ORDER_DETAILS_RESPONSE")) {

					RecordData response = (RecordData) intent.getSerializableExtra("order_details");
					showOrderDetails(response);
				}
			}
		}
	};
	/**
	 * Callback for the 505 request; any response that is not a RecordData is ignored.
	 */
	protected CallbackAdapter responseListener = new CallbackAdapter() {

		@Override
		public void onResult(TradeRequest request, final Object response) {

			if (response instanceof RecordData) {
				final RecordData tmpResponse = (RecordData) response;
				// An error reply still falls through to the parsing below, but showOrderDetails is
				// skipped for it because isDirty is checked again there.
				if (tmpResponse.isDirty()) {
					progressDialog.dismiss();
					String text = tmpResponse.getText();
					// Falls back to the message when the reply has no text.
					if (text == null || text.length() == 0) {
						text = tmpResponse.getMessage();
					}
					showResponseError(tmpResponse.getMessage(), text);
				}

				// The activity is closing, so no views are updated.
				if (isFinishing()) {
					return;
				}

				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						RecordData orderDetails = (RecordData) response;

						int transactionCount = orderDetails.getCount();
						// Earlier fills are dropped so a repeated reply replaces the list instead
						// of adding to it.
						transactions.clear();

						// These local sums shadow the fields; they are copied over after the loop
						// only when at least one fill was kept.
						int totalQuantity = 0;
						float totalAmount = 0;
						for (int i = 0; i < transactionCount; i++) {
							// Each level of the record is one fill: getOffset gives its price and
							// getFrame its quantity, truncated to int.
							orderDetails.setLevel(i);
							Listing transaction = new Listing();
							transaction.setPrice(orderDetails.getOffset());
							transaction.setQuantity((int) orderDetails.getFrame());
							if (transaction.getQuantity() > 0) {
								transactions.add(transaction);

								totalQuantity += transaction.getQuantity();
								totalAmount += transaction.getQuantity() * transaction.getPrice();
							}
						}

						// Guards the division, since totalQuantity is 0 when no fill was kept.
						// Example: fills of 100 at 10.0 and 300 at 10.2 give an amount of 4060 and
						// a quantity of 400, so averagePrice is 10.15 and shows as "10.150".
						if (transactions.size() != 0) {
							EnterpriseOrderStatusDetailsActivity.this.totalQuantity = totalQuantity;
							averagePrice = totalAmount / totalQuantity;
						}

						// Moves to the last level so the getters read in showOrderDetails come
						// from it.
						orderDetails.setLevel(orderDetails.getCount() - 1);

						if (!orderDetails.isDirty()) {

							showOrderDetails(orderDetails);
						}
					}
				});
			}
		}

		@Override
		public void onFailure(TradeRequest request, Exception error) {
			onRequestFailed(request, error);
		}
	};

	/**
	 * Side comes from the marker: 'B' is buy and anything else is sell. Order quantity comes from
	 * getSequence, executed quantity and price from the stored totals, and status text and color
	 * from getDelta. One table row is added per stored fill. Runs on the UI thread from both
	 * responseListener and the receiver.
	 */
	private void showOrderDetails(RecordData response) {

		String tradeSide = null;
		if (response.getMarker() == 'B') {
			tradeSide = getString(R.string.enterprise_trading_buy);
			orderDetailsTitle.setText(
					getString(R.string.enterprise_order_status_order_details) + " - " + tradeSide);
		} else {
			tradeSide = getString(R.string.enterprise_trading_sell);
			orderDetailsTitle.setText(
					getString(R.string.enterprise_order_status_order_details) + " - " + tradeSide);
		}

		nameText.setText(response.getBeta());
		if (response.getAlpha() != null)
			symbolText.setText(response.getAlpha().trim());
		priceText.setText(response.getOffset() + "");
		orderQuantityText.setText(quantityFormat.format(response.getSequence()));

		typeText.setText(getTradingTypeName(tradeType));

		executedQuantityText.setText(quantityFormat.format(totalQuantity));
		// Status "Q" shows N/A instead of an executed price.
		if (response.getDelta() != null && response.getDelta().equals("Q"))
			executedPriceText.setText(getString(R.string.enterprise_order_status_na));
		else
			executedPriceText.setText(AppUtils.formatDouble(averagePrice == 0 ? 0 : averagePrice, "0.000"));

		String statusName = null;
		String key = response.getDelta();
		if (key != null)
			statusName = statusNames.get(key);
		// A null or unlisted status shows blank text in the unknown-status color.
		if (statusName == null) {
			statusText.setTextColor(getResources().getColor(R.color.enterprise_order_status_unknown));
			statusName = "";
		} else {
			statusText.setTextColor(statusColors.get(key));
		}
		statusText.setText(statusName);

		orderNoText.setText(response.getEpsilon());

		// Date and time are joined as "yyyy-MM-dd HH:mm:ss"; the date view is left unchanged when
		// there is no stamp.
		Calendar calendar = response.getStamp();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
		if (calendar != null)
			dateText.setText(format.format(calendar.getTime()) + " " + timeFormat.format(calendar.getTime()));

		// The remark row is made visible only when there is a status and a non-blank payload;
		// nothing in this method hides it again.
		if (key != null && response.getPayload().trim().length() > 0) {
			rejectReasonLayout.setVisibility(View.VISIBLE);
			rejectReasonText.setText(response.getPayload());
		}

		BaseRecord transactionResponse = response.getSubRecord();
		// Rows from an earlier call are removed before the stored fills are added again.
		transactionTable.removeAllViews();
		int transactionCount = transactions.size();
		// The transaction heading is hidden when no fill was kept.
		View textViewTransactionRecordTitle = (View) findViewById(R.id.text_view_transaction_record);
		if (transactionCount > 0)
			textViewTransactionRecordTitle.setVisibility(View.VISIBLE);
		else
			textViewTransactionRecordTitle.setVisibility(View.GONE);
		for (int i = 0; i < transactionCount; i++) {
			transactionResponse.setLevel(i);

			TableRow tableRow = (TableRow) getLayoutInflater()
					.inflate(R.layout.enterprise_order_status_details_transaction_row, null);
			TextView no = (TextView) tableRow.findViewById(R.id.text_view_transaction_no);
			TextView price = (TextView) tableRow.findViewById(R.id.text_view_transaction_price);
			TextView quantity = (TextView) tableRow.findViewById(R.id.text_view_transaction_quantity);

			// Rows are numbered from 1, as "1.", "2." and so on.
			no.setText((i + 1) + ".");
			Listing transaction = transactions.get(i);
			price.setText(AppUtils.formatDouble(transaction.getPrice(), "0.000"));
			quantity.setText(quantityFormat.format(transaction.getQuantity()));

			transactionTable.addView(tableRow);
		}
		progressDialog.dismiss();
	}

	/**
	 * Linear search of tradingTypeSymbols; an unmatched type gives 0, so getTradingTypeName falls
	 * back to the first name.
	 */
	public int indexOfTradingType(String type) {

		int index = 0;

		for (int i = 0; i < tradingTypeSymbols.length; i++) {
			if (type.equals(tradingTypeSymbols[i])) {
				index = i;
				break;
			}
		}

		return index;
	}

	public String getTradingTypeName(String type) {
		return tradingTypeNames[indexOfTradingType(type)];
	}

	@Override
	public void onDataReceived(String id, List<?> objects) {
		if (id.equals("0")) {
			if (objects != null && objects.size() > 0) {
				MarketQuote2 quote = (MarketQuote2) objects.get(0);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MWinner application = (MWinner) getApplication();
		// With no server address the main menu opens instead and nothing here is set up.
		if (application.getServerAddress() == null) {
			AppUtils.openMainMenu(this, 101, false);
		} else {
			extras = getIntent().getBundleExtra("bundle");
			// A source id is required; without it the activity finishes without sending a request.
			if (extras != null && extras.getString("source_id") != null) {

				String sourceId = extras.getString("source_id");
				tradeType = extras.getString("trade_type");

				"HKEX".equals(extras.getString("exchange_code"));

				setContentView(R.layout.enterprise_order_status_details);
				super.setTitleText(getString(R.string.enterprise_order_status_order_details));

				tradingTypeNames = getResources().getStringArray(R.array.enterprise_iasia_trading_type);
				tradingTypeSymbols = getResources().getStringArray(R.array.enterprise_iasia_trading_type_symbol);
				String[] orderStatusNames = getResources().getStringArray(R.array.enterprise_iasia_order_status);
				String[] orderStatusSymbols = getResources()
						.getStringArray(R.array.enterprise_iasia_order_status_symbol);
				// Relies on the status name array being in the same order as the symbol array and
				// at least as long. Symbols without a listed color get the unknown-status color.
				for (int i = 0; i < orderStatusSymbols.length; i++) {
					statusNames.put(orderStatusSymbols[i], orderStatusNames[i]);
					if (orderStatusSymbols[i].equals("NEW"))
						statusColors.put(orderStatusSymbols[i],
								getResources().getColor(R.color.enterprise_order_status_new));
					else if (orderStatusSymbols[i].equals("WA"))
						statusColors.put(orderStatusSymbols[i],
								getResources().getColor(R.color.enterprise_order_status_wait_for_approve));
					else if (orderStatusSymbols[i].equals("PRO"))
						statusColors.put(orderStatusSymbols[i],
								getResources().getColor(R.color.enterprise_order_status_processing));
					else if (orderStatusSymbols[i].equals("Q"))
						statusColors.put(orderStatusSymbols[i],
								getResources().getColor(R.color.enterprise_order_status_queued));
					else if (orderStatusSymbols[i].equals("REJ"))
						statusColors.put(orderStatusSymbols[i],
								getResources().getColor(R.color.enterprise_order_status_rejected));
					else if (orderStatusSymbols[i].equals("PEX"))
						statusColors.put(orderStatusSymbols[i],
								getResources().getColor(R.color.enterprise_order_status_partial_exec));
					else if (orderStatusSymbols[i].equals("FEX"))
						statusColors.put(orderStatusSymbols[i],
								getResources().getColor(R.color.enterprise_order_status_fully_exec));
					else if (orderStatusSymbols[i].equals("CAN"))
						statusColors.put(orderStatusSymbols[i],
								getResources().getColor(R.color.enterprise_order_status_cancelled));
					else
						statusColors.put(orderStatusSymbols[i],
								getResources().getColor(R.color.enterprise_order_status_unknown));
				}

				orderDetailsTitle = (TextView) findViewById(R.id.text_view_order_details_title);
				nameText = (TextView) findViewById(R.id.text_view_name);
				symbolText = (TextView) findViewById(R.id.text_view_symbol);
				priceText = (TextView) findViewById(R.id.text_view_price);
				orderQuantityText = (TextView) findViewById(R.id.text_view_o_s_qty);
				executedQuantityText = (TextView) findViewById(R.id.text_view_executed_qty);
				executedPriceText = (TextView) findViewById(R.id.text_view_executed_price);
				typeText = (TextView) findViewById(R.id.text_view_type);
				statusText = (TextView) findViewById(R.id.text_view_status);
				orderNoText = (TextView) findViewById(R.id.text_view_order_no);
				rejectReasonText = (TextView) findViewById(R.id.text_view_reject_reason);
				TextView tvRejectReasonLabel = (TextView) findViewById(R.id.text_view_reject_reason_label);
				tvRejectReasonLabel.setText(R.string.iasia_order_detail_label_remark);
				dateText = (TextView) findViewById(R.id.text_view_date);
				rejectReasonLayout = findViewById(R.id.layout_reject_reason);
				transactionTable = (TableLayout) findViewById(R.id.layout_order_status_details_transaction_table);

				// Stays up until showOrderDetails runs or an error reply arrives.
				progressDialog.show();

				ChartSettings profile = application.getUserInfo();

				// The request's numbered properties carry the language code in upper case, the
				// account number, session id, the order's source id, the login id and the user
				// profile caption; the reply goes to responseListener.
				TradeRequest request = getWebServer().createRequest(responseListener);
				request.setProperty(2,
						ResourceMappings.languageCodes[settings.getLanguage()].toUpperCase());
				request.setProperty(0, getAccountNo());
				request.setProperty(1, getSessionId());
				request.setProperty(100, sourceId);
				request.setProperty(54, getLoginId());
				request.setProperty(57, profile.getCaption());

				sendRequest((short) 505, request);
			} else {
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The receiver is registered on every resume for both order-detail response actions.
		listen(receiver, "com.valletro.abci.hk.action.EBROKER_ORDER_DETAILS_RESPONSE", "com.valletro.abci.hk.action.TOPTRADER_ORDER_DETAILS_RESPONSE");
	}
}
