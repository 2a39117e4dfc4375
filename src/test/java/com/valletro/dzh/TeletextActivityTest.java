package com.valletro.dzh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Proxy;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.valletro.abci.hk.R;
import com.valletro.android.view.AskQueueView;
import com.valletro.android.view.BidQueueView;
import com.valletro.android.view.TradeItemView;

import app.common.ChartSettingsStore;
import app.common.ResourceMappings;
import app.quote.ChartSettings;
import app.quote.ViewState;

import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.Market;
import stubs.PushServer;

@RunWith(RobolectricTestRunner.class)
public class TeletextActivityTest {

    private PushServer push;
    /**
     * Kept so tearDown can pause the screen; it stays null in the demo-page test, which never
     * builds TeletextActivity.
     */
    private ActivityController<TeletextActivity> controller;

    @Before
    public void setUp() throws Exception {
        push = new PushServer().useAsProxy();
        MWinner app = (MWinner) RuntimeEnvironment.getApplication();
        // As StartActivity.updateProxy off Wi-Fi: the system proxy is the app's route out.
        app.setUserName(Proxy.getDefaultHost());
        app.setSourceType(Proxy.getDefaultPort());
        // As BaseActivity's login result (request 13) with access level 3.
        ChartSettings account = new ChartSettings();
        // Access level 3 is set through setSelectedIndex; the registration test lowers the same
        // object to 2.
        account.setSelectedIndex(3);
        app.setLoggedIn(true);
        app.setUserInfo(account);
        // As the first-run theme and up/down colour screens.
        ViewState settings = ChartSettingsStore.loadViewState(app);
        settings.setTheme(0);
        // The theme and the up/down colour are saved by separate calls from the same ViewState.
        ChartSettingsStore.saveTheme(app, settings);
        settings.setUpDownColor(0);
        ChartSettingsStore.saveSettings(app, settings);
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause();
        }
        push.close();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 100 rounds, each a 50 ms sleep and 100 ms of looper time so delayed posts fire; it
        // returns without failing after about 5 s.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static String f(double v) {
        // Locale.US with three decimals, so 12.3 becomes "12.300" in any default locale.
        return String.format(Locale.US, "%.3f", v);
    }

    @Test
    public void brokersTabSubscribesAndShowsThePushedQuoteQueueAndBrokers() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("symbol", "5");
        controller = Robolectric.buildActivity(TeletextActivity.class, new Intent().putExtra("bundle", bundle)).setup();
        TeletextActivity activity = controller.get();
        await(() -> push.log.contains("L#E#000005"));
        // Through the proxy to the push host by name (no local DNS look-up of it).
        assertEquals("CONNECT mpush2.quotes.example:443 HTTP/1.1", push.log.get(0));

        // A tap where the quote tab's Add is reaches Add (not the Tabs toggle) and keeps the code in My Portfolio.
        View add = activity.findViewById(R.id.button_add);
        int[] at = new int[2];
        add.getLocationInWindow(at);
        // A down and an up sent through the decor view at Add's centre in window coordinates let
        // hit-testing pick the target, which performClick would skip.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            activity.getWindow().getDecorView().dispatchTouchEvent(
                    MotionEvent.obtain(0, 0, action, at[0] + add.getWidth() / 2f, at[1] + add.getHeight() / 2f, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.add_to_my_portfolio), ShadowToast.getTextOfLatestToast());
        // Favourites are kept as int codes.
        assertTrue(ChartSettingsStore.loadViewState(activity).getFavoriteCodes().contains(5));

        // The dual tab adds the second code, 388 until the user picks one.
        activity.findViewById(ResourceMappings.teletextButtonIds[2]).performClick();
        await(() -> push.log.contains("T#E#000388"));
        assertTrue(push.log.toString(), push.log.contains("L#E#000388"));

        // Button 4 is the brokers tab; the test waits for its B line and then checks that a T line
        // was sent too.
        activity.findViewById(ResourceMappings.teletextButtonIds[4]).performClick();
        await(() -> push.log.contains("B#E#000005"));
        assertTrue(push.log.toString(), push.log.contains("T#E#000005"));
        // The tick comes after the subscriptions so the pushed update reaches the screen.
        push.tick();
        Market.Security hsbc = push.market.get("5");
        TextView last = activity.findViewById(R.id.text_view_last_price);
        await(() -> f(hsbc.price).equals(last.getText().toString()));

        // Checked again after the wait, so a timeout fails with both values shown.
        assertEquals(f(hsbc.price), last.getText().toString());
        assertEquals(f(hsbc.price - hsbc.tick), ((TextView) activity.findViewById(R.id.text_view_bid_price)).getText().toString());
        BidQueueView bids = activity.findViewById(R.id.quote_item_bid);
        // Up to three decimals with trailing zeros dropped, so 62.35 shows as "62.35", not f's
        // "62.350".
        String bestBid = new java.text.DecimalFormat("#,##0.###").format(hsbc.price - hsbc.tick);
        // Row 0 of the bid ladder is the best bid price and its volume.
        assertArrayEquals(new String[] {bestBid, "2000"}, bids.getBidQueueRow(0));
        // The bid broker queue: the best-bid level, then the pushed broker ids.
        String drawn = drawn(activity.findViewById(R.id.layout_broker_bid_queue));
        // The first "#" field of the pushed queues holds the bid broker ids, separated by ";".
        String[] brokers = PushServer.queues(hsbc).split("#")[0].split(";");
        // The drawing must start with the best bid and the first two brokers; brokers[3] must
        // appear somewhere, and brokers[2] is not checked.
        assertTrue(drawn, drawn.startsWith(bestBid + "|" + brokers[0] + "|" + brokers[1] + "|") && drawn.contains(brokers[3]));

        // The bid/ask tab: the broker queue is dropped, the cached quote, ladders and trades are shown in full.
        activity.findViewById(ResourceMappings.teletextButtonIds[1]).performClick();
        await(() -> push.log.contains("D#B#000005"));
        push.tick();
        TextView bidAskLast = activity.findViewById(R.id.text_view_last_price);
        await(() -> f(hsbc.price).equals(bidAskLast.getText().toString()));
        assertEquals(f(hsbc.price), bidAskLast.getText().toString());
        String bestAsk = new java.text.DecimalFormat("#,##0.###").format(hsbc.price + hsbc.tick);
        assertArrayEquals(new String[] {bestAsk, "2000"}, ((AskQueueView) activity.findViewById(R.id.quote_item_ask)).getBidQueueRow(0));
        // Column 1 of the first trade row is its price.
        assertEquals(f(hsbc.price), ((TradeItemView) activity.findViewById(R.id.quote_item_record)).getRow(0)[1]);
    }

    @Test
    public void anUnknownCodeIsDroppedAndTheScreenGoesBack() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("symbol", "5");
        controller = Robolectric.buildActivity(TeletextActivity.class, new Intent().putExtra("bundle", bundle)).setup();
        TeletextActivity activity = controller.get();
        await(() -> push.log.contains("L#E#000005"));
        // As the number pad does; the stand-in answers a code it does not know with a blank name.
        activity.onSearch(9999);
        await(() -> push.log.contains("D#L#009999"));
        assertEquals(activity.getString(R.string.incorrect_code), ShadowToast.getTextOfLatestToast());
        // The unknown code is kept out of the recent codes, leaving only 5.
        assertEquals(Arrays.asList(5), ChartSettingsStore.loadViewState(activity).getRecentCodes());
        // The line just before the drop is a new subscription to 000005, so the screen goes back
        // to the code it showed before.
        assertEquals("L#E#000005", push.log.get(push.log.lastIndexOf("D#L#009999") - 1));
    }

    @Test
    public void demoPagesMoveTheTitleAndStopAtTheFirstPage() {
        // As StartActivity once the server list is in.
        ((MWinner) RuntimeEnvironment.getApplication()).setServerAddress("http://logon.quotes.example/product/QWMobile/login/login.ashx");
        TeletextDemoActivity demo = Robolectric.buildActivity(TeletextDemoActivity.class).setup().get();
        TextView title = demo.findViewById(R.id.text_view_title);
        demo.findViewById(R.id.button_demo_right).performClick();
        assertEquals(demo.getString(ResourceMappings.teletextPageTitles[1]), title.getText().toString());
        demo.findViewById(R.id.button_demo_left).performClick();
        // Two steps left from page 1 reach page 0 and then stay there, since paging stops at the
        // first page.
        demo.findViewById(R.id.button_demo_left).performClick();
        assertEquals(demo.getString(ResourceMappings.teletextPageTitles[0]), title.getText().toString());
    }

    @Test
    public void demoRegisterAtLevelTwoOpensOnlyTheRegistrationPage() {
        ((MWinner) RuntimeEnvironment.getApplication()).getUserInfo().setSelectedIndex(2);
        Bundle bundle = new Bundle();
        bundle.putString("symbol", "5");
        controller = Robolectric.buildActivity(TeletextActivity.class, new Intent().putExtra("bundle", bundle)).setup();
        TeletextActivity activity = controller.get();
        activity.findViewById(ResourceMappings.teletextButtonIds[1]).performClick();
        activity.findViewById(R.id.button_demo_reg).performClick();
        org.robolectric.shadows.ShadowActivity shadow = shadowOf(activity);
        assertEquals(Intent.ACTION_VIEW, shadow.getNextStartedActivity().getAction());
        // The second call returns null, so the registration button started exactly one activity.
        assertEquals(null, shadow.getNextStartedActivity());
    }

    /** The texts a view draws, each followed by "|". */
    private static String drawn(View view) {
        StringBuilder texts = new StringBuilder();
        // A fixed 480 by 800 layout gives the view and its children a size before drawing.
        view.layout(0, 0, 480, 800);
        // Only the drawText(String, float, float, Paint) overload is captured; text drawn through
        // the other overloads is not collected.
        view.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.append(text).append('|');
            }
        });
        return texts.toString();
    }
}
