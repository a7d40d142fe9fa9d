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
 * @brief This class implements a location daemon using SiRF protocol that reads its data from a file.
 * The parameters for this device are the path to the data file, the update milliseconds time and
 * an optional log file.
 *
 */
public class FileSirfDaemon extends AbstractSirfDaemon {
	/**
	 * Only the data file and the optional raw-data log are held, so end() can close them.
	 */
	private InputStream inputStream = null;
	private OutputStream outputStream = null;
	private final int updateMillis;
	private static final long SLEEP_TIME_MILLIS_1 = 1000000;
	private static final long SLEEP_TIME_MILLIS_2 = 3000;

	private static Logger logger = Logger.getLogger(FileSirfDaemon.class);

	public FileSirfDaemon(LocationBackendListener listener, String fileName, int updateMillis,
			String logFile) throws LocationException {
		// The two sleep constants are handed to AbstractSirfDaemon unchanged.
		super(listener, SLEEP_TIME_MILLIS_1, SLEEP_TIME_MILLIS_2);
		this.updateMillis = updateMillis;

		try {
			inputStream = new FileInputStream(fileName);
			// A log file that cannot be created is only reported; the daemon still starts, without
			// raw logging.
			try {
				// Create output file stream for logging the raw data
				if (logFile != null) {
					outputStream = new FileOutputStream(logFile);
				}
			} catch (FileNotFoundException e) {
				logger.error("Could not create log file: " + logFile);
				outputStream = null;
			}
			// The reader gets a null output stream when no log is written. No reference to it is
			// kept here.
			new BufferedStreamReader(this, inputStream, outputStream, 2);
		} catch (FileNotFoundException e) {
			// Only a missing data file stops construction.
			throw new LocationException("SIRF file not found: " + fileName);
		}
	}

	@Override
	public void end() {
		// Any IOException from closing is swallowed, so super.end() is still reached.
		try {
			if (inputStream != null)
				inputStream.close();
			if (outputStream != null) {
				outputStream.flush();
				outputStream.close();
			}
		} catch (IOException e) {
		}
		super.end();

	}

	@Override
	public void processBuffer(byte[] buffer, int readBytes) {
		super.processBuffer(buffer, readBytes);
		// Clears cycleCompleted after each buffer so the flag does not carry over to the next one.
		if (cycleCompleted) {
			if (updateMillis > 0) {
				try {
					Thread.sleep(updateMillis);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			cycleCompleted = false;
		}
	}
}
