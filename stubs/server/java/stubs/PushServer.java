/*
 * STAND-IN for the real-time push server that app.common.PushClient dials (a fixed host name, port 443). It runs on
 * 127.0.0.1 and is reached as the HTTP proxy, the way PushClient reaches the push host on a proxied network:
 * useAsProxy() sets the standard http.proxyHost/http.proxyPort properties, which the app takes as its proxy
 * (android.net.Proxy.getDefaultHost/getDefaultPort into MWinner's userName/sourceType, as StartActivity does), and
 * PushClient opens its tunnel with CONNECT. Then it speaks the push lines (ISO-8859-1, one record a line):
 * the client sends L#/T#/B#<lang>#<code> to subscribe, D#L/T/B#<code> to drop and A#I#<level> for the index
 * records; this answers with Q# records built from Market: X (snapshot), L (quote line), Q/P (bid/ask ladders),
 * T (trades), Y (broker queues), the A#I#F line of the indices and futures, and a blank keep-alive line every 3 s
 * (the client gives up after 10 s of silence).
 */
package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

public class PushServer implements AutoCloseable {

    public final Market market = new Market();
    /** The CONNECT request line and every command received, e.g. "L#E#000005". */
    public final List<String> log = new CopyOnWriteArrayList<>();
    private final List<Client> clients = new CopyOnWriteArrayList<>();
    private final ServerSocket server;

    public PushServer() throws IOException {
        server = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
        daemon(() -> {
            while (!server.isClosed()) {
                try {
                    Client c = new Client(server.accept());
                    clients.add(c);
                    daemon(c::serve);
                } catch (IOException e) {
                    return;
                }
            }
        });
        daemon(() -> {
            while (!server.isClosed()) {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    return;
                }
                clients.forEach(c -> c.send(""));
            }
        });
    }

    public int port() {
        return server.getLocalPort();
    }

    /** Points the JVM's HTTP proxy properties at this server. */
    public PushServer useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        return this;
    }

    /** One round of trading, pushed to every subscriber as quote line, ladders, a trade and the queues. */
    public void tick() {
        market.tick();
        for (Client c : clients) {
            c.update();
        }
    }

    /** Sends a line as it is to every client, for records the market does not make (e.g. a session change). */
    public void send(String line) {
        clients.forEach(c -> c.send(line));
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "push-stand-in");
        t.setDaemon(true);
        t.start();
    }

    private static String f(double v) {
        return String.format(Locale.US, "%.3f", v);
    }

    /** The f2 / L record, as the quote views show it: name;high;low;open;price;volume;turnover;iep;iev. */
    static String quoteLine(Market.Security s) {
        return s.name + ";" + f(s.high) + ";" + f(s.low) + ";" + f(s.prevClose) + ";" + f(s.price) + ";" + s.volume
                + ";" + Math.round(s.turnover) + ";0;0";
    }

    /** A ladder (side -1 bid, 1 ask): the best price, then five levels of shares;price one tick apart. */
    static String ladder(Market.Security s, int side) {
        StringBuilder b = new StringBuilder(f(s.price + side * s.tick));
        for (int i = 1; i <= 5; i++) {
            b.append(';').append(i * 2000).append(';').append(f(s.price + side * i * s.tick));
        }
        return b.toString();
    }

    /** The X snapshot's f1: issuer;prevClose;x;52-week high;52-week low;lot size;date;dividend;eps;shares issued;
     *  strike;date;x;x;product type 1 (a stock);premium, then x to index 31, flags N;N;N and the session type NO. */
    static String staticLine(Market.Security s) {
        StringBuilder b = new StringBuilder(s.name + ";" + f(s.prevClose) + ";x;" + f(s.prevClose * 1.3) + ";"
                + f(s.prevClose * 0.7) + ";500;20240102;1.000;" + f(s.prevClose / 12) + ";1000000000;0;20240102;x;x;1;0");
        for (int i = 16; i < 32; i++) {
            b.append(";x");
        }
        return b.append(";N;N;N;NO").toString();
    }

    /** The index line: each index as code;name;x;last;turnover;prevClose;x, then each future as
     *  code;name;x;last;x;1;x;prevClose. */
    static String indices(Market market) {
        StringBuilder b = new StringBuilder("A#I#F");
        for (Market.Security s : market.inMarket("IDX")) {
            b.append('#').append(String.join(";", s.code, s.name, "x", f(s.price), String.valueOf(Math.round(s.turnover)),
                    f(s.prevClose), "x"));
        }
        for (Market.Security s : market.inMarket("FUT")) {
            b.append('#').append(String.join(";", s.code, s.name, "x", f(s.price), "x", "1", "x", f(s.prevClose)));
        }
        return b.toString();
    }

    static String snapshot(String key, Market.Security s) {
        if (s == null) { // an unknown code: a blank name
            return "Q#X#" + key + "#x;0;x;0;0;x;x;0;0;0;0;x;x# ;0;0;0;0;0;0;0;0#0#0#NORMAL";
        }
        return "Q#X#" + key + "#" + staticLine(s) + "#" + quoteLine(s) + "#" + ladder(s, -1) + "#" + ladder(s, 1)
                + "#NORMAL";
    }

    /** A trade record: time;price;shares;side. */
    static String trade(Market.Security s) {
        return String.format(Locale.US, "%tT;%s;%d;%s", System.currentTimeMillis(), f(s.price), 1000, "B");
    }

    /** The first of the five broker ids a stock's queues show, the code's digits making them differ per stock. */
    static int firstBroker(Market.Security s) {
        return 1000 + Math.abs(s.code.hashCode() % 8000);
    }

    /** Broker queues: the first broker ids of each side. */
    public static String queues(Market.Security s) {
        int base = firstBroker(s);
        return base + ";" + (base + 1) + ";+1;" + (base + 2) + "#" + (base + 3) + ";+1;" + (base + 4);
    }

    @Override
    public void close() throws IOException {
        server.close();
        for (Client c : clients) {
            c.socket.close();
        }
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private class Client {
        final Socket socket;
        final Set<String> stocks = new CopyOnWriteArraySet<>();
        final Set<String> trades = new CopyOnWriteArraySet<>();
        final Set<String> brokers = new CopyOnWriteArraySet<>();
        OutputStream out;
        boolean indices;

        Client(Socket socket) {
            this.socket = socket;
        }

        void serve() {
            try (BufferedReader in = new BufferedReader(
                    new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1))) {
                out = socket.getOutputStream();
                String line = in.readLine();
                if (line != null && line.startsWith("CONNECT ")) {
                    log.add(line);
                    while (line != null && !line.isEmpty()) {
                        line = in.readLine();
                    }
                    out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    line = in.readLine();
                }
                for (; line != null; line = in.readLine()) {
                    if (!line.isEmpty()) {
                        log.add(line);
                        command(line.split("#"));
                    }
                }
            } catch (IOException e) {
                // the client went away
            } finally {
                clients.remove(this);
            }
        }

        void command(String[] f) {
            if (f.length < 3) {
                return;
            }
            String key = f[2];
            Market.Security s = hk(key);
            switch (f[0]) {
                case "L":
                    stocks.add(key);
                    send(snapshot(key, s));
                    break;
                case "T":
                    trades.add(key);
                    if (s != null) {
                        send("Q#T#" + key + "#" + trade(s));
                    }
                    break;
                case "B":
                    brokers.add(key);
                    if (s != null) {
                        send("Q#Y#" + key + "#" + queues(s));
                    }
                    break;
                case "A":
                    indices = true;
                    send(indices(market));
                    break;
                case "D":
                    (f[1].equals("L") ? stocks : f[1].equals("T") ? trades : brokers).remove(key);
                    break;
                default:
                    break;
            }
        }

        /** The feed's codes are Hong Kong ones, zero-padded: 000001 is HK 1, not the Shenzhen share. */
        Market.Security hk(String key) {
            return market.get(key.replaceFirst("^0+(?=.)", ""));
        }

        void update() {
            if (indices) {
                send(indices(market));
            }
            for (String key : stocks) {
                Market.Security s = hk(key);
                if (s == null) {
                    continue;
                }
                send("Q#L#" + key + "#" + quoteLine(s));
                send("Q#Q#" + key + "#" + ladder(s, -1));
                send("Q#P#" + key + "#" + ladder(s, 1));
                if (trades.contains(key)) {
                    send("Q#T#" + key + "#" + trade(s));
                }
                if (brokers.contains(key)) {
                    send("Q#Y#" + key + "#" + queues(s));
                }
            }
        }

        synchronized void send(String line) {
            try {
                if (out != null) {
                    out.write((line + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                }
            } catch (IOException e) {
                // the client went away; serve() ends on its own
            }
        }
    }
}
