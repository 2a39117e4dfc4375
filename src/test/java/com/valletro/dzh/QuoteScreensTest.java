package com.valletro.dzh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.valletro.abci.hk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Market;
import stubs.NewsPages;
import stubs.QuotePages;
import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class QuoteScreensTest {
    /**
     * Made new in every setUp and closed in tearDown, so each test starts with an empty request
     * log.
     */
    private StandInServer server;
    private MWinner app;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer();
        // Pages are registered before any screen is built, since the screens request them as soon
        // as they are set up.
        QuotePages.register(server);
        NewsPages.register(server);
        app = (MWinner) RuntimeEnvironment.getApplication();
        // theme and up/down colour chosen, as after their setup screens
        app.getSharedPreferences("MWinner", 0).edit().putInt("theme", 0).putInt("up_down_color", 0).commit();
        app.setUserName("127.0.0.1");
        app.setSourceType(server.port());
        app.setServerAddress("http://www.quotefeed.example/");
        // the page addresses StartActivity keeps from the version reply
        app.setClientId("http://www.quotefeed.example/apps/data/iphone/GetDelayQuoteCDF.ashx");
        app.setSessionKey("http://www.quotefeed.example/apps/data/iphone/GetDelayNewsHeadline.ashx");
        app.setMarket("http://www.quotefeed.example/apps/data/iphone/GetDelayNewsContent.ashx");
        app.setSessionId("http://charts.quotefeed.example/servlet/Charts");
    }

    @After
    public void tearDown() {
        // Closing here, even after a failed test, keeps a server from one test from serving the
        // next.
        server.close();
    }

    /**
     * The screens read their arguments from a Bundle stored under the "bundle" extra, not from
     * top-level extras; with(QuoteActivity.class, "symbol", "5") gives an intent whose bundle maps
     * "symbol" to "5".
     */
    private static Intent with(Class<?> screen, String key, String value) {
        Bundle b = new Bundle();
        b.putString(key, value);
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("bundle", b);
    }

    /** Lets the screen's request run on its background thread until the result has been shown (loading dialog gone). */
    private static void settle(BaseActivity a) throws InterruptedException {
        // At least 5 rounds (about 50 ms) pass before a closed dialog counts as done, giving the
        // request time to start and show it; after 500 rounds (about 5 s) the wait ends anyway and
        // the asserts report the failure. Idling the main looper runs the result the background
        // thread posted.
        for (int i = 0; i < 500 && (i < 5 || a.loadingDialog.isShowing()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void hkQuoteShowsPriceAndChangeFromTheFeed() throws Exception {
        // Ticks happen before the screen opens, so the fetched quote already carries the moved
        // price and the expected strings can be read from the same Security afterwards.
        server.market.tick();
        server.market.tick(); // HSBC one tick up
        Market.Security hsbc = server.market.get("5");
        QuoteActivity a = Robolectric.buildActivity(QuoteActivity.class, with(QuoteActivity.class, "symbol", "5")).setup().get();
        settle(a);
        // The whole log is the failure message, so a mismatch shows every request made; the query
        // carries the symbol unpadded, as passed.
        assertTrue(server.log.toString(), server.log.get(0).contains("GetDelayQuoteCDF.ashx?ls=1&Symbol=5&DataType=1"));
        assertEquals(hsbc.name, text(a, R.id.text_view_name));
        assertEquals(String.format("%.3f", hsbc.price), text(a, R.id.text_view_last_price));
        // A rise is written with an explicit "+" on both parts: three decimals for the change, two
        // for the percent.
        assertEquals(String.format("+%.3f(+%.2f%%)", hsbc.change(), hsbc.changePercent()), text(a, R.id.text_view_rise_drop));
        assertEquals(String.format("%.3f-%.3f", hsbc.low, hsbc.high), text(a, R.id.text_view_low_high));
        // The bid and ask checks expect exactly one tick below and above the last price.
        assertEquals(String.format("%.3f", hsbc.price - hsbc.tick), text(a, R.id.text_view_bid_price));
        assertEquals(String.format("%.3f", hsbc.price + hsbc.tick), text(a, R.id.text_view_ask_price));

        // a warrant (Tencent call: 10 a share over strike 300) shows its change % too, and a fall has no sign
        QuoteActivity w = Robolectric.buildActivity(QuoteActivity.class, with(QuoteActivity.class, "symbol", "12345")).setup().get();
        settle(w);
        Market.Security tencent = server.market.get("700"); // one tick down
        // Worked example: price 310 and prevClose 320 give last 1.0 and prev 2.0, so the change is
        // -1.000 and the percent -50.00, shown "-1.000(-50.00%)"; the minus comes from the number
        // itself, with no sign added.
        double last = (tencent.price - 300) / 10, prev = (tencent.prevClose - 300) / 10;
        assertEquals(String.format("%.3f(%.2f%%)", last - prev, (last - prev) / prev * 100), text(w, R.id.text_view_rise_drop));
    }

    @Test
    public void aShareAndUsQuotesShowTheFeedValues() throws Exception {
        server.market.tick(); // SPD Bank one tick up
        Market.Security spd = server.market.get("600000");
        // Built without extras; the code arrives through onSearch as an int, the way the num pad
        // passes it.
        AQuoteActivity sh = Robolectric.buildActivity(AQuoteActivity.class).setup().get();
        sh.onSearch(600000); // the code entered on the num pad
        settle(sh);
        assertEquals(spd.name, text(sh, R.id.text_view_name));
        // This screen uses grouping and one to three decimals, so 1234.5 shows as "1,234.5",
        // unlike the fixed three decimals on the other screens.
        assertEquals(new java.text.DecimalFormat("#,##0.0##").format(spd.price), text(sh, R.id.text_view_last_price));
        // %+ signs both parts whichever way the price moved, and the percent here keeps three
        // decimals.
        assertEquals(String.format("%+.3f(%+.3f%%)", spd.change(), spd.changePercent()), text(sh, R.id.text_view_rise_drop));

        server.market.tick(); // Apple one tick up
        Market.Security aapl = server.market.get("AAPL");
        USQuote2Activity us = Robolectric.buildActivity(USQuote2Activity.class, with(USQuote2Activity.class, "symbol", "AAPL")).setup().get();
        settle(us);
        // The input field shows the symbol with ".US" appended.
        assertEquals("AAPL.US", ((TextView) us.findViewById(R.id.edit_text_input)).getText().toString());
        assertEquals(aapl.name, text(us, R.id.text_view_name));
        assertEquals(String.format("%.3f", aapl.price), text(us, R.id.text_view_last_price));
        assertEquals(String.format("+%.3f(+%.2f%%)", aapl.change(), aapl.changePercent()), text(us, R.id.text_view_rise_drop));
        // the older US screen opens on the symbol the newer one saved
        USQuoteActivity us1 = Robolectric.buildActivity(USQuoteActivity.class).setup().get();
        settle(us1);
        assertEquals(String.format("%.3f", aapl.price), text(us1, R.id.text_view_last_price));
    }

    @Test
    public void stockChartUrlFollowsSavedChartSettings() throws Exception {
        // 1-month period (menu id 5) saved by the period bar; chart type never chosen (candle, type 1)
        app.getSharedPreferences("MWinnerChart", 0).edit().putInt("hk_menu_period", 5).commit();
        StockChartActivity a = Robolectric.buildActivity(StockChartActivity.class, with(StockChartActivity.class, "symbol", "700")).setup().get();
        // The 320 and 240 passed here come back in the chart URL as chartwidth and chartheight.
        a.onViewSizeChanged(320, 240);
        android.webkit.WebView chart = (android.webkit.WebView) a.findViewById(R.id.webView_chart);
        // The chart is loaded as HTML text through loadDataWithBaseURL, so the chart URL is looked
        // for inside that text.
        String html = shadowOf(chart).getLastLoadDataWithBaseURL().data;
        // logged out, period 5 is asked for as its delayed counterpart 45
        assertTrue(html, html.contains("http://charts.quotefeed.example/servlet/Charts?com=100&fontsize=12&15MinDelay=T"
                + "&titlestyle=7&vol=0&stockid=000700.HK&period=45&lang=3&scheme=3&chartwidth=320&chartheight=240&type=1"));
    }

    @Test
    public void companyNewsListOpensTheArticle() throws Exception {
        Market.Security hsbc = server.market.get("5");
        CompanyNewsListActivity list = Robolectric.buildActivity(CompanyNewsListActivity.class,
                with(CompanyNewsListActivity.class, "symbol", "5")).setup().get();
        settle(list);
        // Unlike the quote request, the news request pads the symbol to five digits ("00005").
        assertTrue(server.log.get(0), server.log.get(0).contains("GetDelayNewsHeadline.ashx?SourceID=") && server.log.get(0).contains("&CategoryID=61&PageNo=1&PageSize=10&Language=en&Symbol=00005"));
        android.widget.ListView rows = (android.widget.ListView) list.findViewById(R.id.list_view_news_list);
        assertEquals(4, rows.getAdapter().getCount()); // a story a day for four days
        View row = rows.getAdapter().getView(1, null, rows);
        // Locale.US keeps a decimal point whatever the default locale; row 1's headline is built
        // from prevClose.
        String title = String.format(java.util.Locale.US, "%s (5) closed at %.2f", hsbc.name, hsbc.prevClose);
        assertEquals(title, ((TextView) row.findViewById(R.id.text_view_headline)).getText().toString());

        // The click goes to row 1, and the intent it starts is then used to build the article
        // screen, as the system would.
        rows.performItemClick(row, 1, 1);
        Intent open = shadowOf(list).getNextStartedActivity();
        CompanyNewsContentActivity article = Robolectric.buildActivity(CompanyNewsContentActivity.class, open).setup().get();
        settle(article);
        android.webkit.WebView page = (android.webkit.WebView) article.findViewById(R.id.web_view);
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        // The article must hold both the headline and a line with the current last price.
        assertTrue(html, html.contains(title) && html.contains(String.format(java.util.Locale.US, "%s last %.2f", hsbc.name, hsbc.price)));
    }
}
