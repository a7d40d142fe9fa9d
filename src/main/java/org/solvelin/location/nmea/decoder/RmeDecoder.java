package org.solvelin.location.nmea.decoder;

import org.solvelin.location.LocationProperties;
import org.solvelin.location.nmea.NmeaException;
import org.solvelin.location.nmea.NmeaSentenceDecoder;

/**
 * NMEA 0183 RME decoder.
 * 
 */
public class RmeDecoder extends NmeaSentenceDecoder {

	protected void decodeParams(String[] params) throws NmeaException {
		
		// $PGRME,4.0,M,6.0,M,7.0,M*14
		// Estimated error in horizontal position (meters),
		// Estimated error in vertical position (meters),
		// Estimated error in spherical position (meters) - 3D 
		// A field without any data represents 
		// a date, time, position or other data that was not available.
		// All field are comma delimited.
		//
		// #0    Estimated horizontal position error in meters
		// #1    Measurement units
		// #2 	 Estimated vertical position error in meters
		// #3    Measurement units
		// #4 	 Overall spherical position error in meters
		// #5    Measurement units
		
		String str_error_hpe = params[0];
		// Only the value fields are read, and the unit fields #1, #3 and #5 are skipped, so values
		// are stored as sent.
		String str_error_vpe = params[2];		
		String str_error_ose = params[4];

		// Fields #0, #2 and #4 map to horizontal, vertical and overall spherical error.
		parseDoubleProperty(LocationProperties.ERROR_HPE, str_error_hpe);
		parseDoubleProperty(LocationProperties.ERROR_VPE, str_error_vpe);
		parseDoubleProperty(LocationProperties.ERROR_OSE, str_error_ose);
	}


	public String getSentenceId() {
		
		return "RME"; //$NON-NLS-1$
	}

}
