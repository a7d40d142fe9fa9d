/*
 * Describes the settings of the file-based provider as a dynamic object. The first instance
 * registers a dynamic class that extends the base gpsd parameter class with a mandatory file name
 * and an update period defaulting to 0. Every instance then holds its own object of that class.
 * The typed getters and setters read and write those fields by name, and isValid accepts a set
 * file name with a non-negative period.
 */
package org.solvelin.location.gpsd;

import org.solvelin.location.comm.FileConnectionParameters;
import org.solvelin.tools.ToolsLocator;
import org.solvelin.tools.dynobject.DelegatedDynObject;
import org.solvelin.tools.dynobject.DynClass;

public class FileGpsdParameters extends AbstractGpsdParameters
    implements FileConnectionParameters {

    public static final String DYNCLASS_NAME = FileGpsdParameters.class.getSimpleName();
    
    protected static final String FIELD_FILE_NAME       = "file_name";
    protected static final String FIELD_UPDATE_MILLIS   = "update_millis";

    /**
     * Shared by all instances and filled lazily by the first constructor call.
     */
    protected static DynClass DYNCLASS = null;
    
    private DelegatedDynObject delegatedDynObject;
    
    
    public FileGpsdParameters() {
        if (DYNCLASS == null) {
            DYNCLASS = registerDynClass();
        }
        delegatedDynObject =
            (DelegatedDynObject) ToolsLocator.getDynObjectManager().createDynObject(DYNCLASS);
    }

    private DynClass registerDynClass() {
        DynClass dynClass = ToolsLocator.getDynObjectManager().add(DYNCLASS_NAME);
        dynClass.extend(AbstractGpsdParameters.DYNCLASS_NAME);
        
        // These field names are the keys the accessors below use, so renaming one here needs the
        // same change in the constants.
        dynClass.addDynFieldString(FIELD_FILE_NAME)
        	.setDescription("GPSd File name")
        	.setMandatory(true);

        dynClass.addDynFieldInt(FIELD_UPDATE_MILLIS)
        	.setDescription("Update milliseconds")
        	.setMandatory(true)
        	.setDefaultFieldValue(new Integer(0));
                
        return dynClass;
    }
    
    protected DelegatedDynObject getDelegatedDynObject() {
        return delegatedDynObject;
    }


	public String getLocationProviderDescription() {
		return FileGpsdLocationProvider.DESCRIPTION;
	}

	public String getLocationProviderName() {
		return FileGpsdLocationProvider.NAME;
	}
	
	/**
	 * A period of -1, the value the provider treats as "load saved settings", is rejected, while 0
	 * is valid and means no pause in the daemon.
	 */
	public boolean isValid() {
		if (getFileName() != null &&
				getUpdateMillis() >= 0) {
			return true;
		}
		return false;
	}

	public String getFileName() {
		return (String) getDynValue(FIELD_FILE_NAME);
	}
	
	public void setFileName(String fileName) {
		setDynValue(FIELD_FILE_NAME,fileName);
	}
	
	public int getUpdateMillis() {
		// Casts the stored value to Integer and unboxes it, so the field must hold an Integer.
		return ((Integer) getDynValue(FIELD_UPDATE_MILLIS)).intValue();
	}
	
	public void setUpdateMillis(int updateMillis) {
		setDynValue(FIELD_UPDATE_MILLIS,new Integer(updateMillis));
	}

}
