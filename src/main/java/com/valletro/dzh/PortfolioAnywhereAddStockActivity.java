/*
 * Lets the user add a stock to a portfolio, or edit one already in it, and sends the change to the
 * server. When the launch bundle carries an existing item, the search area is hidden and the form
 * is filled from that item. Otherwise each change to the search text sends a search request, and
 * the results fill a list from which one stock is picked. The Done row checks the form and sends
 * an add or edit request, and a reply whose number is above zero closes the screen.
 */
package com.valletro.dzh;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valletro.abci.hk.R;

import app.common.AppUtils;
import com.valletro.android.DataFeed;
import app.common.ResourceMappings;
import app.ui.adapter.StockSearchAdapter;
import app.quote.MarketQuote2;
import app.quote.PortfolioItem;

import java.util.List;
import java.util.Vector;

public class PortfolioAnywhereAddStockActivity extends BaseActivity
		implements AdapterView.OnItemClickListener, View.OnClickListener, View.OnKeyListener {
	
	// Flag to suppress the next search when a stock is selected
	private boolean suppressSearch = false;
	
	private StockSearchAdapter stockAdapter;

	/**
	 * Same list object the adapter was built with, so clearing or filling it here changes what the
	 * list view shows once notifyDataSetChanged runs.
	 */
	private List<MarketQuote2> stockList;

	private View stockListLayout;

	private ListView stockListView;

	private EditText searchEditText;
	
	private View doneLayout;
	
	private View buyLayout;
	
	private View sellLayout;
	
	private EditText entryEditText;
	
	private EditText sharesEditText;
	
	private RadioButton buyRadioButton;
	
	private RadioButton sellRadioButton;
	
	private TextView symbolTextView;
	
	private TextView nameTextView;
	
	/**
	 * Null until a search result is clicked, and set back to null only when the search text
	 * becomes empty, so typing more after a pick keeps the earlier stock.
	 */
	private MarketQuote2 selectedStock = null;
	
	/**
	 * Non-null only when the launch bundle carries an item under "message", which also turns on
	 * editMode.
	 */
	private PortfolioItem existingStock;

	private String portfolioId = "";
	
	private boolean editMode = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MWinner app = (MWinner) getApplication();

		// Without a server address the form is never built and the main menu opens instead, so
		// every view field stays null.
		if (app.getServerAddress() == null) {
			AppUtils.openMainMenu(this, 101, false);
		} else {
			setContentView(R.layout.portfolio_anywhere_add_stock);

			super.initViews();

			Bundle bundle = getIntent().getBundleExtra("bundle");
			if (bundle != null) {
				portfolioId = bundle.getString("portfolio_anywhere_id");
				existingStock = (PortfolioItem) bundle.getSerializable("message");
				if (existingStock != null) {
					editMode = true;
				}
			}
			
			searchEditText = (EditText) findViewById(R.id.edit_text_search);
			searchEditText.addTextChangedListener(textWatcher);
			searchEditText.setOnKeyListener(this);
			
			doneLayout = findViewById(R.id.layout_done);
			doneLayout.setOnClickListener(this);
			
			buyLayout = findViewById(R.id.layout_buy);
			buyLayout.setOnClickListener(this);
			
			sellLayout = findViewById(R.id.layout_sell);
			sellLayout.setOnClickListener(this);

			entryEditText = (EditText) findViewById(R.id.edit_text_entry);
			
			sharesEditText = (EditText) findViewById(R.id.edit_text_shares);
			
			buyRadioButton = (RadioButton) findViewById(R.id.radio_button_buy);
			buyRadioButton.setOnClickListener(this);
			
			sellRadioButton = (RadioButton) findViewById(R.id.radio_button_sell);
			sellRadioButton.setOnClickListener(this);
			
			ImageView buyImageView = (ImageView) findViewById(R.id.image_view_buy);
			// Buy uses column 1 and sell column 0 of the icon table, with the row taken from
			// prefs.getUpDownColor().
			buyImageView.setBackgroundResource(
					ResourceMappings.portfolioAnywhereTradeIcons[settings.getUpDownColor()][1]);
			
			ImageView sellImageView = (ImageView) findViewById(R.id.image_view_sell);
			sellImageView.setBackgroundResource(
					ResourceMappings.portfolioAnywhereTradeIcons[settings.getUpDownColor()][0]);

			if (editMode) {
				super.setTitleText(getString(R.string.portfolio_anywhere_edit_stock));
				findViewById(R.id.layout_title).setVisibility(View.VISIBLE);
				findViewById(R.id.layout_search).setVisibility(View.GONE);
				symbolTextView = (TextView) findViewById(R.id.text_view_symbol);
				nameTextView = (TextView) findViewById(R.id.text_view_name);
				// The stored code is shown with ".HK" appended, e.g. a code of 700 is shown as
				// 700.HK.
				symbolTextView.setText(existingStock.getCode() + ".HK");
				nameTextView.setText(existingStock.getName());
				entryEditText.setText(existingStock.getEntryPrice());
				sharesEditText.setText(existingStock.getShares());
				// A side of "0" checks sell; any other side value checks buy.
				RadioButton radioButton = existingStock.getSide().equals("0") ? sellRadioButton : buyRadioButton;
				radioButton.setChecked(true);
			}
			
			stockList = new Vector<MarketQuote2>();
			stockAdapter = new StockSearchAdapter(this, stockList, settings.getLanguage(), false,
					settings.getFavoriteCodes(), this);
			
			stockListLayout = findViewById(R.id.layout_stock_list);

			stockListView = (ListView) findViewById(R.id.list_view_stock);
			stockListView.setAdapter(stockAdapter);
			stockListView.setOnItemClickListener(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		selectedStock = stockAdapter.getItem(position);
		// Set before setText because setText fires onTextChanged; the flag makes that one call
		// hide the list and skip a search for the text written here.
		suppressSearch = true;
		stockList.clear();
		stockListLayout.setVisibility(View.INVISIBLE);
		searchEditText.setText(selectedStock.getKey() + " " + selectedStock.getIssuer());
		AppUtils.hideKeyboard(this, searchEditText);
	}
	
	/**
	 * Text watcher handles keep tracking and input of text and perform search
	 * operation.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Three cases: the flagged call after a pick only clears the flag; an empty field
			// forgets the picked stock; both of these hide and empty the list.
			if (suppressSearch || s.length() == 0) {
				if (suppressSearch) {
					suppressSearch = false;
				} else {
					selectedStock = null;
				}
				stockList.clear();
				stockListLayout.setVisibility(View.INVISIBLE);
			} else {
				stockListLayout.setVisibility(View.VISIBLE);
				// cancel(true) is called on the earlier search before a new one starts, so typing
				// 7, then 70, then 700 leaves only the 700 request running.
				if (requestTask != null)
					requestTask.cancel(true);
				
				requestTask = new RequestTask();
				// Request code "4" tags search replies for onDataReceived, and spaces around the
				// typed text are trimmed from the query.
				requestTask.execute(new String[] { "4",
						DataFeed.getStockSearchUrl((MWinner) getApplication(), s.toString().trim(), 
								settings.getLanguage()) });
			}
		}
	};

	@Override
	public List<?> requestData(String requestCode, String response) {
		// Only add (43) and edit (45) replies are parsed here; every other code, search included,
		// returns null.
		List<Object> result = null;
		if (requestCode.equals("43") || requestCode.equals("45")) {
			result = new Vector<Object>();
			// The reply is read as an integer and reduced to 1 when above zero, else 0: "3" gives
			// 1, while "0" or a null reply gives 0. Text that is not an integer makes parseInt
			// throw.
			result.add(response != null && Integer.parseInt(response.trim()) > 0
					? 1 : 0);
		}
		return result;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onDataReceived(String requestCode, List<?> result) {
		if (requestCode.equals("43") || requestCode.equals("45")) {
			// A reply of 0, or a missing one, keeps the screen open so the user can send again.
			if (result != null && (Integer) result.get(0) == 1) {
				finish();
			}
		} else if (requestCode.equals("4")) {
			// Old results are dropped first, so a reply replaces the list instead of extending it.
			stockList.clear();
			if (result != null && result.size() > 0)
				stockList.addAll((List<MarketQuote2>) result);
			stockAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
		switch (view.getId()) {
		case R.id.edit_text_search:
			// Enter is consumed only on key-up; key-down and every other key return false and get
			// the default handling.
			switch (keyEvent.getAction()) {
			case KeyEvent.ACTION_UP:
				switch (keyCode) {
				case KeyEvent.KEYCODE_ENTER:
					AppUtils.hideKeyboard(this, searchEditText);
					return true;
				}
				break;
			}
			break;
		}
		return false;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_done:
			finish();
			super.onClick(view);
			break;
			
		case R.id.layout_done:
			// The request goes out only after isInputValid passes; a failed check shows the
			// invalid-value dialog instead.
			if (isInputValid()) {
				MWinner application = (MWinner) getApplication();
				loadingDialog.show();
				requestTask = new RequestTask();
				// Edit sends the existing item's code and remark, while add sends the picked
				// stock's key. Both pass the side as one boolean, true for buy and false for sell.
				if (editMode) {
					requestTask.execute(new String[] { "45", DataFeed.getPortfolioAnywhereEditPortfolioStockUrl(
							application.getUserInfo(),
							portfolioId,
							existingStock.getCode(),
							entryEditText.getText().toString(),
							sharesEditText.getText().toString(),
							buyRadioButton.isChecked(),
							existingStock.getRemark()) });
				} else {
					requestTask.execute(new String[] { "43", DataFeed.getPortfolioAnywhereAddPortfolioStockUrl(
							application.getUserInfo(),
							portfolioId,
							selectedStock.getKey(),
							entryEditText.getText().toString(),
							sharesEditText.getText().toString(),
							buyRadioButton.isChecked()) });
				}
			} else {
				currentDialog = AppUtils.createMessageDialog(this,
						getString(R.string.portfolio_anywhere_invalid_value),
						getString(R.string.ok), null);
				currentDialog.show();
			}
			break;
			
		case R.id.layout_buy:
			// performClick runs onClick again with the radio's id, so tapping the row and tapping
			// the radio set the side the same way.
			buyRadioButton.performClick();
			break;	
			
		case R.id.layout_sell:
			sellRadioButton.performClick();
			break;
			
		case R.id.radio_button_buy:
			// Each radio click checks itself and unchecks the other, so after any side click
			// exactly one side is checked.
			buyRadioButton.setChecked(true);
			sellRadioButton.setChecked(false);
			break;
			
		case R.id.radio_button_sell:
			buyRadioButton.setChecked(false);
			sellRadioButton.setChecked(true);
			break;
			
		default:
			super.onClick(view);
			break;
		}
	}
	
	/**
	 * Needs a stock for the current mode, a chosen side, and non-empty entry and shares text. Only
	 * emptiness is checked, so the typed text goes into the request URL as typed.
	 */
	private boolean isInputValid() {
		if (editMode) {
			if (existingStock == null) {
				return false;
			}
		} else {
			if (selectedStock == null) {
				return false;
			} 
		}
		
		if (!(buyRadioButton.isChecked() || sellRadioButton.isChecked())) {
			return false;
		}
		
		if (entryEditText.getText().toString().equals("")) {
			return false;
		}
		
		if (sharesEditText.getText().toString().equals("")) {
			return false;
		}
		
		return true;
	}
}
