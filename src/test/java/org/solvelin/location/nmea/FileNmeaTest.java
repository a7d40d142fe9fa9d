/*
 * Replays a recorded NMEA track through FileNmeaLocationProvider and checks the fixes, location
 * properties and log copy it produces. It also checks parameter reuse, creation through the
 * provider manager, deferred start and the NmeaSentence parser. FIRST and lat() are shared with
 * BtNmeaTest, which reads the same track. Each provider test waits for OUT_OF_SERVICE, which marks
 * the end of the file, before it looks at the last location.
 */
package org.solvelin.location.nmea;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;
import org.solvelin.location.CdcLocationProviderManager;
import org.solvelin.location.Location;
import org.solvelin.location.LocationListener;
import org.solvelin.location.LocationProperties;
import org.solvelin.location.LocationProvider;
import org.solvelin.location.MovementListener;
import org.solvelin.location.QualifiedCoordinates;
import org.solvelin.location.TestSupport;

public class FileNmeaTest {

	/** 2023-03-23 12:35:19.250 UTC, the first cycle's time. */
	static final long FIRST = 1679574919250L;

	/**
	 * Latitude in degrees for a track point at 48 degrees and the given minutes; lat("07.042") is
	 * 48 + 7.042 / 60, about 48.11737.
	 */
	static double lat(String minutes) {
		return 48 + Double.parseDouble(minutes) / 60;
	}

	@Test
	public void fileProviderDeliversAFixPerCycleAndLogsWhatItReads() throws Exception {
		TestSupport.start();
		String nmea = TestSupport.resource("nmea/track.nmea");
		File log = new File(System.getProperty("user.home"), "nmea-copy.log");
		// The log path receives a copy of the bytes read, which is compared with the source file
		// further down.
		FileNmeaLocationProvider provider = new FileNmeaLocationProvider(nmea, 300, log.getPath(), true);
		final Vector fixes = new Vector();
		provider.setMovementListener(new MovementListener() {
			public void movingLocation(Location location) {
				fixes.add(location);
			}

			public void discardedLocation(Location location, int reason) {
				fixes.add(location);
			}
		}, 0, 0, 0);
		TestSupport.waitForState(provider, LocationProvider.OUT_OF_SERVICE, 10000);

		// The first cycle may go before the listener comes; the next two come after it.
		assertTrue(fixes.size() == 2 || fixes.size() == 3 && ((Location) fixes.get(0)).getTimestamp() == FIRST);
		// Taking the last two entries works for both list sizes allowed by the assertion above.
		Location second = (Location) fixes.get(fixes.size() - 2);
		Location third = (Location) fixes.get(fixes.size() - 1);
		assertSame(third, provider.getLastLocation());
		assertEquals(FIRST + 1000, second.getTimestamp());
		assertEquals(FIRST + 2000, third.getTimestamp());
		QualifiedCoordinates qc = third.getQualifiedCoordinates();
		assertEquals(lat("07.042"), qc.getLatitude(), 1e-9);
		// 11 degrees 31 minutes in decimal degrees.
		assertEquals(11 + 31.0 / 60, qc.getLongitude(), 1e-9);
		// The expected altitude is the sum of two values, 545.4 + 46.9 = 592.3.
		assertEquals(545.4 + 46.9, qc.getAltitude(), 1e-3);
		// Horizontal accuracy combines two error terms as sqrt(1.2² + 1.4²), about 1.8439.
		assertEquals(Math.sqrt(1.2 * 1.2 + 1.4 * 1.4), qc.getHorizontalAccuracy(), 1e-4);
		assertEquals(2.3, qc.getVerticalAccuracy(), 1e-6);
		// A speed of 41.5 km/h is expected as metres per second, about 11.5278.
		assertEquals(41.5 / 3.6, third.getSpeed(), 1e-4);
		assertEquals(86.2, third.getCourse(), 1e-4);

		assertEquals(new Double(3.75), provider.getLocationProperty(LocationProperties.DEPTH));
		assertEquals(new Double(1.3), provider.getLocationProperty(LocationProperties.GNSS_HDOP));
		assertEquals(new Double(2.5), provider.getLocationProperty(LocationProperties.GNSS_PDOP));
		assertEquals(new Integer(4), provider.getLocationProperty(LocationProperties.GNSS_SAT_IN_VIEW));
		SatelliteData[] satellites = (SatelliteData[]) provider.getLocationProperty(LocationProperties.GNSS_SAT_DATA);
		assertEquals(4, satellites.length);
		// Every listed satellite must be in use; only PRN 12 has its elevation, azimuth and SNR
		// checked.
		for (int i = 0; i < satellites.length; i++) {
			assertTrue(satellites[i].isUsed());
			if (satellites[i].getPrn() == 12) {
				assertEquals(45, satellites[i].getElevation(), 0);
				assertEquals(50, satellites[i].getAzimuth(), 0);
				assertEquals(45, satellites[i].getSnr());
			}
		}
		assertTrue(Arrays.equals(Files.readAllBytes(new File(nmea).toPath()), Files.readAllBytes(log.toPath())));

		// (null, -1) replays the file with the parameters saved above.
		FileNmeaLocationProvider again = new FileNmeaLocationProvider(null, -1, null, true);
		TestSupport.waitForState(again, LocationProvider.OUT_OF_SERVICE, 10000);
		assertEquals(FIRST + 2000, again.getLastLocation().getTimestamp());
	}

	@Test
	public void providerFromTheManagerReadsItsFile() throws Exception {
		CdcLocationProviderManager manager = TestSupport.start();
		manager.registerLocationProvider(FileNmeaLocationProvider.NAME, FileNmeaLocationProvider.DESCRIPTION,
			FileNmeaLocationProvider.class);
		FileNmeaParameters params = new FileNmeaParameters();
		params.setFileName(TestSupport.resource("nmea/track.nmea"));
		assertTrue(params.isValid());
		LocationProvider provider = manager.getLocationProvider(params);
		TestSupport.waitForState(provider, LocationProvider.OUT_OF_SERVICE, 10000);
		assertEquals(lat("07.042"), provider.getLastLocation().getQualifiedCoordinates().getLatitude(), 1e-9);
	}

	@Test
	public void providerBuiltNotToStartReadsOnItsFirstListener() throws Exception {
		TestSupport.start();
		// With the last argument false the provider must not read yet, so after half a second its
		// last location is still invalid.
		FileNmeaLocationProvider provider = new FileNmeaLocationProvider(TestSupport.resource("nmea/track.nmea"), 10, null, false);
		Thread.sleep(500);
		assertFalse(provider.getLastLocation().isValid());
		// Adding this empty listener is what must start the reading.
		provider.addLocationListener(new LocationListener() {
			public void locationUpdated(LocationProvider p, Location location) {
			}

			public void providerStateChanged(LocationProvider p, int newState) {
			}
		}, 1, 1, 1);
		TestSupport.waitForState(provider, LocationProvider.OUT_OF_SERVICE, 10000);
		assertEquals(FIRST + 2000, provider.getLastLocation().getTimestamp());
	}

	@Test
	public void nmeaSentenceParsesAndChecksItsChecksum() throws Exception {
		// The talker and sentence ids are taken from the first field, and the returned fields
		// exclude both that id and the checksum.
		NmeaSentence sentence = new NmeaSentence("$GPGLL,4916.45,N,12311.12,W,225444,A*31");
		assertEquals("GP", sentence.getTalkerId());
		assertEquals("GLL", sentence.getSentenceId());
		assertEquals(Arrays.asList(new String[] {"4916.45", "N", "12311.12", "W", "225444", "A"}),
			Arrays.asList(sentence.getFields()));
		assertTrue(sentence.isValid());
		// Only the checksum after the asterisk differs from the sentence above, so isValid must
		// turn false.
		assertFalse(new NmeaSentence("$GPGLL,4916.45,N,12311.12,W,225444,A*32").isValid());
		// Empty fields keep their places.
		assertEquals("", new NmeaSentence("$GPGSA,A,3,04,,,*6E").getFields()[3]);
	}
}
