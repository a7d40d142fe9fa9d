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
 * a file, at a fixed frequency.
 *
 */
public class FileNmeaLocationProvider extends AbstractNmeaLocationProvider
{
	// The file name
	private String fileName;
	// Indicates whether to automatically start the daemon on creation or not
	// True unless a constructor says otherwise, so that a provider made by the manager
	// through the no-argument constructor starts reading when it is configured.
	private boolean start = true;
	// File update interval in ms
	private int updateMillis;
	
	public final static String DESCRIPTION =
		"NMEA location provider using a file as source";

	public final static String NAME = "File NMEA location provider";

	// Default constructor for dynamic instantiation. 
	public FileNmeaLocationProvider() throws LocationException {
		// No configuration happens here; the daemon is created only once configure runs.
		super();
	}
	/**
	 * Constructor.
	 * @param nmeaFileName NMEA file name.
	 * @param updateMillis Frequency (in ms) at which NMEA data is processed.
	 * @param logFileName Name of the log file where NMEA sentences will be saved (or null if not to be saved).
	 * @param start Indicates whether to start the NMEA data update process immediately (true) or at a later time (false).
	 * @throws LocationException
	 */
	public FileNmeaLocationProvider(String nmeaFileName, int updateMillis,String logFileName, boolean start)
	throws LocationException {
		super();
		this.start = start;
		String filexml = "solvelinFileNmeaParams.xml";
		FileNmeaParameters params = new FileNmeaParameters();
		// Saved parameters are loaded only when the file name is null and updateMillis is -1. Any
		// other combination is saved to solvelinFileNmeaParams.xml in the user's home, replacing the
		// previous file, even when the file name is null.
		if (nmeaFileName == null && updateMillis == -1){
			checkConfig(filexml, params);
		}else{
			params.setFileName(nmeaFileName);
			params.setUpdateMillis(updateMillis);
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
				// Save failures are only printed; configuration still uses the given values.
				System.out.println("Error persisting FileNmeaParameters.");
			}
		}
		
		// configure starts the backend, which opens the NMEA file, only when start is true.
		configure(params);
		
	}

	protected void configure(LocationProviderParameters params)
	throws LocationException {
		super.configure(params);
		// Any failure, such as a missing NMEA file, becomes a generic LocationException without
		// the original message.
		try{
			FileNmeaParameters p = (FileNmeaParameters)params;
			fileName = p.getFileName();
			updateMillis = p.getUpdateMillis();
			if (start) startBackend();
		}catch(Exception e){
			throw new LocationException("Error configuring FileNmeaLocationProvider.");
		}
	}
	/**
	 * Creates and starts the backend daemon
	 * @see org.solvelin.location.AbstractLocationProvider#startBackend()
	 */
	protected void startBackend() throws LocationException {
		// There is at most one daemon per provider; call stopBackend before starting a new one.
		if (daemon != null) return;
		daemon = new FileNmeaDaemon(this, fileName, updateMillis, logFileName, decoders, true);
	}

}
