/*
 * Shows a searchable list of A/H quotes. onCreate builds the list with a search header and an
 * exchange-rate footer, then starts one request task tagged "12" with the feed URL. requestData
 * splits the raw response into MarketQuote rows, and onDataReceived loads them into the adapter
 * and fills the header and footer from the first row. Typing in the search box filters the
 * adapter, and tapping an H-share cell opens a quote screen for that symbol. Without a server
 * address, the main menu opens instead.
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
import app.ui.adapter.AHListAdapter;
import app.quote.MarketQuote;
import app.core.text.Tokenizer2;
import app.core.text.Tokenizers;
import com.valletro.abci.hk.R;

import java.util.List;
import java.util.Vector;

public class AHActivity extends BaseActivity implements Filter.FilterListener, View.OnClickListener, View.OnKeyListener
{
	private ListView listView;

	private EditText searchInput;

	private TextView hShareDataText;

	private TextView aShareDataText;

	private TextView hLastUpdateText;

	private TextView aLastUpdateText;

	private TextView exchangeRateText;

	/**
	 * This is the adapter's backing list. The header update in onDataReceived reads it after
	 * adapter.add has refilled it, so it must not be replaced by another list.
	 */
	private List<MarketQuote> items;

	private AHListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// When no server address is set, nothing below is built and the fields stay null.
		if (((MWinner) getApplication()).getServerAddress() == null)
		{
			AppUtils.openMainMenu(this, 101, false);
		}
		else
		{
			setContentView(R.layout.a_h);
			setTitleById(12);
			String pn = AppUtils.getLayoutSuffix(getApplication(), settings.getLanguage(), false, true, true) + "ah";
			AppUtils.noopContext(this, pn);
			setPageName(pn);

			listView = (ListView) findViewById(R.id.list_view_a_h);
			LayoutInflater inflater = LayoutInflater.from(this);
			((MWinner) getApplication()).isLoggedIn();

			// The header view holds the search box and the four status labels. Both header and
			// footer are attached before setAdapter and marked unselectable.
			View header = inflater.inflate(R.layout.list_item_a_h_header, null);
			searchInput = (EditText) header.findViewById(R.id.edit_text_input);
			searchInput.addTextChangedListener(searchTextWatcher);
			searchInput.setOnKeyListener(this);

			hShareDataText = (TextView) header.findViewById(R.id.text_view_method_h);
			aShareDataText = (TextView) header.findViewById(R.id.text_view_method_a);
			hLastUpdateText = (TextView) header.findViewById(R.id.text_view_last_update_h);
			aLastUpdateText = (TextView) header.findViewById(R.id.text_view_last_update_a);
			listView.addHeaderView(header, null, false);

			View footer = inflater.inflate(R.layout.list_item_a_h_footer, null);
			exchangeRateText = (TextView) footer.findViewById(R.id.text_view_exchange_rate);
			listView.addFooterView(footer, null, false);

			items = new Vector<MarketQuote>();
			adapter = new AHListAdapter(this, items, settings, this);
			listView.setAdapter(adapter);

			// The loading dialog appears before the request. "12" is the task id matched later in
			// requestData and onDataReceived.
			loadingDialog.show();
			requestTask = new RequestTask();

			String url = DataFeed.getAHListUrl(settings.getLanguage());
			String[] p = new String[] { "12", url };
			requestTask.execute(p);
		}
	}

	/**
	 * Each text change reruns the adapter's filter with this activity as listener, and its
	 * onFilterComplete ignores the result count.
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
			adapter.getFilter().filter(s, AHActivity.this);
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
		// Clicks on anything other than an H-share cell get only the base handling.
		int id = v.getId();
		if (id == R.id.layout_h_share)
		{
			// Send as HK quote
			String symbol = ((String) v.getTag()).trim().toLowerCase().replace(".hk", "");
			// The tag is trimmed, lowercased and stripped of ".hk", so " 0388.HK " yields "0388".
			Bundle bundle = new Bundle();
			bundle.putString("symbol", symbol);
			// The target depends on login: TeletextActivity when logged in, QuoteActivity
			// otherwise.
			AppUtils.startActivityWithExtras(this, ((MWinner) getApplication()).isLoggedIn() ? TeletextActivity.class
					: QuoteActivity.class, false, bundle);
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event)
	{
		int id = v.getId();
		if (id == R.id.edit_text_input)
		{
			// Only a key-up Enter is consumed, and it only hides the keyboard; returning false for
			// other keys lets the EditText handle typing.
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
		if (taskId.equals("12"))
		{
			// For "R#t1;t2;x|q1|q2", the flag is "R", t1 and t2 are the H and A update times, x is
			// the exchange rate, and q1 and q2 become two quotes.
			Tokenizer2 sr1 = Tokenizers.tokenize(res, "#");
			String dataType = sr1.nextToken();
			List<MarketQuote> quotes = new Vector<MarketQuote>();
			MarketQuote q = null;
			String body = sr1.nextToken();
			Tokenizer2 sr = Tokenizers.tokenize(body, "|");
			String tid = sr.nextToken();
			Tokenizer2 st = Tokenizers.tokenize(tid, ";");
			String hLastUpdate = st.nextToken();
			String aLastUpdate = st.nextToken();
			String exchangeRate = st.nextToken();
			// The first "|" token held the header, so each remaining token is one quote row,
			// tagged with the same flag and header values.
			while (sr.hasMoreTokens())
			{
				q = new MarketQuote(sr.nextToken());
				q.setDataType(dataType);
				q.setLastUpdateH(hLastUpdate);
				q.setLastUpdateA(aLastUpdate);
				q.setExchangeRate(exchangeRate);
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
		if (taskId.equals("12"))
		{
			// Refilled through the adapter, so that its filter searches the new rows.
			adapter.clear();
			for (MarketQuote quote : (List<MarketQuote>) data)
				adapter.add(quote);
			// If no rows arrived, the labels and exchange-rate text keep their previous values.
			if (items.size() > 0)
			{
				// Every row carries identical header values, so reading the first one is enough.
				MarketQuote dummyQuote = items.get(0);
				// A flag of "D" selects the delayed-data labels; any other value selects the
				// real-time ones.
				if (dummyQuote.getDataType().equals("D"))
				{
					hShareDataText.setText(R.string.ah_h_share_data_delay);
					aShareDataText.setText(R.string.ah_a_share_data_delay);
				}
				else
				{
					hShareDataText.setText(R.string.ah_h_share_data_real);
					aShareDataText.setText(R.string.ah_a_share_data_real);
				}

				hLastUpdateText.setText(dummyQuote.getLastUpdateH());
				aLastUpdateText.setText(dummyQuote.getLastUpdateA());
				// getString formats the rate into the localized string.
				String text = String.format(getString(R.string.ah_rmb_hkd_exchange_rate, dummyQuote.getExchangeRate()));
				exchangeRateText.setText(text);
			}
			// The list is redrawn once, after the refill and the label updates.
			adapter.notifyDataSetChanged();
		}
	}
}
