/*
 * Decodes message #4 into per-channel satellite data. The payload is read as a header of week,
 * time of week and a channel count, followed by twelve 15-byte channel blocks starting at offset
 * 8. Each block yields a SatelliteData entry stored under GNSS_SAT_DATA in the inherited tmpData.
 * The other fields feed only the trace log.
 */
package org.solvelin.location.sirf.decoder;

import org.apache.log4j.Logger;
import org.solvelin.location.LocationProperties;
import org.solvelin.location.nmea.SatelliteData;
import org.solvelin.location.sirf.SirfMessage;
import org.solvelin.location.sirf.SirfMessageDecoder;

/**
 * Decoder for message #4: Measured Tracker Data Out.
 *
 */
public class MeasuredTrackerDataOutDecoder extends SirfMessageDecoder
{   
    private static Logger logger = Logger.getLogger(MeasuredTrackerDataOutDecoder.class); 

    /**
     * Get the decoder's message id.
     * 
     * @return int The message id.
    */
    public int getMessageId()
    {
        return 4;
    }
    	
    /**
     * Get the decoder's message name.
     * 
     * @return String The message name.
    */
    public String getMessageName()
    {
    	return "Measured Tracker Data Out";
    }	
	
	/**
	 * Decode message
	 * 
	 */
	protected void decode(SirfMessage msg)
	{
        if (logger.isDebugEnabled())
            logger.debug("SIRF data layer - decoding message #" + getMessageId() + ": " + getMessageName());


	    // The week is read as a signed 2-byte value and held as a double. Time of week is in
	    // hundredths of a second, so 360000 gives 3600.0.
	    double gps_week = (double)msg.get2Byte(1);
	    double gps_tow = (double)msg.get4Byte(3)/100;
	    // The channel count is only logged. Both loops below always walk twelve blocks, whatever
	    // this value is.
	    int chans = msg.getByte(7);
	    
	    int[] svid = new int[12];
	    double[] azimuth = new double[12];
	    double[] elev = new double[12];
	    double[] state = new double[12];
	    int[] cn01 = new int[12];
	    int[] cn02 = new int[12];
	    int[] cn03 = new int[12];
	    int[] cn04 = new int[12];
	    int[] cn05 = new int[12];
	    int[] cn06 = new int[12];
	    int[] cn07 = new int[12];
	    int[] cn08 = new int[12];
	    int[] cn09 = new int[12];
	    int[] cn010 = new int[12];
	    
	    SatelliteData[] sat_data = new SatelliteData[12];
	    
	    // Block i starts at 8 + 15i. For example, i = 1 puts the SV id at 23, azimuth at 24,
	    // elevation at 25, the 2-byte state at 26–27, and C/N0 1–10 at 28–37.
	    for (int i = 0; i < 12; i++) {
		svid[i] = (int)msg.getByte(8 + i*15);
		// Azimuth is sent in units of 1.5 degrees, so a raw 100 gives 150.0. Elevation is sent in
		// halves, so a raw 90 gives 45.0.
		azimuth[i] = (double)msg.getByte(9 + i*15)*3/2;
		elev[i] = (double)msg.getByte(10 + i*15)/2;  
		state[i] = (double)msg.get2Byte(11 + i*15);
		cn01[i] = (int)msg.getByte(13 + i*15);
		cn02[i] = (int)msg.getByte(14 + i*15);
		cn03[i] = (int)msg.getByte(15 + i*15);
		cn04[i] = (int)msg.getByte(16 + i*15);
		cn05[i] = (int)msg.getByte(17 + i*15);
		cn06[i] = (int)msg.getByte(18 + i*15);
		cn07[i] = (int)msg.getByte(19 + i*15);
		cn08[i] = (int)msg.getByte(20 + i*15);
		cn09[i] = (int)msg.getByte(21 + i*15);
		cn010[i] = (int)msg.getByte(22 + i*15);
		
		// Only the first of the ten C/N0 readings goes into the SatelliteData. Unused channels
		// still produce an entry built from whatever bytes occupy their block.
		sat_data[i] = new SatelliteData(svid[i], elev[i], azimuth[i], cn01[i], true);
	    }
	    
	    
	    if (logger.isTraceEnabled()) {
		  logger.trace("GPS Week = "+gps_week);
		  logger.trace("GPS TOOW = "+gps_tow);
		  logger.trace("Chans = "+chans);
	        for (int i = 0; i < 12; i++) {
		    logger.trace("SVid["+i+"] = "+svid[i]);
		    logger.trace("Azimuth["+i+"] = "+azimuth[i]);
		    logger.trace("Elev["+i+"] = "+elev[i]);
		    logger.trace("State["+i+"] = "+state[i]);
		    logger.trace("C/N0 1["+i+"] = "+cn01[i]);
		    logger.trace("C/N0 2["+i+"] = "+cn02[i]);
		    logger.trace("C/N0 3["+i+"] = "+cn03[i]);
		    logger.trace("C/N0 4["+i+"] = "+cn04[i]);
		    logger.trace("C/N0 5["+i+"] = "+cn05[i]);
		    logger.trace("C/N0 6["+i+"] = "+cn06[i]);
		    logger.trace("C/N0 7["+i+"] = "+cn07[i]);
		    logger.trace("C/N0 8["+i+"] = "+cn08[i]);
		    logger.trace("C/N0 9["+i+"] = "+cn09[i]);
		    logger.trace("C/N0 10["+i+"] = "+cn010[i]);
		}
	    }
	    // Add the parsed data fields to the decoded data bucket.
	    tmpData.put(LocationProperties.GNSS_SAT_DATA, (SatelliteData[])sat_data);
	}
}
