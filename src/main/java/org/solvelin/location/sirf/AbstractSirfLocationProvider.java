/*
 * Holds the SIRF daemon shared by the Bluetooth, file and serial providers, takes the log file
 * name from the parameters in configure, and ends the daemon in stopBackend. Subclasses create the
 * daemon in startBackend and skip creation while it is non-null.
 */
package org.solvelin.location.sirf;

import org.solvelin.location.AbstractLocationProvider;
import org.solvelin.location.LocationException;
import org.solvelin.location.LocationProviderParameters;

/**
 * Base class for SIRF location providers.
 * 
 */

public abstract class AbstractSirfLocationProvider extends AbstractLocationProvider {

    
	/**
	 * SIRF backend daemon
	 */
	protected volatile AbstractSirfDaemon daemon = null;

    protected String logFileName;
    
	/***************************************************************************
	 * ****************** Initialitation & termination *************************
	 **************************************************************************/
	
    protected AbstractSirfLocationProvider() throws LocationException {}

   
    
	/**
	 * Sets location provider parameters
	 * @param params Location provider parameters
	 */
	@Override
	protected void configure(LocationProviderParameters params) throws LocationException {
		
		// The cast needs an AbstractSirfParameters subclass; any other parameters type throws
		// ClassCastException here.
		logFileName = ((AbstractSirfParameters)params).getLogFileName();
	}

    /**
     * @inheritDoc
     */
	@Override
	public int getLocationMethod() {
		// None of the three SIRF subclasses overrides this, so they all report the same fixed
		// value.
		return 589825;
	}
 
	@Override
	protected void stopBackend() {
		if (daemon==null)
			return;
		
		daemon.end();
		// Clearing the field lets a later startBackend build a new daemon, because startBackend
		// returns early while one exists.
		daemon = null;
	}
}
