/*
 * Stand-in for the machine's wireless interface, a device that can't be had here. Run as the
 * WiFi scan command (system property solvelin.wifi.scanCommand), it reports the access points that
 * it "sees", the observations of a file given as argument, one a line, in the terse output format
 * of NetworkManager's scan (BSSID and SSID, their colons escaped).
 */
package org.solvelin.stubs;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class WifiScanDevice {

	public static void main(String[] args) throws IOException {
		BufferedReader in = new BufferedReader(new FileReader(args[0]));
		String line;
		while ((line = in.readLine()) != null) {
			if (line.length() > 17) {
				System.out.println(line.substring(0, 17).replace(":", "\\:") + ":" + line.substring(18));
			}
		}
		in.close();
	}
}
