/*
 * Adds a mandatory Bluetooth device address to the NMEA settings, in a dynamic class that extends
 * the shared one, and checks that address before use.
 */
package org.solvelin.location.nmea;

import java.util.regex.Pattern;

import org.solvelin.location.comm.BtConnectionParameters;
import org.solvelin.tools.ToolsLocator;
import org.solvelin.tools.dynobject.DelegatedDynObject;
import org.solvelin.tools.dynobject.DynClass;

public class BtNmeaParameters extends AbstractNmeaParameters implements
		BtConnectionParameters {

	public final static String DYNCLASS_NAME = 
		BtNmeaParameters.class.getSimpleName();

	protected static final String FIELD_DEVICE_ADDRESS = "device_address";
	
	protected static DynClass DYNCLASS = null;
	
	private DelegatedDynObject delegatedDynObject;
	
	public BtNmeaParameters() {
		// The superclass constructor runs first, so the parent dynamic class already exists when
		// this one extends it at registration.
		if (DYNCLASS == null) {
			DYNCLASS = this.registerDynClass();
		}
		// This object, not the one built by the superclass constructor, is what the overriding
		// getDelegatedDynObject returns.
		delegatedDynObject = (DelegatedDynObject) ToolsLocator.getDynObjectManager().createDynObject(
				 DYNCLASS);
	}

	private DynClass registerDynClass() {
		DynClass dynClass = ToolsLocator.getDynObjectManager().add(DYNCLASS_NAME);
        dynClass.extend( AbstractNmeaParameters.DYNCLASS_NAME );
		dynClass.addDynFieldString(FIELD_DEVICE_ADDRESS).setDescription("Device address").setMandatory(true);
		return dynClass;		
	}


	protected DelegatedDynObject getDelegatedDynObject() {
        return this.delegatedDynObject;
	}
	
	public String getLocationProviderDescription() {
        return "NMEA location provider using a bluetooth device as source";
	}

	public String getLocationProviderName() {
        return "Bluetooth NMEA location provider";
	}

	public boolean isValid() {
        String addr = getDeviceAdress();
		// Only twelve hex digits with no separators pass: a value such as 00AA11BB22CC is valid,
		// while 00:AA:11:BB:22:CC or a null address is not.
		if (addr != null && Pattern.matches("[0-9a-fA-F]{12}", addr)) {
			return true;
		}
		return false;
	}

	public String getDeviceAdress() {
        return (String) getDynValue(FIELD_DEVICE_ADDRESS);
	}

	public void setDeviceAddress(String deviceAdress) {
		setDynValue(FIELD_DEVICE_ADDRESS, deviceAdress);
	}
	
	
}
