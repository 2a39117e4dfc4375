/*
 * Shows a top-20 list of market quotes for one product type and one of six sort orders, chosen
 * through a menu bar, a category bar and the last-column header, all handled by onClick. Each
 * selection updates productCode and sortCode, then either reposts refreshTask when the user is
 * logged in (streaming) or runs a single RequestTask tagged "16" against the delayed feed. Replies
 * arrive in onDataReceived, which refills the shared items list that StockRowAdapter renders. In
 * streaming mode refreshTask reschedules itself every refreshInterval until onPause removes it,
 * and lastTimestamp drops replies that are not newer than the rows already shown.
 */
package com.valletro.dzh;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valletro.abci.hk.R;
import com.valletro.android.view.HKTopCategoryBar;
import com.valletro.android.view.HKTopMarketMenuBar;

import app.common.AppUtils;
import com.valletro.android.DataFeed;
import app.ui.adapter.StockRowAdapter;
import app.quote.MarketQuote2;

import java.util.Collection;
import java.util.List;
import java.util.Vector;

public class HKTopActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private HKTopMarketMenuBar marketMenuBar;
	private HKTopCategoryBar categoryBar;
	private StockRowAdapter listAdapter;
	private List<MarketQuote2> items;
	private ListView listView;
	/**
	 * Selected product index passed to marketMenuBar.updateSelection: 0 stock, 1 warrant, 2 cbbc,
	 * as set in onClick.
	 */
	private int typeIndex = 0;
	private TextView methodText;
	private TextView lastUpdateText;
	private TextView lastColumnText;
	private TextView delayLastText;
	private TextView delayChangeText;
	/**
	 * Selected sort button, 0 to 5, passed to categoryBar.updateSelection.
	 */
	private int sortIndex = 0;
	/**
	 * Product code sent in the request URL: "1", "3" or "10", set together with productName in
	 * onClick.
	 */
	private String productCode = "1";
	/**
	 * Sort code sent in the request URL; toggleColumnMode only switches columns when it is "T" or
	 * "V".
	 */
	private String sortCode = "T";
	private int tableTitleRes = R.string.table_turnover;
	/**
	 * When true, the next header tap under sort "T" or "V" switches the last column to percentage
	 * change.
	 */
	private boolean pctChgMode = true;

	String productName = "stock";
	String sortName = "turnover";
	
	/**
	 * Starts at Long.MIN_VALUE so the first streaming reply is always newer; onClick resets it so
	 * a new list is not rejected for carrying an earlier update time.
	 */
	private long lastTimestamp = Long.MIN_VALUE;
	private int refreshInterval;
	private boolean streaming = false;
	private Handler handler = new Handler();

	/**
	 * Scales drawable sizes to pixels, e.g. 15 * 2.0 gives 30 px.
	 */
	private float density;

	// Switches the last column between turnover/volume and percentage change
	private void toggleColumnMode(){
		// Example: sortCode "T" with pctChgMode true shows only the second column and clears the
		// flag; the next tap shows the first column again. For "A", "B", "G" or "L" the else
		// branch only sets the flag and leaves the columns unchanged.
		if (pctChgMode && (sortCode.equals("T") || sortCode.equals("V"))) {
			tableTitleRes = R.string.table_pct_chg;
			listAdapter.setVisibilities(View.INVISIBLE, View.VISIBLE, View.INVISIBLE);
			pctChgMode = false;
		} else {
			if (sortCode.equals("T")) {
				listAdapter.setVisibilities(View.VISIBLE, View.INVISIBLE, View.INVISIBLE);
				tableTitleRes = R.string.table_turnover;
			} else if (sortCode.equals("V")) {
				listAdapter.setVisibilities(View.INVISIBLE, View.INVISIBLE, View.VISIBLE);
				tableTitleRes = R.string.table_vol;
			}
			pctChgMode = true;
		}
		listAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Only the six sort buttons change the header icon: 00 and 01 get a corner triangle, 02 to 05
	 * get null, which removes it. In either theme the bounds applied last are 15 by 14 scaled by
	 * density, e.g. 30 by 28 at density 2.
	 */
	private void updateSortArrow(int id) {
		if (id == R.id.horizontal_btn_00 || id == R.id.horizontal_btn_01 || id == R.id.horizontal_btn_02 || id == R.id.horizontal_btn_03
				|| id == R.id.horizontal_btn_04 || id == R.id.horizontal_btn_05) {
			Drawable left = null;
			if (id == R.id.horizontal_btn_00 || id == R.id.horizontal_btn_01) {
				if (settings.getTheme() == 1) {
					left = getResources().getDrawable(R.drawable.corner_triangle_dark);
					left.setBounds(0, 0, (int) (17 * density), (int) (17 * density));
				} else {
					left = getResources().getDrawable(R.drawable.corner_triangle);
				}
				left.setBounds(0, 0, (int) (15 * density), (int) (14 * density));
			}
			lastColumnText.setCompoundDrawables(left, null, null, null);
		}
	}
	
	/**
	 * Button 00 shows the first adapter column, 01 the third, 02 to 05 the second. The header id
	 * matches none of them, so a header tap keeps the columns toggleColumnMode chose.
	 */
	private void updateColumnVisibility(int id) {
		if (id == R.id.horizontal_btn_00 || id == R.id.horizontal_btn_01 || id == R.id.horizontal_btn_02 || id == R.id.horizontal_btn_03
				|| id == R.id.horizontal_btn_04 || id == R.id.horizontal_btn_05) {
			int first = View.INVISIBLE;
			int second = View.INVISIBLE;
			int third = View.INVISIBLE;
			if (id == R.id.horizontal_btn_00) {
				first = View.VISIBLE;
			} else if (id == R.id.horizontal_btn_01) {
				third = View.VISIBLE;
			} else {
				second = View.VISIBLE;
			}
			listAdapter.setVisibilities(first, second, third);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a server address the main menu opens with code 101 and no views are created.
		if (((MWinner) getApplication()).getServerAddress() == null) {
			AppUtils.openMainMenu(this, 101, false);
		} else {
			setContentView(R.layout.hk_top);
			super.initViews();
			// Page key combines the layout suffix with product and sort names, e.g.
			// "...top20stockturnover" on first load.
			String pageKey = AppUtils.getLayoutSuffix(getApplication(), settings.getLanguage(), false, false, true) + "top20" + productName + sortName;
			AppUtils.noopContext(this, pageKey);
			super.setPageName(pageKey);
			
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			DisplayMetrics dm = new DisplayMetrics();
			display.getMetrics(dm);
			density = dm.density;

			methodText = (TextView) findViewById(R.id.text_view_method);
			lastUpdateText = (TextView) findViewById(R.id.text_view_last_update);
			delayLastText = (TextView) findViewById(R.id.text_view_delay_last);
			delayChangeText = (TextView) findViewById(R.id.text_view_delay_change);

			// Login state fixes the mode for the activity's life; streaming hides the manual
			// refresh button and the delay labels, and its first request waits for onResume.
			streaming = ((MWinner) getApplication()).isLoggedIn();

			if (streaming) {
				refreshInterval = ((MWinner) getApplication()).getUserInfo().getRefreshInterval();
				titleBar.hideButton(R.id.button_refresh);
				methodText.setText(R.string.auto_update_streaming);
				lastUpdateText.setText("");
				delayLastText.setVisibility(TextView.GONE);
				delayChangeText.setVisibility(TextView.INVISIBLE);
			}

			// The adapter is given this same list, so clearing and refilling it and then notifying
			// updates the rows.
			items = new Vector<MarketQuote2>();
			listAdapter = new StockRowAdapter(this, items, settings);
			listView = (ListView) findViewById(R.id.list_view_hktop);
			((MWinner) getApplication()).isLoggedIn();
			listView.setAdapter(listAdapter);
			listView.setOnItemClickListener(this);
			
			marketMenuBar = (HKTopMarketMenuBar) findViewById(R.id.layout_hktop_menu_bar);
			marketMenuBar.setOnClickListener(this);
			categoryBar = (HKTopCategoryBar) findViewById(R.id.h_scroll_button_view_bar);
			categoryBar.setOnClickListener(this);
			lastColumnText = (TextView) findViewById(R.id.text_view_last_column);
			lastColumnText.setOnClickListener(this);

			requestTask = new RequestTask();
			if (!streaming) {

				delayLastText.setVisibility(TextView.VISIBLE);
				delayChangeText.setVisibility(TextView.VISIBLE);

				loadingDialog.show();

				// Tag "16" routes the reply to the delayed branch of onDataReceived.
				requestTask.execute(new String[]{"16", DataFeed.getDelayTop20Url((MWinner) super.getApplication(),
						productCode, sortCode, settings.getLanguage())});
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDataReceived(String ds, List<?> response) {
		if (ds.equals("16")) {
			// Delayed replies always replace the list, so a null or empty reply empties the table.
			items.clear();
			if (response != null && response.size() > 0) {
				items.addAll((Collection<? extends MarketQuote2>) response);
			}
			lastUpdateText.setText(AppUtils.findLargestValue(items));
			methodText.setText(R.string.delay_15_mins);
			listAdapter.notifyDataSetChanged();
			// Scrolls back to the top after a new list.
			listView.setSelection(0);
			
		} else if (ds.equals("25")) {
			// Streaming replies are checked only by their first item's update time; an equal time,
			// e.g. 1000 after 1000, is skipped, and an empty reply keeps the old rows.
			if (response != null && response.size() > 0) {	
				MarketQuote2 quote = (MarketQuote2) response.get(0);
				if (quote.getUpdateTime() > lastTimestamp) {
					lastTimestamp = quote.getUpdateTime();
					items.clear();
					items.addAll((Collection<? extends MarketQuote2>) response);	
					listAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the refresh chain while the activity is hidden.
		handler.removeCallbacks(refreshTask);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (streaming) {
			// Removing before posting keeps at most one chain running.
			handler.removeCallbacks(refreshTask);
			handler.post(refreshTask);
		}
	}
	
	// Requests the streaming list and schedules the next refresh
	private Runnable refreshTask = new Runnable() {

		@Override
		public void run() {
			// A new RequestTask is created for each run.
			requestTask = new RequestTask();
			requestTask.execute(new String[]{"25", DataFeed.getRealTimeTop20Url((MWinner) getApplication(), productCode, sortCode,
					settings.getLanguage())});

			// Clearing pending posts first ensures only one delayed run is queued.
			handler.removeCallbacks(refreshTask);
			handler.postDelayed(refreshTask, refreshInterval);
		}
	};

	@Override
	public void onItemClick(AdapterView<?> view, View currentView, int position, long id) {
		((MWinner) getApplication()).isLoggedIn();
		// Negative positions are ignored.
		if (position < 0) {
			return;
		}
		MarketQuote2 item = listAdapter.getItem(position);
		Bundle extras = new Bundle();
		extras.putString("symbol", item.getKey());
		// Logged-in users open TeletextActivity, others QuoteActivity, each receiving the row's
		// key as "symbol".
		Class<?> activity = ((MWinner) getApplication()).isLoggedIn() ? TeletextActivity.class : QuoteActivity.class;
		AppUtils.startActivityWithExtras(this, activity, false, extras);
	}

	@Override
	public void onClick(View view) {
		// Only the header toggle clears this, so it leaves the page name and ad settings
		// untouched.
		boolean reportValid = true;
		String suffix = null;
		switch (view.getId()) {
		case R.id.textView_stock:
			productCode = "1";
			productName = "stock";
			typeIndex = 0;
			break;
		case R.id.textView_warrants:
			productCode = "3";
			productName = "warrant";
			typeIndex = 1;
			break;
		case R.id.textView_cbbcs:
			productCode = "10";
			productName = "cbbc";
			typeIndex = 2;
			break;

		case R.id.horizontal_btn_02:
			sortIndex = 2;
			sortCode = "A";
			tableTitleRes = R.string.table_pct_chg;
			suffix = "up2";
			sortName = suffix;
			break;
		case R.id.horizontal_btn_03:
			sortIndex = 3;
			sortCode = "B";
			tableTitleRes = R.string.table_pct_chg;
			suffix = "down2";
			sortName = suffix;
			break;
		case R.id.horizontal_btn_04:
			sortIndex = 4;
			sortCode = "G";
			tableTitleRes = R.string.table_chg;
			suffix = "up1";
			sortName = suffix;
			break;
		case R.id.horizontal_btn_05:
			sortIndex = 5;
			sortCode = "L";
			tableTitleRes = R.string.table_chg;
			suffix = "down1";
			sortName = suffix;
			break;
		// Turnover and volume reset pctChgMode so the next header tap switches to percentage
		// change.
		case R.id.horizontal_btn_00:
			sortIndex = 0;
			sortCode = "T";
			tableTitleRes = R.string.table_turnover;
			pctChgMode = true;
			suffix = "turnover";
			sortName = suffix;
			break;
		case R.id.horizontal_btn_01:
			sortIndex = 1;
			sortCode = "V";
			tableTitleRes = R.string.table_vol;
			pctChgMode = true;
			suffix = "volume";
			sortName = suffix;
			break;
		case R.id.text_view_last_column:
			toggleColumnMode();
			reportValid = false;
			break;
		// Other views go to the base handler and skip all updates below.
		default:
			super.onClick(view);
			return;
		}
		if (reportValid) {
			String pageKey = AppUtils.getLayoutSuffix(getApplication(), settings.getLanguage(), false, false, true) + "top20" + productName + sortName;
			AppUtils.noopContext(this, pageKey);
			super.setPageName(pageKey);
			super.applyAdSettings(2, false);
		}
		updateSortArrow(view.getId());
		updateColumnVisibility(view.getId());
		lastColumnText.setText(getResources().getString(tableTitleRes));
		// A header tap only changes the header and columns; any other selection refetches with the
		// new codes.
		if (view.getId() != R.id.text_view_last_column) {
			categoryBar.updateSelection(sortIndex);
			marketMenuBar.updateSelection(typeIndex);
			if (streaming) {
				// Refetches at once instead of waiting for the next scheduled run.
				lastTimestamp = Long.MIN_VALUE;
				handler.removeCallbacks(refreshTask);
				handler.post(refreshTask);
			} else {
				delayLastText.setVisibility(TextView.VISIBLE);
				delayChangeText.setVisibility(TextView.VISIBLE);
				loadingDialog.show();
				requestTask = new RequestTask();
				requestTask.execute(new String[]{"16", DataFeed.getDelayTop20Url((MWinner) super.getApplication(),
						productCode, sortCode, settings.getLanguage())});
			}
		}
	}
}
