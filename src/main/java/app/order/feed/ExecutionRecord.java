/*
 * Reads execution rows from a ResponseRecord table, one execution per row, and exposes each column
 * through the ClockData accessors. Every getter reads the row picked by the last setLevel call, so
 * callers move to a row with setLevel and then read it; dump works that way and leaves the index
 * on the last row. Missing cells come back as null or as the base class's numeric sentinels, while
 * getTitle and getRatio turn some failures into null or 0.
 */
package app.order.feed;

import java.io.PrintStream;
import java.util.Calendar;
import app.trade.ClockData;

final class ExecutionRecord extends ResponseRecord implements ClockData {
    public ExecutionRecord() {
        super(17);
    }

    private String getTradeTypeRaw() {
        return super.getValue(super.getRecordIndex(), 12);
    }

    /**
     * Prints the base summary first, through toString with no trailing newline, then one labelled
     * block per row, each followed by a blank line.
     */
    @Override
    public void dump(PrintStream out) {
        if (out == null) {
            return;
        }
        super.dump(out);
        int n = super.getCount();
        for (int i = 0; i < n; i++) {
            super.setLevel(i);
            out.println(new StringBuilder().append("OrderID      : ").append(getTo()).toString());
            out.println(new StringBuilder().append("Product Code : ").append(getStart()).toString());
            out.println(new StringBuilder().append("Product Name : ").append(getEnd()).toString());
            out.println(new StringBuilder().append("Buy/Sell Ind : ").append(getFlag()).toString());
            out.println(new StringBuilder().append("Qty          : ").append(getSize()).toString());
            out.println(new StringBuilder().append("Exec. Qty    : ").append(getItemCount()).toString());
            out.println(new StringBuilder().append("Price        : ").append(getRatio()).toString());
            out.println(new StringBuilder().append("Status       : ").append(getFrom()).toString());
            out.println(new StringBuilder().append("C.Timestamp  : ").append(getMoment() != null ?
                    getMoment().getTime() : "").toString());
            out.println(new StringBuilder().append("Trade Type   : ").append(getTitle()).toString());
            out.println();
        }
    }

    @Override
    public String getStart() {
        return super.getValue(super.getRecordIndex(), 1);
    }

    @Override
    public String getEnd() {
        return super.getValue(super.getRecordIndex(), 10);
    }

    @Override
    public String getFrom() {
        return super.getValue(super.getRecordIndex(), 7);
    }

    @Override
    public String getTo() {
        return super.getValue(super.getRecordIndex(), 8);
    }

    @Override
    public int getItemCount() {
        return super.getInt(super.getRecordIndex(), 6);
    }

    @Override
    public int getSize() {
        return super.getInt(super.getRecordIndex(), 5);
    }

    /**
     * A missing column-12 cell makes getTradeTypeRaw return null, so trim throws, and the caught
     * exception yields null rather than empty text.
     */
    @Override
    public String getTitle() {
        try {
            return getTradeTypeRaw().trim();
        } catch (NullPointerException e) {
            return null;
        }
    }

    @Override
    public String getSuffix() {
        return super.getValue(super.getRecordIndex(), 3);
    }

    /**
     * Takes the first character of column 2; an empty cell has no character at index 0, so
     * getConverted gives null and '0' is returned.
     */
    @Override
    public char getFlag() {
        Character ch = super.getConverted(super.getRecordIndex(), 2, Character.class, Integer.valueOf(0));
        return ch == null ? '0' : ch.charValue();
    }

    @Override
    public Calendar getMoment() {
        return super.getConverted(super.getRecordIndex(), 9, Calendar.class, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Only parse errors are caught and give 0; a missing cell throws nothing and still returns the
     * base sentinel -2.14748365E9.
     */
    @Override
    public float getRatio() {
        float r;
        try {
            r = super.getFloat(super.getRecordIndex(), 4);
        } catch (Exception e) {
            r = 0f;
        }
        return r;
    }
}
