/*
 * Lets the user reorder or delete entries in either the favorites list or the recent-search list,
 * chosen by the "latest_search" flag in the incoming bundle. The stock list received from the
 * caller and the saved code list are parallel lists aligned by index. Every drag-drop or confirmed
 * delete applies the same index change to both lists and saves the code list at once. A dialog
 * callback also trims, shortens and saves a portfolio name into the title bar.
 */
package com.valletro.dzh;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valletro.abci.hk.R;
import com.valletro.android.view.TouchInterceptor;

import app.common.AppUtils;
import app.common.ChartSettingsStore;
import app.ui.adapter.StockEditAdapter;
import app.quote.MarketQuote2;

import java.util.ArrayList;
import java.util.List;

public class MyPortfolioEditActivity extends BaseActivity implements View.OnClickListener, DialogInterface.OnClickListener {

	private ListView listView;
	private List<MarketQuote2> stocks;
	private StockEditAdapter adapter;
	/**
	 * Holds the row index between the delete tap and the confirmation; the dialog listener reads
	 * it when OK is pressed.
	 */
	private int deletePosition;
	private ArrayList<Integer> stockIds;
	private ArrayList<Integer> latestStockIds;
	private boolean latestSearch;
	private EditText nameInput;
	private int dialogType;
	/**
	 * Moves the same element in the quote list and the matching code list, so row i keeps pointing
	 * to code i, then saves the reordered codes.
	 */
	private TouchInterceptor.DropListener dropListener = new TouchInterceptor.DropListener() {

		@Override
		public void onDrop(int from, int to) {
			MarketQuote2 stock = stocks.remove(from);
			stocks.add(to, stock);
			if (latestSearch) {
				Integer id = latestStockIds.remove(from);
				latestStockIds.add(to, id);
				settings.setRecentCodes(latestStockIds);
				ChartSettingsStore.saveRecentCodes(MyPortfolioEditActivity.this,
						settings);
			} else {
				Integer id = stockIds.remove(from);
				stockIds.add(to, id);
				settings.setFavoriteCodes(stockIds);
				ChartSettingsStore.saveFavorites(MyPortfolioEditActivity.this, settings);
			}

			adapter.notifyDataSetChanged();
		}
	};

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MWinner mWinner = (MWinner) getApplication();

		if (mWinner.getServerAddress() == null) {
			// Return to main menu
			AppUtils.openMainMenu(this, Menu.FIRST + 100, false);
			return;
		}

		setContentView(R.layout.my_portfolio_edit);
		Bundle bundle = getIntent().getBundleExtra("bundle");
		// Without the bundle there is nothing to edit, so the activity closes.
		if (bundle != null) {
			stocks = (List<MarketQuote2>) bundle.getSerializable("stock_list");
			latestSearch = bundle.getBoolean("latest_search");
			if (latestSearch) {
				super.setTitleById(5);
				latestStockIds = settings.getRecentCodes();
			} else {
				super.setTitleById(6);
				settings.getLastQuery();
				stockIds = settings.getFavoriteCodes();
			}
			adapter = new StockEditAdapter(this, stocks, settings.getLanguage(), this);
			listView = (ListView) findViewById(R.id.list_view_stock);
			((TouchInterceptor) listView).setDropListener(dropListener);
			listView.setAdapter(adapter);
		} else {
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.button_delete:
			// The row's delete button carries its list position as its tag.
			deletePosition = (Integer) v.getTag();
			currentDialog = AppUtils.createConfirmDialog(this, getString(R.string.my_portfolio_delete_confirm),
					getString(R.string.ok), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface d, int which) {
							// deletePosition is a primitive int, so both removes drop by index
							// rather than by value, which keeps the two lists aligned.
							stocks.remove(deletePosition);
							if (latestSearch) {
								latestStockIds.remove(deletePosition);
								settings.setRecentCodes(latestStockIds);
								ChartSettingsStore.saveRecentCodes(MyPortfolioEditActivity.this,
										settings);
							} else {
								stockIds.remove(deletePosition);
								settings.setFavoriteCodes(stockIds);
								ChartSettingsStore.saveFavorites(MyPortfolioEditActivity.this,
										settings);
							}
							adapter.notifyDataSetChanged();
						}
					}, getString(R.string.cancel), null);
			currentDialog.show();
			break;
		case R.id.button_done:
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDataReceived(String type, List<?> dataList) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return true;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only dialog type 14, the name input, is handled; other dialog clicks are ignored.
		if (dialogType == 14) {
			currentDialog.dismiss();
			String s = nameInput.getText().toString().trim();
			// Names are capped at 10 characters: a trimmed 13-character input keeps only its first
			// 10.
			if (s.length() > 10) {
				s = s.substring(0, 10);
			}

			// An input that is blank after trimming leaves the stored name and the title
			// unchanged.
			if (!s.equals("")) {
				settings.setLastQuery(s);
				ChartSettingsStore.savePortfolioName(this, settings);

				// Update navigation bar
				TextView nameView = (TextView) titleBar
						.findViewById(R.id.text_view_my_portfolio_name_input);
				nameView.setText(settings.getLastQuery());
			}
		}
	}
}
