/*
 * Location provider backed by a GpsdDaemon connected to a gpsd socket. Settings come from saved
 * XML in the user's home directory when the constructor receives a null host and port -1.
 * Otherwise they come from the arguments, which are then saved there. configure copies host, port
 * and gpsd command-line parameters from the parameters and starts the daemon unless start is
 * false; startBackend creates at most one daemon per provider.
 */
package org.solvelin.location.gpsd;

import java.io.File;
import java.io.FileOutputStream;

import org.solvelin.location.LocationException;
import org.solvelin.location.LocationProviderParameters;
import org.solvelin.tools.ToolsLocator;
import org.solvelin.tools.persistence.PersistenceManager;
import org.solvelin.tools.persistence.PersistentState;
import org.solvelin.tools.persistence.xml.XMLPersistenceManager;

public class GpsdLocationProvider extends AbstractGpsdLocationProvider {
	
	public final static String DESCRIPTION = "GPSd location provider using a GPSd socket as source";
	public final static String NAME = "GPSd location provider";
	
	private final static String DEFAULT_GPSD_HOST = "localhost";
	private final static int DEFAULT_GPSD_PORT = 2947; 
	
	private String gpsdHost;
	private int gpsdPort;
	private String gpsdParams;
	// True unless a constructor says otherwise, so that a provider made by the manager
	// through the no-argument constructor starts reading when it is configured.
	private boolean start = true;

	public GpsdLocationProvider() throws LocationException {
	}
	
	public GpsdLocationProvider(
			String gpsdHost,
			int gpsdPort,
			String gpsdParams,
			String logFileName,
			boolean start) throws LocationException {
		this.start = start;
		String filexml = "solvelinGpsdParams.xml";
		GpsdParameters params = new GpsdParameters();
    	// Both sentinels are needed: a null host with port 2947 is saved as given and later
    	// rejected by the daemon as an unavailable connection.
    	if(gpsdHost == null && gpsdPort == -1) {
    		super.checkConfig(filexml,params);
    	} else {
    		params.setHost(gpsdHost);
    		params.setPort(gpsdPort);
    		// Explicit settings never carry gpsd parameters, so a provider built this way connects
    		// to an already running gpsd and never launches one.
    		params.setGpsdParams(null);
    		params.setLogFileName(logFileName);
    		try {
    			File file = new File(System.getProperty("user.home")+File.separator+filexml);
    			ToolsLocator.registerPersistenceManager(XMLPersistenceManager.class);
    			PersistenceManager pma = ToolsLocator.getPersistenceManager(); 
    			if(file.exists()) 
    				file.delete();
    			PersistentState psta = pma.getState(params);
    			FileOutputStream fos = new FileOutputStream(file);
    			// The stream is closed even if saving fails; any failure is printed and
    			// configuration goes on with the given values.
    			try {
    				pma.saveState(psta,fos);
    			} finally {
    				fos.close();
    			}
    		} catch (Exception e) {
    			System.out.println("Error persisting GpsdParameters.");
    		}
    	}
    	this.configure(params);
	}
	
    /**
     * Any failure, including parameters of another type or a failed connection, is rethrown as a
     * LocationException with a fixed message.
     */
    protected void configure(LocationProviderParameters params) throws LocationException {
    	super.configure(params);
    	try {
    		GpsdParameters p = (GpsdParameters) params;
    		this.gpsdHost = p.getHost();
    		this.gpsdPort = p.getPort();
    		this.gpsdParams = p.getGpsdParams();
    		if (start) startBackend();
    	} catch (Exception e) {
    		throw new LocationException("Error configuring GpsdLocationProvider.");
    	}
    }

	/**
	 * Returns early when a daemon already exists, so reconfiguring does not open a second
	 * connection; the daemon is always told to start because configure already checked start.
	 */
	protected void startBackend() throws LocationException {
		if (daemon != null) {
			return;
		}
		daemon = new GpsdDaemon(
				this,
				gpsdHost,
				gpsdPort,
				this.gpsdParams,
				logFileName,
				true);
	}

}
