package org.solvelin.location.comm;

import org.apache.log4j.Logger;
import org.solvelin.location.utils.StringUtils;

/**
 * Factory for the creation of connection objects
 * 
 * 
 */
public class ConnectionSettingsFactory {

    private static Logger logger = Logger.getLogger(ConnectionSettingsFactory.class);
    
    /**
     * Returns an instance of ConnectionSettings that corresponds to the given connection string
     * 
     * @param connString Connection string
     * @return An instance of one of the classes derived from ConnectionSetting that matches
     * the connection string.
     */
    public static ConnectionSettings getInstance(String connString) {
        
        // Only the "file" type creates an instance. For comm, http, bttspp and unknown types ret
        // stays null.
        ConnectionSettings ret = null;

        String [] params = StringUtils.splitString(connString, ";");
        String type;
        String target;

        for (int i = 0 ; i < params.length ; i++) {

            if ( i == 0 ) {
                //The first token represents the physical connection type and the target device 
                String [] key_value = StringUtils.splitString(params[i], "://");
                type = key_value[0];
                target = key_value[1];
                if (type.compareTo("file") == 0) {
                    ret = new FileConnectionSettings(target);
                    if (logger.isDebugEnabled()) {
                        logger.debug("Connection string processed as file connection");
                        logger.debug("Connection target: " + target);
                    }
                } else if (type.compareTo("comm") == 0) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("Connection string processed as comm connection");
                        logger.debug("Connection target: " + target);
                    }
                } else if (type.compareTo("http") == 0) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("Connection string processed as socket connection");
                        logger.debug("Connection target: " + target);
                    }
                } else if (type.compareTo("bttspp") == 0) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("Connection string processed as bluetooth connection");
                        logger.debug("Connection target: " + target);
                    }
                }
            } else if (ret != null) {
                //The rest of tokens represents connection specific parameters; those of the
                //connection types without settings are skipped
                String [] key_value = StringUtils.splitString(params[i], "=");
                // Parameters are applied in order, so a repeated key keeps its last value.
                ret.setProperty(key_value[0], key_value[1]);
                if (logger.isDebugEnabled()) {
                    logger.debug("Connection parameter: " + key_value[0] + "=" + key_value[1]);
                }
            }
        }

        return ret;
    }
}
