package org.solvelin.location.nmea.decoder;

import org.solvelin.location.LocationProperties;
import org.solvelin.location.nmea.NmeaException;
import org.solvelin.location.nmea.NmeaSentenceDecoder;

/**
 * NMEA 0183 GPRMC decoder.
 * 
 */
public class RmcDecoder extends NmeaSentenceDecoder {


	// knots to m/s
	public static final double NAUTIC2M=0.5144444444444445;

	protected void decodeParams(String[] params) throws NmeaException{
		
		// $GPRMC,164011,A,4410.9746,N,00740.5309,E,11.5,114.7,151100,3.1,W*7F
		// hhmmss.ss, Status, Latitude N/S, Longitude E/W, Speed, Course, ddmmyy,
		// Variation E/W, Checksum
		// A field without any data represents 
		// a date, time, position or other data that was not available.
		// All field are comma delimited.
		// #0    UTC in the format hhmmss
		// #1    Status V = Warning, A = Valid
		// #2    Latitude address ddmm.mmmm where ddmm.mmmm is degrees and
		//       decimal minutes
		// #3    M = Minus(South) or P = Plus(North)
		// #4    Longitude address dddmm.mmmm where dddmm.mmmm is degrees and
		//       decimal minutes,
		// #5    M = Minus(West) or P = Plus(East)
		// #6    Speed over ground in knots
		// #7    Track made good in degrees True
		// #8    UTC date of fix acquisition in the format ddmmyy
		// #9    Magnetic Variation in degrees
		// #10   M = Minus(West) or Plus(East)
		// #11   Checksum data, always begins with an asterisk (*), is
		// contained in the last field.
		String str_time = params[0];
		String str_status = params[1];
		String str_latitude = params[2];
		String str_north_south = params[3];		
		String str_longitude = params[4];
		String str_east_west = params[5];
		String str_speed_knots = params[6];
		String str_course = params[7];
		String str_date = params[8];
		String str_variation_magnetic = params[9];
		String str_variation_direction = params[10];
		
		storeUtcTime(str_time);
		
		// only if the status is valid then continue
		if (str_status.compareToIgnoreCase("V") == 0)
			return;
		
		// This is reached for any status other than V, including an empty one, while the time
		// above is parsed even for invalid fixes.
		parseLongitude(str_longitude, str_east_west);
		parseLatitude(str_latitude, str_north_south);				
		// An empty or non-numeric speed leaves SPEED unstored instead of failing the sentence.
		try {
			// convert to m/s
			double speed = Double.parseDouble(str_speed_knots);
			// Example: 11.5 knots times 0.514444 is about 5.92 m/s.
			speed = (speed * NAUTIC2M);			
			storeProperty(LocationProperties.SPEED, new Double(speed));
		} catch (NumberFormatException nfe) {
		}		
		parseDoubleProperty(LocationProperties.COURSE, str_course);		
		// The date is parsed only for valid fixes, unlike the time.
		parseUtcDate(str_date);
		
		// West variation becomes a negative number
		if (str_variation_direction.equalsIgnoreCase("W"))
			str_variation_magnetic = "-" + str_variation_magnetic;
		parseDoubleProperty(LocationProperties.COURSE_VARIATION_MAGNETIC,
				str_variation_magnetic);
	}	
	

	public String getSentenceId() {
		
		return "RMC"; //$NON-NLS-1$
	}

	
}
