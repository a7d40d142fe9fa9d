package org.solvelin.location.nmea.decoder;

import org.solvelin.location.LocationProperties;
import org.solvelin.location.nmea.NmeaException;
import org.solvelin.location.nmea.NmeaSentenceDecoder;

/**
 * NMEA 0183 GGA decoder.
 * 
 */
public class GgaDecoder extends NmeaSentenceDecoder {

	protected void decodeParams(String[] params) throws NmeaException {
		
		// $GPGGA,164011,4410.9746,N,00740.5309,E,2,05,6.8,114.7,M,48.8,M,6.0,0000*7E
		// hhmmss.ss, Latitude N/S, Longitude E/W, Fix, Num sats, HDOP, AlsoMSL
		// A field without any data represents 
		// a date, time, position or other data that was not available.
		// All field are comma delimited.
		// #0    Time address- UTC as fix received, hhmmss.ss
		// #1    Latitude address ddmm.mmmm where ddmm.mmmm is degrees and
		//       decimal minutes
		// #2    M = Minus(South) or P = Plus(North)
		// #3    Longitude address dddmm.mmmm where dddmm.mmmm is degrees and
		//       decimal minutes,
		// #4    M = Minus(West) or P = Plus(East)
		// #5    GPS quality indicator number.
		//          0 = Invalid position 
		//          1 = Valid position 
		//          2 = differential GPS received. 
		// #6    Number of satellites in use
		// #7    Horizontal Dop
		// #8    Altitude above Mean Sea Level
		// #9    Altitude units
		// #10   Geoidal Separation
		// #11   Geoidal Separation units
		// #12   Age of Differential Data
		// #13   Differential Ref Station Id
		// and the checksum data, preceded by an asterisk (*), is contained in the last field.
		
		String str_time = params[0];
		String str_latitude = params[1];
		String str_north_south = params[2];
		String str_longitude = params[3];
		String str_east_west = params[4];
		String str_valid = params[5];
		String str_num_sat = params[6];
		String str_hdop = params[7];
		String str_altitude = params[8];
		// The unit fields #9 and #11 are not read, so altitude and separation are used in whatever
		// unit the sentence carries.
		String str_geoidal_sep = params[10];
		String str_dgps_age = params[12];
		String str_dgps_id = params[13];			
		
		storeUtcTime(str_time);
		
		// A missing or non-numeric quality field counts as 0, so the sentence then contributes
		// only its UTC time.
		int valid_fix = 0;
		try {
			valid_fix = Integer.parseInt(str_valid);
		} catch (NumberFormatException e) {
		}
		// Time is parsed before this check, so an invalid fix still updates the time while
		// position, satellites and heights are skipped.
		if (valid_fix == 0)
			return;
				
		parseLongitude(str_longitude, str_east_west);
		parseLatitude(str_latitude, str_north_south);				
		parseIntegerProperty(LocationProperties.GNSS_SAT_IN_USE, str_num_sat);		
		parseDoubleProperty(LocationProperties.GNSS_HDOP, str_hdop);
		
		// The separation is parsed first because it decides whether field #8 is stored as
		// ellipsoidal or as orthometric height.
		Double geoidal_separation = parseDoubleProperty(
				LocationProperties.GEOIDAL_SEPARATION, str_geoidal_sep);
		if (geoidal_separation == null) {
			/* 
			 * Without a geoidal separation the altitude is stored
			 * directly as the ellipsoidal height.
			 */
			parseDoubleProperty(LocationProperties.ELLIPSOIDAL_HEIGHT, str_altitude);
		} else {
			/*
			 * The ellipsoidal height (height above the ellipoid defined in the
			 * geodetic datum) will be calculated as
			 * H(ellips)=H(orthometric)+H(geoidal_separation)
			 */
			Double orthometric_height = parseDoubleProperty(
					LocationProperties.ORTHOMETRIC_HEIGHT, str_altitude);
			if (orthometric_height != null) {
				// Example: 114.7 m orthometric plus 48.8 m separation gives 163.5 m ellipsoidal
				// height.
				double ellipsoidal_height = orthometric_height.doubleValue() + geoidal_separation.doubleValue(); 
				storeProperty(LocationProperties.ELLIPSOIDAL_HEIGHT,
						new Double(ellipsoidal_height));
			}
		}		
		
		Double dgps_age = parseDoubleProperty(LocationProperties.DGPS_AGE, str_dgps_age);
		if (dgps_age != null)
			storeProperty(LocationProperties.DGPS_AGE, new Integer((int) Math.round(dgps_age.doubleValue())));
		parseIntegerProperty(LocationProperties.DGPS_ID,  str_dgps_id);
	}	
	

	public String getSentenceId() {
		
		return "GGA"; //$NON-NLS-1$
	}

}
