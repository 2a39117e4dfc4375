/*
 * Shows the chart for one live pick in a WebView. onCreate reads the Token passed under "message",
 * builds the chart URL from it and the current settings, and loads it. The title follows the
 * selected side in settings, 5 for bullish and 1 for bearish. Refresh reloads the page, and Done
 * opens a quote screen for the pick's code.
 */
package com.valletro.dzh;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valletro.abci.hk.R;

import app.common.AppUtils;
import com.valletro.android.DataFeed;
import app.quote.Token;

import java.util.List;

public class InvestmentAdviseChartActivity extends BaseActivity implements View.OnClickListener {

    private WebView webView;
    private String symbol;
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

        String t = "";
        setContentView(R.layout.investment_advise_chart);
        super.initViews();

        // Any side value other than 5 or 1 leaves the title empty.
        if (settings.getLeftMargin() == 5) {
            t = getString(R.string.investment_advise_bullish_signal);
        } else if (settings.getLeftMargin() == 1) {
            t = getString(R.string.investment_advise_bearish_signal);
        }

        super.setTitleText(t);
        webView = (WebView) findViewById(R.id.web_view);
        Bundle bundle = getIntent().getBundleExtra("bundle");

        if (bundle != null) {
            Token token = (Token) bundle.getSerializable("message");
            // Stored so the Done button can open a quote for the same code; it stays null when no
            // bundle was passed.
            symbol = token.getCode();
            String url = DataFeed.getLivePickChartUrl(settings.getLanguage(), settings.getUpDownColor(), token.getCode(), settings.getLeftMargin(), token.getCount(), token.getDetail());

            // When the URL builder returns null, the WebView is left unconfigured and shows
            // nothing, and no page name is reported.
            if (url != null) {
                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webView.setBackgroundColor(getResources().getColor(R.color.black_color));
                webView.setHorizontalScrollBarEnabled(false);
                webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                webView.setWebViewClient(webViewClient);
                webView.loadUrl(url);

                String pageName = AppUtils.getLayoutSuffix(getApplication(), settings.getLanguage(), false, true, true) + "ia_specificanalysis";
                AppUtils.noopContext(this, pageName);
                super.setPageName(pageName);
            }
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onDataReceived(String method, List<?> data) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.button_refresh:
            // Reload fetches the current page again with its existing URL, so the chart parameters
            // from onCreate are reused.
            webView.reload();

            String pageName = AppUtils.getLayoutSuffix(getApplication(), settings.getLanguage(), false, true, true) + "ia_specificanalysis";
            AppUtils.noopContext(this, pageName);
            super.setPageName(pageName);
            return;
        case R.id.button_done:
            Bundle bundle = new Bundle();
            bundle.putString("symbol", symbol);
            // Uses the same routing as a row tap on the top-ten screen: TeletextActivity when
            // logged in, otherwise QuoteActivity, with the stored code under "symbol".
            AppUtils.startActivityWithExtras(this, ((MWinner) getApplication()).isLoggedIn() ? TeletextActivity.class : QuoteActivity.class, false, bundle);
            return;
        default:
            super.onClick(view);
            return;
        }
    }
}
