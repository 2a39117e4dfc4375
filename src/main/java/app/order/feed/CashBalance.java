/*
 * presents the single-row cash summary built for code 507 through QuoteData getters whose names
 * differ from what dump prints for them: getLow() is shown as total cash and getAsk() as the limit
 * value, for example. Every getter reads row 0, so the current record index has no effect here.
 * Amounts come from computeScore and text from getValue.
 */
package app.order.feed;

import app.trade.QuoteData;

import java.io.PrintStream;

final class CashBalance extends ResponseRecord implements QuoteData {
    public CashBalance() {
        super(23);
    }

    @Override
    public void dump(PrintStream out) {
        // a null stream makes dump do nothing
        if (out != null) {
            out.println("Total Cash             : " + getLow());
            out.println("Total Available Cash   : " + getAskSize());
            out.println("Total Margin Value     : " + getBidSize());
            out.println("Total Market Value     : " + getChange());
            out.println("Avi.Purchasing Power   : " + getBid());
            out.println("Used. Purchasing Power : " + getUsedPurchasingPower());
            out.println("Uncleared cash         : " + getUnclearedCash());
            out.println("Limit value            : " + getAsk());
        }
    }

    @Override
    public double getBid() {
        // column 9 is printed as available purchasing power, and the link between a column and its
        // label exists only in dump, so change both together
        return super.computeScore(0, 9);
    }

    @Override
    public double getBidSize() {
        return super.computeScore(0, 4);
    }

    @Override
    public double getAsk() {
        return super.computeScore(0, 13);
    }

    @Override
    public double getAskSize() {
        return super.computeScore(0, 1);
    }

    @Override
    public double getUnclearedCash() {
        return super.computeScore(0, 2);
    }

    @Override
    public String getSymbol() {
        return (String) super.getValue(0, 22);
    }

    @Override
    public double getVolume() {
        return super.computeScore(0, 16);
    }

    public double getUsedPurchasingPower() {
        return super.computeScore(0, 8);
    }

    @Override
    public String getExchange() {
        return (String) super.getValue(0, 5);
    }

    @Override
    public double getChange() {
        // any exception from computeScore on column 3 becomes 0.0, so dump still prints the market
        // value line; getters without this guard let the exception reach the caller
        try {
            return super.computeScore(0, 3);
        } catch (Exception e) {
            return 0.0d;
        }
    }

    @Override
    public double getHigh() {
        return super.computeScore(0, 18);
    }

    @Override
    public double getLow() {
        try {
            // same fallback as getChange: a failure reading column 0 gives 0.0 for total cash
            return super.computeScore(0, 0);
        } catch (Exception e) {
            return 0.0d;
        }
    }
}
