package org.solvelin.mobile.location.tracklog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Storage of tracklogs in CSV format.
 */
public class CSVTracklogger implements Tracklogger {
	
	// cantidades minimas de datos para realizar el flush de escritura
	private static final int FLUSHING_MIN_MILLISECONDS = 60000;
	/**
	 * A flush happens when more than 20 lines were written or more than 60 s passed since the last
	 * flush. Both checks run only when a line is written.
	 */
	private static final long FLUSHING_MIN_LINES = 20;
	
	// cabecera CSV
	public static final String CSV_TRACKLOG_HEADER = "Time;Lat;Lon;Ele;Name;Desc;Type;Sym;Links"; 
	
	// ficheros de entrada/salida
	private PrintWriter writer = null;
	private File file = null;
	
	// contador de lineas para realizar el flush de escritura
	private int linesWritten = 0;
	
	// millisegundos ultima escritura de datos (flush)
	private long lastFlushing;
	
	// instancia logger
	private static Logger logger = Logger.getLogger(org.solvelin.mobile.location.tracklog.CSVTracklogger.class);
	
	
	/**
	  * To open a new tracklog file to store data.  If the file already exists, then it
	  * ends to write data to the end of the file.
	  * 
	  * @param _path path to the tracklog file.
	  * @throws IOException if the file can't be opened
	  */
	public void open(String _path) throws IOException {
		file = new File(_path); 
		// The file is opened in append mode. Every open writes the header again, so reopening an
		// existing file leaves a header line between older rows.
		writer = new PrintWriter(new FileWriter(file, true));
		logger.debug("CSVTracklogger - Tracklog open in " + _path);
		
		// write CSV header
		logger.debug("CSVTracklogger - Writing CSV header");
		writer.println(CSV_TRACKLOG_HEADER);
	}
	
	
	/**
	 * To close current opened tracklog file.
	 * 
	 */
	public void close() {
		logger.debug("CSVTracklogger - Flushing buffer");
		// The logger must be open. Afterwards the writer is null and every other method needs open
		// again.
		writer.flush();
		if (writer != null) writer.close();
		writer = null;
		logger.debug("CSVTracklogger - Tracklog closed");
	}
	
	
	/**
	  * Starts a new tracking section. It's convenient to call this method when a
	  * user open tracking mode.
	  */
	public void start() {
		linesWritten = 0;
		// lastFlushing is 0 until start runs, so a write before start always meets the 60 s
		// condition and flushes.
		lastFlushing = new Date().getTime();
	}
	
	
	/**
	  * Ends an open tracking section.
	  * It's convenient to call this method when a user close tracking mode.
	  */
	public void stop() {
		logger.debug("CSVTracklogger - Flushing buffer");
    writer.flush();
	} 
	
	
	/**
	  * To remove all stored tracking data.
	  * @throws IOException if the physical file is not deleted.
	  */
	public void clear() throws IOException {
		logger.debug("CSVTracklogger - Clearing tracklog");
		// The file is deleted and opened anew, so that the points stored from now on are kept.
		writer.close();
		file.delete();
		open(file.getPath());
	}
	
	
	/**
	 * Permite almacenar una trackpoint en un tracklogger.
	 * Especificas del formato de tracklogger en la implementacion de esta interface
	 * 
	 * @param _trkpt Trackpoint.
	 */
	public void storeTrackpoint(Trackpoint _trkpt) {
		logger.debug("CSVTracklogger - Storing trackpoint");
		// Time is formatted in the default time zone, whereas GPXTracklogger uses UTC. The four
		// empty fields after the elevation keep 9 columns, matching the header.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    
		// store the trackpoint
		writer.println(sdf.format(_trkpt.getTime()) + ";" + _trkpt.getLat() + ";" + _trkpt.getLon() + ";" + _trkpt.getEle() + ";;;;;");

    // flushing buffer
		linesWritten++;
		long now = new Date().getTime();
		// The counter is raised before the check, so the 21st line since the last flush triggers
		// it.
		if (linesWritten > FLUSHING_MIN_LINES || now > lastFlushing + FLUSHING_MIN_MILLISECONDS) {
			writer.flush();
			linesWritten = 0;
			lastFlushing = now;
		}
	}
	
	
	/**
	 * To store an waypoint.
	 * 
	 * @param _wpt Waypoint.
	 */
	public void storeWaypoint(Waypoint _wpt) {
		logger.debug("CSVTracklogger - Storing waypoint");
    
		//  links
		Vector linkList = _wpt.getLinkList();
		String linkString = "";
		for (int i=0; i<linkList.size(); i++) {
      // Hrefs are joined with commas, so two links give "a,b". An empty list leaves the Links
      // column empty.
      if (! linkString.equals("")) linkString += ",";
			linkString += ((Link) linkList.elementAt(i)).getLinkHref();
		}
    
    // time
   	SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
   	
   	// store the waypoint
   	writer.println(sdf.format(_wpt.getTime()) + ";" + _wpt.getLat() + ";" + _wpt.getLon() + ";" + _wpt.getEle() + ";" + csvField(_wpt.getName()) + ";" + csvField(_wpt.getDesc()) + ";" + csvField(_wpt.getType()) + ";" + csvField(_wpt.getSym()) + ";" + csvField(linkString));
   	
    // flushing buffer
		linesWritten++;
		long now = new Date().getTime();
		if (linesWritten > FLUSHING_MIN_LINES || now > lastFlushing + FLUSHING_MIN_MILLISECONDS) {
			writer.flush();
			linesWritten = 0;
			lastFlushing = now;
    }
	}
	
	
	/**
	 * Quotes a CSV field when it contains a separator, a quote or a line break.
	 */
	private static String csvField(String _s) {
		if (_s == null || (_s.indexOf(';') < 0 && _s.indexOf('"') < 0 && _s.indexOf('\n') < 0 && _s.indexOf('\r') < 0)) return _s;
		StringBuffer sb = new StringBuffer("\"");
		for (int i = 0; i < _s.length(); i++) {
			char c = _s.charAt(i);
			if (c == '"') sb.append('"');
			sb.append(c);
		}
		return sb.append('"').toString();
	}
}
