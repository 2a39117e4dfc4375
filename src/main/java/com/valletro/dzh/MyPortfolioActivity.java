/*
 * Shows the user's favorite stock codes as a sectioned quote list, in one of two modes chosen at
 * creation by login state. When not logged in, a single delayed watch-list request (type "2")
 * fills the list, and it is repeated on refresh or on return from another screen. When logged in,
 * onResume posts refreshTask: the first request (type "23") loads the quotes and records each
 * stock's issuer name in nameMap. Later polls (type "24") replace the quotes and restore those
 * names, and they repeat every refreshInterval until onPause removes the callbacks. All responses
 * come back through onDataReceived, keyed by the type string sent with the request.
 */
package com.valletro.dzh;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.valletro.abci.hk.R;

import app.common.AppUtils;
import app.common.ChartSettingsStore;
import com.valletro.android.DataFeed;
import app.ui.adapter.SectionedAdapter;
import app.ui.adapter.StockAdapter;
import app.quote.MarketQuote2;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class MyPortfolioActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Maps each stock key to the issuer name from the first streaming response; while it is empty,
	 * refreshTask sends the full "23" request instead of a "24" poll.
	 */
	private HashMap<String, String> nameMap = new HashMap<String, String>();
	private SectionedAdapter portfolioAdapter;
	/**
	 * Two parallel quote lists, each backing the StockAdapter at the same index; only index 0 is
	 * filled and added as a section by the handlers below.
	 */
	private List<MarketQuote2>[] stockLists;
	private StockAdapter[] listAdapters;
	private ListView listView;
	private boolean streaming = false;
	/**
	 * Update time of the newest accepted "24" response; starting at Long.MIN_VALUE lets the first
	 * poll always pass, and it is not reset on resume.
	 */
	private long lastUpdateTime = Long.MIN_VALUE;
	private int refreshInterval;
	private Handler handler = new Handler();
	/**
	 * Set by onPause so that a "23" response arriving after the screen is hidden does not restart
	 * polling.
	 */
	private boolean paused = false;

	/**
	 * Streaming poll loop, run on the UI thread's handler; it does nothing while there are no
	 * favorite codes, which also stops the loop.
	 */
	private Runnable refreshTask = new Runnable() {

		public void run() {
			if (settings.getFavoriteCodes().size() > 0) {
				requestTask = new RequestTask();
				// Both branches split the codes into the first twenty and the rest and request
				// each group separately; the last argument is false for the initial load and true
				// for polls.
				if (nameMap.size() == 0) {
					requestTask.execute(new String[] { "23", DataFeed.getRealTimeWatchListUrl(
							(MWinner) getApplication(), AppUtils
									.takeFirstTwenty(settings.getFavoriteCodes()), settings
									.getLanguage(), false), DataFeed
							.getRealTimeWatchListUrl((MWinner) MyPortfolioActivity.this.getApplication(), AppUtils
									.getItemsBeyondLimit(settings.getFavoriteCodes()),
									settings.getLanguage(), false) });
				} else {
					requestTask.execute(new String[] { "24", DataFeed.getRealTimeWatchListUrl(
							(MWinner) getApplication(), AppUtils
									.takeFirstTwenty(settings.getFavoriteCodes()), settings
									.getLanguage(), true), DataFeed
							.getRealTimeWatchListUrl((MWinner) MyPortfolioActivity.this.getApplication(), AppUtils
									.getItemsBeyondLimit(settings.getFavoriteCodes()),
									settings.getLanguage(), true) });
					// Polls reschedule themselves as soon as the request is sent, whereas the
					// initial "23" round is rescheduled only when its response arrives.
					handler.removeCallbacks(refreshTask);
					handler.postDelayed(refreshTask, refreshInterval);
				}
			}
		}
	};

	/**
	 * Joins both quote lists into a Vector, which is serializable, so the editor receives the
	 * stocks in the order they are displayed.
	 */
	private void openEditor() {
		Bundle bundle = new Bundle();
		Vector<MarketQuote2> stockList = new Vector<MarketQuote2>();
		stockList.addAll(stockLists[0]);
		stockList.addAll(stockLists[1]);
		bundle.putSerializable("stock_list", stockList);
		AppUtils.startActivityForResultWithExtras(this,
				MyPortfolioEditActivity.class, false, bundle);
	}

	/**
	 * Clears the lists and the adapter before re-reading the saved settings, so removed codes
	 * disappear even when no request is sent because the list is now empty.
	 */
	private void reloadPortfolio() {
		// Load watch list
		settings = ChartSettingsStore.loadViewState(this);
		stockLists[0].clear();
		stockLists[1].clear();

		portfolioAdapter.clear();
		portfolioAdapter.notifyDataSetChanged();

		if (AppUtils.takeFirstTwenty(settings.getFavoriteCodes()) != null
				&& settings.getFavoriteCodes().size() > 0) {

			// Cancels any task still in flight so that an older response cannot overwrite the new
			// one.
			if (requestTask != null) {
				requestTask.cancel(true);
			}

			loadingDialog.show();
			requestTask = new RequestTask();
			requestTask.execute(new String[] { "2", DataFeed.getDelayWatchListUrl(
					(MWinner) getApplication(), settings.getFavoriteCodes(), settings
							.getLanguage()) });
			String context = AppUtils.getLayoutSuffix(
					this.getApplication(), settings.getLanguage(), false, false,
					true)
					+ "mystocks";
			AppUtils.noopContext(this, context);
			super.setPageName(context);
		}
	}

	/**
	 * Each type refills stockLists[0] in the order of the saved codes through fillRecordsByOrder,
	 * so row positions follow the user's ordering rather than the server's.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onDataReceived(String type, List<?> dataList) {
		if (type.equals("1")) {
			stockLists[0].clear();
			AppUtils.fillRecordsByOrder(stockLists[0], AppUtils
					.takeFirstTwenty(settings.getFavoriteCodes()), dataList);
			// The section is added only when none exists; later responses mutate the same list and
			// only need a notify.
			if (portfolioAdapter.getSectionCount() == 0) {
				portfolioAdapter.addSection(getString(R.string.real_time) + ";"
						+ AppUtils.findLargestValue(stockLists[0]),
						listAdapters[0]);
			}
			portfolioAdapter.notifyDataSetChanged();

			// After the real-time batch, any codes beyond the first twenty are requested as a
			// delayed "2" batch.
			if (AppUtils.getItemsBeyondLimit(settings.getFavoriteCodes()) != null) {
				requestTask = new RequestTask();
				requestTask.execute(new String[] { "2", DataFeed
						.getDelayWatchListUrl((MWinner) super.getApplication(), AppUtils
								.getItemsBeyondLimit(settings.getFavoriteCodes()), settings
								.getLanguage()) });
			}
		} else if (type.equals("2")) {
			stockLists[0].clear();
			AppUtils.fillRecordsByOrder(stockLists[0], AppUtils
					.takeFirstTwenty(settings.getFavoriteCodes()), dataList);
			if (portfolioAdapter.getSectionCount() == 0) {
				portfolioAdapter.addSection(getString(R.string.delay_15_mins) + ";"
						+ AppUtils.findLargestValue(stockLists[0]),
						listAdapters[0]);
			}
			portfolioAdapter.notifyDataSetChanged();
		} else if (type.equals("23")) {
			// This is the initial streaming response: it is matched against all favorite codes
			// rather than only the first twenty, and its names seed nameMap.
			stockLists[0].clear();
			if (dataList != null && dataList.size() > 0) {
				AppUtils.fillRecordsByOrder(stockLists[0], settings.getFavoriteCodes(),
						dataList);
				for (int i = 0; i < stockLists[0].size(); i++) {
					nameMap.put(stockLists[0].get(i).getKey(), stockLists[0]
							.get(i).getIssuer());
				}

			}

			if (portfolioAdapter.getSectionCount() == 0) {
				portfolioAdapter.addSection(getString(R.string.auto_update_streaming) + "; ", listAdapters[0]);
			}
			portfolioAdapter.notifyDataSetChanged();
			// Removing pending callbacks before posting keeps a single refresh scheduled.
			handler.removeCallbacks(refreshTask);
			if (!paused) {
				handler.postDelayed(refreshTask, refreshInterval);
			}
		} else if (type.equals("24")) {
			if (dataList != null && dataList.size() > 0) {
				MarketQuote2 quote = (MarketQuote2) dataList.get(0);
				// Polls are compared by the first quote's update time; a response whose time is
				// equal to or older than the last accepted one is dropped without touching the
				// list.
				if (quote.getUpdateTime() <= lastUpdateTime) {
					return;
				} else {
					lastUpdateTime = quote.getUpdateTime();
				}
				stockLists[0].clear();
				AppUtils.fillRecordsByOrder(stockLists[0], settings.getFavoriteCodes(),
						dataList);
				// Restore the names kept from the first streaming response
				for (int i = 0; i < stockLists[0].size(); i++) {
					MarketQuote2 q = stockLists[0].get(i);
					String name = nameMap.get(q.getKey());
					if (name != null) {
						q.setIssuer(name);
					}
				}
				// The adapter is cleared and the streaming section is added again so that the
				// header and rows are rebuilt from the new data.
				portfolioAdapter.clear();
				portfolioAdapter.addSection(getString(R.string.auto_update_streaming) + "; ", listAdapters[0]);
				portfolioAdapter.notifyDataSetChanged();
			}
		}

	}
	
	/**
	 * Only the delayed mode reloads here; in streaming mode onResume already restarts the load
	 * when the editor or finder returns.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		if (!((MWinner) getApplication()).isLoggedIn()) {
			reloadPortfolio();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MWinner mWinner = (MWinner) getApplication();

		// Without a server address, the activity hands off to the main menu before any view or
		// list is set up.
		if (mWinner.getServerAddress() == null) {
			// Return to main menu
			AppUtils.openMainMenu(this, Menu.FIRST + 100, false);
			return;
		}

		setContentView(R.layout.latest_search);
		super.setTitleById(6);

		titleBar.showButton(R.id.button_edit);
		String context = AppUtils.getLayoutSuffix(
				this.getApplication(), settings.getLanguage(), false, false,
				true)
				+ "mystocks";
		AppUtils.noopContext(this, context);
		super.setPageName(context);

		// Streaming mode hides the manual refresh button and the delay labels, and it leaves the
		// first load to onResume.
		streaming = ((MWinner) getApplication()).isLoggedIn();
		if (streaming) {
			refreshInterval = ((MWinner) getApplication()).getUserInfo().getRefreshInterval();
			titleBar
					.hideButton(R.id.button_refresh);

			View view = findViewById(R.id.txt_ask_delay);
			if (view != null) {
				view.setVisibility(View.GONE);
			}

			view = findViewById(R.id.txt_bid_delay);
			if (view != null) {
				view.setVisibility(View.GONE);
			}
		}
		portfolioAdapter = new SectionedAdapter(this,
				R.layout.list_item_header);

		stockLists = (List<MarketQuote2>[]) new List[2];
		stockLists[0] = new Vector<MarketQuote2>();
		stockLists[1] = new Vector<MarketQuote2>();

		listAdapters = new StockAdapter[2];
		listAdapters[0] = new StockAdapter(this, stockLists[0], settings);
		listAdapters[1] = new StockAdapter(this, stockLists[1], settings);

		listView = (ListView) findViewById(R.id.list_view_stock);

		((MWinner) getApplication()).isLoggedIn();

		listView.setAdapter(portfolioAdapter);
		listView.setOnItemClickListener(this);

		// In delayed mode the first load is sent here; the streaming load starts in onResume.
		if (AppUtils.takeFirstTwenty(settings.getFavoriteCodes()) != null
				&& settings.getFavoriteCodes().size() > 0 && !streaming) {
			loadingDialog.show();
			requestTask = new RequestTask();
			requestTask.execute(new String[] { "2", DataFeed.getDelayWatchListUrl(
					mWinner, settings.getFavoriteCodes(), settings.getLanguage()) });
		}

		// The menu tip is shown on the first ten creations: counts 0 through 9 show it and save
		// count+1, and once the count reaches 10 the toast stops.
		int retry = settings.getRetryCount();
		if (retry < 10) {
			settings.setRetryCount(retry + 1);
			ChartSettingsStore.saveWinner(this, settings);
			Toast.makeText(this, R.string.my_portfolio_menu_tip,
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_my_portfolio, menu);
		// The fifth inflated item (index 4) is disabled and hidden on this screen.
		menu.getItem(4).setEnabled(false);
		menu.getItem(4).setVisible(false);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_edit:
			openEditor();
			break;
		// The refresh button is only visible in delayed mode, so this always takes the delayed
		// reload path.
		case R.id.button_refresh:
			reloadPortfolio();
			super.applyAdSettings(2, false);
			break;
		default:
			super.onClick(v);
		}
	}

	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		
		((MWinner) getApplication()).isLoggedIn();
		// Guards against negative positions before the adapter is asked for an item.
		if (position < 0)
			return;

		MarketQuote2 stock = (MarketQuote2) portfolioAdapter.getItem(position);

		Bundle bundle = new Bundle();
		bundle.putString("symbol", stock.getKey());
		// Logged-in users open the teletext screen for the symbol; others open the quote screen.
		if (((MWinner) this.getApplication()).isLoggedIn()) {
			AppUtils.startActivityWithExtras(this, TeletextActivity.class,
					false, bundle);
		} else {
			AppUtils.startActivityWithExtras(this, QuoteActivity.class, false,
					bundle);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Bundle bundle = null;
		switch (item.getItemId()) {
		case R.id.menu_add_stock:
			bundle = new Bundle();
			bundle.putBoolean("add_stock", true);
			AppUtils.startActivityForResultWithExtras(this,
					StocksFinderActivity.class, false, bundle);
			return true;
		case R.id.menu_edit_stock:
			openEditor();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing the callbacks stops polling; the flag covers a "23" response that arrives
		// later.
		paused = true;
		handler.removeCallbacks(refreshTask);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The fourth menu item (index 3) is always shown as logout, whatever the login state.
		MenuItem item = menu.getItem(3);
		((MWinner) getApplication()).isLoggedIn();
		item.setTitle(R.string.menu_logout);
		item.setIcon(R.drawable.menu_logout);
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
		// Each resume in streaming mode starts from scratch: the settings are reloaded, and
		// emptying nameMap forces a fresh "23" load before polling resumes.
		if (streaming == true) {
			settings = ChartSettingsStore.loadViewState(this);
			stockLists[0].clear();
			stockLists[1].clear();
			portfolioAdapter.clear();
			portfolioAdapter.notifyDataSetChanged();
			nameMap.clear();

			handler.removeCallbacks(refreshTask);
			handler.post(refreshTask);
		}

		settings.getLastQuery();
	}
}
