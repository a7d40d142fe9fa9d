/*
 * Checked exception for track errors, with an optional message.
 */
package org.solvelin.location;

public class TrackException extends Exception {
    
    
    public TrackException() {
        super();
    }
    
    
    public TrackException(String msg) {
        super(msg);
    }
}
