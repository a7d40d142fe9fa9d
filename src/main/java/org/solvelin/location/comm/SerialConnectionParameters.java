package org.solvelin.location.comm;

/**
 * Interface to be implemented by the parameters of a serial port connection.
 * 
 * 
 */
public interface SerialConnectionParameters {

	/**
	 * The port name and baud rate are set and read independently.
	 */
	String getPortName();

	void setPortName(String spName);

	int getBaudRate();

	void setBaudRate(int baudRate);

}
