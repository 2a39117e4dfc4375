/*
 * Creates a portfolio from a typed name, then hands its new id to the stock-adding screen. Tapping
 * the add layout URL-encodes the trimmed name and sends command "42". requestData stores the id
 * from a positive numeric reply in createdId. onDataReceived then opens the next screen with that
 * id and finishes this one.
 */
package com.valletro.dzh;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.valletro.abci.hk.R;

import com.valletro.android.DataFeed;
import app.common.AppUtils;

import java.net.URLEncoder;
import java.util.List;
import java.util.Vector;

/**
 * Portfolio creation activity
 * 
 * @see android.app.Activity
 */
public class PortfolioAnywhereAddPortfolioActivity extends BaseActivity implements View.OnClickListener {

	private View addLayout;
	private EditText nameInput;
	/**
	 * Written in requestData and read in onDataReceived. It holds only the id from the last
	 * successful reply.
	 */
	private String createdId;

	@Override
	public List<?> requestData(String command, String data) {
		if (command.equals("42")) {
			List<Integer> portfolios = new Vector<Integer>();
			int ret = 0;
			if (data != null) {
				// A positive number marks success and is kept as the new portfolio's id. Zero or a
				// negative number leaves ret at 0, so no screen is opened.
				if (Integer.parseInt(data.trim()) > 0) {
					ret = 1;
					createdId = data.trim();
				}
			}

			portfolios.add(ret);
			return portfolios;
		}

		return null;
	}

	@Override
	public void onDataReceived(String command, List<?> data) {
		if (command.equals("42")) {
			if (data != null && (Integer) data.get(0) == 1) {
				Bundle b = new Bundle();
				b.putString("portfolio_anywhere_id", createdId);
				// Finishing right after the launch removes this screen from the back stack, so
				// back from the stock screen skips it.
				AppUtils.startActivityWithExtras(this, PortfolioAnywhereAddStockActivity.class, true, b);
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_add_portfolio:
			String input = nameInput.getText().toString().trim();
			// The name is encoded before the empty check. A blank or all-space name encodes to ""
			// and shows the hint dialog instead of sending a request.
			input = URLEncoder.encode(input);
			if (input.equals("")) {
				currentDialog = AppUtils.createMessageDialog(this, getString(R.string.portfolio_anywhere_add_portfolio_hint), getString(R.string.ok), null);
				currentDialog.show();
				return;
			}

			MWinner app = ((MWinner) getApplication());
			loadingDialog.show();
			requestTask = new RequestTask();
			requestTask.execute(new String[] { "42", DataFeed.getPortfolioAnywhereAddPortfolioUrl(app.getUserInfo(), input) });
			// Returning here skips super.onClick for the add action. The done button finishes and
			// then still falls through to super.onClick.
			return;
		case R.id.button_done:
			finish();
			break;
		}

		super.onClick(v);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (((MWinner) getApplication()).getServerAddress() == null) {
			AppUtils.openMainMenu(this, 101, false);
			return;
		}

		setContentView(R.layout.portfolio_anywhere_add_portfolio);

		super.initViews();

		nameInput = (EditText) findViewById(R.id.edit_text_portfolio_name);
		addLayout = findViewById(R.id.layout_add_portfolio);
		addLayout.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
