/*
 * Drives a PushClient against a PushServer stub set up as the proxy, through a listener that
 * stores each callback's maps in volatile fields for the test thread to poll. One code is
 * subscribed before the connection opens and three channels for 000005 after it. Once the 000005
 * bid queue arrives, the test checks the snapshot. It then checks that ticks update the same
 * quote, trade and queue objects, and that a session change and an early quote line for the
 * waiting code leave the feed running. Each wait is a poll with a cap of about five seconds.
 */
package app.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.net.Proxy;

import com.valletro.dzh.MWinner;

import app.quote.DetailSection;
import app.quote.MarketQuote2;
import app.quote.Position;
import app.quote.QuoteHistory;
import app.quote.TokenList;

import java.util.HashMap;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Market;
import stubs.PushServer;

@RunWith(RobolectricTestRunner.class)
public class PushClientTest {

    /**
     * Set by onConnected and cleared by onDisconnected; volatile because the listener writes it on
     * the client thread while the test thread reads it.
     */
    private volatile boolean connected;
    /**
     * Starts as an empty map so a lookup before the first update gives null rather than failing;
     * bids and trades stay null until then.
     */
    private volatile HashMap<String, MarketQuote2> stocks = new HashMap<>();
    private volatile HashMap<String, DetailSection> bids;
    private volatile HashMap<String, QuoteHistory> trades;
    // The maps are live, so the bid queue is copied on the client thread, once each message is read.
    private volatile Object[] bidQueue;

    /**
     * Each stock update replaces the map fields with the client's own maps. bidQueue changes only
     * when that update carries a queue for 000005, so otherwise it keeps its last copy.
     */
    private final PushClient.PushListener listener = new PushClient.PushListener() {
        public void onConnected() {
            connected = true;
        }

        public void onInfosUpdated(HashMap<String, Position> indexInfos) {
        }

        public void onStocksUpdated(HashMap<String, MarketQuote2> s, HashMap<String, DetailSection> b,
                HashMap<String, DetailSection> a, HashMap<String, QuoteHistory> t, HashMap<String, TokenList> bq,
                HashMap<String, TokenList> aq) {
            stocks = s;
            bids = b;
            trades = t;
            TokenList queue = bq.get("000005");
            if (queue != null) {
                bidQueue = queue.getItems().toArray();
            }
        }

        public void onDisconnected() {
            connected = false;
        }
    };

    /**
     * Polls up to 100 times at 50 ms, about five seconds in all, and returns quietly on timeout so
     * that the assertion after it reports the failure.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
    }

    /**
     * Three decimals in Locale.US so the separator is always '.', e.g. 12.5 gives "12.500", the
     * form the quote strings are compared in.
     */
    private static String f(double v) {
        return String.format(Locale.US, "%.3f", v);
    }

    @Test
    public void snapshotDeltasTradesQueuesAndASessionChangeWhileACodeStillWaits() throws Exception {
        // try-with-resources closes the stub even when an assertion fails part way.
        try (PushServer push = new PushServer().useAsProxy()) {
            MWinner app = (MWinner) RuntimeEnvironment.getApplication();
            // The stub's proxy host and port reach the app through these setters before the client
            // is built from the app.
            app.setUserName(Proxy.getDefaultHost());
            app.setSourceType(Proxy.getDefaultPort());
            PushClient client = new PushClient(app);
            client.setListener(listener);
            // Subscribed before the channel is open: the key waits, with no snapshot, until a reconnect.
            client.subscribeStock("000388");
            client.connect(0);
            await(() -> connected);
            client.subscribeStock("000005");
            client.subscribeTrade("000005");
            client.subscribeBroker("000005");
            // A non-null queue means the broker update for 000005 has arrived, so the snapshot
            // maps are filled by now.
            await(() -> bidQueue != null);
            // The stub's market is keyed by the bare code, "5", while the client uses six digits.
            Market.Security hsbc = push.market.get("5");

            // X snapshot: a new quote keyed in five digits, with the bid ladder's best price.
            MarketQuote2 quote = stocks.get("000005");
            assertEquals("00005", quote.getKey());
            assertEquals(hsbc.name, quote.getIssuer());
            assertEquals(f(hsbc.price), quote.getPrice());
            // The bid ladder's header is one tick under the price, e.g. price 60.000 with tick
            // 0.050 gives "59.950".
            assertEquals(f(hsbc.price - hsbc.tick), bids.get("000005").getHeader());

            // L/Q/T/Y deltas update the same objects; the newest trade comes first; queues lead with "+0".
            push.tick();
            await(() -> f(hsbc.price).equals(stocks.get("000005").getPrice()));
            // assertSame shows the delta changed the snapshotted object in place rather than
            // replacing it.
            assertSame(quote, stocks.get("000005"));
            assertEquals(f(hsbc.price), quote.getPrice());
            assertEquals(f(hsbc.price - hsbc.tick), bids.get("000005").getHeader());
            await(() -> f(hsbc.price).equals(trades.get("000005").getNames()[0]));
            assertEquals(f(hsbc.price), trades.get("000005").getNames()[0]);
            // Only the part before '#' is used, and its ';'-separated ids are checked against the
            // copied queue with the "+0" and "+1" markers in place.
            String[] ids = PushServer.queues(hsbc).split("#")[0].split(";");
            assertArrayEquals(new String[] {"+0", ids[0], ids[1], "+1", ids[3]}, bidQueue);

            // A session change reaches the snapshotted quote and the feed goes on, though 000388 waits,
            // even after a quote line for 000388 comes before its snapshot.
            push.send("Q#L#000388#HK Exchanges;1;1;1;1;1;1;0;0");
            push.send("S#POS");
            await(() -> "POS".equals(quote.getAccountType()));
            assertEquals("POS", quote.getAccountType());
            push.tick();
            await(() -> f(hsbc.price).equals(quote.getPrice()));
            assertEquals(f(hsbc.price), quote.getPrice());
            assertTrue(connected);
            client.setListener(null);
            client.disconnect();
        }
    }
}
