/*
 * Stand-in for the maker's library base class (org.solvelin.tools.library), which can't be had:
 * the public start-up steps run the subclass's own.
 */
package org.solvelin.tools.library;

public abstract class AbstractLibrary {

	public void initialize() throws LibraryException {
		doInitialize();
	}

	public void postInitialize() throws LibraryException {
		doPostInitialize();
	}

	protected abstract void doInitialize() throws LibraryException;

	protected abstract void doPostInitialize() throws LibraryException;
}
