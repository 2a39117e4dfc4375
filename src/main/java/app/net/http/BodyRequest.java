/*
 * A trade request that also carries a text body, where BaseProtocolHandler stores the target URL.
 */
package app.net.http;

import app.trade.TradeRequest;

public interface BodyRequest extends TradeRequest {
    void setBody(CharSequence paramCharSequence);

    CharSequence getBody();
}
