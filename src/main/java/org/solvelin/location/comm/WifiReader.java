package org.solvelin.location.comm;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;
import org.solvelin.location.wifi.AccessPoint;
import org.solvelin.location.wifi.AccessPointStore;

/**
 * Reads WiFi observations and hands each access point that the default AccessPointStore knows to
 * a WifiProcessor, at that access point's position.
 * <p>An observation is a line that starts with the 17-character MAC address of an access point,
 * then one separator character and its SSID: "00:1A:2B:3C:4D:5E,HomeNet". A file holds one a
 * line. A live scan runs the command of the system property <code>solvelin.wifi.scanCommand</code>
 * (by default NetworkManager's <code>nmcli -t -f BSSID,SSID dev wifi list</code>, whose escaped
 * colons are undone) every SCAN_PERIOD_MILLIS, and reads one observation a line of its output.</p>
 */
public class WifiReader implements Runnable {

	public static final String SCAN_COMMAND_PROPERTY = "solvelin.wifi.scanCommand";

	private static final String DEFAULT_SCAN_COMMAND = "nmcli -t -f BSSID,SSID dev wifi list";

	private static final long SCAN_PERIOD_MILLIS = 1000;

	private static final int MAC_LENGTH = 17;

	private static Logger logger = Logger.getLogger(WifiReader.class);

	private final WifiProcessor processor;

	private final String fileName;

	private volatile boolean end = false;

	private final Thread reader;

	/**
	 * Reads the access points that the machine's wireless interface sees.
	 */
	public WifiReader(WifiProcessor processor) {
		this(processor, null);
	}

	/**
	 * Reads the observations of a file, then tells the processor the reader has closed.
	 */
	public WifiReader(WifiProcessor processor, String fileName) {
		this.processor = processor;
		this.fileName = fileName;
		reader = new Thread(this);
		reader.setDaemon(true);
		reader.start();
	}

	/**
	 * Stops reading; the processor is told the reader has closed.
	 */
	public void end() {
		end = true;
		reader.interrupt();
	}

	public void run() {
		try {
			AccessPointStore store = AccessPointStore.getInstance(null);
			if (fileName != null) {
				BufferedReader in = new BufferedReader(new FileReader(fileName));
				read(in, store);
				in.close();
			} else {
				String command = System.getProperty(SCAN_COMMAND_PROPERTY, DEFAULT_SCAN_COMMAND);
				while (!end) {
					Process scan = Runtime.getRuntime().exec(command);
					BufferedReader in = new BufferedReader(new InputStreamReader(scan.getInputStream()));
					read(in, store);
					in.close();
					scan.waitFor();
					Thread.sleep(SCAN_PERIOD_MILLIS);
				}
			}
		} catch (IOException e) {
			logger.error("WiFi observations can't be read: " + e.getMessage());
		} catch (InterruptedException e) {
			// end() was called
		}
		processor.readerClosed();
	}

	private void read(BufferedReader in, AccessPointStore store) throws IOException {
		String line;
		while (!end && (line = in.readLine()) != null) {
			String observation = line.replace("\\:", ":").trim();
			if (observation.length() < MAC_LENGTH) {
				continue;
			}
			AccessPoint ap;
			try {
				ap = store.getAccessPoint(observation.substring(0, MAC_LENGTH));
			} catch (IllegalArgumentException e) {
				// Not a MAC address: skipped like an unknown access point.
				continue;
			}
			if (ap != null) {
				processor.processLine(ap.getLatitude(), ap.getLongitude(),
						observation.substring(Math.min(MAC_LENGTH + 1, observation.length())));
			}
		}
	}
}
