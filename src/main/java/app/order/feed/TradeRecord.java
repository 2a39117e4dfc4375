/*
 * Reads trade fills, one per row, from the table that OrderRecord.getSubRecord loads from its
 * column 16. dump and the getters share the row cursor set by setLevel, and dump leaves it on the
 * last row.
 */
package app.order.feed;

import java.io.PrintStream;
import java.util.Calendar;
import app.trade.SubRecord;

final class TradeRecord extends ResponseRecord implements SubRecord {
    /**
     * Every row needs a timestamp in column 4 that parses, since a null Calendar makes the print
     * throw.
     */
    @Override
    public void dump(PrintStream out) {
        if (out == null) {
            return;
        }
        int n = super.getCount();
        for (int i = 0; i < n; i++) {
            super.setLevel(i);
            out.println(new StringBuilder().append("TradeID      : ").append(getTradeId()).toString());
            out.println(new StringBuilder().append("Qty          : ").append(getQty()).toString());
            out.println(new StringBuilder().append("Price        : ").append(getPrice()).toString());
            out.println(new StringBuilder().append("Charge       : ").append(getCharge()).toString());
            out.println(new StringBuilder().append("C.Timestamp  : ").append(getTimestamp().getTime()).toString());
        }
    }

    /**
     * A missing charge cell gives -2.147483648E9, the base sentinel.
     */
    public double getCharge() {
        return super.computeScore(super.getRecordIndex(), 5);
    }

    public String getTradeId() {
        return super.getValue(super.getRecordIndex(), 1);
    }

    public long getQty() {
        return super.getLong(super.getRecordIndex(), 3);
    }

    public Calendar getTimestamp() {
        return super.getConverted(super.getRecordIndex(), 4, Calendar.class, "yyyy-MM-dd HH:mm:ss");
    }

    public float getPrice() {
        return super.getFloat(super.getRecordIndex(), 2);
    }
}
