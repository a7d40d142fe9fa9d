/*
 * Parameters for the Bluetooth SIRF provider. They add a mandatory device address field to a
 * dynamic class that extends the base SIRF class by name, so the log file name field is inherited.
 * Name and description come from the provider's constants. isValid accepts only an address of
 * exactly twelve hexadecimal digits.
 */
package org.solvelin.location.sirf;

import java.util.regex.Pattern;

import org.solvelin.location.comm.BtConnectionParameters;
import org.solvelin.tools.ToolsLocator;
import org.solvelin.tools.dynobject.DelegatedDynObject;
import org.solvelin.tools.dynobject.DynClass;
import org.solvelin.tools.dynobject.DynObjectManager;

public class BtSirfParameters extends AbstractSirfParameters
        implements BtConnectionParameters {
    public final static String DYNCLASS_NAME = BtSirfParameters.class.getSimpleName();
    protected final static String FIELD_DEVICE_ADDRESS = "device_address";
    
    
    protected static DynClass DYNCLASS = null;
    private DelegatedDynObject delegatedDynObject;

    public BtSirfParameters() {
        if (DYNCLASS == null) {
            DYNCLASS = registerDynClass();
        }
        DynObjectManager man = ToolsLocator.getDynObjectManager();
        this.delegatedDynObject = (DelegatedDynObject) man.createDynObject(DYNCLASS);
    }
    
    private DynClass registerDynClass() {
        DynObjectManager man = ToolsLocator.getDynObjectManager();
        DynClass dynClass = man.add(DYNCLASS_NAME);
        // Extending by name works only because the base class was registered by the super
        // constructor, which runs before this method.
        dynClass.extend(AbstractSirfParameters.DYNCLASS_NAME);
        dynClass.addDynFieldString(FIELD_DEVICE_ADDRESS)
            .setDescription("Device address")
            .setMandatory(true);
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
		return BtSirfLocationProvider.DESCRIPTION;
	}

    /**
     * @inheritDoc
     */
	public String getLocationProviderName() {
		return BtSirfLocationProvider.NAME;
	}
	
    /**
     * @inheritDoc
     */
	public boolean isValid() {
		String addr = getDeviceAdress();
		if (addr ==null)
		{
			return false;
		}
		
		// Pattern.matches tests the whole string. "0123456789AB" passes. The same digits with
		// colon separators fail, and so does an address of eleven digits.
		if (Pattern.matches("[0-9a-fA-F]{12}", addr))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * The provider's configure reads the address through this getter, spelled as it stands.
	 */
	public String getDeviceAdress(){
		return (String)getDynValue(FIELD_DEVICE_ADDRESS);
	}
    
    
    public void setDeviceAddress(String deviceAddress){
    	setDynValue(FIELD_DEVICE_ADDRESS,deviceAddress);
    }
}
