/*
 * Shows a searchable list of ADR quotes. onCreate builds the list with a search header and an
 * exchange-rate footer, then starts one request task tagged "27" with the feed URL. requestData
 * turns the raw response into StockQuote rows, and onDataReceived loads those rows into the
 * adapter and fills the header and footer from the first row. Text typed in the search box runs
 * the adapter's filter, and tapping an H-share cell opens a quote screen for that symbol. Without
 * a server address, the main menu opens instead and none of these views are built.
 */
package com.valletro.dzh;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import com.valletro.android.DataFeed;
import app.common.AppUtils;
import app.ui.adapter.AdrListAdapter;
import app.quote.StockQuote;
import app.core.text.Tokenizer2;
import app.core.text.Tokenizers;
import com.valletro.abci.hk.R;

import java.util.List;
import java.util.Vector;

public class ADRActivity extends BaseActivity implements Filter.FilterListener, View.OnClickListener, View.OnKeyListener
{
	private ListView listView;

	private EditText searchInput;

	private TextView hShareDataText;

	private TextView uShareDataText;

	private TextView hLastUpdateText;

	private TextView uLastUpdateText;

	private TextView exchangeRateText;

	/**
	 * Backing list given to the adapter. onDataReceived refills it through the adapter and then
	 * reads its first row, so it must stay the adapter's own list.
	 */
	private List<StockQuote> items;

	private AdrListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// With no server address, no feed request can be made, so the main menu opens and no views
		// or fields are set up.
		if (((MWinner) getApplication()).getServerAddress() == null)
		{
			AppUtils.openMainMenu(this, 101, false);
		}
		else
		{
			setContentView(R.layout.adr);
			setTitleById(31);
			String pn = AppUtils.getLayoutSuffix(getApplication(), settings.getLanguage(), false, true, true) + "adr";
			AppUtils.noopContext(this, pn);
			setPageName(pn);

			listView = (ListView) findViewById(R.id.list_view_adr);
			LayoutInflater inflater = LayoutInflater.from(this);
			((MWinner) getApplication()).isLoggedIn();

			// The header and footer are added before setAdapter, which older ListView versions
			// require. The false argument makes them unselectable, so taps on them are not handled
			// as list rows.
			View header = inflater.inflate(R.layout.list_item_adr_header, null);
			searchInput = (EditText) header.findViewById(R.id.edit_text_input);
			searchInput.addTextChangedListener(searchTextWatcher);
			searchInput.setOnKeyListener(this);

			hShareDataText = (TextView) header.findViewById(R.id.text_view_method_h);
			uShareDataText = (TextView) header.findViewById(R.id.text_view_method_u);
			hLastUpdateText = (TextView) header.findViewById(R.id.text_view_last_update_h);
			uLastUpdateText = (TextView) header.findViewById(R.id.text_view_last_update_u);
			listView.addHeaderView(header, null, false);

			View footer = inflater.inflate(R.layout.list_item_adr_footer, null);
			exchangeRateText = (TextView) footer.findViewById(R.id.text_view_exchange_rate);
			listView.addFooterView(footer, null, false);

			items = new Vector<StockQuote>();
			adapter = new AdrListAdapter(this, items, settings, this);
			listView.setAdapter(adapter);

			// The dialog is shown before the request starts. The first array element is the task
			// id that requestData and onDataReceived compare against.
			loadingDialog.show();
			requestTask = new RequestTask();

			String url = DataFeed.getADRListUrl(settings.getLanguage());
			String[] p = new String[] { "27", url };
			requestTask.execute(p);
		}
	}

	/**
	 * Refilters the list on every keystroke and reports to onFilterComplete, which does nothing.
	 */
	private TextWatcher searchTextWatcher = new TextWatcher()
	{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			adapter.getFilter().filter(s, ADRActivity.this);
		}

		@Override
		public void afterTextChanged(Editable s)
		{

		}
	};

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		// Only H-share cells open a quote; any other click gets just the base handling.
		int id = v.getId();
		if (id == R.id.layout_h_share)
		{
			// Send as HK quote
			String symbol = ((String) v.getTag()).trim().toLowerCase().replace(".hk", "");
			// A tag of " 0005.HK " becomes "0005" after trimming, lowercasing and removing ".hk".
			Bundle bundle = new Bundle();
			bundle.putString("symbol", symbol);
			// Logged-in users go to TeletextActivity; everyone else goes to QuoteActivity.
			AppUtils.startActivityWithExtras(this, ((MWinner) getApplication()).isLoggedIn() ? TeletextActivity.class
					: QuoteActivity.class, true, bundle);
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event)
	{
		int id = v.getId();
		if (id == R.id.edit_text_input)
		{
			// Enter is consumed only on key-up, where it just hides the keyboard, since filtering
			// already runs per keystroke. Key-down and every other key return false, so the
			// EditText still handles them.
			if (event.getAction() == KeyEvent.ACTION_UP)
			{
				if (keyCode == KeyEvent.KEYCODE_ENTER)
				{
					AppUtils.hideKeyboard(this, searchInput);
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public List<?> requestData(String taskId, String res)
	{
		if (taskId.equals("27"))
		{
			// The response has the shape flag#header|row|row. For example, "D#a;b;c|r1|r2" gives
			// the flag "D", the header fields a, b and c, and two quotes built from r1 and r2.
			Tokenizer2 sr1 = Tokenizers.tokenize(res, "#");
			String adrSymbol = sr1.nextToken();
			List<StockQuote> quotes = new Vector<StockQuote>();
			StockQuote q = null;
			String body = sr1.nextToken();
			Tokenizer2 sr = Tokenizers.tokenize(body, "|");
			String tid = sr.nextToken();
			Tokenizer2 st = Tokenizers.tokenize(tid, ";");
			String companyName = st.nextToken();
			String ratioDescription = st.nextToken();
			String dataSource = st.nextToken();
			while (sr.hasMoreTokens())
			{
				// Every row gets the same flag and header values, stored in the symbol, industry,
				// market and short-name fields. onDataReceived reads them back as the delay flag,
				// the H and U last-update times, and the exchange rate.
				q = new StockQuote(sr.nextToken());
				q.setSymbol(adrSymbol);
				q.setIndustry(companyName);
				q.setMarket(ratioDescription);
				q.setShortName(dataSource);
				quotes.add(q);
			}
			return quotes;
		}
		else
			return null;
	}

	@Override
	public void onFilterComplete(int count)
	{

	}

	@Override
	public void onDataReceived(String taskId, List<?> data)
	{
		if (taskId.equals("27"))
		{
			// Refilled through the adapter, so that its filter searches the new rows.
			adapter.clear();
			for (StockQuote quote : (List<StockQuote>) data)
				adapter.add(quote);
			// An empty result skips this block and leaves the header and footer texts unchanged.
			if (items.size() > 0)
			{
				// All rows carry the same header values, so the first row stands for the whole
				// response. A symbol of "D" picks the delayed-data labels.
				StockQuote dummyQuote = items.get(0);
				if (dummyQuote.getSymbol().equals("D"))
				{
					hShareDataText.setText(R.string.adr_h_share_data_delay);
					uShareDataText.setText(R.string.adr_u_share_data_delay);
				}
				else
				{
					hShareDataText.setText(R.string.adr_h_share_data_real);
					uShareDataText.setText(R.string.adr_u_share_data_real);
				}

				hLastUpdateText.setText(dummyQuote.getIndustry());
				uLastUpdateText.setText(dummyQuote.getMarket());
				// getString inserts the rate into the localized template.
				String text = String.format(getString(R.string.adr_usd_hkd_exchange_rate, dummyQuote.getShortName()));
				exchangeRateText.setText(text);
			}
			// The list is refreshed once, after all rows have been added.
			adapter.notifyDataSetChanged();
		}
	}
}
