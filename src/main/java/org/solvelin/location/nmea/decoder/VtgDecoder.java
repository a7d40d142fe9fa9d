package org.solvelin.location.nmea.decoder;

import org.solvelin.location.LocationProperties;
import org.solvelin.location.nmea.NmeaException;
import org.solvelin.location.nmea.NmeaSentenceDecoder;

/**
 * NMEA 0183 GPVTG decoder.
 * 
 */
public class VtgDecoder extends NmeaSentenceDecoder {

	protected void decodeParams(String[] params) throws NmeaException {
	   	
		// $GPVTG,114.7,T,96.7,M,11.5,N,21.3,K*51
		// Track Degrees, Magnetic Track, Speed to Ground in Knots, Speed to Ground in
		// Km/Hr 
		// A field without any data represents 
		// a date, time, position or other data that was not available.
		// All field are comma delimited.
    	// #0 Track in degrees
    	// #1 'T'
		// #2 Magnetic Track in degrees
    	// #3 'M'
		// #4 Speed to Ground in Knots
    	// #5 'N'
		// #6 Speed to Ground in Km/Hr
    	// #7 'K'
		
		String str_heading_true = params[0];
		String str_heading_magnetic = params[2];
		// Speed comes from the km/h field #6, and the knots field #4 is ignored.
		String str_speed_km = params[6];    	
		
		parseDoubleProperty(LocationProperties.COURSE, str_heading_true);
		parseDoubleProperty(LocationProperties.COURSE_MAGNETIC,
				str_heading_magnetic);
		
		// An empty or non-numeric speed stores no SPEED rather than aborting the sentence.
		try {
			/*
			 *  convert to m/s
			 */
			double speed = Double.parseDouble(str_speed_km);
			// Example: 21.3 km/h divided by 3.6 is about 5.92 m/s.
			speed = speed/3.6;
			
			storeProperty(LocationProperties.SPEED, new Double(speed));						
		} catch (NumberFormatException nfe) {
		}
	}

	public String getSentenceId() {
		
		return "VTG"; //$NON-NLS-1$
	}
	
}
