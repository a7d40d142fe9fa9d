package org.solvelin.location.nmea;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import org.solvelin.location.AbstractLocationProvider;
import org.solvelin.location.LocationException;
import org.solvelin.location.LocationProviderParameters;
import org.solvelin.tools.ToolsLocator;
import org.solvelin.tools.persistence.PersistenceManager;
import org.solvelin.tools.persistence.PersistentState;
import org.solvelin.tools.persistence.xml.XMLPersistenceManager;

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
	 * Loads saved parameters from the named file in the user's home directory. Any failure, such
	 * as a missing or unreadable file, is printed and returns false, and params keep the values
	 * they already held.
	 */
	protected boolean checkConfig(String filexml, LocationProviderParameters params){
		File file = new File(System.getProperty("user.home")+File.separator+filexml);
		ToolsLocator.registerPersistenceManager(XMLPersistenceManager.class);
        PersistenceManager pma = ToolsLocator.getPersistenceManager();
        boolean exists = false;
		try {
			FileInputStream fis = new FileInputStream(file);
			PersistentState psta = pma.loadState(fis);
			params.loadFromState(psta);
			fis.close();
			exists = true;
		} catch (Exception e) {
			System.out.println("Error Loading " + params.getLocationProviderName() + " Parameters." );
		}
		return exists;
		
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
