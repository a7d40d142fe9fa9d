package org.solvelin.location;

/**
 * Listens for updates to the landmark store.
 */

public interface LandmarkStoreListener {
    
    /**
     * Called when the landmark store with the given name is updated.
     */
    public void landmarkStoreUpdated(String name);
    
}
