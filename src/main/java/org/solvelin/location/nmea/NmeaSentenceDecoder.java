package org.solvelin.location.nmea;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.apache.log4j.Logger;
import org.solvelin.location.ExtensibleLocation;
import org.solvelin.location.Location;
import org.solvelin.location.LocationProperties;
import org.solvelin.location.QualifiedCoordinates;

/**
 * Abstract class to be superclass of all Nmea Sentence decoders. 
 *
 */
public abstract class NmeaSentenceDecoder {

    private boolean enabled = true;
    private AbstractNmeaDaemon daemon;
    /**
     * Holds one cycle's decoded values under LocationProperties keys plus the tmp_ keys. It is
     * cleared on every flush.
     */
    protected volatile HashMap tmpData;
    /**
     * decode only closes a cycle while this is 0, so a subclass that keeps it non-zero delays the
     * flush.
     */
    protected int last_message_number = 0;


    /** Class keys with which Sentence decoders may store internal information */

    // internal keys are prefixed with "tmp_"
    protected static String TMP_GNSS_SAT_MAP = "tmp_gnss_sat_map";
    protected static String TMP_LAST_LOCATION = "tmp_last_location";
    protected static String TMP_NMEA_CYCLE = "tmp_nmea_cycle";



    /**
     * Enables/Disables the current sentence decoder
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Returns true if the current sentence decoder is enabled.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Sets the NmeaDaemon to which decoded data is sent
     */
    public void setDaemon(AbstractNmeaDaemon daemon) {
        this.daemon = daemon;
    }

    /**
     * Returns the sentence type string
     */
    public abstract String getSentenceId();

    /**
     * Sets the data Map where data provided by 
     * decoded sentences will be stored to be finally provided to the daemon. 
     */
    public void setDataMap(HashMap data) {
        // A null map is replaced by an empty one, so later put and containsKey calls work.
        if (data == null) {
            data = new HashMap();
        }
        tmpData = data;
    }


    /**
     * Converts a NMEA latitude or longitude, with two-digit minutes before
     * the decimal point, to signed decimal degrees.
     *
     * @param   nmea_pos Latitude or longitude in "dddmm.mmm" format
     * @param   bearing 'N', 'S', 'W', or 'E'
     * @return A number formatted a la WGS-84, with decimal instead of comma,
     * signed (e.g. '-' for 'S' and 'W'), and degrees separated from minutes.
     * @exception NumberFormatException If the nmea_pos isn't in the proper
     * format.
     */
    protected double nmeaLatOrLongToWGS84(String nmea_pos, String bearing)
        throws NumberFormatException {

      // Split at the dot and check if it is at pos 4 or 5
      int comma_pos = nmea_pos.indexOf('.');
      // The dot sits at index 4 for ddmm.mmm latitudes and at index 5 for dddmm.mmm longitudes.
      // The two digits before it start the minutes. "4807.038" with "N" gives 48 + 7.038/60 =
      // 48.1173. "01131.000" with "W" gives -(11 + 31/60) = -11.5167.
      if (comma_pos == 4 || comma_pos == 5) {
        String wgs84_deg = nmea_pos.substring(0, comma_pos - 2);
        String wgs84_min = nmea_pos.substring(comma_pos - 2);
        double wgs84_pos = Double.parseDouble(wgs84_deg) +
                          Double.parseDouble(wgs84_min) / 60.0;
        double sign = 1.0;
        boolean isLat = false;

        // Any bearing other than N or S is checked as a longitude. Only S and W make the result
        // negative.
        if ("N".equals(bearing) || "S".equals(bearing)) {
          isLat = true;
        }
        if ("S".equals(bearing) || "W".equals(bearing)) {
          sign = -1.0;
        }
        if (isLat) {
          // Bounds are checked on the unsigned value, before the sign is applied.
          if (wgs84_pos > 90.0) {
            throw new NumberFormatException("Latitude out of bounds: " +
                (sign * wgs84_pos));
          }
        }
        else { // isLon
          if (wgs84_pos > 180.0) {
            throw new NumberFormatException("Longitude out of bounds: " +
                (sign * wgs84_pos));
          }
        }

        return sign * wgs84_pos;
      }
      throw new NumberFormatException("Unknown NMEA position format: '" +
                                      nmea_pos + "'");
    }


    /**
     * Tries to parse an integer property for a given Key.
     * Stores it on success and returns it. Otherwise returns null.
     */
    protected Integer parseIntegerProperty(String key, String field) {
        // A non-numeric or empty field returns null and leaves any earlier value for the key in
        // place. The float, double and long variants below follow the same rule.
        try {
            Integer value = new Integer(field);
            tmpData.put(key, value);
            return value;
        }
        catch(NumberFormatException nfe) {
            return null;
        }
    }

    /**
     * Tries to parse a float property for a given Key.
     * Stores it on success and returns it. Otherwise returns null.
     */
    protected Float parseFloatProperty(String key, String field) {
        try {
            Float value = new Float(field);
            tmpData.put(key, value);
            return value;
        }
        catch(NumberFormatException nfe) {
            return null;
        }
    }

    /**
     * Tries to parse a double property for a given Key.
     * Stores it on success and returns it. Otherwise returns null.
     */
    protected Double parseDoubleProperty(String key, String field) {
        try {
            Double value = new Double(field);
            tmpData.put(key, value);
            return value;
        }
        catch(NumberFormatException nfe) {
            return null;
        }
    }

    /**
     * Tries to parse a long property for a given Key.
     * Stores it on success and returns it. Otherwise returns null.
     */
    protected Long parseLongProperty(String key, String field) {
        try {
            Long value = new Long(field);
            tmpData.put(key, value);
            return value;
        }
        catch(NumberFormatException nfe) {
            return null;
        }
    }

    /**
     * Parses UTC Time, applies it to the stored timestamp (or to the current
     * date) and returns it without storing it. Returns null on failure.
     */
    protected Long parseUtcTime(String nmea_time) {

        //Find time
        try {
            // Expects hhmmss with an optional fraction of a second after the dot at index 6, so
            // "123519.25" gives 250 ms. Any failure returns null.
            String str_hh = nmea_time.substring(0, 2);
            String str_mm = nmea_time.substring(2, 4);
            String str_ss = nmea_time.substring(4, 6);

            int hh = Integer.parseInt(str_hh);
            int mm = Integer.parseInt(str_mm);
            int ss = Integer.parseInt(str_ss);

            // the fractional part after the dot is optional
            int ms = 0;
            if (nmea_time.length() > 7) {
                ms = (int) Math.round(Double.parseDouble(nmea_time.substring(6)) * 1000);
            }

            // The day comes from a TIMESTAMP stored earlier in the cycle if there is one,
            // otherwise from the current date. The result is not stored, so the caller decides
            // whether to keep it.
            Calendar today = Calendar.getInstance(UTC);
            if (tmpData.containsKey(LocationProperties.TIMESTAMP)) {
                long timestamp = ((Long)tmpData.get(LocationProperties.TIMESTAMP)).longValue();
                today.setTimeInMillis(timestamp);
            }
            today.set(Calendar.HOUR_OF_DAY, hh);
            today.set(Calendar.MINUTE, mm);
            today.set(Calendar.SECOND, ss);
            today.set(Calendar.MILLISECOND, ms);

            return new Long(today.getTimeInMillis());
        }
        catch(Throwable e) {
        }
        return null;
    }

    /**
     * Parses UTC date and sets the day, month and year values, storing the
     * result as LocationProperties.TIMESTAMP. Returns null on failure.
     */
    protected Long parseUtcDate(String nmea_date) {

        //Find date
        try {
            String str_dd = nmea_date.substring(0, 2);
            String str_mm = nmea_date.substring(2, 4);
            String str_yy = nmea_date.substring(4, 6);

            int dd = Integer.parseInt(str_dd);
            // Calendar months are zero-based, so "03" becomes 2.
            int mm = Integer.parseInt(str_mm) - 1;
            // A two-digit year always lands in 2000–2099.
            int yy = Integer.parseInt(str_yy) + CURRENT_CENTURY;

            // The time of day is kept from a stored TIMESTAMP, so a date parsed after the time
            // keeps both.
            Calendar today = Calendar.getInstance(UTC);
            if (tmpData.containsKey(LocationProperties.TIMESTAMP)) {
                long timestamp = ((Long)tmpData.get(LocationProperties.TIMESTAMP)).longValue();
                today.setTimeInMillis(timestamp);
            }
            today.set(Calendar.DAY_OF_MONTH, dd);
            today.set(Calendar.MONTH, mm);
            today.set(Calendar.YEAR, yy);

            Long timestamp = new Long(today.getTimeInMillis());
            tmpData.put(LocationProperties.TIMESTAMP, timestamp);
            return timestamp;
        }
        catch(Throwable e) {
        }
        return null;
    }

    /**
     * Parses Longitude and puts in into LocationProperties.LONGITUDE.
     */
    protected Double parseLongitude(String str_longitude,
                                         String str_east_west) {

        try {
            // Malformed or out-of-range positions return null and store nothing.
            Double longitude = new Double(nmeaLatOrLongToWGS84(str_longitude, str_east_west));
            tmpData.put(LocationProperties.LONGITUDE, longitude);
            return longitude;
        }
        catch(NumberFormatException e) {
            return null;
        }
    }

    /**
     * Parses Latitude and puts in into LocationProperties.LATITUDE.
     */
    protected Double parseLatitude(String str_latitude,
                                        String str_north_south) {

        try {
            Double latitude = new Double(nmeaLatOrLongToWGS84(str_latitude, str_north_south));
            tmpData.put(LocationProperties.LATITUDE, latitude);
            return latitude;
        }
        catch(NumberFormatException e) {
            return null;
        }
    }

    /**
     * Parses UTC Time with parseUtcTime and stores it as LocationProperties.TIMESTAMP.
     */
    protected void storeUtcTime(String nmea_time) {
        Long timestamp = parseUtcTime(nmea_time);
        if (timestamp != null) {
            tmpData.put(LocationProperties.TIMESTAMP, timestamp);
        }
    }

    /**
     * Stores the provided property for the given key
     */
    protected void storeProperty(String key, Object value) {
        tmpData.put(key, value);
    }

    

    /**
     * Gets called when the NMEA cycle is completed. Sends information to the daemon.
     */
    protected void updateLocationProperties() {
        ExtensibleLocation location = null;
        
        float altitude 		= Float.NaN;
        float course 		= Float.NaN;
        float speed 		= Float.NaN;
        
        float horizontalAccuracy = Float.NaN; 
        float verticalAccuracy 	 = Float.NaN;
              
        long timestamp;
        // Without a parsed timestamp, the fix is stamped with the local clock.
        if (tmpData.containsKey(LocationProperties.TIMESTAMP)) {
            timestamp = ((Long)tmpData.get(LocationProperties.TIMESTAMP)).longValue();
        }
        else {
            timestamp = System.currentTimeMillis();
        }

        // A location is built only when both latitude and longitude were decoded in this cycle.
        // The other values are still forwarded below either way.
        if (tmpData.containsKey(LocationProperties.LONGITUDE) &&
            tmpData.containsKey(LocationProperties.LATITUDE)) {
            // These keys must hold Double values and TIMESTAMP must hold a Long; any other type
            // fails the casts.
            double latitude 	= ((Double)tmpData.get(LocationProperties.LATITUDE)).doubleValue();
		    double longitude	= ((Double)tmpData.get(LocationProperties.LONGITUDE)).doubleValue();

            // Infinity marks the deltas as not yet computed. The course estimate reuses them when
            // the speed estimate has already filled them.
            double delta_lat = Double.POSITIVE_INFINITY;
            double delta_lon = Double.POSITIVE_INFINITY;

            Location lastLocation = null;
            // This is the location from the previous cycle, put back by the last flush.
            if (tmpData.containsKey(TMP_LAST_LOCATION)) {
              lastLocation = (Location)tmpData.get(TMP_LAST_LOCATION);
            }
            
            // if possible, find altitude, speed, course, accuracy in horizontal, accuracy in vertical
            if (tmpData.containsKey(LocationProperties.ELLIPSOIDAL_HEIGHT)) {
              altitude = ((Double)tmpData.get(LocationProperties.ELLIPSOIDAL_HEIGHT)).floatValue();
            }      
            if (tmpData.containsKey(LocationProperties.SPEED)) {
              speed = ((Double)tmpData.get(LocationProperties.SPEED)).floatValue();
            }
            else if (lastLocation != null) {
              // estimate speed from the previous location
              delta_lat = latitude - lastLocation.getQualifiedCoordinates().getLatitude();
              delta_lon = longitude - lastLocation.getQualifiedCoordinates().getLongitude();
              
              long delta_ms = timestamp - lastLocation.getTimestamp();
              
              // The factor maps 180 degrees to metres, about 111319 m per degree of latitude; a
              // degree of longitude is shorter by the cosine of the latitude. Moving 0.001 degrees
              // north in 1000 ms gives about 111 m and a speed of about 111 m/s.
              double delta_y = ((delta_lat / 180) * 20037502.059603937);         
              double delta_x = ((delta_lon / 180) * 20037502.059603937) * Math.cos(Math.toRadians(latitude));
              // delta_s is the approximate distance travelled in meters
              double delta_s = Math.sqrt(delta_x*delta_x + delta_y*delta_y);

              // When two fixes share a timestamp, no speed is estimated.
              if (delta_ms != 0) {
                speed = (float)((delta_s * 1000) / delta_ms);
              
                tmpData.put(LocationProperties.SPEED_ESTIMATED, new Float(speed));
              }
            }
            
            if (tmpData.containsKey(LocationProperties.COURSE)) {
              course = ((Double)tmpData.get(LocationProperties.COURSE)).floatValue();
            }
            else if (lastLocation != null) {
              // estimate course from the previous location
              if (delta_lat == Double.POSITIVE_INFINITY) {
                delta_lat = latitude - lastLocation.getQualifiedCoordinates().getLatitude();
                delta_lon = longitude - lastLocation.getQualifiedCoordinates().getLongitude();
              }
              // No movement gives course 0 instead of the undefined atan(0/0).
              if (delta_lon == 0 && delta_lat == 0) {
                course = 0;
              }
              else {
                // The course is in degrees clockwise from north. atan gives -90..90; a southward
                // move then adds 180, and negatives wrap by 360. dlat -1 with dlon 1 gives -45+180
                // = 135. dlat 1 with dlon -1 gives -45+360 = 315. dlat 0 with dlon > 0 gives 90.
                course = (float)(Math.atan(delta_lon*Math.cos(Math.toRadians(latitude))/delta_lat)*180/Math.PI);
                if (delta_lat < 0) {
                  course = course+180;
                }
                if (course < 0) {
                  course = course+360;
                }
              }
              tmpData.put(LocationProperties.COURSE_ESTIMATED, new Float(course));
            }
            
            // if possible, find accuracy in horizontal, accuracy in vertical
            if (tmpData.containsKey(LocationProperties.ERROR_HPE)) {
              horizontalAccuracy = ((Double)tmpData.get(LocationProperties.ERROR_HPE)).floatValue();
            }
            else if (tmpData.containsKey(LocationProperties.ERROR_LATITUDE) &&
                     tmpData.containsKey(LocationProperties.ERROR_LONGITUDE)) {
              horizontalAccuracy = (float)Math.sqrt( Math.pow( ((Double)tmpData.get(LocationProperties.ERROR_LATITUDE)).doubleValue(), 2 ) +
                                                     Math.pow( ((Double)tmpData.get(LocationProperties.ERROR_LONGITUDE)).doubleValue(), 2) );
            }
            else if (tmpData.containsKey(LocationProperties.GNSS_HDOP)) {
              horizontalAccuracy = (float)(5.1*((Double)tmpData.get(LocationProperties.GNSS_HDOP)).doubleValue());
            }
            
            // The vertical value uses the same precedence: VPE, then altitude error, then 5.1
            // times VDOP.
            if (tmpData.containsKey(LocationProperties.ERROR_VPE)) {
              verticalAccuracy = ((Double)tmpData.get(LocationProperties.ERROR_VPE)).floatValue();
            }
            else if (tmpData.containsKey(LocationProperties.ERROR_ALTITUDE)) {
              verticalAccuracy = ((Double)tmpData.get(LocationProperties.ERROR_ALTITUDE)).floatValue();
            }
            else if (tmpData.containsKey(LocationProperties.GNSS_VDOP)) {
              verticalAccuracy = (float)(5.1*((Double)tmpData.get(LocationProperties.GNSS_VDOP)).doubleValue());
            }
            
            QualifiedCoordinates qc = new QualifiedCoordinates(latitude, longitude,
                altitude, horizontalAccuracy, verticalAccuracy);
            
            location = new ExtensibleLocation();
            
            location.setTimeStamp(timestamp);
            location.setValidity(true);
            location.setQualifiedCoordinates(qc);
            location.setCourse(course);
            location.setSpeed(speed);
            location.setLocationMethod(1);
            
            daemon.updateLocation(location);
        }
        
        if (tmpData.containsKey(TMP_GNSS_SAT_MAP)) {
          HashMap satMap = (HashMap)tmpData.get(TMP_GNSS_SAT_MAP);
          // Satellite order follows the HashMap and is not defined.
          SatelliteData satData[] = (SatelliteData[])satMap.values().toArray(new SatelliteData[0]);
          
          daemon.updateProperty(LocationProperties.GNSS_SAT_DATA, satData);
        }
        
        // do not send internal information
        tmpData.remove(TMP_GNSS_SAT_MAP);
        // Internal keys are removed before the loop. The cycle map is only skipped inside the
        // loop; clear then removes it, and decode puts it back.
        tmpData.remove(TMP_LAST_LOCATION);
        
        Set entrySet = tmpData.entrySet();
        Iterator iter = entrySet.iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry)iter.next();
            String key = (String)entry.getKey();
            // don't send data about cycles
            if (key.equals(TMP_NMEA_CYCLE)) {
              // do nothing, just don't report it
            }
            else {
              daemon.updateProperty(key, entry.getValue());
            }
        }

        // Everything is dropped after sending except the new location, which seeds the next
        // cycle's estimates. A cycle without a fix also drops the previous location.
        tmpData.clear();
        if (location != null) {
          tmpData.put(TMP_LAST_LOCATION, location);
        }
    }

    protected abstract void decodeParams(String[] params) throws NmeaException;

    /*
     * A normal cycle may involve a set of messages. We consider it completed
     * when a message of a type already processed appears.
     * 
     * This method decodes strings of format $*NME.*
     * message type is NME
     */
    public void decode(NmeaSentence sentence) throws NmeaException {
        String id = getSentenceId();
        HashMap nmeaCycle;
        if (tmpData.containsKey(TMP_NMEA_CYCLE)) {
          nmeaCycle = (HashMap)tmpData.get(TMP_NMEA_CYCLE);
        }
        else {
          nmeaCycle = new HashMap();
        }
        
        // A repeated sentence ID starts a new cycle. The previous cycle is flushed before this
        // sentence is decoded, so this sentence's values go into the emptied map.
        if (nmeaCycle.containsKey(id) && last_message_number == 0) {
            if (logger.isDebugEnabled()) {
              logger.debug("Completed NMEA cycle.");
            }
            updateLocationProperties();
            daemon.setCycleCompleted();
            nmeaCycle.clear();
        }
        // This must be stored after the flush, because updateLocationProperties clears tmpData,
        // the cycle map included.
        nmeaCycle.put(id, id);
        tmpData.put(TMP_NMEA_CYCLE, nmeaCycle);
        
        if (logger.isDebugEnabled()) {
            logger.debug("Decoding "+id+" NMEA sentence." );
        }
        decodeParams(sentence.getFields());
    }

    private static final int CURRENT_CENTURY = 2000;

    /**
     * NMEA dates and times are UTC.
     */
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    private static Logger logger = Logger.getLogger(NmeaSentenceDecoder.class);

}
