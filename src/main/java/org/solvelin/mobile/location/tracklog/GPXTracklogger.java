package org.solvelin.mobile.location.tracklog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Storage of tracklogs in GPX format.
 */
public class GPXTracklogger implements Tracklogger {
	
  // niveles de sangra de etiquetas
	private static final int NESTING_LEVEL_ROOT = 0;
	/**
	 * Levels give the indent as pad(level). gpx has no indent, trk and wpt get 2 spaces, trkseg
	 * gets 4 and trkpt gets 6.
	 */
	private static final int NESTING_LEVEL_GPX = NESTING_LEVEL_ROOT + 0;
	private static final int NESTING_LEVEL_TRK = NESTING_LEVEL_GPX + 1;
	private static final int NESTING_LEVEL_TRKSEG = NESTING_LEVEL_TRK + 1;
	private static final int NESTING_LEVEL_TRKPT = NESTING_LEVEL_TRKSEG + 1;
	private static final int NESTING_LEVEL_WPT = NESTING_LEVEL_GPX + 1;
  
	// cantidades minimas de datos para realizar el flush de escritura
	private static final int FLUSHING_MIN_MILLISECONDS = 60000;
	private static final long FLUSHING_MIN_LINES = 20;
	
	// cabeceras y etiquetas GPX
	public static final String GPX_TRACKLOG_HEADER = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"; 
	public static final String GPX_TRACKLOG_TAG_GPX = "<gpx version=\"1.1\" creator=\"solveLin Mobile - http://www.solvelin.gva.es\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns=\"http://www.topografix.com/GPX/1/1\" xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd\">";
	
	// nombre para la sangra de cada etiqueta
	public static final String PAD = "  ";
	
	// ficheros de entrada/salida
	private PrintWriter writer = null;
	private File file = null;
	
	// nivel de sangra de las etiquetas
	private int nestingLevel = NESTING_LEVEL_ROOT;
	
	// waypoints taken once a track was started: GPX wants them before the first <trk>, where
	// close puts them
	private StringWriter laterWaypoints = new StringWriter();
	
	// contadores para realizar el flush de escritura
	private int linesWritten = 0;
	
	// millisegundos ultima escritura de datos (flush)
	private long lastFlushing;
	
	// instancia logger
	private static Logger logger = Logger.getLogger(org.solvelin.mobile.location.tracklog.GPXTracklogger.class);
	
	
	/**
	  * To open a new tracklog file to store data.  If the file already exists, then it
	  * is overwritten.
	  * 
	  * @param _path path to the tracklog file.
	  * @throws IOException if the file can't be opened
	  */
	public void open(String _path) throws IOException {
		file = new File(_path); 
		// Unlike CSVTracklogger, an existing file is overwritten, because the XML must have a
		// single root.
		writer = new PrintWriter(new FileWriter(file, false));
		laterWaypoints = new StringWriter();
		logger.debug("GPXTracklogger - Tracklog open in " + _path);
		
		// write the GPX header
		logger.debug("GPXTracklogger - Writing GPX header");
		writer.println(GPX_TRACKLOG_HEADER);
		writer.println(GPX_TRACKLOG_TAG_GPX);
		logger.debug("GPXTracklogger - Opening tag <gpx>");
		
		// nestingLevel works as the writer state. It is GPX after open (and clear), TRKSEG after
		// start, TRK after stop, and ROOT after close.
		nestingLevel = NESTING_LEVEL_GPX;
	}
	
	
	/**
	 * To close current opened tracklog file.
	 * 
	 */
	public void close() {
		
		// if there is any tracking section, close it
		if (nestingLevel == NESTING_LEVEL_TRK) {
	    // </trk> is written only in the TRK state reached through stop.
	    // TracklogManager.closeTracklog stops tracking first, so an open segment gets its
	    // </trkseg> there.
	    logger.debug("GPXTracklogger - Closing tag </trk>");
	    writer.println(pad(NESTING_LEVEL_TRK) + "</trk>");
		}

		// write the GPX closing tag </gpx>
		logger.debug("GPXTracklogger - Closing tag </gpx>");
		writer.println("</gpx>");
		nestingLevel = NESTING_LEVEL_ROOT;
		
		logger.debug("GPXTracklogger - Flushing buffer");
		writer.flush();
		if (writer != null) writer.close();
		writer = null;
		if (laterWaypoints.getBuffer().length() > 0) {
			try {
				String text = new String(Files.readAllBytes(file.toPath()));
				int at = text.indexOf(pad(NESTING_LEVEL_TRK) + "<trk>");
				// A stop without a start sets the TRK state with no <trk> written.
				if (at < 0) at = text.lastIndexOf("</gpx>");
				Files.write(file.toPath(), (text.substring(0, at) + laterWaypoints + text.substring(at)).getBytes());
			} catch (IOException e) {
				logger.error("GPXTracklogger - IO Error moving waypoints before the track", e);
			}
		}
		logger.debug("GPXTracklogger - Tracklog closed");
	}
	
	
	/**
	  * Permits to open a new tracking section. It's convenient to call this method when a
	  * user open tracking mode.
	  */
	public void start() {
		
		// open the track tag if needed
		if (nestingLevel == NESTING_LEVEL_GPX) {
	    // <trk> opens only from the GPX state. After a stop (state TRK), the next start adds
	    // another <trkseg> inside the same <trk>.
	    logger.debug("GPXTracklogger - Opening tag <trk>");
	    writer.println(pad(NESTING_LEVEL_TRK) + "<trk>");			
		}
		
		// target nesting level
		logger.debug("GPXTracklogger - Opening tag <trkseg>");
		writer.println(pad(NESTING_LEVEL_TRKSEG) + "<trkseg>");
		nestingLevel = NESTING_LEVEL_TRKSEG;
		
		linesWritten = 0;
		lastFlushing = new Date().getTime();
	}
	
	
	/**
	  * Ends an open tracking section. If was not open any tracking section then no closing tag is written.
	  * It's convenient to call this method when a user close tracking mode.
	  */
	public void stop() {
		
		// if there is any tracking section, close it
		if (nestingLevel == NESTING_LEVEL_TRKSEG) {
	    logger.debug("GPXTracklogger - Closing tag </trkseg>");
	    writer.println(pad(NESTING_LEVEL_TRKSEG) + "</trkseg>");
		}
		
		logger.debug("GPXTracklogger - Flushing buffer");
    writer.flush();
		// The state is set to TRK here whether or not a segment was open. This lets the next start
		// reuse the track and lets close write </trk>.
		nestingLevel = NESTING_LEVEL_TRK;
	} 
	
	
	/**
	  * To remove all stored tracking data.
	  * @throws IOException if the physical file is not deleted.
	  */
	public void clear() throws IOException {
		logger.debug("GPXTracklogger - Clearing tracklog");
		// The file is deleted and opened anew, with its header, so that the points stored from
		// now on are kept; the state returns to GPX, as after open.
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
		logger.debug("GPXTracklogger - Storing trackpoint");
		
		// datos de la trkpt: lat, lon, elevacion y tiempo
		writer.println(pad(NESTING_LEVEL_TRKPT) + "<trkpt lat=\"" + _trkpt.getLat() + "\" lon=\"" + _trkpt.getLon() + "\">");
		writer.println(pad(NESTING_LEVEL_TRKPT+1) + "<ele>" + _trkpt.getEle() + "</ele>");
    // The date is formatted in UTC with a literal Z, so the GPX time is the same instant whatever
    // the device time zone.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
    writer.println(pad(NESTING_LEVEL_TRKPT+1) + "<time>" + sdf.format(_trkpt.getTime()) + "</time>");
		// Each trackpoint writes four lines and the count below adds 4 to match. With 4 per point,
		// the sixth point (24 > 20) triggers the flush.
		writer.println(pad(NESTING_LEVEL_TRKPT) + "</trkpt>");

    // flushing buffer
		linesWritten += 4;
		long now = new Date().getTime();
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
		logger.debug("GPXTracklogger - Storing waypoint");
		PrintWriter out = (nestingLevel == NESTING_LEVEL_GPX) ? writer : new PrintWriter(laterWaypoints);
    
		// wpt
		out.println(pad(NESTING_LEVEL_WPT) + "<wpt lat=\"" + _wpt.getLat() + "\" lon=\"" + _wpt.getLon() + "\">");
		out.println(pad(NESTING_LEVEL_WPT+1) + "<ele>" + _wpt.getEle() + "</ele>");
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
    out.println(pad(NESTING_LEVEL_WPT+1) + "<time>" + sdf.format(_wpt.getTime()) + "</time>");
		// A null name or description gives null from escape and is printed as the text "null".
		out.println(pad(NESTING_LEVEL_WPT+1) + "<name>" + escape(_wpt.getName()) + "</name>");
		out.println(pad(NESTING_LEVEL_WPT+1) + "<desc>" + escape(_wpt.getDesc()) + "</desc>");
		
    // links
		Vector linkList = _wpt.getLinkList();
		int links = linkList.size();
		for (int i=0; i<links; i++) {
			out.println(pad(NESTING_LEVEL_WPT+1) + "<link>");
	    out.println(pad(NESTING_LEVEL_WPT+2) + "<text>" + escape(((Link) linkList.elementAt(i)).getLinkText()) + "</text>");
	    out.println(pad(NESTING_LEVEL_WPT+2) + "<type>" + escape(((Link) linkList.elementAt(i)).getLinkType()) + "</type>");
	    out.println(pad(NESTING_LEVEL_WPT+2) + "<href>" + escape(((Link) linkList.elementAt(i)).getLinkHref())+ "</href>");
			out.println(pad(NESTING_LEVEL_WPT+1) + "</link>");
		}
    
    // sym and type
  	out.println(pad(NESTING_LEVEL_WPT+1) + "<sym>" + escape(_wpt.getSym()) + "</sym>");
  	out.println(pad(NESTING_LEVEL_WPT+1) + "<type>" + escape(_wpt.getType()) + "</type>");
  	out.println(pad(NESTING_LEVEL_WPT) + "</wpt>");
  	
    // flushing buffer
		linesWritten += 12;
		// Each waypoint adds a fixed 12 to the count whatever its link count, while the real line
		// count is 8 plus 5 per link. Two waypoints (24) trigger a flush.
		long now = new Date().getTime();
		if (linesWritten > FLUSHING_MIN_LINES || now > lastFlushing + FLUSHING_MIN_MILLISECONDS) {
			writer.flush();
			linesWritten = 0;
			lastFlushing = now;
    }
	}
	
	/**
	* Permite construir una sangra de N tamaños para las etiquetas
	*/
	private String pad(int _nestingLevel) {
		String nesting = "";
		// Gives 2 spaces per level, so pad(3) is 6 spaces. Zero or a negative level gives an empty
		// string.
		for(;_nestingLevel>0;_nestingLevel--)
			nesting += PAD;
		return nesting;
	}
	
	/**
	* Escapa los caracteres especiales de XML de un texto
	*/
	private String escape(String text) {
		if (text == null) return null;
		// & is replaced first so the entities added later are not escaped again: "<" becomes
		// "&lt;", not "&amp;lt;".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
