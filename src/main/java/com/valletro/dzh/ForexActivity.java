/*
 * Shows a table of currency rates against either USD or HKD. The choice is made by two checkable
 * views in a list header. Each request sends event code "28" with a URL built from the language
 * and the chosen currency. requestData parses the response into Contact rows, and onDataReceived
 * replaces the adapter's list contents in place. The first fetch runs from onCreate for USD.
 */
package com.valletro.dzh;

import android.app.Application;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.valletro.abci.hk.R;

import app.common.AppUtils;
import com.valletro.android.DataFeed;
import app.ui.adapter.ForexAdapter;
import app.quote.Contact;
import app.core.text.Tokenizer2;
import app.core.text.Tokenizers;

import java.util.List;
import java.util.Vector;

public class ForexActivity extends BaseActivity implements View.OnClickListener {
	private List<Contact> rates;
	private ForexAdapter rateAdapter;
	private ListView listView;
	private CheckedTextView usdCheckBox;
	private CheckedTextView hkdCheckBox;
	/**
	 * Starts as "USD" to match the USD check box, which onCreate checks.
	 */
	private String currency = "USD";

	@Override
	public List<?> requestData(String eventResponse, String body) {
		if (eventResponse.equals("28")) {
			// Parsing the body
			int poundKeyIdx = body.indexOf("#");
			// Only the text before the first '#' holds records; with no '#' the whole body is
			// used.
			if (poundKeyIdx != -1) {
				body = body.substring(0, poundKeyIdx);
			}

			List<Contact> aList = new Vector<Contact>();
			Tokenizer2 RecordTk = Tokenizers.tokenize(body, "|");
			while (RecordTk.hasMoreTokens()) {
				// A record such as "r;Name;1;2;3;0;t" gives remark "r", bid 1, ask 2, high 3 and
				// low 0.
				Tokenizer2 EleTk = Tokenizers.tokenize(RecordTk.nextToken(), ";");

				// Each record must supply seven fields in this order: remark, name, bid, ask,
				// high, low, last update.
				String remark = EleTk.nextToken();
				String name = EleTk.nextToken();
				String bid = EleTk.nextToken();
				String ask = EleTk.nextToken();
				String high = EleTk.nextToken();
				String low = EleTk.nextToken();
				String lastUpdate = EleTk.nextToken();

				Contact aRate = new Contact();

				aRate.setPlaceholder(remark);
				aRate.setDesp(name);
				aRate.setBid(bid);
				aRate.setAsk(ask);
				aRate.setLow(low);
				aRate.setHigh(high);
				aRate.setLastUpdate(lastUpdate);

				aList.add(aRate);
			}

			return aList;
		}

		return null;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onDataReceived(String eventResponse, List<?> params) {
		if (eventResponse.equals("28")) {
			rates.clear();
			// The list is refilled in place because ForexAdapter was built around this same
			// object.
			rates.addAll((List<Contact>) params);

			rateAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View view) {
		// Only the two currency toggles trigger a refetch, even when the already checked one is
		// tapped again. Other views go to the base class with no request.
		boolean updateUI = true;
		switch (view.getId()) {
			case R.id.against_hkd:
				currency = "HKD";
				usdCheckBox.setChecked(false);
				hkdCheckBox.setChecked(true);
				break;
			case R.id.against_usd:
				currency = "USD";
				usdCheckBox.setChecked(true);
				hkdCheckBox.setChecked(false);
				break;
			default:
				super.onClick(view);
				updateUI = false;
				break;
		}

		if (updateUI) {
			loadingDialog.show();
			requestTask = new RequestTask();

			String forexQuoteUrl = DataFeed.getForexListUrl(settings.getLanguage(), currency);
			requestTask.execute(new String[] { "28", forexQuoteUrl });
			super.applyAdSettings(2, false);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Application app = getApplication();

		if (((MWinner) app).getServerAddress() == null) {
			AppUtils.openMainMenu(this, 101, false);
			return;
		}

		setContentView(R.layout.forex);

		super.setTitleById(32);

		listView = (ListView) findViewById(R.id.list_view_forex);

		LayoutInflater inflater = LayoutInflater.from(this);
		((MWinner) app).isLoggedIn();
		View listHeader = inflater.inflate(R.layout.list_item_forex_header, null);

		usdCheckBox = (CheckedTextView) listHeader.findViewById(R.id.against_usd);
		hkdCheckBox = (CheckedTextView) listHeader.findViewById(R.id.against_hkd);

		usdCheckBox.setChecked(true);
		usdCheckBox.setOnClickListener(this);
		hkdCheckBox.setOnClickListener(this);

		// The header is added before setAdapter and is not selectable, so it scrolls with the
		// rates but cannot be picked as a row.
		listView.addHeaderView(listHeader, null, false);

		rates = new Vector<Contact>();

		rateAdapter = new ForexAdapter(this, rates, settings);

		listView.setAdapter(rateAdapter);

		loadingDialog.show();
		requestTask = new RequestTask();

		String forexQuoteUrl = DataFeed.getForexListUrl(settings.getLanguage(), currency);
		requestTask.execute(new String[] { "28", forexQuoteUrl });
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
