package org.solvelin.location.tsip;

import java.io.File;
import java.io.FileOutputStream;

import org.solvelin.location.LocationException;
import org.solvelin.location.LocationProviderParameters;
import org.solvelin.tools.ToolsLocator;
import org.solvelin.tools.persistence.PersistenceManager;
import org.solvelin.tools.persistence.PersistentState;
import org.solvelin.tools.persistence.xml.XMLPersistenceManager;

/**
 * TSIP location provider to get TSIP data from a file.
 * <p>
 * Allows to emulate the generation of data from a GPS receiver
 * when there is no physical device available.
 * 
 */
public class FileTsipLocationProvider extends AbstractTsipLocationProvider {
	
	/**
	 * Description of this provider.
	 */
	public static final String DESCRIPTION = "TSIP location provider using a file as source";

	/**
	 * Name for identifying this backend. It is used by the backend
	 * manager.
	 */
	public static final String NAME = "File TSIP location provider";
	
	// TSIP file name
	private String fileName;
	
	// time-lapse between location updates (millis)
	private int updateMillis;
	
	// Start or not the Daemon
	// True unless a constructor says otherwise, so that a provider made by the manager
	// through the no-argument constructor starts reading when it is configured.
	private boolean start = true;

	/**
	 * Creates a new instance of <code>FileTsipLocationProvider</code>.
	 */
	public FileTsipLocationProvider() throws LocationException{
		// Leaves fileName, updateMillis and the daemon unset; nothing starts until configure is
		// called.
		super();
	}
	
	/**
	 * Creates a new instance of <code>FileTsipLocationProvider</code>
	 * 
	 * @param fileName
	 *            TSIP file name
	 * @param updateMillis
	 *            time-lapse between location updates (millis)
	 * @param logFileName
	 *            String with the complete path to the log file
	 * @param start
	 *            whether to start the daemon
	 *            
	 * @throws LocationException
	 *             If the backend for the location provider cannot be
	 *             initialized.
	 */
	public FileTsipLocationProvider(String fileName, int updateMillis,
			String logFileName, boolean start) throws LocationException {
		super();
		// start must be set before configure, because configure calls startBackend only when
		// start is true.
		this.start=start;
		String filexml="solvelinFileTsipParams.xml";
        FileTsipParameters params = new FileTsipParameters();

  			// A null fileName together with updateMillis -1 means reuse the settings saved in
  			// filexml. Any other combination overwrites that file with the given values.
  			if ((fileName==null)&&(updateMillis==-1)){
  				// load parameters persisted in a file
           		checkConfig(filexml, params);
			}else{
		        // Populate parameters and persist in a file
		        params.setFileName(fileName);
		        params.setUpdateMillis(updateMillis);
		        params.setLogFileName(logFileName);
		   		try{
			    	File file = new File(System.getProperty("user.home") + File.separator + filexml); 
					ToolsLocator.registerPersistenceManager(XMLPersistenceManager.class);
					PersistenceManager pma = ToolsLocator.getPersistenceManager();
			        
					if(file.exists()) file.delete();
						
			    	PersistentState psta = pma.getState(params);
	 
			        FileOutputStream fos = new FileOutputStream(file);
			        try {
			    		pma.saveState(psta,fos);
			        } finally {
			        	fos.close();
			        }
		    	} catch (Exception e) {
		    		// Persistence failures are only printed; configuration continues with the
		    		// in-memory params.
		    		System.out.println("Error persisting FileNmeaParameters.");
		    	 }
			}  

      	// Neither branch sets a decoder list, so unless one was loaded from filexml the daemon
      	// uses its default decoder.
      	configure(params);

    
	}

	/**
	 * Configures the location provider. The provider parameters are
	 * managed by the provider factory, i.e. the call to
	 * <code>PersistenceManager</code>.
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
		super.configure(params);
        // read file parameter
    	try{
    	    FileTsipParameters p= (FileTsipParameters) params;
        	fileName = p.getFileName();
        	updateMillis = p.getUpdateMillis();
    		// Any failure here, including a wrong params type or a missing TSIP file, is rethrown
    		// as a LocationException without the cause.
    		if (start) startBackend();
    	}catch(Exception e){
    	    throw new LocationException("Error configuring FileTsipLocationProvider.");   		
		}
	}
	
	/**
	 * Initializes the backend for the current location provider. It will
	 * throw a <code>LocationException</code> if it cannot be initialized.
	 * 
	 * This method is part of the methods of a regular solvelin's backend (open,
	 * close, dispose...)
	 * 
	 * @throws LocationException
	 *             If the backend for the location provider cannot be
	 *             initialized.
	 */
	@Override
	protected void startBackend() throws LocationException {
		// Only one daemon is created; calling again while one exists does nothing.
		if (daemon != null) {
			return;
		}
		
		// start daemon
		
		daemon = new FileTsipDaemon(this, fileName, updateMillis,
						logFileName, decoders, true);
	}

}
