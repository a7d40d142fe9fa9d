/*
 * Tests Wi-Fi positioning from access points with known coordinates. knownAccessPoints fills the
 * null-named store with two points and writes an observation file of MAC address and network name
 * lines. The file provider, the manager-built provider and the live daemon all locate themselves
 * from that file. A separate test walks a named store through create, update, delete and removal.
 * The daemon test points the scan command at a stub Java process given the same observation file.
 */
package org.solvelin.location.wifi;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;
import org.solvelin.location.Location;
import org.solvelin.location.LocationProvider;
import org.solvelin.location.TestSupport;
import org.solvelin.location.comm.WifiReader;

public class WifiTest {

	static File observations;

	@BeforeClass
	public static void knownAccessPoints() throws Exception {
		TestSupport.start();
		// The provider tests below expect fixes at the coordinates of the two points added to this
		// store.
		AccessPointStore store = AccessPointStore.getInstance(null);
		store.addAccessPoint(new AccessPoint("Office", "00:1A:2B:3C:4D:5E", 39.48, -0.34));
		store.addAccessPoint(new AccessPoint("Lab", "00:1A:2B:3C:4D:5F", 39.49, -0.35));
		observations = new File(System.getProperty("user.home"), "wifi.txt");
		FileWriter out = new FileWriter(observations);
		out.write("00:1A:2B:3C:4D:5E,OfficeNet\n");
		// An unknown MAC and a malformed line sit between the two known entries; the tests expect
		// fixes only at the known points, with Lab last.
		out.write("66:77:88:99:AA:BB,Unknown\n");
		out.write("not-a-mac-address,Foo\n");
		out.write("00:1A:2B:3C:4D:5F,LabNet\n");
		out.close();
	}

	@Test
	public void accessPointStoresAndTheirAccessPoints() throws Exception {
		String url = new File(System.getProperty("user.home"), "campus").getPath();
		// The store is listed by its last path element, campus, and is opened by that name.
		AccessPointStore.createAccessPointStore(url);
		assertTrue(Arrays.asList(AccessPointStore.listAccessPointStores()).contains("campus"));
		AccessPointStore store = AccessPointStore.getInstance("campus");
		store.addAccessPoint(new AccessPoint("Hall", "10:20:30:40:50:60", 40.0, -3.0));
		AccessPoint hall = store.getAccessPoint("10:20:30:40:50:60");
		assertEquals("Hall", hall.getName());
		assertEquals(40.0, hall.getLatitude(), 0);
		hall.setLatitude(41.0);
		store.updateAccessPoint(hall);
		// updateAccessPoint must store the changed latitude, so reading by identifier gives 41.0.
		assertEquals(41.0, store.getAccessPoint(hall.getIdentifier()).getLatitude(), 0);
		assertEquals(1, store.getAccessPoints().size());
		store.deleteAccessPoint(hall);
		assertNull(store.getAccessPoint("10:20:30:40:50:60"));
		store.closeAPS();
		AccessPointStore.deleteAccessPointStore("campus");
		assertFalse(Arrays.asList(AccessPointStore.listAccessPointStores()).contains("campus"));
	}


	@Test
	public void fileProviderLocatesKnownAccessPoints() throws Exception {
		WifiFileLocationProvider provider = new WifiFileLocationProvider(observations.getPath(), 0, null, true);
		TestSupport.waitForState(provider, LocationProvider.OUT_OF_SERVICE, 10000);
		Location last = provider.getLastLocation();
		// The last line names Lab, so the final fix sits at its coordinates and carries the
		// network name LabNet.
		assertEquals(39.49, last.getQualifiedCoordinates().getLatitude(), 0);
		assertEquals("LabNet", TestSupport.wifiInfo(last));
		assertEquals(-0.35, last.getQualifiedCoordinates().getLongitude(), 0);

		WifiFileLocationProvider again = new WifiFileLocationProvider(null, -1, null, true);
		TestSupport.waitForState(again, LocationProvider.OUT_OF_SERVICE, 10000);
		assertEquals(39.49, again.getLastLocation().getQualifiedCoordinates().getLatitude(), 0);

		org.solvelin.location.CdcLocationProviderManager manager = TestSupport.start();
		manager.registerLocationProvider(WifiFileLocationProvider.NAME, WifiFileLocationProvider.DESCRIPTION,
			WifiFileLocationProvider.class);
		WifiFileParameters params = new WifiFileParameters();
		params.setFileName(observations.getPath());
		LocationProvider managed = manager.getLocationProvider(params);
		TestSupport.waitForState(managed, LocationProvider.OUT_OF_SERVICE, 10000);
		assertEquals(39.49, managed.getLastLocation().getQualifiedCoordinates().getLatitude(), 0);
	}

	@Test
	public void liveDaemonReportsWhatTheInterfaceSees() throws Exception {
		// The command runs the WifiScanDevice stub from its own class path location, with the
		// observation file as its argument.
		System.setProperty(WifiReader.SCAN_COMMAND_PROPERTY, System.getProperty("java.home") + "/bin/java -cp "
			+ new File(org.solvelin.stubs.WifiScanDevice.class.getProtectionDomain().getCodeSource().getLocation().toURI())
			+ " org.solvelin.stubs.WifiScanDevice " + observations.getPath());
		// DrivenProvider receives the daemon's fixes, and the movement listener with zero
		// thresholds records each one.
		TestSupport.DrivenProvider provider = new TestSupport.DrivenProvider();
		final Vector fixes = new Vector();
		provider.setMovementListener(new org.solvelin.location.MovementListener() {
			public void movingLocation(Location location) {
				fixes.add(location);
			}

			public void discardedLocation(Location location, int reason) {
				fixes.add(location);
			}
		}, 0, 0, 0);
		WifiDaemon daemon = new WifiDaemon(provider, 10, null, true);
		// Waits up to 15 s for two fixes, then ends the daemon and waits for the provider to go
		// out of service.
		long deadline = System.currentTimeMillis() + 15000;
		while (fixes.size() < 2 && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
		}
		daemon.end();
		TestSupport.waitForState(provider, LocationProvider.OUT_OF_SERVICE, 5000);
		// Office comes first and Lab second, so the unknown and malformed lines must yield no fix
		// between them.
		assertEquals(39.48, ((Location) fixes.get(0)).getQualifiedCoordinates().getLatitude(), 0);
		assertEquals(39.49, ((Location) fixes.get(1)).getQualifiedCoordinates().getLatitude(), 0);
		assertEquals("LabNet", TestSupport.wifiInfo((Location) fixes.get(1)));
	}
}
