package org.solvelin.location.nmea;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.UnknownHostException;

import org.apache.log4j.Logger;
import org.solvelin.location.LocationBackendListener;
import org.solvelin.location.LocationException;
import org.solvelin.location.comm.BufferedStreamReader2;

/**
 * Nmea daemon that connects to a GPSD daemon.
 *
 */
public class GpsdNmeaDaemon extends AbstractNmeaDaemon {

    private BufferedStreamReader2 reader = null;

    private InputStream inputStream = null;
    private OutputStream outputStream = null;
    private OutputStream gpsdOutputStream = null;
    private Socket client = null;

    private static Logger logger =
        Logger.getLogger(GpsdNmeaDaemon.class);



  /**
   *  Creates a GpsdNmeaDeamon object and connects it to the indicated
   *  GPS daemon.
   *
   * @param listener LocationBackendListener to inform of incoming events
   * @param gpsdHost local or remote machine where gpsd is running
   * @param gpsdPort port where gpsd is listening
   * @param gpsdParams parameters for gpsd daemon (null to avoid running)
   * @param logFileName log file into which the raw NMEA messages will be saved
   */
    public GpsdNmeaDaemon(
            LocationBackendListener listener,
            String gpsdHost,
            int gpsdPort,
            String gpsdParams, 
            String logFileName)
            throws LocationException {

      super(listener, null);

      // A string of one character or less is treated like null, and no gpsd process is launched.
      if (gpsdParams != null && gpsdParams.length() > 1) {
        startGpsd(gpsdParams);
      }

      try {
        client = new Socket(gpsdHost, gpsdPort);
        inputStream = client.getInputStream();
        gpsdOutputStream = client.getOutputStream();

        OutputStreamWriter out = new OutputStreamWriter(gpsdOutputStream);
        InputStreamReader in = new InputStreamReader(inputStream);

        // flush connection
        int data;
        StringBuffer ans = new StringBuffer();
        // The daemon greets the client with a line ending in '\r\n'. End of stream also stops
        // the read.
        while((data = in.read()) != '\r' && data != -1){
          ans.append((char) data);
        }
        // throw exception if the greeting is not gpsd's VERSION report
        if (!new String(ans).startsWith("{\"class\":\"VERSION\"")) {
          closeClient();
          throw new LocationException("Not a gpsd daemon at " + gpsdHost + ":" + gpsdPort);
        }
        // ask for the NMEA sentences
        String gpsdCmd = "?WATCH={\"enable\":true,\"nmea\":true};\n";
        out.write(gpsdCmd);
        out.flush();

        // now we should be flushed out
        while ((data = in.read()) != '\r' && data != -1);

        // open the new output stream
        try {
          // A missing or unopenable log file is not fatal. The reader then gets a null log stream
          // and nothing is logged.
          if (logFileName != null) {
            outputStream = new FileOutputStream(logFileName);
          }
        }
        catch (FileNotFoundException e) {
            logger.error("Could not create log file: " + logFileName);
            outputStream = null;
        }

        // set up reader
        reader = new BufferedStreamReader2(this, inputStream, outputStream, 1);

      }
      catch (UnknownHostException e) {
        throw new LocationException("Unknown host " + gpsdHost);
      }
      catch (IOException e) {
        closeClient();
        throw new LocationException("IOException while trying to open gpsd at " +
                                     gpsdHost + ":" + gpsdPort);
      }

      if (logger.isDebugEnabled()) {
        logger.debug("Client GpsdNMEADaemon open at " + gpsdHost + ":" +
                      gpsdPort);
      }

    }
    /**
     * Closes the gpsd socket, and with it its streams, ignoring close errors.
     */
    private void closeClient() {
      try {
        if (client != null) {
          client.close();
        }
      } catch (IOException e) {
      }
    }

    /**
     * Start a gpsd process in current machine
     * @param params parameters passed to the gpsd command
     */
    private void startGpsd(String params) {
      try {
        // exec splits this command line on whitespace, with no shell quoting, and returns without
        // waiting for the process.
        Runtime.getRuntime().exec("gpsd " + params);
      } catch(IOException e) {
        System.out.println(e.getMessage());
      }
    }
    
    /**
     * Gets called by underlying <code>BufferedStreamReader</code> when
     * it stops reading.
     */
    public void readerClosed() {
        // The socket streams are closed before the socket, and the log stream is flushed and
        // closed last. Close errors are ignored, so super.readerClosed always runs.
        try {
            if (client != null) {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (gpsdOutputStream != null) {
                    gpsdOutputStream.close();
                }
                client.close();
            }
            if (outputStream != null) {
                outputStream.flush();
                outputStream.close();
            }
        } catch (IOException ioe) {
            
        }
        // The reader has ended by itself: end() must not wait for it on its own thread.
        reader = null;
        super.readerClosed();
    }

    public void end() {
        if (reader != null) {
            reader.end();
        }
        super.end();
    }

}
