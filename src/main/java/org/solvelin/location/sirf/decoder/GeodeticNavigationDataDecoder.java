package org.solvelin.location.sirf.decoder;

import org.apache.log4j.Logger;
import org.solvelin.location.LocationProperties;
import org.solvelin.location.sirf.SirfMessage;
import org.solvelin.location.sirf.SirfMessageDecoder;

/**
 * Decoder for message #41: Geodetic Navigation Data.
 *
 */
public class GeodeticNavigationDataDecoder extends SirfMessageDecoder
{   
    private static Logger logger = Logger.getLogger(GeodeticNavigationDataDecoder.class); 

    /**
     * Get the decoder's message id.
     * 
     * @return int The message id.
    */
    public int getMessageId()
    {
        return 41;
    }
    	
    /**
     * Get the decoder's message name.
     * 
     * @return String The message name.
    */
    public String getMessageName()
    {
    	return "Geodetic Navigation Data";
    }	
	
	/**
	 * Decode message
	 * 
	 */
	protected void decode(SirfMessage msg)
	{
        if (logger.isDebugEnabled())
            logger.debug("SIRF data layer - decoding message #" + getMessageId() + ": " + getMessageName());


	    // Only the date and time fields are logged. Of this message, just the six values put below
	    // reach tmpData.
	    int year = msg.get2ByteUnsigned(11);
	    short month = msg.getByte(13);
	    short day = msg.getByte(14);
	    short hour = msg.getByte(15);
	    short minute = msg.getByte(16);
	    // The cast binds before the division, so milliseconds survive: a raw value of 30500 gives
	    // 30.5.
	    double second = (double)msg.get2ByteUnsigned(17)/1000;
	   
	  
	    // The value is scaled down by 10^7: a raw 405000000 gives 40.5. The cast to double comes
	    // first, so no digits are lost to integer division.
	    double latitude = (double)msg.get4Byte(23)/10000000;
	    double longitude = (double)msg.get4Byte(27)/10000000;
	    // Both heights are scaled down by 100: a raw 12345 gives 123.45.
	    double ellipsoidal_height = (double)msg.get4Byte(31)/100;
	    double orthometric_height = (double)msg.get4Byte(35)/100;
	    // The raw value is in cm/s, the property in m/s: a raw 1000 gives 10.0.
	    double speed = (double)0.01*msg.get2ByteUnsigned(40);
	    // The raw value in hundredths: a raw 9000 gives 90.0.
	    double course = (double)0.01*msg.get2ByteUnsigned(42);
	   

	    if(logger.isTraceEnabled()) {
		  logger.trace("UTC date:");
		  logger.trace("Year = "+year);
		  logger.trace("Month = "+month);
		  logger.trace("Day = "+day);
		  logger.trace("Hour = "+hour);
		  logger.trace("Minute = "+minute);
		  logger.trace("Second = "+second);
		  logger.trace("Coordinates:");
		  logger.trace("Latitude = "+latitude);
		  logger.trace("Longitude = "+longitude);
		  logger.trace("Altitude(MSL) = "+orthometric_height);
		  logger.trace("Altitude(ellipsoid) = "+ellipsoidal_height);
	    }
	    // Add the parsed data fields to the decoded data bucket.
	    tmpData.put(LocationProperties.LATITUDE, new Double(latitude));
	    tmpData.put(LocationProperties.LONGITUDE, new Double(longitude));
	    tmpData.put(LocationProperties.ELLIPSOIDAL_HEIGHT, new Double(ellipsoidal_height));
	    tmpData.put(LocationProperties.ORTHOMETRIC_HEIGHT, new Double(orthometric_height));
	    tmpData.put(LocationProperties.SPEED, new Double(speed));
	    tmpData.put(LocationProperties.COURSE, new Double(course));

	}
}
