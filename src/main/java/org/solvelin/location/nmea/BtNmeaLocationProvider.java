package org.solvelin.location.nmea;

import java.io.File;
import java.io.FileOutputStream;

import org.solvelin.location.LocationException;
import org.solvelin.location.LocationProviderParameters;
import org.solvelin.tools.ToolsLocator;
import org.solvelin.tools.persistence.PersistenceManager;
import org.solvelin.tools.persistence.PersistentState;
import org.solvelin.tools.persistence.xml.XMLPersistenceManager;

/**
 * A location provider that receives and processes NMEA sentences from
 * a Bluetooth device.
 *
 */
public class BtNmeaLocationProvider extends AbstractNmeaLocationProvider
{
	// The Bluetooth device address
	private String deviceAddress;
	// Indicates whether to automatically start the daemon on creation or not
	// True unless a constructor says otherwise, so that a provider made by the manager
	// through the no-argument constructor starts reading when it is configured.
	private boolean start = true;
	public final static String DESCRIPTION =
		"NMEA location provider using a bluetooth device as source";

	public final static String NAME = "Bluetooth NMEA location provider";
	// Default constructor for dynamic instantiation. 
	public BtNmeaLocationProvider() throws LocationException {
		super();
	}
	/**
	 * Constructor.
	 * @param deviceAddress Bluetooth device address.
	 * @param logFileName Name of the log file where NMEA sentences will be saved (or null if not to be saved).
	 * @param start Indicates whether to start the NMEA data update process immediately (true) or at a later time (false).
	 * @throws LocationException
	 */
	public BtNmeaLocationProvider(String deviceAddress, String logFileName, boolean start)
	throws LocationException {
		super();
		this.start = start;
		String filexml = "solvelinBtNmeaParams.xml";
		BtNmeaParameters params = new BtNmeaParameters();
		// A non-null address is saved, together with the log file name, to solvelinBtNmeaParams.xml
		// in the user's home, replacing any earlier file. A null address reloads the last saved
		// parameters instead, and the logFileName argument is ignored.
		if (deviceAddress != null){
			params.setDeviceAddress(deviceAddress);
			params.setLogFileName(logFileName);
			try {
				File file = new File(System.getProperty("user.home")+File.separator+filexml);
				ToolsLocator.registerPersistenceManager(XMLPersistenceManager.class);
		        PersistenceManager pma = ToolsLocator.getPersistenceManager();
		        if (file.exists()) file.delete();
				PersistentState psta = pma.getState(params);
				FileOutputStream fos = new FileOutputStream(file);
				try {
					pma.saveState(psta, fos);
				} finally {
					fos.close();
				}
			} catch (Exception e) {
				// Save failures are only printed; the provider still configures with the given
				// address.
				System.out.println("Error persisting BtNmeaParameters.");
			}
		}
		else{
			checkConfig(filexml, params);
		}	
		// configure also starts the backend, so a Bluetooth connection is opened during
		// construction only when start is true.
		configure(params);
	}

	protected void configure(LocationProviderParameters params)
	throws LocationException {
		super.configure(params);
		// Any failure, including a wrong parameter type or an error creating the daemon, is
		// rethrown as a generic LocationException without its cause.
		try{
			BtNmeaParameters p = (BtNmeaParameters)params;
			deviceAddress = p.getDeviceAdress();
			if (start) startBackend();
		}catch(Exception e){
			throw new LocationException("Error configuring BtNmeaLocationProvider.");
		}
		
	}

	/**
	 * Creates and starts the backend daemon
	 * @see org.solvelin.location.AbstractLocationProvider#startBackend()
	 */
	protected void startBackend() throws LocationException {
		// There is at most one daemon per provider; stopBackend must run first before a new one
		// can be created.
		if (daemon != null) return;
		daemon = new BtNmeaDaemon(this, deviceAddress, logFileName, decoders, true);
	}
	
	
	
}
