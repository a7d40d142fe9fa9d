/*
 * Checks that NMEA data can be read over the emulated Bluetooth link. TestSupport.start prepares
 * the environment, and startGpsDevice replays a track file as an emulated receiver and returns its
 * address. Each test then either reads that device with BtNmeaLocationProvider or finds it through
 * the ConnectionManager's device inquiry. The expected times and latitudes come from FileNmeaTest,
 * so both suites depend on the same track file.
 */
package org.solvelin.location.nmea;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;
import org.solvelin.location.LocationLocator;
import org.solvelin.location.LocationProvider;
import org.solvelin.location.TestSupport;
import org.solvelin.location.comm.BluetoothDevice;
import org.solvelin.location.comm.ConnectionManager;

public class BtNmeaTest {

	@Test
	public void bluetoothProviderReadsTheEmulatedGps() throws Exception {
		TestSupport.start();
		String address = TestSupport.startGpsDevice(TestSupport.resource("nmea/track.nmea"), 256, 50);
		BtNmeaLocationProvider provider = new BtNmeaLocationProvider(address, null, true);
		// The provider goes OUT_OF_SERVICE once the emulated stream ends, so its last location is
		// then the track's last cycle, FIRST plus 2000 ms.
		TestSupport.waitForState(provider, LocationProvider.OUT_OF_SERVICE, 10000);
		assertEquals(FileNmeaTest.FIRST + 2000, provider.getLastLocation().getTimestamp());
		assertEquals(FileNmeaTest.lat("07.042"), provider.getLastLocation().getQualifiedCoordinates().getLatitude(), 1e-9);
	}

	@Test
	public void connectionManagerFindsModesAndTheEmulatedGps() throws Exception {
		TestSupport.start();
		String address = TestSupport.startGpsDevice(TestSupport.resource("nmea/track.nmea"), 256, 50);
		ConnectionManager manager = LocationLocator.getConnectionManager();
		assertTrue(manager.isModeAvailable(ConnectionManager.MODE_FILE));
		assertTrue(manager.isModeAvailable(ConnectionManager.MODE_SOCKET));
		assertTrue(manager.isModeAvailable(ConnectionManager.MODE_BLUETOOTH));
		assertTrue(manager.isModeAvailable(ConnectionManager.MODE_SERIAL));
		assertNotNull(manager.getSerialPortNames(true));
		// The emulator's inquiry lasts 11 s and reports each device at a random moment in it.
		BluetoothDevice[] devices = manager.getBtDevices(true, 20000);
		// The addresses are copied out so that a failure message can list every device found next
		// to the one expected.
		String[] addresses = new String[devices.length];
		for (int i = 0; i < devices.length; i++) {
			addresses[i] = devices[i].getAddress();
		}
		assertTrue(Arrays.asList(addresses) + " " + address, Arrays.asList(addresses).contains(address));
		// Twelve hex digits with no separators.
		assertTrue(address.matches("[0-9A-Fa-f]{12}"));
	}
}
