package org.solvelin.location.wifi;

import java.io.File;
import java.io.FileInputStream;

import org.solvelin.location.AbstractLocationProvider;
import org.solvelin.location.LocationException;
import org.solvelin.location.LocationProviderParameters;
import org.solvelin.tools.ToolsLocator;
import org.solvelin.tools.persistence.PersistenceManager;
import org.solvelin.tools.persistence.PersistentState;
import org.solvelin.tools.persistence.xml.XMLPersistenceManager;

public abstract class AbstractWifiLocationProvider extends
	AbstractLocationProvider {
	
	protected String logFileName;
	
	protected volatile AbstractWifiDaemon daemon = null;

	protected AbstractWifiLocationProvider() throws LocationException {
		
	}


	protected void configure(LocationProviderParameters params)
		throws LocationException {
		// params must be an AbstractWifiParameters, or this throws ClassCastException.
		this.logFileName=((AbstractWifiParameters)params).getLogFileName();
	}
	
	
	
	
	protected boolean checkConfig(String filexml, LocationProviderParameters params) {
	   	 // The file is looked up under user.home, so "wifi.xml" becomes "<user.home>/wifi.xml".
	   	 File file = new File( (new StringBuilder()).append(System.getProperty("user.home")).append(File.separator).append(filexml).toString());
	   	 // Registers the XML manager first, so the manager fetched next reads XML state.
	   	 ToolsLocator.registerPersistenceManager(XMLPersistenceManager.class);
	   	 PersistenceManager pma = ToolsLocator.getPersistenceManager();
	   	 boolean exists = false;
		 	 // Returns true only if the file opens and its state loads into params. Any exception
		 	 // prints a message and leaves false.
		 	 try {
		 		 FileInputStream fis;
			   	 fis = new FileInputStream(file);
			   	 PersistentState psta = pma.loadState(fis);
			   	 params.loadFromState(psta);
			     fis.close();      
			     exists=true;
		 	} catch (Exception e) {
		 		System.out.println(new StringBuilder().append("Error Loading ").append(params.getLocationProviderName()).append(" Parameters.").toString());
			    
		 	}
		 	return exists;
	 }

	
	/**
	 * <p>
	 * Stoping the backend by ending the wifi daemon.
	 * </p>
	 */
	protected void stopBackend() {
		// A second call does nothing, because daemon is cleared after end().
		if (daemon == null)
		    return;
		
        daemon.end();
        daemon = null;
	}
	
	
	public int getLocationMethod() {
		return 589825;
	}

}
