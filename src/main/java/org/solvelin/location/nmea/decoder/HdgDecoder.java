package org.solvelin.location.nmea.decoder;

import org.solvelin.location.LocationProperties;
import org.solvelin.location.nmea.NmeaException;
import org.solvelin.location.nmea.NmeaSentenceDecoder;

/**
 * NMEA 0183 HDG decoder.
 * 
 */
public class HdgDecoder extends NmeaSentenceDecoder {

	protected void decodeParams(String[] params) throws NmeaException {
		
		// $HCHDG,98.3,0.0,E,12.6,W*57
		// A field without any data represents 
		// a date, time, position or other data that was not available.
		// All field are comma delimited.
    	// #0 Magnetic Sensor heading in degrees
    	// #1 Magnetic Deviation in degrees
    	// #2 Magnetic Deviation Direction
		// #3 Magnetic Variation in degrees
    	// #4 Magnetic Variation Direction
		
		String str_course_magnetic = params[0];
		String str_deviation_magnetic = params[1];
		String str_deviation_direction = params[2];
		String str_variation_magnetic = params[3];    	
		String str_variation_direction = params[4];    	
		
		parseDoubleProperty(LocationProperties.COURSE_MAGNETIC,
				str_course_magnetic);

		// A minus sign is prefixed before parsing, so W deviation becomes negative while E or an
		// empty direction leaves it positive.
		if (str_deviation_direction.equalsIgnoreCase("W"))
			str_deviation_magnetic = "-" + str_deviation_magnetic;
		parseDoubleProperty(LocationProperties.COURSE_DEVIATION_MAGNETIC,
				str_deviation_magnetic);
    	
		// The same sign rule applies to the variation: W gives a negative value.
		if (str_variation_direction.equalsIgnoreCase("W"))
			str_variation_magnetic = "-" + str_variation_magnetic;
		parseDoubleProperty(LocationProperties.COURSE_VARIATION_MAGNETIC,
				str_variation_magnetic);
	}


	public String getSentenceId() {
		
		return "HDG"; //$NON-NLS-1$
	}
}
