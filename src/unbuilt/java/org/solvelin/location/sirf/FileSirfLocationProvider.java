package org.solvelin.location.sirf;

import org.solvelin.location.LocationException;

/**
 * @brief This class is responsible for managing the DeviceDaemon. In this case the daemon is a
 * FileSirfDaemon, that reads SiRF protocol data from a file.
 */
public class FileSirfLocationProvider extends AbstractSirfLocationProvider {
	private final String fileName;
	private final String logFileName;
	private final int updateMillis;

	public FileSirfLocationProvider(String fileName, int updateMillis, String logFile)
	throws LocationException {
		super();
		this.fileName = fileName;
		this.updateMillis = updateMillis;
		this.logFileName = logFile;
		// Runs last because startBackend() reads the fields set above.
		startBackend();
	}

	public FileSirfLocationProvider(String fileName, int updateMillis)
	throws LocationException {
		// No raw-data log file.
		this(fileName, updateMillis, null);
	}

	protected void startBackend() throws LocationException {
		// A second call keeps the running daemon instead of opening the file again.
		if (daemon != null)
			return;
		daemon = new FileSirfDaemon(this, fileName, updateMillis, logFileName);
	}
}
