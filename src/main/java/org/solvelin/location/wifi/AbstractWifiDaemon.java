/*
 * Turns each Wi-Fi line handed to processLine, tagged with a latitude and longitude, into a
 * timestamped, valid location. It forwards that location, along with any property events, to the
 * backend listener. processLine first lets the parent daemon handle the line. It then builds the
 * location and passes it through updateLocation, so a subclass overriding updateLocation sees
 * every location built here.
 */
package org.solvelin.location.wifi;

import org.apache.log4j.Logger;
import org.solvelin.location.ExtensibleLocation;
import org.solvelin.location.Location;
import org.solvelin.location.LocationBackendListener;
import org.solvelin.location.LocationException;
import org.solvelin.location.QualifiedCoordinates;
import org.solvelin.location.comm.WifiProcessorDaemon;

public abstract class AbstractWifiDaemon extends WifiProcessorDaemon {
	
	private static Logger logger = Logger.getLogger(AbstractWifiDaemon.class);
	/**
	 * Sleep values used by the listener-only constructor, 3000 and 15000 milliseconds, passed
	 * unchanged to the parent daemon.
	 */
	private static final long DEFAULT_SLEEP_TIME_MILLIS_1 = 3000;
    private static final long DEFAULT_SLEEP_TIME_MILLIS_2 = 15000;
	
	protected AbstractWifiDaemon(LocationBackendListener listener,long sleep_time_millis_1,long sleep_time_millis_2)throws LocationException {
		super(listener,sleep_time_millis_1,sleep_time_millis_2);
		
	}
	
	protected AbstractWifiDaemon(LocationBackendListener listener) throws LocationException{
		this(listener,DEFAULT_SLEEP_TIME_MILLIS_1,DEFAULT_SLEEP_TIME_MILLIS_2);
	}
	
	public void processLine(double lat, double lon, String line) {
		super.processLine(lat,lon,line);
	        
		// Only latitude and longitude arrive with the line, so altitude and both accuracies stay
		// NaN in the coordinates.
		float altitude = Float.NaN;
		float horizontalAccuracy = Float.NaN;
		float verticalAccuracy = Float.NaN;
	        
	    try {
	        ExtensibleLocation location = new ExtensibleLocation();
	        
	        QualifiedCoordinates qc = new QualifiedCoordinates(lat, lon, altitude, horizontalAccuracy, verticalAccuracy);
	        location.setTimeStamp(System.currentTimeMillis());
	        location.setValidity(true);
	        location.setQualifiedCoordinates(qc);   
	        // The raw line is kept on the location, so listeners can read the Wi-Fi data behind
	        // the fix.
	        location.setExtraInfo_WIFI(line);
	    
	        updateLocation(location);
	   
	    } catch (Exception e) {
	    	// Only the message is logged, and the line is dropped with no location sent to the
	    	// listener.
	    	logger.error(e.getMessage());
	    }
		
	}
	
	
	
	/**
	 * <p>
	 * Dispatch the given location to listener
	 * </p>
	 * 
	 * @param location
	 *            new location
	 */
	public void updateLocation(Location location) {
	    listener.updateLocation(location);
	}
	   
	   
	   
	/** 
	 * <p>
	 * Dispatch the given Event(property,value) to listener
	 * </p>
	 * 
	 * @param name Property name
	 * @param value Property value
	 */
	public void updateProperty(String name, Object value) {
	    listener.updateProperty(name,value);
    }

}
