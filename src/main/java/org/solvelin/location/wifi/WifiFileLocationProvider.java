package org.solvelin.location.wifi;

import java.io.File;
import java.io.FileOutputStream;

import org.solvelin.location.LocationException;
import org.solvelin.location.LocationProviderParameters;
import org.solvelin.tools.ToolsLocator;
import org.solvelin.tools.persistence.PersistenceManager;
import org.solvelin.tools.persistence.PersistentState;
import org.solvelin.tools.persistence.xml.XMLPersistenceManager;

/**
 * 802.11 location provider that uses a file as location source
 * 
 */
public class WifiFileLocationProvider extends AbstractWifiLocationProvider {

    /**
     * Constant description of the wifiLocationProvider.
     */
    public static final String DESCRIPTION =
        "802.11 location provider using a file as source";
    /**
     * Constant name of the wifiLocationProvider.
     */
    public static final String NAME =
        "File 802.11 location provider";

    
    /**
     * Name of the file to read
     */
    
    private String wifiFileName;

    
    
    /**
     * Millis to sleep tater read one line 
     */
    private int updateMillis;
    
    /**
     * False: configure starts no daemon; the first startBackend() does.
     */
    // True unless a constructor says otherwise, so that a provider made by the manager
    // through the no-argument constructor starts reading when it is configured.
    private boolean start = true;
    
    
    /**
     * Leaves every field at its default. configure is not called, so no daemon is started.
     */
    public WifiFileLocationProvider() throws LocationException{
    	
    }
    /**
     * This cosntructor declatate expressly a WifiFileLocationProvider giving
     * the file <code>wifiFileName</code> to read, the millisseconds between
     * read a line and a log  file to errors and logs. If wifiFileName is null
     * and updateMillis is -1 the persisted parameters are used, otherwise the
     * given parameters are persisted.
     * @param wifiFileName to read
     * @param updateMillis number of millis to sleep tater read one line
     * @param logFileName log file
     * @param start whether to start reading
     */
    public WifiFileLocationProvider(String wifiFileName,
            int updateMillis,
            String logFileName,
            boolean start) throws LocationException {
        
    	// Set first because configure starts the backend only when start is true.
    	this.start=start;
    	
    	String filexml="solvelinFileWifiParams.xml";
    	WifiFileParameters params = new WifiFileParameters();
    	
    	// A null file name together with -1 means reuse the persisted parameters. Any other
    	// combination overwrites the XML file in the home directory with the given values.
    	if (wifiFileName==null && updateMillis==-1){
			// Check the exist file's parameters in xml
			checkConfig(filexml,params);
		}else{			
    	params.setFileName(wifiFileName);
    	params.setUpdateMillis(updateMillis);
    	params.setLogFileName(logFileName);
    	
    	try {
            File file = new File(System.getProperty("user.home")
                    + File.separator + filexml);
            ToolsLocator.registerPersistenceManager(XMLPersistenceManager.class);
            PersistenceManager pma = ToolsLocator.getPersistenceManager();
            // The old file is deleted before writing. Persisting errors are only printed, so
            // configuration goes on with the given params even when saving fails.
            if (file.exists())
                file.delete();
            PersistentState psta = pma.getState(params);
            FileOutputStream fos = new FileOutputStream(file);
            try {
                pma.saveState(psta, fos);
            } finally {
                fos.close();
            }
    	} catch (Exception e) {
            System.out.println("Error persisting FileNmeaParameters.");
    	}
    	
		}
    	// Runs in both branches and starts the daemon when start is true.
    	configure(params);
    	
            }

    /**
     * Configures the provider with the given parameters (wifiFileName and
     * updateMillis) and starts the backend when start is true.
     * 
     * @param params   Object that contains the parameters configurated.
     */
    @Override
    protected void configure(LocationProviderParameters params)
    throws LocationException{
        super.configure(params);
        try {
                WifiFileParameters p = (WifiFileParameters)params;
                this.wifiFileName=p.getFileName();
                this.updateMillis=p.getUpdateMillis();                
                // Any failure here becomes a LocationException with this one message, including
                // params that are not WifiFileParameters.
                if (start) startBackend();
        } catch (Exception e) {
                throw new LocationException(
                        "Error configuring WifiFileLocationProvider.");
        }
    }



    /**
     * Initializes the backend for this provider.
     */
    @Override
    protected void startBackend() throws LocationException {
        // Only one daemon is created per provider. A later call keeps the existing daemon, so new
        // parameters do not reach it.
        if (daemon != null) {
            return;
        }
        // logFileName comes from the superclass.
        daemon = new WifiFileDaemon(this,
        		wifiFileName,
        		updateMillis,
                logFileName,true);
    }

}
