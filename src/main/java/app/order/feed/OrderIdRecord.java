/*
 * Wraps a one-cell response that holds an order id; dump prints it without a newline.
 */
package app.order.feed;

import java.io.PrintStream;
import app.trade.MetaData;

final class OrderIdRecord extends ResponseRecord implements MetaData {
    public OrderIdRecord() {
        super(1);
    }

    @Override
    public void dump(PrintStream out) {
        if (out != null) {
            out.print(new StringBuilder().append("Order ID: ").append(getMeta()).toString());
        }
    }

    /**
     * Always reads row 0, column 0, whatever row setLevel selected.
     */
    @Override
    public String getMeta() {
        return (String) super.getValue(0, 0);
    }
}
