/*
 * Declares how landmarks move between a LandmarkStore and a stream: import returns a count, export
 * writes an array or a whole store, and abort stops a running transfer.
 */
package org.solvelin.location;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Imports landmarks into a landmark store from an exchange format, and exports them to it.
 */
public interface ExchangeFormatHandler {

	public int importLandmarks(InputStream input, LandmarkStore store,
			String category, boolean ignoreIdentifiers) throws SecurityException, IOException,
			InterruptedException, LandmarkException, NullPointerException;

	public void exportLandmarks(Landmark[] landmarks, String category, OutputStream output)
		throws IOException, InterruptedException, NullPointerException, IllegalArgumentException;

	public void exportAllLandmarks(LandmarkStore store, String category,
								OutputStream output)
							throws IOException, InterruptedException, NullPointerException;

	/**
	 * The CSV implementation answers abort by throwing InterruptedException from the running call.
	 */
	public void abort();

}
