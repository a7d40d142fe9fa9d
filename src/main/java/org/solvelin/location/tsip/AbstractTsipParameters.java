package org.solvelin.location.tsip;

import java.util.ArrayList;

import org.solvelin.fmap.dal.spi.AbstractDataParameters;
import org.solvelin.location.LocationProviderParameters;
import org.solvelin.tools.ToolsLocator;
import org.solvelin.tools.dynobject.DelegatedDynObject;
import org.solvelin.tools.dynobject.DynClass;

/**
 * Defines the parameters used to configure a TSIP location provider.
 * Input source: file, serial port, etc. The log for the TSIP
 * messages can be specified. A list of decoders can be provided.
 * The registration of the persistent class is made outside
 * (and could be a default one if there is not any).
 * 
 */
public abstract class AbstractTsipParameters
			extends AbstractDataParameters implements
			LocationProviderParameters {
	/**
	 * All subclasses share this DynClass name, because it comes from this class rather than the
	 * runtime class.
	 */
	public static final String DYNCLASS_NAME = AbstractTsipParameters.
			class.getSimpleName();

	/**
	 * These strings are the keys under which the values are stored. After renaming one, values
	 * saved under the old key are no longer found by the getters.
	 */
	protected static final String FIELD_LOG_FILE_NAME = "log_file_name";
	protected static final String FIELD_DECODERS = "decoders";

	protected static DynClass DYNCLASS = null;

	private DelegatedDynObject delegatedDynObject;

	public AbstractTsipParameters() {
		// The DynClass is registered once, on the first construction of any subclass, and all
		// later instances share it.
		if (DYNCLASS == null) {
			DYNCLASS = registerDynClass();
		}
		this.delegatedDynObject = (DelegatedDynObject) ToolsLocator.
			getDynObjectManager().createDynObject(DYNCLASS);
	}

	private DynClass registerDynClass() {
		DynClass dynClass = ToolsLocator.getDynObjectManager().add(
					DYNCLASS_NAME);
		dynClass.addDynFieldString(FIELD_LOG_FILE_NAME).
					setDescription("Log file name").
					setMandatory(true);
		dynClass.addDynFieldList(FIELD_DECODERS).
					setClassOfItems(String.class).
					setDescription("TSIP message decoders").
					setMandatory(false);

		return dynClass;
	}

	protected DelegatedDynObject getDelegatedDynObject() {
		return this.delegatedDynObject;
	}

	/**
	 * Returns the log file name.
	 * 
	 * @return the log file name.
	 */
	public String getLogFileName() {
		return (String) this.getDynValue(FIELD_LOG_FILE_NAME);
	}

	/**
	 * Sets the log file name.
	 * 
	 * @param logFileName
	 *            the log file name.
	 */
	public void setLogFileName(String logFileName) {
		this.setDynValue(FIELD_LOG_FILE_NAME, logFileName);
	}

	/**
	 * Returns the list of decoder class names.
	 * 
	 * @return the list of decoder class names.
	 */
	public ArrayList getDecoders() {
		return (ArrayList) this.getDynValue(FIELD_DECODERS);
	}

	/**
	 * Sets the list of decoder class names.
	 * 
	 * @param decoders
	 *            the list of decoder class names.
	 */
	public void setDecoders(ArrayList decoders) {
		this.setDynValue(FIELD_DECODERS, decoders);
	}
	
}
