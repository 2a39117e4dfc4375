/*
 * Shows the details of one dividend record on its own screen. The record arrives as a serializable
 * StockListing under the key "dividend_history", inside the "bundle" extra of the starting intent.
 * Each of its date and text fields is copied into a TextView. A page name is then derived from the
 * current language and reported.
 */
package com.valletro.dzh;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.valletro.abci.hk.R;

import app.common.AppUtils;
import app.quote.StockListing;

import java.util.List;

public class DividendHistoryContentActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Application app = getApplication();

		// With no server address, the main menu opens and onCreate returns before any layout is
		// set, so no view lookups happen.
		if (((MWinner) app).getServerAddress() == null) {
			AppUtils.openMainMenu(this, 101, false);
			return;
		}

		setContentView(R.layout.dividend_history_content);
		super.initViews();

		Intent intent = getIntent();

		Bundle bundle = intent.getBundleExtra("bundle");
		if (bundle != null) {
			StockListing aDividend = (StockListing)bundle.getSerializable("dividend_history");
			
			((TextView)findViewById(R.id.text_view_announced_date)).setText(aDividend.getAnnouncedDate());
			((TextView)findViewById(R.id.text_view_year_end)).setText(aDividend.getYearEnd());
			((TextView)findViewById(R.id.text_view_particular)).setText(aDividend.getParticular());
			((TextView)findViewById(R.id.text_view_ex_date)).setText(aDividend.getExDate());
			((TextView)findViewById(R.id.text_view_book_close_date)).setText(aDividend.getBookCloseDate());
			((TextView)findViewById(R.id.text_view_payable_date)).setText(aDividend.getPayableDate());
			((TextView)findViewById(R.id.text_view_event)).setText(aDividend.getEvent());
			((TextView)findViewById(R.id.text_view_type)).setText(aDividend.getType());
			
			// The page name is the language-dependent layout suffix followed by
			// "divhistorydetail"; it is both passed to noopContext and stored as this screen's
			// page name.
			String contentUrl = AppUtils.getLayoutSuffix(getApplication(), settings.getLanguage(), false, true, true) + "divhistorydetail";
			AppUtils.noopContext(this, contentUrl);
			super.setPageName(contentUrl);
		} else {
			// Without the bundle there is nothing to show, so the screen closes at once.
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDataReceived(String eventResponse, List<?> params) {

	}
}
