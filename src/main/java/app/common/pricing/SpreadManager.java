/*
 * Keeps one shared copy of a spread table fetched over HTTP and answers price-spread questions for
 * ticker symbols. getMarketType sorts a symbol into a market by suffix or, for bare digit codes,
 * by length and prefix, and getSpread and hasNoSpread use that market to pick a map in the parsed
 * SpreadData. loadSpread fetches and parses the table asynchronously. Until its callback stores
 * spreadData, isLoaded is false, getSpread returns 0 and hasNoSpread returns true. Callers get the
 * object through getInstance and call loadIfNeeded or refresh before querying.
 */
package app.common.pricing;

import android.text.TextUtils;
import android.util.Log;

import app.spread.model.SpreadData;
import app.spread.model.SpreadEntry;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SpreadManager {

    private static final String TAG = "a";

    /**
     * NA is returned for symbols that match no rule, and getSpread and hasNoSpread treat it as a
     * failed lookup, giving 0 and true.
     */
    public enum MarketType {
        HK, SH, SZ, US, NA
    }

    private static SpreadManager instance;

    /**
     * Null until the first successful parse, then replaced whole by each later load; its presence
     * is what isLoaded reports.
     */
    private SpreadData spreadData;

    /**
     * Gates all logging here and sets the HTTP interceptor to full body logging or none; the
     * interceptor level is fixed when a load starts.
     */
    private boolean debug = false;

    /**
     * Notified after each successful parse, on the thread that runs the HTTP callback.
     */
    private HashSet<SpreadListener> listeners = new HashSet<>();

    public interface SpreadListener {
        void onSpreadLoaded();
    }

    private SpreadManager() {
    }

    /**
     * The instance is created lazily under the class lock, so concurrent first calls share one
     * instance.
     */
    public static SpreadManager getInstance() {
        synchronized (SpreadManager.class) {
            if (instance == null) {
                instance = new SpreadManager();
            }

            return instance;
        }
    }

    /**
     * Suffix tests come first, so "0700.HK" is HK and any other symbol holding a non-digit, such
     * as "AAPL", falls to US. Bare digit codes go by length: up to five digits is HK, six digits
     * go by prefix, and longer codes are NA.
     */
    public static MarketType getMarketType(String symbol) {
        if (TextUtils.isEmpty(symbol)) {
            return MarketType.NA;
        }

        if (symbol.endsWith(".US") ||
                symbol.endsWith(".NYSE") ||
                symbol.endsWith(".AMEX") ||
                symbol.endsWith(".NASDAQ")) {
            return MarketType.US;
        } else if (symbol.endsWith(".SH")) {
            return MarketType.SH;
        } else if (symbol.endsWith(".SZ")) {
            return MarketType.SZ;
        } else if (symbol.endsWith(".HK")) {
            return MarketType.HK;
        } else {
            if(TextUtils.isDigitsOnly(symbol)){
                int length = symbol.length();
                if(length <= 5){
                    return MarketType.HK;
                }else if (length == 6) {
                    // Six-digit codes are classified by their prefix
                    switch (symbol.substring(0, 3)) {
                        case "600":
                        case "601":
                        case "603":
                        case "730":
                        case "900":
                        case "110":
                        case "710":
                        case "735":
                        case "500":
                        case "201":
                        case "700":
                        case "550":
                        case "001":
                        case "120":
                        case "129":
                        case "737":
                        case "310":
                        case "720":
                        case "711":
                        case "100":
                        case "701":
                            return MarketType.SH;
                    }

                    // The three-digit list is checked first, so it wins over overlapping two-digit
                    // prefixes: "001234" is SH although "00" is listed here, while "002345"
                    // reaches this switch and is SZ.
                    switch (symbol.substring(0, 2)) {
                        case "00":
                        case "30":
                        case "08":
                        case "12":
                        case "13":
                        case "37":
                        case "17":
                        case "38":
                        case "39":
                        case "20":
                        case "11":
                        case "03":
                        case "09":
                        case "10":
                        case "27":
                        case "28":
                        case "18":
                        case "07":
                            return MarketType.SZ;
                    }
                    // A six-digit code that matches neither list is NA rather than US.
                    return MarketType.NA;
                }else {
                    return MarketType.NA;
                }
            }
            // Reached only by non-empty symbols that hold a non-digit character and carry none of
            // the known suffixes.
            return MarketType.US;
        }
    }

    /**
     * Builds a fresh client on each call and queues the request, so it returns at once; each call
     * starts its own request, and the result arrives only through the callback.
     */
    private void loadSpread() {
        if (debug) {
            Log.i(TAG, "loading Spread...");
        }
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(debug ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(interceptor);
        builder.connectTimeout(10L, TimeUnit.SECONDS);
        OkHttpClient client = builder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.get();
        requestBuilder.url("http://data.example/datafeed/getstockspreadinfo.ashx?format=json");
        client.newCall(requestBuilder.build()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the try block, so an IOException here propagates to
                // OkHttp instead of reaching the catch below.
                String body = response.body().string();
                try {
                    GsonBuilder builder = new GsonBuilder();
                    // Only fields marked @Expose are mapped, and in SpreadData and SpreadEntry
                    // every field carries that mark.
                    builder.excludeFieldsWithoutExposeAnnotation();
                    Gson gson = builder.create();
                    // The new table is visible to getSpread before the listeners run; a parse
                    // error leaves the previous table in place.
                    spreadData = gson.fromJson(body, SpreadData.class);
                    // An exception thrown by a listener lands in the catch below, so later
                    // listeners in the set are skipped.
                    for (SpreadListener listener : listeners) {
                        listener.onSpreadLoaded();
                    }
                    if (debug) {
                        Log.i(TAG, "loaded Spread");
                    }
                } catch (Exception e) {
                    if (debug) {
                        Log.e(TAG, "", e);
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                if (debug) {
                    Log.e(TAG, "", e);
                }
            }
        });
    }

    /**
     * Unlike loadIfNeeded, this always issues a new request, even when a table is already loaded.
     */
    public void refresh() {
        loadSpread();
    }

    /**
     * Returns 0 when nothing is loaded, when the market is NA, when the group is missing or when
     * any lookup throws. Only HK uses isBid and last; SH, SZ and US return the single value stored
     * under group "01".
     */
    public double getSpread(boolean isBid, String symbol, double last) {
        if (!isLoaded()) {
            return 0;
        }

        // Default group key; only HK symbols can switch to a special group.
        String gp = "01";
        SpreadEntry entry;
        try {

            if (debug) {
                Log.d(TAG, "[getSpread] symbol:" + symbol);
            }

            MarketType type = getMarketType(symbol);
            switch (type) {
                case HK:
                    // Turns the symbol into the key form used by hkSpecialGroups: "00700.HK"
                    // becomes "700", and the lookahead keeps one digit, so "0000" becomes "0".
                    symbol = symbol.replace(".HK", "");
                    symbol = symbol.replaceFirst("^0+(?!$)", "");
                    if (spreadData.hkSpecialGroups.containsKey(symbol)) {
                        gp = spreadData.hkSpecialGroups.get(symbol);
                    }
                    List<SpreadEntry> entries = spreadData.hkSpreads.get(gp);
                    if (entries != null) {
                        // Scans from the end of the list and returns the first entry whose price
                        // is at or above last for bids, or strictly above it for asks. With list
                        // prices 10, 0.5, 0.25 and last 0.5, the scan skips 0.25, a bid then
                        // matches 0.5, and an ask goes on to 10.
                        for (int i = entries.size() - 1; i >= 0; i--) {
                            entry = entries.get(i);
                            if ((isBid && Double.compare(last, entry.price) <= 0) ||
                                    (!isBid && Double.compare(last, entry.price) < 0)) {
                                if (debug) {
                                    Log.d(TAG, "[getSpread] spreadGp: " + gp + " isBid: " + isBid + " ,symbol: " + symbol + " ,last: " + last + " ===> spread: " + entry.spread);
                                }

                                return entry.spread;
                            }
                        }

                        // When no entry matched, the list's first entry is used; an empty list
                        // throws here, and the catch turns that into 0.
                        return entries.get(0).spread;
                    }
                    // A missing group list falls through to the final return of 0.
                    break;
                case SH:
                    Double spread = spreadData.shSpreads.get(gp);
                    if (debug) {
                        Log.d(TAG, "[getSpread] SH isBid: " + isBid + " ,symbol: " + symbol + " ,last: " + last + " ===> spread: " + spread);
                    }
                    return spread != null ? spread : 0;
                case SZ:
                    spread = spreadData.szSpreads.get(gp);
                    if (debug) {
                        Log.d(TAG, "[getSpread] SZ isBid: " + isBid + " ,symbol: " + symbol + " ,last: " + last + " ===> spread: " + spread);
                    }
                    return spread != null ? spread : 0;
                case US:
                    spread = spreadData.usSpreads.get(gp);
                    if (debug) {
                        Log.d(TAG, "[getSpread] US isBid: " + isBid + " ,symbol: " + symbol + " ,last: " + last + " ===> spread: " + spread);
                    }
                    return spread != null ? spread : 0;
            }
        } catch (Exception e) {
            if (debug) {
                Log.e(TAG, "", e);
            }
        }

        return 0;
    }

    /**
     * True once any load has produced a table, even if some of its maps are null; lookups on a
     * null map throw and are caught by the callers.
     */
    public boolean isLoaded() {
        return spreadData != null;
    }

    /**
     * Repeats getSpread's lookup to report whether a symbol has no spread data. It also returns
     * true when nothing is loaded, for NA symbols and whenever a lookup throws, so a missing HK
     * group list, which makes isEmpty throw, counts as no spread.
     */
    public boolean hasNoSpread(String symbol) {
        if (!isLoaded()) {
            return true;
        }

        String gp = "01";
        try {

            if (debug) {
                Log.d(TAG, "[getSpread] symbol:" + symbol);
            }

            MarketType type = getMarketType(symbol);
            switch (type) {
                case HK:
                    symbol = symbol.replace(".HK", "");
                    symbol = symbol.replaceFirst("^0+(?!$)", "");
                    if (spreadData.hkSpecialGroups.containsKey(symbol)) {
                        gp = spreadData.hkSpecialGroups.get(symbol);
                    }
                    List<SpreadEntry> entries = spreadData.hkSpreads.get(gp);
                    return entries.isEmpty();
                case SH:
                    Double spread = spreadData.shSpreads.get(gp);
                    return spread == null;
                case SZ:
                    spread = spreadData.szSpreads.get(gp);
                    return spread == null;
                case US:
                    spread = spreadData.usSpreads.get(gp);
                    return spread == null;
            }
        } catch (Exception e) {
            if (debug) {
                Log.e(TAG, "", e);
            }
        }

        return true;
    }

    /**
     * Starts a load only when no table is stored yet; calls made before the first response arrives
     * each start their own request.
     */
    public void loadIfNeeded() {
        if (!isLoaded()) {
            loadSpread();
        }
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }
}
