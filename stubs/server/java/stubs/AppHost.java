/*
 * HOST PART of the start command (`mvn -B -Pstart test`, README): under Robolectric it plays the device's system for
 * the app, and it is no test (the "start" profile alone runs it). It starts the stand-ins as one proxy on 127.0.0.1,
 * reached through the standard proxy settings and trusted as the tests do: TradingServer in front (TLS for the https
 * hosts), the push host's CONNECT on to PushServer, plain HTTP on to StandInServer with every page set. Then it
 * launches StartActivity as the launcher does and, as the system would, starts each screen that the running screen
 * asks for (and MWinnerService when asked) until HomeActivity is up, and after it the screen -Dscreen names. A
 * first-run setup screen is taken with its preselected choice by its own Change button. Each screen is printed (its
 * class and the texts it shows) and drawn to target/start/<Screen>.png once its data is in.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import app.common.AppUtils;
import app.net.http.BaseProtocolHandler;
import app.trade.order.TradeRequestTable;

import com.valletro.abci.hk.R;
import com.valletro.dzh.LoginActivity;
import com.valletro.dzh.MWinnerService;
import com.valletro.dzh.StartActivity;
import com.valletro.dzh.TeletextActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AppHost.LoadingWebView.class)
public class AppHost {

    /** Robolectric's WebView loads nothing: each page counts as loaded at once, as the device's WebView tells its client. */
    @Implements(WebView.class)
    public static class LoadingWebView extends ShadowWebView {
        @RealObject WebView real;

        @Implementation
        @Override
        protected void loadUrl(String url) {
            super.loadUrl(url);
            // The page-finished call is posted to the main looper rather than made here, so the
            // client hears of it only when show() idles the looper, after loadUrl has returned.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (getWebViewClient() != null) {
                    getWebViewClient().onPageFinished(real, url);
                }
            });
        }
    }

    private ServiceController<MWinnerService> service;

    @Test
    public void start() throws Exception {
        // the trading stand-in keys its Blowfish with the seed of the app's own request table
        BaseProtocolHandler seed = (BaseProtocolHandler) new TradeRequestTable().getHandler((short) 509);
        seed.encodeBody("");
        try (StandInServer pages = new StandInServer(); PushServer push = new PushServer();
             TradingServer proxy = new TradingServer((String) seed.getParam("encryptionKey"),
                     "apps.trading.example", "apps.broker.example", "logon.quotefeed.example")) {
            StartPages.register(pages);
            QuotePages.register(pages);
            ListPages.register(pages);
            NewsPages.register(pages);
            WidgetPages.register(pages);
            proxy.relayTo(pages).relayTo(push).useAsProxy();
            SSLContext.setDefault(proxy.clientContext());
            HttpsURLConnection.setDefaultSSLSocketFactory(SSLContext.getDefault().getSocketFactory());
            // a mobile network (with its type name), on which the app takes the system proxy
            NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
            ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
            shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                    .setActiveNetworkInfo(mobile);

            Activity home = run(Robolectric.buildActivity(StartActivity.class,
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get());
            String screen = System.getProperty("screen", "");
            if (!screen.isEmpty()) {
                // "<class>[;<extras>]", the extras in the intent URI form, e.g. "S.symbol=5;i.page_id=35"
                Intent given = Intent.parseUri("#Intent;component=" + home.getPackageName() + "/" + screen + ";end", 0);
                Bundle extras = given.getExtras() == null ? new Bundle() : given.getExtras();
                Class<?> target = Class.forName(given.getComponent().getClassName());
                if (target == TeletextActivity.class) {
                    // the app opens it for a real-time quote user only, through main menu 1: the stand-in's user logs in first
                    logIn(home);
                    AppUtils.openMainMenuWithBundle(home, 1, false, extras);
                } else {
                    AppUtils.startActivityWithExtras(home, target, false, extras);
                }
                run(start(shadowOf(home).getNextStartedActivity()));
            }
            if (service != null) {
                service.destroy();
            }
        }
    }

    /** Shows the screen and each one it asks for in turn; returns the last. */
    private Activity run(Activity screen) throws Exception {
        for (Intent next; (next = show(screen)) != null; ) {
            screen = start(next);
        }
        return screen;
    }

    /** Quote login on LoginActivity with the stand-in's user, then the disclaimer it asks for, agreed to. */
    private void logIn(Activity from) throws Exception {
        Activity login = start(new Intent(from, LoginActivity.class));
        ((EditText) login.findViewById(R.id.edit_text_user_id)).setText(NewsPages.USER);
        ((EditText) login.findViewById(R.id.edit_text_password)).setText(NewsPages.PASSWORD);
        login.findViewById(R.id.button_login).performClick();
        Activity disclaimer = start(show(login));
        show(disclaimer);
        disclaimer.findViewById(R.id.button_i_agree).performClick();
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws Exception {
        return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    /**
     * Runs the screen's background work and the main looper until it asks for another screen, or for a few seconds
     * while its data comes in; starts the service it asked for; prints and draws it. A setup screen waiting on its
     * Change button is taken as it stands. Returns the screen it asked for, or null.
     */
    private Intent show(Activity screen) throws Exception {
        Intent next = null;
        // The wait ends at the first started activity or after 5000 ms. Each pass sleeps 50 ms and
        // then advances the looper by 50 ms, so a screen that never asks for another always costs
        // the full five seconds.
        for (long end = System.currentTimeMillis() + 5000; next == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            next = shadowOf(screen).getNextStartedActivity();
        }
        Intent asked = shadowOf(screen).getNextStartedService();
        if (asked != null && asked.getComponent().getClassName().equals(MWinnerService.class.getName())) {
            if (service == null) {
                service = Robolectric.buildService(MWinnerService.class, asked).create();
            }
            service.get().onStartCommand(asked, 0, 1);
        }
        View root = screen.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println(screen.getClass().getName() + texts);
        File pictures = new File("target/start");
        pictures.mkdirs();
        Bitmap picture = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (OutputStream out = new FileOutputStream(new File(pictures, screen.getClass().getSimpleName() + ".png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        View change = screen.findViewById(R.id.button_change);
        if (next == null && change != null) {
            change.performClick();
            next = shadowOf(screen).getNextStartedActivity();
        }
        return next;
    }

    /** The texts of the shown views, each on a line of its own. */
    private static void collect(View view, StringBuilder texts) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.append("\n    ").append(((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
