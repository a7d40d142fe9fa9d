/*
 * Decodes message #2 into a position and velocity fix. Fixed payload offsets are read through
 * SirfMessage accessors, scaled, and stored under LocationProperties keys in the inherited
 * tmpData. The two mode bytes are unpacked into local flags and fields. The satellite IDs after
 * offset 28 become a SatelliteData array whose length comes from the count byte.
 */
package org.solvelin.location.sirf.decoder;

import org.apache.log4j.Logger;
import org.solvelin.location.LocationProperties;
import org.solvelin.location.nmea.SatelliteData;
import org.solvelin.location.sirf.SirfMessage;
import org.solvelin.location.sirf.SirfMessageDecoder;

/**
 * Decoder for message #2: Measured Navigation Data.
 *
 */
public class MeasuredNavigationDataDecoder extends SirfMessageDecoder
{   
    private static Logger logger = Logger.getLogger(MeasuredNavigationDataDecoder.class); 

    /**
     * Get the decoder's message id.
     * 
     * @return int The message id.
    */
    public int getMessageId()
    {
        return 2;
    }
    	
    /**
     * Get the decoder's message name.
     * 
     * @return String The message name.
    */
    public String getMessageName()
    {
    	return "Measured Navigation Data";
    }	
	
	/**
	 * Decode message
	 * 
	 */
	protected void decode(SirfMessage msg)
	{
        if (logger.isDebugEnabled())
            logger.debug("SIRF data layer - decoding message #" + getMessageId() + ": " + getMessageName());


	    // Position is taken as whole units from signed 4-byte fields with no scaling, so a raw
	    // 6378137 stays 6378137.0 m.
	    double x = (double)msg.get4Byte(1);
	    double y = (double)msg.get4Byte(5);
	    double z = (double)msg.get4Byte(9);
	    // Velocity fields are signed 2-byte values in eighths, so a raw -20 becomes -2.5 m/s.
	    double vx = (double)msg.get2Byte(13)/8;
	    double vy = (double)msg.get2Byte(15)/8;
	    double vz = (double)msg.get2Byte(17)/8;
	    
	    // Mode 1 packs several fields. Single bits are tested with masks, and multi-bit fields are
	    // masked and then shifted down by division.
	    short mode1 = (short)msg.getByte(19);
	    boolean dgps = (mode1 & 0x80) != 0;
	    boolean dop_mask_exceeded = (mode1 & 0x40) != 0;
	    // Bits 4 and 5 are shifted down by dividing by 16: mode1 0x20 gives 2, and 0x30 gives 3.
	    int altitude_hold_mode = (mode1 & 0x30)/16;
	    
	    boolean trickle_power_mode = (mode1 & 0x08) != 0;
	    int position_mode = (mode1 & 0x07);
	    
	    // HDOP is sent in fifths, so a raw 12 becomes 2.4.
	    double hdop = ((double)msg.getByte(20))/5;
	    short mode2 = (short)msg.getByte(21);
	    // The top two bits of mode 2 are divided by 64: 0xC0 gives 3, and 0x40 gives 1.
	    int sensor_dr_status = ((mode2 & 0xc0))/64;
	    boolean altitude_hold_enabled = (mode1 & 0x20) == 0; // bit 5 is reset -> True
	    boolean velocity_valid = (mode1 & 0x10) == 0; // bit 4 is reset -> True
	    boolean solution_edited_by_ui = (mode2 & 0x08) != 0;
	    boolean velocity_dr_timeout = (mode2 & 0x04) != 0;
	    boolean solution_validated = (mode2 & 0x02) != 0;
	    boolean sensor_dr = (mode2 & 0x01) != 0;
	   
	    int gps_week = msg.get2ByteUnsigned(22);
	    // Time of week is in hundredths of a second: a raw 123456 becomes 1234.56 s.
	    double gps_tow = (double)msg.get4Byte(24)/100;
	    // This count sizes the satellite array and sets how many PRN bytes are read from offset 29
	    // on. A count of 0 yields an empty array.
	    int sv_in_fix = msg.getByte(28);
	    SatelliteData[] sat_data = new SatelliteData[sv_in_fix];
	        
	    for (int i = 0; i < sv_in_fix; i++) {
		// Only the PRN is known here, so elevation, azimuth and the fourth argument are passed as
		// zero.
		sat_data[i] = new SatelliteData((int)msg.getByte(29 + i), 0.0, 0.0, 0, true);
	    }
	    
	    if (logger.isTraceEnabled()) {
		    logger.trace("Coordinates referenced to the Earth origin (m):");
		    logger.trace("X = "+x);
		    logger.trace("Y = "+y);
		    logger.trace("Z = "+z);
		    logger.trace("Velocity referenced to the Earth origin (m/s):");
		    logger.trace("Vx = "+vx);
		    logger.trace("Vy = "+vy);
		    logger.trace("Vz = "+vz);
		    logger.trace("HDOP: "+hdop);
		    logger.trace("GPS week: "+gps_week);
		    logger.trace("GPS TOW (s): "+gps_tow);
		    logger.trace("SVs in Fix: "+sv_in_fix);
		    for (int i = 0; i < sv_in_fix; i++) {
			logger.trace("CH "+(i+1)+" PRN: "+sat_data[i].getPrn());
		    }
		
	    }
	    
	    // Add the parsed data fields to the decoded data bucket.
	    tmpData.put(LocationProperties.X, new Double(x));
	    tmpData.put(LocationProperties.Y, new Double(y));
	    tmpData.put(LocationProperties.Z, new Double(z));
	    tmpData.put(LocationProperties.VX, new Double(vx));
	    tmpData.put(LocationProperties.VY, new Double(vy));
	    tmpData.put(LocationProperties.VZ, new Double(vz));
	    // Every key is written on each decode, replacing the values left by an earlier message.
	    tmpData.put(LocationProperties.GNSS_HDOP, new Double(hdop));
	    tmpData.put(LocationProperties.GNSS_SAT_IN_USE, new Integer(sv_in_fix));
	    tmpData.put(LocationProperties.GNSS_SAT_DATA, (SatelliteData[])sat_data);

	}
}
