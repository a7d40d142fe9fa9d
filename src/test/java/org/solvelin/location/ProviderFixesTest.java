/*
 * Tests how the driven provider hands out fixes. getLocation waits up to its timeout for a fix,
 * fails with "Timed out" when none arrives, and is cut short by reset from another thread.
 * Periodic listeners receive fixes on their own schedule, and a listener that removes itself from
 * inside its callback does not stop the others. Helper threads sleep and then act, so results are
 * polled against deadlines instead of being read at once.
 */
package org.solvelin.location;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

public class ProviderFixesTest {

	@Test
	public void getLocationTimesOutAndResetInterruptsOnlyTheWaitingCall() throws Exception {
		TestSupport.start();
		final TestSupport.DrivenProvider provider = new TestSupport.DrivenProvider();
		try {
			// No fix has been pushed, so the wait ends in a LocationException.
			provider.getLocation(1);
			fail("no fix, no time out");
		} catch (LocationException e) {
			assertEquals("Timed out", e.getMessage());
		}
		Thread resetter = new Thread() {
			public void run() {
				// The reset lands 300 ms into the wait that follows, which then ends with
				// InterruptedException instead of a timeout.
				sleepQuietly(300);
				provider.reset();
			}
		};
		resetter.start();
		try {
			provider.getLocation(5);
			fail("reset did not interrupt");
		} catch (InterruptedException expected) {
		}
		// A later call waits for the next fix as usual.
		new Thread() {
			public void run() {
				sleepQuietly(300);
				// This fix is stamped a second ahead of now.
				provider.updateLocation(TestSupport.fix(10, 20, System.currentTimeMillis() + 1000));
			}
		}.start();
		Location location = provider.getLocation(5);
		assertEquals(10, location.getQualifiedCoordinates().getLatitude(), 0);
		assertTrue(provider.starts >= 2);
	}

	@Test
	public void periodicListenersGetFixesAndStaleOnesStayValidForTheProvider() throws Exception {
		TestSupport.start();
		final TestSupport.DrivenProvider provider = new TestSupport.DrivenProvider();
		final Vector received = new Vector();
		LocationListener recorder = new LocationListener() {
			public void locationUpdated(LocationProvider p, Location location) {
				received.add(location);
			}

			public void providerStateChanged(LocationProvider p, int newState) {
			}
		};
		final Vector others = new Vector();
		LocationListener[] more = new LocationListener[3];
		for (int i = 0; i < more.length; i++) {
			more[i] = new LocationListener() {
				public void locationUpdated(LocationProvider p, Location location) {
					others.add(location);
				}

				public void providerStateChanged(LocationProvider p, int newState) {
				}
			};
		}
		final Vector once = new Vector();
		LocationListener leaving = new LocationListener() {
			public void locationUpdated(LocationProvider p, Location location) {
				once.add(location);
				p.removeLocationListener(this);
			}

			public void providerStateChanged(LocationProvider p, int newState) {
			}
		};
		// The fix is pushed before any listener is added.
		provider.updateLocation(TestSupport.fix(1, 2, System.currentTimeMillis()));
		// Interval, timeout and maxAge are each 1 for every listener.
		provider.addLocationListener(recorder, 1, 1, 1);
		provider.addLocationListener(leaving, 1, 1, 1);
		for (int i = 0; i < more.length; i++) {
			provider.addLocationListener(more[i], 1, 1, 1);
		}
		// A fresh fix arrives valid.
		waitFor(received, 1);
		assertTrue(((Location) received.get(0)).isValid());

		// A fix older than maxAge reaches the listener invalid, and the provider's stays valid.
		Location stale = TestSupport.fix(3, 4, System.currentTimeMillis() - 10000);
		provider.updateLocation(stale);
		long deadline = System.currentTimeMillis() + 5000;
		// Polls for up to 5 s until the latest delivered fix turns invalid.
		while (((Location) received.lastElement()).isValid() && System.currentTimeMillis() < deadline) {
			Thread.sleep(100);
		}
		assertFalse(((Location) received.lastElement()).isValid());
		// The provider still holds the stale object itself, and that object stays valid, so the
		// invalid fix the listener received is a different object.
		assertSame(stale, provider.getLastLocation());
		assertTrue(stale.isValid());

		// The listener that removed itself got one fix; the others went on.
		int seen = others.size();
		// Each of the three other listeners must receive two more fixes.
		waitFor(others, seen + more.length * 2);
		// The listener that removed itself during its first callback received nothing more.
		assertEquals(1, once.size());
		provider.removeLocationListener(recorder);
		for (int i = 0; i < more.length; i++) {
			provider.removeLocationListener(more[i]);
		}
	}

	static void waitFor(Vector v, int size) throws InterruptedException {
		// Waits up to 6 s, then asserts, so a timeout fails with the counts in the message.
		long deadline = System.currentTimeMillis() + 6000;
		while (v.size() < size && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
		}
		assertTrue("got " + v.size() + " of " + size, v.size() >= size);
	}

	static void sleepQuietly(long millis) {
		try {
			// An interrupt only ends the sleep early.
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}
}
