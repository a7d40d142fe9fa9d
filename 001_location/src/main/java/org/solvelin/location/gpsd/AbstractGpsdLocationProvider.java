package org.solvelin.location.gpsd;

import java.io.File;
import java.io.FileInputStream;

import org.solvelin.location.AbstractLocationProvider;
import org.solvelin.location.LocationException;
import org.solvelin.location.LocationProviderParameters;
import org.solvelin.tools.ToolsLocator;
import org.solvelin.tools.persistence.PersistenceManager;
import org.solvelin.tools.persistence.PersistentState;
import org.solvelin.tools.persistence.xml.XMLPersistenceManager;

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
	 * Loads the parameters saved in the named file of the user's home directory. Any failure is
	 * printed and returns false, and params keep the values they already held.
	 * @param filexml Name of the XML file to load the parameters from
	 * @param params Location provider parameters
	 */
	protected boolean checkConfig(String filexml, LocationProviderParameters params) {
		File file = new File(System.getProperty("user.home") + File.separator + filexml);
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
			System.out.println("Error Loading " + params.getLocationProviderName() + " Parameters.");
		}
		return exists;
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
