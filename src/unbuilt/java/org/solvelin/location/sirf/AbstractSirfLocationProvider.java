package org.solvelin.location.sirf;

import org.solvelin.location.AbstractLocationProvider;
import org.solvelin.location.LocationException;

/**
 * Abstract superclass for SiRF based location providers.
 *
 */
public abstract class AbstractSirfLocationProvider extends AbstractLocationProvider {


    /**
     * Daemon reading data from SiRF source.
     */
    protected volatile AbstractSirfDaemon daemon = null;

    /**
     * Abstract constructor for subclasses to call.
     * @throws LocationException if an error occurs
     */
    protected AbstractSirfLocationProvider() throws LocationException {
        super();
    }

    public int getLocationMethod() {
        // Combined location method flags
        return 589825;
    }

    /**
     * A second call does nothing once the daemon has been ended and cleared. Clearing the field
     * lets a new daemon take its place.
     */
    protected void stopBackend() {
        if (daemon == null) {
            return;
        }
        daemon.end();
        daemon = null;
    }

}
