/*
 * Receives MovementProcessor's verdict on each valid location: accepted or discarded.
 */
package org.solvelin.location;

public interface MovementListener {
	void movingLocation(Location location);
	/**
	 * The reason combines MOVEMENT_FILTER_* bits; for example, distance plus speed gives 3.
	 */
	void discardedLocation(Location location, int reason); 
	
}
