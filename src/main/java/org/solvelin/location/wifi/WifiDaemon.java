package org.solvelin.location.wifi;

import org.apache.log4j.Logger;
import org.solvelin.location.LocationBackendListener;
import org.solvelin.location.LocationException;
import org.solvelin.location.comm.WifiReader;

/**
 * 802.11 location provider daemon that processes the data read
 * by a {@link WifiReader}.
 * 
 */
public class WifiDaemon extends AbstractWifiDaemon {

    /**
     * This object reads the 802.11 data and calls
     * {@link #processLine} method with each line read.
     */
    private WifiReader reader = null;

    /**
     * This constant provide the number of millis to sleep after read one line.
     * Negative values indicate to not sleep; 0 is not accepted.
     */
    private final int updateMillis;

    /**
     * This constant declare a Logger for errors and debug at the locationprovider.
     */
    private static Logger logger =
            Logger.getLogger(WifiDaemon.class);

    /**
     * This constructor declare expressly a WifiDaemon with a delay between
     * processing two consecutive lines.
     * 
     * @param listener to use
     * @param updateMillis number of millis to sleep tater read one line
     * @param logFileName name of the file to log
     * @param start whether to start reading
     */
    public WifiDaemon(LocationBackendListener listener,
            int updateMillis,
            String logFileName,
            boolean start) throws LocationException {
        super(listener);
        this.updateMillis = updateMillis;
        // 0 is refused. A negative value turns off the sleep in processLine, and a positive one
        // delays each line by that many millis.
        if (this.updateMillis == 0) {
            throw new LocationException("Invalid update millis: "
                    + updateMillis);
        }
        // With start false no reader is created, so no lines arrive and end() does nothing.
        if (start) reader = new WifiReader(this);
    }

   

    /**
     * End the Reador and the WifiDaemon
     */
    @Override
    public void end() {
        if (reader != null) {
            reader.end();
        }
        super.end();
    }

    /** 
     * Process a line and sleeps the configured millis afterwards.
     * 
     * @param lat latitude of the point
     * @param lon longitude of the point
     * @param line line read
     */
    @Override
    public void processLine(double lat, double lon, String line) {

        super.processLine(lat, lon,line);
       
        // The sleep runs on the calling thread after the superclass has handled the line. With
        // 500, each line is followed by half a second's pause.
        if (updateMillis > 0) {
            try {
               
                Thread.sleep(updateMillis);
              
            } catch (InterruptedException e) {
                // An interrupt only cuts this one sleep short. It is logged and processing goes on
                // with the next line.
                logger.error("Interrupted while sleeping: " + e.getMessage());
            }
        }
    }
}
