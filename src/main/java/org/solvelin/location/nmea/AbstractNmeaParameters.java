/*
 * Holds the settings shared by NMEA location providers, a log file name and a list of decoder
 * class names, as fields of a dynamic class registered once per process. Each instance gets its
 * own dynamic object of that class, and the accessors read and write its values by the field-name
 * constants.
 */
package org.solvelin.location.nmea;

import java.util.ArrayList;

import org.solvelin.fmap.dal.spi.AbstractDataParameters;
import org.solvelin.location.LocationProviderParameters;
import org.solvelin.tools.ToolsLocator;
import org.solvelin.tools.dataTypes.impl.DefaultDataTypesManager;
import org.solvelin.tools.dynobject.DelegatedDynObject;
import org.solvelin.tools.dynobject.DynClass;
import org.solvelin.tools.dynobject.impl.DefaultDynObjectManager;
import org.solvelin.tools.persistence.xml.XMLPersistenceManager;

public abstract class AbstractNmeaParameters extends AbstractDataParameters implements LocationProviderParameters {

	public final static String DYNCLASS_NAME =
		AbstractNmeaParameters.class.getSimpleName();
	
	protected static final String FIELD_LOG_FILE_NAME = "log_file_name";
    protected static final String FIELD_DECODERS = "decoders";

	protected static DynClass DYNCLASS = null;
	
	private DelegatedDynObject delegatedDynObject;
	
	public AbstractNmeaParameters() {
		// The first construction registers the dynamic class, and later ones reuse the static
		// reference.
		if (DYNCLASS == null) {
			DYNCLASS = this.registerDynClass();
		}
		delegatedDynObject =
			(DelegatedDynObject) ToolsLocator.getDynObjectManager().createDynObject(
				DYNCLASS);
	}

	private DynClass registerDynClass() {
		// The managers are registered before the class is added so that the ToolsLocator lookups
		// below and in the constructor resolve to these implementations.
		ToolsLocator.registerDynObjectManager(DefaultDynObjectManager.class);
		ToolsLocator.registerDefaultDataTypesManager(DefaultDataTypesManager.class);
		ToolsLocator.registerPersistenceManager(XMLPersistenceManager.class);
		
		DynClass dynClass = ToolsLocator.getDynObjectManager().add(
			DYNCLASS_NAME);

		dynClass.addDynFieldString(FIELD_LOG_FILE_NAME).setDescription(
			"Log file name").setMandatory(true);

		dynClass.addDynFieldList(FIELD_DECODERS).setClassOfItems(String.class).
		setDescription(
			"NMEA sentence decoders").setMandatory(
			false);

		return dynClass;
	}

	protected DelegatedDynObject getDelegatedDynObject() {
		return this.delegatedDynObject;
	}

	public String getLogFileName() {
		return (String) getDynValue(FIELD_LOG_FILE_NAME);
	}

	public void setLogFileName(String logFileName) {
		setDynValue(FIELD_LOG_FILE_NAME, logFileName);
	}

	public ArrayList getDecoders() {
		// The decoders field is optional and may be unset, so this can return null, which the
		// daemon treats like an empty list and replaces with its default decoders.
		return (ArrayList) getDynValue(FIELD_DECODERS);
	}

	public void setDecoders(ArrayList decoders) {
		setDynValue(FIELD_DECODERS, decoders);
	}

}
