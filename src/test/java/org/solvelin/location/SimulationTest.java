/*
 * Runs a simulated provider from one point to another 0.0003 degrees of latitude further north,
 * and checks that a listener gets valid fixes until the provider reports OUT_OF_SERVICE. The test
 * thread holds the ended lock while it registers the listener and waits, so the listener's
 * notifyAll can only run once the wait has released that lock. Afterwards, the last fix must sit
 * on the end point with course 0 and a speed of 20 m/s.
 */
package org.solvelin.location;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;
import org.solvelin.location.simulation.SimulationLocationProvider;

public class SimulationTest {

	@Test
	public void simulationDeliversFixesToALocationListenerUntilTheEnd() throws Exception {
		TestSupport.start();
		final Vector fixes = new Vector();
		final Object ended = new Object();
		LocationListener listener = new LocationListener() {
			public void locationUpdated(LocationProvider provider, Location location) {
				if (location.isValid()) {
					fixes.add(location);
				}
			}

			public void providerStateChanged(LocationProvider provider, int newState) {
				if (newState == LocationProvider.OUT_OF_SERVICE) {
					synchronized (ended) {
						ended.notifyAll();
					}
				}
			}
		};
		Coordinates start = new Coordinates(39.4700, -0.3760, 0f);
		Coordinates end = new Coordinates(39.4703, -0.3760, 0f);
		// 72 km/h is 20 m/s: about 33 m in under 2 s, a step every 250 ms.
		SimulationLocationProvider provider = new SimulationLocationProvider(start, end, 72f, 250);
		synchronized (ended) {
			provider.addLocationListener(listener, 1, 1, 1);
			// The wait gives up after 20 s, but the test still goes on, and the assertions below
			// decide the result.
			ended.wait(20000);
		}
		assertFalse(fixes.isEmpty());
		Location last = provider.getLastLocation();
		assertEquals(39.4703, last.getQualifiedCoordinates().getLatitude(), 1e-9);
		assertEquals(0f, last.getCourse(), 0.01);
		// Location speeds are in m/s, and the caller's start point stays where it was.
		assertEquals(20f, last.getSpeed(), 0.001);
		assertEquals(39.4700, start.getLatitude(), 0);
	}
}
