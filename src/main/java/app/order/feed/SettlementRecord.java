/*
 * Reads settlement rows, one product per row, from a ResponseRecord table and exposes their
 * quantities through SeriesData. Getters read the row picked by the last setLevel call; dump steps
 * through all rows and leaves the cursor on the last one. Most quantity getters catch parse errors
 * and return 0, but missing cells still give the base sentinel unless a getter maps it, as
 * getPendingQty and getPoint do.
 */
package app.order.feed;

import java.io.PrintStream;
import app.trade.SeriesData;

final class SettlementRecord extends ResponseRecord implements SeriesData {
    public SettlementRecord() {
        super(14);
    }

    @Override
    public void dump(PrintStream out) {
        if (out != null) {
            int n = super.getCount();
            // The lock keeps out only other code that synchronizes on this object while dump moves
            // the shared row cursor; the getters take no lock.
            synchronized (this) {
                for (int i = 0; i < n; i++) {
                    super.setLevel(i);
                    out.println(new StringBuilder().append("Product Code : ").append(getHead()).toString());
                    out.println(new StringBuilder().append("Product Name : ").append(getTail()).toString());
                    out.println(new StringBuilder().append("Qty          : ").append(getLength()).toString());
                    out.println(new StringBuilder().append("Uncleared.Qty: ").append(getUnclearedQty()).toString());
                    out.println(new StringBuilder().append("Lot.Size     : ").append(getLotSize()).toString());
                    out.println(new StringBuilder().append("T+1          : ").append(getT1Qty()).toString());
                    out.println(new StringBuilder().append("T+2          : ").append(getT2Qty()).toString());
                    out.println();
                }
            }
        }
    }

    /**
     * Example: a total of 100 in column 3 and 30 uncleared in column 5 give 70 for id 3; with
     * column 11 missing, any id other than 3, 4 or 7 gives 100. A missing total is not mapped, so
     * the result goes hugely negative.
     */
    @Override
    public long getPoint(int id) {
        long r;
        try {
            // id 3 gives total less uncleared. Ids 4 and 7 give column 4 as stored. Any other id
            // gives total less pending. A missing uncleared cell counts as 0. Parse failures give 0.
            if (id == 3) {
                int u = getUnclearedQty();
                r = getLength() - (u == Integer.MIN_VALUE ? 0 : u);
            } else if (id == 4 || id == 7) {
                r = super.getLong(super.getRecordIndex(), 4);
            } else {
                r = getLength() - getPendingQty();
            }
        } catch (Exception ex) {
            r = 0;
        }
        return r;
    }

    @Override
    public String getHead() {
        return super.getValue(super.getRecordIndex(), 1);
    }

    /**
     * A missing cell and a parse error both give 0, so getPoint subtracts nothing for them.
     */
    public int getPendingQty() {
        int r = 0;
        try {
            r = super.getInt(super.getRecordIndex(), 11);
            if (r == Integer.MIN_VALUE) {
                r = 0;
            }
        } catch (Exception e) {
        }
        return r;
    }

    @Override
    public String getTail() {
        return super.getValue(super.getRecordIndex(), 2);
    }

    /**
     * Parse errors give 0, but a missing cell returns Integer.MIN_VALUE.
     */
    public int getT1Qty() {
        int r;
        try {
            r = super.getInt(super.getRecordIndex(), 12);
        } catch (Exception e) {
            r = 0;
        }
        return r;
    }

    public int getT2Qty() {
        int r;
        try {
            r = super.getInt(super.getRecordIndex(), 13);
        } catch (Exception e) {
            r = 0;
        }
        return r;
    }

    public int getUnclearedQty() {
        int r;
        try {
            r = super.getInt(super.getRecordIndex(), 5);
        } catch (Exception e) {
            r = 0;
        }
        return r;
    }

    @Override
    public long getLength() {
        long r;
        try {
            r = super.getLong(super.getRecordIndex(), 3);
        } catch (Exception e) {
            r = 0;
        }
        return r;
    }

    /**
     * Nothing is caught here: a missing cell gives Integer.MIN_VALUE, and a parse error reaches
     * the caller.
     */
    public int getLotSize() {
        return super.getInt(super.getRecordIndex(), 10);
    }

    @Override
    public String getTrail() {
        return super.getValue(super.getRecordIndex(), 9);
    }
}
