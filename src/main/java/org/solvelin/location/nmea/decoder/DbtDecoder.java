package org.solvelin.location.nmea.decoder;

import org.solvelin.location.LocationProperties;
import org.solvelin.location.nmea.NmeaException;
import org.solvelin.location.nmea.NmeaSentenceDecoder;

/**
 * NMEA 0183 DBT depth decoder.
 * 
 */
public class DbtDecoder extends NmeaSentenceDecoder {

	protected void decodeParams(String[] params) throws NmeaException {
		
		// A field without any data represents 
		// a date, time, position or other data that was not available.
		// All field are comma delimited.
		// #2    depth
		
		String str_depth = params[2];		
		
		// Only field #2 is read, so params must hold at least three entries or the index throws
		// before anything is stored.
		parseDoubleProperty(LocationProperties.DEPTH, str_depth);		
	}	

	public String getSentenceId() {
		
		return "DBT"; //$NON-NLS-1$
	}

}
