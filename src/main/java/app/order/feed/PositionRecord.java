/*
 * A seven-column response type that adds no accessors or behaviour to ResponseRecord.
 */
package app.order.feed;

import app.trade.TradeMarker;

final class PositionRecord extends ResponseRecord implements TradeMarker {
    public PositionRecord() {
        super(7);
    }
}
