/*
 * Shows index quotes in a WebView loaded from the feed URL for indexType, the language and the
 * up/down colour. onCreate restores indexType, copies cookies from the logon host to the data
 * host, sets up the WebView and intercepts its navigation. A "mwinner" link with target=chart
 * opens StockChartActivity, and any other link may switch between types 1 and 5 before it loads.
 * While autoRefresh is true, requestData records a page name for the current indexName. The
 * refresh button reloads the page, and any other click turns autoRefresh off; the shown code never
 * sets it back.
 */
package com.valletro.dzh;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valletro.abci.hk.R;

import app.common.AppUtils;
import app.common.ResourceMappings;
import com.valletro.android.DataFeed;

import java.util.List;

public class IndicesActivity extends BaseActivity implements View.OnClickListener {

	private WebView webView;
	/**
	 * Set to 1 or 5 by the link handler. It survives recreation through onSaveInstanceState under
	 * the "index" key.
	 */
	private int indexType = 1;
	String indexName = "hkindices";
	/**
	 * Cleared by any click other than refresh, after which requestData does nothing.
	 */
	boolean autoRefresh = true;
	boolean csiMode = false;
	
	/**
	 * Does nothing before onCreate assigns webView, and nothing when the server address was
	 * missing.
	 */
	private void loadPage() {
		if (webView != null) {
			webView.loadUrl(DataFeed.getIndicesUrl(indexType, settings.getLanguage(), settings.getUpDownColor()));
		}
	}

	/**
	 * Sends nothing itself. While autoRefresh holds, it records the page name for indexName, using
	 * csiMode, and calls applyAdSettings.
	 */
	private void requestData() {
		if (autoRefresh) {
			String pageName = AppUtils.getLayoutSuffix(this.getApplication(), settings.getLanguage(), false, csiMode, true)  +indexName;
			AppUtils.noopContext(this, pageName);
			super.setPageName(pageName);
			super.applyAdSettings(2, false);
		}
	}
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.indices);

        if (((MWinner) this.getApplication()).getServerAddress()==null){
            AppUtils.openMainMenu(IndicesActivity.this, 101, false);
        }
        else{
            super.setTitleById(3);

            // Restores the index chosen before recreation, or 1 when the key is absent.
            if (savedInstanceState != null) {
                indexType = savedInstanceState.getInt("index", 1);
            }
            ((MWinner) this.getApplication()).isLoggedIn();

            webView = (WebView)findViewById(R.id.web_view);

            // Copy the logon host's cookies to the data host
            CookieManager cooManager = CookieManager.getInstance();
            String cookies = cooManager.getCookie("http://logon.marketfeed.example");
            if(cookies != null) {
                // Each piece is set with its own call, because setCookie takes one cookie string
                // at a time. Pieces after the first keep the leading space left by the split.
                String[] temp = cookies.split(";");
                for (int i = 0; i < temp.length; i++) {
                        cooManager.setCookie("http://wdata.marketfeed.example", temp[i]);
                }
                CookieSyncManager.getInstance().sync();
            }

            // getTheme picks the background colour for the current theme.
            webView.setBackgroundColor(getResources().getColor(ResourceMappings.whiteBlackColors[settings.getTheme()]));
            webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
            // This local shadows the activity's settings field, which is why the page name below
            // reads this.settings.
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading( WebView view, String urlString ) {
                    Uri uri = Uri.parse(urlString);
                    // Only the "mwinner" scheme with target=chart is handled in the app. Returning
                    // false for other mwinner targets lets the WebView try to load them itself.
                    if (uri.getScheme() != null && uri.getScheme().equals("mwinner")) {
                        String queryTarget = uri.getQueryParameter("target");
                        if ("chart".equals(queryTarget)) {
                            Bundle bundle = new Bundle();
                            String symbol = uri.getQueryParameter("symbol");
                            bundle.putString("symbol", symbol);
                            AppUtils.startActivityWithExtras(IndicesActivity.this, StockChartActivity.class, true, bundle);
                            return true;
                        }
                        return false;
                    }
                    else {
                        // A missing "type" parameter is treated as 0.
                        // Values other than 1 and 5 keep the current index.
                        String typeParam = uri.getQueryParameter("type");
                        int type = typeParam != null ? Integer.parseInt(typeParam) : 0;
                        switch (type) {
                            case 1:
                                indexType = 1;
                                indexName = "hkindices";
                                break;
                            case 5:
                                indexType = 5;
                                indexName = "cnindices";
                                break;
                            default:
                                break;
                        }
                        // requestData runs before the load, so the page name follows the index
                        // just chosen. Returning true after loading in this WebView stops a second
                        // default load.
                        requestData();
                        view.loadUrl(urlString);
                        return true;
                    }
                }

                @Override
                public void onPageFinished( WebView view, String url ) {
                }
            });
            loadPage();
            // Passes false here where requestData passes csiMode. The two match at this point
            // because csiMode starts false.
            String pageName = AppUtils.getLayoutSuffix(this.getApplication(), this.settings.getLanguage(), false, false, true)  +indexName;
            AppUtils.noopContext(this, pageName);
            super.setPageName(pageName);
        }
	}

	@Override
	public void onClick( View v ) {
		switch ( v.getId() ) {
			case R.id.button_refresh:
				// Type 3 switches the page name to csiindices and turns csiMode on for later
				// requestData calls. The reload itself depends only on indexType.
				if (indexType == 3){
					indexName = "csiindices";
					csiMode = true;
				}
				loadPage();
				break;
			default:
				// Other clicks go to BaseActivity. autoRefresh is cleared first, so the
				// requestData call after it records nothing.
				autoRefresh = false;
				super.onClick(v);
				requestData();
				break;
		}
	}

	@Override
	protected void onSaveInstanceState( Bundle outState ) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate when the activity is recreated.
		outState.putInt("index", indexType);
	}

    @Override
    public void onDataReceived( String action, List<?> items ) {

    }
}
