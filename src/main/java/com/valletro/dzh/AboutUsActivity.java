/*
 * Shows a web page in a WebView, with the URL that DataFeed builds from the user's language
 * setting, but only when the application has a server address. Without one it opens the main menu
 * instead and never sets a layout. The screen makes no data requests of its own.
 */
package com.valletro.dzh;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import app.common.AppUtils;
import com.valletro.android.DataFeed;

import com.valletro.abci.hk.R;

import java.util.List;

public class AboutUsActivity extends BaseActivity {
	private WebView webView;

	@Override
	public void onDataReceived(String type, List<?> results) {
		// no requests are made from this screen
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MWinner app = (MWinner) getApplication();
		if (app.getServerAddress() == null) {
			AppUtils.openMainMenu(this, 101, false);
		} else {
			setContentView(R.layout.about_us);
			super.initViews();

			webView = (WebView) findViewById(R.id.web_view);
			webView.loadUrl(DataFeed.getAboutUsUrl(settings.getLanguage()));
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The about item is consumed with no action because this screen is already showing; every
		// other item goes to BaseActivity.
		switch (item.getItemId()) {
		case R.id.menu_about:
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
