package org.solvelin.location.sirf;

import org.solvelin.location.LocationException;
import org.solvelin.location.LocationProviderParameters;

/**
 * SIRF location provider using a serial device (through GCF) as source.
 *  
 * 
 */

public class GcfSirfLocationProvider extends AbstractSirfLocationProvider {
	public final static String DESCRIPTION = "SIRF location provider using a serial device (through GCF) as source";
	public final static String NAME = "GCF SIRF location provider";

	/**
	 * Port name
	 */
	private String portName;

	/**
	 * Baud rate
	 */
	private int baudRate;

	/**
	 * Log file name
	 */
	private String logFileName;

	/***************************************************************************
	 * ****************** Initialitation & termination *************************
	 **************************************************************************/
	/**
	 * Creates an uninitialized location provider
	 */
	public GcfSirfLocationProvider() throws LocationException {
		
	}

	/**
	 * Sets and initializes location provider
	 * @param portName Port name
	 * @param baudRate Baud rate
	 * @param logFileName Log file name
	 */
	public GcfSirfLocationProvider(String portName, int baudRate, String logFileName) throws LocationException {
		this.portName = portName;
		this.baudRate = baudRate;
		// This field hides the inherited logFileName, and startBackend() passes this one to the
		// daemon.
		this.logFileName = logFileName;
		// Starts the daemon directly, without going through configure().
		startBackend();
	}

	/***************************************************************************
	 * ******************** Configuration management ***************************
	 **************************************************************************/

	/**
	 * Sets location provider parameters
	 * @param params Location provider parameters
	 */
	@Override
	protected void configure(LocationProviderParameters params) throws LocationException {
		
		
		// super.configure() is not called. The log file name is read here into this class's own
		// field, and any failure becomes a generic LocationException.
		try{
			GcfSirfParameters p=(GcfSirfParameters)params;
	
			portName=p.getPortName();
			baudRate=p.getBaudRate();
			logFileName=p.getLogFileName();
			
			startBackend();
		}
		catch (Exception e) {throw new LocationException("Error configuring GcfSirfLocationProvider.");}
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
		daemon = new GcfSirfDaemon(this, portName, baudRate, logFileName);
	}	
}
