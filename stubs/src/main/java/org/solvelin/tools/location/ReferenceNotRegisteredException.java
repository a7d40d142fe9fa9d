/*
 * Stand-in for the maker's exception for a name that no class is registered under
 * (org.solvelin.tools.location), which can't be had.
 */
package org.solvelin.tools.location;

public class ReferenceNotRegisteredException extends LocatorException {

	public ReferenceNotRegisteredException(String name, AbstractLocator locator) {
		super("Nothing registered under " + name + " in " + locator.getLocatorName());
	}
}
