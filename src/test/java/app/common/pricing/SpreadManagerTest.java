package app.common.pricing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpreadManagerTest {

    // HK bands run from the highest price down; "5" (0005.HK) is in a special group.
    private static final String REPLY = "{\"SH\":{\"01\":0.01},\"SZ\":{},\"us\":{\"01\":0.0001},"
            + "\"HK\":{\"01\":[{\"P\":9995,\"V\":5},{\"P\":10,\"V\":0.02},{\"P\":0.5,\"V\":0.005}],"
            + "\"02\":[{\"P\":9995,\"V\":1}]},\"HKSpecialGroup\":{\"5\":\"02\"}}";

    @Test
    public void loadsSpreadTableAndPicksTickByMarketAndBand() throws Exception {
        // The fixed data host is reached only through a proxy on 127.0.0.1 that answers REPLY.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Collects each request's raw query, so the check after loading can show that one request
        // was made and that it carried only format=json.
        final StringBuilder asked = new StringBuilder();
        server.createContext("/", exchange -> {
            asked.append(exchange.getRequestURI().getRawQuery());
            byte[] body = REPLY.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        final Proxy proxy = new Proxy(Proxy.Type.HTTP, server.getAddress());
        ProxySelector saved = ProxySelector.getDefault();
        // Every URI goes to the local server whatever its host; saved is put back in finally so
        // later tests in the same JVM get the normal selector.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(proxy);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        SpreadManager manager = SpreadManager.getInstance();
        try {
            // Before any load the table is empty, and getSpread answers 0 instead of failing.
            assertEquals(0, manager.getSpread(true, "700", 1), 0);
            manager.loadIfNeeded();
            // Polls up to 100 times at 100 ms each, about 10 s in all, because loading happens off
            // this thread.
            for (int i = 0; i < 100 && !manager.isLoaded(); i++) {
                Thread.sleep(100);
            }
            assertTrue(manager.isLoaded());
        } finally {
            ProxySelector.setDefault(saved);
            server.stop(0);
        }
        assertEquals("format=json", asked.toString());

        // At a band's top price the bid keeps that band's tick, the ask takes the next one.
        assertEquals(0.005, manager.getSpread(true, "00700.HK", 0.5), 0);
        // The bands in REPLY are 9995 with tick 5, 10 with tick 0.02 and 0.5 with tick 0.005, so
        // an ask at 0.5 moves up to the 10 band's 0.02; "700" and "00700.HK" are both read as HK.
        assertEquals(0.02, manager.getSpread(false, "700", 0.5), 0);
        // Above every band the highest band's tick applies.
        assertEquals(5, manager.getSpread(false, "700", 20000), 0);
        // 0005.HK is listed in HKSpecialGroup under "02", so its single band with tick 1 is used
        // instead of the "01" bands.
        assertEquals(1, manager.getSpread(true, "0005.HK", 0.5), 0);
        // A six-digit code without a suffix takes the SH entry's flat 0.01, whatever the price.
        assertEquals(0.01, manager.getSpread(true, "600000", 12), 0);
        // A letter code falls under "us", whose tick is 0.0001.
        assertEquals(0.0001, manager.getSpread(true, "AAPL", 12), 0);
        // SZ has an empty table, so the tick is 0 and hasNoSpread reports that the code has none.
        assertEquals(0, manager.getSpread(true, "000001.SZ", 12), 0);
        assertTrue(manager.hasNoSpread("000001.SZ"));
    }
}
