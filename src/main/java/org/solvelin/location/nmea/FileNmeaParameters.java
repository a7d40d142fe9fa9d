/*
 * Describes a replayed NMEA file. Its definition adds a mandatory file name and a pause in
 * milliseconds to the NMEA parameter definition it extends, and the getters and setters reach both
 * fields by name. The definition is registered on first construction and kept in this class's own
 * static field. isValid accepts a configuration only when it has a file name and a non-negative
 * pause.
 */
package org.solvelin.location.nmea;

import org.solvelin.location.comm.FileConnectionParameters;
import org.solvelin.tools.ToolsLocator;
import org.solvelin.tools.dynobject.DelegatedDynObject;
import org.solvelin.tools.dynobject.DynClass;
import org.solvelin.tools.dynobject.DynObjectManager;

/**
 * Parameters of the NMEA file location provider: the NMEA file to replay and the pause between
 * cycles.
 */
public class FileNmeaParameters extends AbstractNmeaParameters
        implements FileConnectionParameters {

    public final static String DYNCLASS_NAME = FileNmeaParameters.class.getSimpleName();
    protected final static String FIELD_FILE_NAME = "file_name";
    protected final static String FIELD_UPDATE_MILLIS = "update_millis";

    protected static DynClass DYNCLASS = null;
    private DelegatedDynObject delegatedDynObject;

    /**
     * The parent constructor runs first and registers AbstractNmeaParameters, which the extend
     * call below needs.
     */
    public FileNmeaParameters() {
        if (DYNCLASS == null) {
            DYNCLASS = registerDynClass();
        }
        DynObjectManager man = ToolsLocator.getDynObjectManager();
        this.delegatedDynObject = (DelegatedDynObject) man.createDynObject(DYNCLASS);
    }

    private DynClass registerDynClass() {
        DynObjectManager man = ToolsLocator.getDynObjectManager();
        DynClass dynClass = man.add(DYNCLASS_NAME);
        // Extending by name pulls the fields of AbstractNmeaParameters' definition into this one,
        // so that name must already be registered with the manager.
        dynClass.extend(AbstractNmeaParameters.DYNCLASS_NAME);
        dynClass.addDynFieldString(FIELD_FILE_NAME)
            .setDescription("NMEA File name")
            .setMandatory(true);
        // Declared with a default of 0, so if the default is applied, a configuration that only
        // names a file passes isValid.
        dynClass.addDynFieldInt(FIELD_UPDATE_MILLIS)
            .setDescription("Update milliseconds")
            .setMandatory(true)
            .setDefaultFieldValue(new Integer(0));
        return dynClass;
    }

    protected DelegatedDynObject getDelegatedDynObject() {
        return this.delegatedDynObject;
    }

    public String getLocationProviderDescription() {
        return FileNmeaLocationProvider.DESCRIPTION;
    }

    public String getLocationProviderName() {
        return FileNmeaLocationProvider.NAME;
    }

    /**
     * Example: file name "track.nmea" with pause 500 is valid. The same file with pause -1, or any
     * pause with no file name, is not.
     */
    public boolean isValid() {
        return getFileName() != null && getUpdateMillis() >= 0;
    }

    public String getFileName() {
        return (String) getDynValue(FIELD_FILE_NAME);
    }

    public void setFileName(String fileName) {
        setDynValue(FIELD_FILE_NAME, fileName);
    }

    public int getUpdateMillis() {
        return ((Integer) getDynValue(FIELD_UPDATE_MILLIS)).intValue();
    }

    public void setUpdateMillis(int updateMillis) {
        setDynValue(FIELD_UPDATE_MILLIS, new Integer(updateMillis));
    }
}
