package org.solvelin.location;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This class includes a list of constants to handle additional properties of location
 * information.
 *
 */
public class LocationProperties {

	// ---------------------- Data related properties 
	
	/** Timestamp of the location, as Long */
	public static String TIMESTAMP = "timestamp";

	/** All the Coordinates, as <code>Coordinates</code> */
	public static String COORDINATES = "coordinates";
	/** <tt>double</tt> with the latitude coordinate value */
	public static String LATITUDE = "latitude";
	/** <tt>double</tt> with the longitude coordinate value */
	public static String LONGITUDE = "longitude";
	/** <tt>float</tt> with the ellipsoidal height value */
	public static String ELLIPSOIDAL_HEIGHT = "ellipsoidal_height";
	/** <tt>float</tt> with the ellipsoidal height value. Alias for ELLIPSOIDAL_HEIGHT */
	public static String ALTITUDE = ELLIPSOIDAL_HEIGHT;
	/** <tt>float</tt> with the orthometric height value */
	public static String ORTHOMETRIC_HEIGHT = "orthometric_height";
	/** <tt>float</tt> with the geoidal separation value */
	public static String GEOIDAL_SEPARATION = "geoidal_separation";
	/** <tt>float</tt> with the depth */
	public static String DEPTH = "depth";

	/** <tt>double</tt> with the easting (in projected coordinates) */
	public static String X = "x";
	/** <tt>double</tt> with the northing (in projected coordinates) */
	public static String Y = "y";
	/** <tt>float</tt> with the height Z (in a 3D coordinate systems) */
	public static String Z = "z";

	
	/** Course in degrees relative to true north, as <code>Float</code> */
	public static String COURSE = "course";
	/** If <code>Boolean.TRUE</code>, the course has been estimated or interpolated, as <code>Boolean</code> */
	public static String COURSE_ESTIMATED = "course_interpolated";
	/** Course in degrees relative to magnetic north, as <code>Float</code> */
	public static String COURSE_MAGNETIC = "course_magnetic";
	/** Course deviation, as <code>Float</code> */
	public static String COURSE_DEVIATION_MAGNETIC = "course_deviation_magnetic";
	/** Course variation, as <code>Float</code> */
	public static String COURSE_VARIATION_MAGNETIC = "course_variation_magnetic";

	/** Speed in meters/second */
	public static String SPEED = "speed";
	/** If <code>Boolean.TRUE</code>, the speed has been estimated or interpolated, as <code>Boolean</code> */
	public static String SPEED_ESTIMATED = "speed_interpolated";

	/** Velocity X component in meters/second */
	public static String VX = "vx";
	/** Velocity Y component in meters/second */
	public static String VY = "vy";
	/** Velocity Z component in meters/second */
	public static String VZ = "vz";

	
	// ---------------------- Position error related properties 

	/** Timestamp of the accuracy estimation */
	public static String ERROR_TIMESTAMP = "error_timestamp";
	
	/** Error ellipse semi-major axis, in meters */
	public static String ERROR_ELLIPSE_SEMIMAJOR = "error_ellipse_semimajor";
	/** Error ellipse semi-minor axis, in meters */
	public static String ERROR_ELLIPSE_SEMIMINOR = "error_ellipse_semiminor";
	/** Error ellipse orientation from East to North, in degrees. Not defined if semimajor 
	 * and semiminor axis are equal	 */
	public static String ERROR_ELLIPSE_ORIENTATION = "error_ellipse_orientation";

	/** The horizontal position (ellipse semi-major axis), in meters */
	public static String ERROR_HPE = "error_hpe";
	/** The vertical position error (single coordinate + covariance), in meters */
	public static String ERROR_VPE = "error_vpe";
	/** The spherical position error, in meters */
	public static String ERROR_OSE = "error_ose";

	/** The position error estimate for the longitude coordinate, in meters */
	public static String ERROR_LONGITUDE = "error_longitude";
	/** The position error estimate for the latitude, in meters */
	public static String ERROR_LATITUDE = "error_latitude";
	/** The position error estimate for the altitude, in meters */
	public static String ERROR_ALTITUDE = "error_altitude";

	/** GNSS specific: Satellites in use (to compute the position), as <code>Integer</code> */
	public static String GNSS_SAT_IN_USE = "gnss_sat_in_use";
	/** GNSS specific: Satellites in view (to compute the position), as <code>Integer</code> */
	public static String GNSS_SAT_IN_VIEW = "gnss_sat_in_view";
	/** GNSS specific: Fix quality (1=No fix, 2=2D fix, 3=3D fix), as <code>Integer</code> */
	public static String GNSS_FIX_DIMENSIONS = "gnss_fix_dimensions";
	/** GNSS specific: Data for satellites in view, as <code>GNSSSatelliteData</code> */
	public static String GNSS_SAT_DATA = "gnss_sat_data";
	/** GNSS specific: Horizontal Dilution of Precision, as <code>Float</code> */
	public static String GNSS_HDOP = "gnss_hdop";
	/** GNSS specific: Vertical Dilution of Precision, as <code>Float</code> */
	public static String GNSS_VDOP = "gnss_vdop";
	/** GNSS specific: Position Dilution of Precision, as <code>Float</code> */
	public static String GNSS_PDOP = "gnss_pdop";
	/** GNSS specific: RMS error of residuals from fix solution, as <code>Float</code> */
	public static String GNSS_ERROR_RMS = "gnss_error_rms";
	
	// ---------------------- DGPS related properties 

	/** Seconds since last DGPS update (ie correction age), as <code>Float</code> */
	public static String DGPS_AGE = "dgps_age";
	/** Differential reference station ID, as <code>Integer</code> */
	public static String DGPS_ID = "dgps_id";

	/** SBAS specific: PRN (Satellite pseudo-random-noise number), as <code>Integer</code> */
	public static String SBAS_PRN = "sbas_prn";
	/** SBAS specific: SBAS health (0=usable, 1=unhealthy), as <code>Integer</code> */
	public static String SBAS_HEALTH = "sbas_health";
	/** SBAS specific: SBAS corrections used, as <code>Boolean</code> */
	public static String SBAS_CORRECTION = "sbas_correction";

	// -------------------------------------------------------------------------	

	/** The listeners that will be notified when the list of properties changes */
	protected PropertyChangeSupport support= new PropertyChangeSupport(this);

	/** 
	 * The list of location properties. The key will be the ID of the property, and the value will 
	 * be an object, depending of the location property.
	 */
	protected Map location_properties = new HashMap();
	
	/** The lock to protect data into the synchronized methods */
	protected Object data_lock = new Object();

	/** Class logger */
	private static Logger logger = Logger.getLogger(LocationProperties.locationPropertiesClass == null ? (locationPropertiesClass = classForName("org.solvelin.location.LocationProperties")): LocationProperties.locationPropertiesClass);

	/**
	 * Creates a new instance of LocationProperties
	 */
	public LocationProperties() {}


	/**
	 * Adds a listener to the property list.
	 * The listener will be notified whenever a property is modified.
	 *
	 * This method will throw an <code>IllegalArgumentException</code> if
	 * the listener is <null>
	 *
	 * @param listener The listener to be notified
	 * @throws IllegalArgumentException If the listener is null
	 */

	public void addPropertyChangeListener(final PropertyChangeListener listener) throws IllegalArgumentException {
		// PropertyChangeSupport quietly ignores a null listener, so the check here turns that case
		// into an IllegalArgumentException for the caller.
		if (listener == null) {
			throw new IllegalArgumentException("The listener must not be <null>.");
		}
		support.addPropertyChangeListener(listener);
	}


	/**
	 * Removes a listener from the property list.
	 * This method will throw an <code>IllegalArgumentException</code> if
	 * the listener is <null>
	 *
	 * @param listener The listener to be removed
	 * @throws IllegalArgumentException If the listener is null
	 */
	public void removePropertyChangeListener(final PropertyChangeListener listener)
	throws IllegalArgumentException
	{
		// Checked the same way as in addPropertyChangeListener, so a null is reported and never
		// handed to the support object.
		if (listener == null) {
			throw new IllegalArgumentException("The listener must not be <null>.");
		}
		// support is protected and not final, so this guards against a subclass having set it to
		// null.
		if (support != null) {
			support.removePropertyChangeListener(listener);
		}
	}

	
	/**
	 * Updates a property value in the list, editing it if does exist or
	 * including a new one otherwise.
	 *
	 * The method will throw an <code>IllegalArgumentException</code> if the key
	 * value is <null>
	 *
	 * Providing <null> as value of a property will remove it from the
	 * property list
	 *
	 * @param key The ID of the property
	 * @param value The property value (or <null> to remove the property)
	 * @exception IllegalArgumentException Throws an exception if key is <null>
	 */
	/**
	 * Adds a listener for the changes of one property.
	 */
	public void addPropertyChangeListener(final String propertyName, final PropertyChangeListener listener) throws IllegalArgumentException {
		if (listener == null) {
			throw new IllegalArgumentException("The listener must not be <null>.");
		}
		support.addPropertyChangeListener(propertyName, listener);
	}

	public void removePropertyChangeListener(final String propertyName, final PropertyChangeListener listener) throws IllegalArgumentException {
		if (listener == null) {
			throw new IllegalArgumentException("The listener must not be <null>.");
		}
		support.removePropertyChangeListener(propertyName, listener);
	}

	protected void updateProperty(final String key, final Object value) 
    throws IllegalArgumentException {
		// Checked before the lock is taken, so a rejected call changes nothing and fires no event.
		if (key == null) {
			throw new IllegalArgumentException("The key must not be <null>!");
		}
		
		// Declared outside the lock so the value read under the lock can still be used for the
		// event after the lock is released.
		Object old_value;
		// The read of the old value and the write happen under one lock, so no other update can
		// land between them and make the old value in the event stale.
		synchronized (data_lock) {
			// Retrieves the old value for the key, if does exist
			old_value = location_properties.get(key);
	
			// Remove or update the value
			if (value == null) {
				// A null value means removal, so the map never holds null values and a null from
				// get() always means the key is absent.
				location_properties.remove(key);
			}
			else {
				location_properties.put(key, value);
				
			}
		}
		// Notifies the listeners
		if( logger.isDebugEnabled() )
			logger.debug("Firing event for key "+key+" oldvalue="+old_value+" new="+value);
		// Listeners are called outside the lock so a slow listener does not hold up other threads
		// reading or writing properties. PropertyChangeSupport fires nothing when old and new
		// values are equal and non-null, so storing the same value again is silent. Removing an
		// absent key still fires, with both values null.
		if (support != null) {
			support.firePropertyChange(new LocationPropertyChangeEvent(this, key, old_value, value));
		}
	}
	
	/**
	 * Retrieves the property value for the specified key.
	 *
	 * The method will throw an <code>IllegalArgumentException</code> if the key
	 * value is <null>
	 *
	 * @param key The ID of the property
	 * @return The value associated with the key (or null if the key is not valid)
	 * @exception IllegalArgumentException Throws an exception if key is <null>
	 */
	protected Object getProperty(final String key) 
	  throws IllegalArgumentException {
		// Same rule as updateProperty: a null key is rejected before any lookup.
		if (key == null) {
			throw new IllegalArgumentException("The key must not be <null>!");
		}
		// Uses the same lock as updateProperty because HashMap is not thread-safe, and a read must
		// not see the map part way through a write.
		synchronized( data_lock ) {
			// Since updateProperty never stores null, this returns exactly what get() alone would
			// return: the value, or null for an absent key.
			if (location_properties.containsKey(key)) {
				return location_properties.get(key);
			}
			else {
				return null;
			}
		}
		
	}

	
	/**
	 * Holds the Class object used to name the logger. The logger initializer fills it on first
	 * use.
	 */
	static Class locationPropertiesClass;
	
	
	/**
	 * Wraps the checked ClassNotFoundException in an unchecked error so this can be called from a
	 * static field initializer. initCause keeps the original exception.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
		}
	}
}
