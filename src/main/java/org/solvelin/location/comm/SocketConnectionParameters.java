package org.solvelin.location.comm;

/**
 * Interface to be implemented by the parameters of a socket connection.
 * 
 * 
 */
public interface SocketConnectionParameters {

	/**
	 * The host and port are set and read independently.
	 */
	String getHost();

	void setHost(String host);

	int getPort();

	void setPort(int port);

}
