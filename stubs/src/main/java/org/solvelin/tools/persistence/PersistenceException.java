/*
 * Stand-in for the maker's persistence exception (org.solvelin.tools.persistence), which can't be
 * had.
 */
package org.solvelin.tools.persistence;

public class PersistenceException extends Exception {

	public PersistenceException(String message, Throwable cause) {
		super(message, cause);
	}
}
