/*
 * Robolectric tests of the app's list screens against a StandInServer stub whose pages ListPages
 * registers. setUp writes preferences and app fields so the screens skip their setup steps and
 * reach the stub. It then ticks the stub market four times, and tearDown closes the stub. Each
 * test builds an activity and lets requests and main-looper work finish through settle. It then
 * compares row texts from the ListView's adapter with values from server.market or ListPages, and
 * checks server.log for the query the screen sent.
 */
package com.valletro.dzh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valletro.abci.hk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import stubs.ListPages;
import stubs.Market;
import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {
    /**
     * A new stub for each test; its log holds the requests received, newest last, which the tests
     * inspect.
     */
    private StandInServer server;
    private MWinner app;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer();
        ListPages.register(server);
        // portfolios is static, so it is emptied here to keep one test's portfolios out of the
        // next.
        ListPages.portfolios.clear();
        app = (MWinner) RuntimeEnvironment.getApplication();
        // theme and up/down colour chosen, as after their setup screens
        app.getSharedPreferences("MWinner", 0).edit().putInt("theme", 0).putInt("up_down_color", 0).commit();
        // The stub's host and port go in through these setters, so the screens' requests reach it.
        app.setUserName("127.0.0.1");
        app.setSourceType(server.port());
        // the URLs StartActivity stores after the version handshake
        app.setServerAddress("http://logon.quotes.example/product/QWMobile/login/login.ashx");
        app.setDeviceId("http://www.quotes.example/apps/data/iphone/GetDelayTop20CDF.ashx");
        app.setAppVersion("http://www.quotes.example/apps/data/iphone/GetDelayQuoteCDF.ashx");
        app.setAuthToken("http://www.quotes.example/apps/data/iphone/GetStockSearch.ashx");
        for (int i = 0; i < 4; i++) {
            server.market.tick();
        }
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Forty rounds of a 20 ms sleep followed by an idle of the main looper, about 0.8 s. Replies
     * from background threads get time to be posted and then run, which a single idle would miss
     * when a reply comes late.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The screens read their arguments from the "bundle" extra; row passes null here for page 0.
     */
    private static Intent with(Class<?> screen, Bundle b) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("bundle", b);
    }

    /** The text of one view of every row the list shows (header rows, which lack it, skipped). */
    private static List<String> column(ListView list, int id) {
        // getView with a null convertView builds a fresh row for each position, so rows off screen
        // are read as well. Header rows lack the id, findViewById gives null and they are skipped.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView t = list.getAdapter().getView(i, null, list).findViewById(id);
            if (t != null) {
                texts.add(t.getText().toString());
            }
        }
        return texts;
    }

    /**
     * Codes are zero-padded to five digits as the lists show them, e.g. "5" becomes "00005"; a
     * non-numeric code would make parseInt throw.
     */
    private List<String> codesSortedBy(Comparator<Market.Security> order) {
        List<String> codes = new ArrayList<>();
        server.market.inMarket("HK").stream().sorted(order).forEach(s -> codes.add(String.format("%05d", Integer.parseInt(s.code))));
        return codes;
    }

    /**
     * The intent's target is checked first so a wrong navigation fails here; building the screen
     * from that intent keeps its extras.
     */
    private static <T extends Activity> T start(Intent next, Class<T> screen) throws InterruptedException {
        assertEquals(screen.getName(), next.getComponent().getClassName());
        T a = Robolectric.buildActivity(screen, next).setup().get();
        settle();
        return a;
    }

    @Test
    public void hkTop20ShowsTheListSortedAsAskedAndReloadsOnANewSort() throws Exception {
        HKTopActivity a = Robolectric.buildActivity(HKTopActivity.class, new Intent()).setup().get();
        settle();
        ListView list = a.findViewById(R.id.list_view_hktop);
        // Negating turnover makes the ascending comparator put the largest turnover first, the
        // screen's default order.
        assertEquals(codesSortedBy(Comparator.comparingDouble(s -> -s.turnover)), column(list, R.id.text_view_code));
        Market.Security first = server.market.get(column(list, R.id.text_view_code).get(0));
        assertEquals(String.format(Locale.ROOT, "%.2f", first.price), column(list, R.id.text_view_last).get(0));

        // under the turnover sort a tap on the last column header swaps turnover for % change, without a reload
        int asked = server.log.size();
        a.findViewById(R.id.text_view_last_column).performClick();
        // The row is built again after the tap so its views reflect the new column.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.INVISIBLE, row.findViewById(R.id.text_view_turnover).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.layout_change).getVisibility());
        assertEquals(a.getString(R.string.table_pct_chg), ((TextView) a.findViewById(R.id.text_view_last_column)).getText().toString());
        assertEquals(asked, server.log.size());

        // "% down" asks for category B and shows the biggest fall first
        a.findViewById(R.id.horizontal_btn_03).performClick();
        settle();
        assertTrue(server.log.get(server.log.size() - 1).contains("market_id=1&categoryID=B"));
        // Ascending change percent puts the biggest fall first, e.g. -3.1 before -0.4.
        assertEquals(codesSortedBy(Comparator.comparingDouble(Market.Security::changePercent)), column(list, R.id.text_view_code));
    }

    @Test
    public void watchListShowsSavedCodesAndEditsAreSavedAndReloaded() throws Exception {
        // Codes are saved unpadded and comma-separated; the screen shows them padded and in saved
        // order, not sorted.
        app.getSharedPreferences("MWinner", 0).edit().putString("portfolio_codes", "700,5,388").commit();
        MyPortfolioActivity portfolio = Robolectric.buildActivity(MyPortfolioActivity.class, new Intent()).setup().get();
        settle();
        ListView list = portfolio.findViewById(R.id.list_view_stock);
        assertEquals(Arrays.asList("00700", "00005", "00388"), column(list, R.id.text_view_code));
        assertEquals(String.format(Locale.ROOT, "%.2f", server.market.get("5").price), column(list, R.id.text_view_last).get(1));

        // edit: drag the first row onto the last, then delete the (new) first row
        portfolio.findViewById(R.id.button_edit).performClick();
        // The edit screen is taken from the next started activity; it was started for a result,
        // which receives the result later.
        MyPortfolioEditActivity edit = start(shadowOf(portfolio).getNextStartedActivity(), MyPortfolioEditActivity.class);
        ListView rows = edit.findViewById(R.id.list_view_stock);
        // A long click on row 0 begins the drag and an ACTION_UP at the middle of row 2 drops it
        // there, turning 700,5,388 into 5,388,700. Deleting the new first row then leaves 388,700.
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
        View last = rows.getChildAt(2);
        long t = SystemClock.uptimeMillis();
        rows.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, last.getTop() + last.getHeight() / 2, 0));
        rows.getChildAt(0).findViewById(R.id.button_delete).performClick();
        ((AlertDialog) edit.currentDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("388,700", app.getSharedPreferences("MWinner", 0).getString("portfolio_codes", null));

        // back on the watch list the saved order is fetched again
        shadowOf(portfolio).receiveResult(shadowOf(portfolio).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        settle();
        assertEquals(Arrays.asList("00388", "00700"), column(list, R.id.text_view_code));
        assertTrue(server.log.get(server.log.size() - 1).contains("Symbol=388,700"));
    }

    @Test
    public void stockSearchListsMatchesAndAddsOneToTheWatchList() throws Exception {
        Bundle b = new Bundle();
        b.putBoolean("add_stock", true);
        // With add_stock set the rows carry an add button.
        StocksFinderActivity a = Robolectric.buildActivity(StocksFinderActivity.class, with(StocksFinderActivity.class, b)).setup().get();
        EditText input = a.findViewById(R.id.edit_text_input);
        ListView list = a.findViewById(R.id.list_view_stock);
        input.setText("h");
        // Releasing Enter starts the search for the typed text.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        settle();
        assertEquals(Arrays.asList("HSBC Holdings", "HK Exchanges", "China Mobile", "CK Hutchison"), column(list, R.id.text_view_name));

        // Row 1's add button saves its code; nothing was saved before, so the list becomes just
        // "388".
        list.getAdapter().getView(1, null, list).findViewById(R.id.button_add).performClick();
        assertEquals("388", app.getSharedPreferences("MWinner", 0).getString("portfolio_codes", null));

        // a code finds that one stock; a word matching nothing empties the list
        input.setText("0700");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        settle();
        assertEquals(Arrays.asList("00700"), column(list, R.id.text_view_code));
        input.setText("zzz");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        settle();
        // No match leaves the adapter with no rows at all, header rows included.
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void serverPortfolioListOpensItsHoldings() throws Exception {
        // Portfolio 101 gets two holdings and 102 none.
        ListPages.Portfolio tech = new ListPages.Portfolio("101", "Tech");
        tech.holdings.put("700", new double[] {300.0, 1000});
        tech.holdings.put("388", new double[] {290.0, 200});
        ListPages.portfolios.put("101", tech);
        ListPages.portfolios.put("102", new ListPages.Portfolio("102", "Banks"));

        PortfolioAnywhereActivity a = Robolectric.buildActivity(PortfolioAnywhereActivity.class, new Intent()).setup().get();
        settle();
        ListView list = a.findViewById(R.id.list_view_portfolio_anywhere);
        // The adapter holds one row beyond the portfolios, so only the first rows are compared;
        // after the delete, one portfolio still gives a count of 2.
        assertEquals(Arrays.asList("Tech", "Banks"), column(list, R.id.text_view_name).subList(0, 2));

        // Tapping the first portfolio opens its detail screen, whose first request carries
        // datatype=2.
        list.performItemClick(list.getChildAt(0), 0, 0);
        PortfolioAnywhereDetailActivity d = start(shadowOf(a).getNextStartedActivity(), PortfolioAnywhereDetailActivity.class);
        assertTrue(server.log.get(server.log.size() - 1).contains("datatype=2"));
        assertEquals("Tech", ((TextView) d.findViewById(R.id.layout_chart_header).findViewById(R.id.text_view_name)).getText().toString());
        ListView holdings = d.findViewById(R.id.list_view_portfolio_anywhere_detail);
        // Holdings show as padded codes with a ".HK" suffix.
        assertEquals(Arrays.asList("00700.HK", "00388.HK"), column(holdings, R.id.text_view_symbol));
        // the asset allocation tab asks for the portfolio's summary (datatype 3), not its news (4)
        d.findViewById(R.id.checked_text_view_asset_allocation).performClick();
        settle();
        assertTrue(server.log.get(server.log.size() - 1).contains("datatype=3"));
        assertEquals("Tech", ((TextView) d.findViewById(R.id.layout_chart_header).findViewById(R.id.text_view_name)).getText().toString());

        // edit mode: deleting a portfolio asks the server and drops the row once it answers 1
        a.findViewById(R.id.button_edit).performClick();
        // Row 1 is portfolio 102. Confirming the dialog sends the delete, and the stub's reply
        // removes it from ListPages.portfolios.
        list.getAdapter().getView(1, null, list).findViewById(R.id.button_delete).performClick();
        ((AlertDialog) a.currentDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(Arrays.asList("101"), new ArrayList<>(ListPages.portfolios.keySet()));
        assertEquals(Arrays.asList("Tech"), column(list, R.id.text_view_name).subList(0, 1));
        assertEquals(2, list.getAdapter().getCount());
    }

    /** Starts the screen and gives the text of one view in the first list row that has it. */
    private static String first(Class<? extends Activity> screen, int page, int list, int id) throws InterruptedException {
        return text(row(screen, page, list, id), id);
    }

    /**
     * page_id 0 passes a null bundle, so the screen gets no arguments. Returns the first row
     * having the view, or null when none has it, in which case text throws.
     */
    private static View row(Class<? extends Activity> screen, int page, int list, int id) throws InterruptedException {
        Bundle b = new Bundle();
        b.putInt("page_id", page);
        ListView l = Robolectric.buildActivity(screen, with(screen, page == 0 ? null : b)).setup().get().findViewById(list);
        settle();
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            View row = l.getAdapter().getView(i, null, l);
            if (row.findViewById(id) != null) {
                return row;
            }
        }
        return null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void marketListScreensShowTheStandInsRows() throws Exception {
        String hsbc = String.format(Locale.ROOT, "%.2f", server.market.get("5").price);
        assertEquals("EUR/USD", first(ForexActivity.class, 0, R.id.list_view_forex, R.id.forex_desp));
        // These literal values are the stub pages' first rows.
        assertEquals("2030.50", first(CommoditiesActivity.class, 0, R.id.list_view_commodities, R.id.commodities_bid));
        assertEquals("40.30", first(ADRActivity.class, 0, R.id.list_view_adr, R.id.text_view_u_share_price));
        assertEquals("101.50", first(AHActivity.class, 0, R.id.list_view_a_h, R.id.text_view_a_share_price));
        assertEquals("Alpha Capital", first(SponsorPerformanceActivity.class, 0, R.id.list_view_sponsor_performance,
                R.id.text_view_sponsor_performance_name));
        // industry top ten and the industry constituents open on the first industry (Banks: HSBC)
        assertEquals(hsbc, first(IndustryTopTenActivity.class, 0, R.id.list_view_stock, R.id.text_view_last));
        // The page_id picks which constituents list opens, e.g. page 10 leads with 02800.
        assertEquals(hsbc, first(ConstituentsActivity.class, 9, R.id.list_view_stock, R.id.text_view_last));
        assertEquals("00005", first(ConstituentsActivity.class, 8, R.id.list_view_stock, R.id.text_view_code));
        assertEquals("02800", first(ConstituentsActivity.class, 10, R.id.list_view_stock, R.id.text_view_code));
        // the 52-week-high list shows a stock at its session high
        View high = row(WeekHighLowActivity.class, 0, R.id.list_view_week_high_low, R.id.text_view_code);
        Market.Security s = server.market.get(text(high, R.id.text_view_code));
        // The high is shown with three decimals where the last price uses two.
        assertEquals(String.format(Locale.ROOT, "%.3f", s.high), text(high, R.id.text_view_high));
    }

    @Test
    public void bullishLivePicksOpenTheirSideAndTheAnimationStops() throws Exception {
        // The saved signal direction is set before the screen reads it.
        app.getSharedPreferences("MWinner", 0).edit().putInt("signal_direction", 1).commit();
        InvestmentAdviseActivity a = Robolectric.buildActivity(InvestmentAdviseActivity.class, new Intent()).setup().get();
        a.findViewById(R.id.layout_bullish).performClick();
        // the live-picks request ends here: a reply posted later would run in the next test's set-up, before its application
        a.requestTask.get();
        org.robolectric.shadows.ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs queued main-looper tasks one at a time. The cap of 50 makes an animation that never
        // stops fail the isIdle check instead of hanging the test.
        for (int i = 0; i < 50 && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
        // the animator has stopped re-posting itself, the bullish side fully open
        assertTrue(looper.isIdle());
        assertEquals(0, a.findViewById(R.id.view_bullish_space_top).getLayoutParams().height);
        // 35 dp converted to pixels with the display density, e.g. 35 at density 1.0 or 70 at 2.0;
        // the cast drops any fraction.
        int spaceHeight = (int) android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, 35,
                a.getResources().getDisplayMetrics());
        assertEquals(spaceHeight, a.findViewById(R.id.view_bullish_space_bottom).getLayoutParams().height);
    }
}
