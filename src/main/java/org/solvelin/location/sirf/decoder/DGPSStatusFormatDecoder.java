package org.solvelin.location.sirf.decoder;

import org.apache.log4j.Logger;
import org.solvelin.location.sirf.SirfMessage;
import org.solvelin.location.sirf.SirfMessageDecoder;

/**
 * Decoder for message #27: DGPS Status Format.
 *
 */
public class DGPSStatusFormatDecoder extends SirfMessageDecoder
{   
    private static Logger logger = Logger.getLogger(DGPSStatusFormatDecoder.class); 

    /**
     * Get the decoder's message id.
     * 
     * @return int The message id.
    */
    public int getMessageId()
    {
        return 27;
    }
    	
    /**
     * Get the decoder's message name.
     * 
     * @return String The message name.
    */
    public String getMessageName()
    {
    	return "DGPS Status Format";
    }	
	
	/**
	 * Decode message
	 * 
	 */
	protected void decode(SirfMessage msg)
	{
        if (logger.isDebugEnabled())
            logger.debug("SIRF data layer - decoding message #" + getMessageId() + ": " + getMessageName());

	    // Only byte 1 is read, and only for the trace log. This decoder puts nothing into tmpData,
	    // so it leaves no location properties behind.
	    short source = ((short)msg.getByte(1));
	    if(logger.isTraceEnabled()) {
		logger.trace("Source of correction = "+source);   
	    }
	}
}
