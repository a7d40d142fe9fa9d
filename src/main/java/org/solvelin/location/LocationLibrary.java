/*
 * Checks, once the base library has finished its own post-initialization, that a location provider
 * manager is registered with LocationLocator, and stops startup with
 * ReferenceNotRegisteredException if none is.
 */
package org.solvelin.location;

import org.solvelin.tools.location.BaseLibrary;
import org.solvelin.tools.location.ReferenceNotRegisteredException;

public class LocationLibrary extends BaseLibrary {

	public void postInitialize() {
		super.postInitialize();

		LocationProviderManager locationProviderManager = LocationLocator.getLocationProviderManager();
		if(locationProviderManager==null) {
			throw new ReferenceNotRegisteredException(LocationLocator.LOCATION_PROVIDER_MANAGER_NAME, LocationLocator.getInstance());
		}
	}
}
