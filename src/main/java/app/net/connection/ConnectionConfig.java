/*
 * Connection-settings contract whose one query tells wrappers whether a configuration is
 * NIO-based.
 */
package app.net.connection;

public interface ConnectionConfig {	
	/**
	 * If the implementation supports Non_blocking NIO, it should return true here.
	 * @return Whether the implementation is based on NIO or not
	 */
	boolean isNio();
}
