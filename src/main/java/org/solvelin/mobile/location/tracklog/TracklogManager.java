package org.solvelin.mobile.location.tracklog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 *  Gestiona almacenamiento del trabajo de campo.
 */
public class TracklogManager {
	
	// tipos de tracklogs permitidos
	public static final int TRACKLOG_TYPE_GPX = 0;
	public static final int TRACKLOG_TYPE_CSV = 1;
	
  // separador de carpetas
	private static final char SEPARATOR_CHAR = File.separatorChar;
	
	// la base de los nombres de los ficheros por defecto
	private static String fileName;
	private static String folderName;
	
	// tipo de almacenamiento (por defecto GPX)
	private static Tracklogger tracklog;
	/**
	 * All state is static, so the whole application shares one tracklog at a time.
	 */
	private static int tracklogType = TRACKLOG_TYPE_GPX;
	
	// variables para controlar las operaciones de escritura 
	private static boolean isOpen = false;
	private static boolean isTracking = false;
	private static boolean stopTrackingWhenMinimized = false;
	
	// instancia logger
	private static Logger logger = Logger.getLogger(org.solvelin.mobile.location.tracklog.TracklogManager.class);
	
	// solo por inicializar las variables "fileName" y "folderName"
	static {
		// carpeta por defecto
		folderName = System.getProperty("user.home");
		
		// nombre de fichero por defecto (timestamp)
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
	  // Field initializers run before this block, so tracklogType is still GPX here and the
	  // default name ends in .gpx. Later calls to setType do not change the extension.
	  fileName = "tracklog_" + sdf.format(new Date()) + "." + (tracklogType == TRACKLOG_TYPE_GPX ? "gpx" : "csv");
    
		logger.debug("TracklogManager - Default tracklog file: " + folderName + SEPARATOR_CHAR + fileName);
	}
	
	/**
	 * Permits to fix actual file name. Default file names are in the format 
	 * <code>tracklog_yyyyMMdd_HHmmss.[gpx|csv]</code>.
	 * 
	 * @param _fileName file name like best10b.gpx
	 */
	public static void setFileName(String _fileName) {
		// Takes effect at the next openTracklog. An already open file keeps its path.
		fileName = _fileName;
	}
	
	
	/**
	 * To get current file name. Default file names are in the format 
	 * <code>tracklog_yyyyMMdd_HHmmss.[gpx|csv]</code>.
	 * @return actual file name like best10b.gpx
	 */
	public static String getFileName() {
		return fileName;
	}
	
	
	/**
	 * Permite fijar el nombre de la carpeta donde se almacena el track log
	 * 
	 * @param _folderName String con el nombre de la carpeta
	 */
	public static void setFolderName(String _folderName) {
		folderName = _folderName;
	}
	
	
	/**
	 * Permite saber el nombre de la carpeta donde se almacena el track log
	 * 
	 * @return String con el nombre de la carpeta
	 */
	public static String getFolderName() {
		return folderName;
	}
	
	/**
	 * Permite fijar el tipo de almacenamiento de datos. Si estaba abierto se cierra;
	 * si se estaba haciendo tracking, se vuelve a abrir con el nuevo tipo.
	 * 
	 * @param _type tipo de almacenamiento: GPX o CSV.
	 */
	public static void setTypeAndOpen(int _type) {
		
		// store current tracking state
		boolean _isTracking = isTracking;
		
		// open and close
		tracklogType = _type;
		// closeTracklog stops tracking and clears isTracking, which is why the flag was copied
		// first. The restart opens a new logger of the new type on the same file name: GPX
		// overwrites it, CSV appends.
		if (isOpen) closeTracklog();
		
		// restore previous tracking state
		if (_isTracking) startTracking();
	}	
	
	/**
	 * Sets the default type of storage.
	 * @param _type storage type (constant values TRACKLOG_TYPE_XXXXX)
	 */
	public static void setType(int _type) {
		tracklogType = _type;
	}
	
	
	/**
	 * To get the type of storage. By default is GPX.
	 * @return the type of storage (TRACKLOG_TYPE_GPX or TRACKLOG_TYPE_CSV constant)
	 */
	public static int getType() {
		return tracklogType;
	}
	
	
	/**
	 * To get if there are an open tracklog logging.
	 * @return true if any open track logging, false in general.
	 */
	public static boolean isTracking() {
		return isTracking;
	}
	
	
	/**
	  * To fix if the tracking mode (if is open) should be stopped when exit from the MIDlet. 
	  * 
	  * @param _stopTrackingWhenMinimized boolean that indicate if the tracking mode
	  * should be stopped when exit.; true stops when exit, false the tracking mode will
	  * continue when the user exits from the MIDlet.  False by default.
	  */
	public static void setStopTrackingWhenMinimized(boolean _stopTrackingWhenMinimized) {
		stopTrackingWhenMinimized = _stopTrackingWhenMinimized;
	}
	
	
	/**
	  * To get the status of the stop tracking after minimize MIDlet.
	  */
	public static boolean getStopTrackingWhenMinimized() {
		return stopTrackingWhenMinimized;
	}
  
  
  /**
	 * Open a tracklog file for a new storage.
	 */
	public static void openTracklog() {
    
    // create the tracklogger
    if (tracklogType == TRACKLOG_TYPE_GPX)
      tracklog = new GPXTracklogger();
    else
      tracklog = new CSVTracklogger();
    
    // open the tracklogger
		try {
			// isOpen becomes true only after a successful open. On IOException it stays false and
			// the failure shows only in the log.
			tracklog.open(folderName + SEPARATOR_CHAR + fileName);
			isOpen = true;
    }
		catch(IOException e) {
			logger.error("TracklogManager - IO Error opening tracklog file.");
			e.printStackTrace();
		}
	}
  
	
	/**
	 * Closes the current opened tracklog, if any.  If was running a tracking mode, 
	 * then tracking is stopped.
	 */
	public static void closeTracklog() {
		if (isTracking) stopTracking();
		if (isOpen) {
			logger.debug("TracklogManager - Closing tracklog");
			// isOpen is cleared before close so a failing close cannot leave the manager marked
			// open.
			isOpen = false;
			tracklog.close();
		}
	}
	
	
	/**
	 * Clear the tracklog.
	 */
	public static void clearTracklog() {
		// tracklog is null until the first openTracklog, so a tracklog must have been opened
		// first. isOpen is not changed: the logger opens its file anew itself, and the restart
		// below goes on with it.
		boolean _isTracking = isTracking;
		try {
			tracklog.clear();
		}
		catch(IOException e) {
			logger.error("TracklogManager - IO Error clearing tracklog file.");
			e.printStackTrace();
		}
		if (_isTracking) startTracking();
	}
	
	
	/**
	 *  To start the tracking, that is, it begin storing the positions but
	 *  doesn't closes current storing file.
	 */
	public static void startTracking() {
		
		// open the tracklog if it is not open
		if (!isOpen) openTracklog();
		if (!isOpen) return;
		
		// start the tracking
		tracklog.start();
		// Set only after the logger has started, so storeTrackpoint never writes before the
		// section is open.
		isTracking = true;
		
		logger.debug("TracklogManager - Tracking enabled");
	}
	
	
	/**
	 *  To stop the tracking.
	 */
	public static void stopTracking() {
		logger.debug("TracklogManager - Tracking disabled");
		// Cleared before the logger stops, so storeTrackpoint drops points from this moment on.
		isTracking = false;
		tracklog.stop();
	}
	
	
	/**
	 * Store data about the current position.
	 * @param _trkpt Trackpoint instance of a trkpt
	 */
	public static void storeTrackpoint(Trackpoint _trkpt) {
		// While not tracking, points are dropped without notice. The debug lines need a non-null
		// trackpoint.
		if (isTracking) {
      logger.debug("TracklogManager - Storing trackpoint:");
      logger.debug("TracklogManager -   lat  = " + _trkpt.getLat());
      logger.debug("TracklogManager -   lon  = " + _trkpt.getLon());
      logger.debug("TracklogManager -   ele  = " + _trkpt.getEle());
      logger.debug("TracklogManager -   time = " + _trkpt.getTime());
			tracklog.storeTrackpoint(_trkpt);
		}
	}
	
}
