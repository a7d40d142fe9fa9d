package org.solvelin.example;

import org.solvelin.location.CdcLocationLibrary;
import org.solvelin.location.Coordinates;
import org.solvelin.location.Location;
import org.solvelin.location.LocationLibrary;
import org.solvelin.location.LocationListener;
import org.solvelin.location.LocationLocator;
import org.solvelin.location.LocationProvider;
import org.solvelin.location.LocationProviderManager;
import org.solvelin.location.simulation.SimulationLocationProvider;

/**
 * Does the host application's part: starts the location libraries, lists the registered
 * providers (after discovering the plugins in the folder given as first argument, if any), then
 * walks a simulated receiver from one point to another and prints each fix until the walk ends.
 */
public class LocationExample {

	public static void main(String[] args) throws Exception {
		CdcLocationLibrary cdcLibrary = new CdcLocationLibrary();
		LocationLibrary library = new LocationLibrary();
		cdcLibrary.initialize();
		library.initialize();
		cdcLibrary.postInitialize();
		library.postInitialize();

		LocationProviderManager manager = LocationLocator.getLocationProviderManager();
		if (args.length > 0) {
			manager.discoverPlugins(args[0]);
		}
		String[] names = manager.getLocationProviderNames();
		System.out.println("Registered providers: " + names.length);
		for (int i = 0; i < names.length; i++) {
			System.out.println("  " + names[i] + ": " + manager.getDescription(names[i]));
		}

		final Object ended = new Object();
		LocationListener listener = new LocationListener() {
			public void locationUpdated(LocationProvider provider, Location location) {
				System.out.println("Fix: " + location + " speed " + location.getSpeed()
					+ " m/s course " + location.getCourse());
			}

			public void providerStateChanged(LocationProvider provider, int newState) {
				if (newState == LocationProvider.OUT_OF_SERVICE) {
					synchronized (ended) {
						ended.notifyAll();
					}
				}
			}
		};
		// 36 km/h, one step every 500 ms, along about 60 m northwards.
		SimulationLocationProvider provider = new SimulationLocationProvider(
			new Coordinates(39.4700, -0.3760, 0f), new Coordinates(39.4705, -0.3760, 0f), 36f, 500);
		synchronized (ended) {
			provider.addLocationListener(listener, 1, 1, 1);
			ended.wait(60000);
		}
		System.out.println("Walk ended, last fix: " + provider.getLastLocation());
	}
}
