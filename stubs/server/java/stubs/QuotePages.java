/*
 * STAND-IN for the quote pages the quote screens fetch: the HK delayed/snapshot quote, the Shanghai/Shenzhen
 * snapshot quote and the US quote (company news is NewsPages'). Each reply is built from Market in the positional
 * format the app's parsers read (MarketQuote2 type 0 "S" record, with its CAS/VCM/POS block when showcasvcm=1 asks
 * for it, AQuoteActivity's Base64 unit record, the US quote's ';' record); a code the market does not hold answers
 * "1", as the feed does for an unknown code. The chart servlet is not served: the chart screens only put its URL in
 * an <img> of a WebView page, which nothing fetches under the tests.
 */
package stubs;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

public class QuotePages {

    public static void register(StandInServer s) {
        s.on("GetDelayQuoteCDF.ashx", delayQuote(s.market));
        s.on("GetAssociateStockCDF.ashx", req -> associated(s.market.get(req.get("symbol")), s.market));
        s.on("GetRelatedQuoteCDF.ashx", req -> s.market.get(req.get("symbol")) == s.market.get("700") ? "0#call;" + WARRANT : "1");
        s.on("getsnapshotquote.ashx", req -> "100#7#D|" + quote(req, s.market));
        for (String market : new String[] {"SH", "SZ"}) { // the number pad sends an int: 000001 arrives as "1"
            s.on("GetSnapshotQuote" + market + ".ashx",
                    req -> aQuote(s.market.get(String.format("%6s", req.get("symbol")).replace(' ', '0')), market));
        }
        s.on("GetUSQuote.ashx", req -> usQuote(s.market.get(req.get("Symbol"))));
    }

    /** GetDelayQuoteCDF.ashx, one handler for all it is asked: a watch list (DataType=2, ListPages' rows) or the HK quote. */
    static StandInServer.Page delayQuote(Market m) {
        return req -> "2".equals(req.get("DataType")) ? ListPages.watchList(m, req.get("Symbol")) : quote(req, m);
    }

    static String f(double v) {
        return String.format(Locale.US, "%.3f", v);
    }

    static String pct(Market.Security q) {
        return String.format(Locale.US, "%.2f", q.changePercent());
    }

    /** The warrant the stand-in quotes: a call on Tencent (700), strike 300, ten warrants a share. */
    static final String WARRANT = "12345";

    /**
     * MarketQuote2 type 0 records. "S", 24 ';' fields: code;S;name;last;bid;time;open;prev;change;change%;52wk low;
     * 52wk high;volume;turnover;EPS;yield;P/E;lot;cap;low;high;ask;payout;suspended. "W" (the warrant), 26 fields:
     * code;W;name;last;prev;change;change%;bid;time;open;low;high;volume;turnover;moneyness;strike;ask;premium;
     * gearing;delta;implied vol;underlying;-;days left;lot;suspended.
     */
    static String hkQuote(String code, Market market) {
        Market.Security u = market.get("700");
        if (WARRANT.equals(code)) {
            double last = Math.max(0.01, (u.price - 300) / 10), prev = (u.prevClose - 300) / 10;
            return String.join(";", WARRANT, "W", "TENCENT CALL", f(last), f(prev), f(last - prev),
                    String.format(Locale.US, "%.2f", (last - prev) / prev * 100), f(last - 0.01), "2026-12-15 16:08", f(prev),
                    f(last), f(last), "500000", "1000000", "ITM", "300.000", f(last + 0.01), "0.63", "8.1", "0.55", "30.2",
                    "700", "0", "180", "5000", "N");
        }
        Market.Security q = market.get(code);
        if (q == null) {
            return "1";
        }
        return String.join(";", q.code, "S", q.name, f(q.price), f(q.price - q.tick), "2026-12-15 16:08", f(q.prevClose),
                f(q.prevClose), f(q.change()), pct(q), f(q.prevClose * 0.8), f(q.prevClose * 1.2), String.valueOf(q.volume),
                String.valueOf((long) q.turnover), "5.10", "3.5", "12.3", "400", "1000B", f(q.low), f(q.high),
                f(q.price + q.tick), "45", "N");
    }

    /** The HK quote of Symbol, with the CAS/VCM/POS block when showcasvcm=1 asks for it. */
    static String quote(StandInServer.Request req, Market market) {
        String quote = hkQuote(req.get("Symbol"), market);
        boolean asked = !"1".equals(quote) && "1".equals(req.get("showcasvcm"));
        return asked ? quote + ";" + auction(market.get(req.get("Symbol"))) : quote;
    }

    /**
     * The block after the 24 "S" (26 "W") fields: closing flag, two notes, CAS eligible, CAS reference price (the last), its
     * limits (5% either side), imbalance side and quantity (none), VCM eligible (no cooling period), POS eligible, POS
     * reference price (the previous close), buy and sell limits (15% either side), IEP and IEV (the last trade, the
     * volume) and the session, NO (continuous trading) as in the push snapshot.
     */
    static String auction(Market.Security q) {
        return String.join(";", "", "", "", "Y", f(q.price), f(q.price * 0.95), f(q.price * 1.05), "N", "0", "Y", "Y",
                f(q.prevClose), f(q.prevClose * 0.85), f(q.prevClose * 1.15), f(q.prevClose * 0.85), f(q.prevClose * 1.15),
                f(q.price), String.valueOf(q.volume), "NO");
    }

    /** MarketQuote2 type 1/2 record: code;name;last;change;change%;time;volume;turnover;open;spread. */
    static String row(Market.Security q) {
        return String.join(";", q.code, q.name, f(q.price), f(q.change()), pct(q), "16:08", String.valueOf(q.volume),
                String.valueOf((long) q.turnover), f(q.prevClose), "0.050");
    }

    /** Associated securities: REMOTE#-#ROW|ROW, here the market's other HK stocks, delayed ("D"). */
    static String associated(Market.Security q, Market market) {
        List<String> rows = new ArrayList<>();
        for (Market.Security o : market.inMarket("HK")) {
            if (o != q) {
                rows.add(row(o));
            }
        }
        return q == null ? "1" : "D#0#" + String.join("|", rows);
    }

    /** REMARK#COUNT#NOTES|BASE64, the payload one unit of 62 fields split by 0x1F (AQuoteActivity.requestData); a
     *  code the market (SH or SZ) of the page does not hold answers 999. */
    static String aQuote(Market.Security q, String market) {
        if (q == null || !q.market.equals(market)) {
            return "999#0# ";
        }
        List<String> u = new ArrayList<>();
        String sym = q.code + "." + q.market;
        // 0 id, 1 symbol, 2 name, 3 time, 4 lot, 5 sub-type, 6 product, 7 limit-down, 8 limit-up, 9 dividend, 10 last
        u.addAll(List.of("1", sym, q.name, "15:00", "100", "A", "EQ", f(q.prevClose * 0.9), f(q.prevClose * 1.1), "0.2", f(q.price)));
        // 11 total shares, 12 yield factor, 13 book value, 14 tradable, 15-16 skipped, 17 avg vol/min, 18-19 52wk low/high, 20 skipped
        u.addAll(List.of("29352000000", "1", "9.5", "29352000000", "0", "0", "1000", f(q.prevClose * 0.8), f(q.prevClose * 1.2), "0"));
        // 21 sessions, 22 update text, 23 prev close, 24 last, 25 open, 26 high, 27 low, 28 turnover, 29 volume
        u.addAll(List.of("1765762200000|1765769400000;1765774800000|1765782000000", "2026-12-15 15:00", f(q.prevClose),
                f(q.price), f(q.prevClose), f(q.high), f(q.low), String.valueOf((long) q.turnover), String.valueOf(q.volume)));
        // 30-31 spread pair, 32 total bid volume, 33 EPS, 34-40 skipped, 41 suspended
        u.addAll(List.of(f(q.price - q.tick), f(q.price + q.tick), "50000", "1.10", "0", "0", "0", "0", "0", "0", "0", "N"));
        for (int side = -1; side <= 1; side += 2) { // 42-51 bid levels, 52-61 ask levels: price, size
            for (int level = 1; level <= 5; level++) {
                u.add(f(q.price + side * level * q.tick));
                u.add(String.valueOf(level * 1000));
            }
        }
        String payload = String.join(String.valueOf((char) 31), u);
        return "100#9#D|" + Base64.getEncoder().encodeToString(payload.getBytes(StandardCharsets.UTF_8));
    }

    /** MESSAGE#33 ';' fields: time;-;SYM.US;name;last;change;change%;low;high;-;bid;ask;open;prev;52wk low/high;volume;... */
    static String usQuote(Market.Security q) {
        if (q == null || !q.market.equals("US")) {
            return "1";
        }
        return "D#" + String.join(";", "2026-12-15 16:00", "0", q.code + ".US", q.name, f(q.price), f(q.change()), pct(q),
                f(q.low), f(q.high), "0", f(q.price - q.tick), f(q.price + q.tick), f(q.prevClose), f(q.prevClose),
                f(q.prevClose * 0.8), f(q.prevClose * 1.2), String.valueOf(q.volume), "0", "0", "6.10", "31.1", "0.5",
                "15", "NASDAQ", "0", "0", "0", "0", "0", f(q.prevClose * 0.95), f(q.prevClose * 1.05),
                f(q.prevClose * 0.9), f(q.prevClose * 1.1));
    }
}
