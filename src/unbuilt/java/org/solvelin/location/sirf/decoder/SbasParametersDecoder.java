/*
 * Reads message #50 and reports its fields through trace logging only; nothing is put into
 * tmpData. The payload holds the PRN, the mode, the timeout and a flag byte, each read as a single
 * byte from offsets 1 to 4. The low four bits of the flag byte are each turned into a boolean.
 */
package org.solvelin.location.sirf.decoder;

import org.apache.log4j.Logger;
import org.solvelin.location.sirf.SirfMessage;
import org.solvelin.location.sirf.SirfMessageDecoder;

/**
 * Decoder for message #50: SBAS Parameters.
 *
 */
public class SbasParametersDecoder extends SirfMessageDecoder
{   
    private static Logger logger = Logger.getLogger(SbasParametersDecoder.class); 

    /**
     * Get the decoder's message id.
     * 
     * @return int The message id.
    */
    public int getMessageId()
    {
        return 50;
    }
    	
    /**
     * Get the decoder's message name.
     * 
     * @return String The message name.
    */
    public String getMessageName()
    {
    	return "SBAS Parameters";
    }	
	
	/**
	 * Decode message
	 * 
	 */
	protected void decode(SirfMessage msg)
	{
        if (logger.isDebugEnabled())
            logger.debug("SIRF data layer - decoding message #" + getMessageId() + ": " + getMessageName());

	    int sbas_prn = msg.getByte(1);
	    short sbas_mode = ((short)msg.getByte(2));
	    int dgps_timeout = msg.getByte(3);
	    int flag_bits = msg.getByte(4);
	    
	    // Each flag is true when its bit is clear. For flag_bits 0x05, timeoout_default and
	    // used_correction are false, while health and prn_default are true.
	    boolean timeoout_default = (flag_bits & 1) == 0;
	    boolean health = (flag_bits & 2) == 0;
	    boolean used_correction = (flag_bits & 4) == 0;
	    boolean prn_default = (flag_bits & 8) == 0;
	    
	  
          // The booleans decoded above are not logged. Only the raw flag byte is.
          if (logger.isTraceEnabled()) {
		  logger.trace("SBAS PRN = "+sbas_prn);
		  logger.trace("SBAS Mode = "+sbas_mode);
		  logger.trace("DGPS Timeout = "+dgps_timeout);
		  logger.trace("Flag bits = "+flag_bits);
	    }
	}
}
