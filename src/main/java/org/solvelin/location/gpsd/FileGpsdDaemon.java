/*
 * Replays a file through the sentence handling of AbstractGpsdDaemon. The constructor opens the
 * file and an optional log file. When asked to start, it hands both streams to a
 * BufferedStreamReader bound to this daemon. Each sentence that reaches processLine goes to the
 * base class first; when the base class marks a cycle complete, the daemon clears the flag and
 * pauses for updateMillis, which paces the replay. end() releases the streams and must come last.
 */
package org.solvelin.location.gpsd;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;
import org.solvelin.location.LocationBackendListener;
import org.solvelin.location.LocationException;
import org.solvelin.location.comm.BufferedStreamReader;

public class FileGpsdDaemon extends AbstractGpsdDaemon {
	
	private InputStream in = null;
	private OutputStream out = null;
	/**
	 * The pause after each completed cycle, in milliseconds; zero or less means the file is read
	 * with no pause.
	 */
	private final int updateMillis;
	
	private static final long SLEEP_TIME_MILLIS_1 = 1000L; 
    private static final long SLEEP_TIME_MILLIS_2 = 3000L; 


	
	private static Logger logger = Logger.getLogger(FileGpsdDaemon.class);
	
	public FileGpsdDaemon(LocationBackendListener listener,
			String fileName,
			int updateMillis,
			String logFileName,
			boolean start) throws LocationException {
		
		super(listener,SLEEP_TIME_MILLIS_1,SLEEP_TIME_MILLIS_2);

		this.updateMillis = updateMillis;
		
		try {
			
			in  = new FileInputStream(fileName);
			// A log file that cannot be created is not fatal: the error is logged and reading goes
			// on with no copy.
			try {
				if (logFileName != null) {
					out = new FileOutputStream(logFileName);
				}
			} catch (FileNotFoundException e) {
				logger.error("Could not create log file: "+logFileName);
				out = null;
			}
			// With start false no reader is created here, but the input file stays open until
			// end().
			if (start) {
				new BufferedStreamReader(this,in,out,1);
			}
		} catch (FileNotFoundException e) {
			throw new LocationException("SIRF file not found: "+fileName);
		}
	}
	
	
	/**
	 * Closes all open resources. Should be called always at the end
	 */
	public void end() {
		try {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.flush();
				out.close();
			}
		} catch (IOException e) {
		}
		super.end();
	}

	
	
    public void processLine(String sentence) {
        super.processLine(sentence);
        // The flag is inherited and reset here so the pause happens once per cycle; with
        // updateMillis 500, each full cycle holds the calling thread for half a second.
        if (cycleCompleted) {
            cycleCompleted = false;
            if (updateMillis > 0) {
                try {
                    Thread.sleep(updateMillis);
                } catch (InterruptedException e) {
                    logger.error("Interrupted while sleeping: "+e.getMessage());
                }
            }
        }
    }	

}
