/*
 * Runs the broker login, trading, order status, fund and EIPO screens under Robolectric against
 * TradingServer, which the app reaches as a proxy over TLS. start takes the encryption key from
 * the app's own request table so that both sides agree. It also swaps the JVM's default SSLContext
 * and HTTPS socket factory for the server's client context, and stop puts both back. Replies
 * arrive asynchronously, so every step waits with await, which idles the main looper in a loop
 * until a condition holds or 15 s pass. Most tests first log in through loggedIn, then build each
 * screen and read its adapter, dialogs or started intents.
 */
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
import android.widget.CheckBox;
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

import java.text.SimpleDateFormat;
import java.util.Locale;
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

    /**
     * Holds the cash, password, orders, transfers, applications and request log, which tests set
     * before a screen runs and read afterwards.
     */
    private TradingServer server;
    /**
     * SSLContext.setDefault is JVM-wide, so the platform's context is kept here and put back in
     * stop; otherwise later tests would keep the server's.
     */
    private SSLContext platformDefault;
    /**
     * Only trading() creates it, so stop closes it only when it is set.
     */
    private StandInServer quotes;

    @Before
    public void start() throws Exception {
        // the stand-in keys its Blowfish with the seed the app's own request table uses
        BaseProtocolHandler h = (BaseProtocolHandler) new TradeRequestTable().getHandler((short) 509);
        h.encodeBody("");
        // The three host names are the ones the server answers for; with useAsProxy, the app's
        // requests to them arrive at this server.
        server = new TradingServer((String) h.getParam("encryptionKey"),
                "apps.trading.example", "apps.broker.example", "logon.quotefeed.example").useAsProxy();
        platformDefault = SSLContext.getDefault();
        // HttpsURLConnection holds its own default socket factory, so it is set from the new
        // default too; otherwise connections could keep the platform's.
        SSLContext.setDefault(server.clientContext());
        HttpsURLConnection.setDefaultSSLSocketFactory(SSLContext.getDefault().getSocketFactory());
    }

    @After
    public void stop() throws Exception {
        // quotes is null unless trading() ran, and server is null if start threw before building
        // it.
        if (quotes != null) {
            quotes.close();
        }
        if (server != null) {
            SSLContext.setDefault(platformDefault);
            HttpsURLConnection.setDefaultSSLSocketFactory(platformDefault.getSocketFactory());
            server.close();
        }
    }

    /**
     * The condition is checked first, so a wait that is already met returns at once; otherwise the
     * loop polls every 20 ms, idles the main looper each round so posted replies run, and fails
     * with "timed out" after 15 s.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private EnterpriseLoginActivity loginScreen() {
        // the version the built package carries (the manifest names none), checked against the server's
        Application app = RuntimeEnvironment.getApplication();
        // versionName is set to the server's appVersion so the version check agrees;
        // loginIsRefusedWhileTheVersionCheckFails sets appVersion to null to make it fail.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = server.appVersion;
        // a mobile data network (the login then fetches through the platform's default proxy)
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        // newInstance takes no type name, so "MOBILE" is written into the field by reflection for
        // code that reads getTypeName.
        ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(mobile);
        Bundle b = new Bundle();
        // The login activity reads its options from a Bundle under the extra "bundle", not from
        // top-level extras.
        b.putInt("main_menu", 101);
        return Robolectric.buildActivity(EnterpriseLoginActivity.class, new Intent().putExtra("bundle", b)).setup().get();
    }

    /**
     * Fills the fixed user id user1 and the given password and clicks login; the answer arrives
     * later and has to be awaited.
     */
    private static void logIn(EnterpriseLoginActivity a, String password) {
        ((EditText) a.findViewById(R.id.edit_text_user_id)).setText("user1");
        ((EditText) a.findViewById(R.id.edit_text_password)).setText(password);
        a.findViewById(R.id.button_login).performClick();
    }

    private EnterpriseLoginActivity login(String password) throws Exception {
        EnterpriseLoginActivity a = loginScreen();
        // The version check must finish before login is clicked; the refusal test shows that a
        // login tried while that check fails never reaches the server.
        await(() -> ReflectionHelpers.<Boolean>getField(a, "versionChecked"));
        logIn(a, password);
        return a;
    }

    @Test
    public void loginWithTheRightPasswordLeadsOnToTheTradeMenuAndAWrongOneShowsTheError() throws Exception {
        // A wrong password comes first: the screen shows the server's "Invalid user ID" text in an
        // alert.
        login("wrong");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("Invalid user ID"));

        // A new login screen with the right password moves on to the disclaimer activity.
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

    /**
     * The disclaimer being started is the sign that the login is complete; the disclaimer screen
     * itself is never built.
     */
    private void loggedIn() throws Exception {
        EnterpriseLoginActivity a = login(server.password);
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
    }

    @Test
    public void portfolioShowsTheCashAndPositionsTheAccountHolds() throws Exception {
        // Cash is set before login, so the server returns it when the portfolio asks.
        server.cash = 123456.5;
        loggedIn();
        EnterprisePortfolioActivity p = Robolectric.buildActivity(EnterprisePortfolioActivity.class).setup().get();
        ListView stocks = p.findViewById(R.id.list_view_stock);
        // The server holds one position: its getUnit is "5" and its getStartTime is 2000.
        await(() -> stocks.getAdapter().getCount() == 1);
        assertEquals("5", ((Event) stocks.getAdapter().getItem(0)).getUnit());
        assertEquals(2000L, ((Event) stocks.getAdapter().getItem(0)).getStartTime());

        p.findViewById(R.id.button_cash).performClick();
        LinearLayout rows = p.findViewById(R.id.layout_cash_container);
        // Child 3 is awaited because the rows fill in from the reply; 123456.5 shows with grouping
        // and two decimals as 123,456.50, in child 0 as well.
        await(() -> text(rows.getChildAt(3)).equals("123,456.50"));
        assertEquals("123,456.50", text(rows.getChildAt(0)));
    }

    /** The trading screen for Tencent (700) once its quote is in. */
    private EnterpriseTradingActivity trading() throws Exception {
        // QuotePages on a second server, linked to the trading server with relayTo, give the
        // trading screen its quote through the same proxy.
        quotes = new StandInServer();
        QuotePages.register(quotes);
        server.relayTo(quotes);
        loggedIn();
        Bundle b = new Bundle();
        // Symbol 700 goes in as an int inside the "bundle" extra; the screen is usable only once
        // its currentQuote field is set.
        b.putInt("symbol", 700);
        EnterpriseTradingActivity t = Robolectric.buildActivity(EnterpriseTradingActivity.class,
                new Intent().putExtra("bundle", b)).setup().get();
        await(() -> ReflectionHelpers.getField(t, "currentQuote") != null);
        return t;
    }

    @Test
    public void anOrderPlacedOnTheTradingScreenShowsInOrderStatusAndIsModifiedFromThere() throws Exception {
        EnterpriseTradingActivity t = trading();
        ((TextView) t.findViewById(R.id.text_view_trading_price)).setText("320.000");
        ((TextView) t.findViewById(R.id.text_view_trading_qty)).setText("1,000");
        // Price and quantity are typed in the screen's own format, with three decimals and comma
        // grouping.
        t.findViewById(R.id.button_confirm).performClick();
        // The first dialog is the confirmation, and its right button sends the order; a second,
        // different dialog follows the reply, and its right button moves on to order status.
        Dialog confirm = dialogWithButtons(null);
        confirm.findViewById(R.id.button_right).performClick();  // 501
        dialogWithButtons(confirm).findViewById(R.id.button_right).performClick();  // on to order status
        // Exactly one order reached the server.
        assertEquals(1, server.orders.size());
        Intent next = shadowOf(t).getNextStartedActivity();
        assertEquals(EnterpriseOrderStatusActivity.class.getName(), next.getComponent().getClassName());

        EnterpriseOrderStatusActivity s = Robolectric.buildActivity(EnterpriseOrderStatusActivity.class, next).setup().get();
        ListView list = s.findViewById(R.id.list_view_order_status);
        // The adapter is set only after the status reply, so it is checked for null before its
        // count.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        Listing order = (Listing) list.getAdapter().getItem(0);
        // The row's order id matches the server's, and its symbol, quantity and side match what
        // was typed.
        assertEquals(server.orders.get(0).id, order.getOrderId());
        assertEquals("700", order.getSymbol());
        assertEquals(1000, order.getQuantity());
        assertTrue(order.isBuy());

        // modified from there: more shares at a lower price, which the cash covers only with what the order holds
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Item 0 of the row's action list opens the edit screen as the status screen's next
        // started activity.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        EnterpriseOrderStatusEditActivity edit = Robolectric.buildActivity(EnterpriseOrderStatusEditActivity.class,
                shadowOf(s).getNextStartedActivity()).setup().get();
        TextView price = edit.findViewById(R.id.text_view_price);
        await(() -> price.getText().toString().equals("320.000"));  // the order's details (505)
        price.setText("318.000");
        ((TextView) edit.findViewById(R.id.text_view_quantity)).setText("1,500");
        // The order's value rises from 1,000 × 320 = 320,000 to 1,500 × 318 = 477,000.
        edit.findViewById(R.id.button_confirm).performClick();  // 519 Modify
        dialogWithButtons(null).findViewById(R.id.button_right).performClick();  // 502
        // Success here is the edit screen's own "request received" text in an alert.
        awaitMessage(edit.getString(R.string.enterprise_order_status_request_received));
        // the order status screen, opened again
        ListView again = Robolectric.buildActivity(EnterpriseOrderStatusActivity.class).setup().get()
                .findViewById(R.id.list_view_order_status);
        // A fresh status screen loads from the server, so the new quantity and price come from the
        // modified order, not from the edit screen.
        await(() -> again.getAdapter() != null && again.getAdapter().getCount() == 1);
        assertEquals(1500, ((Listing) again.getAdapter().getItem(0)).getQuantity());
        assertEquals(318, ((Listing) again.getAdapter().getItem(0)).getPrice(), 0.001);
    }

    @Test
    public void anOrderTheAccountCannotCoverIsRefusedWithTheHostsWholeReason() throws Exception {
        // With cash 1000, an order of 1,000 at 320.000 (320,000) is more than the account covers.
        server.cash = 1000;
        EnterpriseTradingActivity t = trading();
        ((TextView) t.findViewById(R.id.text_view_trading_price)).setText("320.000");
        ((TextView) t.findViewById(R.id.text_view_trading_qty)).setText("1,000");
        t.findViewById(R.id.button_confirm).performClick();
        // The host's "Insufficient purchasing power" text must appear in the alert, and no order
        // may reach the server.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && String.valueOf(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("Insufficient purchasing power"));
        assertTrue(server.orders.isEmpty());
    }

    @Test
    public void aSessionTakenOverElsewhereLogsTheScreenOut() throws Exception {
        loggedIn();
        // The server takes the session over after login, so the status screen built next meets
        // that state on its first request.
        server.loginElsewhere();
        EnterpriseOrderStatusActivity s = Robolectric.buildActivity(EnterpriseOrderStatusActivity.class).setup().get();
        // getNextStartedActivity removes each intent it returns, so the poll moves through every
        // started activity until one whose bundle carries dialog_id 6 appears.
        await(() -> {
            Intent next = shadowOf(s).getNextStartedActivity();
            return next != null && next.getBundleExtra("bundle") != null && next.getBundleExtra("bundle").getInt("dialog_id") == 6;
        });
    }

    @Test
    public void loginIsRefusedWhileTheVersionCheckFails() throws Exception {
        // A null appVersion leaves the package with no versionName, and the version check fails.
        server.appVersion = null;
        EnterpriseLoginActivity a = loginScreen();
        // Waiting for the mobileVersion request in the log makes sure the check was tried before
        // login is clicked.
        await(() -> server.log.stream().anyMatch(l -> l.contains("mobileVersion")));
        logIn(a, server.password);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && a.getString(R.string.network_error).equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // No newLoginAuthen request in the log means the login was stopped in the app and never
        // reached the server.
        assertTrue(server.log.stream().noneMatch(l -> l.contains("newLoginAuthen")));
    }

    @Test
    public void theTradingServiceChangesThePasswordTheLoginAsksFor() throws Exception {
        // The server asks for a password change at login, which brings up the screen's
        // changePasswordDialog.
        server.mustChangePassword = true;
        EnterpriseLoginActivity a = login(server.password);
        Dialog change = ReflectionHelpers.getField(a, "changePasswordDialog");
        // Besides the dialog showing, the wait needs MWinner's getServerAddress to be non-null
        // before the change is confirmed.
        await(() -> change.isShowing() && ((MWinner) a.getApplication()).getServerAddress() != null);
        // its confirm, with the app in the foreground, starts the service
        ReflectionHelpers.<EditText>getField(a, "newPasswordInput").setText("Changed9");
        ReflectionHelpers.<EditText>getField(a, "confirmPasswordInput").setText("Changed9");
        // The activity is the dialog's listener, so calling its onClick with BUTTON_POSITIVE
        // confirms as the button would.
        a.onClick(change, DialogInterface.BUTTON_POSITIVE);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(TradingService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the start, so the service is created and started by hand from
        // that intent.
        Robolectric.buildService(TradingService.class, started).create().startCommand(0, 1);
        // connected, the screen asks it for the change (513) and shows its answer
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && a.getString(R.string.enterprise_change_password_success)
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // The server now holds the new password that both fields carried.
        assertEquals("Changed9", server.password);
    }

    @Test
    public void aDepositAndAWithdrawalShowInTheFundHistory() throws Exception {
        loggedIn();
        // A deposit of 2500 comes before a withdrawal of 1000; each waits for its success text
        // before the next screen is built.
        EnterpriseDepositNewActivity deposit = Robolectric.buildActivity(EnterpriseDepositNewActivity.class).setup().get();
        ((EditText) deposit.findViewById(R.id.edit_text_deposit_amount)).setText("2500");
        deposit.findViewById(R.id.button_confirm).performClick();
        awaitMessage(deposit.getString(R.string.enterprise_trading_deposit_success_message_2));

        EnterpriseWithdrawActivity withdraw = Robolectric.buildActivity(EnterpriseWithdrawActivity.class).setup().get();
        ((EditText) withdraw.findViewById(R.id.edit_text_withdraw_amount)).setText("1000");
        ((EditText) withdraw.findViewById(R.id.edit_text_withdraw_bank_code)).setText("012");
        ((EditText) withdraw.findViewById(R.id.edit_text_withdraw_bank_account)).setText("875-00557856");
        // a remark of "B" is sent as typed; only the order side spells B out as Buy
        ((EditText) withdraw.findViewById(R.id.edit_text_withdraw_remarks)).setText("B");
        withdraw.findViewById(R.id.button_confirm).performClick();
        awaitMessage(withdraw.getString(R.string.enterprise_trading_withdraw_success_message));
        // transfers keeps the order the server received: index 0 is the deposit and index 1 the
        // withdrawal, whose remark is still "B".
        assertEquals("B", server.transfers.get(1).remark);

        // the history of the last 30 days
        EnterpriseFundHistoryNewActivity h = Robolectric.buildActivity(EnterpriseFundHistoryNewActivity.class).setup().get();
        ListView list = h.findViewById(R.id.list_view_fund_history);
        // Row 0 is the deposit and row 1 the withdrawal. Amounts show with two decimals and the
        // currency is HKD. The deposit's time is the server's recorded time formatted as
        // yyyy-MM-dd HH:mm:ss.
        await(() -> list.getAdapter().getCount() == 2);
        View in = list.getAdapter().getView(0, null, list);
        View out = list.getAdapter().getView(1, null, list);
        assertEquals(h.getString(R.string.enterprise_trading_deposit), text(in, R.id.text_view_tran_type));
        assertEquals("HKD", text(in, R.id.text_view_currency));
        assertEquals("2500.00", text(in, R.id.text_view_amount));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(server.transfers.get(0).time),
                text(in, R.id.text_view_create_time));
        assertEquals(h.getString(R.string.enterprise_trading_withdraw), text(out, R.id.text_view_tran_type));
        assertEquals("1000.00", text(out, R.id.text_view_amount));
    }

    @Test
    public void anEipoListedIsAppliedForAndTheApplicationCancelledInTheHistory() throws Exception {
        loggedIn();
        EnterpriseEIPOActivity offers = Robolectric.buildActivity(EnterpriseEIPOActivity.class).setup().get();
        ListView list = offers.findViewById(R.id.list_view_eipo);
        // The server lists two offers, and the first row shows its five-digit code 09901 before
        // the name.
        await(() -> list.getAdapter().getCount() == 2);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("09901 ALPHA TECH", text(first, R.id.text_view_eipo_name));
        first.findViewById(R.id.button_apply_ipo).performClick();

        // two lots of 1,000 at 5.00 with the levies, 90 % of it lent
        EnterpriseEIPOApplyActivity apply = Robolectric.buildActivity(EnterpriseEIPOApplyActivity.class,
                shadowOf(offers).getNextStartedActivity()).setup().get();
        // One press of increase raises the amount from one lot to two, and ticking margin asks for
        // the loan part.
        apply.findViewById(R.id.image_button_share_increase).performClick();
        ((CheckBox) apply.findViewById(R.id.check_box_margin)).setChecked(true);
        apply.findViewById(R.id.button_apply_ipo).performClick();
        awaitMessage(apply.getString(R.string.enterprise_trading_eipo_apply_success));

        EnterpriseEIPOHistoryActivity history = Robolectric.buildActivity(EnterpriseEIPOHistoryActivity.class).setup().get();
        ListView applications = history.findViewById(R.id.list_view_eipo);
        await(() -> applications.getAdapter().getCount() == 1);
        View row = applications.getAdapter().getView(0, null, applications);
        assertEquals("09901", text(row, R.id.text_view_eipo_name));
        assertEquals("2,000", text(row, R.id.text_view_eipo_applied_quantity));
        // 2,000 shares at 5.00 is 10,000.00, which comes to 10,100.77 with the levies; 90 % of
        // that is 9,090.693, shown as 9,090.69.
        assertEquals("$10,100.77", text(row, R.id.text_view_eipo_subscription_amount));
        assertEquals("$9,090.69", text(row, R.id.text_view_eipo_loan_amount));

        // Cancel asks for confirmation, and its positive button sends the cancel; afterwards the
        // row is gone and the server holds no applications.
        row.findViewById(R.id.button_cancel_ipo).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> applications.getAdapter().getCount() == 0);
        assertTrue(server.applications.isEmpty());
    }

    @Test
    public void theTradingServiceLogsInWithItsOwnStepsAndBroadcastsWhatItGets() throws Exception {
        loggedIn();
        MWinner app = (MWinner) RuntimeEnvironment.getApplication();
        app.setForeground(false);  // in the background the login screen asks it for no password change
        // The service is started without an intent, and nothing is broadcast until its connection
        // is running.
        TradingService service = Robolectric.buildService(TradingService.class).create().startCommand(0, 1).get();
        await(() -> service.connection.isRunning());
        // session (515), key (516) and the digest of the password (500), then the account to resume with
        app.sendBroadcast(new Intent("com.valletro.abci.hk.action.TOPTRADER_GETSESSION"));
        // The service's account field being set marks the session steps done, and only then is the
        // resume broadcast sent.
        await(() -> ReflectionHelpers.getField(service, "account") != null);
        app.sendBroadcast(new Intent("com.valletro.abci.hk.action.EBROKER_LOGIN_RESUME"));
        await(() -> broadcast("com.valletro.abci.hk.action.EBROKER_LOGIN_SUCCESS") != null);
        // the second password as its dialog takes it (523, 524)
        app.getAccount().setThird(server.password);
        app.sendBroadcast(new Intent("com.valletro.abci.hk.action.TOPTRADER_SECOND_PASSWORD"));
        await(() -> broadcast("com.valletro.abci.hk.action.TOPTRADER_LOGIN_SUCCESS") != null);
        app.sendBroadcast(new Intent("com.valletro.abci.hk.action.EBROKER_BCAN_REQUEST"));
        await(() -> broadcast("com.valletro.abci.hk.action.EBROKER_BCAN_RESPONSE") != null);
        // The bcan extra on the response broadcast must be the server's bcan.
        assertEquals(server.bcan, broadcast("com.valletro.abci.hk.action.EBROKER_BCAN_RESPONSE").getStringExtra("bcan"));
    }

    /**
     * Returns the first broadcast with that action among all sent so far, or null; broadcasts are
     * not consumed, so a repeat call finds the same intent.
     */
    private static Intent broadcast(String action) {
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }

    /**
     * The latest alert's message must equal the text exactly; a null message becomes the text
     * "null" and does not match.
     */
    private static void awaitMessage(String message) throws InterruptedException {
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }

    /** Waits for a trading dialog (one with the left/right buttons) other than the one given. */
    private static Dialog dialogWithButtons(Dialog previous) throws InterruptedException {
        // Only dialogs with button_right count, so plain alerts are skipped; d != previous lets a
        // caller wait past a dialog that is still showing, and with null any such dialog counts.
        await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != previous && d != null && d.isShowing() && d.findViewById(R.id.button_right) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Each row of the cash screen holds its value in text_view_cash_info_value.
     */
    private static String text(View row) {
        return text(row, R.id.text_view_cash_info_value);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
