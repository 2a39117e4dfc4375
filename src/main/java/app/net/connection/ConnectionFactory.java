/*
 * Builds the config of a broker connection and maps configs to java.net.Proxy objects. A config
 * from createConfig always maps to an HTTP proxy, and any other config maps to null.
 */
package app.net.connection;

import java.net.InetSocketAddress;
import java.net.Proxy;

/**
 * Public entry to this package's connection configs: builds the HTTP-proxy config of a broker
 * connection and the proxy that a connection made from it goes through.
 */
public class ConnectionFactory {

    /**
     * Config for reaching remoteHost through the HTTP proxy at proxyHost:proxyPort; timeout (ms)
     * serves both the proxy and the connection.
     */
    public ConnectionConfig createConfig(String proxyHost, int proxyPort, String proxyDomain, String remotePath,
                                         String remoteHost, int remotePort, int timeout) {
        // ProxyConfig takes remoteHost before remotePath, the reverse of this method's parameter
        // order.
        return new ProxyConfig(Proxy.Type.HTTP, proxyHost, proxyPort, proxyDomain, remoteHost, remotePath, timeout, timeout);
    }

    /**
     * The proxy a connection of config goes through; for a null config, null (the platform's default proxy).
     */
    public Proxy createConnection(ConnectionConfig config) {
        // A config of any other ConnectionConfig type also falls through to null.
        if (config instanceof ProxyConfig) {
            ProxyConfig proxy = (ProxyConfig) config;
            // createUnresolved defers the name lookup of the proxy host to the connection, so no
            // DNS query runs here. A port outside 0..65535 throws IllegalArgumentException.
            return new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(proxy.host, proxy.port));
        }
        return null;
    }
}
