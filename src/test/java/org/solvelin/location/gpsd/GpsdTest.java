/*
 * Starts socat to link two pseudo-terminals, gpsd on a free loopback port reading the program's
 * end, and a daemon thread that writes an NMEA log into the device's end every 500 ms. The tests
 * share these processes, and stopGpsd stops them after the last test. Each test then reads gpsd
 * through a different provider: the socket provider, its recording replayed by file, the NMEA
 * provider, and providers the manager builds from parameters. waitForFix checks every one of them
 * against the log's position.
 */
package org.solvelin.location.gpsd;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.solvelin.location.CdcLocationProviderManager;
import org.solvelin.location.Location;
import org.solvelin.location.LocationProperties;
import org.solvelin.location.LocationProvider;
import org.solvelin.location.TestSupport;
import org.solvelin.location.nmea.GpsdNmeaLocationProvider;
import org.solvelin.location.nmea.SatelliteData;

/**
 * Runs Debian's gpsd on a free loopback port, fed with an NMEA log through a socat
 * pseudo-terminal pair.
 */
public class GpsdTest {

	/**
	 * Degrees and decimal minutes, as NMEA writes latitude: 48° 7.038' is 48 + 0.1173 degrees.
	 */
	static final double LAT = 48 + 7.038 / 60;
	static Process socat;
	static Process gpsd;
	static Thread feeder;
	static int port;

	@BeforeClass
	public static void startGpsd() throws Exception {
		TestSupport.start();
		File dir = Files.createTempDirectory("gpsd").toFile();
		final File device = new File(dir, "device");
		File program = new File(dir, "gps");
		socat = TestSupport.ptyPair(device, program);
		port = TestSupport.freePort();
		// -N keeps gpsd in the foreground as a child process, -n makes it read the device before
		// any client connects, and -S sets the port. Its output goes to gpsd.log in the temporary
		// directory.
		gpsd = new ProcessBuilder("gpsd", "-N", "-n", "-S", Integer.toString(port), program.getPath())
			.redirectErrorStream(true).redirectOutput(new File(dir, "gpsd.log")).start();
		// The log is read once and written again every 500 ms, so gpsd keeps receiving fixes for
		// as long as the tests run.
		final byte[] nmea = Files.readAllBytes(new File(TestSupport.resource("nmea/track.nmea")).toPath());
		feeder = new Thread() {
			public void run() {
				try {
					OutputStream out = new FileOutputStream(device);
					while (!isInterrupted()) {
						out.write(nmea);
						out.flush();
						Thread.sleep(500);
					}
				} catch (Exception e) {
				}
			}
		};
		feeder.setDaemon(true);
		feeder.start();
	}

	@AfterClass
	public static void stopGpsd() throws Exception {
		// The interrupt ends the feeder's sleep with an exception, which the catch swallows, so
		// the thread ends.
		feeder.interrupt();
		gpsd.destroy();
		// Waits up to 5 s for gpsd to exit before socat, which holds the terminals gpsd reads, is
		// stopped.
		gpsd.waitFor(5, TimeUnit.SECONDS);
		socat.destroy();
	}

	static Location waitForFix(LocationProvider provider) throws Exception {
		// The log's fixes are from 2023, older than what getLocation waits for: poll instead.
		long deadline = System.currentTimeMillis() + 15000;
		// Polls every 100 ms, for up to 15 s, until the provider's last fix is valid.
		while (!provider.getLastLocation().isValid() && System.currentTimeMillis() < deadline) {
			Thread.sleep(100);
		}
		Location location = provider.getLastLocation();
		assertTrue(location.isValid());
		assertEquals(LAT, location.getQualifiedCoordinates().getLatitude(), 1e-3);
		// 11 + 31.0/60 is 11.51667 degrees; the latitude is checked only to 1e-3.
		assertEquals(11 + 31.0 / 60, location.getQualifiedCoordinates().getLongitude(), 1e-6);
		return location;
	}

	@Test
	public void socketProviderReadsGpsdAndItsRecordingReplays() throws Exception {
		File log = new File(System.getProperty("user.home"), "gpsd.log");
		// The fourth argument is a file in the test home, not the gpsd.log in the temporary
		// directory. The provider records what gpsd sends into it, and the test later finds a TPV
		// report there.
		GpsdLocationProvider provider = new GpsdLocationProvider("127.0.0.1", port, null, log.getPath(), true);
		Location location = waitForFix(provider);
		assertEquals(545.4 + 46.9, location.getQualifiedCoordinates().getAltitude(), 0.01);
		assertEquals(84.4, location.getCourse(), 0.01);
		long deadline = System.currentTimeMillis() + 10000;
		// Satellite data can arrive after the first position, so the test polls for it for up to
		// 10 s.
		while (provider.getLocationProperty(LocationProperties.GNSS_SAT_DATA) == null && System.currentTimeMillis() < deadline) {
			Thread.sleep(100);
		}
		assertEquals(4, ((SatelliteData[]) provider.getLocationProperty(LocationProperties.GNSS_SAT_DATA)).length);
		// Double.equals compares values, so a freshly boxed 1.3 matches.
		assertEquals(new Double(1.3), provider.getLocationProperty(LocationProperties.GNSS_HDOP));

		// (null, -1) reconnects with the saved host, port and log file.
		provider.reset();
		GpsdLocationProvider again = new GpsdLocationProvider(null, -1, null, null, true);
		waitForFix(again);
		again.reset();
		assertTrue(new String(Files.readAllBytes(log.toPath())).indexOf("\"class\":\"TPV\"") >= 0);

		// Replays the recording until its end, when the provider must reach OUT_OF_SERVICE, with
		// the log's position as the last fix.
		FileGpsdLocationProvider replay = new FileGpsdLocationProvider(log.getPath(), 10, null, true);
		TestSupport.waitForState(replay, LocationProvider.OUT_OF_SERVICE, 15000);
		assertEquals(LAT, replay.getLastLocation().getQualifiedCoordinates().getLatitude(), 1e-3);

		CdcLocationProviderManager manager = TestSupport.start();
		// Once the class is registered, the manager builds a FileGpsdLocationProvider from
		// FileGpsdParameters.
		manager.registerLocationProvider(FileGpsdLocationProvider.NAME, FileGpsdLocationProvider.DESCRIPTION,
			FileGpsdLocationProvider.class);
		FileGpsdParameters params = new FileGpsdParameters();
		params.setFileName(log.getPath());
		LocationProvider managed = manager.getLocationProvider(params);
		TestSupport.waitForState(managed, LocationProvider.OUT_OF_SERVICE, 15000);
		assertEquals(LAT, managed.getLastLocation().getQualifiedCoordinates().getLatitude(), 1e-3);
	}

	@Test
	public void nmeaProviderReadsGpsdsNmea() throws Exception {
		GpsdNmeaLocationProvider provider = new GpsdNmeaLocationProvider("127.0.0.1", port);
		Location location = waitForFix(provider);
		// 41.5 km/h divided by 3.6 is about 11.53 m/s, the unit a Location speed uses.
		assertEquals(41.5 / 3.6, location.getSpeed(), 0.01);
		provider.reset();
		// Out of service once the reset ends, and silent after the watchdog's first wait.
		assertEquals(LocationProvider.OUT_OF_SERVICE, provider.getState());
		Thread.sleep(3500);
		assertEquals(LocationProvider.OUT_OF_SERVICE, provider.getState());
	}

	@Test
	public void socketProviderFromTheManager() throws Exception {
		CdcLocationProviderManager manager = TestSupport.start();
		manager.registerLocationProvider(GpsdLocationProvider.NAME, GpsdLocationProvider.DESCRIPTION,
			GpsdLocationProvider.class);
		GpsdParameters params = new GpsdParameters();
		params.setHost("127.0.0.1");
		params.setPort(port);
		LocationProvider provider = manager.getLocationProvider(params);
		waitForFix(provider);
		provider.reset();
	}
}
