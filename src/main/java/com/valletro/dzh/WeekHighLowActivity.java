/*
 * Shows a paged list of 52-week highs or lows fetched with request type "30", using a delayed or
 * real-time feed depending on whether the user was logged in when the screen opened. Each response
 * is parsed by requestData into MarketQuote2 items and handed to onDataReceived, which fills the
 * shared items list behind the adapter and asks for the next page until the page count carried in
 * the data is reached. The high and low tabs change the sort code and restart loading from page 1,
 * the refresh button hands the page-1 URL to the base class, and tapping a row opens a quote
 * screen for its key. The fields page, items and requestTask are shared state between these
 * callbacks, so a new list must reset page to 1 before its first request.
 */
package com.valletro.dzh;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.valletro.android.DataFeed;
import app.common.AppUtils;
import app.quote.MarketQuote2;
import app.ui.adapter.WeekHighLowAdapter;

import app.core.text.Tokenizer2;
import app.core.text.Tokenizers;

import com.valletro.abci.hk.R;

import java.util.Collection;
import java.util.List;
import java.util.Vector;

public class WeekHighLowActivity extends BaseActivity
    implements AdapterView.OnItemClickListener, View.OnClickListener
{
    /**
     * "Q" loads the high list and "K" the low list; the default "Q" matches the high tab being
     * checked in onCreate.
     */
    private String sortCode = "Q";
    /**
     * The same category is sent with every request.
     */
    private String category = "1";

    private TextView methodText;
    private TextView lastUpdateText;
    private TextView todayText;
    private TextView week52Text;

    private CheckedTextView weekHighCheck;
    private CheckedTextView weekLowCheck;

    private ListView listView;
    private List<MarketQuote2> items;

    /**
     * One-based page of the request in flight; page 1 makes onDataReceived replace the list,
     * higher pages append to it.
     */
    private int page;

    private WeekHighLowAdapter adapter;

    /**
     * Request type sent when realTime is false; realtimeRequestType below is sent when it is true.
     */
    private String delayedRequestType = "0";
    private String realtimeRequestType = "1";

    /**
     * Set once in onCreate from the login state; later login changes do not switch the feed for
     * this screen.
     */
    private boolean realTime = false;

    @Override
    public List<?> requestData(String reqType, String result)
    {
        // Only type "30" is parsed; any other type yields null.
        if (reqType.equals("30"))
        {
            List<MarketQuote2> list = new Vector<MarketQuote2>();

            // A result of "1" or "2" gives an empty list, and onDataReceived ignores empty lists,
            // so the items on screen stay as they were.
            if (!result.equals("1") && !result.equals("2"))
            {
                // The response has '#'-separated sections: a request code, a ';'-separated page
                // section and a '|'-separated item list; for "c#p;3#a|b" the code is "c", the
                // sequence 3 and the items "a" and "b".
                Tokenizer2 tokenizer = Tokenizers.tokenize(result, "#");

                String requestCode = tokenizer.nextToken();

                Tokenizer2 pageTokenizer = Tokenizers.tokenize(tokenizer.nextToken(), ";");

                // the first value of this section is skipped
                pageTokenizer.nextToken();

                // The second value of the page section is used as the last page number when
                // onDataReceived decides whether to fetch more.
                int sequence = Integer.parseInt(pageTokenizer.nextToken());

                Tokenizer2 itemTokenizer = Tokenizers.tokenize(tokenizer.nextToken(), "|");

                while (itemTokenizer.hasMoreTokens())
                {
                    String token = itemTokenizer.nextToken();
                    MarketQuote2 item = new MarketQuote2(token, 10);
                    item.setMessage(requestCode);
                    item.setSequence(sequence);

                    // Items whose key is "-1" are left out of the list.
                    if (!item.getKey().equals("-1"))
                    {
                        list.add(item);
                    }
                }
            }

            return list;
        }

        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onDataReceived(String reqType, List<?> result)
    {
        if (reqType.equals("30"))
        {
            if ((result != null) && (result.size() > 0))
            {
                // A response for page 1 replaces the current items, so switching tabs or
                // refreshing does not mix old and new lists.
                if (page == 1)
                {
                    items.clear();
                }

                items.addAll((Collection<? extends MarketQuote2>) result);

                // The sequence is taken from the first item in the list, which came from the
                // page-1 response.
                MarketQuote2 item = items.get(0);

                // set up gui -- listview
                adapter.notifyDataSetChanged();

                lastUpdateText.setText(AppUtils.findLargestValue(items));

                // With a sequence of 3, the page-1 response requests page 2, that response
                // requests page 3, and at page 3 the chain stops.
                if (page < item.getSequence())
                {
                    page++;

                    // Each follow-up page gets a new task with the same parameters as the first,
                    // differing only in page.
                    requestTask = new RequestTask();

                    if (realTime)
                    {
                        requestTask.execute(new String[] {"30",
                            DataFeed.getWeekHLListUrl(settings.getLanguage(), category, sortCode, 20, page,
                                realtimeRequestType)});
                    }
                    else
                    {
                        requestTask.execute(new String[] {"30",
                            DataFeed.getWeekHLListUrl(settings.getLanguage(), category, sortCode, 20, page,
                                delayedRequestType)});
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view)
    {
        // Only the high and low tabs set this, so only they trigger the reload below.
        boolean updateRequired = false;

        switch (view.getId())
        {
        case R.id.week_high:
        {
            sortCode = "Q";

            weekHighCheck.setChecked(true);
            weekLowCheck.setChecked(false);

            todayText.setText(R.string.week_high_low_today_hi);
            week52Text.setText(R.string.week_high_low_52week_hi);

            updateRequired = true;

            break;
        }
        case R.id.week_low:
        {
            sortCode = "K";

            weekHighCheck.setChecked(false);
            weekLowCheck.setChecked(true);

            todayText.setText(R.string.week_high_low_today_low);
            week52Text.setText(R.string.week_high_low_52week_low);

            updateRequired = true;

            break;
        }
        case R.id.button_refresh:
        {
            // The refresh restarts at page 1, and its request parameters are set before
            // super.onClick so they are in place when the base class handles the click.
            page = 1;

            if (realTime)
            {
                super.setRefreshParams(new String[] {"30",
                    DataFeed.getWeekHLListUrl(settings.getLanguage(), category, sortCode, 20, page,
                        realtimeRequestType)});
            }
            else
            {
                super.setRefreshParams(new String[] {"30",
                    DataFeed.getWeekHLListUrl(settings.getLanguage(), category, sortCode, 20, page,
                        delayedRequestType)});
            }

            super.onClick(view);

            break;
        }
        default:
        {
            super.onClick(view);

            break;
        }
        }

        if (updateRequired)
        {
            // Resetting to page 1 makes the first response clear the old list.
            page = 1;

            loadingDialog.show();

            // Any task still running is cancelled before the new request starts.
            if (requestTask != null)
            {
                requestTask.cancel(true);
            }

            requestTask = new RequestTask();
            if (realTime)
            {
                requestTask.execute(new String[] {"30",
                    DataFeed.getWeekHLListUrl(settings.getLanguage(), category, sortCode, 20, page,
                        realtimeRequestType)});
            }
            else
            {
                requestTask.execute(new String[] {"30",
                    DataFeed.getWeekHLListUrl(settings.getLanguage(), category, sortCode, 20, page,
                        delayedRequestType)});
            }

            // The page name is rebuilt from the layout suffix plus "52highlow", as in onCreate,
            // and the ad settings are applied only after a tab change.
            String layoutReq = AppUtils.getLayoutSuffix(this.getApplication(),
                settings.getLanguage(), false, true, true);
            String pageRequest = layoutReq + "52highlow";
            AppUtils.noopContext(this, pageRequest);
            super.setPageName(pageRequest);
            super.applyAdSettings(2, false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Without a server address the activity opens the main menu with code 101 and returns
        // before setting its layout.
        if (((MWinner) getApplication()).getServerAddress() == null)
        {
            AppUtils.openMainMenu(this, 101, false);

            return;
        }

        setContentView(R.layout.week_high_low);
        super.setTitleById(34);

        methodText = (TextView) findViewById(R.id.text_view_method);
        lastUpdateText = (TextView) findViewById(R.id.text_view_last_update);
        todayText = (TextView) findViewById(R.id.week_high_low_today);
        week52Text = (TextView) findViewById(R.id.week_high_low_52week);

        // The login state picks both the label shown in the method text and the request type used
        // by every request on this screen.
        realTime = ((MWinner) getApplication()).isLoggedIn();
        if (realTime)
        {
            methodText.setText(R.string.real_time_by_request);
        }
        else
        {
            methodText.setText(R.string.delay_15_mins);
        }

        // The adapter holds this same list, so onDataReceived changes it in place and then calls
        // notifyDataSetChanged.
        items = new Vector<MarketQuote2>();
        adapter = new WeekHighLowAdapter(this, items, settings);

        // Set up listview
        listView = (ListView) findViewById(R.id.list_view_week_high_low);
        ((MWinner) getApplication()).isLoggedIn();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        weekHighCheck = (CheckedTextView) findViewById(R.id.week_high);
        weekLowCheck = (CheckedTextView) findViewById(R.id.week_low);

        weekHighCheck.setChecked(true);

        weekHighCheck.setOnClickListener(this);
        weekLowCheck.setOnClickListener(this);

        // The first load always asks for page 1, with a loading dialog shown before the task runs.
        page = 1;

        // send request
        if (realTime)
        {
            requestTask = new RequestTask();
            loadingDialog.show();
            requestTask.execute(new String[] {"30",
                DataFeed.getWeekHLListUrl(settings.getLanguage(), category, sortCode, 20, page,
                    realtimeRequestType)});
        }
        else
        {
            requestTask = new RequestTask();
            loadingDialog.show();
            requestTask.execute(new String[] {"30",
                DataFeed.getWeekHLListUrl(settings.getLanguage(), category, sortCode, 20, page,
                    delayedRequestType)});
        }

        String layoutReq = AppUtils.getLayoutSuffix(this.getApplication(),
            settings.getLanguage(), false, true, true);
        String pageRequest = layoutReq + "52highlow";
        AppUtils.noopContext(this, pageRequest);
        super.setPageName(pageRequest);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        ((MWinner) getApplication()).isLoggedIn();

        // Negative positions are ignored.
        if (position < 0)
        {
            return;
        }

        MarketQuote2 item = adapter.getItem(position);

        Bundle bundle = new Bundle();
        bundle.putString("symbol", item.getKey());
        // The login state is read at click time, so a logged-in user goes to TeletextActivity and
        // anyone else to QuoteActivity, whatever realTime holds.
        Class<?> enterClazz = ((MWinner) this.getApplication()).isLoggedIn()
            ? TeletextActivity.class
            : QuoteActivity.class;

        AppUtils.startActivityWithExtras(this, enterClazz, false, bundle);
    }
}
