/*
 * Connects to a gpsd server over TCP and feeds its output to the sentence handling of
 * AbstractGpsdDaemon. The constructor may first launch a local gpsd process, then opens an
 * optional log file. When start is true, it also opens the socket, sends a WATCH request asking
 * for JSON reports, and hands the socket input and the log stream to a BufferedStreamReader bound
 * to this daemon. Failures while connecting close whatever was opened and surface as a
 * LocationException; end() closes everything and must come last.
 */
package org.solvelin.location.gpsd;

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
import org.solvelin.location.comm.BufferedStreamReader;

public class GpsdDaemon extends AbstractGpsdDaemon {
	
	private InputStream in = null;
	private OutputStream out = null;
	private OutputStream gpsdOut = null;
	private Socket client = null;
	
	private static Logger logger = Logger.getLogger(GpsdDaemon.class);
	
	public GpsdDaemon(LocationBackendListener listener,
			String gpsdHost,
			int gpsdPort,
			String gpsdParams,
			String logFileName,
			boolean start) throws LocationException {
		
		super(listener);
		
		// Only a parameter string longer than one character launches gpsd, so null, empty or
		// single-character strings skip it.
		if(gpsdParams != null && gpsdParams.length() > 1)
			startGpsd(gpsdParams);
		
		try {
			
			// A null host or port -1 means no connection settings were given, and no socket is
			// attempted.
			if (gpsdHost == null || gpsdPort == -1) {
				throw new LocationException("GPSd connection unavailable");
			}

			try {
				if (logFileName != null) {
					out = new FileOutputStream(logFileName);
				}
			} catch (FileNotFoundException e) {
				logger.error("Could not create log file: "+logFileName);
				out = null;
			}
			if (start) {
				// Opening the socket can fail with UnknownHostException or IOException; both are
				// handled below after closing what was opened.
				client = new Socket(gpsdHost,gpsdPort);
				in  = client.getInputStream();
				gpsdOut = client.getOutputStream();
				OutputStreamWriter oSW = new OutputStreamWriter( gpsdOut );
				InputStreamReader i = new InputStreamReader(in);
				StringBuffer  sb = new StringBuffer();
				// gpsd greets with a VERSION report and streams its JSON reports after ?WATCH.
				oSW.write( "?WATCH={\"enable\":true,\"json\":true};\n" );
				oSW.flush();
				
				new BufferedStreamReader(this,in,out,4);
			}
			
		} catch (UnknownHostException e) {
			closeOpened();
			throw new LocationException("Unknown host "+gpsdHost);
		} catch (IOException e) {
			closeOpened();
			throw new LocationException("IOException while trying to open gpsd at "+gpsdHost+":"+gpsdPort);
		}
		if (logger.isDebugEnabled()) {
			logger.debug("Client GpsdNMEADaemon open at "+gpsdHost+":"+gpsdPort);
		}
	}
	
	/**
	 * Closes the socket, which also closes its streams, and then the log file; each close ignores
	 * its own failure so the second still runs.
	 */
	private void closeOpened() {
		try { if (client != null) client.close(); } catch (IOException e) { }
		try { if (out != null) out.close(); } catch (IOException e) { }
	}
	
	/**
	 * Runs gpsd with the given arguments appended after a space; a launch failure is only printed
	 * and the constructor goes on to connect.
	 */
	private void startGpsd(String gpsdParams) {	
		try {
			Runtime.getRuntime().exec("gpsd "+gpsdParams);
		} catch (IOException e) {
			System.out.println(e.getMessage());
		}
	}
	
	/**
	 * Closes all open resources. Should be called always at the end
	 */
	public void end() {
		// All closes share one try, so the first IOException skips the rest; super.end() runs
		// either way.
		try {
			if (client != null) {
				client.close();
			}
			if (in != null) {
				in.close();
			}
			if (gpsdOut != null) {
				gpsdOut.close();
			}
			if (out != null) {
				out.flush();
				out.close();
			}
		} catch (IOException e) {
		}
		super.end();
	}
	


}
