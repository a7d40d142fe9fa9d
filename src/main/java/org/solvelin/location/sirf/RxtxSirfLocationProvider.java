package org.solvelin.location.sirf;

import org.solvelin.location.LocationException;

/**
 * @brief This class is responsible for managing the DeviceDaemon, that communicates with local
 * device. In this case the daemon is a RxtxSirfDaemon, that works with SiRF devices
 * connected through a serial port.
 */
public class RxtxSirfLocationProvider extends AbstractSirfLocationProvider {
	private final String portName;
	private final int baudRate;
	private final String logFileName;

	public RxtxSirfLocationProvider(String portName, int baudrate, String logFile)
	throws LocationException {
		super();
		this.portName = portName;
		this.baudRate = baudrate;
		this.logFileName = logFile;
		// Runs last because startBackend() reads the fields set above.
		startBackend();
	}

	protected void startBackend() throws LocationException {
		// A second call keeps the open port instead of opening it again.
		if (daemon != null)
			return;
        daemon = new RxtxSirfDaemon(this, portName, baudRate, logFileName);
	}
}
