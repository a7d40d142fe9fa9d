package org.solvelin.location;

import java.io.File;

/**
 * Starts the libraries as a host does, and gives the tests a provider whose backend they drive.
 */
public class TestSupport {

	private static boolean started;

	public static synchronized CdcLocationProviderManager start() {
		if (!started) {
			new File(System.getProperty("user.home")).mkdirs();
			CdcLocationLibrary cdc = new CdcLocationLibrary();
			LocationLibrary library = new LocationLibrary();
			cdc.initialize();
			library.initialize();
			cdc.postInitialize();
			library.postInitialize();
			started = true;
		}
		return (CdcLocationProviderManager) LocationLocator.getLocationProviderManager();
	}

	/**
	 * A provider whose fixes the test hands in through updateLocation.
	 */
	public static class DrivenProvider extends AbstractLocationProvider {
		public int starts;

		public int getLocationMethod() {
			return Location.MTE_SATELLITE | Location.MTY_TERMINALBASED | Location.MTA_UNASSISTED;
		}

		protected void startBackend() {
			starts++;
		}

		protected void stopBackend() {
		}
	}

	public static Location fix(double lat, double lon, long timestamp) {
		ExtensibleLocation location = new ExtensibleLocation();
		location.setQualifiedCoordinates(new QualifiedCoordinates(lat, lon, 0f, 5f, 5f));
		location.setTimeStamp(timestamp);
		location.setValidity(true);
		return location;
	}
}
