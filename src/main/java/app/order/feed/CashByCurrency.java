/*
 * exposes the per-currency cash rows built for code 508 through PositionData and extra getters.
 * Each getter reads the row at getRecordIndex(). dump walks rows 0 to getCount()-1 and calls
 * setLevel(i) before reading each row, so it prints one block per currency followed by a blank
 * line. getPnl, which reads column 12, is not part of the dump.
 */
package app.order.feed;

import app.trade.PositionData;

import java.io.PrintStream;

final class CashByCurrency extends ResponseRecord implements PositionData {
    public CashByCurrency() {
        super(15);
    }

    @Override
    public double getQuantity() {
        // column 3 is printed as available cash; amounts use computeScore, the rate uses getFloat,
        // and identifiers are cast to String
        return super.computeScore(super.getRecordIndex(), 3);
    }

    @Override
    public void dump(PrintStream out) {
        if (out != null) {
            // when getCount() is 0 the loop body never runs and nothing is printed
            int numRecords = getCount();
            for (int i = 0; i < numRecords; i++) {
                setLevel(i);
                out.println("Currency ID    : " + getAccount());
                out.println("Total Cash     : " + getCost());
                out.println("Currency Rate  : " + getCurrencyRate());
                out.println("Uncleared Cash : " + getUnclearedCash());
                out.println("T.Net Trade Amt: " + getNetTradeAmount());
                out.println("Available cash : " + getQuantity());
                out.println("Cash (Base)    : " + getCashBase());
                out.println("Unpresented    : " + getUnpresented());
                out.println("Withdrawal Req : " + getMarketValue());
                out.println("Reference      : " + getReference());
                out.println();
            }
        }
    }

    @Override
    public String getAccount() {
        return (String) super.getValue(super.getRecordIndex(), 1);
    }

    public double getUnclearedCash() {
        return super.computeScore(super.getRecordIndex(), 5);
    }

    public String getCashBase() {
        return (String) super.getValue(super.getRecordIndex(), 9);
    }

    public float getCurrencyRate() {
        // the rate comes back as a float from getFloat, unlike the double amounts, so it carries
        // only float precision
        return super.getFloat(super.getRecordIndex(), 2);
    }

    public String getReference() {
        return (String) super.getValue(super.getRecordIndex(), 10);
    }

    public double getNetTradeAmount() {
        return super.computeScore(super.getRecordIndex(), 6);
    }

    public double getUnpresented() {
        return super.computeScore(super.getRecordIndex(), 8);
    }

    @Override
    public double getCost() {
        return super.computeScore(super.getRecordIndex(), 4);
    }

    @Override
    public double getMarketValue() {
        return super.computeScore(super.getRecordIndex(), 7);
    }

    @Override
    public double getPnl() {
        return super.computeScore(super.getRecordIndex(), 12);
    }
}
