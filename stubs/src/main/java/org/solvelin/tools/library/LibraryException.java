/*
 * Stand-in for the maker's library exception (org.solvelin.tools.library), which can't be had.
 */
package org.solvelin.tools.library;

public class LibraryException extends RuntimeException {

	public LibraryException(String message) {
		super(message);
	}
}
