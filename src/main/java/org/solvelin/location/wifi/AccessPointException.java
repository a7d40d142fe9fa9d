package org.solvelin.location.wifi;

/**
 *  Thrown when an error with Access Point occured
 *  
 */
public class AccessPointException extends Exception {
	
	/**
	 * Fixed serial version, because Exception is Serializable.
	 */
	private static final long serialVersionUID = 1L;
	
	public AccessPointException() {}
	
	public AccessPointException(String s) {
		super(s);
	}

}
