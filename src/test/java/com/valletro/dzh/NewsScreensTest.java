/*
 * Runs the news, login, IPO and power-saving screens under Robolectric against a local
 * StandInServer whose NewsPages answers news, login and IPO requests from its Market. setUp points
 * MWinner at the server through its user-name and source-type slots, fills the headline and
 * content URL slots, and saves a chosen theme and up/down colour through ChartSettingsStore. Each
 * test builds a screen and lets the main looper settle so replies are applied. It then checks the
 * rows or HTML shown against the market, and the requests against server.log in the order they
 * were sent.
 */
package com.valletro.dzh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.app.AlertDialog;
import android.widget.TextView;

import com.valletro.abci.hk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.common.AppUtils;
import app.common.ChartSettingsStore;
import app.quote.ChartSettings;
import com.valletro.android.DataFeed;
import com.valletro.enterprise.EnterpriseDisclaimerActivity;
import app.quote.Annotation;
import app.quote.ViewState;
import java.time.LocalDate;
import java.util.Locale;

import stubs.Market;
import stubs.NewsPages;
import stubs.StandInServer;
import stubs.StartPages;

@RunWith(RobolectricTestRunner.class)
public class NewsScreensTest {
    private StandInServer server;
    private NewsPages pages;
    private MWinner app;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer();
        pages = NewsPages.register(server);
        app = (MWinner) RuntimeEnvironment.getApplication();
        app.setUserName("127.0.0.1");
        app.setSourceType(server.port());
        // The URL slots StartActivity fills after its version check.
        app.setServerAddress("http://logon.quotefeed.example/product/QWMobile/login/login.ashx");
        app.setSessionKey("http://www.quotefeed.example/apps/data/iphone/GetDelayNewsHeadline.ashx");
        app.setMarket("http://www.quotefeed.example/apps/data/iphone/GetDelayNewsContent.ashx");
        app.setAccountCode("http://www.quotefeed.example/apps/data/iphone/GetRTNewsHeadline.ashx");
        app.setLoginToken("http://www.quotefeed.example/apps/data/iphone/GetRTNewsContent.ashx");
        // Theme and up/down colour as chosen on first start (ThemeActivity / UpDownColorActivity).
        ViewState chosen = ChartSettingsStore.loadViewState(app);
        chosen.setTheme(0);
        chosen.setUpDownColor(0);
        ChartSettingsStore.saveTheme(app, chosen);
        ChartSettingsStore.saveSettings(app, chosen);
    }

    @After
    public void tearDown() {
        server.close();
    }

    private static Intent with(Class<?> screen, Bundle b) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("bundle", b);
    }

    private static void settle() throws InterruptedException {
        // Fifty rounds of a 20 ms sleep plus a main-looper idle, about 1 s, give background
        // replies time to post back.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void headlineListOpensTheStoryAndPagesOn() throws Exception {
        Bundle b = new Bundle();
        b.putString("source_id", "AAFN");
        b.putInt("category_id", 61);
        b.putString("title", "News");
        NewsHeadlineActivity list = Robolectric.buildActivity(NewsHeadlineActivity.class, with(NewsHeadlineActivity.class, b)).setup().get();
        settle();
        ListView lv = list.findViewById(R.id.list_view_news_headline);
        // 4 days x 11 securities = 44 stories: 25 and the "more" row, then the other 19 appended.
        assertEquals(26, lv.getAdapter().getCount());
        // The tap on row 25 sends the second request, PageNo=2, which is logged at index 1 after
        // the first page's request.
        lv.performItemClick(null, 25, 0);
        settle();
        assertEquals(44, lv.getAdapter().getCount());
        assertTrue(server.log.get(1).contains("PageNo=2"));

        // The tick happens before the story opens, so the story must show the price and volume
        // after the tick, fetched fresh.
        server.market.tick();
        Market.Security hsbc = server.market.get("5");
        lv.performItemClick(null, 0, 0);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(NewsContentActivity.class.getName(), next.getComponent().getClassName());
        NewsContentActivity story = Robolectric.buildActivity(NewsContentActivity.class, next).setup().get();
        settle();
        // The first headline has newsid 0, and its content request is the third one logged, after
        // the two headline pages.
        assertTrue(server.log.get(2).contains("NewsContent.ashx?SourceID=AAFN&newsid=0&"));
        // The story is read back from the HTML that the screen loads into its WebView with
        // loadDataWithBaseURL.
        String html = shadowOf((WebView) story.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data;
        // The price is formatted with two decimals in Locale.US.
        assertTrue(html, html.contains(String.format(Locale.US, "<b><font size=\"4\">HSBC Holdings (5) trades at %.2f", hsbc.price)));
        assertTrue(html, html.contains(String.format("volume %d.", hsbc.volume)));
        // Position 0: no previous story; next is the second headline of the list.
        assertEquals("----", ((TextView) story.findViewById(R.id.text_view_headline_prev)).getText().toString());
        // The next headline is the second story in the list, the one for code 388.
        assertTrue(((TextView) story.findViewById(R.id.text_view_headline_next)).getText().toString().startsWith("HK Exchanges (388)"));
    }

    /**
     * Types the user and password into a fresh login screen, taps login and settles; the screen it
     * returns may have finished or be showing a dialog.
     */
    private LoginActivity logIn(String user, String password) throws Exception {
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.edit_text_user_id)).setText(user);
        ((EditText) screen.findViewById(R.id.edit_text_password)).setText(password);
        screen.findViewById(R.id.button_login).performClick();
        settle();
        return screen;
    }

    @Test
    public void loginSendsTheSavedIdAndPasswordAndTheStandInJudgesThem() throws Exception {
        // The stand-in answers on plain HTTP; the logon holder names an https host.
        String logon = DataFeed.mEnterpriseLoginUrl;
        // DataFeed.mEnterpriseLoginUrl is static, so it is switched to http here and put back in
        // finally, leaving later tests the original value.
        DataFeed.mEnterpriseLoginUrl = logon.replace("https:", "http:");
        try {
            LoginActivity refused = logIn(NewsPages.USER, "wrong");
            assertFalse(app.isLoggedIn());
            // The first logged request carries username=demo and the AppUtils.md5Hex of the typed
            // password.
            assertTrue(server.log.get(0).contains("username=demo&password=" + AppUtils.md5Hex("wrong")));
            // A refused login finishes the screen and opens EnterpriseDisclaimerActivity.
            assertTrue(refused.isFinishing());
            assertEquals(EnterpriseDisclaimerActivity.class.getName(), shadowOf(refused).getNextStartedActivity().getComponent().getClassName());

            // Not activated: the activation dialog offers the address the server holds.
            logIn(NewsPages.INACTIVE_USER, NewsPages.PASSWORD);
            assertFalse(app.isLoggedIn());
            // ShadowDialog.getLatestDialog returns the last dialog shown in this test; its email
            // field is filled from the login reply.
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals("newbie@mail.example", ((EditText) dialog.findViewById(R.id.edit_text_email)).getText().toString());

            logIn(NewsPages.USER, NewsPages.PASSWORD);
            assertTrue(app.isLoggedIn());
            assertEquals("M1001", app.getUserInfo().getAccountId());
            // A good login fills the user info from the reply: account id M1001 and selected index
            // 2.
            assertEquals(2, app.getUserInfo().getSelectedIndex());
            // Saved by LoginActivity: a new start reads the id and the hashed password back.
            ChartSettings saved = ChartSettingsStore.loadChartSettings(app);
            // ChartSettings keeps the user id in its prefix and the hashed password in its suffix.
            assertEquals(NewsPages.USER, saved.getPrefix());
            assertEquals(AppUtils.md5Hex(NewsPages.PASSWORD), saved.getSuffix());
        } finally {
            DataFeed.mEnterpriseLoginUrl = logon;
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * page_id picks the IPO list: 35 is the list in its offer period and 37 the listed-performance
     * list, as the checks below show.
     */
    private IPOListActivity ipoPage(int pageId) throws Exception {
        Bundle b = new Bundle();
        b.putInt("page_id", pageId);
        IPOListActivity screen = Robolectric.buildActivity(IPOListActivity.class, with(IPOListActivity.class, b)).setup().get();
        settle();
        return screen;
    }

    @Test
    public void ipoListsShowTheOfferAndTheListedPerformance() throws Exception {
        ListView current = ipoPage(35).findViewById(R.id.list_view_ipo);
        assertEquals(2, current.getAdapter().getCount()); // the search header and the one IPO in its offer period
        View row = current.getAdapter().getView(1, null, current);
        assertEquals("Harbour Logistics", text(row, R.id.text_view_ipo_desp));
        assertEquals("4.20", text(row, R.id.text_view_ipo_price));
        // The fee is shown with a dollar sign and two decimals.
        assertEquals("$4242.00", text(row, R.id.text_view_ipo_fee));
        // The listing date is seven days after the test's today, so the page's dates follow the
        // current date at the time of the request.
        assertEquals(LocalDate.now().plusDays(7).toString(), text(row, R.id.text_view_listing_date));

        // Ticking before page 37 opens shows that the last price is read live from the market.
        server.market.tick();
        IPOListActivity listed = ipoPage(37);
        ListView lv = listed.findViewById(R.id.list_view_ipo);
        View header = lv.getAdapter().getView(0, null, lv);
        // Header row 0 states the 15-minute delay.
        assertEquals(listed.getString(R.string.delay_15_mins), text(header, R.id.text_view_method));
        assertEquals(String.format(Locale.US, "%.2f", server.market.get("700").price), text(lv.getAdapter().getView(1, null, lv), R.id.text_view_last_price));
        // Sorting by accumulated change puts HK Exchanges (x98 of its offer price) before Tencent (x86), then back.
        header.findViewById(R.id.ipo_sort_type_acc_perchange).performClick();
        assertEquals("HK Exchanges", text(lv.getAdapter().getView(1, null, lv), R.id.text_view_ipo_desp));
        // A second tap on the same header flips the order, so the 700 row comes first again.
        header.findViewById(R.id.ipo_sort_type_acc_perchange).performClick();
        assertEquals("Tencent", text(lv.getAdapter().getView(1, null, lv), R.id.text_view_ipo_desp));
    }

    @Test
    public void ipoCalendarListsThisMonthsEventsByDay() throws Exception {
        IPOCalendarActivity screen = Robolectric.buildActivity(IPOCalendarActivity.class).setup().get();
        settle();
        // Switches to the list view; the one logged request asks for the current year and an
        // unpadded month, such as month=3.
        screen.findViewById(R.id.checked_textview_list).performClick();
        settle();
        LocalDate today = LocalDate.now();
        assertTrue(server.log.get(0).endsWith("year=" + today.getYear() + "&month=" + today.getMonthValue()));
        // The event days of the stand-in's two IPOs still to list (offer start, end, listing) that fall in this month.
        java.util.TreeMap<String, Integer> days = new java.util.TreeMap<>();
        // The offer start, offer end and listing days of the two IPOs are -2, +2 and +7, then +5,
        // +9 and +14 days from today; days in another month are left out.
        for (LocalDate d : new LocalDate[] { today.minusDays(2), today.plusDays(2), today.plusDays(7), today.plusDays(5), today.plusDays(9), today.plusDays(14) }) {
            if (d.getMonth() == today.getMonth()) {
                // merge counts the events that share a day, so two on one date make one day header
                // with two rows.
                days.merge(d.toString(), 1, Integer::sum);
            }
        }
        ListView lv = screen.findViewById(R.id.list_view_ipo);
        int events = days.values().stream().mapToInt(Integer::intValue).sum();
        // The list has one header row per day plus one row per event, so six distinct days in this
        // month give 12 rows.
        assertEquals(days.size() + events, lv.getAdapter().getCount());
        // Row 0 is the first day's header, and its item text ends in ';' followed by the ISO date.
        assertTrue(((String) lv.getAdapter().getItem(0)).endsWith(";" + days.firstKey()));
    }

    @Test
    public void powerSavingChoiceSlowsTheIndicesPollOfTheNextScreen() throws Exception {
        PowerSavingModeActivity choice = Robolectric.buildActivity(PowerSavingModeActivity.class).setup().get();
        CheckBox box = choice.findViewById(R.id.check_box_power_saving_mode);
        assertFalse(box.isChecked());
        choice.findViewById(R.id.layout_power_saving_mode).performClick();
        assertTrue(ChartSettingsStore.loadViewState(app).isAutoRefresh());
        assertEquals(0, ChartSettingsStore.loadViewState(app).getTabIndex());
        // Read back by BaseActivity on the next screen with an indices bar: it polls every 25 s, not every 10 s.
        StartPages.register(server);
        // HomeActivity has the indices bar, and its first GetIndexCDF request is sent once at
        // start.
        Robolectric.buildActivity(HomeActivity.class).setup();
        settle();
        long polls = server.log.stream().filter(u -> u.contains("GetIndexCDF")).count();
        assertEquals(1, polls);
        // After 12 s of looper time, past the normal 10 s, no new poll has been sent.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(12));
        settle();
        assertEquals(polls, server.log.stream().filter(u -> u.contains("GetIndexCDF")).count());
        // Another 14 s, 26 s in all, passes 25 s, so exactly one more poll arrives.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(14));
        settle();
        assertEquals(polls + 1, server.log.stream().filter(u -> u.contains("GetIndexCDF")).count());
    }
}
