package org.solvelin.location.nmea.decoder;

import java.util.HashMap;

import org.solvelin.location.LocationProperties;
import org.solvelin.location.nmea.NmeaException;
import org.solvelin.location.nmea.NmeaSentenceDecoder;
import org.solvelin.location.nmea.SatelliteData;

/**
 * NMEA 0183 GSA decoder.
 * 
 */
public class GsaDecoder extends NmeaSentenceDecoder {

	protected void decodeParams(String[] params) throws NmeaException {
				
		// $GPGSA,A,3,,04,05,09,12,24,25,29,32,,,,8.1,5.1,6.3,0*3E
		// Auto, 3D, sv, sv, sv, sv, sv, sv, sv, sv, sv, sv, pdop, hdop, vdop		
		// A field without any data represents a date, time, position
		// received, or other data that was not available.
		// All field are comma delimited.
		//
		// #0   Mode 
		// M = Manual, forced to operate in 2D or 3D
		// A = Automatic, 3D/2D
		//
		// #1   3D Mode
		//	1 = Fix not available
		//	2 = 2D 
		//	3 = 3D 
		//
		// #2-13  PRN of SV used in fix.
		//
		// #14 	PDOP 
		// #15 	HDOP 
		// #16 	VDOP
		
		String str_fix_dimensions = params[1];
		String str_pdop = params[14];
		String str_hdop = params[15];
		String str_vdop = params[16];
		
		parseIntegerProperty(LocationProperties.GNSS_FIX_DIMENSIONS, str_fix_dimensions);
		
		// Fields #2-#13 always hold twelve PRN slots, and empty or non-numeric ones become 0,
		// which marks an unused slot.
		int[] satellites_ids = new int[12];
		boolean noNullSatellites = false;
		int sat_in_use = 0;		
		for (int i = 0; i < 12; i++) {
			String id = params[i + 2];
			try {
				satellites_ids[i] = Integer.parseInt(id);
				noNullSatellites = true;
				sat_in_use++;
			} catch (NumberFormatException nfe) {
				satellites_ids[i] = 0;
			}
		}		
		if (noNullSatellites) {
			// Merging into the map kept in tmpData lets satellites already known keep their data
			// and only be flagged as used.
			HashMap sat_map = (HashMap) tmpData.get(
					NmeaSentenceDecoder.TMP_GNSS_SAT_MAP);
			if (sat_map == null)
				sat_map = new HashMap();			
			for (int i = 0; i < 12; i++) {
				Integer prn = new Integer(satellites_ids[i]);
				if (prn.intValue() != 0) {
					if (sat_map.containsKey(prn)) {
						SatelliteData sat_data = (SatelliteData) sat_map.get(prn);
						sat_data.setUsed(true);
						sat_map.put(prn, sat_data);
					} else {
						// A PRN not seen before gets zero elevation, azimuth and SNR as
						// placeholders and is flagged as used.
						sat_map.put(prn, new SatelliteData(prn.intValue(),
							0.0, 0.0, 0, true));						
					}
				}
			}
			tmpData.put(NmeaSentenceDecoder.TMP_GNSS_SAT_MAP,
					sat_map);
		}		
		
		parseDoubleProperty(LocationProperties.GNSS_PDOP, str_pdop);
		parseDoubleProperty(LocationProperties.GNSS_HDOP, str_hdop);
		parseDoubleProperty(LocationProperties.GNSS_VDOP, str_vdop);
		// This is stored even when no PRN parsed, in which case the count is 0.
		storeProperty(LocationProperties.GNSS_SAT_IN_USE,
				new Integer(sat_in_use));
	}	
	

	public String getSentenceId() {
		
		return "GSA"; //$NON-NLS-1$
	}

}
