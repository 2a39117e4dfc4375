/*
 * Transport settings seen by a ProtocolHandler. Handlers read getFullUrl, which implementations
 * assemble from the values given to setBaseUrl and setPath.
 */
package app.net.http;

import app.trade.TradeHandlerFactory;

import java.net.MalformedURLException;

import javax.net.ssl.SSLContext;

public interface HttpTransport extends TradeHandlerFactory {
    void setTimeout(long paramLong);

    String getFullUrl();

    void setPath(String paramString);

    void setSslContext(SSLContext paramSSLContext);

    void setBaseUrl(String paramString) throws MalformedURLException;
}
