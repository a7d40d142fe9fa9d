package org.solvelin.location.comm;

import org.solvelin.location.LocationBackendListener;
import org.solvelin.location.LocationException;

/**
 * Abstract class to implement a WifiProcessor intended to be used as a service daemon that processes the
 * access points observed by a WifiReader. The watchdog, the state notifications and the end are
 * StreamProcessorDaemon2's; an observation counts as received data.
 */
public abstract class WifiProcessorDaemon extends StreamProcessorDaemon2 implements WifiProcessor {

	protected WifiProcessorDaemon(LocationBackendListener listener, long sleep_time_1, long sleep_time_2)
			throws LocationException {
		super(listener, sleep_time_1, sleep_time_2);
	}

	/**
	 * Marks data as received; subclasses turn the observation into a location.
	 */
	public void processLine(double latitude, double longitude, String ssid) {
		processLine(ssid);
	}
}
