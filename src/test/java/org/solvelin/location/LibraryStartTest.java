/*
 * Checks that starting the library registers its provider manager and a CDC connection manager
 * with LocationLocator. It walks one provider class through registration, lookups by location
 * method, instantiation and unregistration. Registering a class that is not a location provider
 * must fail with a LocationException.
 */
package org.solvelin.location;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;
import org.solvelin.location.comm.CdcConnectionManager;

public class LibraryStartTest {

	@Test
	public void startRegistersManagersWithTheLocator() {
		CdcLocationProviderManager manager = TestSupport.start();
		assertSame(manager, LocationLocator.getLocationProviderManager());
		assertTrue(LocationLocator.getConnectionManager() instanceof CdcConnectionManager);
	}

	@Test
	public void registerQueryAndUnregisterProvider() throws Exception {
		LocationProviderManager manager = TestSupport.start();
		manager.registerLocationProvider("driven", "Driven by the test", TestSupport.DrivenProvider.class);
		assertTrue(Arrays.asList(manager.getLocationProviderNames()).contains("driven"));
		assertEquals("Driven by the test", manager.getDescription("driven"));
		// 0x90001 is the method value the driven provider reports; the two checks below show that
		// it includes satellite and excludes cell id.
		assertEquals(0x90001, manager.getLocationMethod("driven"));
		assertTrue(manager.isLocationMethodSupported("driven", Location.MTE_SATELLITE));
		assertFalse(manager.isLocationMethodSupported("driven", Location.MTE_CELLID));
		// Filtering names by MTA_UNASSISTED keeps the provider, while filtering by MTE_CELLID
		// drops it.
		assertTrue(Arrays.asList(manager.getLocationProviderNames(Location.MTA_UNASSISTED)).contains("driven"));
		assertFalse(Arrays.asList(manager.getLocationProviderNames(Location.MTE_CELLID)).contains("driven"));
		assertTrue(manager.getLocationProvider("driven") instanceof TestSupport.DrivenProvider);

		manager.unregisterLocationProvider("driven");
		// Once unregistered, the name has no description, its method reads as 0, and creating it
		// throws.
		assertNull(manager.getDescription("driven"));
		assertEquals(0, manager.getLocationMethod("driven"));
		try {
			manager.getLocationProvider("driven");
			fail("unregistered provider was created");
		} catch (LocationException expected) {
		}
	}

	@Test(expected = LocationException.class)
	public void registeringAClassThatIsNoProviderFails() throws Exception {
		TestSupport.start().registerLocationProvider("string", "not a provider", String.class);
	}
}
