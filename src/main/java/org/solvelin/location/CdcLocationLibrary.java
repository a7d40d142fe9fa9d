/*
 * Library setup that registers the CDC implementations of the location provider manager and the
 * connection manager with LocationLocator.
 */
package org.solvelin.location;

import org.solvelin.location.comm.CdcConnectionManager;
import org.solvelin.tools.library.AbstractLibrary;
import org.solvelin.tools.library.LibraryException;

public class CdcLocationLibrary extends AbstractLibrary {


	protected void doInitialize() throws LibraryException {
		LocationLocator
        .registerLocationProviderManager(CdcLocationProviderManager.class);
		LocationLocator
        .registerConnectionManager(CdcConnectionManager.class);
	}


	/**
	 * Nothing further to do here; all registration happens in doInitialize.
	 */
	protected void doPostInitialize() throws LibraryException {
	}

}
