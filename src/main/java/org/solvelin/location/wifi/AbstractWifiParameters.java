/*
 * Holds Wi-Fi provider settings, a mandatory log file name and an optional list of decoder
 * strings, in a dynamic object described by a shared class. An instance built while DYNCLASS is
 * null registers the tools managers and the dynamic class. Every instance then gets its own
 * delegated object, which the typed getters and setters read and write by field name.
 */
package org.solvelin.location.wifi;

import java.util.ArrayList;

import org.solvelin.fmap.dal.spi.AbstractDataParameters;
import org.solvelin.location.LocationProviderParameters;
import org.solvelin.tools.ToolsLocator;
import org.solvelin.tools.dataTypes.impl.DefaultDataTypesManager;
import org.solvelin.tools.dynobject.DelegatedDynObject;
import org.solvelin.tools.dynobject.DynClass;
import org.solvelin.tools.dynobject.impl.DefaultDynObjectManager;
import org.solvelin.tools.persistence.xml.XMLPersistenceManager;

public abstract class AbstractWifiParameters extends AbstractDataParameters
implements LocationProviderParameters {
	
	/* name of the registered dynamic class */
	public static final String DYNCLASS_NAME = AbstractWifiParameters.class.getSimpleName();
	
	/* parameters fields name */
	/* generic fields*/	
	protected static final String FIELD_LOG_FILE_NAME = "log_file_name";
	protected static final String FIELD_DECODERS = "decoders";
	
	
	/*internal dynobject implementation */
	 protected static DynClass DYNCLASS = null;                       
	 private DelegatedDynObject delegatedDynObject;
	 
	 


	public AbstractWifiParameters() {
		// The class lives in a static field, so later instances reuse it instead of registering it
		// again.
		if (DYNCLASS == null) {
            DYNCLASS = registerDynClass();
        }
        delegatedDynObject =
            (DelegatedDynObject) ToolsLocator.getDynObjectManager()
            .createDynObject(DYNCLASS);
	}
	

	private DynClass registerDynClass() {
		// These registrations come before add, because the next step asks ToolsLocator for the dyn
		// object manager.
		ToolsLocator.registerDynObjectManager(DefaultDynObjectManager.class);
		ToolsLocator.registerDefaultDataTypesManager(DefaultDataTypesManager.class);
		ToolsLocator.registerPersistenceManager(XMLPersistenceManager.class);
		
		 DynClass dynClass = 
	            ToolsLocator.getDynObjectManager().add(DYNCLASS_NAME);
		 dynClass.addDynFieldString(FIELD_LOG_FILE_NAME).setDescription("Log file name")
         .setMandatory(true);
		 
		 // Items are declared as strings, but getDecoders hands back the stored list as a raw
		 // ArrayList.
		 dynClass.addDynFieldList(FIELD_DECODERS).setClassOfItems(String.class).setDescription("NMEA sentence decoders")
         .setMandatory(false);

		 return dynClass;
	}


	protected DelegatedDynObject getDelegatedDynObject() {
		return delegatedDynObject;
	}
	
	public String getLogFileName() {
	    return (String) getDynValue(FIELD_LOG_FILE_NAME);
	}

	public void setLogFileName(String logFileName) {
	     setDynValue(FIELD_LOG_FILE_NAME, logFileName);
	}
	
	public ArrayList getDecoders() {
	    // A stored value that is not an ArrayList makes this cast throw ClassCastException.
	    return (ArrayList) getDynValue(FIELD_DECODERS);
	}

	public void setDecoders(ArrayList decoders) {
	     setDynValue(FIELD_DECODERS, decoders);
	}

}
