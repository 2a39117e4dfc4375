package com.valletro.dzh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.valletro.abci.hk.R;
import com.valletro.android.view.HomeTabMenuBar;

import app.common.ChartSettingsStore;

import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import stubs.Market;
import stubs.StandInServer;
import stubs.StartPages;

/** The start and the frame: StartActivity, SwitchActivity, first-run setup and HomeActivity against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartFlowTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Receivers registered without an export flag throw, as they do on a device for targetSdk 34.
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        server = new StandInServer().useAsProxy();
        StartPages.register(server);
        // A mobile network (with its type name), on which the app takes the system proxy: the stand-in.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        // newInstance leaves the type name unset, so it is written into the private field
        // directly.
        ReflectionHelpers.setField(info, "mTypeName", "MOBILE");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    @After
    public void tearDown() {
        server.close();
        // Cleared so the export-flag check does not carry over to other test classes run in the
        // same JVM.
        System.clearProperty("robolectric.validateReceiverExportFlags");
    }

    /** Runs background tasks and the main looper until cond holds or 10 s pass. */
    private static void await(BooleanSupplier cond) throws InterruptedException {
        // Ten-second deadline; on timeout it returns without failing, and the assertions that
        // follow report it. Each 20 ms pause gives background threads time before their posted
        // results are run.
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Starts the screen the last intent of from names (as the system would) and returns it set up. */
    private static <T extends Activity> T next(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent it returns, so a second next on the same
        // screen sees the next intent it started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        // Comparing class names makes a wrong route fail with both names in the message.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Keeps the last WebView that loaded a page, so the test can finish the off-screen ad-zone load. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Static so the test can reach it; it is shared across tests, which is why the test sets
         * it to null first.
         */
        static WebView last;
        @RealObject WebView real;

        @Implementation
        @Override
        protected void loadUrl(String url) {
            super.loadUrl(url);
            // Recorded after super.loadUrl, so getLastLoadedUrl already returns this url when the
            // test reads it.
            last = real;
        }
    }

    @Test
    @Config(shadows = RecordingWebView.class)
    public void startReachesSetupThenHome() throws Exception {
        RecordingWebView.last = null;
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        await(() -> RecordingWebView.last != null);
        // Request 0 must be the settings page and request 2 the device alert; request 1 is not
        // checked.
        assertTrue(server.log.get(0).contains("GetAppSetting.ashx"));
        assertTrue(server.log.get(2).contains("SetDeviceAlert.ashx"));
        assertEquals(1, ((MWinner) start.getApplication()).getQuoteLevel());
        // First run, no ad-zone cookie yet: the ad page sets one, and StartActivity keeps it and routes on.
        String adUrl = shadowOf(RecordingWebView.last).getLastLoadedUrl();
        CookieManager.getInstance().setCookie(adUrl, "zone=7");
        // The shadow WebView loads nothing, so onPageFinished is called by hand after the cookie
        // is set, as the page would have done.
        shadowOf(RecordingWebView.last).getWebViewClient().onPageFinished(RecordingWebView.last, adUrl);
        assertEquals("zone=7", ChartSettingsStore.loadCookie(start));

        // No theme yet: SwitchActivity opens theme setup, which chains to up/down colour and then to the main menu.
        ThemeActivity theme = next(next(start, SwitchActivity.class), ThemeActivity.class);
        theme.findViewById(R.id.radio_button_dark).performClick();
        theme.findViewById(R.id.button_change).performClick();
        UpDownColorActivity colour = next(theme, UpDownColorActivity.class);
        colour.findViewById(R.id.button_change).performClick();

        // Setup done: SwitchActivity starts MWinnerService (not logged in: no push feed) and opens HomeActivity.
        SwitchActivity router = next(colour, SwitchActivity.class);
        Intent service = shadowOf(router).getNextStartedService();
        // The service is created, given one start (startId 1) so onStartCommand runs, and
        // destroyed within this line.
        Robolectric.buildService(MWinnerService.class, service).create().startCommand(0, 1).destroy();
        next(router, HomeActivity.class);
        // Picking the dark radio button leaves theme 1 in the saved view state.
        assertEquals(1, ChartSettingsStore.loadViewState(router).getTheme());
    }

    @Test
    public void homeShowsIndicesAndItsRows() throws Exception {
        // What StartActivity and the first-run setup leave behind.
        MWinner app = (MWinner) RuntimeEnvironment.getApplication();
        app.setServerAddress("http://logon.quotes.example/product/QWMobile/login/login.ashx");
        app.setUserName("127.0.0.1");
        app.setSourceType(server.port());
        app.getSharedPreferences("MWinner", 0).edit().putInt("theme", 0).putInt("up_down_color", 0).commit();

        // The indices bar polls the stand-in and shows the Hang Seng Index it sent.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The view with id 3 inside the indices bar holds the index this test checks.
        TextView last = home.findViewById(R.id.layout_indices_bar).findViewById(3).findViewById(R.id.text_view_indices_last);
        await(() -> last.getText().length() > 0);
        Market.Security hsi = server.market.get("110000");
        assertEquals(String.format(Locale.US, "%.2f", hsi.price), last.getText().toString());
        assertTrue(server.log.get(0).contains("GetIndexCDF.ashx?symbol=110000.HK,110010.HK&language=en"));

        // Enterprise tab: the row after the three fixed ones comes from R.xml.enterprise_config and opens its page.
        ListView list = home.findViewById(R.id.list_view_home_menu);
        HomeTabMenuBar tabs = home.findViewById(R.id.layout_home_menu_bar);
        // Tab 2 is picked before the click so the list holds that tab's rows; position 4 comes
        // after the three fixed ones.
        tabs.setChecked(2);
        list.performItemClick(null, 4, 4);
        Bundle info = shadowOf(home).getNextStartedActivity().getBundleExtra("bundle");
        assertEquals("Company Information", info.getString("title"));
        assertTrue(info.getString("url").endsWith("/EN/company.aspx"));

        // Settings tab, language row, Traditional Chinese: saved, and SwitchActivity restarts the service with broker_info.
        tabs.setChecked(3);
        list.performItemClick(null, 1, 1);
        // The language dialog's answer is sent straight to HomeActivity's onClick; choice 2 is
        // stored as language 2.
        home.onClick((DialogInterface) ShadowDialog.getLatestDialog(), 2);
        assertEquals(2, ChartSettingsStore.loadViewState(home).getLanguage());
        SwitchActivity router = Robolectric.buildActivity(SwitchActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // After a language change, the restarted service is given broker_info set to true.
        assertTrue(shadowOf(router).getNextStartedService().getBooleanExtra("broker_info", false));
        Intent reopened = shadowOf(router).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), reopened.getComponent().getClassName());
        // The home screen it reopens shows its texts in that language.
        HomeActivity chinese = Robolectric.buildActivity(HomeActivity.class, reopened).setup().get();
        assertEquals("報價", ((TextView) chinese.findViewById(R.id.button_quote)).getText().toString());
    }
}
