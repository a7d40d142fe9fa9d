/*
 * Writes two TSIP 0x84 position packets to a file and checks that three providers all end on the
 * second fix. These are FileTsipLocationProvider, a provider that reuses its parameters, and one
 * built by the manager. The second packet holds payload bytes equal to DLE, so reading it back
 * intact tests the removal of doubled DLEs.
 */
package org.solvelin.location.tsip;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

import org.junit.Test;
import org.solvelin.location.CdcLocationProviderManager;
import org.solvelin.location.Location;
import org.solvelin.location.LocationProvider;
import org.solvelin.location.TestSupport;

public class FileTsipTest {

	/** 2023-03-23 12:35:19.250 UTC */
	static final double TIME = 1679574919.25;

	/** A 0x84 packet: DLE, id, payload with each DLE doubled, DLE, ETX. */
	static void packet(ByteArrayOutputStream out, double latDeg, double lonDeg, double alt, double time) {
		// Five big-endian doubles fill the 40 bytes: latitude and longitude in radians, altitude,
		// a zero, and time in seconds.
		ByteBuffer payload = ByteBuffer.allocate(40);
		payload.putDouble(Math.toRadians(latDeg)).putDouble(Math.toRadians(lonDeg)).putDouble(alt)
			.putDouble(0).putDouble(time);
		out.write(0x10);
		out.write(0x84);
		byte[] bytes = payload.array();
		for (int i = 0; i < bytes.length; i++) {
			out.write(bytes[i]);
			// Doubling each 0x10 keeps a payload byte from being read as the start of the closing
			// DLE ETX.
			if (bytes[i] == 0x10) {
				out.write(0x10);
			}
		}
		out.write(0x10);
		out.write(0x03);
	}

	static File log() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		packet(out, 40.4, -3.7, 650.5, TIME);
		// 0x10 in the payload: an altitude of 16.0 starts with 0x40 0x30; a latitude whose bits hold 0x10.
		packet(out, Math.toDegrees(Double.longBitsToDouble(0x3FE0101010101010L)), -3.8, 16.5, TIME + 1);
		File file = new File(System.getProperty("user.home"), "track.tsip");
		FileOutputStream stream = new FileOutputStream(file);
		stream.write(out.toByteArray());
		stream.close();
		return file;
	}

	static void assertLastFix(LocationProvider provider) throws Exception {
		TestSupport.waitForState(provider, LocationProvider.OUT_OF_SERVICE, 10000);
		Location location = provider.getLastLocation();
		assertTrue(location.isValid());
		assertEquals(Math.toDegrees(Double.longBitsToDouble(0x3FE0101010101010L)),
			location.getQualifiedCoordinates().getLatitude(), 1e-9);
		assertEquals(-3.8, location.getQualifiedCoordinates().getLongitude(), 1e-9);
		assertEquals(16.5, location.getQualifiedCoordinates().getAltitude(), 1e-4);
		// Timestamps are in milliseconds: TIME + 1 seconds times 1000, rounded.
		assertEquals(Math.round((TIME + 1) * 1000), location.getTimestamp());
	}

	@Test
	public void fileProviderDeliversFixes() throws Exception {
		CdcLocationProviderManager manager = TestSupport.start();
		File log = log();
		FileTsipLocationProvider provider = new FileTsipLocationProvider(log.getPath(), 10, null, true);
		assertLastFix(provider);

		// Null and -1 reuse the file and settings of the provider above.
		assertLastFix(new FileTsipLocationProvider(null, -1, null, true));

		manager.registerLocationProvider(FileTsipLocationProvider.NAME, FileTsipLocationProvider.DESCRIPTION,
			FileTsipLocationProvider.class);
		FileTsipParameters params = new FileTsipParameters();
		params.setFileName(log.getPath());
		assertLastFix(manager.getLocationProvider(params));
	}
}
