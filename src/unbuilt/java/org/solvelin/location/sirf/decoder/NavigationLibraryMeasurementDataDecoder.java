package org.solvelin.location.sirf.decoder;

import org.apache.log4j.Logger;
import org.solvelin.location.sirf.SirfMessage;
import org.solvelin.location.sirf.SirfMessageDecoder;

/**
 * Decoder for message #28: Navigation Library Measurement Data.
 *
 */
public class NavigationLibraryMeasurementDataDecoder extends SirfMessageDecoder
{   
    private static Logger logger = Logger.getLogger(NavigationLibraryMeasurementDataDecoder.class); 

    /**
     * Get the decoder's message id.
     * 
     * @return int The message id.
    */
    public int getMessageId()
    {
        return 28;
    }
    	
    /**
     * Get the decoder's message name.
     * 
     * @return String The message name.
    */
    public String getMessageName()
    {
    	return "Navigation Library Measurement Data";
    }	
	
	/**
	 * Decode message
	 * 
	 */
	protected void decode(SirfMessage msg)
	{
        if (logger.isDebugEnabled())
            logger.debug("SIRF data layer - decoding message #" + getMessageId() + ": " + getMessageName());


	    // The fields lie back to back: 8 bytes at 7, 8 at 15, 4 at 23 and 8 at 27. Changing one
	    // size shifts every offset after it.
	    double travel_time = (double)msg.get8ByteDouble(7, true);
	    
	    double pseudorange = (double)msg.get8ByteDouble(15, true);
	    
	    double carrier_frec = (double)msg.get4ByteSingle(23);
	    
	    double cumulative_range = (double)msg.get8ByteDouble(27, true);

	    // Only the pseudorange is logged, and none of the four values reach tmpData.
	    if(logger.isTraceEnabled()) {
		  logger.trace("Pseudorange: = "+pseudorange);
		  // TODO: decode other fields
	    }
		  
	}
}
