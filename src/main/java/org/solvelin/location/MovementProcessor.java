package org.solvelin.location;

import org.apache.log4j.Logger;

public class MovementProcessor {
    /**
     * The flags are separate bits so one discard reason can combine them: DIST|SPEED is 3 and
     * DIST|COURSE is 5.
     */
    public static final int MOVEMENT_FILTER_DIST = 1;
    public static final int MOVEMENT_FILTER_SPEED = 1 << 1;
    public static final int MOVEMENT_FILTER_COURSE = 1 << 2;
    
    public static final double DEFAULT_MIN_DIST = 5; // metros
    public static final double DEFAULT_MIN_SPEED = 1; // m/s
    public static final double DEFAULT_MIN_COURSE = 15d; // degrees
	private static final double DEGREES_TO_METERS = 111194.92664455873d;
    private final MovementListener listener;
	private final double minDist;
	private final double minSpeed;
	private final double minCourse;
    private Location lastLocation = null;

    /** Class logger */
	private static Logger logger = Logger.getLogger(MovementProcessor.locationProcessorClass == null ? (locationProcessorClass = classForName("org.solvelin.location.MovementProcessor")): MovementProcessor.locationProcessorClass);

	/**
	 * Every threshold must be >= 0. With minDist 0 the check distance < minDist is never true, so
	 * every valid location after the first is accepted.
	 */
	public MovementProcessor(MovementListener listener, double minDist, double minSpeed, double minCourse)
    throws IllegalArgumentException 
    {
    if( listener == null ) 
        throw new IllegalArgumentException("Location listener can not be null");
    if (minDist<0) 
        throw new IllegalArgumentException("Parameter minDist should be >= 0");
    if (minSpeed<0) 
        throw new IllegalArgumentException("Parameter minSpeed should be >= 0");
    if (minCourse<0) 
        throw new IllegalArgumentException("Parameter minCourse should be >= 0");
    this.listener = listener;
	this.minDist = minDist;
	this.minSpeed = minSpeed;
	this.minCourse = minCourse;
    }
    
	
    /**
     * <p>Filters a new location against the last notified one. Invalid locations
     * are ignored. A location that moved less than the minimum distance is
     * discarded if its speed is below the minimum speed, or otherwise if its
     * course changed less than the minimum course difference.</p>
     * <p>Accepted locations are notified using {@code movingLocation(Location)};
     * discarded ones using {@code discardedLocation(Location,reason)}, where the
     * reason is a combination of the {@code MOVEMENT_FILTER_*} flags.</p>
     * @param location The location to process
     **/
    public void processLocation(Location location)
    {
    // Invalid locations get no callback at all, neither moving nor discarded, and they never
    // replace lastLocation.
    if ( location.isValid()) {
        
            QualifiedCoordinates qc = location.getQualifiedCoordinates();
            
            boolean useSample = true;
            int filter = 0;
            // The first valid location is always accepted because there is nothing to compare it
            // with.
            if( lastLocation != null ) {
                final double distance = lastLocation.getQualifiedCoordinates().distance(qc); 
                // A move of at least minDist is always accepted whatever its speed or course. Only
                // short moves can be discarded.
                if( distance<minDist ) {
                    final double speed = location.getSpeed();
                    if( speed < minSpeed ) {
                        useSample = false;
                        filter = MOVEMENT_FILTER_DIST | MOVEMENT_FILTER_SPEED;
                    	if( logger.isTraceEnabled() ){
                            logger.trace("Skipped sample, did not meet distance and speed requirements.");
                            logger.trace("Distance = "+distance+"m");
                            logger.trace("Speed = "+speed+"m/s");
                    	} // if
                    } else {
                    	// Example: last course 10 and new course 30 give a difference of 20, which
                    	// is at least the default 15, so the sample is accepted.
                    	double courseDif = Math.abs(location.getCourse()-lastLocation.getCourse());
                    	// Courses wrap at 360: from 359 to 1 is a change of 2 degrees.
                    	if( courseDif > 180 ) courseDif = 360 - courseDif;
                        if( courseDif <  minCourse ) {
                            useSample = false;
                            filter = MOVEMENT_FILTER_DIST | MOVEMENT_FILTER_COURSE;
                        	if( logger.isTraceEnabled() ){
                                logger.trace("Skipped sample, did not meet distance and course requirements.");
                                logger.trace("Distance = "+distance+"m");
                                logger.trace("Course difference = "+courseDif+"\u00c2\u00ba");
                        	} // if
                        } // if
                    } // if
                } // if
            } // if
            
            if( useSample ) {
            	listener.movingLocation(location);
                // Only accepted samples advance lastLocation. Distance is therefore measured from
                // the last notified location, so several small steps add up until one of them
                // reaches minDist.
                lastLocation = location;
            } else
            	listener.discardedLocation(location, filter);
                
        } // if
        
        } // processLocation
    

	static Class locationProcessorClass;
	
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
		}
	}
    
}
