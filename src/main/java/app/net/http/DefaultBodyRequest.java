/*
 * Request type made by BaseHttpTransport.createRequest. It adds a mutable body to
 * TradeRequestImpl, and computeCode later reads that body as the connection URL.
 */
package app.net.http;

import app.trade.TradeRequest;
import app.trade.TradeRequestImpl;

import java.util.Map;

class DefaultBodyRequest extends TradeRequestImpl implements BodyRequest {

    DefaultBodyRequest(Map<Integer, Object> properties, TradeRequest.TradeCallback callback) {
        super(properties, callback);
    }

    /**
     * Null until a handler's prepareRequest sets it.
     */
    private CharSequence body;

    @Override
    public void setBody(CharSequence value) {
        this.body = value;
    }

    @Override
    public CharSequence getBody() {
        return this.body;
    }
}
