/*
 * lists exchange rows for code 510, with a code, name and product name per row taken from columns
 * 1 to 3. dump visits each of the getCount() rows with setLevel(i) and ends each block with a
 * blank line.
 */
package app.order.feed;

import app.trade.BaseRecord;

import java.io.PrintStream;

final class ExchangeInfo extends ResponseRecord implements BaseRecord {
    public ExchangeInfo() {
        super(6);
    }

    @Override
    public void dump(PrintStream out) {
        if (out != null) {
            int numRecords = getCount();
            for (int i = 0; i < numRecords; i++) {
                setLevel(i);
                out.println("Exchange Code         : " + getExchangeCode());
                out.println("Exchange Name         : " + getExchangeName());
                out.println("Exchange Product Name : " + getExchangeProductName());
                out.println();
            }
        }
    }

    public String getExchangeName() {
        return (String) super.getValue(super.getRecordIndex(), 2);
    }

    public String getExchangeProductName() {
        return (String) super.getValue(super.getRecordIndex(), 3);
    }

    /**
     * column 1 holds the code although this getter is declared last; dump prints it first
     */
    public String getExchangeCode() {
        return (String) super.getValue(super.getRecordIndex(), 1);
    }
}
