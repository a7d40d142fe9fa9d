/*
 * Stand-in for the maker's locator exception (org.solvelin.tools.location), which can't be had.
 */
package org.solvelin.tools.location;

public class LocatorException extends RuntimeException {

	public LocatorException(String message) {
		super(message);
	}

	public LocatorException(String message, Throwable cause) {
		super(message, cause);
	}
}
