/*
 * Keeps SIRF provider settings in a dynamic object whose class is registered once with the
 * DynObjectManager from ToolsLocator. The getters and setters reach named fields through
 * getDynValue and setDynValue inherited from AbstractDataParameters. A subclass constructor runs
 * this constructor first, so this base class is registered before the subclass extends it by name.
 */
package org.solvelin.location.sirf;

import org.solvelin.fmap.dal.spi.AbstractDataParameters;
import org.solvelin.location.LocationProviderParameters;
import org.solvelin.tools.ToolsLocator;
import org.solvelin.tools.dynobject.DelegatedDynObject;
import org.solvelin.tools.dynobject.DynClass;
import org.solvelin.tools.dynobject.DynObjectManager;

/**
 * Base class for SIRF location provider parameters.
 * The values are stored in a DynObject and accessed
 * through setters/getters.
 * 
 */

public abstract class AbstractSirfParameters extends AbstractDataParameters implements
		LocationProviderParameters {
    public final static String DYNCLASS_NAME = AbstractSirfParameters.class.getSimpleName();
    protected final static String FIELD_LOG_FILE_NAME = "log_file_name";
    
    
    /**
     * Null until the first instance is built, then shared by every later instance.
     */
    protected static DynClass DYNCLASS = null;
    private DelegatedDynObject delegatedDynObject;
	
	
    public AbstractSirfParameters() {
        // Registration runs only on the first construction; later instances reuse the stored
        // class.
        if (DYNCLASS == null) {
            DYNCLASS = registerDynClass();
        }
        DynObjectManager man = ToolsLocator.getDynObjectManager();
        // Each instance gets its own dynamic object built from the shared class.
        this.delegatedDynObject = (DelegatedDynObject) man.createDynObject(DYNCLASS);
    }
    
    private DynClass registerDynClass() {
        DynObjectManager man = ToolsLocator.getDynObjectManager();
        DynClass dynClass = man.add(DYNCLASS_NAME);
        // The log file name is a mandatory string field that every SIRF subclass inherits.
        dynClass.addDynFieldString(FIELD_LOG_FILE_NAME)
            .setDescription("Log file name")
            .setMandatory(true);
        return dynClass;
    }

    protected DelegatedDynObject getDelegatedDynObject() {
        return this.delegatedDynObject;
    }
    
    public String getLogFileName(){
    	return (String)getDynValue(FIELD_LOG_FILE_NAME);
    }
    
    
    public void setLogFileName(String logFileName){
    	setDynValue(FIELD_LOG_FILE_NAME, logFileName);
    }
}
