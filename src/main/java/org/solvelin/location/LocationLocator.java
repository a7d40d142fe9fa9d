/*
 * Gives one shared registry for the location services: the provider manager, the connection
 * manager, the landmark store and the track store. Each service has a public key, made of this
 * locator's name plus a suffix, and a private description. Its static register method passes key,
 * description and implementation class to the inherited register, and its static getter reads the
 * same key back through the inherited get and casts the result to the service type.
 */
package org.solvelin.location;

import org.solvelin.location.comm.ConnectionManager;
import org.solvelin.tools.location.AbstractLocator;
import org.solvelin.tools.location.LocatorException;

/**
 * Locator that permits access to the location services.
 *
 */

public class LocationLocator extends AbstractLocator {
	
	private static final String LOCATOR_NAME = "locationlocator";
	
	/**
	 * Resolves to "locationlocator.providermanager"; LocationLibrary passes this key when it
	 * reports that no provider manager is registered.
	 */
	public static final String LOCATION_PROVIDER_MANAGER_NAME = LOCATOR_NAME+".providermanager";
	private static final String LOCATION_PROVIDER_MANAGER_DESCRIPTION = "LocationProviderManager implementation";

	public static final String CONNECTION_MANAGER_NAME = LOCATOR_NAME+".connection.manager";
	private static final String CONNECTION_MANAGER_DESCRIPTION = "ConnectionManager implementation";

	public static final String LANDMARK_STORE_NAME = LOCATOR_NAME+".landmarkstore";
	private static final String LANDMARK_STORE_DESCRIPTION = "LandmarkStore implementation";

	public static final String TRACK_STORE_NAME = LOCATOR_NAME+".trackstore";
	private static final String TRACK_STORE_DESCRIPTION = "TrackStore implementation";
	
	/**
	 * Created when the class loads, so every static register and get method works on this one
	 * instance.
	 */
	private static final LocationLocator instance = new LocationLocator();

	public static LocationLocator getInstance() {
		return instance;
	}
	

	/**
	 * This name is also the prefix of each service key above.
	 */
	public String getLocatorName() {
		return LOCATOR_NAME;
	}

	public static LocationProviderManager getLocationProviderManager() throws LocatorException {
		// If the object stored under this key does not implement LocationProviderManager, this
		// cast throws ClassCastException; the other getters cast the same way.
		return (LocationProviderManager) getInstance().get(LOCATION_PROVIDER_MANAGER_NAME);
	}

	public static void registerLocationProviderManager(Class clazz) {
		getInstance().register(LOCATION_PROVIDER_MANAGER_NAME, LOCATION_PROVIDER_MANAGER_DESCRIPTION, clazz);
	}
	

	public static ConnectionManager getConnectionManager() throws LocatorException {
		return (ConnectionManager) getInstance().get(CONNECTION_MANAGER_NAME);
	}

	public static void registerConnectionManager(Class clazz) {
		getInstance().register(CONNECTION_MANAGER_NAME, CONNECTION_MANAGER_DESCRIPTION, clazz);
	}
	
	public static LandmarkStore getLandmarkStore() throws LocatorException {
		return (LandmarkStore) getInstance().get(LANDMARK_STORE_NAME);
	}

	public static void registerLandmarkStore(Class clazz) {
		getInstance().register(LANDMARK_STORE_NAME, LANDMARK_STORE_DESCRIPTION, clazz);
	}

	public static TrackStore getTrackStore() throws LocatorException {
		return (TrackStore) getInstance().get(TRACK_STORE_NAME);
	}

	public static void registerTrackStore(Class clazz) {
		getInstance().register(TRACK_STORE_NAME, TRACK_STORE_DESCRIPTION, clazz);
	}


}
