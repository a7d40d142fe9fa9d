package org.solvelin.location;

/**
 * Implementation of the interface for the data providers to notify the location providers when a new location is obtained.
 */
public interface LocationBackendListener {

	/**
	 * Data providers push values through these calls; the state arrives as a raw int.
	 */
	public void updateLocation (Location location);
	
	public void updateState (int state);

	public void updateProperty (String property, Object value);
}
