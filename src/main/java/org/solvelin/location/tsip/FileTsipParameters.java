/*
 * Describes a TSIP file to replay. The registered definition extends the TSIP parameter definition
 * with a mandatory file name and a pause in milliseconds, and the accessors read and write those
 * fields by name. The definition is built once, on first construction, and each instance then
 * holds its own object created from it. isValid checks only the two fields added here.
 */
package org.solvelin.location.tsip;

import org.solvelin.location.comm.FileConnectionParameters;
import org.solvelin.tools.ToolsLocator;
import org.solvelin.tools.dynobject.DelegatedDynObject;
import org.solvelin.tools.dynobject.DynClass;
import org.solvelin.tools.dynobject.DynObjectManager;

public class FileTsipParameters extends AbstractTsipParameters
        implements FileConnectionParameters {
    
    public final static String DYNCLASS_NAME = FileTsipParameters.class.getSimpleName();
    protected final static String FIELD_FILE_NAME = "file_name";
    protected final static String FIELD_UPDATE_MILLIS = "update_millis";
    
    
    protected static DynClass DYNCLASS = null;
    private DelegatedDynObject delegatedDynObject;
	
    /**
     * The parent constructor runs first and registers AbstractTsipParameters, which the extend
     * call below needs.
     */
    public FileTsipParameters() {
        if (DYNCLASS == null) {
            DYNCLASS = registerDynClass();
        }
        DynObjectManager man = ToolsLocator.getDynObjectManager();
        this.delegatedDynObject = (DelegatedDynObject) man.createDynObject(DYNCLASS);
    }
    
    private DynClass registerDynClass() {
        DynObjectManager man = ToolsLocator.getDynObjectManager();
        DynClass dynClass = man.add(DYNCLASS_NAME);
        // Inheriting from AbstractTsipParameters' definition by name makes its fields part of this
        // one, so that name has to be registered beforehand.
        dynClass.extend(AbstractTsipParameters.DYNCLASS_NAME);
        dynClass.addDynFieldString(FIELD_FILE_NAME)
            .setDescription("TSIP File name")
            .setMandatory(true);
        dynClass.addDynFieldInt(FIELD_UPDATE_MILLIS)
        	.setDescription("Update milliseconds")
        	.setMandatory(true)
        	.setDefaultFieldValue(new Integer(0));

        return dynClass;
    }

    @Override
    protected DelegatedDynObject getDelegatedDynObject() {
        return this.delegatedDynObject;
    }
    /**
     * @inheritDoc
     */
	public String getLocationProviderDescription() {
		return FileTsipLocationProvider.DESCRIPTION;
	}

    /**
     * @inheritDoc
     */
	public String getLocationProviderName() {
		return FileTsipLocationProvider.NAME;
	}

    /**
     * @inheritDoc
     */
	public boolean isValid() {
		// The checks run in order: a missing file name fails at once, then a negative pause fails.
		// A pause of 0 with a file name set is accepted.
		if( getFileName() == null )
			return false;
		
		if( getUpdateMillis() < 0 ) {
			return false;
		}
		
		return true;
	}
	
	public String getFileName(){
		return (String)getDynValue(FIELD_FILE_NAME);
	}
    
    
    public void setFileName(String fileName){
    	setDynValue(FIELD_FILE_NAME,fileName);
    }

    public int getUpdateMillis(){
    	// Unboxes the stored Integer. setUpdateMillis always stores an Integer, which matches the
    	// int field declared in registerDynClass.
    	return (Integer)getDynValue(FIELD_UPDATE_MILLIS);
    }
    
    
    public void setUpdateMillis(int updateMillis){
    	setDynValue(FIELD_UPDATE_MILLIS,new Integer(updateMillis));
    }
}
