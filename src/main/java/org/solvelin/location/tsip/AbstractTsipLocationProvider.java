package org.solvelin.location.tsip;

import java.util.ArrayList;

import org.solvelin.location.AbstractLocationProvider;
import org.solvelin.location.LocationException;
import org.solvelin.location.LocationProviderParameters;

/**
 * TSIP location provider to get information from GPS 
 * receivers via a serial port, stream interface, TCP/IP, etc.
 * 
 */
public abstract class AbstractTsipLocationProvider extends AbstractLocationProvider {
	// daemon for getting data
	protected volatile AbstractTsipDaemon daemon = null;
	
	// list of decoders to activate
	protected ArrayList decoders = null;
	
	// Fichero de Log
    protected String logFileName;
	
	/**
	 * Creates a new instance of AbstractTsipLocationProvider.
	 * 
	 * @throws LocationException
	 *             If the backend for the location provider cannot be
	 *             initialized.
	 */
	protected AbstractTsipLocationProvider() throws LocationException {
		super();
	}

	/**
	 * Configures the location provider. 
	 * 
	 * @param params
	 *            A <code>LocationProviderParameters</code> object with the
	 *            configuration parameters.
	 * 
	 * @throws LocationException
	 *             If the location provider cannot be configured with the
	 *             parameters passed
	 */
	@Override
	protected void configure(LocationProviderParameters params)
			throws LocationException {
	    // read decoders parameter
        decoders = ((AbstractTsipParameters) params).getDecoders();
        
        // The decoders read above may be null or empty; in that case the daemon registers its
        // default decoder.
        logFileName = ((AbstractTsipParameters) params).getLogFileName();
	}
	
	/**
	 * Returns the location method supported by TSIP providers.
	 * This is the default implementation; can be overriden for
	 * better methods, e.g. based on DGPS.
	 * 
	 * @return the TSIP location method.
	 */
	@Override
	public int getLocationMethod() {
		return 589825;
	}
	
	@Override
	protected void stopBackend() {
		// Repeated calls do nothing. Clearing daemon lets startBackend create a new one, since
		// startBackend returns early while daemon is set.
		if (daemon == null) {
			return;
		}
		
		daemon.end();
		daemon = null;
	}
}
