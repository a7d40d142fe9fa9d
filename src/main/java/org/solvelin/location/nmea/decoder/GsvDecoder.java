package org.solvelin.location.nmea.decoder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.solvelin.location.LocationProperties;
import org.solvelin.location.nmea.NmeaException;
import org.solvelin.location.nmea.NmeaSentenceDecoder;
import org.solvelin.location.nmea.SatelliteData;

/**
 * NMEA 0183 GSV decoder.
 * 
 */
public class GsvDecoder extends NmeaSentenceDecoder {
	
	/**
	 * Collects satellites across the messages of one GSV cycle and is published to tmpData only
	 * when the last message arrives.
	 */
	HashMap temp_sat_map = null;
	
	int satellite_data_count;

	protected void decodeParams(String[] params) throws NmeaException {
				
		// $GPGSV,2,1,08,01,40,083,46,02,17,308,41,12,07,344,39,14,22,228,45*75
		// A field without any data represents 
		// a date, time, position or other data that was not available.
		// All field are comma delimited.
		//
		// #0  The total number of messages of this type in this cycle
		// #1  Message number
		// #2  Total number of SV's in view
		// #3  SV PRN number
		// #4  Elevation in degrees, 90 maximum
		// #5  Azimuth, degrees from true north, 000 to 359
		// #6  SNR, 00-99 dB (null when not tracking)
		// Up to 4 sets of satellite data per message
		// #7-#x  like #3-#6
		
		
		String str_total_number_messages = params[0];
		String str_message_number = params[1];
		String str_sat_in_view = params[2];
		
		int total_number_messages;
		int message_number;
		int sat_in_view;
		try {
			total_number_messages = Integer.parseInt(str_total_number_messages);
			message_number = Integer.parseInt(str_message_number);
			sat_in_view = Integer.parseInt(str_sat_in_view);
		} catch (NumberFormatException e) {
			// A non-numeric header drops the sentence without touching the cycle state.
			return;
		}
		// a message out of sequence resets the cycle
		if (message_number != last_message_number + 1) {
			last_message_number = 0;
			return;
		}
		last_message_number = message_number;
		
		// Message 1 starts a fresh cycle, and later messages are ignored if no cycle was started.
		if (message_number == 1) {
			temp_sat_map = new HashMap();
			satellite_data_count = 0;
		} else {
			if (temp_sat_map == null)
				return;
		}		

		for (int sat_count = 0; sat_count < 4; sat_count++) {	
			// Stops once every satellite in view is covered. Example: with 10 in view, message 3
			// reads only indices 8 and 9.
			if ((message_number-1)*4 + sat_count >= sat_in_view)
				break;
			int prn = 0;
			double elevation = 0.0; 
			double azimuth = 0.0;	
			int snr = 0;
			
			// A missing or unparsable value stays 0, so a short last message yields zero values
			// instead of an exception.
			try {		
				prn = Integer.parseInt(params[3 + 4 * sat_count]);
			} catch (NumberFormatException nfe) {
			} catch (ArrayIndexOutOfBoundsException aiobe) {
			}
			try {		
				elevation = Double.parseDouble(params[4 + 4 * sat_count]);
			} catch (NumberFormatException nfe) {
			} catch (ArrayIndexOutOfBoundsException aiobe) {
			}			
			try {		
				azimuth = Double.parseDouble(params[5 + 4 * sat_count]);
			} catch (NumberFormatException nfe) {
			} catch (ArrayIndexOutOfBoundsException aiobe) {
			}
			try {		
				snr = Integer.parseInt(params[6 + 4 * sat_count]);
			} catch (NumberFormatException nfe) {
			} catch (ArrayIndexOutOfBoundsException aiobe) {
			}
			temp_sat_map.put(new Integer(prn),
					new SatelliteData(prn, elevation, azimuth, snr));			
		}
		
		if (message_number == total_number_messages) {
			last_message_number = 0;			
			HashMap sat_map = (HashMap) tmpData.get(
					NmeaSentenceDecoder.TMP_GNSS_SAT_MAP);
			if (sat_map != null) {
				// Copies the used flag set by GSA onto the new entries. The map is then replaced
				// whole, so satellites no longer in view disappear.
				Iterator it = temp_sat_map.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry entry = (Map.Entry) it.next();
					Integer prn = (Integer) entry.getKey();					
					if (sat_map.containsKey(prn)) {
						((SatelliteData) entry.getValue()).setUsed(
								((SatelliteData) sat_map.get(prn)).isUsed());						
					}
				}
			}
			tmpData.put(NmeaSentenceDecoder.TMP_GNSS_SAT_MAP,
					temp_sat_map);
			storeProperty(LocationProperties.GNSS_SAT_IN_VIEW,
					new Integer(sat_in_view));
		}
	}	
	

	public String getSentenceId() {
		
		return "GSV"; //$NON-NLS-1$
	}
}
