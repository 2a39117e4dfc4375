/*
 * Wraps another blocking connection configuration for SSL. The constructor rejects any wrapped
 * config whose isNio is true, and the wrapper always reports itself as blocking.
 */
package app.net.connection;

import app.core.util.Errors;

import javax.net.ssl.SSLContext;

class SslConfig extends WrappedConfig {

    public SslConfig(SSLContext sslContext, ConnectionConfig config) {
        super(config);

        if (config.isNio()) {
            Errors.fail("Does not support wrapped NIO-based connection config");
            throw null;
        }
    }

    @Override
    public boolean isNio() {
        return false;
    }
}
