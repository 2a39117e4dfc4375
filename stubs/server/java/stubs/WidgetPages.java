/*
 * STAND-IN for the quote page the home-screen widget fetches (AAWidgetService):
 * GetRTQuoteCDF.ashx?Symbol=<code>&Language=<en|tc|sc>&DataType=2. Its first line is one record per security,
 * '#'-separated, fields ';'-separated: code;name;price;change;changePercent;yyyy-MM-dd HH:mm. Worked out from Market;
 * each request is one trading round. An unknown symbol gets an empty reply.
 */
package stubs;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WidgetPages {

    public static void register(StandInServer s) {
        s.on("GetRTQuoteCDF.ashx", req -> {
            Market.Security sec = s.market.get(req.get("Symbol"));
            if (sec == null) {
                return "";
            }
            s.market.tick();
            String code = "HK".equals(sec.market) ? String.format(Locale.US, "%05d", Integer.parseInt(sec.code)) : sec.code;
            return String.format(Locale.US, "%s;%s;%.3f;%.3f;%.2f;%s#\n", code, sec.name, sec.price, sec.change(),
                    sec.changePercent(), new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
        });
    }
}
