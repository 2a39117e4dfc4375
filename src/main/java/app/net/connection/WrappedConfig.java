/*
 * Base for configurations built around another ConnectionConfig that is passed to the constructor.
 */
package app.net.connection;

public abstract class WrappedConfig implements ConnectionConfig {
	public WrappedConfig(ConnectionConfig config) {
	}
}
