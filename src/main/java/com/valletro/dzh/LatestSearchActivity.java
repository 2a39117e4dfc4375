/*
 * Lists quotes for the user's recent search codes in one sectioned list. The quotes are either
 * delayed and loaded on demand, or, for logged-in users, streamed and refreshed on a timer. Each
 * request goes through RequestTask with a tag first ("2", "23" or "24") followed by URLs. The
 * result comes back to onDataReceived under that tag, which refills stockLists[0] in recent-code
 * order and adds a header section to the SectionedAdapter. In streaming mode onResume starts
 * autoRefreshTask: the first run requests "23" and remembers issuer names, later runs request "24"
 * and reuse them, repeating every refreshInterval until onPause removes the callback.
 */
package com.valletro.dzh;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valletro.abci.hk.R;

import app.common.AppUtils;
import app.common.ChartSettingsStore;
import com.valletro.android.DataFeed;
import app.ui.adapter.SectionedAdapter;
import app.ui.adapter.StockAdapter;
import app.quote.MarketQuote2;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class LatestSearchActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * The one adapter the ListView shows; each section pairs header text with one StockAdapter.
     */
    private SectionedAdapter adapter;

    private StockAdapter[] adapters;

    /**
     * Backing lists for the two StockAdapters; onDataReceived only fills index 0, while reload
     * clears both and openPortfolioEdit merges both.
     */
    private List<MarketQuote2>[] stockLists;

    private ListView listView;

    /**
     * Delay for handler.postDelayed, so in milliseconds; it is read from user info only when
     * streaming is on.
     */
    private int refreshInterval;

    /**
     * Maps quote key to issuer name, filled from the first "23" response. "24" responses restore
     * names from it, and while it is empty the next run asks for "23" again.
     */
    private HashMap<String, String> symbolNames = new HashMap<>();
    private boolean streamingEnabled = false;
    /**
     * Update time of the last accepted "24" response. Long.MIN_VALUE lets the first one through.
     * It is not reset in onResume.
     */
    private long lastUpdateTime = Long.MIN_VALUE;
    private Handler handler = new Handler();
    private Runnable autoRefreshTask = new Runnable() {
        @Override
        public void run() {
            // With no recent codes nothing is requested or rescheduled, so the loop stays stopped
            // until the next onResume.
            if (settings.getRecentCodes().size() > 0) {
                requestTask = new RequestTask();
                // Each request carries two URLs, one for the takeFirstTwenty part of the recent
                // codes and one for the getItemsBeyondLimit part; the last argument is false for
                // "23" and true for "24".
                if (symbolNames.size() == 0) {
                    requestTask.execute(new String[]{
                            "23",
                            DataFeed.getRealTimeWatchListUrl((MWinner) getApplication(), AppUtils.takeFirstTwenty(settings
                                            .getRecentCodes()),
                                    settings.getLanguage(), false),
                            DataFeed.getRealTimeWatchListUrl((MWinner) getApplication(), AppUtils.getItemsBeyondLimit(settings
                                            .getRecentCodes()),
                                    settings.getLanguage(), false)});
                } else {
                    requestTask.execute(new String[]{
                            "24",
                            DataFeed.getRealTimeWatchListUrl((MWinner) getApplication(), AppUtils.takeFirstTwenty(settings
                                            .getRecentCodes()),
                                    settings.getLanguage(), true),
                            DataFeed.getRealTimeWatchListUrl((MWinner) getApplication(), AppUtils.getItemsBeyondLimit(settings
                                            .getRecentCodes()),
                                    settings.getLanguage(), true)});
                    // Removing before posting keeps only one pending run. The "23" path schedules
                    // its next run in onDataReceived, after the response arrives.
                    handler.removeCallbacks(autoRefreshTask);
                    handler.postDelayed(autoRefreshTask, refreshInterval);
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent inputIntent) {
        // Only the delayed list is reloaded on return from another screen; streaming mode instead
        // rebuilds in onResume, which also runs then.
        if (!((MWinner) getApplication()).isLoggedIn()) {
            reloadStocks();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_edit:
                openPortfolioEdit();
                break;
            case R.id.button_refresh:
                reloadStocks();
                super.applyAdSettings(2, false);
                break;
            default:
                super.onClick(view);
        }
    }

    @Override
    protected void onCreate(final android.os.Bundle inputBundle) {
        super.onCreate(inputBundle);
        MWinner mWinner = (MWinner) this.getApplication();
        // Without a server address the main menu opens and the layout, adapters and list are never
        // set up.
        if (mWinner.getServerAddress() == null) {
            AppUtils.openMainMenu(this, 101, false);
            return;
        }
        setContentView(R.layout.latest_search);
        super.initViews();
        // Page key is the layout suffix plus "recent"; reloadStocks builds the same key.
        String key = AppUtils.getLayoutSuffix(this.getApplication(), settings.getLanguage(), false, false, true) + "recent";
        AppUtils.noopContext(this, key);
        super.setPageName(key);

        // Streaming mode is fixed at creation from the login state; it hides the manual refresh
        // button and the delay labels.
        streamingEnabled = ((MWinner) this.getApplication()).isLoggedIn();
        if (streamingEnabled) {
            refreshInterval = ((MWinner) this.getApplication()).getUserInfo().getRefreshInterval();
            titleBar.hideButton(R.id.button_refresh);
            View txtAskDelay = findViewById(R.id.txt_ask_delay);
            if (txtAskDelay != null) {
                txtAskDelay.setVisibility(View.GONE);
            }
            View txtBidDelay = findViewById(R.id.txt_bid_delay);
            if (txtBidDelay != null) {
                txtBidDelay.setVisibility(View.GONE);
            }

        }

        this.adapter = new SectionedAdapter(this, R.layout.list_item_header);

        // Both lists are Vectors, so openPortfolioEdit can copy them into a Serializable Vector.
        this.stockLists = new List[2];
        {
            this.stockLists[0] = new Vector<MarketQuote2>();
            this.stockLists[1] = new Vector<MarketQuote2>();
        }

        this.adapters = new StockAdapter[2];
        {
            this.adapters[0] = new StockAdapter(this, this.stockLists[0], this.settings);
            this.adapters[1] = new StockAdapter(this, this.stockLists[1], this.settings);
        }

        this.listView = (ListView) findViewById(R.id.list_view_stock);
        if (!((MWinner) (this.getApplication())).isLoggedIn()) {
            this.listView.setAdapter(this.adapter);
            this.listView.setOnItemClickListener(this);
        } else {
            this.listView.setAdapter(this.adapter);
            this.listView.setOnItemClickListener(this);
        }

        // Delayed mode loads once here with a "2" request for all recent codes; streaming mode
        // waits for onResume instead.
        if (AppUtils.takeFirstTwenty(this.settings.getRecentCodes()) != null && this.settings.getRecentCodes().size() > 0 && !streamingEnabled) {
            this.loadingDialog.show();
            this.requestTask = new RequestTask();
            this.requestTask.execute(new String[]{"2", DataFeed.getDelayWatchListUrl(mWinner, this.settings.getRecentCodes(), this.settings.getLanguage())});
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDataReceived(final String identifier, List<?> data) {
        // "1" shows a real-time section, then requests the getItemsBeyondLimit codes under "2"
        // when there are any.
        if (identifier.equals("1")) {
            this.stockLists[0].clear();
            AppUtils.fillRecordsByOrder(this.stockLists[0], AppUtils.takeFirstTwenty(this.settings.getRecentCodes()), data);
            if (this.adapter.getSectionCount() == 0) {
                // The header text is a title, then ";", then findLargestValue of the list. The
                // section is added only while the adapter has none, so later responses just
                // refresh the rows.
                this.adapter.addSection(getString(R.string.real_time) + ";"
                                + AppUtils.findLargestValue(this.stockLists[0]),
                        this.adapters[0]);
            }
            this.adapter.notifyDataSetChanged();
            if (AppUtils.getItemsBeyondLimit(this.settings.getRecentCodes()) != null) {
                this.requestTask = new RequestTask();
                this.requestTask.execute(new String[]{
                        "2", DataFeed.getDelayWatchListUrl(
                                (MWinner) super.getApplication(), AppUtils.getItemsBeyondLimit(settings.getRecentCodes()), this.settings
                                        .getLanguage())});
            }
        } else if (identifier.equals("2")) {
            this.stockLists[0].clear();
            AppUtils.fillRecordsByOrder(this.stockLists[0], AppUtils.takeFirstTwenty(this.settings.getRecentCodes()), data);
            if (this.adapter.getSectionCount() == 0) {
                this.adapter.addSection(getString(R.string.delay_15_mins) + ";"
                        + AppUtils.findLargestValue(this.stockLists[0]), this.adapters[0]);
            }
            this.adapter.notifyDataSetChanged();
        } else if (identifier.equals("23")) {
            stockLists[0].clear();
            // An empty response still adds the section and schedules the next run; symbolNames
            // then stays empty, so that run asks for "23" again.
            if (data != null && data.size() > 0) {
                AppUtils.fillRecordsByOrder(this.stockLists[0], settings.getRecentCodes(), data);
                for (int i = 0; i < stockLists[0].size(); i++) {
                    symbolNames.put(stockLists[0].get(i).getKey(), stockLists[0].get(i).getIssuer());
                }
            }
            if (adapter.getSectionCount() == 0) {
                adapter.addSection(getString(R.string.auto_update_streaming) + "; ",
                        adapters[0]);
            }
            adapter.notifyDataSetChanged();

            handler.removeCallbacks(autoRefreshTask);
            handler.postDelayed(autoRefreshTask, refreshInterval);
        } else if (identifier.equals("24")) {
            if (data == null || data.size() <= 0) {
                return;
            }
            MarketQuote2 firstQ = (MarketQuote2) data.get(0);
            // Drops stale responses by checking only the first quote's time: with lastUpdateTime
            // 1000, a time of 1000 is ignored and 1005 is accepted.
            if (firstQ.getUpdateTime() <= lastUpdateTime) {
                return;
            }
            lastUpdateTime = firstQ.getUpdateTime();

            stockLists[0].clear();
            AppUtils.fillRecordsByOrder(this.stockLists[0], settings.getRecentCodes(), data);
            for (int i = 0; i < stockLists[0].size(); i++) {
                MarketQuote2 q = stockLists[0].get(i);
                String name = symbolNames.get(q.getKey());
                if (name != null) {
                    q.setIssuer(name);
                }
            }
            // Clears the adapter and re-adds the section on every accepted update, so the header
            // is rebuilt each time.
            adapter.clear();
            adapter.addSection(getString(R.string.auto_update_streaming) + "; ",
                    adapters[0]);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int position, long arg3) {
        ((MWinner) getApplication()).isLoggedIn();
        if (position < 0) {
            return;
        }

        MarketQuote2 item = (MarketQuote2) this.adapter.getItem(position);

        Bundle returnBundle = new Bundle();
        returnBundle.putString("symbol", item.getKey());

        Class<?> nextActivityClass;
        // Logged-in users open TeletextActivity and others QuoteActivity; either way the key is
        // passed as "symbol".
        if (((MWinner) getApplication()).isLoggedIn()) {
            nextActivityClass = TeletextActivity.class;
        } else {
            nextActivityClass = QuoteActivity.class;
        }
        AppUtils.startActivityWithExtras(this, nextActivityClass, false, returnBundle);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem selectedMenuItem) {
        // Handle presses on the action bar items
        switch (selectedMenuItem.getItemId()) {
            case R.id.menu_add_stock:
                Bundle bundle = new Bundle();
                bundle.putBoolean("add_stock", true);

                bundle.putBoolean("latest_search", true);

                // Started for result, so returning calls onActivityResult, which reloads the list
                // when logged out.
                AppUtils.startActivityForResultWithExtras(this, StocksFinderActivity.class,
                        false, bundle);
                return true;
            case R.id.menu_edit_stock:
                openPortfolioEdit();
                return true;
            default:
                return super.onOptionsItemSelected(selectedMenuItem);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the refresh loop while the screen is not visible; onResume restarts it.
        handler.removeCallbacks(autoRefreshTask);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (streamingEnabled) {
            // Reloads settings so that codes changed elsewhere are used. It clears lists, sections
            // and names so that the next run starts again with "23".
            this.settings = ChartSettingsStore.loadViewState(this);
            stockLists[0].clear();
            stockLists[1].clear();
            adapter.clear();
            adapter.notifyDataSetChanged();
            symbolNames.clear();

            handler.removeCallbacks(autoRefreshTask);
            handler.post(autoRefreshTask);
        }
    }

    private void openPortfolioEdit() {
        Bundle bundle = new Bundle();
        Vector<MarketQuote2> stockList = new Vector<MarketQuote2>();
        // Passes both lists to the editor as one Vector under "stock_list", together with the
        // "latest_search" flag.
        stockList.addAll(this.stockLists[0]);
        stockList.addAll(this.stockLists[1]);

        bundle.putSerializable("stock_list", stockList);

        bundle.putBoolean("latest_search", true);

        AppUtils.startActivityForResultWithExtras(this, MyPortfolioEditActivity.class, false,
                bundle);
    }

    private void reloadStocks() {
        this.settings = ChartSettingsStore.loadViewState(this);

        this.stockLists[0].clear();
        this.stockLists[1].clear();

        this.adapter.clear();
        this.adapter.notifyDataSetChanged();

        if (AppUtils.takeFirstTwenty(this.settings.getRecentCodes()) != null && this.settings.getRecentCodes().size() > 0) {
            // Cancels any earlier request before issuing the new "2" request for all recent codes.
            if (this.requestTask != null) {
                this.requestTask.cancel(true);
            }

            this.loadingDialog.show();
            this.requestTask = new RequestTask();
            this.requestTask.execute(new String[]{"2", DataFeed.getDelayWatchListUrl((MWinner) super.getApplication(), this.settings.getRecentCodes(), this.settings.getLanguage())});

            String key = AppUtils.getLayoutSuffix(this.getApplication(), settings.getLanguage(), false, false, true) + "recent";
            AppUtils.noopContext(this, key);
            super.setPageName(key);
        }
    }
}
