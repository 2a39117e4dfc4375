/*
 * Reads order rows from a ResponseRecord table and exposes their columns through the RecordData
 * accessors, including a nested table of trades. Column getters read the row chosen by the last
 * setLevel call; dump walks every row that way and leaves the index on the last one. The trade
 * table sits in row 0, column 16, and is wrapped once in a TradeRecord that is cached for later
 * calls.
 */
package app.order.feed;

import java.io.PrintStream;
import java.util.Calendar;
import app.trade.RecordData;
import app.trade.SubRecord;

final class OrderRecord extends ResponseRecord implements RecordData {
    /**
     * TradeRecord built by getSubRecord; once set, it is returned as is, even if setTable later
     * replaces this record's rows.
     */
    private SubRecord cache;

    public OrderRecord() {
        super(18);
    }

    private String getTradeTypeRaw() {
        return super.getValue(super.getRecordIndex(), 10);
    }

    /**
     * Always reads row 0, not the current row. A missing cell gives a cached TradeRecord with zero
     * rows. A cell of another type fails the cast: the trace is printed, the cache stays null and
     * null is returned, so the next call tries again.
     */
    @Override
    public SubRecord getSubRecord() {
        if (this.cache == null) {
            try {
                Object[][] arr = super.getConverted(0, 16, Object[][].class, null);
                TradeRecord dur = new TradeRecord();
                dur.setTable(arr);
                this.cache = dur;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return this.cache;
    }

    /**
     * Unlike ExecutionRecord, this skips the base summary, and each block ends with a trade-detail
     * header, but the trade rows themselves are not printed here.
     */
    @Override
    public void dump(PrintStream out) {
        if (out != null) {
            int n = super.getCount();
            for (int i = 0; i < n; i++) {
                super.setLevel(i);
                out.println(new StringBuilder().append("OrderID      : ").append(getEpsilon()).toString());
                out.println(new StringBuilder().append("Product Code : ").append(getAlpha()).toString());
                out.println(new StringBuilder().append("Product Name : ").append(getBeta()).toString());
                out.println(new StringBuilder().append("Buy/Sell Ind : ").append(getMarker()).toString());
                out.println(new StringBuilder().append("Qty          : ").append(getQty()).toString());
                out.println(new StringBuilder().append("Exec.Qty     : ").append(getFrame()).toString());
                out.println(new StringBuilder().append("Out.Qty      : ").append(getSequence()).toString());
                out.println(new StringBuilder().append("Price        : ").append(getOffset()).toString());
                out.println(new StringBuilder().append("Status       : ").append(getDelta()).toString());
                out.println(new StringBuilder().append("C.Timestamp  : ").append(getStamp() != null ? (Object) getStamp().getTime() : "").toString());
                out.println(new StringBuilder().append("Lot Size     : ").append(getIndex()).toString());
                out.println(new StringBuilder().append("Trade Type   : ").append(getSeries()).toString());
                out.println(new StringBuilder().append("Trade detail --").toString());
            }
        }
    }

    /**
     * The value "-1" in column 12 is reported as empty text; a missing cell still returns null.
     */
    @Override
    public String getPayload() {
        String r = super.getValue(super.getRecordIndex(), 12);
        return "-1".equals(r) ? "" : r;
    }

    @Override
    public String getAlpha() {
        return super.getValue(super.getRecordIndex(), 0);
    }

    @Override
    public String getBeta() {
        return super.getValue(super.getRecordIndex(), 13);
    }

    @Override
    public String getDelta() {
        return super.getValue(super.getRecordIndex(), 7);
    }

    @Override
    public String getEpsilon() {
        return super.getValue(super.getRecordIndex(), 9);
    }

    @Override
    public long getFrame() {
        return super.getLong(super.getRecordIndex(), 5);
    }

    public long getQty() {
        return super.getLong(super.getRecordIndex(), 3);
    }

    @Override
    public int getIndex() {
        return super.getInt(super.getRecordIndex(), 14);
    }

    @Override
    public String getSeries() {
        // A missing cell makes getTradeTypeRaw return null, which is reported as empty text.
        String raw = getTradeTypeRaw();
        return raw == null ? "" : raw.trim();
    }

    /**
     * Gives the first character of column 1, or '0' when the cell is empty or missing.
     */
    @Override
    public char getMarker() {
        Character ch = super.getConverted(super.getRecordIndex(), 1, Character.class, Integer.valueOf(0));
        return ch == null ? '0' : ch.charValue();
    }

    /**
     * Parses column 11 with the given pattern; text that does not match prints a trace and yields
     * null, which dump shows as empty.
     */
    @Override
    public Calendar getStamp() {
        return super.getConverted(super.getRecordIndex(), 11, Calendar.class, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Unlike ExecutionRecord.getRatio, this does not catch parse errors, so they reach the caller.
     */
    @Override
    public float getOffset() {
        return super.getFloat(super.getRecordIndex(), 2);
    }

    @Override
    public long getSequence() {
        return super.getLong(super.getRecordIndex(), 4);
    }
}
