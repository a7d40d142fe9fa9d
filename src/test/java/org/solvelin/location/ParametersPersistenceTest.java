/*
 * Round-trips file NMEA parameters through the tools persistence manager. State is taken from a
 * filled-in object and saved to an in-memory stream. It is then loaded back and applied to a fresh
 * object, which must match field by field. The log file name is never set and must come back null.
 */
package org.solvelin.location;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.solvelin.location.nmea.FileNmeaParameters;
import org.solvelin.location.sirf.BtSirfParameters;
import org.solvelin.location.sirf.FileSirfParameters;
import org.solvelin.tools.ToolsLocator;
import org.solvelin.tools.persistence.PersistenceManager;

public class ParametersPersistenceTest {

	@Test
	public void parametersSavedAndLoadedBack() throws Exception {
		// The NMEA parameters register the managers again between the two SiRF ones.
		new BtSirfParameters();
		FileNmeaParameters params = new FileNmeaParameters();
		FileSirfParameters sirf = new FileSirfParameters();
		// Fresh SiRF file parameters start with an update interval of 0.
		assertEquals(0, sirf.getUpdateMillis());

		params.setFileName("log.nmea");
		params.setUpdateMillis(250);
		params.setDecoders(new ArrayList(Arrays.asList(new String[] {"GGA", "RMC"})));
		assertTrue(params.isValid());
		PersistenceManager manager = ToolsLocator.getPersistenceManager();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// State is written to a byte array, so no file is involved.
		manager.saveState(manager.getState(params), out);

		FileNmeaParameters loaded = new FileNmeaParameters();
		// loadState parses the saved bytes, and loadFromState copies the result into the new
		// object.
		loaded.loadFromState(manager.loadState(new ByteArrayInputStream(out.toByteArray())));
		assertEquals("log.nmea", loaded.getFileName());
		assertEquals(250, loaded.getUpdateMillis());
		assertNull(loaded.getLogFileName());
		assertEquals(Arrays.asList(new String[] {"GGA", "RMC"}), loaded.getDecoders());
	}
}
