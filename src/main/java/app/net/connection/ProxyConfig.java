/*
 * Holds the proxy host, port, remote path and proxy timeout for a blocking connection, and
 * compares configurations by those four values.
 */
package app.net.connection;

import java.net.Proxy;

class ProxyConfig implements ConnectionConfig {	
	final String host;
	final int port;
	final String path;
	final int timeout;
	
	/**
	 * Only four arguments are kept; the type, domain, remote host and connection timeout never
	 * affect equality.
	 */
	public ProxyConfig(Proxy.Type type, String proxyHost, int proxyPort, String proxyDomain, String remoteHost, String remotePath, int proxyTimeout, int connTimeout) {
		host = proxyHost;
		port = proxyPort;
		path = remotePath;
		timeout = proxyTimeout;
	}

	@Override
	public boolean isNio() {
		return false;
	}
	
	@Override
	public boolean equals(Object obj) {
		if(obj == null)
			return false;
		
		if(obj instanceof ProxyConfig) {
			ProxyConfig anotherConfig = (ProxyConfig)obj;
			if(host.equals(anotherConfig.host) &&
					port == anotherConfig.port &&
					path.equals(anotherConfig.path) &&
					timeout == anotherConfig.timeout)
				return true;
		}
		
		return false;
	}
}
