package org.solvelin.location;

/**
 * An exception in the location API.
 */

public class LocationException extends Exception {
    
    /**
     * Constructs an instance of <code>LocationException</code>
     * with the specified detail message.
     * @param msg the detail message.
     */
	public LocationException(String msg) 
	{
        // The message is passed unchanged to Exception and is what getMessage returns.
        super(msg);
    }
    
	/**
     * Constructs an instance of <code>LocationException</code>
     * without a detail message.
     */	
	public LocationException() 
	{
    	super();
	}
}
