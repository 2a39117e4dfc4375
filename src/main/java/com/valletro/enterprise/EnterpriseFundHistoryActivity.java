/*
 * Shows fund history records for a date range that the user picks with two date pickers. onCreate
 * sends the user to the main menu when the application has no server address; otherwise it builds
 * the page and wires the click listeners and the list adapter over the shared records list. Each
 * date listener formats the picked date as zero-padded year-month-day and stores it. Once both
 * dates are non-empty, it calls requestFundHistory. The reply reaches requestCallback, which on
 * the UI thread clears records and then either leaves them empty after showing an error or refills
 * them row by row before notifying the adapter.
 */
package com.valletro.enterprise;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.AppUtils;
import app.common.CallbackAdapter;
import app.ui.adapter.FundHistoryAdapter;
import app.quote.Rating;
import app.trade.ProductData;
import app.trade.TradeRequest;

import com.valletro.abci.hk.R;
import com.valletro.dzh.MWinner;

import java.util.Calendar;
import java.util.List;
import java.util.Vector;

/**
 * The Class EnterpriseFundHistoryActivity shows the fund history between two selected dates.
 */
@Deprecated
public class EnterpriseFundHistoryActivity extends EnterpriseBaseActivity implements AdapterView.OnItemClickListener {

	/** The fund history list. */
	private ListView fundHistoryList;

	/** The adapter. */
	private FundHistoryAdapter adapter;

	/** The fund history records. */
	private List<Rating> records = new Vector<Rating>();

	/** The from date layout. */
	private RelativeLayout fromDateLayout;

	/** The to date layout. */
	private RelativeLayout toDateLayout;

	/** The from date text. */
	private TextView fromDateText;

	/** The to date text. */
	private TextView toDateText;

	/** The from date. */
	private String fromDate = "";

	/** The to date. */
	private String toDate = "";

	/** The calendar. */
	private Calendar calendar;

	/** The date dialog. */
	private DatePickerDialog dateDialog;

	/**
	 * Instantiates a new EnterpriseFundHistoryActivity activity.
	 */
	public EnterpriseFundHistoryActivity() {
		super();
	}

	@Override
	public void onDataReceived(String title, List<?> o) {
	}

	@Override
	protected void onCreate(Bundle extras) {
		super.onCreate(extras);

		MWinner app = (MWinner) getApplication();
		// This single calendar is read once at creation and never changed, so both pickers always
		// open on the creation date, not on the last date picked.
		calendar = Calendar.getInstance();

		// Without a server address the layout is never inflated and bindViews and setupListView
		// are skipped, so the view fields stay null.
		if (app.getServerAddress() == null) {
			AppUtils.openMainMenu(this, 101, false);
		} else {
			setContentView(R.layout.enterprise_fund_history);

			super.setTitleText(getString(R.string.enterprise_trading_history));

			bindViews();
			setupListView();
		}
	}

	/**
	 * Bind view within the given page.
	 */
	private void bindViews() {

		// List Views
		fundHistoryList = (ListView) findViewById(R.id.list_view_fund_history);
		fromDateLayout = (RelativeLayout) findViewById(R.id.relative_layout_from_date);
		toDateLayout = (RelativeLayout) findViewById(R.id.relative_layout_to_date);

		// TextVIew
		fromDateText = (TextView) findViewById(R.id.text_view_from_date);
		toDateText = (TextView) findViewById(R.id.text_view_to_date);

	}

	/**
	 * Requests the fund history for the selected date range.
	 */
	private void requestFundHistory() {
		// The request is bound to requestCallback, which receives its result; property 0 carries
		// the account number, and 606 and 607 carry the from and to strings as they are.
		TradeRequest request = super.getWebServer().createRequest(requestCallback);
		request.setProperty(0, super.getAccountNo());
		request.setProperty(606, fromDate);
		request.setProperty(607, toDate);
		super.sendRequest((short) 602, request);
	}

	/**
	 * Setup list view.
	 */
	private void setupListView() {

		// Both date layouts route their clicks to this activity's onClick.
		fromDateLayout.setOnClickListener(this);
		toDateLayout.setOnClickListener(this);

		// The adapter is given the records list that the callback clears and refills, and each
		// change to that list is followed by notifyDataSetChanged.
		adapter = new FundHistoryAdapter(this, records);
		fundHistoryList.setAdapter(adapter);
		fundHistoryList.setOnItemClickListener(this);
	}

	/**
	 * Opens a date picker for the from or to date.
	 * 
	 * @param view
	 *            original view
	 */
	@Override
	public void onClick(View view) {

		int id = view.getId();
		if (id == R.id.relative_layout_from_date) {
			dateDialog = new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, fromDateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			dateDialog.show();
		} else if (id == R.id.relative_layout_to_date) {
			dateDialog = new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, toDateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			dateDialog.show();
		} else {
			// Clicks from any other view fall through to the base class handler.
			super.onClick(view);
		}
	}

	/**
	 * The call back for the result from the fund history request. It updates UI with newly received records.
	 */
	protected CallbackAdapter requestCallback = new CallbackAdapter() {

		@Override
		public void onResult(TradeRequest request, Object parameters) {

			// Results of any other type are ignored and leave the list unchanged.
			if (parameters instanceof ProductData) {
				final ProductData data = (ProductData) parameters;
				// A dirty reply is treated as an error: the text "NoRecord" maps to the localized
				// no-records message, and any other text is shown as it stands.
				if (data.isDirty()) {
					if ("NoRecord".equals(data.getText())) {
						EnterpriseFundHistoryActivity.super.showResponseError(data.getMessage(), getString(R.string.error_no_records));
					} else {
						EnterpriseFundHistoryActivity.super.showResponseError(data.getMessage(), data.getText());
					}
					// The list is changed only on the UI thread, where the adapter is notified;
					// clearing here removes rows left from an earlier range.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							records.clear();
							adapter.notifyDataSetChanged();

						}
					});
				} else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							records.clear();
							try {
								for (int x = 0; x < data.getCount(); x++) {
									Rating record = new Rating();

									// setLevel(x) is called before the getters below, which then
									// read their values for row x.
									data.setLevel(x);

									// The amount is stored as an absolute value, so -1.5 becomes
									// 1.5.
									record.setAmount(Math.abs(data.getMultiplier()));
									record.setPlaceholderA(data.getOwner());
									record.setPlaceholderB(data.getKeyCode());
									record.setCreateTime(data.getPortfolio());
									record.setPlaceholderC(data.getLeg());
									record.setCurrency(data.getCusip());
									record.setPlaceholderD(data.getParentId());
									record.setPlaceholderE(data.getIsin());
									record.setStatus(data.getDescription());
									record.setTranType(data.getJurisdiction());

									records.add(record);
								}
							} catch (Exception e) {
							}
							// If an exception stops the loop partway, the rows added so far stay
							// in the list and are still shown.
							adapter.notifyDataSetChanged();
						}
					});
				}
			}
		}

		@Override
		public void onFailure(TradeRequest request, Exception e) {
			// Failures go to the base class handler, and the list keeps its earlier rows.
			EnterpriseFundHistoryActivity.super.onRequestFailed(request, e);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker arg0, int year, int month, int day) {
			// DatePicker months are zero-based, so one is added and values under 10 get a leading
			// zero; for example, month index 2 and day 5 give "03" and "05".
			month = month + 1;
			String mStr = month < 10 ? "0" + month : month + "";
			String dStr = day < 10 ? "0" + day : day + "";
			fromDate = year + "-" + mStr + "-" + dStr;
			fromDateText.setText(fromDate);

			// A request is sent only when both ends are set, so the first pick only updates its
			// label; every pick after that sends a new request.
			if (!"".equals(fromDate) && !"".equals(toDate)) {
				requestFundHistory();
			}

		}
	};

	private DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker arg0, int year, int month, int day) {
			// Uses the same formatting as fromDateListener, here for the end of the range.
			month = month + 1;
			String mStr = month < 10 ? "0" + month : month + "";
			String dStr = day < 10 ? "0" + day : day + "";

			toDate = year + "-" + mStr + "-" + dStr;
			toDateText.setText(toDate);

			if (!"".equals(fromDate) && !"".equals(toDate)) {
				requestFundHistory();
			}

		}
	};

	/**
	 * Row taps are accepted but do nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}
}
