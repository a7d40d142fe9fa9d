/*
 * Tests the SiRF binary providers for file, serial (RXTX and GCF) and Bluetooth input against one
 * generated log. writeLogAndPorts builds the log from hand-made frames and links pairs of
 * pseudo-terminals, publishing their port ends to RXTX through a system property. Each serial test
 * starts a SirfSerialDevice thread that feeds the log into the device end of its pair.
 * assertLastFix is the common check, and resetWithin checks that reset returns. The static fields
 * are shared by the setup, the tests and stopPorts, which ends the pty processes and removes RXTX
 * lock files.
 */
package org.solvelin.location.sirf;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.solvelin.location.CdcLocationProviderManager;
import org.solvelin.location.Location;
import org.solvelin.location.LocationProperties;
import org.solvelin.location.LocationProvider;
import org.solvelin.location.TestSupport;
import org.solvelin.location.nmea.SatelliteData;
import org.solvelin.stubs.SirfSerialDevice;

public class SirfTest {

	static File log;
	static File[] devices = new File[2];
	static File[] ports = new File[2];
	static Process[] socats = new Process[2];

	/** A SiRF frame: start bytes, length, payload, 15-bit checksum, end bytes. */
	static void frame(ByteArrayOutputStream out, byte[] payload, boolean goodChecksum) {
		int sum = 0;
		for (int i = 0; i < payload.length; i++) {
			sum += payload[i] & 0xFF;
		}
		// The checksum is the byte sum kept to 15 bits, and a bad frame has its low bit flipped: a
		// sum of 0x8005 gives 0x0005, or 0x0004 when bad.
		sum = (sum & 0x7FFF) ^ (goodChecksum ? 0 : 1);
		out.write(0xA0);
		out.write(0xA2);
		// The length goes big-endian in two bytes, so 41 is written as 0x00, 0x29.
		out.write(payload.length >> 8);
		out.write(payload.length & 0xFF);
		out.write(payload, 0, payload.length);
		out.write(sum >> 8);
		out.write(sum & 0xFF);
		out.write(0xB0);
		out.write(0xB3);
	}

	/**
	 * Writes the low bytes of value big-endian from offset; put(p, 40, 1000, 2) stores 0x03, 0xE8.
	 */
	static void put(byte[] payload, int offset, long value, int bytes) {
		for (int i = bytes - 1; i >= 0; i--) {
			payload[offset + i] = (byte) value;
			value >>= 8;
		}
	}

	/** Message 41, geodetic navigation data. */
	static byte[] geodetic(double lat, double lon, int speedCmPerS, int courseHundredths) {
		byte[] payload = new byte[91];
		payload[0] = 41;
		// Latitude and longitude go in as degrees times 10^7, so 40.6 becomes 406000000.
		put(payload, 23, Math.round(lat * 1e7), 4);
		put(payload, 27, Math.round(lon * 1e7), 4);
		// assertLastFix expects an altitude of 592.3, which is this 59230 read in hundredths.
		put(payload, 31, 59230, 4);
		put(payload, 35, 54540, 4);
		put(payload, 40, speedCmPerS, 2);
		put(payload, 42, courseHundredths, 2);
		return payload;
	}

	/** Message 2, measured navigation data, with satellites 4, 5 and 9 in the fix. */
	static byte[] measured() {
		byte[] payload = new byte[41];
		payload[0] = 2;
		payload[20] = 7; // HDOP 1.4
		payload[28] = 3;
		payload[29] = 4;
		payload[30] = 5;
		payload[31] = 9;
		return payload;
	}

	@BeforeClass
	public static void writeLogAndPorts() throws Exception {
		TestSupport.start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Two bytes that the daemons' initialisation reads may take.
		out.write(0);
		out.write(0);
		frame(out, measured(), true);
		frame(out, geodetic(40.5, -3.25, 1000, 9000), true);
		// The corrupted copy carries the same payload as the first, so the expected HDOP and
		// satellites hold whether or not it is dropped.
		frame(out, measured(), false);
		// The fix that assertLastFix waits for: 500 cm/s and a course of 18000 hundredths, that is
		// 180 degrees.
		frame(out, geodetic(40.6, -3.35, 500, 18000), true);
		log = new File(System.getProperty("user.home"), "sirf.bin");
		FileOutputStream file = new FileOutputStream(log);
		file.write(out.toByteArray());
		file.close();

		StringBuffer list = new StringBuffer();
		// RXTX's native code overflows on long port paths: the links go in a short temporary folder.
		File dir = java.nio.file.Files.createTempDirectory("sirf").toFile();
		for (int i = 0; i < ports.length; i++) {
			devices[i] = new File(dir, "device" + i);
			// A name of this run's own: RXTX's lock file for a name used before could be stale.
			ports[i] = new File(dir, "ttyS" + ProcessHandle.current().pid() + "x" + i);
			// ptyPair links the device and port paths; its Process is kept so that stopPorts can
			// end it.
			socats[i] = TestSupport.ptyPair(devices[i], ports[i]);
			list.append(i == 0 ? "" : File.pathSeparator).append(ports[i].getPath());
		}
		// RXTX reads its port list from this property, with entries joined by the platform path
		// separator.
		System.setProperty("gnu.io.rxtx.SerialPorts", list.toString());
	}

	@AfterClass
	public static void stopPorts() {
		for (int i = 0; i < socats.length; i++) {
			socats[i].destroy();
			new File("/var/lock/LCK.." + ports[i].getName()).delete();
		}
	}

	static void assertLastFix(LocationProvider provider) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		Location location = provider.getLastLocation();
		// Polls for up to 10 s until a fix beyond 40.55 degrees arrives, which rules out the first
		// fix at 40.5.
		while ((!location.isValid() || location.getQualifiedCoordinates().getLatitude() < 40.55)
				&& System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			location = provider.getLastLocation();
		}
		assertEquals(40.6, location.getQualifiedCoordinates().getLatitude(), 1e-7);
		assertEquals(-3.35, location.getQualifiedCoordinates().getLongitude(), 1e-7);
		assertEquals(592.3, location.getQualifiedCoordinates().getAltitude(), 1e-3);
		// 500 cm/s
		assertEquals(5.0, location.getSpeed(), 1e-6);
		assertEquals(180.0, location.getCourse(), 1e-6);
		SatelliteData[] satellites = (SatelliteData[]) provider.getLocationProperty(LocationProperties.GNSS_SAT_DATA);
		// These are the satellites 4, 5 and 9 from the measured frame, in that order.
		assertEquals(3, satellites.length);
		assertEquals(9, satellites[2].getPrn());
		assertEquals(new Double(1.4), provider.getLocationProperty(LocationProperties.GNSS_HDOP));
	}

	@Test
	public void fileProviderDeliversFixes() throws Exception {
		FileSirfLocationProvider provider = new FileSirfLocationProvider(log.getPath(), 10, null, true);
		TestSupport.waitForState(provider, LocationProvider.OUT_OF_SERVICE, 10000);
		assertLastFix(provider);

		// A null file and -1 reuse the parameters of the previous provider.
		FileSirfLocationProvider again = new FileSirfLocationProvider(null, -1, null, true);
		TestSupport.waitForState(again, LocationProvider.OUT_OF_SERVICE, 10000);
		assertLastFix(again);

		CdcLocationProviderManager manager = TestSupport.start();
		manager.registerLocationProvider(FileSirfLocationProvider.NAME, FileSirfLocationProvider.DESCRIPTION,
			FileSirfLocationProvider.class);
		FileSirfParameters params = new FileSirfParameters();
		params.setFileName(log.getPath());
		LocationProvider managed = manager.getLocationProvider(params);
		TestSupport.waitForState(managed, LocationProvider.OUT_OF_SERVICE, 10000);
		assertLastFix(managed);
	}

	static void startDevice(int i) {
		// Feeds the log into the device end of pair i; as a daemon the thread does not keep the
		// JVM alive if the feed is unfinished.
		Thread device = new Thread(new SirfSerialDevice(devices[i].getPath(), log.getPath(), 16, 20));
		device.setDaemon(true);
		device.start();
	}

	static void resetWithin(final LocationProvider provider, long millis) throws Exception {
		Thread reset = new Thread() {
			public void run() {
				provider.reset();
			}
		};
		reset.setDaemon(true);
		reset.start();
		// reset runs on its own thread so that a hang fails the test after the timeout instead of
		// blocking it.
		reset.join(millis);
		assertFalse("reset() hangs", reset.isAlive());
	}

	@Test
	public void serialProviderReadsTheReceiver() throws Exception {
		startDevice(0);
		RxtxSirfLocationProvider provider = new RxtxSirfLocationProvider(ports[0].getPath(), 9600, null);
		assertLastFix(provider);
		resetWithin(provider, 5000);
	}

	@Test
	public void gcfProviderReadsTheReceiver() throws Exception {
		startDevice(1);
		GcfSirfLocationProvider provider = new GcfSirfLocationProvider(ports[1].getPath(), 9600, null);
		assertLastFix(provider);
		// reset() frees the port for the next provider.
		resetWithin(provider, 5000);
		// A fresh device thread replays the log for the second provider on the same port.
		startDevice(1);
		GcfSirfLocationProvider again = new GcfSirfLocationProvider(ports[1].getPath(), 9600, null);
		assertLastFix(again);
		resetWithin(again, 5000);
	}

	@Test
	public void bluetoothProviderReadsTheEmulatedReceiver() throws Exception {
		String address = TestSupport.startGpsDevice(log.getPath(), 16, 20);
		BtSirfLocationProvider provider = new BtSirfLocationProvider(address, null, true);
		assertLastFix(provider);
	}
}
