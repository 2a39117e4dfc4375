/*
 * Shows fund history for a date range that starts as the 30 days up to today and is requested as
 * soon as the page is built. fromCalendar and toCalendar hold the current ends of the range, so
 * each picker reopens on its last choice. The listeners write the picked date into their calendar,
 * format it with AppUtils and send a new request. requestFundHistory resets the callback and shows
 * the progress dialog, and a ProductData result or a failure dismisses it again. Results become
 * rows in the shared records list on the UI thread, and one field is URL-decoded as UTF-8 when
 * possible.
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
 * The Class EnterpriseFundHistoryNewActivity shows the fund history between two selected dates.
 */
public class EnterpriseFundHistoryNewActivity extends EnterpriseBaseActivity implements
		AdapterView.OnItemClickListener {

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

	/** The from calendar. */
	private Calendar fromCalendar;

	/** The to calendar. */
	private Calendar toCalendar;

	/** The date dialog. */
	private DatePickerDialog dateDialog;

	/**
	 * Instantiates a new EnterpriseFundHistoryNewActivity activity.
	 */
	public EnterpriseFundHistoryNewActivity() {
		super();
	}

	@Override
	public void onDataReceived(String title, List<?> o) {
	}

	@Override
	protected void onCreate(Bundle extras) {
		super.onCreate(extras);

		MWinner app = (MWinner) getApplication();
		fromCalendar = Calendar.getInstance();
		// The clone gives toCalendar its own copy of the same instant, so moving fromCalendar back
		// 30 days in initPage leaves toCalendar on today.
		toCalendar = (Calendar) fromCalendar.clone();

		// Without a server address initPage never runs, so the view fields stay null and no first
		// request is sent.
		if (app.getServerAddress() == null) {
			AppUtils.openMainMenu(this, 101, false);
		} else {
			setContentView(R.layout.enterprise_fund_history);

			super.setTitleText(getString(R.string.enterprise_trading_history));

			bindViews();
			initPage();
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

		fromDateText = (TextView) findViewById(R.id.text_view_from_date);
		toDateText = (TextView) findViewById(R.id.text_view_to_date);


	}

	/**
	 * Requests the fund history for the selected dates and shows the progress dialog.
	 */
	private void requestFundHistory() {

		// The callback is reset before each send; progressDialog is inherited and may be null, so
		// it is checked before use.
		requestCallback.reset();
		if (progressDialog != null) {
			progressDialog.show();
		}

		TradeRequest request = super.getWebServer().createRequest(requestCallback);
		request.setProperty(0, super.getAccountNo());
		// Properties 606 and 607 carry the from and to strings; property 0 carries the account
		// number.
		request.setProperty(606, fromDate);
		request.setProperty(607, toDate);
		super.sendRequest((short) 602, request);
	}

	/**
	 * Setup initial UI.
	 */
	private void initPage() {

		// start 30 days before today
		fromCalendar.set(Calendar.DAY_OF_YEAR, (fromCalendar.get(Calendar.DAY_OF_YEAR) - 30));

		// The lenient Calendar normalises an out-of-range day of year; for example, day 10 minus
		// 30 gives -20, which becomes day 345 of the year before when that year has 365 days.
		fromDate = AppUtils.formatDate(fromCalendar);

		// The first strings come from formatDate, while later picks use formatCalendar with
		// datePattern; both fill the same request properties.
		toDate = AppUtils.formatDate(toCalendar);

		fromDateLayout.setOnClickListener(this);
		toDateLayout.setOnClickListener(this);

		// Set Date
		fromDateText.setText(fromDate);
		toDateText.setText(toDate);

		adapter = new FundHistoryAdapter(this, records);
		fundHistoryList.setAdapter(adapter);
		fundHistoryList.setOnItemClickListener(this);

		// The first request goes out here with the default range, without waiting for a pick.
		requestFundHistory();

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
			// Each picker opens on its own calendar, so it shows the last date chosen for that
			// end.
			dateDialog = new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, fromDateListener, fromCalendar.get(Calendar.YEAR), fromCalendar.get(Calendar.MONTH), fromCalendar.get(Calendar.DAY_OF_MONTH));
			dateDialog.show();
		} else if (id == R.id.relative_layout_to_date) {
			dateDialog = new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, toDateListener, toCalendar.get(Calendar.YEAR), toCalendar.get(Calendar.MONTH), toCalendar.get(Calendar.DAY_OF_MONTH));
			dateDialog.show();
		} else {
			super.onClick(view);
		}
	}

	/**
	 * The call back for the result from the fund history request. It updates UI with newly received records.
	 */
	protected CallbackAdapter requestCallback = new CallbackAdapter() {

		@Override
		public void onResult(TradeRequest request, Object parameters) {

			if (parameters instanceof ProductData) {
				final ProductData data = (ProductData) parameters;
				if (data.isDirty()) {
					if ("NoRecord".equals(data.getText())) {
						// The text "NoRecord" maps to the localized no-records message; any other
						// error text is shown as it stands.
						EnterpriseFundHistoryNewActivity.super.showResponseError(data.getMessage(), getString(R.string.error_no_records));
					} else {
						EnterpriseFundHistoryNewActivity.super.showResponseError(data.getMessage(), data.getText());
					}
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// Both UI paths dismiss the progress dialog before they change the
							// list.
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
							records.clear();
							adapter.notifyDataSetChanged();

						}
					});
				} else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
							records.clear();
							try {
								for (int x = 0; x < data.getCount(); x++) {
									Rating record = new Rating();

									// setLevel(x) comes before the getters so that they read row
									// x.
									data.setLevel(x);

									record.setAmount(Math.abs(data.getMultiplier()));
									record.setPlaceholderA(data.getOwner());
									record.setPlaceholderB(data.getKeyCode());
									record.setCreateTime(data.getPortfolio());
									record.setPlaceholderC(data.getLeg());
									record.setCurrency(data.getCusip());
									record.setPlaceholderD(data.getParentId());

									// decode the value, falling back to the raw one
									try {
										// Only this field is URL-decoded as UTF-8, so %20 in the
										// value, for example, becomes a space.
										record.setPlaceholderE(AppUtils.urlDecode(data.getIsin(),"UTF-8"));
									} catch (Exception exxx) {
										record.setPlaceholderE(data.getIsin());
									}

									record.setStatus(data.getDescription());
									record.setTranType(data.getJurisdiction());

									records.add(record);
								}
							} catch (Exception e) {
							}
							// Rows added before any exception are kept and shown.
							adapter.notifyDataSetChanged();
						}
					});
				}
			}
		}

		@Override
		public void onFailure(TradeRequest request, Exception e) {
			// The base class handles the failure, then the dialog is closed; the list keeps its
			// earlier rows.
			EnterpriseFundHistoryNewActivity.super.onRequestFailed(request, e);

			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/** The from date listener. */
	private DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker arg0, int year, int month, int day) {

			// DatePicker and Calendar both number months from zero, so the month is stored as
			// given; the calendar keeps the pick for the next time the dialog opens.
			fromCalendar.set(Calendar.YEAR, year);
			fromCalendar.set(Calendar.MONTH, month);
			fromCalendar.set(Calendar.DAY_OF_MONTH, day);

			fromDate = AppUtils.formatCalendar(fromCalendar, AppUtils.datePattern);
			fromDateText.setText(fromDate);

			// Both strings were filled in initPage, so this check passes unless formatting
			// produced an empty string, and each pick then sends a new request.
			if (!fromDate.equals("") && !toDate.equals("")) {
				requestFundHistory();
			}
		}
	};


	/** The to date listener. */
	private DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker arg0, int year, int month, int day) {

			// Mirrors fromDateListener for the end of the range.
			toCalendar.set(Calendar.YEAR, year);
			toCalendar.set(Calendar.MONTH, month);
			toCalendar.set(Calendar.DAY_OF_MONTH, day);

			toDate = AppUtils.formatCalendar(toCalendar, AppUtils.datePattern);
			toDateText.setText(toDate);

			if (!fromDate.equals("") && !toDate.equals("")) {
				requestFundHistory();
			}
		}
	};
}
