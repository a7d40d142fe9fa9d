package org.solvelin.location;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.solvelin.fmap.dal.spi.AbstractDataParameters;
import org.solvelin.tools.ToolsLocator;
import org.solvelin.tools.dynobject.DelegatedDynObject;
import org.solvelin.tools.dynobject.DynClass;
import org.solvelin.tools.persistence.PersistenceManager;
import org.solvelin.tools.persistence.PersistentState;

public class ParametersPersistenceTest {

	static class Params extends AbstractDataParameters {
		static DynClass dynClass;
		private final DelegatedDynObject values;

		Params() {
			if (dynClass == null) {
				dynClass = ToolsLocator.getDynObjectManager().add("TestParams");
				dynClass.addDynFieldString("file_name").setMandatory(true);
				dynClass.addDynFieldInt("update_millis").setDefaultFieldValue(new Integer(0));
				dynClass.addDynFieldList("decoders").setClassOfItems(String.class);
			}
			values = (DelegatedDynObject) ToolsLocator.getDynObjectManager().createDynObject(dynClass);
		}

		protected DelegatedDynObject getDelegatedDynObject() {
			return values;
		}
	}

	@Test
	public void parametersSavedAndLoadedBack() throws Exception {
		Params params = new Params();
		assertEquals(new Integer(0), params.getDynValue("update_millis"));
		params.setDynValue("file_name", "log.nmea");
		params.setDynValue("update_millis", new Integer(250));
		params.setDynValue("decoders", new ArrayList(Arrays.asList(new String[] {"GGA", "RMC"})));

		PersistenceManager manager = ToolsLocator.getPersistenceManager();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		manager.saveState(manager.getState(params), out);
		PersistentState state = manager.loadState(new ByteArrayInputStream(out.toByteArray()));

		Params loaded = new Params();
		loaded.loadFromState(state);
		assertEquals("log.nmea", loaded.getDynValue("file_name"));
		assertEquals(new Integer(250), loaded.getDynValue("update_millis"));
		assertEquals(Arrays.asList(new String[] {"GGA", "RMC"}), loaded.getDynValue("decoders"));
	}
}
