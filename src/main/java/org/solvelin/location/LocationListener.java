package org.solvelin.location;

/**
 * Listens for updates to the location provider.
 */
public interface LocationListener {
	
	/**
	 * Provides a new location when the location provider requested for trackings updated the location successfully.
	 * @param provider the LocationProvider the listener has been registered to.
	 * @param location the last location updated
	 */

	public void locationUpdated(LocationProvider provider, Location location);
	
	/**
	 * Called for doing any actions necessary when the location provider changes its state.
	 * @param provider the LocationProvider the listener has been registered to
	 * @param newState The updating value for the state.
	 */
	public void providerStateChanged(LocationProvider provider, int newState);

}
