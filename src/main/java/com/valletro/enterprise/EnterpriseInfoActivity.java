/*
 * Shows a page in a WebView with JavaScript enabled; its title and URL come from a "bundle" extra
 * in the starting intent. A missing server address first sends the user to the main menu, and a
 * missing bundle leaves the activity without a layout. Link clicks pass through webViewClient,
 * which hands mail, SMS, phone, play.google.com and PDF links to other apps and loads the rest in
 * the same view.
 */
package com.valletro.enterprise;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.common.AppUtils;

import com.valletro.abci.hk.R;
import com.valletro.dzh.BaseActivity;
import com.valletro.dzh.MWinner;

import java.util.List;

/**
 * The Class EnterpriseInfoActivity displays html content in web view.
 */
public class EnterpriseInfoActivity extends BaseActivity {

	/** The web view. */
	private WebView webView;

	@Override
	public void onDataReceived(String title, List<?> o) {
	}

	@Override
	protected void onCreate(Bundle extras) {
		super.onCreate(extras);

		MWinner app = (MWinner) getApplication();
		if (app.getServerAddress() == null) {
			AppUtils.openMainMenu(this, 101, false);
			return;
		}

		final Bundle bundle = getIntent().getBundleExtra("bundle");
		// With no bundle the method returns before setContentView, so the activity shows no
		// content.
		if (bundle == null) {
			return;
		}
		String title = bundle.getString("title");
		String url = bundle.getString("url");
		setContentView(R.layout.enterprise_info);
		super.initViews();
		super.setTitleText(title);
		webView = (WebView) findViewById(R.id.web_view);
		// A null url leaves the web view empty and without the custom client.
		if (url != null) {
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebViewClient(webViewClient);
			webView.loadUrl(url);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private WebViewClient webViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// treat telprompt: links as tel: links
			if (url.startsWith("telprompt:")) {
				url = url.replace("telprompt:", "tel:");
			}

			Uri uri = Uri.parse(url);

			// mailto and sms links both use ACTION_SENDTO; the method returns true when an app
			// took the link and false when none was found.
			if ((uri.getScheme() != null && uri.getScheme().equals("mailto")) || (uri.getScheme() != null && uri.getScheme().equals("sms"))) {
				Intent mailIntent = new Intent(Intent.ACTION_SENDTO, uri);
				try {
					startActivity(mailIntent);
				} catch (ActivityNotFoundException e) {
					return false;
				}
				return true;
			} else if (uri.getScheme() != null && uri.getScheme().equals("tel")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					return false;
				}
				return true;
			} else if (uri.getHost() != null && uri.getHost().equals("play.google.com")) {
				String pId = uri.getQueryParameter("id");
				if (pId != null) {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pId)));
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
						return false;
					}
					return true;
				}
			} else if (url.toUpperCase().endsWith(".PDF")) {
				Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				browser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					startActivity(browser);
				} catch (ActivityNotFoundException e) {
					return false;
				}
			} else {
				// Any other URL is loaded into this same WebView.
				view.loadUrl(url);
			}
			return false;
		}
	};
}
