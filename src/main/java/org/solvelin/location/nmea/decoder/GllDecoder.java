package org.solvelin.location.nmea.decoder;

import org.solvelin.location.nmea.NmeaException;
import org.solvelin.location.nmea.NmeaSentenceDecoder;

/**
 * NMEA 0183 GLL decoder.
 * 
 */
public class GllDecoder extends NmeaSentenceDecoder {

	protected void decodeParams(String[] params) throws NmeaException {
		
		// $GPGLL,4410.9748,N,00740.5314,E,111950.00,A,*22
    	// A field without any data represents 
		// a date, time, position or other data that was not available.
    	// #0 Latitude address ddmm.mmmm where dd is degrees and mm.mmmm is decimal
    	//    minutes,
    	// #1 N = North or S = South
    	// #2 Longitude address dddmm.mmmm where ddd is degrees and mm.mmmm is
    	//    decimal minutes
    	// #3 E = East or W = West
		// #4 UTC position fix time hhmmss
    	// #5 Status A = Valid or V = Invalid
		
		String str_latitude = params[0];
		String str_north_south = params[1];
		String str_longitude = params[2];
		String str_east_west = params[3];
		String str_time = params[4];
		// params needs at least six entries because the status field #5 is always read.
		String str_status = params[5];
    	
		storeUtcTime(str_time);

		// only if the status is valid then continue
		if (str_status.compareToIgnoreCase("V") == 0)
			return;
		
		// This is reached for any status other than V, including an empty one, and the time above
		// was parsed even for V.
		parseLongitude(str_longitude, str_east_west);
		parseLatitude(str_latitude, str_north_south);
	}	
	

	public String getSentenceId() {
		
		return "GLL"; //$NON-NLS-1$
	}
}
