/*
 * exposes the login result record that ResponseFactory builds for codes 500, 524, 525, 526 and 604
 * through ContractData. Most getters read row 0. The two Calendar getters read the current row and
 * convert column 2 through getConverted using a date pattern. dump prints a fixed set of fields
 * and never prints the value of column 5.
 */
package app.order.feed;

import app.trade.ContractData;

import java.io.PrintStream;
import java.util.Calendar;

final class LoginResponse extends ResponseRecord implements ContractData {
    public LoginResponse() {
        super(23);
    }

    @Override
    public String getCategory() {
        return (String) super.getValue(0, 11);
    }

    @Override
    public String getDesignation() {
        return (String) super.getValue(0, 4);
    }

    @Override
    public void dump(PrintStream out) {
        if (out != null) {
            out.println("Account ID : " + getQuantityText());
            out.println("MDPUser ID : " + getDesignation());
            // only the presence of column 5 is shown: eight asterisks when it has at least one
            // character, an empty string when it is null or empty
            out.println("MDFPassword: " + (getSymbolChars().length > 0 ? "********" : ""));
            // a null Calendar prints an empty string; otherwise the Date from getTime() is printed
            // in its toString form
            out.println("Expiry     : " + (getExpiry2() != null ? getExpiry2().getTime() : ""));
            out.println("LastLogin  : " + (getLastLogin() != null ? getLastLogin().getTime() : ""));
            out.println("SessionID  : " + getIdentifier());
            out.println("TradeTypeSupport  : " + getWarning());
            out.println();
        }
    }

    @Override
    public String getOption() {
        return (String) super.getValue(0, 15);
    }

    @Override
    public final String getQuantityText() {
        return (String) super.getValue(0, 0);
    }

    @Override
    public String getUnderlying() {
        return (String) super.getValue(0, 13);
    }

    @Override
    public String getWeight() {
        return (String) super.getValue(0, 12);
    }

    @Override
    public char[] getSymbolChars() {
        String result = (String) super.getValue(0, 5);
        // a null cell becomes an empty array rather than null, so callers such as dump can read
        // length without a null check
        return result != null ? result.toCharArray() : new char[0];
    }

    public Calendar getLastLogin() {
        // the pattern includes hours, minutes and seconds, and the cast needs getConverted to
        // return a Calendar or null
        return (Calendar) super.getConverted(super.getRecordIndex(), 2, Calendar.class, "yyyy-MM-dd HH:mm:ss");
    }

    public Calendar getExpiry2() {
        return (Calendar) super.getConverted(super.getRecordIndex(), 2, Calendar.class, "yyyy-MM-dd");
    }

    @Override
    public String getDetail() {
        return (String) super.getValue(0, 1);
    }

    @Override
    public String getDeliveryDate() {
        String result = (String) super.getValue(0, 7);
        // null becomes an empty string here, as in getIdentifier and getWarning, so callers never
        // receive null
        return result != null ? result : "";
    }

    @Override
    public String getExpiry() {
        return (String) super.getValue(0, 13);
    }

    @Override
    public String getHolder() {
        return (String) super.getValue(0, 19);
    }

    @Override
    public String getIdentifier() {
        String result = (String) super.getValue(0, 6);
        return result != null ? result : "";
    }

    @Override
    public String getQualifierCode() {
        return (String) super.getValue(0, 16);
    }

    @Override
    public String getVersion() {
        return (String) super.getValue(0, 17);
    }

    @Override
    public String getWarning() {
        String result = (String) super.getValue(0, 7);
        return result != null ? result : "";
    }

    @Override
    public String getExtra() {
        return (String) super.getValue(0, 9);
    }

    @Override
    public String getZone() {
        return (String) super.getValue(0, 18);
    }
}
