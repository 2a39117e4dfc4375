/*
 * Fetches a list of sponsor performance entries when the screen opens and shows them under a
 * header that states the data method and the last update time. The request runs through the
 * inherited request task. requestData parses the raw reply into entries, and onDataReceived copies
 * them into the list the adapter already holds, then fills the header from the first entry.
 */
package com.valletro.dzh;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valletro.abci.hk.R;

import app.common.AppUtils;
import com.valletro.android.DataFeed;
import app.ui.adapter.SponsorPerformanceAdapter;
import app.quote.PortfolioEntry;

import app.core.text.Tokenizer2;
import app.core.text.Tokenizers;

import java.util.List;
import java.util.Vector;

public class SponsorPerformanceActivity extends BaseActivity {

    /**
     * Request code for the list fetch, compared in its string form "49".
     */
    private static final int ACTION_REQUEST_CODE = 49;

    private ListView listView;
    private SponsorPerformanceAdapter adapter;
    /**
     * Created once in onCreate and shared with the adapter; onDataReceived refills this same
     * instance instead of replacing it, so the adapter sees the new rows.
     */
    private List<PortfolioEntry> items;
    private TextView methodTextView;
    private TextView lastUpdateTextView;

    @Override
    public List<?> requestData(String requestCode, String result) {
        // For any request code other than 49 this returns null.
        List<Object> list = null;
        if (requestCode.equals("" + ACTION_REQUEST_CODE)) {
            // Reply format: data type, "#", then a "|"-separated block whose first token is the last
            // update and whose remaining tokens are entries. For example, "D#t|a|b" gives two entries,
            // each with data type "D" and last update "t".
            Tokenizer2 tokens = Tokenizers.tokenize(result, "#");
            String dataType = tokens.nextToken();
            tokens = Tokenizers.tokenize(tokens.nextToken(), "|");
            list = new Vector<Object>();
            String lastUpdate = tokens.nextToken();
            // The token taken just above is the last update, so a block holding only that token
            // yields an empty list.
            while (tokens.hasMoreTokens()) {
                PortfolioEntry entry = new PortfolioEntry(tokens.nextToken());
                // Every entry carries the same data type and last update, so handleResult can read
                // them from the first entry alone.
                entry.setDataType(dataType);
                entry.setLastUpdate(lastUpdate);
                list.add(entry);
            }
        }
        return list;
    }

    @Override
    public void onDataReceived(String requestCode, List<?> list) {
        if (requestCode.equals("" + ACTION_REQUEST_CODE)) {
            items.clear();
            // For this request code requestData fills the list only with PortfolioEntry objects,
            // which is what makes this cast hold.
            items.addAll((List<PortfolioEntry>) list);
            // With no entries the header keeps whatever text it already had, but the adapter is
            // still notified below.
            if (items.size() > 0) {
                PortfolioEntry entry = items.get(0);
                // Only a data type of "D" selects the delayed wording. Any other value shows the
                // real-time-by-request wording.
                if (entry.getDataType().equals("D")) {
                    methodTextView.setText(R.string.sponsor_performance_method_delay);
                } else {
                    methodTextView.setText(R.string.real_time_by_request);
                }
                lastUpdateTextView.setText((entry.getLastUpdate()));
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (((MWinner) getApplication()).getServerAddress() == null) {
            AppUtils.openMainMenu(this, 101, false);

        } else {
            setContentView(R.layout.sponsor_performance);
            super.setTitleById(49);
            listView = (ListView) findViewById(R.id.list_view_sponsor_performance);

            // Setup Header
            LayoutInflater inflater = LayoutInflater.from(this);
            MWinner application = (MWinner) this.getApplication();
            View headerView = null;
            if (application.isLoggedIn()) {
                headerView = inflater.inflate(R.layout.list_item_sponsor_performance_header, null);
            } else {
                headerView = inflater.inflate(R.layout.list_item_sponsor_performance_header, null);
            }
            // The header's text views are kept in fields so onDataReceived can update them after
            // the reply arrives.
            methodTextView = (TextView) headerView.findViewById(R.id.text_view_method_sponsor_performance);
            lastUpdateTextView = (TextView) headerView.findViewById(R.id.text_view_last_update_sponsor_performance);
            // Added before setAdapter and marked not selectable, so taps on the header are
            // ignored; the header shifts list positions by one against the items list.
            listView.addHeaderView(headerView, null, false);

            items = new Vector<PortfolioEntry>();
            adapter = new SponsorPerformanceAdapter(this, items, settings);
            listView.setAdapter(adapter);

            // The loading dialog is shown before the fetch starts, and the current language is
            // passed to the URL builder for the request.
            loadingDialog.show();
            requestTask = new RequestTask();
            requestTask.execute("" + ACTION_REQUEST_CODE, DataFeed.getSponsorPerformanceListUrl(settings.getLanguage()));
        }
    }
}
