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
 * Daemon which extracts the parameters directly from a serial device
 * connected to the GPS provider specified in the construction.
 *
 * It just implements the SIRF initialization
 * 
 * 
 */

public class GcfSirfDaemon extends AbstractSirfDaemon {
	
	/**
	 * Serial port input stream
	 */
	private InputStream inputStream = null;
	
	/**
	 * Serial port output stream (to send commands to the SIRF receiver)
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

	/**
	 * Logger
	 */
	private static Logger logger = Logger.getLogger(GcfSirfDaemon.class);
	
	 /**
	  * Standard constructor 
	  * @param listener Listener to send notification to
	  * @param portName Port name
	  * @param baudRate Baud rate
	  * @param logFileName Log file name
	  */
	public GcfSirfDaemon(LocationBackendListener listener, String portName, int baudRate, String logFileName) throws LocationException {
		super(listener);
		
		try {
			// For example, port "COM1" at 4800 gives "comm:COM1;baudrate=4800".
			String uri = "comm:"+ portName + ";baudrate=" + baudRate;
			// Unlike the Bluetooth daemon, the connection is always opened, initialised and read.
			// One connection gives both streams: a second one to the same device fails.
			connection = (StreamConnection) Connector.open(uri);
			inputStream = connection.openInputStream();
			sirfOutputStream = connection.openOutputStream();
			
			// The read below blocks until at least one byte of reply arrives, before the binary
			// message is sent.
			String body = "PSRF100,0," + baudRate + ",8,1,0";
			byte[] status = ("$" + body + "*" + nmeaChecksum(body) + "\r\n").getBytes();
			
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
			
    		// Getting output stream
    		try {
    			// Opened only after both initialisation messages are answered. A failure here does
    			// not abort the daemon.
    			if( logFileName != null ) {
    				outputStream = new FileOutputStream( logFileName );
    			}
    		} catch( FileNotFoundException fnfe ) {
    			logger.error("Could not create log file: " +logFileName );
    			outputStream = null;
    		}
			

			// The reader gets this daemon as the buffer consumer, plus the port input and the
			// possibly null log stream.
			new BufferedStreamReader( this, inputStream, outputStream, 2);
		} catch( IOException e ) {
			closeResources();
			// The message names only the port.
			throw new LocationException("Couldn't retrieve input stream from port " + portName);
		}
		
    }
   

    private static String nmeaChecksum(String body) {
    	int sum = 0;
    	for (int i = 0; i < body.length(); i++) {
    		sum ^= body.charAt(i);
    	}
    	String hex = Integer.toHexString(sum).toUpperCase();
    	return hex.length() < 2 ? "0" + hex : hex;
    }

    /**
     * Stops the thread and closes open resources
     */
    @Override
	public void end() {
    	// super.end() runs regardless of close errors.
    	closeResources();
    	
    	super.end();
    }

    /**
     * Closes the streams, the log file and the connection, each on its own, so one failing close
     * does not skip the others.
     */
    private void closeResources() {
    	try { if( inputStream!=null ) { inputStream.close(); } } catch( IOException e ) {}
    	try { if( sirfOutputStream!=null ) { sirfOutputStream.close(); } } catch( IOException e ) {}
    	try { if( outputStream!=null ) { outputStream.flush(); outputStream.close(); } } catch( IOException e ) {}
    	try { if( connection!=null ) { connection.close(); } } catch( IOException e ) {}
    }
}
