/*
 * Declares route transfer between a LandmarkStore and streams, with the same four operations and
 * exceptions as ExchangeFormatHandler, but with Route in place of Landmark.
 */
package org.solvelin.location;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Imports routes into a landmark store from an exchange format, and exports them to it.
 */
public interface ExchangeFormatHandlerRoute {

	public int importRoutes(InputStream input, LandmarkStore store,
			String category, boolean ignoreIdentifiers) throws SecurityException, IOException,
			InterruptedException, LandmarkException, NullPointerException;

	/**
	 * Unlike exportAllRoutes, this declares IllegalArgumentException, as exportLandmarks does; the
	 * CSV landmark handler throws it for an empty array.
	 */
	public void exportRoutes(Route[] routes, String category, OutputStream output)
		throws IOException, InterruptedException, NullPointerException, IllegalArgumentException;

	public void exportAllRoutes(LandmarkStore store, String category,
								OutputStream output)
							throws IOException, InterruptedException, NullPointerException;

	public void abort();

}
