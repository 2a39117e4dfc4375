/*
 * Exercises AppUtils under Robolectric: number and amount formatting, the price tick ladder, date
 * reformatting, navigation through SwitchActivity and HTTP fetching. The network test runs a local
 * HttpServer on a free port and points MWinner at it through setUserName and setSourceType, so no
 * outside host is contacted.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.sun.net.httpserver.HttpServer;
import com.valletro.dzh.MWinner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppUtilsTest {

    @Test
    public void formatsPricesAndPadsCodes() {
        // formatString pads a number to the pattern's zeros, and text that is not a number comes
        // back unchanged.
        assertEquals("00005", AppUtils.formatString("5", "00000"));
        assertEquals("n/a", AppUtils.formatString("n/a", "0.000"));
        assertEquals("1.50", AppUtils.formatFixed(1.5f, 2));
        // Decimals below 0 give the three a price shows; a rise gets "+".
        assertEquals("2.500", AppUtils.formatFixed(2.5f, -1));
        assertEquals("+0.50", AppUtils.formatWithSign(0.5f, true, 2));
        assertEquals("-0.500", AppUtils.formatWithSign(-0.5f, true, -1));
        // formatNonZero blanks both "0" and empty text, and otherwise shows three decimals, so
        // 12.3 becomes 12.300.
        assertEquals("", AppUtils.formatNonZero("0"));
        assertEquals("", AppUtils.formatNonZero(""));
        assertEquals("12.300", AppUtils.formatNonZero("12.3"));
        // The default format groups thousands with commas and keeps two decimals.
        assertEquals("1,234.50", AppUtils.formatWithDefaultFormat("1234.5"));
        // The tick ladder goes to the next tick past the price, never skipping one, without float
        // residue.
        assertEquals(10.02, AppUtils.roundToMultiple(10.0, 0.02, false), 0);
        // The flag picks the direction: 10.015 rounds up to 10.02 and 10.005 down to 10.0. A price
        // already on a tick moves one full tick, from 10.0 to 10.02 up or to 9.98 down.
        assertEquals(10.02, AppUtils.roundToMultiple(10.015, 0.02, false), 0);
        assertEquals(10.0, AppUtils.roundToMultiple(10.005, 0.02, true), 0);
        assertEquals(9.98, AppUtils.roundToMultiple(10.0, 0.02, true), 0);
    }

    @Test
    public void abbreviatesAmountsWithUnitsOfTheLanguage() {
        // In language 0, 999 keeps no unit, while 1500 shows as 1.50K, 1,234,567 as 1.23M and 2e9
        // as 2.00B.
        assertEquals("999.00", AppUtils.formatAmount(0, 999, "0.00", null));
        assertEquals("1.50K", AppUtils.formatAmount(0, 1500, "0.00", null));
        assertEquals("1.23M", AppUtils.formatAmount(0, 1234567, "0.00", null));
        assertEquals("2.00B", AppUtils.formatAmount(0, 2e9, "0.00", null));
        // In language 2 the unit is ten thousand, so 123456 / 10000 = 12.3456 is shown as 12.35.
        // In language 1 it is a hundred million, so 123456789 gives 1.23.
        assertEquals("12.35\u842c", AppUtils.formatAmount(2, 123456, "0.00", null));
        assertEquals("1.23\u4ebf", AppUtils.formatAmount(1, 123456789, "0.00", null));
        // formatAbbreviated accepts comma-grouped text, so 2,500,000 gives 2.50M, and it passes a
        // dash through as it is.
        assertEquals("2.50M", AppUtils.formatAbbreviated(0, "2,500,000", null));
        assertEquals("-", AppUtils.formatAbbreviated(0, "-", null));
    }

    @Test
    public void reformatsDatesAndKeepsWhatDoesNotParse() {
        // Both the date-time and the date pattern reformat to the slash form, and empty input
        // comes back empty instead of failing.
        assertEquals("2024/03/05", AppUtils.reformatDate("2024-03-05 09:30:00", AppUtils.dateTimePattern,
                AppUtils.slashDatePattern));
        assertEquals("2024/03/05", AppUtils.reformatDate("2024-03-05", AppUtils.datePattern, AppUtils.slashDatePattern));
        assertEquals("", AppUtils.reformatDate("", AppUtils.datePattern, AppUtils.slashDatePattern));
        Calendar day = Calendar.getInstance();
        // clear zeroes every field, milliseconds included, so the expected strings depend only on
        // the values set. Months are zero-based, so MARCH prints as 03.
        day.clear();
        day.set(2024, Calendar.MARCH, 5, 14, 7, 9);
        assertEquals("2024-03-05", AppUtils.formatDate(day));
        assertEquals("20240305140709", AppUtils.formatCalendar(day, AppUtils.compactTimePattern));
    }

    @Test
    public void navigatesThroughSwitchActivityWithTheBundle() {
        // A logout page goes home with dialog 6 and the pending page, closing the screens above.
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        AppUtils.goToPageWithTarget(activity, 6, true, "news");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Bundle bundle = intent.getBundleExtra("bundle");
        assertEquals("com.valletro.dzh.SwitchActivity", intent.getComponent().getClassName());
        assertEquals(0, bundle.getInt("main_menu", -1));
        assertEquals(6, bundle.getInt("dialog_id"));
        assertEquals("news", bundle.getString("message"));
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The calling activity is finishing after the call, so it closes itself once it has
        // started the home screen.
        assertTrue(activity.isFinishing());
        // Other screens get the caller's extras under "bundle" too.
        Bundle extras = new Bundle();
        extras.putString("symbol", "5");
        AppUtils.startActivityWithExtras(activity, Activity.class, false, extras);
        // Robolectric records started intents instead of launching them, and
        // getNextStartedActivity pops them in order, so this reads the second intent.
        assertEquals("5", shadowOf(activity).getNextStartedActivity().getBundleExtra("bundle").getString("symbol"));
    }

    @Test
    public void fetchesThroughTheProxyMWinnerHolds() throws Exception {
        // A local server plays the HTTP proxy: it sees the absolute URL of the data host, which is
        // never reached. GB2312 bytes come back raw for decodeGb2312.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Each request URI is recorded in arrival order for the final check.
        final List<String> asked = new ArrayList<String>();
        server.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().toString());
            // Paths ending in gb get the GB2312 bytes of the two characters, and every other path
            // gets 1|2 in UTF-8.
            byte[] body = exchange.getRequestURI().getPath().endsWith("gb")
                    ? "\u6c47\u4e30".getBytes("GB2312") : "1|2".getBytes("UTF-8");
            // The declared length equals the body length, so the client reads exactly the body.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            int port = server.getAddress().getPort();
            MWinner app = new MWinner();
            app.setUserName("127.0.0.1");
            app.setSourceType(port);
            assertEquals("1|2", AppUtils.httpGet(app, "http://quotes.example/data?id=5"));
            assertEquals("\u6c47\u4e30", AppUtils.decodeGb2312(AppUtils.fetchContent(app, "http://quotes.example/gb", true)));
            // Without a proxy host the request goes straight to the server named in the URL.
            app.setUserName(null);
            assertEquals("1|2", AppUtils.httpGet(app, "http://127.0.0.1:" + port + "/direct"));
            // Proxied requests arrive with the full absolute URL, while the direct request carries
            // only its path, which tells the three apart.
            assertEquals("[http://quotes.example/data?id=5, http://quotes.example/gb, /direct]", asked.toString());
        } finally {
            // stop(0) closes the server at once without waiting for open exchanges, and it runs
            // even when an assertion fails.
            server.stop(0);
        }
    }
}
