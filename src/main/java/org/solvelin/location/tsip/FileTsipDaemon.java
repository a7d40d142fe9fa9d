package org.solvelin.location.tsip;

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
import org.solvelin.location.comm.BufferedStreamReader;

/**
 * Specialized <code>AbstractTsipDaemon</code> accessing a
 * TSIP file as input source.
 * <p>
 * Allows to emulate the generation of data from a GPS receiver
 * when there is no physical device available.
 * <p>
 * Additionally, a thread pause can be defined (in milliseconds)
 * aiming to simulate a continuous flux of data (in real GPS receivers,
 * it fulfills the normal flux of intervals between successive readings).
 *  
 */
public class FileTsipDaemon extends AbstractTsipDaemon {
	private InputStream inputStream = null;
	private OutputStream outputStream = null;
	
	/**
	 * Pause after each buffer that delivered a position; 0 or a negative value turns pacing off.
	 */
	private final int updateMillis;
	
	// default sleep time (millis)
	private static final long SLEEP_TIME_MILLIS_1 = 1000;
	private static final long SLEEP_TIME_MILLIS_2 = 3000;

	private static Logger logger = Logger.
		getLogger(FileTsipDaemon.class);
	
	/**
	 * Creates a new instance of <code>FileTsipDaemon</code>.
	 * 
	 * @param listener
	 *            the class using the location provider. Needed parameter
	 *            for location backends
	 * @param fileName
	 *            TSIP file name
	 * @param updateMillis
	 *            time-lapse between location updates (millis)
	 * @param logFileName
	 *            String with the complete path to the log file
	 * @param dec
	 * 			list of decoders to activate (null implies default:
	 * 			<code>DoublePrecisionLlaPositionFixDecoder</code>)
	 * @param start
	 *            whether to start reading the file
	 * @throws LocationException
	 *             If the backend for the location provider cannot be
	 *             initialized.
	 */
	public FileTsipDaemon(LocationBackendListener listener,
			String fileName, int updateMillis, 
			String logFileName,
			ArrayList dec,
			boolean start) throws LocationException {
		// call parent contructor
		super(listener, SLEEP_TIME_MILLIS_1,
				SLEEP_TIME_MILLIS_2, dec);
		
		this.updateMillis = updateMillis;

		// create input stream
		try {
			// A missing input file aborts construction with LocationException. A log file that
			// cannot be created only turns logging off.
			inputStream = new FileInputStream(fileName);			
			
			// create output stream
			try {
				if (logFileName != null) {
					outputStream = new FileOutputStream(logFileName);
				}
			} catch (FileNotFoundException e) {
				logger.error(
						"Could not create log file: " + logFileName);
				outputStream = null;
			}
			
			// create buffered stream reader
			if (start) {
				// With start false, the streams are opened but no reader is created.
				new BufferedStreamReader(this, inputStream, outputStream, 2);			
			}
		} catch (FileNotFoundException e) {
			throw new LocationException("TSIP file not found: " + fileName);
		}
	}

	/* (non-Javadoc)
	 * @see org.solvelin.location.comm.StreamProcessorDaemon#end()
	 */
	@Override
	public void end() {
		// stop reading from device
		try {
			if (inputStream != null) {
				// Input is closed before the log is flushed. An IOException is ignored, and
				// super.end() runs in either case.
				inputStream.close();
			}
			if (outputStream != null) {
				outputStream.flush();
				outputStream.close();
			}
		} catch (IOException e) {
		}
		super.end();
	}
	
	/* (non-Javadoc)
	 * @see org.solvelin.location.tsip.AbstractTsipDaemon#
	 * processBuffer(byte[], int)
	 */
	@Override
	public void processBuffer(byte[] buffer, int nBytes) {
		// decoding
		super.processBuffer(buffer, nBytes);
		
		// Sleeping here imitates receiver timing during file replay: one pause per buffer that
		// produced a fix, however many fixes it held.
		if (cycleCompleted) {
			// prepare for following cycle
			cycleCompleted = false;
			if (updateMillis > 0) {
				try {
					Thread.sleep(updateMillis);
				} catch (InterruptedException e) {
					logger.error("Interrupted while sleeping: " +
							e.getMessage());
				}
			}
		}
	}
}
