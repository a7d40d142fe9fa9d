package org.solvelin.location.nmea.decoder;

import org.solvelin.location.LocationProperties;
import org.solvelin.location.nmea.NmeaException;
import org.solvelin.location.nmea.NmeaSentenceDecoder;

/**
 * NMEA 0183 HDT decoder.
 * 
 */
public class HdtDecoder extends NmeaSentenceDecoder {

	protected void decodeParams(String[] params) throws NmeaException {
		
		// $GPHDT,69.5,T*08
		// heading
		// a field without any data represents a date, time, position
		// received, or other data that was not available.
		
		String str_course = params[0];
		
		// Only field #0 is read, and the T indicator in field #1 is not checked.
		parseDoubleProperty(LocationProperties.COURSE, str_course);
	}

	public String getSentenceId() {
		
		return "HDT"; //$NON-NLS-1$
	}

}
