package org.solvelin.location.nmea;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.microedition.io.Connector;

import org.apache.log4j.Logger;
import org.solvelin.location.LocationBackendListener;
import org.solvelin.location.LocationException;
import org.solvelin.location.comm.BufferedStreamReader2;

/**
 * A stream processor (daemon) that handles and decodes NMEA sentences received
 * from a Bluetooth device. The device address is specified in the constructor.
 */
public class BtNmeaDaemon extends AbstractNmeaDaemon
{
	// Object that reads lines from the bluetooth connection
	private volatile BufferedStreamReader2 reader = null;
	// Bluetooth connection input stream
	private InputStream inputStream = null;
	// NMEA log file output stream
	private OutputStream outputStream = null;
	private static Logger logger = Logger.getLogger(BtNmeaDaemon.class);

	/**
	 * Constructor.
	 * 
	 * @param l Daemon/provider listener.
	 * @param deviceAddress Bluetooth device address.
	 * @param logFileName Log file where NMEA sentences will be save to (or null if not to be logged).
	 * @param decoders List of NMEA sentence decoder class names.
	 * @param start Indicates whether the daemon will be started automatically (true) or not (false).
	 * @throws LocationException
	 */
	public BtNmeaDaemon(LocationBackendListener l, String deviceAddress, String logFileName,
			ArrayList decoders, boolean start) throws LocationException {
		super(l, decoders);
		try {
			// Service URL for channel 1, with authentication and encryption off and this side not
			// acting as master.
			String uri = "btspp://" + deviceAddress + ":1;authenticate=false;encrypt=false;master=false";
			logger .debug("Connecting to: " + uri);
			
			// A null address is rejected here, after the URI has already been built and logged
			// with "null" in it.
			if (deviceAddress == null) {
				throw new LocationException("NMEA Bluetooth connection unavailable");
			}
			// Create NMEA logger
			try {
				// A log file that cannot be created is not fatal; the daemon runs without logging
				// sentences.
				if (logFileName != null) {
					outputStream = new FileOutputStream(logFileName);
				}
			}
			catch (FileNotFoundException e) {
				logger .error("Could not create log file: " + logFileName);
				outputStream = null;
			}
			// With start false no connection is opened and reader stays null, so no lines are read
			// and end() does nothing.
			if (start) {
				// Open bluetooth connection
				inputStream = Connector.openInputStream( uri );
				reader = new BufferedStreamReader2(this, inputStream, outputStream, 1);
			}
		}
		catch (IOException e) {
			if (outputStream != null) {
				try {
					outputStream.close();
				}
				catch (IOException ce) {
					logger.error("IOException while closing log file: " + ce.getMessage());
				}
			}
			throw new LocationException("Couldn't retrieve input stream from bluetooth device " +
					deviceAddress + " - " + e.getMessage());
		}
	}

	/* (non-Javadoc)
	 * @see org.solvelin.location.comm.StreamProcessorDaemon2#readerClosed()
	 */
	public void readerClosed() {
		// Runs when the reader stops: closes the Bluetooth input, flushes and then closes the log,
		// and only then lets the base class react.
		try {
			if (inputStream != null) {
				inputStream.close();
			}
			if (outputStream != null) {
				outputStream.flush();
				outputStream.close();
			}
		}
		catch (IOException e) {
			logger.error("IOException while closing bluetooth connection: " + e.getMessage());
		}
		// The reader has ended by itself: end() must not wait for it on its own thread.
		reader = null;
		super.readerClosed();
	}

	/**
	 * Stops the daemon thread.
	 */
	public void end() {
		BufferedStreamReader2 r = reader;
		if (r != null) {
			r.end();
		}
		super.end();
	}
}
