/*
 * holds the session value from code 515, read as column 0 of the current row, and prints it in
 * dump.
 */
package app.order.feed;

import app.trade.TagData;

import java.io.PrintStream;

public class SessionResponse extends ResponseRecord implements TagData {
    @Override
    public void dump(PrintStream out) {
        if (out != null) {
            out.println("Session ID             : " + getTag());
        }
    }

    @Override // app.trade.TagData
    public String getTag() {
        return (String) super.getValue(super.getRecordIndex(), 0);
    }
}
