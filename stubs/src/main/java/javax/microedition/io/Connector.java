/*
 * Stand-in for the platform's Generic Connection Framework entry point, which can't be had here:
 * BlueCove's Connector, the only one on Maven Central, has no comm: scheme. This class takes its
 * place on the class path: "comm:PORT;baudrate=N" is opened through gnu.io (RXTX), and every
 * other scheme is handed on to BlueCove, so the Bluetooth daemons keep working.
 */
package javax.microedition.io;

import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.intel.bluetooth.MicroeditionConnector;

public class Connector {

	public static final int READ = 1;
	public static final int WRITE = 2;
	public static final int READ_WRITE = 3;

	/**
	 * Milliseconds to wait for a serial port to be free.
	 */
	private static final int PORT_TIMEOUT = 2000;

	public static Connection open(String name) throws IOException {
		if (name.startsWith("comm:")) {
			return openComm(name);
		}
		return MicroeditionConnector.open(name);
	}

	public static InputStream openInputStream(String name) throws IOException {
		if (name.startsWith("comm:")) {
			return openComm(name).openInputStream();
		}
		return MicroeditionConnector.openInputStream(name);
	}

	public static OutputStream openOutputStream(String name) throws IOException {
		if (name.startsWith("comm:")) {
			return openComm(name).openOutputStream();
		}
		return MicroeditionConnector.openOutputStream(name);
	}

	/**
	 * Opens "comm:PORT" with its ";baudrate=N" parameter, 8 data bits, 1 stop bit, no parity.
	 */
	private static StreamConnection openComm(String name) throws IOException {
		String[] parts = name.substring("comm:".length()).split(";");
		int baudrate = 9600;
		for (int i = 1; i < parts.length; i++) {
			if (parts[i].startsWith("baudrate=")) {
				baudrate = Integer.parseInt(parts[i].substring("baudrate=".length()));
			}
		}
		try {
			final SerialPort port = (SerialPort) CommPortIdentifier.getPortIdentifier(parts[0]).open("Connector", PORT_TIMEOUT);
			port.setSerialPortParams(baudrate, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
			// A read returns at least every PORT_TIMEOUT ms, so that closing the connection does not
			// wait for ever on a reader blocked in it.
			port.enableReceiveTimeout(PORT_TIMEOUT);
			return new StreamConnection() {
				public InputStream openInputStream() throws IOException {
					return port.getInputStream();
				}

				public DataInputStream openDataInputStream() throws IOException {
					return new DataInputStream(openInputStream());
				}

				public OutputStream openOutputStream() throws IOException {
					return port.getOutputStream();
				}

				public DataOutputStream openDataOutputStream() throws IOException {
					return new DataOutputStream(openOutputStream());
				}

				public void close() {
					port.close();
				}
			};
		} catch (Exception e) {
			throw new ConnectionNotFoundException("Can't open " + name + ": " + e);
		}
	}
}
