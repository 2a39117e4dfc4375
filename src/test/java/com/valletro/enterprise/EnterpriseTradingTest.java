package com.valletro.enterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.common.EnterpriseConstants;
import app.net.http.BaseProtocolHandler;
import app.quote.Column;
import app.quote.Event;
import app.quote.Listing;
import app.trade.order.TradeRequestTable;

import com.valletro.abci.hk.R;
import com.valletro.dzh.MWinner;

import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import stubs.QuotePages;
import stubs.StandInServer;
import stubs.TradingServer;

/** The broker screens against the trading stand-in, reached through the JVM proxy over TLS. */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseTradingTest {

    private TradingServer server;
    private SSLContext platformDefault;
    private StandInServer quotes;

    @Before
    public void start() throws Exception {
        // the stand-in keys its Blowfish with the seed the app's own request table uses
        BaseProtocolHandler h = (BaseProtocolHandler) new TradeRequestTable().getHandler((short) 509);
        h.encodeBody("");
        server = new TradingServer((String) h.getParam("encryptionKey"),
                "apps.trading.example", "apps.broker.example", "logon.quotefeed.example").useAsProxy();
        platformDefault = SSLContext.getDefault();
        SSLContext.setDefault(server.clientContext());
        HttpsURLConnection.setDefaultSSLSocketFactory(SSLContext.getDefault().getSocketFactory());
    }

    @After
    public void stop() throws Exception {
        if (quotes != null) {
            quotes.close();
        }
        if (server != null) {
            SSLContext.setDefault(platformDefault);
            HttpsURLConnection.setDefaultSSLSocketFactory(platformDefault.getSocketFactory());
            server.close();
        }
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private EnterpriseLoginActivity loginScreen() {
        // the version the built package carries (the manifest names none), checked against the server's
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = server.appVersion;
        // a mobile data network (the login then fetches through the platform's default proxy)
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(mobile);
        Bundle b = new Bundle();
        b.putInt("main_menu", 101);
        return Robolectric.buildActivity(EnterpriseLoginActivity.class, new Intent().putExtra("bundle", b)).setup().get();
    }

    private static void logIn(EnterpriseLoginActivity a, String password) {
        ((EditText) a.findViewById(R.id.edit_text_user_id)).setText("user1");
        ((EditText) a.findViewById(R.id.edit_text_password)).setText(password);
        a.findViewById(R.id.button_login).performClick();
    }

    private EnterpriseLoginActivity login(String password) throws Exception {
        EnterpriseLoginActivity a = loginScreen();
        await(() -> ReflectionHelpers.<Boolean>getField(a, "versionChecked"));
        logIn(a, password);
        return a;
    }

    @Test
    public void loginWithTheRightPasswordLeadsOnToTheTradeMenuAndAWrongOneShowsTheError() throws Exception {
        login("wrong");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("Invalid user ID"));

        EnterpriseLoginActivity a = login(server.password);
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(EnterpriseDisclaimerActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // the trade menu then opens behind the login gate with its trading entries
        EnterpriseTradeActivity menu = Robolectric.buildActivity(EnterpriseTradeActivity.class).setup().get();
        ListView list = menu.findViewById(R.id.list_view_home_menu);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(EnterpriseConstants.tradingActivityClass, ((Column) list.getAdapter().getItem(0)).getType());
    }

    private void loggedIn() throws Exception {
        EnterpriseLoginActivity a = login(server.password);
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
    }

    @Test
    public void portfolioShowsTheCashAndPositionsTheAccountHolds() throws Exception {
        server.cash = 123456.5;
        loggedIn();
        EnterprisePortfolioActivity p = Robolectric.buildActivity(EnterprisePortfolioActivity.class).setup().get();
        ListView stocks = p.findViewById(R.id.list_view_stock);
        await(() -> stocks.getAdapter().getCount() == 1);
        assertEquals("5", ((Event) stocks.getAdapter().getItem(0)).getUnit());
        assertEquals(2000L, ((Event) stocks.getAdapter().getItem(0)).getStartTime());

        p.findViewById(R.id.button_cash).performClick();
        LinearLayout rows = p.findViewById(R.id.layout_cash_container);
        await(() -> text(rows.getChildAt(3)).equals("123,456.50"));
        assertEquals("123,456.50", text(rows.getChildAt(0)));
    }

    /** The trading screen for Tencent (700) once its quote is in. */
    private EnterpriseTradingActivity trading() throws Exception {
        quotes = new StandInServer();
        QuotePages.register(quotes);
        server.relayTo(quotes);
        loggedIn();
        Bundle b = new Bundle();
        b.putInt("symbol", 700);
        EnterpriseTradingActivity t = Robolectric.buildActivity(EnterpriseTradingActivity.class,
                new Intent().putExtra("bundle", b)).setup().get();
        await(() -> ReflectionHelpers.getField(t, "currentQuote") != null);
        return t;
    }

    @Test
    public void anOrderPlacedOnTheTradingScreenShowsInOrderStatus() throws Exception {
        EnterpriseTradingActivity t = trading();
        ((TextView) t.findViewById(R.id.text_view_trading_price)).setText("320.000");
        ((TextView) t.findViewById(R.id.text_view_trading_qty)).setText("1,000");
        t.findViewById(R.id.button_confirm).performClick();
        Dialog confirm = dialogWithButtons(null);
        confirm.findViewById(R.id.button_right).performClick();  // 501
        dialogWithButtons(confirm).findViewById(R.id.button_right).performClick();  // on to order status
        assertEquals(1, server.orders.size());
        Intent next = shadowOf(t).getNextStartedActivity();
        assertEquals(EnterpriseOrderStatusActivity.class.getName(), next.getComponent().getClassName());

        EnterpriseOrderStatusActivity s = Robolectric.buildActivity(EnterpriseOrderStatusActivity.class, next).setup().get();
        ListView list = s.findViewById(R.id.list_view_order_status);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        Listing order = (Listing) list.getAdapter().getItem(0);
        assertEquals(server.orders.get(0).id, order.getName());
        assertEquals("700", order.getExchange());
        assertEquals(1000, order.getRank());
        assertTrue(order.isActive());
    }

    @Test
    public void anOrderTheAccountCannotCoverIsRefusedWithTheHostsWholeReason() throws Exception {
        server.cash = 1000;
        EnterpriseTradingActivity t = trading();
        ((TextView) t.findViewById(R.id.text_view_trading_price)).setText("320.000");
        ((TextView) t.findViewById(R.id.text_view_trading_qty)).setText("1,000");
        t.findViewById(R.id.button_confirm).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && String.valueOf(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("Insufficient purchasing power"));
        assertTrue(server.orders.isEmpty());
    }

    @Test
    public void aSessionTakenOverElsewhereLogsTheScreenOut() throws Exception {
        loggedIn();
        server.loginElsewhere();
        EnterpriseOrderStatusActivity s = Robolectric.buildActivity(EnterpriseOrderStatusActivity.class).setup().get();
        await(() -> {
            Intent next = shadowOf(s).getNextStartedActivity();
            return next != null && next.getBundleExtra("bundle") != null && next.getBundleExtra("bundle").getInt("dialog_id") == 6;
        });
    }

    @Test
    public void loginIsRefusedWhileTheVersionCheckFails() throws Exception {
        server.appVersion = null;
        EnterpriseLoginActivity a = loginScreen();
        await(() -> server.log.stream().anyMatch(l -> l.contains("mobileVersion")));
        logIn(a, server.password);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && a.getString(R.string.network_error).equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertTrue(server.log.stream().noneMatch(l -> l.contains("newLoginAuthen")));
    }

    @Test
    public void theTradingServiceChangesThePasswordTheLoginAsksFor() throws Exception {
        server.mustChangePassword = true;
        EnterpriseLoginActivity a = login(server.password);
        Dialog change = ReflectionHelpers.getField(a, "changePasswordDialog");
        await(() -> change.isShowing() && ((MWinner) a.getApplication()).getServerAddress() != null);
        // its confirm, with the app in the foreground, starts the service
        ReflectionHelpers.<EditText>getField(a, "newPasswordInput").setText("Changed9");
        ReflectionHelpers.<EditText>getField(a, "confirmPasswordInput").setText("Changed9");
        a.onClick(change, DialogInterface.BUTTON_POSITIVE);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(TradingService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(TradingService.class, started).create().startCommand(0, 1);
        // connected, the screen asks it for the change (513) and shows its answer
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && a.getString(R.string.enterprise_change_password_success)
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertEquals("Changed9", server.password);
    }

    /** Waits for a trading dialog (one with the left/right buttons) other than the one given. */
    private static Dialog dialogWithButtons(Dialog previous) throws InterruptedException {
        await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != previous && d != null && d.isShowing() && d.findViewById(R.id.button_right) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    private static String text(View row) {
        return ((TextView) row.findViewById(R.id.text_view_cash_info_value)).getText().toString();
    }
}
