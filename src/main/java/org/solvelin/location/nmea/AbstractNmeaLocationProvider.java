package org.solvelin.location.nmea;

import java.util.ArrayList;

import org.solvelin.location.AbstractLocationProvider;
import org.solvelin.location.LocationException;
import org.solvelin.location.LocationProviderParameters;

public abstract class AbstractNmeaLocationProvider extends AbstractLocationProvider {

	// The backend daemon
	protected volatile AbstractNmeaDaemon daemon = null;
	// List of NMEA decoders
	protected ArrayList decoders = null;
	protected String logFileName;

	protected AbstractNmeaLocationProvider() throws LocationException {
		super();
	}

	/**
	 * params must be an AbstractNmeaParameters. A null decoder list is passed on as is, and the
	 * daemon then uses its default decoders.
	 */
	protected void configure(LocationProviderParameters params) throws LocationException {
		decoders = ((AbstractNmeaParameters)params).getDecoders();
		logFileName = ((AbstractNmeaParameters)params).getLogFileName();
	}
	
	/**
	 * The location acquisition method is always the GPS receiver for an
	 * NMEA-based location provider.
	 * @return The GPS receiver location method code.
	 */
	public int getLocationMethod() {return 589825;}

	/**
	 * Stops the backend daemon
	 * @see org.solvelin.location.AbstractLocationProvider#stopBackend()
	 */
	protected void stopBackend() {
		// Clearing the field makes a second call do nothing and lets startBackend create a new
		// daemon.
		if (daemon == null) return;
		daemon.end();
		daemon = null;
	}

}
