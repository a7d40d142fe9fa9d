package org.solvelin.location.comm;

/**
 * Processor of location data received from a wifi source.
 * 
 * 
 */
public interface WifiProcessor {


	/**
	 * Process a location report
	 */
	public void processLine(double latitude, double longitude, String ssid);


	/**
	 * Receive notification that the supplying reader has been closed
	 */
	public void readerClosed();
}
