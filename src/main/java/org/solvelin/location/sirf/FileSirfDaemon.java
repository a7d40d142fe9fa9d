package org.solvelin.location.sirf;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;
import org.solvelin.location.LocationBackendListener;
import org.solvelin.location.LocationException;
import org.solvelin.location.comm.BufferedStreamReader;

/**
 * Daemon which extracts the parameters directly from a SIRF file.
 *
 * To emulate location changes it sleeps for the configured update
 * milliseconds after each completed cycle.
 *  
 */

public class FileSirfDaemon extends AbstractSirfDaemon {

	/**
	 * File input stream
	 */
	private InputStream inputStream = null;
	
	/**
	 * Log file output stream
	 */
	private OutputStream outputStream = null;

	/**
	 * Update milliseconds
	 */
	private final int updateMillis;

	/**
	 * Sleep times handed to the base daemon.
	 */
	private final static long SLEEP_TIME_MILLIS_1 = 1000000L;
	private final static long SLEEP_TIME_MILLIS_2 = 3000L;
	
	private static Logger logger = Logger.getLogger(FileSirfDaemon.class);
	/**
	 * Standard constructor
	 * @param listener Listener to send notification to
	 * @param fileName SIRF file name
	 * @param updateMillis Update milliseconds
	 * @param logFileName Log file name
	 * @param start True: Start automatically, False: Wait for explicit start
	 */
	public FileSirfDaemon(LocationBackendListener listener, String fileName, int updateMillis, String logFileName, boolean start) throws LocationException  {
    	// Unlike the other daemons, this one hands explicit sleep times to the base constructor.
    	super(listener, SLEEP_TIME_MILLIS_1, SLEEP_TIME_MILLIS_2);

    	this.updateMillis = updateMillis;
    	
    	try {
			// The SIRF file must exist; a missing file aborts construction. A log file that cannot
			// be created does not.
			inputStream = new FileInputStream(fileName );
			
    		// Getting output stream
    		try {
    			if( logFileName != null ) {
    				outputStream = new FileOutputStream( logFileName );
    			}
    		} catch( FileNotFoundException fnfe ){
    			logger.error("Could not create log file: " +logFileName );
    			outputStream = null;
    		}
			
			
			// With start false the file is opened, but nothing reads it here.
			if (start){
				new BufferedStreamReader(this, inputStream, outputStream, 2);
			}

    	} catch( FileNotFoundException fnfe ){
    		throw new LocationException("SIRF file not found: " + fileName );
    	}
		
    }

    
    /**
     * Stops the thread and closes open resources
     */
    @Override
    public void end() {
    	// An IOException from one close skips the streams after it. super.end() runs regardless.
    	try {
        	if( inputStream!=null ) {
        		inputStream.close();
        	}
        	if( outputStream!=null ) {
        		outputStream.flush();
        		outputStream.close();
        	}
    	} catch( IOException e ) {}
    	super.end();
    }
    
    /**
     * Processes this SIRF file buffer.
     * It also applies a delay so that the elapsed time between SIRF notifications
     * is approximately equal to the specified updated milliseconds
     * @param buffer buffer
     * @param nBytes Number of significant bytes in the buffer
     */
    @Override
    public void processBuffer( byte[] buffer, int nBytes ) {
    	// The base call sets cycleCompleted. Resetting it below makes the delay happen once per
    	// completed cycle, not once per buffer.
    	super.processBuffer(buffer, nBytes);
    	
    	// Updating sleep mechanism variables
    	if( cycleCompleted ) {
    		cycleCompleted = false;
    		
    		// We apply a sleep depending on location update milliseconds    		
    		if( updateMillis > 0 ) {
    			// Sending thread to sleep
    			try {
    				// Runs on the thread calling processBuffer, so reading pauses. For example,
    				// 1000 gives roughly one notification per second; 0 or less gives no delay.
    				Thread.sleep( updateMillis );
    			} catch( InterruptedException ie ) {
    				// An interrupt only ends this sleep early. It is logged and processing
    				// continues.
    				logger.error("Interrupted while sleeping: " + ie.getMessage());
    			}
    		}
    	}
    }
}
