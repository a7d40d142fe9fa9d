/*
 * Stand-in for the maker's library base class (org.solvelin.tools.location), which can't be had:
 * the two start-up steps that subclasses extend.
 */
package org.solvelin.tools.location;

public class BaseLibrary {

	public void initialize() {
	}

	public void postInitialize() {
	}
}
