/*
 * STAND-IN for the market-list, watch-list, stock-search and server-side portfolio pages of the quote servers:
 * GetDelayTop20CDF.ashx (HK top 20: stocks, warrants, CBBCs), GetDelayQuoteCDF.ashx with DataType=2 (watch-list quotes;
 * the page's one handler, shared with QuotePages, answers its HK quote too), GetStockSearch.ashx,
 * GetPortfolioCDF.ashx (portfolio names, datatype=1; holdings, datatype=2), ManagePortfolio.ashx (create/delete a
 * portfolio, add/modify/delete a holding), get52weekhighlowcdf.ashx (stocks at their session high or low), and the
 * market lists: GetForex.ashx, GetMetal.ashx, GetADR.ashx, GetAH.ashx, GetSponsorPerformance.ashx, the industry
 * lists (GetIndustryList/GetTopIndustry, GetIndConIndustryListCDF/GetIndConStockListCDF), GetIndexConstituentCDF.ashx
 * and the ETF lists (GetETFTypeListCDF/GetETFListCDF); what Market lacks (currency pairs, metals, ADR/AH pairs,
 * industries, sponsors, ETFs) is held in the small tables below.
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

/**
 * Registers one handler per page path on the StandInServer; each handler turns the request's
 * parameters into a reply string built from Market's securities, the fixed tables below and the
 * static portfolios map. Only manage() changes that map, and since it is static, portfolios
 * created, deleted or edited stay in place for later requests. Most lists answer "1" when empty;
 * holdings() answers "2" and manage() answers "0" for an unknown portfolio.
 */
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
        s.on("GetDelayQuoteCDF.ashx", QuotePages.delayQuote(m));
        s.on("GetStockSearch.ashx", r -> search(m, r.get("Keyword")));
        s.on("GetPortfolioCDF.ashx", r -> "1".equals(r.get("datatype")) ? names() : holdings(m, r.get("pid")));
        s.on("ManagePortfolio.ashx", r -> manage(m, r));
        s.on("get52weekhighlowcdf.ashx", r -> weekHighLow(m, r.get("categoryID")));
        s.on("GetForex.ashx", r -> forex(r.get("against")));
        s.on("GetMetal.ashx", r -> metals());
        s.on("GetADR.ashx", r -> adr(m));
        s.on("GetAH.ashx", r -> ah(m));
        s.on("GetSponsorPerformance.ashx", r -> sponsors(m));
        s.on("GetIndustryList.ashx", r -> labels(INDUSTRIES) + "#");
        s.on("GetIndConIndustryListCDF.ashx", r -> labels(INDUSTRIES) + "#");
        s.on("GetETFTypeListCDF.ashx", r -> "0#" + labels(ETF_TYPES));
        s.on("GetTopIndustry.ashx", r -> topIndustry(m, r.get("indcode")));
        s.on("GetIndConStockListCDF.ashx", r -> constituents(m, INDUSTRIES.get(r.get("indcode"))));
        s.on("GetIndexConstituentCDF.ashx", r -> constituents(m, INDEXES.get(r.get("symbol"))));
        s.on("GetETFListCDF.ashx", r -> etfs(m, r.get("typeid")));
    }

    private static String f(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    private static String pad(String code) {
        // Pads an all-digit code to five digits, e.g. "5" gives "00005" and "941" gives "00941";
        // other codes pass unchanged, and a digit string beyond int range throws
        // NumberFormatException.
        return code.matches("\\d+") ? String.format("%05d", Integer.parseInt(code)) : code;
    }

    /** Type-5 records "code;name;last;change;pct;volume;turnover;time" joined by "#", sorted by the category. */
    static String top20(Market m, String marketId, String category) {
        // market 1 the stocks, 3 the warrants, 10 the CBBCs
        List<Market.Security> list = "1".equals(marketId) ? m.inMarket("HK") : "3".equals(marketId) ? m.derived("W")
                : "10".equals(marketId) ? m.derived("C") : new ArrayList<>();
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
            // Leading zeros are dropped before the code is compared, keeping at least one digit,
            // so "00005" matches code "5" and "0" stays "0"; a name matches on any
            // case-insensitive substring.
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
            // The new id is 101 plus the number of portfolios already held, so with none held the
            // first one created gets 101.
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
            // A stock is listed when its price equals the session high (category Q) or the session
            // low (any other category), and only if it has moved from the prior close.
            if (x.price == (high ? x.high : x.low) && x.price != x.prevClose) {
                String hl = f(high ? x.high : x.low);
                b.append(b.length() == 0 ? "" : "|").append(x.name).append(';').append(pad(x.code)).append(';')
                        .append(f(x.price)).append(';').append(hl).append(';').append(hl).append(";-;16:00");
            }
        }
        return b.length() == 0 ? "1" : "0#x;1#" + b;
    }

    static final double USD_HKD = 7.80, RMB_HKD = 1.08;
    /** Currency pairs against USD: code, USD per unit, prior close. */
    static final Object[][] PAIRS = {{"EUR", 1.0850, 1.0830}, {"GBP", 1.2700, 1.2740}, {"JPY", 0.006670, 0.006650}};
    /** Metals and oil: code, name, price (USD), prior close. */
    static final Object[][] METALS = {{"XAU", "Gold", 2030.50, 2021.00}, {"XAG", "Silver", 22.85, 23.10}, {"BRO", "Brent Oil", 80.20, 79.60}};
    /** ADR pairs: H-share code, ADR ticker, HK shares per ADR, ADR price (USD), ADR prior close. */
    static final Object[][] ADRS = {{"5", "HSBC", 5, 40.30, 40.10}, {"941", "CHL", 5, 45.20, 45.60}};
    /** A/H pairs: H-share code, A-share code, A price (RMB), A prior close. */
    static final Object[][] AHS = {{"941", "600941", 101.50, 100.00}, {"388", "601388", 250.00, 252.00}};
    /** Sponsors and the IPOs (Market codes) they brought. */
    static final Map<String, List<String>> SPONSORS = new LinkedHashMap<>();
    /** Industries, indexes and ETF types by code, each "label" then Market codes. */
    static final Map<String, List<String>> INDUSTRIES = new LinkedHashMap<>(), INDEXES = new LinkedHashMap<>(), ETF_TYPES = new LinkedHashMap<>();
    /** Shares in issue (billions), for market caps. */
    static final Map<String, Double> SHARES = Map.of("5", 19.0, "388", 1.27, "700", 9.5, "941", 21.4);

    static {
        SPONSORS.put("Alpha Capital", Arrays.asList("388", "700"));
        SPONSORS.put("Beta Securities", Arrays.asList("5", "941"));
        INDUSTRIES.put("07", Arrays.asList("Banks", "5"));
        INDUSTRIES.put("12", Arrays.asList("Telecoms & IT", "700", "941", "388"));
        INDEXES.put("110000", Arrays.asList("Hang Seng Index", "5", "388", "700", "941"));
        INDEXES.put("110010", Arrays.asList("HS China Ent Index", "941"));
        ETF_TYPES.put("1", Arrays.asList("Index tracker", "110000", "110010"));
    }

    /** "code;label|code;label". */
    static String labels(Map<String, List<String>> table) {
        StringBuilder b = new StringBuilder();
        table.forEach((code, v) -> b.append(b.length() == 0 ? "" : "|").append(code).append(';').append(v.get(0)));
        return b.toString();
    }

    /** "x;pair;bid;ask;high;low;time|..#", rates against USD or (through USD_HKD) HKD. */
    static String forex(String against) {
        double k = "HKD".equals(against) ? USD_HKD : 1;
        StringBuilder b = new StringBuilder();
        for (Object[] p : PAIRS) {
            double bid = (double) p[1] * k, prev = (double) p[2] * k;
            b.append(b.length() == 0 ? "" : "|").append("x;").append(p[0]).append('/').append(against).append(';')
                    .append(fx(bid)).append(';').append(fx(bid * 1.0002)).append(';').append(fx(Math.max(bid, prev)))
                    .append(';').append(fx(Math.min(bid, prev))).append(";16:00");
        }
        return b + "#";
    }

    private static String fx(double v) {
        return String.format(Locale.ROOT, "%.5f", v);
    }

    /** "code;name;bid;ask;high;low;time|..#". */
    static String metals() {
        StringBuilder b = new StringBuilder();
        for (Object[] x : METALS) {
            double p = (double) x[2], prev = (double) x[3];
            b.append(b.length() == 0 ? "" : "|").append(x[0]).append(';').append(x[1]).append(';').append(f(p)).append(';')
                    .append(f(p + 0.5)).append(';').append(f(Math.max(p, prev))).append(';').append(f(Math.min(p, prev)))
                    .append(";16:00");
        }
        return b + "#";
    }

    /** "D#hTime;uTime;USD/HKD|name;hCode;hLast;hChange;ticker;usd;hkd;pct;ratio;premium%". */
    static String adr(Market m) {
        StringBuilder b = new StringBuilder("D#16:00;04:00;" + f(USD_HKD));
        for (Object[] a : ADRS) {
            Market.Security h = m.get((String) a[0]);
            // With HSBC's ADR at 40.30 USD, 5 shares per ADR and 7.80 HKD per USD, one share comes
            // to 40.30 × 7.80 / 5 = 62.87 HKD; the last field compares this with the H-share
            // price.
            double usd = (double) a[3], hkdPerShare = usd * USD_HKD / (int) a[2];
            b.append('|').append(h.name).append(';').append(pad(h.code)).append(".HK;").append(f(h.price)).append(';')
                    .append(f(h.change())).append(';').append(a[1]).append(';').append(f(usd)).append(';')
                    .append(f(hkdPerShare)).append(';').append(f((usd / (double) a[4] - 1) * 100)).append(';').append(a[2])
                    .append(';').append(f((hkdPerShare / h.price - 1) * 100));
        }
        return b.toString();
    }

    /** "D#hTime;aTime;RMB/HKD|name;hCode;hLast;hChange;h%;aCode;aLast;aChange;a%;premium%". */
    static String ah(Market m) {
        StringBuilder b = new StringBuilder("D#16:00;15:00;" + f(RMB_HKD));
        for (Object[] a : AHS) {
            Market.Security h = m.get((String) a[0]);
            double aLast = (double) a[2], aPrev = (double) a[3];
            b.append('|').append(h.name).append(';').append(pad(h.code)).append(';').append(f(h.price)).append(';')
                    .append(f(h.change())).append(';').append(f(h.changePercent())).append(';').append(a[1]).append(';')
                    .append(f(aLast)).append(';').append(f(aLast - aPrev)).append(';').append(f((aLast / aPrev - 1) * 100))
                    .append(';').append(f((h.price / RMB_HKD / aLast - 1) * 100));
        }
        return b.toString();
    }

    /** "D#time|sponsor;ipos;rises;drops;avg%;avgAcc%;best;best%;worst;worst%", worked out from the IPOs' % changes. */
    static String sponsors(Market m) {
        StringBuilder b = new StringBuilder("D#16:00");
        SPONSORS.forEach((name, codes) -> {
            List<Market.Security> ipos = new ArrayList<>();
            codes.forEach(c -> ipos.add(m.get(c)));
            ipos.sort(Comparator.comparingDouble(x -> -x.changePercent()));
            double avg = ipos.stream().mapToDouble(Market.Security::changePercent).average().orElse(0);
            Market.Security best = ipos.get(0), worst = ipos.get(ipos.size() - 1);
            b.append('|').append(name).append(';').append(ipos.size()).append(';')
                    .append(ipos.stream().filter(x -> x.change() > 0).count()).append(';')
                    .append(ipos.stream().filter(x -> x.change() < 0).count()).append(';').append(f(avg)).append("%;")
                    .append(f(avg)).append("%;").append(best.name).append(';').append(f(best.changePercent())).append("%;")
                    .append(worst.name).append(';').append(f(worst.changePercent())).append('%');
        });
        return b.toString();
    }

    /** "D#time|code;name;marketCap(bn);last;PE;todayPct;tenDayPct;change" by market cap, or "1" for no such industry. */
    static String topIndustry(Market m, String code) {
        List<String> v = INDUSTRIES.get(code);
        if (v == null) {
            return "1#16:00";
        }
        StringBuilder b = new StringBuilder("D#16:00");
        v.subList(1, v.size()).stream().map(m::get).sorted(Comparator.comparingDouble(x -> -x.price * SHARES.get(x.code)))
                .forEach(x -> b.append('|').append(pad(x.code)).append(';').append(x.name).append(';')
                        .append(f(x.price * SHARES.get(x.code))).append("B;").append(f(x.price)).append(";-;")
                        .append(f(x.changePercent())).append(";-;").append(f(x.change())));
        return b.toString();
    }

    /** "D#code;name;last;change;pct;time;vol;turnover;bid;ask|..", or "1" when the list is unknown. */
    static String constituents(Market m, List<String> v) {
        if (v == null) {
            return "1";
        }
        StringBuilder b = new StringBuilder("D#");
        for (String c : v.subList(1, v.size())) {
            Market.Security x = m.get(c);
            b.append(b.length() == 2 ? "" : "|").append(pad(x.code)).append(';').append(x.name).append(';')
                    .append(f(x.price)).append(';').append(f(x.change())).append(';').append(f(x.changePercent()))
                    .append(";16:00;").append(x.volume).append(';').append(f(x.turnover)).append(';').append(f(x.price))
                    .append(';').append(f(x.price + x.tick));
        }
        return b.toString();
    }

    /** The ETFs of a type as constituent rows: each tracks one index at a thousandth of its level (code 28 + index). */
    static String etfs(Market m, String type) {
        List<String> v = ETF_TYPES.get(type);
        if (v == null) {
            return "1";
        }
        StringBuilder b = new StringBuilder("D#");
        for (String c : v.subList(1, v.size())) {
            Market.Security x = m.get(c);
            // The ETF code is "028" followed by the index code from its fifth character on, so
            // index "110000" gives "02800" and "110010" gives "02810".
            b.append(b.length() == 2 ? "" : "|").append("028").append(c.substring(4)).append(';').append(x.name)
                    .append(" Tracker;").append(f(x.price / 1000)).append(';').append(f(x.change() / 1000)).append(';')
                    .append(f(x.changePercent())).append(";16:00;").append(x.volume).append(';')
                    .append(f(x.turnover / 1000)).append(';').append(f(x.price / 1000)).append(';')
                    .append(f(x.price / 1000 + 0.01));
        }
        return b.toString();
    }
}
