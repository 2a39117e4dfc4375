/*
 * reduces a one-value result to a flag that is true only when row 0, column 0 reads Success,
 * ignoring case.
 */
package app.order.feed;

import app.trade.Flagged;

final class StatusResponse extends ResponseRecord implements Flagged {
    public StatusResponse() {
        super(1);
    }

    @Override // app.trade.Flagged
    public boolean isFlagged() {
        // a null cell gives false, because equalsIgnoreCase is called on the literal
        return "Success".equalsIgnoreCase((String) super.getValue(0, 0));
    }
}
