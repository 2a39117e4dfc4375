/*
 * wraps the one-value record built for code 518 and prints its trading credit limit.
 */
package app.order.feed;

import app.trade.BaseRecord;

import java.io.PrintStream;

final class CreditLimit extends ResponseRecord implements BaseRecord {
    public CreditLimit() {
        super(1);
    }

    @Override
    public void dump(PrintStream out) {
        if (out != null) {
            out.println("trading credit limit      : " + getTradingCreditLimit());
        }
    }

    public String getTradingCreditLimit() {
        // the limit is returned as the raw String in row 0, column 0, without being parsed to a
        // number
        return (String) super.getValue(0, 0);
    }
}
