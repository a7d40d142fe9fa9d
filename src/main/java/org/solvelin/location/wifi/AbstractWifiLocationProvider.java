/*
 * Base for Wi-Fi location providers: configure pulls the log file name from Wi-Fi parameters, and
 * the running daemon sits in a volatile field that stopBackend ends and clears.
 */
package org.solvelin.location.wifi;

import org.solvelin.location.AbstractLocationProvider;
import org.solvelin.location.LocationException;
import org.solvelin.location.LocationProviderParameters;

public abstract class AbstractWifiLocationProvider extends
	AbstractLocationProvider {
	
	protected String logFileName;
	
	protected volatile AbstractWifiDaemon daemon = null;

	protected AbstractWifiLocationProvider() throws LocationException {
		
	}


	protected void configure(LocationProviderParameters params)
		throws LocationException {
		// Casts params, so any parameter type other than AbstractWifiParameters throws
		// ClassCastException.
		this.logFileName=((AbstractWifiParameters)params).getLogFileName();
	}
	
	
	
	

	
	/**
	 * <p>
	 * Stoping the backend by ending the wifi daemon.
	 * </p>
	 */
	protected void stopBackend() {
		if (daemon == null)
		    return;
		
        daemon.end();
        // Clearing the field makes a repeated stopBackend call return early.
        daemon = null;
	}
	
	
	public int getLocationMethod() {
		return 589825;
	}

}
