/*
 * Stand-in for a SiRF receiver on a serial port, a device that can't be had here. It works on the
 * device's end of a pseudo-terminal pair: it answers the two initialisation commands (the
 * $PSRF100 line, then the 33-byte message 128 frame) with a byte each, then writes the bytes of a
 * SiRF log, a chunk at a time.
 */
package org.solvelin.stubs;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.log4j.Logger;

public class SirfSerialDevice implements Runnable {

	/**
	 * Length of the SiRF initialisation frame (message 128).
	 */
	private static final int INIT_FRAME_LENGTH = 33;

	private static Logger logger = Logger.getLogger(SirfSerialDevice.class);

	private final String device;
	private final String fileName;
	private final int chunkSize;
	private final long delayMillis;

	/**
	 * @param device the device's end of the pseudo-terminal pair
	 * @param fileName the SiRF log whose bytes the device sends
	 */
	public SirfSerialDevice(String device, String fileName, int chunkSize, long delayMillis) {
		this.device = device;
		this.fileName = fileName;
		this.chunkSize = chunkSize;
		this.delayMillis = delayMillis;
	}

	public void run() {
		try {
			InputStream in = new FileInputStream(device);
			OutputStream out = new FileOutputStream(device);
			int b;
			while ((b = in.read()) != '\n' && b != -1) {
				// the $PSRF100 line
			}
			out.write(0);
			out.flush();
			for (int i = 0; i < INIT_FRAME_LENGTH && in.read() != -1; i++) {
				// the message 128 frame
			}
			out.write(0);
			out.flush();
			byte[] data = Files.readAllBytes(Paths.get(fileName));
			for (int i = 0; i < data.length; i += chunkSize) {
				out.write(data, i, Math.min(chunkSize, data.length - i));
				out.flush();
				Thread.sleep(delayMillis);
			}
		} catch (IOException e) {
			logger.error("SiRF serial device stopped: " + e.getMessage());
		} catch (InterruptedException e) {
			logger.error("SiRF serial device interrupted");
		}
	}
}
