package org.solvelin.location;

/**
 * An exception in the landmark API.
 */

public class LandmarkException extends Exception {
	
    
	/**
     * Constructs an instance of <code>LandmarkException</code>
     * with the specified detail message.
     * @param msg the detail message.
     */
	public LandmarkException(String msg) {
        // The message is passed unchanged to Exception and is what getMessage returns.
        super(msg);
    }
	
	/**
     * Constructs an instance of <code>LandmarkException</code>
     *
     */
	public LandmarkException() {
    	super();
    }
    
}
