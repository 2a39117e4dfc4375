/*
 * Shows one company news item in a WebView. onCreate reads the news id from the launching intent,
 * shows the loading dialog and starts a request tagged "11". onDataReceived takes the first
 * returned item and hands it to showNewsContent, which renders it as HTML. The close button
 * finishes the activity.
 */
package com.valletro.dzh;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import app.common.AppUtils;
import com.valletro.android.DataFeed;
import app.common.ResourceMappings;
import app.quote.Annotation;

import com.valletro.abci.hk.R;

import java.util.List;

public class CompanyNewsContentActivity extends BaseActivity implements View.OnClickListener {

    private String newsId;

    private Button closeButton;

    private WebView webView;

    private Annotation newsItem;

    public CompanyNewsContentActivity() {
        // Id used when the intent carries no "bundle" extra.
        this.newsId = "1";
    }

    public void showNewsContent() {
        // Renders description (small), label (bold, large) and note (medium) as one HTML fragment
        // with no base URL, so newsItem must already be set by onDataReceived.
        this.webView.loadDataWithBaseURL(null, "<font size=\"2\">" + this.newsItem.getDescription() + "</font>"
                + "<br><b><font size=\"4\">" + this.newsItem.getLabel() + "</font></b>" + "<br/><br/>" + "<font size=\"3\">" + this.newsItem.getNote() + "</font>", "text/html", "utf-8", null);
    }

    @Override
    public void onDataReceived(String requestCode, List<?> data) {
        if (requestCode.equals("11")) {
            // A null or empty reply leaves the page blank, and only the first item is ever shown.
            if (data != null && data.size() > 0) {
                this.newsItem = (Annotation) data.get(0);
                this.showNewsContent();
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.button_close) {
            this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Cleared before super.onCreate so the flag is already in place when the base class's
        // setup runs.
        this.localeEnabled = false;
        super.onCreate(savedInstanceState);
        // Without a server address the main menu opens and the method returns before the layout is
        // set, so no views are bound and no request is sent.
        if (((MWinner) this.getApplication()).getServerAddress() == null) {
            AppUtils.openMainMenu(this, 101, false);
            return;
        }

        this.setContentView(R.layout.company_news_content);

        Bundle bundle = this.getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            this.newsId = bundle.getString("news_id");
        }

        this.webView = (WebView) this.findViewById(R.id.web_view);
        this.closeButton = (Button) this.findViewById(R.id.button_close);
        this.closeButton.setOnClickListener(this);

        this.loadingDialog.show();
        this.requestTask = new RequestTask();
        this.requestTask.execute(new String[]{"11", DataFeed.getNewsContentUrl((MWinner) super.getApplication(), ResourceMappings.brokerCodes[0], this.newsId, this.settings.getLanguage(), this.settings.getMaxCount())});
    }
}
