/*
 * Holds gpsd socket settings as a dynamic object. The first instance registers a dynamic class
 * that extends the base gpsd parameter class with a mandatory host and port and an optional string
 * of gpsd command-line parameters. Each instance then holds its own object of that class. Typed
 * getters and setters read and write those fields by name, and isValid accepts a set host with a
 * positive port.
 */
package org.solvelin.location.gpsd;

import org.solvelin.location.comm.SocketConnectionParameters;
import org.solvelin.tools.ToolsLocator;
import org.solvelin.tools.dynobject.DelegatedDynObject;
import org.solvelin.tools.dynobject.DynClass;

public class GpsdParameters extends AbstractGpsdParameters
    implements SocketConnectionParameters {

    public static final String DYNCLASS_NAME = GpsdParameters.class.getSimpleName();
    
    /**
     * 2947 is the port gpsd listens on by default.
     */
    public static final int DEFAULT_PORT = 2947; 
    public static final String DEFAULT_HOST = "localhost";

    protected static final String FIELD_HOST       = "host";
    protected static final String FIELD_PORT       = "port";
    protected static final String FIELD_GPSD_PARAMS = "gpsd_params";

    /**
     * Shared by all instances and filled lazily by the first constructor call; later instances
     * reuse the registered class.
     */
    protected static DynClass DYNCLASS = null;

    private DelegatedDynObject delegatedDynObject;


    public GpsdParameters() {
        if (DYNCLASS == null) {
            DYNCLASS = registerDynClass();
        }
        delegatedDynObject =
            (DelegatedDynObject) ToolsLocator.getDynObjectManager().createDynObject(DYNCLASS);
    }

    private DynClass registerDynClass() {
        DynClass dynClass = ToolsLocator.getDynObjectManager().add(DYNCLASS_NAME);
        dynClass.extend(AbstractGpsdParameters.DYNCLASS_NAME);

        dynClass.addDynFieldString(FIELD_HOST).setDescription("Host").setMandatory(true);

        // Unlike the file provider's update period, the port has no default value.
        dynClass.addDynFieldInt(FIELD_PORT).setDescription("Port").setMandatory(true);

        dynClass.addDynFieldString(FIELD_GPSD_PARAMS)
                .setDescription("Command line GPSD parameters")
                .setMandatory(false);


        return dynClass;
    }

    protected DelegatedDynObject getDelegatedDynObject() {
        return delegatedDynObject;
    }

	public String getLocationProviderDescription() {
		return GpsdLocationProvider.DESCRIPTION;
	}

	public String getLocationProviderName() {
		return GpsdLocationProvider.NAME;
	}

	/**
	 * For example, host localhost with port 2947 is valid, while port 0 or the -1 sentinel is not.
	 */
	public boolean isValid() {
		if (getHost() != null &&
				getPort() > 0) {
			return true;
		}
		return false;
	}

	public String getHost() {
		return (String) getDynValue(FIELD_HOST);
	}

	public void setHost(String host) {
		setDynValue(FIELD_HOST,host);
	}
	
	public int getPort() {
		// Casts the stored value to Integer before unboxing, so the port must have been stored as
		// an Integer.
		return ((Integer) getDynValue(FIELD_PORT)).intValue();
	}
	
	public void setPort(int port) {
		setDynValue(FIELD_PORT,new Integer(port));
	}	
	
	/**
	 * The daemon launches gpsd with this string only when it is longer than one character.
	 */
	public String getGpsdParams() {
		return (String) getDynValue(FIELD_GPSD_PARAMS);
	}
	
	public void setGpsdParams(String gpsdParams) {
		setDynValue(FIELD_GPSD_PARAMS,gpsdParams);
	}

}
