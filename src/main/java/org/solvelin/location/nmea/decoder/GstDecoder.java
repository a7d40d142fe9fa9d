package org.solvelin.location.nmea.decoder;

import org.solvelin.location.LocationProperties;
import org.solvelin.location.nmea.NmeaException;
import org.solvelin.location.nmea.NmeaSentenceDecoder;

/**
 * NMEA 0183 GST decoder.
 * 
 */
public class GstDecoder extends NmeaSentenceDecoder {

	protected void decodeParams(String[] params) throws NmeaException {
		
		// $GPGST,101446.00,4.7,16.5,0.6,3.6,9.7,6.2*6C
		// timestamp,  "1-sigma" error estimate for estimated position,
		// Std dev (m) of semi-major axis, Std dev of semi-minor axis, 
		// Std dev (m) on latitude, 
		// Std dev (m) on longitude, Std dev (m) on altitude
		// A field without any data represents 
		// a date, time, position or other data that was not available.
		// All field are comma delimited.
		//
		// #0    UTC time and date of the position calculation
		// #1    RMS value of the pseudoranges of the SV's (m)
		// #2    Standard deviation major axis of error ellipse (m)
		// #3    Standard deviation minor axis of error ellipse (m)
		// #4    Position error in Latitude (m) 1-sigma 
		// #5    Position error in Longitude (m) 1-sigma
		// #6    Ellipsoidal height error (m) 1-sigma
		
		String str_time = params[0];
		// params must hold at least seven entries: #0 is the time and #1-#6 are the error
		// estimates in metres.
		String str_error_rms = params[1];
		String str_error_semimajor = params[2];
		String str_error_semiminor = params[3];
		String str_error_latitude = params[4];		
		String str_error_longitude = params[5];
		String str_error_altitude = params[6];

		// There is no status field here, so all six values are parsed on every sentence, each from
		// its own field.
		storeUtcTime(str_time);
		parseDoubleProperty(LocationProperties.GNSS_ERROR_RMS, str_error_rms);
		parseDoubleProperty(LocationProperties.ERROR_ELLIPSE_SEMIMAJOR,
				str_error_semimajor);
		parseDoubleProperty(LocationProperties.ERROR_ELLIPSE_SEMIMINOR,
				str_error_semiminor);
		// These are 1-sigma distances in metres, not angles.
		parseDoubleProperty(LocationProperties.ERROR_LATITUDE, str_error_latitude);
		parseDoubleProperty(LocationProperties.ERROR_LONGITUDE, str_error_longitude);
		parseDoubleProperty(LocationProperties.ERROR_ALTITUDE, str_error_altitude);
	}


	public String getSentenceId() {
		
		return "GST"; //$NON-NLS-1$
	}

}
