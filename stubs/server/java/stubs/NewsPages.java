/*
 * STAND-IN for the app's news, IPO, dividend and quote-login pages: the news headline and content pages
 * (Get(Delay|RT)NewsHeadline.ashx, Get(Delay|RT)NewsContent.ashx; with Symbol, a company's news), the IPO lists
 * (getcurrentipo, getupcomingipo, getListedipo .ashx), the IPO calendar (GetIPOEvents.ashx), the dividend history
 * (GetDividendHistory.ashx), the corporate events (GetCorpEventsCDF.ashx), the financial articles
 * (GetFinArticleCDF.ashx), the live picks (GetAILivePickCDF.ashx) and the quote-server logon/logout and session check
 * (logon.ashx, logout.ashx, getSessionID.ashx). Stories and dividends are worked out from the stand-in Market,
 * IPO dates from today, and logins from the user table kept here (passwords are checked as the app sends them, MD5).
 */
package stubs;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NewsPages {

    /** A user of the quote server: password, access level (AL) and whether the account is activated. */
    public static class User {
        final String password;
        final int accessLevel;
        final boolean activated;
        final String memberId;
        String sessionId;

        User(String password, int accessLevel, boolean activated, String memberId) {
            this.password = password;
            this.accessLevel = accessLevel;
            this.activated = activated;
            this.memberId = memberId;
        }
    }

    /** An IPO: offer period, listing date and, once listed, the Market security it became (or null). */
    static class Ipo {
        final String code, name, industry;
        final double offerPrice;
        final int lotSize;
        final LocalDate offerStart, offerEnd, listing;

        Ipo(String code, String name, String industry, double offerPrice, int lotSize, int start, int end, int listing) {
            LocalDate today = LocalDate.now();
            this.code = code;
            this.name = name;
            this.industry = industry;
            this.offerPrice = offerPrice;
            this.lotSize = lotSize;
            this.offerStart = today.plusDays(start);
            this.offerEnd = today.plusDays(end);
            this.listing = today.plusDays(listing);
        }
    }

    public static final String USER = "demo";
    public static final String PASSWORD = "secret1";
    public static final String INACTIVE_USER = "newbie";
    /** Stories per security; news id = day * 100 + index of the security in the Market. */
    static final int DAYS = 4;

    public final Map<String, User> users = new ConcurrentHashMap<>();
    public final List<Ipo> ipos = new ArrayList<>();
    private final StandInServer s;
    private int sessions;

    private NewsPages(StandInServer s) {
        this.s = s;
        users.put(USER, new User(PASSWORD, 2, true, "M1001"));
        users.put(INACTIVE_USER, new User(PASSWORD, 2, false, "M1002"));
        ipos.add(new Ipo("2101", "Harbour Logistics", "Transport", 4.20, 1000, -2, 2, 7));
        ipos.add(new Ipo("2102", "Kowloon Biotech", "Healthcare", 12.80, 500, 5, 9, 14));
        ipos.add(new Ipo("700", "Tencent", "Internet", 3.70, 1000, -3660, -3655, -3650));
        ipos.add(new Ipo("388", "HK Exchanges", "Financials", 3.00, 2000, -8800, -8795, -8790));
    }

    public static NewsPages register(StandInServer s) {
        NewsPages p = new NewsPages(s);
        s.on("GetDelayNewsHeadline.ashx", p::headlines).on("GetRTNewsHeadline.ashx", p::headlines);
        s.on("GetDelayNewsContent.ashx", p::content).on("GetRTNewsContent.ashx", p::content);
        s.on("getcurrentipo.ashx", req -> p.ipoList(0)).on("getupcomingipo.ashx", req -> p.ipoList(1));
        s.on("getListedipo.ashx", req -> p.listedIpos());
        s.on("GetIPOEvents.ashx", p::ipoEvents);
        s.on("GetDividendHistory.ashx", p::dividends);
        s.on("GetCorpEventsCDF.ashx", p::corporateEvents);
        s.on("GetFinArticleCDF.ashx", p::articles).on("GetAILivePickCDF.ashx", p::livePicks);
        s.on("logon.ashx", p::logon).on("logout.ashx", p::logout).on("getSessionID.ashx", p::session);
        return p;
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String tag(String name, Object value) {
        return "<" + name + ">" + esc(String.valueOf(value)) + "</" + name + ">";
    }

    private List<Market.Security> securities() {
        return new ArrayList<>(s.market.all());
    }

    private String title(int id) {
        Market.Security sec = securities().get(id % 100);
        return id / 100 == 0
                ? String.format(Locale.US, "%s (%s) trades at %.2f, %+.2f%%", sec.name, sec.code, sec.price, sec.changePercent())
                : String.format(Locale.US, "%s (%s) closed at %.2f", sec.name, sec.code, sec.prevClose);
    }

    private String time(int id) {
        return LocalDate.now().minusDays(id / 100) + " " + String.format("%02d:%02d", 9 + id % 100 % 7, id % 60);
    }

    /** Newest first, the stories of one security when Symbol is given; pages of PageSize. */
    String headlines(StandInServer.Request req) {
        Market.Security only = req.get("Symbol").isEmpty() ? null : s.market.get(req.get("Symbol"));
        List<Integer> ids = new ArrayList<>();
        List<Market.Security> all = securities();
        for (int day = 0; day < DAYS; day++) {
            for (int i = 0; i < all.size(); i++) {
                if (only == null || all.get(i) == only) {
                    ids.add(day * 100 + i);
                }
            }
        }
        int size = Integer.parseInt(req.get("PageSize"));
        int page = Integer.parseInt(req.get("PageNo"));
        StringBuilder xml = new StringBuilder("<NewsHeadline>").append(tag("TotalPageCount", (ids.size() + size - 1) / size));
        for (int id : ids.subList(Math.min(ids.size(), (page - 1) * size), Math.min(ids.size(), page * size))) {
            xml.append("<News>").append(tag("NewsID", id)).append(tag("DateTime", time(id))).append(tag("Title", title(id))).append("</News>");
        }
        return xml.append("</NewsHeadline>").toString();
    }

    String content(StandInServer.Request req) {
        int id = Integer.parseInt(req.get("newsid").trim());
        Market.Security sec = securities().get(id % 100);
        String body = String.format(Locale.US, "<p>%s last %.2f, high %.2f, low %.2f, volume %d.</p>", sec.name, sec.price, sec.high, sec.low, sec.volume);
        return "<NewsContent>" + tag("NewsID", id) + tag("DateTime", time(id)) + tag("Title", title(id)) + tag("Content", body) + "</NewsContent>";
    }

    /** 0: offer period includes today; 1: offer not yet started. "1" when there is none. */
    String ipoList(int which) {
        LocalDate today = LocalDate.now();
        StringBuilder rows = new StringBuilder();
        for (Ipo ipo : ipos) {
            boolean current = !ipo.offerStart.isAfter(today) && !ipo.offerEnd.isBefore(today);
            if (which == 0 ? current : ipo.offerStart.isAfter(today)) {
                rows.append(rows.length() == 0 ? "" : "|").append(String.join(";", ipo.code, ipo.name, ipo.industry,
                        ipo.offerStart + " - " + ipo.offerEnd, String.format(Locale.US, "%.2f", ipo.offerPrice),
                        String.valueOf(ipo.lotSize), String.format(Locale.US, "%.2f", ipo.offerPrice * ipo.lotSize * 1.01),
                        ipo.listing.toString(), which == 1 ? String.format(Locale.US, "%.2f", ipo.offerPrice * 1.05) : "N/A"));
            }
        }
        return rows.length() == 0 ? "1" : rows + "#";
    }

    /** "D#time|12-field rows#END": the listed IPOs against today's Market price. */
    String listedIpos() {
        StringBuilder rows = new StringBuilder("D#" + LocalDate.now() + " 16:00");
        for (Ipo ipo : ipos) {
            Market.Security sec = s.market.get(ipo.code);
            if (sec == null || ipo.listing.isAfter(LocalDate.now())) {
                continue;
            }
            double acc = (sec.price / ipo.offerPrice - 1) * 100;
            rows.append('|').append(String.join(";", ipo.code, sec.name, ipo.industry,
                    String.format(Locale.US, "%.2f", ipo.offerPrice), "12.5", "20%", "+8.10%", String.format(Locale.US, "%+.2f%%", acc),
                    String.format(Locale.US, "%.2f", sec.price), String.format(Locale.US, "%+.2f", sec.change()),
                    String.format(Locale.US, "%+.2f%%", sec.changePercent()), ipo.listing.toString().replace('-', '/')));
        }
        return rows + "#END";
    }

    /** "yyyy-MM-dd;start|end|listing;name|...#" for the month asked, "1" when nothing falls in it. */
    String ipoEvents(StandInServer.Request req) {
        int year = Integer.parseInt(req.get("year"));
        int month = Integer.parseInt(req.get("month"));
        StringBuilder rows = new StringBuilder();
        for (Ipo ipo : ipos) {
            LocalDate[] dates = { ipo.offerStart, ipo.offerEnd, ipo.listing };
            String[] notes = { "start", "end", "listing" };
            for (int i = 0; i < 3; i++) {
                if (dates[i].getYear() == year && dates[i].getMonthValue() == month) {
                    rows.append(rows.length() == 0 ? "" : "|").append(dates[i]).append(';').append(notes[i]).append(';').append(ipo.name);
                }
            }
        }
        return rows.length() == 0 ? "1" : rows + "#";
    }

    /** "x;TOTALPAGES;x|10-field rows#": one final dividend per Market stock, of 2% of its last price; none for a code it does not hold. */
    String dividends(StandInServer.Request req) {
        boolean all = req.get("symbol").isEmpty();
        Market.Security only = s.market.get(req.get("symbol"));
        List<String> rows = new ArrayList<>();
        LocalDate d = LocalDate.now();
        for (Market.Security sec : s.market.all()) {
            if (all ? sec.market.equals("HK") : sec == only) {
                rows.add(String.join(";", sec.code, sec.name, d.minusDays(20).toString(), "Final", d.getYear() - 1 + "/12",
                        "Cash", String.format(Locale.US, "HKD %.3f", sec.price * 0.02), d.plusDays(10).toString(),
                        d.plusDays(12).toString(), d.plusDays(30).toString()));
            }
        }
        int size = Integer.parseInt(req.get("PageSize"));
        int page = Integer.parseInt(req.get("PageNo"));
        List<String> shown = rows.subList(Math.min(rows.size(), (page - 1) * size), Math.min(rows.size(), page * size));
        return "0;" + Math.max(1, (rows.size() + size - 1) / size) + ";0" + (shown.isEmpty() ? "" : "|" + String.join("|", shown)) + "#";
    }

    /**
     * datatype 1 with date=yyyyMM: "lastUpdate#rec|rec" of that month, per HK stock a results announcement (RA) and a
     * dividend (DA), in date order. datatype 2 with symbol: the stock's results, "code;name;date;period;type;remarks".
     */
    String corporateEvents(StandInServer.Request req) {
        List<Market.Security> hk = s.market.inMarket("HK");
        String update = LocalDate.now() + " 16:00";
        List<String> rows = new ArrayList<>();
        if (req.get("datatype").equals("2")) {
            Market.Security sec = s.market.get(req.get("symbol"));
            if (sec == null || !hk.contains(sec)) {
                return "1";
            }
            LocalDate d = LocalDate.now().withDayOfMonth(1).plusMonths(1);
            rows.add(String.join(";", sec.code, sec.name, d.toString(), d.getYear() - 1 + "/12", "Final", "-"));
        } else {
            String month = req.get("date");
            LocalDate first = LocalDate.of(Integer.parseInt(month.substring(0, 4)), Integer.parseInt(month.substring(4)), 1);
            for (int i = 0; i < hk.size(); i++) {
                rows.add(String.join(";", "RA", "R" + i, first.plusDays(2 * i).toString(), hk.get(i).code, hk.get(i).name + " results", "Final"));
            }
            for (int i = 0; i < hk.size(); i++) {
                Market.Security sec = hk.get(i);
                rows.add(String.join(";", "DA", "D" + i, first.plusDays(2 * i + 1).toString(), sec.code, sec.name + " dividend", "-", "-",
                        String.format(Locale.US, "%.3f", sec.price * 0.02), first.plusDays(2 * i + 20).toString(), "-"));
            }
            rows.sort((a, b) -> a.split(";")[2].compareTo(b.split(";")[2]));
        }
        return update + "#" + String.join("|", rows);
    }

    /** "x#id;title;summary;time|...": pageSize articles of the type asked, on the Market's stocks. */
    String articles(StandInServer.Request req) {
        List<String> rows = new ArrayList<>();
        List<Market.Security> all = securities();
        int type = Integer.parseInt(req.get("typeId"));
        for (int i = 0; i < Math.min(all.size(), Integer.parseInt(req.get("pageSize"))); i++) {
            Market.Security sec = all.get(i);
            rows.add(String.join(";", type + "0" + i, (type == 4 ? "People behind " : "Outlook for ") + sec.name,
                    String.format(Locale.US, "%s ended at %.2f", sec.name, sec.price), time(i)));
        }
        return type + "#" + String.join("|", rows);
    }

    /** "status#header;count|code;name;date|...": rating 5 picks the risers, 1 the fallers of the Market. */
    String livePicks(StandInServer.Request req) {
        boolean up = req.get("rating").equals("5");
        List<String> rows = new ArrayList<>();
        for (Market.Security sec : s.market.inMarket("HK")) {
            if (up ? sec.change() >= 0 : sec.change() < 0) {
                rows.add(String.join(";", sec.code, sec.name, LocalDate.now().toString().replace("-", "")));
            }
        }
        return "0#" + (up ? "H" : "L") + ";" + req.get("model_id") + (rows.isEmpty() ? "" : "|" + String.join("|", rows));
    }

    static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    /** The login XML BaseActivity reads with XmlValueParser: no whitespace between tags. */
    synchronized String logon(StandInServer.Request req) throws Exception {
        User u = users.get(req.get("username"));
        StringBuilder x = new StringBuilder("<Root><Login>");
        if (u == null || !md5(u.password).equalsIgnoreCase(req.get("password"))) {
            x.append(tag("Valid", 0)).append(tag("Error_Code", "001")).append(tag("Email", ""));
        } else if (!u.activated) {
            x.append(tag("Valid", 0)).append(tag("Error_Code", "011")).append(tag("Email", req.get("username") + "@mail.example"));
        } else {
            u.sessionId = "S" + (++sessions);
            x.append(tag("Valid", 1)).append(tag("MID", u.memberId)).append(tag("SID", u.sessionId)).append(tag("PG", "P1"))
                    .append(tag("LoginChkInt", 60)).append(tag("StrmUpdInt", 5)).append(tag("SoTimeout", 30))
                    .append(tag("TS", System.currentTimeMillis() / 1000)).append(tag("Error_Code", "000"))
                    .append(tag("AL", u.accessLevel)).append(tag("Future", 0)).append(tag("TenD", 0));
        }
        return x.append("</Login></Root>").toString();
    }

    /** MWinnerService's check of a member's session: Valid 1 with the session it holds and the time, else Valid 0. */
    synchronized String session(StandInServer.Request req) {
        for (User u : users.values()) {
            if (u.memberId.equals(req.get("MemberID")) && u.sessionId != null) {
                return "<Root><Login>" + tag("Valid", 1) + tag("SID", u.sessionId) + tag("TS", System.currentTimeMillis() / 1000)
                        + "</Login></Root>";
            }
        }
        return "<Root><Login>" + tag("Valid", 0) + "</Login></Root>";
    }

    synchronized String logout(StandInServer.Request req) {
        int ended = 0;
        for (User u : users.values()) {
            if (u.memberId.equals(req.get("MemberID")) && u.sessionId != null) {
                u.sessionId = null;
                ended++;
            }
        }
        return "<Root>" + tag("Status", ended) + "</Root>";
    }
}
