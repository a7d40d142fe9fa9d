package org.solvelin.location.nmea;

import org.solvelin.location.LocationException;

/**
 * Implementation of <code>LocationProvider</code> for gpsd daemons.
 */
public class GpsdNmeaLocationProvider extends AbstractNmeaLocationProvider {

    private final String gpsdHost;
    private final int gpsdPort;
    private final String gpsdParams;
    private final String logFileName;

    private static final String DEFAULT_GPSD_HOST = "localhost";

    /**
     * 2947 is the port gpsd listens on by default.
     */
    private static final int DEFAULT_GPSD_PORT = 2947;

  /**
   *  Gets a provider that talks to a gpsd daemon.
   *
   * @param gpsdHost  name of the host to which to connect to get
   * raw NMEA information
   * @param gpsdPort port number where gpsd is listening
   * @param gpsdParams parameters for gpsd daemon (null to avoid running a new instance of gpsd)
   * @param logFileName log file into which the raw NMEA messages will be saved
   */
    public GpsdNmeaLocationProvider(String gpsdHost, int gpsdPort, String gpsdParams, String logFileName) throws LocationException {
        super();
        // All fields must be set before startBackend, which reads them to build the daemon.
        this.gpsdHost = gpsdHost;
        this.gpsdPort = gpsdPort;
        this.gpsdParams = gpsdParams;
        this.logFileName = logFileName;
        startBackend();
    }

  /**
   *  Gets a provider that talks to a gpsd daemon.
   *
   * @param gpsdHost  name of the host to which to connect to get
   * raw NMEA information
   * @param gpsdPort port number where gpsd is listening
   * @param logFileName log file into which the raw NMEA messages will be saved
   */
    public GpsdNmeaLocationProvider(String gpsdHost, int gpsdPort, String logFileName) throws LocationException {
        // A null gpsdParams means no local gpsd process is started.
        this(gpsdHost, gpsdPort, null, logFileName);
    }

  /**
   *  Gets a provider that talks to a gpsd daemon.
   *
   * @param gpsdHost  name of the host to which to connect to get
   * raw NMEA information
   * @param gpsdPort port number where gpsd is listening
   */
    public GpsdNmeaLocationProvider(String gpsdHost, int gpsdPort) throws LocationException {
        this(gpsdHost, gpsdPort, null, null);
    }

  /**
   *  Gets a provider that talks to a gpsd daemon.
   *
   * @param gpsdHost  name of the host to which to connect to get
   * raw NMEA information
   */
    public GpsdNmeaLocationProvider(String gpsdHost) throws LocationException {
        this(gpsdHost, DEFAULT_GPSD_PORT, null, null);
    }
    /**
     * Gets a provider that talks to a gpsd daemon located in current machine.
     */
    public GpsdNmeaLocationProvider() throws LocationException {
        // Connects to a gpsd already running on this machine; none is launched.
        this(DEFAULT_GPSD_HOST, DEFAULT_GPSD_PORT, null, null);
    }

    protected void startBackend() throws LocationException {
        // Repeated calls keep the existing daemon, so only one connection is opened.
        if (daemon != null) {
            return;
        }

        daemon = new GpsdNmeaDaemon(this, gpsdHost, gpsdPort, gpsdParams, logFileName);
    }

}
