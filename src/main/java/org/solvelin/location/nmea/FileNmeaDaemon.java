package org.solvelin.location.nmea;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.solvelin.location.LocationBackendListener;
import org.solvelin.location.LocationException;
import org.solvelin.location.comm.BufferedStreamReader2;

/**
 * A stream processor (daemon) that handles and decodes NMEA sentences received
 * from a file. The name and update frequency are specified in the constructor.
 */
public class FileNmeaDaemon extends AbstractNmeaDaemon
{
	// Object that reads lines from the NMEA file
	private BufferedStreamReader2 reader = null;
	// NMEA file input stream
	private InputStream inputStream = null;
	// NMEA log file output stream
	private OutputStream outputStream = null;
	// File data update interval (in ms)
	private final int updateMillis;
	// Default sleep times
	private static final long SLEEP_TIME_MILLIS_1 = 1000;
	/**
	 * These waits are shorter than the 3000 ms and 15000 ms defaults in AbstractNmeaDaemon.
	 */
	private static final long SLEEP_TIME_MILLIS_2 = 3000;

	private static Logger logger = Logger.getLogger(FileNmeaDaemon.class);

	/**
	 * Constructor.
	 * 
	 * @param l Daemon/provider listener.
	 * @param nmeaFileName Name of the NMEA file to be processed.
	 * @param updateMillis Frequency (in ms) at which NMEA data is processed.
	 * @param logFileName Log file where NMEA sentences will be save to (or null if not to be logged).
	 * @param decoders List of NMEA sentence decoder class names.
	 * @param start Indicates whether the daemon will be started automatically (true) or not (false).
	 * @throws LocationException
	 */
	public  FileNmeaDaemon(LocationBackendListener l, String nmeaFileName,
			int updateMillis, String logFileName, ArrayList decoders, boolean start)
	throws LocationException {
			super(l, SLEEP_TIME_MILLIS_1, SLEEP_TIME_MILLIS_2, decoders);
			this.updateMillis = updateMillis;
			try {
				// Open input stream
				inputStream = new FileInputStream(nmeaFileName);
				// Create NMEA logger
				try {
					if (logFileName != null) {
						outputStream = new FileOutputStream(logFileName);
					}
				}
				catch (FileNotFoundException e) {
					// A log file that cannot be created only disables logging.
					logger .error("Could not create log file: " + logFileName);
					outputStream = null;
				}
				if (start) {
					reader = new BufferedStreamReader2(this, inputStream, outputStream, 1);
				}
			}
			catch (FileNotFoundException e) {
				throw new LocationException("NMEA file not found: " + nmeaFileName);
			}
	}
	
    /* (non-Javadoc)
	 * @see org.solvelin.location.comm.StreamProcessorDaemon2#readerClosed()
	 */
	public void readerClosed() {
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
			logger.error("IOException while closing serial port: " + e.getMessage());
		}
		// The reader has ended by itself: end() must not wait for it on its own thread.
		reader = null;
		super.readerClosed();
	}

	/**
	 * Stops the daemon thread.
	 */
	public void end()
	{
		// Without a reader (start was false) there is nothing to stop.
		if (reader != null) {
			reader.end();
		}
		super.end();
	}
	
	/* (non-Javadoc)
	 * @see org.solvelin.location.comm.StreamProcessorDaemon2#processLine(java.lang.String)
	 */
    public void processLine(String s) {
		super.processLine(s);
		// The pause runs on the thread calling processLine, right after the line that completed a
		// cycle, so it throttles file replay: 1000 ms gives about one cycle per second. Zero or a
		// negative value reads the file as fast as possible.
		if (cycleCompleted) {
			// Cleared before sleeping so the next completed cycle is detected afresh.
			cycleCompleted = false;
			if (updateMillis > 0) {
				// Sleep before resuming data processing
				try {
					Thread.sleep(updateMillis);
				} catch (InterruptedException e) {
	    			// Catching the interruption clears the thread's interrupt status, and
	    			// processing then continues.
	    			logger.error("Interrupted while sleeping: " + e.getMessage());
				}
			}
		}
    }
}
