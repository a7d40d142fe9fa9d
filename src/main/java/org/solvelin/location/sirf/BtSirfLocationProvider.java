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
 * SIRF location provider using a bluetooth device as source.
 *  
 * 
 */

public class BtSirfLocationProvider extends AbstractSirfLocationProvider  {
	public final static String DESCRIPTION = "SIRF location provider using a bluetooth device as source";
	public final static String NAME = "Bluetooth SIRF location provider";
	
	/**
	 * Device address
	 */
	private String deviceAddress;

	/**
	 * False: configure opens no connection; the first startBackend() does.
	 */
	// True unless a constructor says otherwise, so that a provider made by the manager
	// through the no-argument constructor starts reading when it is configured.
	private boolean start = true;
	/**
	 * Creates an uninitialized instance
	 */
	public BtSirfLocationProvider() throws LocationException {}
	
    /**
     * Creates an instance with the given parameters and stores them in the
     * user home. With a null device address the stored parameters are loaded instead.
     */
    public BtSirfLocationProvider(String deviceAddress, String logFileName,boolean start) throws LocationException {
        // Must be set before configure(), which starts the backend only when it is true.
        this.start=start;
    	String filexml="solvelinBtSirfParams.xml";
        BtSirfParameters params = new BtSirfParameters();

                	
       	// A non-null address replaces the stored file with the given values. A null address loads
       	// the stored file; if that fails, params stay empty and the daemon is given a null
       	// address.
       	if (deviceAddress!=null){
       		
	   		params.setDeviceAddress(deviceAddress);
	   		params.setLogFileName(logFileName);
	
	   		
			try{
				File file=new File(System.getProperty("user.home")+File.separator+filexml);
				
				ToolsLocator.registerPersistenceManager(XMLPersistenceManager.class);
		        PersistenceManager pma = ToolsLocator.getPersistenceManager();
		        
		        // Any existing file is replaced. Persistence failures are only printed, and the
		        // provider is still configured with the given values.
		        if(file.exists())
		        	file.delete();

    	        PersistentState psta=pma.getState(params);

    	        FileOutputStream fos=new FileOutputStream(file);
    	        try{
    	        	pma.saveState(psta,fos);
    	        }finally{
    	        	fos.close();
    	        }

			}catch(Exception e){
				System.out.println("Error persisting BtSirfParameters.");
				}
		}else{
			checkConfig(filexml,params);       	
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
	protected void configure(LocationProviderParameters params) throws LocationException {
		// Every failure, including the daemon's own LocationException, is rethrown as a generic
		// LocationException without its cause.
		try{
		// Sets logFileName, which startBackend() reads, so it must come first.
		super.configure(params);
		
		BtSirfParameters p=(BtSirfParameters)params;

		deviceAddress=p.getDeviceAdress();
		
		if (start) startBackend();
		
		}catch(Exception e){throw new LocationException("Error configuring BtSirfLocationProvider.");}
	}

	/**
	 * Gets and configures SIRF backend daemon 
	 */
	@Override
	protected void startBackend() throws LocationException {
		// An existing daemon is kept, so a later configure does not replace it until stopBackend()
		// clears it.
		if( daemon != null) {
			return;
		}
		daemon = new BtSirfDaemon(this, deviceAddress, logFileName,true);
	}	
}
