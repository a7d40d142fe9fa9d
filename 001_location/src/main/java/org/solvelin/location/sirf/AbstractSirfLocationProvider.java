package org.solvelin.location.sirf;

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
 * Base class for SIRF location providers.
 * 
 */

public abstract class AbstractSirfLocationProvider extends AbstractLocationProvider {

    
	/**
	 * SIRF backend daemon
	 */
	protected volatile AbstractSirfDaemon daemon = null;

    /**
     * Log file name taken from the parameters in configure(); startBackend() passes it to the
     * daemon, so configure must run before the backend starts.
     */
    protected String logFileName;
    
	/***************************************************************************
	 * ****************** Initialitation & termination *************************
	 **************************************************************************/
	
    protected AbstractSirfLocationProvider() throws LocationException {}

   
    
	/**
	 * Sets location provider parameters
	 * @param params Location provider parameters
	 */
	@Override
	protected void configure(LocationProviderParameters params) throws LocationException {
		
		// The cast requires an AbstractSirfParameters; any other parameter type throws
		// ClassCastException here.
		logFileName = ((AbstractSirfParameters)params).getLogFileName();
	}

	/**
	 * Loads a Persistent Default String (filexml) with the configuration for the SIRF PARAMETERS
	 * located in the User.Home
	 * @param filexml : Name of the XML to load the parameters
	 * @param params : Location provider parameters
	 */
	protected boolean checkConfig(String filexml, LocationProviderParameters params){
        // Resolved against the user home, e.g. "solvelinBtSirfParams.xml" becomes
        // <home>/solvelinBtSirfParams.xml.
        File file=new File(System.getProperty("user.home")+File.separator+filexml);
		
		// Registers the XML persistence manager before fetching it, so the stored state is read as
		// XML.
		ToolsLocator.registerPersistenceManager(XMLPersistenceManager.class);
        PersistenceManager pma = ToolsLocator.getPersistenceManager();

        
		boolean exists=false;

		
		
		// Any failure, including a missing file, is only printed. The params keep their previous
		// values and false is returned.
		try{
            FileInputStream fis= new FileInputStream(file);
            PersistentState psta=pma.loadState(fis);

        	params.loadFromState(psta);
        		
			fis.close();
			exists=true;
		}catch(Exception e){
			System.out.println("Error Loading "+params.getLocationProviderName()+" Parameters.");
			}
		
	return exists;
	}
    /**
     * @inheritDoc
     */
	@Override
	public int getLocationMethod() {
		return 589825;
	}
 
	@Override
	protected void stopBackend() {
		// Does nothing when no daemon is running, so it can be called more than once.
		if (daemon==null)
			return;
		
		daemon.end();
		// Clearing the reference lets a later startBackend() create a new daemon, since it returns
		// early while one is set.
		daemon = null;
	}
}
