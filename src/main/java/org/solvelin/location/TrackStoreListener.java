/*
 * Callback told the name of a track store when that store updates.
 */
package org.solvelin.location;

public interface TrackStoreListener {

    public void trackStoreUpdated(String trackStoreName);
    
}
