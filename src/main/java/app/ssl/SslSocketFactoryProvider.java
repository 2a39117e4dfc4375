/*
 * A single shared provider hands out the JVM's default SSL socket factory.
 */
package app.ssl;

import javax.net.ssl.SSLSocketFactory;

/**
 * Supplies the socket factory for HTTPS connections: the platform default for every host.
 */
public class SslSocketFactoryProvider {
    private static final SslSocketFactoryProvider INSTANCE = new SslSocketFactoryProvider();

    public static SslSocketFactoryProvider getInstance() {
        return INSTANCE;
    }

    public SSLSocketFactory getSocketFactory(String host) {
        // The cast holds because SSLSocketFactory.getDefault is declared to return a plain
        // SocketFactory.
        return (SSLSocketFactory) SSLSocketFactory.getDefault();
    }
}
