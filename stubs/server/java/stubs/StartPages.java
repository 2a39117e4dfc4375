/*
 * STAND-IN for the pages the app's start and frame fetch: the data-link (version) page StartActivity reads first,
 * the device alert pages (GetDeviceAlert / SetDeviceAlert), the index page the indices bar polls (GetIndexCDF) and
 * what MWinnerService's daily sync reads (getSpreadInfo.asp, getSpreadTable3Stocks.asp, the broker names bkrID*.htm).
 * Replies are worked out from the stand-in Market and from the alert flags each device last set.
 */
package stubs;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StartPages {

    /** Quote level the data-link page hands out (0 always shows the banner ad). */
    public static volatile int quoteLevel = 1;
    /** Alert flags each device token last set, in GetDeviceAlert's order: dividend;appStart;announce;listing;hkex;news. */
    static final Map<String, String> alerts = new ConcurrentHashMap<>();

    public static void register(StandInServer s) {
        alerts.clear();
        // "message|quoteLevel|": the message tells how many securities the market carries.
        s.on("GetAppSetting.ashx", req -> s.market.all().size() + " securities|" + quoteLevel + "|");
        // "1" (all alerts on) until the device has set its flags, then "hdr#x;f1;...;f6".
        s.on("GetDeviceAlert.ashx", req -> {
            String flags = alerts.get(req.get("devicetoken"));
            return flags == null ? "1" : "0#" + req.get("devicetoken") + ";" + flags;
        });
        s.on("SetDeviceAlert.ashx", req -> {
            alerts.put(req.get("devicetoken"), String.join(";", req.get("dividendAlert"), req.get("IPOAppStartAlert"),
                    req.get("IPOAnnounceAlert"), req.get("IPOListingAlert"), req.get("hkexevent"), req.get("breakingnewsalert")));
            return "1";
        });
        // "x#110000.HK;I;name;last;chg;pct%;turnover|...": the indices asked for in "symbol", each moved one tick.
        s.on("GetIndexCDF.ashx", req -> {
            s.market.tick();
            StringBuilder rows = new StringBuilder();
            for (String symbol : req.get("symbol").split(",")) {
                Market.Security sec = s.market.get(symbol);
                if (sec != null) {
                    rows.append(rows.length() == 0 ? "" : "|").append(String.format(Locale.US, "%s.HK;I;%s;%.2f;%.2f;%.2f%%;%.0f",
                            sec.code, sec.name, sec.price, sec.change(), sec.changePercent(), sec.turnover));
                }
            }
            return "0#" + rows;
        });
        // "code;table|...": each HK stock on spread table 1, so none on table 3 ("code;code", here empty)
        s.on("getSpreadInfo.asp", req -> {
            StringBuilder rows = new StringBuilder();
            s.market.inMarket("HK").forEach(sec -> rows.append(rows.length() == 0 ? "" : "|").append(sec.code).append(";1"));
            return rows.toString();
        });
        s.on("getSpreadTable3Stocks.asp", req -> "");
        // "id;name|...": the brokers the push feed's queues show, one name in every language
        StandInServer.Page brokers = req -> {
            StringBuilder rows = new StringBuilder();
            for (Market.Security sec : s.market.inMarket("HK")) {
                for (int id = PushServer.firstBroker(sec); id < PushServer.firstBroker(sec) + 5; id++) {
                    rows.append(rows.length() == 0 ? "" : "|").append(id).append(";Broker ").append(id);
                }
            }
            return rows.toString();
        };
        s.on("bkrIDEng.htm", brokers).on("bkrIDGb.htm", brokers).on("bkrIDChi.htm", brokers);
    }
}
