/*
 * Builds a two-section news menu and opens the headline list for the entry the user picks.
 * initMenuItems fills two lists of Column entries, choosing dark or light icons by theme, wraps
 * each list in a MenuAdapter and stacks them in one SectionedAdapter. onCreate installs that
 * adapter on the list view, but only after the server address check passes. A click maps the row
 * back to the list that holds it to choose a source id, then passes title, category and a
 * company-news flag to NewsHeadlineActivity.
 */
package com.valletro.dzh;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.common.AppUtils;
import app.common.ResourceMappings;
import app.ui.adapter.MenuAdapter;
import app.ui.adapter.SectionedAdapter;
import app.quote.Column;

import com.valletro.abci.hk.R;

import java.util.List;
import java.util.Vector;

public class NewsActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private SectionedAdapter sectionAdapter;
    private MenuAdapter[] menuAdapters;
    /**
     * Index 0 holds the financial-news entries and index 1 the market-move entries; onItemClick
     * relies on this split to choose brokerCodes[0] or brokerCodes[1].
     */
    private List<Column>[] menuItems;
    private ListView listView;

    @SuppressWarnings("unchecked")
    private void initMenuItems() {
        MWinner app = (MWinner) super.getApplication();
        // Generic arrays cannot be created directly, so a raw List array is allocated and each
        // slot is filled with a Vector, hence the unchecked suppression on this method.
        this.menuItems = new List[2];
        for (int i = 0; i < 2; i++) {
            this.menuItems[i] = new Vector<Column>();
        }

        // Both branches add the same entries in the same order with the same numbers, and only the
        // icons differ: theme 1 uses the _dark variants. The last Column argument is what
        // onItemClick reads back with getLevel() and sends as category_id.
        if (settings.getTheme() == 1) {
            this.menuItems[0].add(new Column(R.string.news_menu_all_categories, R.drawable.ic_all_news_dark, false, null, 61));
            this.menuItems[0].add(new Column(R.string.news_menu_latest_news, R.drawable.ic_real_time_news_dark, false, null, 65));
            this.menuItems[0].add(new Column(R.string.news_menu_analysts_views, R.drawable.ic_comment_dark, false, null, 64));
            this.menuItems[0].add(new Column(R.string.news_menu_market_intelligence, R.drawable.ic_gossip_dark, false, null, 66));
            this.menuItems[0].add(new Column(R.string.news_menu_technical_analysis, R.drawable.ic_skill_dark, false, null, 68));
            this.menuItems[0].add(new Column(R.string.news_menu_result_announcement, R.drawable.ic_report_dark, false, null, 101));
            this.menuItems[0].add(new Column(R.string.news_menu_research_report, R.drawable.ic_b_report_dark, false, null, 102));
            this.menuItems[0].add(new Column(R.string.news_menu_economic_data, R.drawable.ic_financial_data_dark, false, null, 103));
            this.menuItems[0].add(new Column(R.string.news_menu_ipo_news, R.drawable.ic_ipo_news_dark, false, null, 104));
            // Carries category 61 like the all-categories entry; onItemClick tells the two apart
            // only by the company_news flag, which it sets when the string id equals
            // news_menu_company_news.
            this.menuItems[0].add(new Column(R.string.news_menu_company_news, R.drawable.ic_stock_news_dark, false, null, 61));

            this.menuItems[1].add(new Column(R.string.news_menu_price_fluctuated, R.drawable.ic_fluctuation_dark, false, null, 86));
            this.menuItems[1].add(new Column(R.string.news_menu_price_risen, R.drawable.ic_up_dark, false, null, 88));
            this.menuItems[1].add(new Column(R.string.news_menu_price_dropped, R.drawable.ic_down_dark, false, null, 87));
            this.menuItems[1].add(new Column(R.string.news_menu_block_trade, R.drawable.ic_bulk_buy_dark, false, null, 89));
            this.menuItems[1].add(new Column(R.string.news_menu_suspend_resume, R.drawable.ic_suspend_resume_dark, false, null, 90));
        } else {
            this.menuItems[0].add(new Column(R.string.news_menu_all_categories, R.drawable.ic_all_news, false, null, 61));
            this.menuItems[0].add(new Column(R.string.news_menu_latest_news, R.drawable.ic_real_time_news, false, null, 65));
            this.menuItems[0].add(new Column(R.string.news_menu_analysts_views, R.drawable.ic_comment, false, null, 64));
            this.menuItems[0].add(new Column(R.string.news_menu_market_intelligence, R.drawable.ic_gossip, false, null, 66));
            this.menuItems[0].add(new Column(R.string.news_menu_technical_analysis, R.drawable.ic_skill, false, null, 68));
            this.menuItems[0].add(new Column(R.string.news_menu_result_announcement, R.drawable.ic_report, false, null, 101));
            this.menuItems[0].add(new Column(R.string.news_menu_research_report, R.drawable.ic_b_report, false, null, 102));
            this.menuItems[0].add(new Column(R.string.news_menu_economic_data, R.drawable.ic_financial_data, false, null, 103));
            this.menuItems[0].add(new Column(R.string.news_menu_ipo_news, R.drawable.ic_ipo_news, false, null, 104));
            this.menuItems[0].add(new Column(R.string.news_menu_company_news, R.drawable.ic_stock_news, false, null, 61));

            this.menuItems[1].add(new Column(R.string.news_menu_price_fluctuated, R.drawable.ic_fluctuation, false, null, 86));
            this.menuItems[1].add(new Column(R.string.news_menu_price_risen, R.drawable.ic_up, false, null, 88));
            this.menuItems[1].add(new Column(R.string.news_menu_price_dropped, R.drawable.ic_down, false, null, 87));
            this.menuItems[1].add(new Column(R.string.news_menu_block_trade, R.drawable.ic_bulk_buy, false, null, 89));
            this.menuItems[1].add(new Column(R.string.news_menu_suspend_resume, R.drawable.ic_suspend_resume, false, null, 90));
        }

        this.menuAdapters = new MenuAdapter[2];
        this.menuAdapters[0] = new MenuAdapter(this, settings.getTheme(), this.menuItems[0], R.layout.list_item_news_menu);
        this.menuAdapters[1] = new MenuAdapter(this, this.menuItems[1], R.layout.list_item_news_menu);
        this.sectionAdapter = new SectionedAdapter(this, R.layout.list_item_header);
        // With language 0 the financial-news section is never added, so only market-move rows are
        // listed, although menuItems[0] is still built and still searched on click.
        if (settings.getLanguage() != 0) {
            this.sectionAdapter.addSection(getString(R.string.news_menu_header_aa_finanical_news), this.menuAdapters[0]);
        }
        this.sectionAdapter.addSection(getString(R.string.news_menu_header_aa_market_move), this.menuAdapters[1]);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a server address the activity hands off to the main menu and never sets a
        // layout, so listView and sectionAdapter stay unset for this instance.
        if (((MWinner) super.getApplication()).getServerAddress() == null) {
            AppUtils.openMainMenu(this, 101, false);
        } else {
            super.setContentView(R.layout.news);
            super.initViews();

            // Must run before setAdapter below, because it is what creates sectionAdapter.
            this.initMenuItems();
            this.listView = ((ListView) findViewById(R.id.list_view_home_menu));
            ((MWinner) getApplication()).isLoggedIn();
            this.listView.setAdapter(this.sectionAdapter);
            this.listView.setOnItemClickListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((MWinner) getApplication()).isLoggedIn();
        // Negative positions are dropped before the adapter lookup.
        if (position < 0) {
            return;
        }
        Column item = (Column) this.sectionAdapter.getItem(position);
        Bundle bundle = new Bundle();
        // The source id comes from which list contains the clicked item; an item found in neither
        // list leaves source_id out of the bundle.
        if (this.menuItems[0].contains(item)) {
            bundle.putString("source_id", ResourceMappings.brokerCodes[0]);
        } else if (this.menuItems[1].contains(item)) {
            bundle.putString("source_id", ResourceMappings.brokerCodes[1]);
        }

        // The Column id is a string resource, so the title is the localized menu label. For
        // example, the IPO row sends that label with category_id 104 and company_news false.
        bundle.putString("title", getString(item.getId()));
        bundle.putInt("category_id", item.getLevel());
        if (item.getId() == R.string.news_menu_company_news) {
            bundle.putBoolean("company_news", true);
        } else {
            bundle.putBoolean("company_news", false);
        }
        AppUtils.startActivityWithExtras(this, NewsHeadlineActivity.class, true, bundle);
    }

    @Override
    public void onDataReceived(String requestId, List<?> result) {
    }
}
