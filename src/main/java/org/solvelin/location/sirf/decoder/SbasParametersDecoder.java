package org.solvelin.location.sirf.decoder;

import org.apache.log4j.Logger;
import org.solvelin.location.sirf.SirfMessage;
import org.solvelin.location.sirf.SirfMessageDecoder;

/**
 * <code>SirfMessageDecoder</code> for SiRF message ID 0x32:
 * SBAS Parameters
 */

public class SbasParametersDecoder extends SirfMessageDecoder {
    
	private static Logger logger = Logger.
    		getLogger(SbasParametersDecoder.class);
    
	/* (non-Javadoc)
	 * @see org.solvelin.location.sirf.SirfMessageDecoder#getMessageId()
	 */
    @Override
    public int getMessageId() {
        return 0x32;
    }

    /* (non-Javadoc)
     * @see org.solvelin.location.sirf.SirfMessageDecoder#getMessageName()
     */
    @Override
    public String getMessageName() {
        return "SBAS Parameters";
    }

    /* (non-Javadoc)
     * @see org.solvelin.location.sirf.SirfMessageDecoder#decode(SirfMessage)
     */
    @Override
    protected void decode(SirfMessage msg) {
    	// only for debug
        if (logger.isDebugEnabled()) {
        	logger.debug("SIRF data layer - decoding message #" + getMessageId() 
        	        + ": " + getMessageName());
        }

        // B - SBAS PRN
        int sbas_prn = msg.getByte(1);

        // B - SBAS Mode
        short sbas_mode = msg.getByte(2);

        // B - DGPS Timeout
        int dgps_timeout = msg.getByte(3);
        
        // B - bit field, bits 0 to 3 are evaluated
        int flag_bits = msg.getByte(4);
        
        // Each flag is true when its bit is clear. For example, flag_bits 0x05 gives false, true,
        // false, true for bits 0 to 3. Bits above 3 are ignored.
        boolean timeoout_default = ((flag_bits & 0x01) == 0 ? true : false);
        boolean health = ((flag_bits & 0x02) == 0 ? true : false);
        boolean used_correction = ((flag_bits & 0x04) == 0 ? true : false);
        boolean prn_default = ((flag_bits & 0x08) == 0 ? true : false);

        // only for debug
        if (logger.isTraceEnabled()) {
        	// Only the raw values reach the log. The decoded flags above are neither logged nor
        	// stored.
        	logger.trace("SBAS PRN = " + sbas_prn);
        	logger.trace("SBAS Mode = " + sbas_mode);
        	logger.trace("DGPS Timeout = " + dgps_timeout);
        	logger.trace("Flag bits = " + flag_bits);
        }
        
    }

    
}
