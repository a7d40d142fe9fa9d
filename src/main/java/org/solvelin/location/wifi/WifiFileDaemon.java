package org.solvelin.location.wifi;

import org.apache.log4j.Logger;
import org.solvelin.location.LocationBackendListener;
import org.solvelin.location.LocationException;
import org.solvelin.location.comm.WifiReader;

/**
 * 802.11 location provider daemon that processes the data read
 * from a file.
 * 
 */
public class WifiFileDaemon extends AbstractWifiDaemon {

    /**
     * This object reads the data from a file and calls
     * {@link #processLine} method with each character line read.
     */
    private WifiReader reader = null;

    /**
     * This constant provide the number of millis to sleep after read one line.
     * The value 0 indica to not sleep.
     */
    private final int updateMillis;

    /**
     * This constant indicate the name of the file to read the data
     */
    private final String wifiFileName;

    /**
     * This constant declare a Logger for errors and debug at the locationprovider.
     */
    private static Logger logger =
            Logger.getLogger(WifiFileDaemon.class);

    /**
     * This cosntructor declatate expressly a WifiFileDaemon giving the file
     * <code>wifiFileName</code> to read, the millisseconds between read a line
     * and a log  file to errors and logs
     * @param listener to use
     * @param wifiFileName to read
     * @param updateMillis number of millis to sleep tater read one line
     * @param logFileName log file
     * @param start whether to start reading
     */
    public WifiFileDaemon(LocationBackendListener listener,
            String wifiFileName,
            int updateMillis,
            String logFileName,
            boolean start) throws LocationException {
        super(listener);
        this.wifiFileName = wifiFileName;
        // Unlike WifiDaemon, 0 is accepted here. Both 0 and negative values mean no sleep.
        this.updateMillis = updateMillis;
        // Only null is checked here. Whether the file exists is left to the reader.
        if (this.wifiFileName == null) {
            throw new LocationException("NMEA file not found: "
                    + wifiFileName);
        }
        // With start false no reader is created, so nothing is read and end() does nothing.
        if (start) reader = new WifiReader(this, this.wifiFileName);
    }

   
    /**
     * Close the reader and the daemon
     * 
     */
    @Override
    public void end() {
        if (reader != null) {
            reader.end();
        }
        super.end();
    }

    /** 
     * Process a line read from the file and sleeps the configured millis
     * afterwards.
     * 
     * @param lat latitude of the point
     * @param lon longitude of the point
     * @param line line taked form the file
     */
    @Override
    public void processLine(double lat, double lon,String line) {

        super.processLine(lat, lon,line);
        // Each line is followed by updateMillis of sleep on the calling thread, which paces how
        // fast the file is replayed.
        if (updateMillis > 0) {
            try {
                Thread.sleep(updateMillis);
               
            } catch (InterruptedException e) {
                logger.error("Interrupted while sleeping: " + e.getMessage());
            }
        }
    }
}
