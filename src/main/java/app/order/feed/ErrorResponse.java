/*
 * carries two text fields, columns 0 and 1 of the current row, for the records built for codes 516
 * and 523, and dump prints them under short labels.
 */
package app.order.feed;

import app.trade.RateData;

import java.io.PrintStream;

public class ErrorResponse extends ResponseRecord implements RateData {
    @Override // app.trade.RateData
    public String getRateName() {
        return (String) super.getValue(super.getRecordIndex(), 0);
    }

    @Override
    public void dump(PrintStream out) {
        if (out != null) {
            out.println("ERND             : " + getRateName());
            out.println("ESESS            : " + getRateSource());
        }
    }

    @Override // app.trade.RateData
    public String getRateSource() {
        return (String) super.getValue(super.getRecordIndex(), 1);
    }
}
