package org.solvelin.location.sirf;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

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
 * @brief This class represents sirf device daemon, it means, the process that uses sirf protocol to
 * communicate with a real GPS device through a serial port.
 *
 */
public class RxtxSirfDaemon extends AbstractSirfDaemon {
	private InputStream inputStream = null;
	private OutputStream sirfOutputStream = null;
	private OutputStream outputStream = null;
	private SerialPort serialPort;

	/**
	 * Milliseconds to wait for the port in open().
	 */
	private final int TIMEOUT = 2000;

	private static Logger logger = Logger.getLogger(RxtxSirfDaemon.class);

	public RxtxSirfDaemon(LocationBackendListener listener, String portName, int baudrate,
			String logFile) throws LocationException {
		super(listener);
		try {
			CommPortIdentifier portId = CommPortIdentifier.getPortIdentifier(portName);
			// "libLocation" is the owner name RXTX reports for this port.
			serialPort = (SerialPort)portId.open("libLocation", TIMEOUT);
			// 8 data bits, 1 stop bit, no parity.
			serialPort.setSerialPortParams(baudrate, 8, 1, 0);
			// A read returns at least every TIMEOUT ms, so that end() can close the port.
			serialPort.enableReceiveTimeout(TIMEOUT);
			inputStream = serialPort.getInputStream();
			sirfOutputStream = serialPort.getOutputStream();
			/**
			 * Switches SiRF device to initially operating SiRF protocol
			 */
			/*
			 * $PSRF100,0,9600,8,1,0*0C
			 * 0   - Sirf Protocol
			 * 9600  - Baudrate
			 * 8   - data bits
			 * 1   - stop bit
			 * 0   - Parity
			 */
			sirfOutputStream.write("$PSRF100,0,9600,8,1,0*0C\r\n".getBytes());
			sirfOutputStream.flush();
			// The device now talks at 9600 baud, so the port follows it.
			serialPort.setSerialPortParams(9600, 8, 1, 0);
			// Reads one byte after the command and discards its value.
			inputStream.read();
			/**
			 * Sends a SiRF binary initialization message to the device
			 */
			byte[] inisiallocations = { -96, -94, 0, 25, -128, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
					0, 0, 0, 0, 0, 0, 48, 0, -80, -80, -77 };
			sirfOutputStream.write(inisiallocations);

			sirfOutputStream.flush();
			inputStream.read();

			// A log file that cannot be created is only reported; reading from the port goes on
			// without raw logging.
			try {
				// Create output file stream for logging the raw data
				if (logFile != null) {
					outputStream = new FileOutputStream(logFile);
				}
			} catch (FileNotFoundException e) {
				logger.error("Could not create log file: " + logFile);
				outputStream = null;
			}

			new BufferedStreamReader(this, inputStream, outputStream, 2);

		} catch (NoSuchPortException e) {
			throw new LocationException("Serial port " + portName + " not found");
		} catch (PortInUseException e) {
			throw new LocationException("Serial port " + portName + " owned by another application: "
					+ e.getMessage());
		} catch (UnsupportedCommOperationException e) {
			if (serialPort != null)
				serialPort.close();
			throw new LocationException("UnsupportedCommOperation using serial port params [baudrate="
					+ baudrate + "]: " + e.getMessage());
		} catch (IOException e) {
			if (serialPort != null)
				serialPort.close();
			throw new LocationException("Couldn't retrieve input stream from port " + portName);
		}
	}

	@Override
	public void end() {
		// The serial port is closed before its streams. A close error is swallowed, so super.end()
		// still runs.
		try {
			if (serialPort != null)
				serialPort.close();
			if (inputStream != null)
				inputStream.close();
			if (sirfOutputStream != null)
				sirfOutputStream.close();
			if (outputStream != null) {
				outputStream.flush();
				outputStream.close();
			}
		} catch (IOException e) {
		}
		super.end();

	}

}
