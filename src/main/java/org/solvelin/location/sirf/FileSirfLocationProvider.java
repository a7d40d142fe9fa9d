package org.solvelin.location.sirf;

import java.io.File;
import java.io.FileOutputStream;

import org.solvelin.location.LocationException;
import org.solvelin.location.LocationProviderParameters;
import org.solvelin.tools.ToolsLocator;
import org.solvelin.tools.persistence.PersistenceManager;
import org.solvelin.tools.persistence.PersistentState;
import org.solvelin.tools.persistence.xml.XMLPersistenceManager;

/**
 * SIRF file location provider implementation.
 * 
 */

public class FileSirfLocationProvider extends AbstractSirfLocationProvider {
	
	public final static String DESCRIPTION = "SIRF location provider using a file as source";
	public final static String NAME = "File SIRF location provider";
	
	/**
	 * SIRF file name
	 */
	private String fileName;

	/**
	 * Update milliseconds
	 */
	private int updateMillis;
	
	
	/**
	 * False: configure starts no daemon; the first startBackend() does.
	 */
	// True unless a constructor says otherwise, so that a provider made by the manager
	// through the no-argument constructor starts reading when it is configured.
	private boolean start = true;
	
	/**
	 * Creates an uninitialized instance
	 */
	public FileSirfLocationProvider() throws LocationException { 
		
	}

    /**
     * Creates an instance with the given parameters and stores them in the
     * user home. With a null file name and an update time of -1 the stored
     * parameters are loaded instead.
     */
    public FileSirfLocationProvider(String fileName, int updateMillis, String logFileName, boolean start) throws LocationException {
        // Must be set before configure(), which starts the backend only when it is true.
        this.start=start;
    	String filexml="solvelinFileSirfParams.xml";
        FileSirfParameters params = new FileSirfParameters();
        
		
        // Only the exact pair (null, -1) loads the stored file. Any other pair is stored as given,
        // e.g. (null, 0) stores a null file name, which the daemon then fails to open.
        if ( fileName==null && updateMillis==-1){
			checkConfig(filexml,params);
        }else{
        	params.setFileName(fileName);
        	params.setUpdateMillis(updateMillis);
        	params.setLogFileName(logFileName);

        	
        	try{
        		File file=new File(System.getProperty("user.home")+File.separator+filexml);

        		ToolsLocator.registerPersistenceManager(XMLPersistenceManager.class);
        		PersistenceManager pma = ToolsLocator.getPersistenceManager();

        		// Any existing file is replaced. Persistence failures are only printed, and the
        		// provider is still configured.
        		if( file.exists())
        			file.delete();

    	        PersistentState psta=pma.getState(params);
        		
    	        FileOutputStream fos=new FileOutputStream(file);
    	        try{
    	        	pma.saveState(psta,fos);
    	        }finally{
    	        	fos.close();
    	        }

        	}catch(Exception e){
        		System.out.println("Error persisting FileSirfParameters.");
        		}
        		 
        		
        	}
 		 
        
		configure(params);
    }
	

	/***************************************************************************
	 * ****************** Initialitation & termination *************************
	 **************************************************************************/


	/**
	 * Sets location provider parameters
	 * @param params Location provider parameters
	 */
	@Override
	protected void configure(LocationProviderParameters params) throws LocationException{
		// Outside the try, so a failure here propagates as is. Failures after it are wrapped
		// without their cause.
		super.configure(params);
		try{
			FileSirfParameters p=(FileSirfParameters)params;

			fileName=p.getFileName();
			// The dyn field defaults to 0, which means no delay between cycles.
			updateMillis=p.getUpdateMillis();
		
			
			if (start) startBackend();
		}
		catch (Exception e) {
			throw new LocationException("Error configuring FileSirfLocationProvider.");
		}
	}

	/**
	 * Gets and configures SIRF backend daemon 
	 */
	@Override
	protected void startBackend() throws LocationException {
		// An existing daemon is kept until stopBackend() clears it.
		if( daemon != null) {
			return;
		}
		daemon = new FileSirfDaemon(this, fileName, updateMillis, logFileName, true);
	}	
}
