package org.solvelin.location.sirf;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

import org.apache.log4j.Logger;
import org.solvelin.location.LocationBackendListener;
import org.solvelin.location.LocationException;
import org.solvelin.location.comm.BufferedStreamReader;

/**
 * Daemon which extracts the parameters directly from a SIRF receiver
 * connected to the specified bluetooth device.
 *
 * It just implements the SIRF initialization
 */

public class BtSirfDaemon extends AbstractSirfDaemon {

	/**
	 * Bluetooth connection input stream
	 */
	private InputStream inputStream = null;
	
	/**
	 * Bluetooth connection output stream (to send commands to the SIRF receiver)
	 */
	private OutputStream sirfOutputStream = null;
	
	/**
	 * Log file output stream
	 */
	private OutputStream outputStream = null;

	/**
	 * The connection that gives both streams, closed by end()
	 */
	private StreamConnection connection = null;

	private static Logger logger = Logger.getLogger(BtSirfDaemon.class);
	/**
	 * Standard constructor
	 * @param listener Listener to send notification to
	 * @param deviceAddress Device address
	 * @param logFileName Log file name
	 * @param start True: Start automatically, False: Wait for explicit start
	 */
	public BtSirfDaemon(LocationBackendListener listener, String deviceAddress, String logFileName, boolean start) throws LocationException {
    	super(listener);
    
        try {
        	// Bluetooth serial port profile URI on channel 1, with authentication and encryption
        	// turned off.
        	String uri = "btspp://" + deviceAddress + ":1;authenticate=false;encrypt=false;master=false";

        	logger.debug("Connecting to: " +uri);

        	
    		// Checked before any stream is opened; the URI above is only logged.
    		if( deviceAddress == null ) {
    			throw new LocationException("SIRF Bluetooth connection unavailable");
    		}

    		// Getting output stream
    		try {
    			// The log file is optional. A null name or a file that cannot be created leaves
    			// outputStream null, and the daemon runs without logging.
    			if( logFileName != null ) {
    				outputStream = new FileOutputStream( logFileName );
    			}
    		} catch( FileNotFoundException fnfe ) {
    			logger.error("Could not create log file: " +logFileName );
    			outputStream = null;
    		}
        	
        	// With start false, only the log file is opened. No connection is made and no reader
        	// is started.
        	if (start){
        		// One connection gives both streams: a second one to the same device fails.
        		connection = (StreamConnection) Connector.open(uri);
        		inputStream = connection.openInputStream();
        		sirfOutputStream = connection.openOutputStream();
        		
        		// Sent before the binary message. The read below blocks until at least one byte
        		// arrives, so the next message waits for a reply.
        		byte[] status = "$PSRF100,0,9600,8,1,0*0C\r\n".getBytes();
        		
        		sirfOutputStream.write(status);
        		sirfOutputStream.flush();
        		inputStream.read();
        		
        		// New Java arrays are zero-filled, so any byte not assigned below is sent as 0.
        		byte[] init = new byte[33];
        		
        		init[ 0] =(byte) 0xA0; // Start byte
        		init[ 1] =(byte) 0xA2; //
        		// length of payload in bytes
        		init[ 3] =(byte) 0x19; //
        		// Message Payload (25 bytes)
        		init[ 4] =(byte) 0x80; // Message ID
        		
        		init[14] =(byte) 0x00;
        		init[15] =(byte) 0x00;
        		
        		init[17] =(byte) 0x00;
        		init[19] =(byte) 0x00;
        		
        		init[21] =(byte) 0x00;
        		init[23] =(byte) 0x00;
        		
        		init[25] =(byte) 0x00;
        		init[27] =(byte) 0x00;
        		
        		init[28] =(byte) 0x30;
        		init[29] =(byte) 0x00;
        		
        		// Message data
        		init[30] =(byte) 0xB0; // Checksum
        		init[31] =(byte) 0xB0; // Checksum
        		// End of message sequence
        		init[32] =(byte) 0xB3;
        		sirfOutputStream.write(init);
        		sirfOutputStream.flush();
        		
        		// Blocks until one byte of reply arrives, before the reader takes over the input
        		// stream.
        		inputStream.read();
        		 

        		// The reader gets this daemon as the buffer consumer, plus the connection input
        		// and the possibly null log stream.
        		new BufferedStreamReader( this, inputStream, outputStream, 2 );
        	}
        	
        } catch( IOException e ) {
        	// Any I/O failure while connecting or initialising becomes a LocationException
        	// carrying the address and the cause message.
        	closeResources();
        	throw new LocationException("Couldn't retrieve input stream from bluetooth device " + deviceAddress + " - " + e.getMessage());
        }
    }
    
    
    /**
     * Stops the thread and closes open resources
     */
    @Override
    public void end() {
    	// Each resource is closed on its own, so one failing close does not skip the others.
    	// super.end() runs regardless.
    	closeResources();
    	
    	super.end();
    }

    /**
     * Closes the streams, the log file and the connection, logging any close failure
     */
    private void closeResources() {
    	try {
    		if( inputStream!=null ) {
    			inputStream.close();
    		}
    	} catch( IOException e ) {
    		logger.error("Could not close input stream: " + e.getMessage());
    	}
    	try {
    		if (sirfOutputStream!= null){
    			sirfOutputStream.close();
    		}
    	} catch( IOException e ) {
    		logger.error("Could not close SIRF output stream: " + e.getMessage());
    	}
    	try {
    		if( outputStream!=null ) {
    			outputStream.flush();
    			outputStream.close();
    		}
    	} catch( IOException e ) {
    		logger.error("Could not close log file: " + e.getMessage());
    	}
    	try {
    		if (connection != null) {
    			connection.close();
    		}
    	} catch( IOException e ) {
    		logger.error("Could not close connection: " + e.getMessage());
    	}
    }
}
