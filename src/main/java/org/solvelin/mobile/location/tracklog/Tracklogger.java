package org.solvelin.mobile.location.tracklog;

import java.io.IOException;

/**
 * Interface to the track logger, to store tracks from GPS or other source.
 */
public interface Tracklogger {
	
	/**
	  * To open a new tracklog file to store data.
	  * 
	  * @param _path path to the tracklog file.
	  * @throws IOException if the file can't be opened
	  */
	public void open(String _path) throws IOException;
	
	
	/**
	 * To close current opened tracklog file.
	 * 
	 */
	public void close();
	
	
	/**
	  * Permits to open a new tracking section. It's convenient to call this method when a
	  * user open tracking mode.
	  */
	public void start();
	
	
	/**
	  * Ends an open tracking section.
	  * It's convenient to call this method when a user close tracking mode.
	  */
	public void stop();
	
	
	/**
	  * To remove all stored tracking data.
	  * @throws IOException if the physical file is not deleted.
	  */
	public void clear() throws IOException;
	
	
	/**
	 * Permite almacenar una trackpoint en un tracklogger.
	 * Especificas del formato de tracklogger en la implementacion de esta interface
	 * 
	 * @param _trkpt Trackpoint.
	 */
	public void storeTrackpoint(Trackpoint _trkpt);
	
	
	/**
	 * Permite almacenar una waypoint en un tracklogger.
	 * Especificas del formato de tracklogger en la implementacion de esta interface
	 * 
	 * @param _wpt Waypoint.
	 */
	public void storeWaypoint(Waypoint _wpt);
}
