package org.solvelin.location;

/**
 * A location object corresponds to a particular location instance at
 * the time it is associated with the location object.  Subsequent changes
 * to the provider state are not reflected in the location object.  Thus, a
 * location object can be used to capture the particular location
 * instance.
 */

public class Location {
    
	/** 
     * Returns a constant identifying satellites as location method
     */
    public static final int MTE_SATELLITE = 1;
       
    /** 
     * Returns a constant identifying Time Difference as location method
     */
    public static final int MTE_TIMEDIFFERENCE = 2;
    
    /** 
     * Returns a constant identifying Time of Arrival as location method
     */
    public static final int MTE_TIMEOFARRIVAL = 4;
    
    /** 
     * Returns a constant identifying the cellid as location method
     */
    public static final int MTE_CELLID = 8;
    
    /** 
     * Returns a constant identifying short range as location method
     */
    public static final int MTE_SHORTRANGE = 16;
    
    /** 
     * Returns a constant identifying Angle of Arrival as location method
     */
    public static final int MTE_ANGLEOFARRIVAL = 32;
    
    /** 
     * Returns a constant identifying inertial navigation as location method
     */
    public static final int MTE_INERTIALNAVIGATION = 64;
    
    
    
    /** 
     * Returns a constant identifying that the location method
     * is assisted by the network.
     */
    public static final int MTA_ASSISTED = 0x40000;  // 0000 0000 0000 0100 0000 0000 0000 0000
    
    
    /** 
     * Returns a constant identifying that the location method 
     * is unassisted by the network.
     */
    public static final int MTA_UNASSISTED = 0x80000; // 0000 0000 0000 1000 0000 0000 0000 0000
    
    
    /** 
     * Returns a constant identifying that the location method
     * is terminal-based (i.e. calculated by the device).
     */
    public static final int MTY_TERMINALBASED = 0x10000; // 0000 0000 0000 0001 0000 0000 0000 0000
   
    
    /** 
     * Returns a constant identifying that the location method
     * is network-based (i.e. calculated by the network).
     */
    public static final int MTY_NETWORKBASED = 0x20000; // 0000 0000 0000 0010 0000 0000 0000 0000
        
    
    /**
     * This method exists just for implementing an invalid Location for 
     * testing.
     * 
     *  @return an invalid location stamped with the current time
     */
    protected static Location getInvalid()
    {
    	// The default constructor leaves valid false, coordinates null, and course and speed NaN.
    	// Only the timestamp is set here.
    	Location invalid = new Location();
    	// Milliseconds since the epoch, the unit in which the listener daemon compares a fix's age
    	// against a maximum age.
    	invalid.timestamp = System.currentTimeMillis();
    	return invalid;
    }
    
    
	/**
	 * The direction of travel of the device
	 */
	private float course = Float.NaN;

	 /**
     * The current ground speed of the device.
     */
	private float speed = Float.NaN;
	
	/**
     * Texfield to hold the textual addressing information for the location.
     */
	protected AddressInfo addressInfo = null;
    
    /**
     * Textfield to hold extra information in a format defined by LIF (Location Interoperability Forum).
     */
    protected String extraInfo_LIF = null;
    
    /**
     * Textfield to hold extra information as NMEA sentences.
     */
    protected String extraInfo_NMEA = null;
     
    /**
     * Textfield to hold extra information as a generic String.
     */
    protected String extraInfo_Text = null;

    protected String extraInfo_WIFI = null;
    
    /**
     * Holds an integer representing method of the location acquisition.
     */    
    protected int locationMethod = 0;
    
    /**
     * This is a set of WGS84 coordinates defining the location.
     */
    protected QualifiedCoordinates qualifiedCoordinates = null;
    
    /**
     * UNIX timestamp of acquisition of the location.
     */
    protected long timestamp = 0;
    
    /**
     * Flag to indicate whether this object is valid or not
     */
    protected boolean valid = false;
    
    /**
     * Constructs a new Location object
     */
    protected Location(){
    }
    
    /**
     * Returns the text field holding the address information.
     * 
     * @return the text field holding the addressing information for this location
     */
    public AddressInfo getAddressInfo(){
        return this.addressInfo;
    }
     
    /**
     * Return the direction of travel of the device as a bearing measure in
     * degrees relative to due north.
     *
     * @return direction of travel in degrees, range 0-359.9999... in 
     * counter-clockwise order, Float.NaN if undefined
     */
	public float getCourse()
	{
		// NaN until setCourse stores a value. Test with Float.isNaN, since NaN is unequal to
		// everything, itself included.
		return this.course;
	} 
   
    /**
     * Returns the textfield holding vendor-specific additional location 
     * information, or null if it does not exist.
     * 
     * @param mimetype the format of the extra information: 
     * "application/X-jsr179-location-nmea", "application/X-jsr179-location-lif"
     * or "text/plain".
     * 
     * @return the textfield holding the additional information in the requested format
     */
    public String getExtraInfo(String mimetype){
    	
    	// Matching is exact and case-sensitive. The constant is on the left, so a null mimetype
    	// falls through instead of throwing.
    	if( "application/X-jsr179-location-nmea".equals(mimetype) ) {
    		return this.extraInfo_NMEA;
    	}
    	if( "application/X-jsr179-location-lif".equals(mimetype) ) {
    		return this.extraInfo_LIF;
    	}
    	if( "text/plain".equals(mimetype) ) {
    		return this.extraInfo_Text;
    	}
    	
    	// Any other mimetype, or null, yields null, the same as an unset field.
    	return null;
    }

    /**
     * Returns the information about the method by which the location was acquired.
     * 
     * @return an integer which the first 16 bits provide the most likely general location acquisition method,
     * while the lower bits provide additional information of the acquisition method.
     */
    public int getLocationMethod(){
        // Flags are OR-ed together. For example, MTE_SATELLITE | MTY_TERMINALBASED |
        // MTA_UNASSISTED = 1 + 0x10000 + 0x80000 = 0x90001. The value is 0 when unset.
        return this.locationMethod;
    }
    
    /**
     * Returns the coordinates of the location.
     * 
     * @return the qualified coordinates
     */
    public QualifiedCoordinates getQualifiedCoordinates(){
        return this.qualifiedCoordinates;
    }
    
    /**
     * Returns the ground speed of the device, measured in meters per second.
     *
     * @return the ground speed, NaN if not set
     */
    public float getSpeed(){
       return this.speed;   	
    }
    
    /**
     * Returns the UNIX timestamp representing when the location was generated.
     * 
     * @return the UNIX timestamp
     */
    public long getTimestamp(){
        return this.timestamp;
    }
    
    /**
     * Signifies whether the location is considered as valid. 
     * This method lets applications determine if the location data
     * should be used or not. For example, the location may be considered
     * invalid if the data it contains is too old or inaccurate for the application.
     * 
     * @return true if the Location is valid object, false otherwise.
     */
    public boolean isValid(){
        // When a timer has timed out or the fix exceeds a listener's maximum age, the listener
        // daemon sends that listener an invalid location instead of this one.
        return this.valid;
    }
    
   
  public String toString()
    {
    	// An invalid location prints only this word, whatever its other fields hold.
    	if(!valid)
    	{
	    	return "Invalid";
    	}
    	
    	if( qualifiedCoordinates==null )
	    	{
    		return "Valid, no coordinates";
    	}
    	
       	// Prints the NMEA text when present, else the raw millisecond timestamp, then latitude and
       	// longitude, e.g. "Valid: 1000 (39.5, -0.4)".
       	return "Valid: "
    	+(extraInfo_NMEA==null?Long.toString(timestamp):extraInfo_NMEA)+" "
    	+"("+qualifiedCoordinates.getLatitude()+", "+qualifiedCoordinates.getLongitude()+")";
    }  
   
   
    /**
     * <p>Set the direction of travel of the device. The direction should be
     * represented as a bearing measure in degrees relative to due north.</p>
     *
     * @param course
     * direction of travel in degrees measured in a counter-clockwise manner,
     * must be in the range 0 to 360
     *
     * @exception java.lang.IllegalArgumentException if course is an invalid
     * number.
     */
    protected void setCourse( float course )
        throws IllegalArgumentException
    {
        // Accepts 0 up to but excluding 360, so 360 itself throws. NaN passes because both
        // comparisons are false for NaN.
        if ( (course < 0.0) || (course >= 360.0) ) {
            throw new IllegalArgumentException();
        }
        this.course = course;
    }
   
   
    /**
     * <p>Set the speed of the device in meters per second. Must be greater
     * than or equal to 0.0.  If this information is not supported or is
     * unknown assign the value NaN.</p>
     *
     * @param speed
     * current ground speed of the device in meters per second
     *
     * @exception java.lang.IllegalArgumentException if speed is less than zero.
     */
    protected void setSpeed( float speed )
        throws IllegalArgumentException
    {
        // Any negative value throws. NaN passes, since NaN < 0 is false, which lets callers mark
        // speed as unknown.
        if ( (speed < 0.0) ) {
            throw new IllegalArgumentException();
        }
        this.speed = speed;
    }
}
