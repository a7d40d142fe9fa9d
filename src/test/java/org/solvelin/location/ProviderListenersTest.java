/*
 * Pushes fixes into the driven provider and checks the listeners that react to them. An area
 * listener fires when a fix enters a circle, and a proximity listener fires once inside a radius.
 * Averaging reports the mean of a fixed number of samples, or of those gathered when stopped. A
 * movement filter drops fixes by distance, speed and course, and property updates notify their
 * change listeners. Results are asserted right after updateLocation returns.
 */
package org.solvelin.location;

import static org.junit.Assert.*;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import org.junit.Test;

public class ProviderListenersTest {

	static Location moving(double lat, double lon, long t, float speed, float course) {
		// fix returns an ExtensibleLocation, which is cast so speed and course can be set.
		ExtensibleLocation location = (ExtensibleLocation) TestSupport.fix(lat, lon, t);
		location.setSpeed(speed);
		location.setCourse(course);
		return location;
	}

	@Test
	public void areaListenerFiresOnCrossing() throws Exception {
		TestSupport.start();
		TestSupport.DrivenProvider provider = new TestSupport.DrivenProvider();
		final Vector events = new Vector();
		AreaListener listener = new AreaListener() {
			public void areaEvent(GeographicArea area, Location loc) {
				events.add(loc);
			}

			public void monitoringInfo(int code, int data) {
			}

			public void monitoringStateChanged(boolean start) {
			}
		};
		provider.addAreaListener(listener, new CircleGeographicArea(new Coordinates(40, 0, 0f), 1000), null, 1);
		// 40.1 is about 11 km north of the 1000 m circle, so neither of the first two fixes raises
		// an event.
		provider.updateLocation(TestSupport.fix(40.1, 0, 1));
		provider.updateLocation(TestSupport.fix(40.1, 0.001, 2));
		assertTrue(events.isEmpty());
		// 40.001 is about 111 m from the centre, inside the circle, so one event fires.
		provider.updateLocation(TestSupport.fix(40.001, 0, 3));
		assertEquals(1, events.size());
	}

	@Test
	public void proximityListenerFiresOnceWithinTheRadius() throws Exception {
		TestSupport.start();
		TestSupport.DrivenProvider provider = new TestSupport.DrivenProvider();
		final Vector events = new Vector();
		ProximityListener listener = new ProximityListener() {
			public void proximityEvent(Coordinates coordinates, Location location) {
				events.add(coordinates);
			}

			public void monitoringStateChanged(boolean monitoringState) {
			}
		};
		Coordinates target = new Coordinates(40, 0, 0f);
		provider.addProximityListener(listener, target, 200);
		// 0.01 degrees north is about 1112 m, outside the 200 m radius.
		provider.updateLocation(TestSupport.fix(40.01, 0, 1));
		assertTrue(events.isEmpty());
		// At about 111 m and then 56 m both fixes are inside, yet only one event is recorded.
		provider.updateLocation(TestSupport.fix(40.001, 0, 2));
		provider.updateLocation(TestSupport.fix(40.0005, 0, 3));
		assertEquals(1, events.size());
		// The event passes back the registered target object itself.
		assertSame(target, events.get(0));
	}

	@Test
	public void averagingReportsTheMeanOfTheSamples() {
		TestSupport.start();
		TestSupport.DrivenProvider provider = new TestSupport.DrivenProvider();
		final Vector results = new Vector();
		AveragingListener listener = new AveragingListener() {
			public void averagingFinished(Location acs, int sampleSize, int filtered, int filteredVAcc, int filteredDev) {
				results.add(acs);
			}

			public void averagingProcess(Location loc, int progress) {
			}

			public void averagingCancelled() {
				results.add("cancelled");
			}
		};
		provider.startAveraging(listener, 3, 0);
		provider.updateLocation(TestSupport.fix(10, 20, 1));
		provider.updateLocation(TestSupport.fix(11, 21, 2));
		provider.updateLocation(TestSupport.fix(12, 22, 3));
		assertEquals(1, results.size());
		QualifiedCoordinates mean = ((Location) results.get(0)).getQualifiedCoordinates();
		// The mean of latitudes 10, 11 and 12 is 11, and of longitudes 20, 21 and 22 it is 21.
		assertEquals(11, mean.getLatitude(), 1e-9);
		assertEquals(21, mean.getLongitude(), 1e-9);

		provider.startAveraging(listener, 5, 0);
		provider.updateLocation(TestSupport.fix(1, 2, 4));
		// Stopping after one of five samples reports the mean so far, here that single fix at
		// latitude 1.
		provider.stopAveraging();
		assertEquals(1, ((Location) results.get(1)).getQualifiedCoordinates().getLatitude(), 1e-9);
		provider.startAveraging(listener, 5, 0);
		// Cancelling reports a cancellation instead of a result.
		provider.cancelAveraging();
		assertEquals("cancelled", results.get(2));
	}

	@Test
	public void movementFilterJudgesDistanceSpeedAndCourse() {
		TestSupport.start();
		TestSupport.DrivenProvider provider = new TestSupport.DrivenProvider();
		final Vector moving = new Vector();
		final Vector discarded = new Vector();
		// Judging by the fixes below, 5, 1 and 15 act as thresholds: 1 m of travel falls short of
		// 5, a speed of 0.5 is under 1 while 2 is over it, and a 2-degree turn falls short of 15
		// while a 90-degree turn exceeds it.
		provider.setMovementListener(new MovementListener() {
			public void movingLocation(Location location) {
				moving.add(location);
			}

			public void discardedLocation(Location location, int reason) {
				discarded.add(new Integer(reason));
			}
		}, 5, 1, 15);
		provider.updateLocation(moving(40, 0, 1, 2, 359));
		// 1 m away and slow.
		provider.updateLocation(moving(40.00001, 0, 2, 0.5f, 359));
		// 1 m away, fast, course 359 to 1: a change of 2 degrees.
		provider.updateLocation(moving(40.00001, 0, 3, 2, 1));
		// 1 m away, fast, turned 90 degrees.
		provider.updateLocation(moving(40.00001, 0, 4, 2, 89));
		// 100 m away.
		provider.updateLocation(moving(40.001, 0, 5, 0, 89));
		// Three fixes are kept: the first one, the 90-degree turn and the 100 m jump.
		assertEquals(3, moving.size());
		// Reasons are OR'd bits: the slow fix fails on distance and speed, and the 2-degree turn
		// fails on distance and course.
		assertEquals(new Integer(MovementProcessor.MOVEMENT_FILTER_DIST | MovementProcessor.MOVEMENT_FILTER_SPEED), discarded.get(0));
		assertEquals(new Integer(MovementProcessor.MOVEMENT_FILTER_DIST | MovementProcessor.MOVEMENT_FILTER_COURSE), discarded.get(1));
	}

	@Test
	public void propertiesAndTheirListeners() {
		TestSupport.start();
		TestSupport.DrivenProvider provider = new TestSupport.DrivenProvider();
		final Vector events = new Vector();
		PropertyChangeListener listener = new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				events.add(evt);
			}
		};
		// The listener is registered for satellites in use only, so the HDOP update below raises
		// no event.
		provider.addPropertyChangeListener(LocationProperties.GNSS_SAT_IN_USE, listener);
		provider.updateProperty(LocationProperties.GNSS_HDOP, new Float(1.5f));
		provider.updateProperty(LocationProperties.GNSS_SAT_IN_USE, new Integer(7));
		assertEquals(new Float(1.5f), provider.getLocationProperty(LocationProperties.GNSS_HDOP));
		assertEquals(1, events.size());
		// getIntValue reads the new value of 7 from the event.
		assertEquals(7, ((LocationPropertyChangeEvent) events.get(0)).getIntValue());
		provider.removePropertyChangeListener(LocationProperties.GNSS_SAT_IN_USE, listener);
		provider.updateProperty(LocationProperties.GNSS_SAT_IN_USE, new Integer(8));
		// After removal the update to 8 raises no event.
		assertEquals(1, events.size());

		long gpsTime = 1000000000000L;
		// After TIMESTAMP is set, getCurrentTimestamp must lie within one second at or after that
		// time.
		provider.updateProperty(LocationProperties.TIMESTAMP, new Long(gpsTime));
		long current = provider.getCurrentTimestamp();
		assertTrue(current >= gpsTime && current < gpsTime + 1000);
	}
}
