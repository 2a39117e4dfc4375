/*
 * STAND-IN for the market-list, watch-list, stock-search and server-side portfolio pages of the quote servers:
 * GetDelayTop20CDF.ashx (HK top 20), GetDelayQuoteCDF.ashx with DataType=2 (watch-list quotes), GetStockSearch.ashx,
 * GetPortfolioCDF.ashx (portfolio names, datatype=1; holdings, datatype=2), ManagePortfolio.ashx (create/delete a
 * portfolio, add/modify/delete a holding) and get52weekhighlowcdf.ashx (stocks at their session high or low).
 * Every reply is worked out from Market and from the portfolios held here, in the formats the app's parsers read.
 */
package stubs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ListPages {

    /** One server-side portfolio: its id, name and holdings (code -> {entry price, shares}). */
    public static class Portfolio {
        public final String id;
        public final String name;
        public final Map<String, double[]> holdings = new LinkedHashMap<>();

        public Portfolio(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /** The portfolios the stand-in serves, by id; tests may add to it. */
    public static final Map<String, Portfolio> portfolios = new LinkedHashMap<>();

    public static void register(StandInServer s) {
        Market m = s.market;
        s.on("GetDelayTop20CDF.ashx", r -> top20(m, r.get("market_id"), r.get("categoryID")));
        s.on("GetDelayQuoteCDF.ashx", r -> watchList(m, r.get("Symbol")));
        s.on("GetStockSearch.ashx", r -> search(m, r.get("Keyword")));
        s.on("GetPortfolioCDF.ashx", r -> "1".equals(r.get("datatype")) ? names() : holdings(m, r.get("pid")));
        s.on("ManagePortfolio.ashx", r -> manage(m, r));
        s.on("get52weekhighlowcdf.ashx", r -> weekHighLow(m, r.get("categoryID")));
    }

    private static String f(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    private static String pad(String code) {
        return code.matches("\\d+") ? String.format("%05d", Integer.parseInt(code)) : code;
    }

    /** Type-5 records "code;name;last;change;pct;volume;turnover;time" joined by "#", sorted by the category. */
    static String top20(Market m, String marketId, String category) {
        List<Market.Security> list = "1".equals(marketId) ? m.inMarket("HK") : new ArrayList<>();
        Comparator<Market.Security> by;
        switch (category) {
            case "V": by = Comparator.comparingLong(x -> -x.volume); break;
            case "A": by = Comparator.comparingDouble(x -> -x.changePercent()); break;
            case "B": by = Comparator.comparingDouble(Market.Security::changePercent); break;
            case "G": by = Comparator.comparingDouble(x -> -x.change()); break;
            case "L": by = Comparator.comparingDouble(Market.Security::change); break;
            default: by = Comparator.comparingDouble(x -> -x.turnover);
        }
        list.sort(by);
        StringBuilder b = new StringBuilder();
        for (Market.Security x : list.subList(0, Math.min(20, list.size()))) {
            b.append(b.length() == 0 ? "" : "#").append(pad(x.code)).append(';').append(x.name).append(';')
                    .append(f(x.price)).append(';').append(f(x.change())).append(';').append(f(x.changePercent()))
                    .append(';').append(x.volume).append(';').append(f(x.turnover)).append(";16:00");
        }
        return b.length() == 0 ? "1" : b.toString();
    }

    /** Type-1 records "code;name;last;change;pct;time;volume;turnover;ask;bid" joined by "#", in the market's order. */
    static String watchList(Market m, String symbols) {
        List<String> asked = Arrays.asList(symbols.split(","));
        StringBuilder b = new StringBuilder();
        for (Market.Security x : m.all()) {
            if (asked.contains(x.code)) {
                b.append(b.length() == 0 ? "" : "#").append(pad(x.code)).append(';').append(x.name).append(';')
                        .append(f(x.price)).append(';').append(f(x.change())).append(';')
                        .append(f(x.changePercent())).append(";16:00;").append(x.volume).append(';')
                        .append(f(x.turnover)).append(';').append(f(x.price + x.tick)).append(';').append(f(x.price));
            }
        }
        return b.length() == 0 ? "1" : b.toString();
    }

    /** XML without whitespace: TotalPageCount, then Symbol/Desp per HK match of code or name. */
    static String search(Market m, String keyword) {
        String k = keyword.toLowerCase(Locale.ROOT);
        StringBuilder rows = new StringBuilder();
        int n = 0;
        for (Market.Security x : m.inMarket("HK")) {
            if (x.code.equals(k.replaceFirst("^0+(?=.)", "")) || x.name.toLowerCase(Locale.ROOT).contains(k)) {
                rows.append("<Symbol>").append(pad(x.code)).append("</Symbol><Desp>").append(x.name).append("</Desp>");
                n++;
            }
        }
        return "<R><TotalPageCount>" + n + "</TotalPageCount>" + rows + "</R>";
    }

    /** "pid;name|pid;name#" ("1" when there are none). */
    static String names() {
        StringBuilder b = new StringBuilder();
        for (Portfolio p : portfolios.values()) {
            b.append(b.length() == 0 ? "" : "|").append(p.id).append(';').append(p.name);
        }
        return (b.length() == 0 ? "1" : b) + "#";
    }

    /**
     * "pid;name#marketCap;profit;profit%;principal;lastUpdate#page;pages|holding|holding", a holding being
     * "code;name;last;change;change%;entry;shares;side;cost;profit;profit%;marketCap;industry;seqId".
     */
    static String holdings(Market m, String pid) {
        Portfolio p = portfolios.get(pid);
        if (p == null) {
            return "2";
        }
        StringBuilder rows = new StringBuilder();
        double cost = 0, value = 0;
        int seq = 0;
        for (Map.Entry<String, double[]> h : p.holdings.entrySet()) {
            Market.Security x = m.get(h.getKey());
            double c = h.getValue()[0] * h.getValue()[1], v = x.price * h.getValue()[1];
            cost += c;
            value += v;
            rows.append('|').append(pad(x.code)).append(';').append(x.name).append(';').append(f(x.price)).append(';')
                    .append(f(x.change())).append(';').append(f(x.changePercent())).append(';')
                    .append(f(h.getValue()[0])).append(';').append((long) h.getValue()[1]).append(";1;").append(f(c))
                    .append(';').append(f(v - c)).append(';').append(f((v - c) / c * 100)).append(';').append(f(v))
                    .append(";-;").append(++seq);
        }
        return p.id + ';' + p.name + '#' + f(value) + ';' + f(value - cost) + ';'
                + f(cost == 0 ? 0 : (value - cost) / cost * 100) + ';' + f(cost) + ";16:00#1;1" + rows;
    }

    /** action 1 create (reply: the new id), 3 delete, 7 add / 8 modify / 9 delete a holding (reply: 1, or 0 when unknown). */
    static String manage(Market m, StandInServer.Request r) {
        if ("1".equals(r.get("action"))) {
            String id = String.valueOf(101 + portfolios.size());
            portfolios.put(id, new Portfolio(id, r.get("pname")));
            return id;
        }
        Portfolio p = portfolios.get(r.get("pid"));
        if (p == null) {
            return "0";
        }
        switch (r.get("action")) {
            case "3": portfolios.remove(p.id); return "1";
            case "7":
            case "8":
                if (m.get(r.get("symbol")) == null) {
                    return "0";
                }
                p.holdings.put(m.get(r.get("symbol")).code,
                        new double[] {Double.parseDouble(r.get("entry")), Double.parseDouble(r.get("shares"))});
                return "1";
            case "9": return m.get(r.get("symbol")) != null && p.holdings.remove(m.get(r.get("symbol")).code) != null ? "1" : "0";
            default: return "0";
        }
    }

    /** "0#x;1#row|row", a type-10 row being "name;code;last;sessionHigh|Low;sessionHigh|Low;-;time"; "1" when none. */
    static String weekHighLow(Market m, String category) {
        StringBuilder b = new StringBuilder();
        for (Market.Security x : m.inMarket("HK")) {
            boolean high = "Q".equals(category);
            if (x.price == (high ? x.high : x.low) && x.price != x.prevClose) {
                String hl = f(high ? x.high : x.low);
                b.append(b.length() == 0 ? "" : "|").append(x.name).append(';').append(pad(x.code)).append(';')
                        .append(f(x.price)).append(';').append(hl).append(';').append(hl).append(";-;16:00");
            }
        }
        return b.length() == 0 ? "1" : "0#x;1#" + b;
    }
}
