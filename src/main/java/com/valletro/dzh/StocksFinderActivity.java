/*
 * Stock search screen: the user types a query, presses Enter, and the matching quotes fill a list.
 * In browse mode, tapping a row opens a quote page for that symbol. In add mode, a per-row add
 * button saves the code to either the recent-search list or the favorites, depending on the launch
 * bundle. A layout listener pins the result area's height on the first layout pass and hides the
 * main menu bar while the soft keyboard is up. onCreate must run before the click, key and data
 * callbacks, because they use the list, adapter and input field it builds.
 */
package com.valletro.dzh;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.valletro.android.DataFeed;
import app.common.AppUtils;
import app.common.ChartSettingsStore;
import app.quote.MarketQuote2;
import app.ui.adapter.StockSearchAdapter;

import com.valletro.abci.hk.R;

import java.util.List;
import java.util.Vector;

public class StocksFinderActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnKeyListener, View.OnClickListener {

	private LinearLayout resultLayout;
	
	/**
	 * Read from the launch bundle; when true, the add button writes to the recent codes instead of
	 * the favorites.
	 */
	private boolean latestSearch;
	
	private ListView listView;
	private List<MarketQuote2> stockList;
	private StockSearchAdapter adapter;

	private EditText inputEditText;
	
	/**
	 * When true, rows show add buttons and row taps are not wired to navigation.
	 */
	private boolean addStock = false;

	boolean keyboardVisible = false;
	
	public void setupKeyboardListener() {
		final View content = getWindow().getDecorView().findViewById(android.R.id.content);
		content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The height is fixed only on the first layout pass, so the result area keeps the
				// full content height even after the keyboard later shrinks the content view. The
				// cast requires resultLayout's parent to be a FrameLayout.
				if (!layoutHeightSet) {
					layoutHeightSet = true;
					
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) resultLayout.getLayoutParams();
					params.height = content.getHeight();
					resultLayout.setLayoutParams(params);
				}
				// A large gap between the root view and the content means the soft keyboard is shown
				int heightDiff = content.getRootView().getHeight() - content.getHeight();
				// For example, a root height of 1920 and a content height of 1100 give 820, which
				// is over 100, so the keyboard counts as shown. The flag means the menu bar is
				// only toggled when the state flips, not on every layout pass.
				if (heightDiff > 100) {
					if (!keyboardVisible && mainMenuBar != null) {
						mainMenuBar.setVisibility(View.GONE);
					}
					keyboardVisible = true;
				} else {
					if (keyboardVisible && mainMenuBar != null) {
						mainMenuBar.setVisibility(View.VISIBLE);
					}
					keyboardVisible = false;
				}
			}
		});
	}

	/**
	 * Written only by the global layout listener above, so the height pin happens once per
	 * activity.
	 */
	private boolean layoutHeightSet = false;
	
	@Override
	public void onDataReceived(String urlPath, List<?> resultList) {
		// Only the "4" key is handled, which is the same key the Enter handler sends. The list is
		// cleared first, so a null or empty result leaves an empty list rather than stale rows.
		if (urlPath.equals("4")) {
			stockList.clear();
			if (resultList != null && resultList.size() > 0) {
				stockList.addAll((List<MarketQuote2>) resultList);
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		if (view.getId() == R.id.button_add) {
			// The button's tag must hold an Integer stock code; any other tag fails the cast.
			int code = ((Integer) view.getTag()).intValue();
			
			// On success the list is saved and its codes are given back to the adapter so the rows
			// show the new selection. A false return from the add call only shows the failure
			// toast and saves nothing.
			if (latestSearch) {
				if (settings.addRecentCode(code)) {
					Toast.makeText(this, R.string.add_to_latest_search, Toast.LENGTH_LONG).show();
					ChartSettingsStore.saveRecentCodes(this, settings);
					adapter.setSelectedCodes(settings.getRecentCodes());
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.add_to_latest_search_fail, Toast.LENGTH_LONG).show();
				}
			} else {
				if (settings.addFavorite(code)) {
					settings.updatePortfolio();
					Toast.makeText(this, R.string.add_to_my_portfolio, Toast.LENGTH_LONG).show();
					ChartSettingsStore.saveFavorites(this, settings);
					adapter.setSelectedCodes(settings.getFavoriteCodes());
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.add_to_my_portfolio_fail, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without a server address the screen leaves before any view is inflated, so none of the
		// fields are set.
		if (((MWinner) getApplication()).getServerAddress() == null) {
			AppUtils.openMainMenu(this, 101, false);
			return;
		}
		
		setContentView(R.layout.stocks_finder);
		
		this.resultLayout = (LinearLayout) findViewById(R.id.layout_stock_finder);
		setupKeyboardListener();
		
		initViews();
		
		String sourceId = AppUtils.getLayoutSuffix(getApplication(), settings.getLanguage(), false, false, true) + "search";
		AppUtils.noopContext(this, sourceId);
		setPageName(sourceId);

		// With no bundle, both flags stay false: favorites mode with row taps enabled.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		if (bundle != null) {
			addStock = bundle.getBoolean("add_stock", false);
			latestSearch = bundle.getBoolean("latest_search");
		}

		inputEditText = (EditText) findViewById(R.id.edit_text_input);
		inputEditText.setOnKeyListener(this);
		
		stockList = new Vector<MarketQuote2>();
		// The adapter is seeded with the same code list that onClick later adds to, recent codes
		// or favorites.
		adapter = latestSearch ? new StockSearchAdapter(this, stockList, settings.getLanguage(), addStock, settings.getRecentCodes(), this) : new StockSearchAdapter(this, stockList, settings.getLanguage(), addStock, settings.getFavoriteCodes(), this);
		listView = (ListView) findViewById(R.id.list_view_stock);

		((MWinner) getApplication()).isLoggedIn();
		listView.setAdapter(adapter);
		if (!addStock) {
			listView.setOnItemClickListener(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		((MWinner) getApplication()).isLoggedIn();
		
		// Guards against a negative position before indexing the adapter.
		if (position < 0) {
			return;
		}
		
		MarketQuote2 item = adapter.getItem(position);

		Bundle bundle = new Bundle();

		String symbol = item.getKey();
		bundle.putString("symbol", symbol);
		
		// A logged-in user goes to the teletext page and others go to the quote page; both get the
		// row's key as "symbol".
		AppUtils.startActivityWithExtras(this, ((MWinner) getApplication())
				.isLoggedIn() ? TeletextActivity.class : QuoteActivity.class,
				false, bundle);
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only the key-up of Enter is acted on, so one press starts one search instead of two.
		// Returning true consumes the key.
		if (v.getId() == R.id.edit_text_input && event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
			AppUtils.hideKeyboard(this, inputEditText);
			loadingDialog.show();
			requestTask = new BaseActivity.RequestTask();
			requestTask.execute(new String[] {
					"4",
					DataFeed.getStockSearchUrl((MWinner) getApplication(), inputEditText.getText().toString().trim(), settings.getLanguage()) });
			return true;
		}
		return false;
	}
}
