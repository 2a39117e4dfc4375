/*
 * Web screen that loads the URL passed as "url" in the launch bundle into a WebView with
 * JavaScript on. It keeps link navigation inside the view and reports a page tag built from the
 * layout suffix, "trade_" and the "source_id" value. With no bundle or no URL, nothing is loaded
 * and JavaScript stays off.
 */
package com.valletro.dzh;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.common.AppUtils;

import com.valletro.abci.hk.R;

import java.util.List;

@SuppressLint("SetJavaScriptEnabled")
public class TradeActivity extends BaseActivity {

	private WebView webView;
	
	@Override
	public void onDataReceived(String urlPath, List<?> result) {
		
	}
	
	private WebViewClient webViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return false;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (((MWinner) getApplication()).getServerAddress() == null) {
			AppUtils.openMainMenu(this, 101, false);
			return;
		}

		setContentView(R.layout.trade);
		
		initViews();
		
		webView = (WebView) findViewById(R.id.web_view);
		
		Bundle bundle = getIntent().getBundleExtra("bundle");
		if (bundle != null) {
			String type = bundle.getString("url");
			String sourceId = bundle.getString("source_id");
			// JavaScript, the client and the tag are only set up when a URL is present. A missing
			// source_id becomes the text "null" in the tag.
			if (type != null) {
				webView.getSettings().setJavaScriptEnabled(true);
				webView.setWebViewClient(webViewClient);
				webView.loadUrl(type);
				AppUtils.noopContext(this, AppUtils.getLayoutSuffix(getApplication(), settings.getLanguage(), false, true, true) + "trade_" + sourceId);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
