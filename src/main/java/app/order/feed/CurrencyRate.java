/*
 * lists currency rate rows for code 511; dump prints the id, rate and base flag for each of the
 * getCount() rows after calling setLevel(i).
 */
package app.order.feed;

import app.trade.BaseRecord;

import java.io.PrintStream;

final class CurrencyRate extends ResponseRecord implements BaseRecord {
    public CurrencyRate() {
        super(6);
    }

    @Override
    public void dump(PrintStream out) {
        if (out != null) {
            int numRecords = getCount();
            for (int i = 0; i < numRecords; i++) {
                setLevel(i);
                out.println("Currency ID  : " + getCurrencyId());
                out.println("Currency Rate: " + getCurrencyRate());
                out.println("Base Currency: " + isBaseCurrency());
            }
        }
    }

    public String getCurrencyId() {
        return (String) super.getValue(super.getRecordIndex(), 1);
    }

    public float getCurrencyRate() {
        return super.getFloat(super.getRecordIndex(), 2);
    }

    public boolean isBaseCurrency() {
        // only the exact string Y counts as the base currency; y, null or any other value gives
        // false, because equals is called on the literal
        return "Y".equals(super.getValue(super.getRecordIndex(), 3));
    }
}
