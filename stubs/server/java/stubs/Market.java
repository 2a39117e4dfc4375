/*
 * STAND-IN market for the stand-in servers: a few securities whose prices move one tick at a time, so that the
 * replies are worked out from state and change between requests rather than being fixed texts, and a few more priced
 * off them (the ETFs, a warrant and a CBBC), which move with the one they follow.
 */
package stubs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Market {

    /** One security. */
    public static class Security {
        public final String code;
        public final String name;
        public final String market;
        public final double prevClose;
        public double price;
        public double high;
        public double low;
        public long volume;
        public double turnover;
        public final double tick;

        Security(String code, String name, String market, double prevClose, double tick) {
            this.code = code;
            this.name = name;
            this.market = market;
            this.prevClose = prevClose;
            this.price = prevClose;
            this.high = prevClose;
            this.low = prevClose;
            this.tick = tick;
        }

        public double change() {
            return price - prevClose;
        }

        public double changePercent() {
            return prevClose == 0 ? 0 : change() / prevClose * 100;
        }

        /** Moves the price by whole ticks and records a trade of the given size. */
        public void trade(int ticks, long shares) {
            price = Math.max(tick, Math.round((price + ticks * tick) / tick) * tick);
            high = Math.max(high, price);
            low = Math.min(low, price);
            volume += shares;
            turnover += shares * price;
        }
    }

    /** Securities priced off one above: code, name, kind (E ETF, W warrant, C CBBC), underlying, strike, ratio. */
    private static final Object[][] DERIVED = {{"2800", "Hang Seng Index Tracker", "E", "110000", 0.0, 1000.0},
            {"2810", "HS China Ent Index Tracker", "E", "110010", 0.0, 1000.0}, {"12345", "TENCENT CALL", "W", "700", 300.0, 10.0},
            {"67890", "HSI BULL", "C", "110000", 17000.0, 10000.0}};

    private final Map<String, Security> securities = new LinkedHashMap<>();
    private int step;

    public Market() {
        add(new Security("5", "HSBC Holdings", "HK", 62.50, 0.05));
        add(new Security("388", "HK Exchanges", "HK", 295.00, 0.20));
        add(new Security("700", "Tencent", "HK", 320.00, 0.20));
        add(new Security("941", "China Mobile", "HK", 70.00, 0.05));
        add(new Security("110000", "Hang Seng Index", "IDX", 17500.00, 1.0));
        add(new Security("110010", "HS China Ent Index", "IDX", 6100.00, 1.0));
        add(new Security("221000", "HSI Futures", "FUT", 17480.00, 1.0));
        add(new Security("600000", "SPD Bank", "SH", 7.20, 0.01));
        add(new Security("000001", "Ping An Bank", "SZ", 10.50, 0.01));
        add(new Security("AAPL", "Apple Inc", "US", 190.00, 0.01));
        add(new Security("1", "CK Hutchison", "HK", 40.00, 0.05));
    }

    private void add(Security s) {
        securities.put(s.code, s);
    }

    /** The security with this code (leading zeros and ".HK"-style suffixes ignored), or null. */
    public Security get(String code) {
        if (code == null) {
            return null;
        }
        String c = code.trim();
        int dot = c.indexOf('.');
        if (dot > 0) {
            c = c.substring(0, dot);
        }
        Security s = securities.get(c);
        if (s == null && c.matches("0+\\d+")) {
            s = securities.get(c.replaceFirst("^0+", ""));
        }
        for (int i = 0; s == null && i < DERIVED.length; i++) {
            s = DERIVED[i][0].equals(c.replaceFirst("^0+(?=.)", "")) ? derived(DERIVED[i]) : null;
        }
        return s;
    }

    /** The derived securities of a kind (E, W or C), priced now. */
    public List<Security> derived(String kind) {
        List<Security> list = new ArrayList<>();
        for (Object[] d : DERIVED) {
            if (d[2].equals(kind)) {
                list.add(derived(d));
            }
        }
        return list;
    }

    /** (underlying - strike) / ratio at its last, previous close, high and low; its volume, and turnover over ratio. */
    private Security derived(Object[] d) {
        Security u = securities.get(d[3]);
        double strike = (double) d[4], ratio = (double) d[5];
        Security s = new Security((String) d[0], (String) d[1], "HK", Math.max(0.01, (u.prevClose - strike) / ratio), 0.001);
        s.price = Math.max(0.01, (u.price - strike) / ratio);
        s.high = Math.max(0.01, (u.high - strike) / ratio);
        s.low = Math.max(0.01, (u.low - strike) / ratio);
        s.volume = u.volume;
        s.turnover = u.turnover / ratio;
        return s;
    }

    public Collection<Security> all() {
        return securities.values();
    }

    public List<Security> inMarket(String market) {
        List<Security> list = new ArrayList<>();
        for (Security s : securities.values()) {
            if (s.market.equals(market)) {
                list.add(s);
            }
        }
        return list;
    }

    /** One round of trading: every security moves up, down or not at all, in turn. */
    public synchronized void tick() {
        step++;
        int i = 0;
        for (Security s : securities.values()) {
            s.trade(((step + i++) % 3) - 1, 1000L * (1 + step % 5));
        }
    }
}
