/*
 * Lists recent company news headlines for one stock symbol and links to the full article or a
 * longer headline list. onCreate builds the symbol from the intent, binds newsList to a
 * NewsHeadlineAdapter and issues request "9". onDataReceived swaps the results into that same list
 * and refreshes the adapter. Tapping a headline opens CompanyNewsContentActivity with the item's
 * code as "news_id", while the more-news button opens NewsHeadlineActivity for the same category
 * and symbol.
 */
package com.valletro.dzh;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import app.common.AppUtils;
import com.valletro.android.DataFeed;
import app.common.ResourceMappings;
import app.quote.Annotation;
import app.ui.adapter.NewsHeadlineAdapter;

import com.valletro.abci.hk.R;

import java.util.Collection;
import java.util.List;
import java.util.Vector;

public class CompanyNewsListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private String symbol;
    private Button closeButton;
    private ListView listView;
    private View spaceView;
    private List<Annotation> newsList;
    private NewsHeadlineAdapter newsAdapter;
    private Button moreNewsButton;

    public CompanyNewsListActivity() {
        // Symbol used when the intent carries no "bundle" extra; in that case it is not passed
        // through formatString.
        this.symbol = "1";
    }

    @Override
    public void onDataReceived(String requestCode, List<?> data) {
        if (requestCode.equals("9")) {
            // Contents are replaced in place rather than the field being reassigned, because the
            // adapter holds this same Vector.
            this.newsList.clear();
            this.newsList.addAll((Collection<? extends Annotation>) data);
            this.newsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            // Tapping the spacer view closes the screen the same way as the close button.
            case R.id.view_space:
            case R.id.button_close: {
                this.finish();
                break;
            }
            case R.id.button_more_news: {
                Bundle bundle = new Bundle();
                bundle.putString("source_id", ResourceMappings.brokerCodes[0]);
                bundle.putString("title", this.getString(R.string.news_menu_company_news));
                // Category 61 matches the one used for the headline request in onCreate, so the
                // longer list shows the same kind of news for this symbol.
                bundle.putInt("category_id", 61);
                bundle.putBoolean("company_news", true);
                bundle.putString("symbol", this.symbol);
                AppUtils.startActivityWithExtras(this, NewsHeadlineActivity.class, true, bundle);
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.localeEnabled = false;
        super.onCreate(savedInstanceState);
        if (((MWinner) this.getApplication()).getServerAddress() == null) {
            AppUtils.openMainMenu(this, 101, false);
            return;
        }

        this.setContentView(R.layout.company_news_list);

        Bundle bundle = this.getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            this.symbol = bundle.getString("symbol");
            // A bundle without "symbol" falls back to "1" before formatting, so formatString never
            // receives null.
            if (this.symbol == null) {
                this.symbol = "1";
            }
            this.symbol = AppUtils.formatString(this.symbol, "00000");
        }

        this.spaceView = this.findViewById(R.id.view_space);
        this.spaceView.setOnClickListener(this);
        this.closeButton = (Button) this.findViewById(R.id.button_close);
        this.closeButton.setOnClickListener(this);
        this.moreNewsButton = (Button) this.findViewById(R.id.button_more_news);
        this.moreNewsButton.setOnClickListener(this);
        // Must exist before the adapter is built, since the adapter and onDataReceived share this
        // list.
        this.newsList = new Vector<>();
        this.newsAdapter = new NewsHeadlineAdapter(this, this.newsList);
        this.listView = (ListView) this.findViewById(R.id.list_view_news_list);
        this.listView.setAdapter(this.newsAdapter);
        this.listView.setOnItemClickListener(this);
        this.loadingDialog.show();
        this.requestTask = new RequestTask();
        this.requestTask.execute(new String[]{"9", DataFeed.getNewsHeadlineUrl((MWinner) super.getApplication(), ResourceMappings.brokerCodes[0], 61, 1, 10, this.settings.getLanguage(), this.symbol, this.settings.getMaxCount())});
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The position indexes newsList directly because it is the adapter's backing list; the
        // code is read back as "news_id" in CompanyNewsContentActivity.onCreate.
        Annotation annotation = this.newsList.get(position);
        Bundle bundle = new Bundle();
        bundle.putString("news_id", annotation.getCode());
        AppUtils.startActivityWithExtras(this, CompanyNewsContentActivity.class, true, bundle);
    }
}
