/*
 * Location provider backed by a FileGpsdDaemon. Its parameters come from a saved XML file when the
 * constructor gets a null file name and an update period of -1. Otherwise they come from the
 * constructor arguments, which are then saved to that file in the user's home directory. configure
 * copies the file name and update period out of the parameters and, unless start is false, starts
 * the daemon; startBackend creates at most one daemon per provider.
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

public class FileGpsdLocationProvider extends AbstractGpsdLocationProvider {
	

	public final static String DESCRIPTION =
		"GPSd location provider using a file as source";
	public final static String NAME =
		"File GPSd location provider";
	private String fileName;
	private int updateMillis;
	// True unless a constructor says otherwise, so that a provider made by the manager
	// through the no-argument constructor starts reading when it is configured.
	private boolean start = true;
	
	/**
	 * Sets nothing; the file name and update period stay unset until configure is called.
	 */
	public FileGpsdLocationProvider () throws LocationException {
		
	}

	public FileGpsdLocationProvider(
			String fileName,
			int updateMillis,
			String logFileName,
			boolean start) throws LocationException {
		this.start = start;
		String filexml = "solvelinFileGPSDParams.xml";
		FileGpsdParameters params = new FileGpsdParameters();
    	// Both sentinels must hold to load saved settings: (null, -1) reads
    	// solvelinFileGPSDParams.xml through checkConfig, while (null, 0) takes the else branch
    	// and stores a null file name.
    	if(fileName == null && updateMillis == -1) {
    		super.checkConfig(filexml,params);
    	} else {
    		params.setFileName(fileName);
    		params.setUpdateMillis(updateMillis);
    		params.setLogFileName(logFileName);
    		// Saving is best effort: any failure is printed and the provider is still configured
    		// with the given values.
    		try {
    			File file = new File(System.getProperty("user.home")+File.separator+filexml);
    			ToolsLocator.registerPersistenceManager(XMLPersistenceManager.class);
    			PersistenceManager pma = ToolsLocator.getPersistenceManager(); 
    			if(file.exists()) 
    				file.delete();
    			PersistentState psta = pma.getState(params);
    			FileOutputStream fos = new FileOutputStream(file);
    			pma.saveState(psta,fos);
    			fos.close();
    		} catch (Exception e) {
    			System.out.println("Error persisting FileGPSDParameters.");
    		}
    	}
    	this.configure(params);
	}

    /**
     * Any failure, including parameters of another type or an input file that cannot be opened, is
     * rethrown as a LocationException with a fixed message.
     */
    protected void configure(LocationProviderParameters params) throws LocationException {
    	super.configure(params);
    	try {
    		FileGpsdParameters p = (FileGpsdParameters) params;
    		this.fileName = p.getFileName();
    		this.updateMillis = p.getUpdateMillis();
    		// Relies on start being set before configure runs, which the explicit constructor does
    		// as its first step.
    		if (start) startBackend();
    	} catch (Exception e) {
    		throw new LocationException("Error configuring FileGpsdLocationProvider.");
    	}
    }

	/**
	 * Returns early when a daemon already exists, so repeated configure calls do not open the file
	 * twice; the daemon is always told to start because configure already checked start.
	 */
	protected void startBackend() throws LocationException {
		if (daemon != null) {
			return;
		}
		daemon = new FileGpsdDaemon(
				this,
				fileName,
				updateMillis,
				logFileName,
				true);
	}

}
