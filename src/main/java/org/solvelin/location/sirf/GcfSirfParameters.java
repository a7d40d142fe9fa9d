/*
 * Parameters for the serial (GCF) SIRF provider. They add a port name and a baud rate to a dynamic
 * class that extends the base SIRF class. GcfSirfDaemon uses the baud rate twice: in the "comm:"
 * connection URI, and in the PSRF100 command body whose checksum is computed from that text.
 * isValid requires a port and a positive baud rate.
 */
package org.solvelin.location.sirf;

import org.solvelin.location.comm.SerialConnectionParameters;
import org.solvelin.tools.ToolsLocator;
import org.solvelin.tools.dynobject.DelegatedDynObject;
import org.solvelin.tools.dynobject.DynClass;
import org.solvelin.tools.dynobject.DynObjectManager;

public class GcfSirfParameters extends AbstractSirfParameters
        implements SerialConnectionParameters {
    
    public final static String DYNCLASS_NAME = GcfSirfParameters.class.getSimpleName();
    protected final static String FIELD_PORT_NAME = "port_name";
    protected final static String FIELD_BAUD_RATE = "baud_rate";
    
    
    protected static DynClass DYNCLASS = null;
    private DelegatedDynObject delegatedDynObject;

    
    public GcfSirfParameters() {
        if (DYNCLASS == null) {
            DYNCLASS = registerDynClass();
        }
        DynObjectManager man = ToolsLocator.getDynObjectManager();
        this.delegatedDynObject = (DelegatedDynObject) man.createDynObject(DYNCLASS);
    }
    
    private DynClass registerDynClass() {
        DynObjectManager man = ToolsLocator.getDynObjectManager();
        DynClass dynClass = man.add(DYNCLASS_NAME);
        dynClass.extend(AbstractSirfParameters.DYNCLASS_NAME);
        dynClass.addDynFieldString(FIELD_PORT_NAME)
            .setDescription("Port name")
            .setMandatory(true);
        // The default of 0 is not a valid rate for isValid, so a real rate must be set explicitly.
        dynClass.addDynFieldInt(FIELD_BAUD_RATE)
            .setDescription("Baud rate")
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
		return GcfSirfLocationProvider.DESCRIPTION;
	}

    /**
     * @inheritDoc
     */
	public String getLocationProviderName() {
		return GcfSirfLocationProvider.NAME;
	}
	
    /**
     * @inheritDoc
     */
	public boolean isValid() {
		if( getPortName() == null )
			return false;
		
		// A rate of 0 or -9600 makes the parameters invalid; 9600 is accepted.
		if( getBaudRate() <= 0 ) {
			return false;
		}
		
		return true;
	}
	
	public String getPortName(){
		return (String)getDynValue(FIELD_PORT_NAME);
	}
    
    
    public void setPortName(String portName){
    	setDynValue(FIELD_PORT_NAME,portName);
    }

	public int getBaudRate() {
		// The stored Integer is unboxed; a null value would throw NullPointerException.
		return (Integer)getDynValue(FIELD_BAUD_RATE);
	}
	
    public void setBaudRate(int baudRate){
    	setDynValue(FIELD_BAUD_RATE,new Integer(baudRate));
    }
}
