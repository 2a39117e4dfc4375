/*
 * Builds a price-to-spread lookup from the first row of a response, where each cell holds a price
 * and a spread separated by a tab. setTable fills two parallel arrays, thresholds and spreads.
 * Lookups scan them in stored order and return the spread of the first threshold the price falls
 * within. getAskSpread and getBidSpread need setTable first, because the arrays stay null until
 * then.
 */
package app.order.feed;

import java.io.PrintStream;
import app.trade.QuoteMarker;

final class SpreadTable extends ResponseRecord implements QuoteMarker {
    private float[] thresholds;

    private float[] spreads;

    @Override
    public void dump(PrintStream out) {
        if (out == null) {
            return;
        }
        int n = getLevelCount();
        for (int i = 0; i < n; i++) {
            float ratio = getPriceAt(i);
            out.println("Price: " + ratio + " Bid Spread: " + getBidSpread(ratio) + " Ask Spread:" + getAskSpread(ratio));
        }
    }

    /**
     * An empty table throws on arr[0]; a null first row leaves any earlier levels in place.
     */
    @Override
    public void setTable(Object[][] arr) {
        super.setTable(arr);
        Object[] on;
        if (arr == null || (on = arr[0]) == null) {
            return;
        }
        parseLevels(on);
    }

    /**
     * The bound is strict: with thresholds 10 and 20 and spreads 0.01 and 0.05, a price of 10
     * gives 0.05 here but 0.01 from getBidSpread. A price past every threshold gives 0.
     */
    public float getAskSpread(float f) {
        if (f < 0) {
            return 0;
        }
        for (int i = 0, n = thresholds.length; i < n; i++) {
            if (f < thresholds[i]) {
                return spreads[i];
            }
        }
        return 0;
    }

    /**
     * The bound is inclusive, and a zero or negative price gives 0.
     */
    public float getBidSpread(float f) {
        if (f <= 0) {
            return 0;
        }
        for (int i = 0, n = thresholds.length; i < n; i++) {
            if (f <= thresholds[i]) {
                return spreads[i];
            }
        }
        return 0;
    }

    /**
     * Returns -1 for an index past the last level, or before any table has been parsed.
     */
    public float getPriceAt(int index) {
        float ratio;
        float[] a = thresholds;
        if (a == null) {
            return -1;
        }
        if (index < a.length) {
            ratio = a[index];
        } else {
            ratio = -1;
        }
        return ratio;
    }

    public int getLevelCount() {
        float[] a = thresholds;
        int n;
        if (a == null) {
            n = 0;
        } else {
            n = a.length;
        }
        return n;
    }

    // Each entry is "price<TAB>spread"; entries without a tab are left as zero.
    protected void parseLevels(Object[] on) {
        int n = on.length;
        thresholds = new float[n];
        spreads = new float[n];
        for (int i = 0; i < n; i++) {
            String s = on[i].toString();
            int beg = 0;
            char ch = '\t';
            int firstIndex = s.indexOf(ch);
            if (firstIndex == -1) {
                continue;
            }
            int mid = firstIndex + 1;
            // Example: "12.5\t0.01" gives threshold 12.5 and spread 0.01; a side that is not a
            // number throws, and so does a null entry.
            String beg_s = s.substring(beg, firstIndex);
            String mid_s = s.substring(mid, s.length());
            thresholds[i] = Float.parseFloat(beg_s);
            spreads[i] = Float.parseFloat(mid_s);
        }
    }
}
