/*
 * Stand-in for a Bluetooth GPS receiver, a device that can't be had here. Run on a BlueCove stack
 * of its own (BlueCove's emulator in the tests), it offers a serial-port service (UUID 0x1101; the
 * first service opened gets channel 1) and writes the bytes of a receiver log to the first client
 * that connects, a chunk at a time, then closes the connection.
 */
package org.solvelin.stubs;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.bluetooth.LocalDevice;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

import org.apache.log4j.Logger;

public class BluetoothGpsDevice implements Runnable {

	private static final String SERIAL_PORT_URL = "btspp://localhost:0000110100001000800000805F9B34FB;name=GPS";

	private static Logger logger = Logger.getLogger(BluetoothGpsDevice.class);

	private final String fileName;
	private final int chunkSize;
	private final long delayMillis;
	private String address;

	/**
	 * @param fileName the log whose bytes the device sends
	 * @param chunkSize bytes sent at a time
	 * @param delayMillis pause after each chunk
	 */
	public BluetoothGpsDevice(String fileName, int chunkSize, long delayMillis) {
		this.fileName = fileName;
		this.chunkSize = chunkSize;
		this.delayMillis = delayMillis;
	}

	/**
	 * Waits until the service is offered.
	 * 
	 * @return the device's Bluetooth address, or null if the service is not offered in time
	 */
	public synchronized String waitForAddress(long timeoutMillis) throws InterruptedException {
		long deadline = System.currentTimeMillis() + timeoutMillis;
		while (address == null && System.currentTimeMillis() < deadline) {
			wait(Math.max(1, deadline - System.currentTimeMillis()));
		}
		return address;
	}

	public void run() {
		try {
			StreamConnectionNotifier notifier = (StreamConnectionNotifier) Connector.open(SERIAL_PORT_URL);
			synchronized (this) {
				address = LocalDevice.getLocalDevice().getBluetoothAddress();
				notifyAll();
			}
			StreamConnection connection = notifier.acceptAndOpen();
			OutputStream out = connection.openOutputStream();
			InputStream in = new FileInputStream(fileName);
			byte[] chunk = new byte[chunkSize];
			int n;
			while ((n = in.read(chunk)) > 0) {
				out.write(chunk, 0, n);
				out.flush();
				Thread.sleep(delayMillis);
			}
			in.close();
			out.close();
			connection.close();
			notifier.close();
		} catch (IOException e) {
			logger.error("Bluetooth GPS device stopped: " + e.getMessage());
		} catch (InterruptedException e) {
			logger.error("Bluetooth GPS device interrupted");
		}
	}
}
