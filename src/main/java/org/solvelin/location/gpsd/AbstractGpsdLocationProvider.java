package org.solvelin.location.gpsd;

import org.solvelin.location.AbstractLocationProvider;
import org.solvelin.location.LocationException;
import org.solvelin.location.LocationProviderParameters;

/**
 * Base class for gpsd location providers.
 */
public abstract class AbstractGpsdLocationProvider extends AbstractLocationProvider {

	/**
	 * gpsd backend daemon
	 */
	protected volatile AbstractGpsdDaemon daemon = null;

	/**
	 * Log file name taken from the parameters in configure(); startBackend() passes it to the
	 * daemon, so configure must run before the backend starts.
	 */
	protected String logFileName;

	protected AbstractGpsdLocationProvider() throws LocationException {
	}

	/**
	 * Sets location provider parameters
	 * @param params Location provider parameters
	 */
	protected void configure(LocationProviderParameters params) throws LocationException {
		logFileName = ((AbstractGpsdParameters) params).getLogFileName();
	}


	/**
	 * The location acquisition method is always the GPS receiver behind gpsd.
	 * @return The GPS receiver location method code.
	 */
	public int getLocationMethod() {
		return 589825;
	}

	protected void stopBackend() {
		if (daemon == null)
			return;
		daemon.end();
		daemon = null;
	}
}
