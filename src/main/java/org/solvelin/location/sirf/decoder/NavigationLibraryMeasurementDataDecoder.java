package org.solvelin.location.sirf.decoder;

import org.apache.log4j.Logger;
import org.solvelin.location.sirf.SirfMessage;
import org.solvelin.location.sirf.SirfMessageDecoder;

/**
 * <code>SirfMessageDecoder</code> for SiRF message ID 0x1C:
 * Navigation Library Measurement Data
 *    
 */
public class NavigationLibraryMeasurementDataDecoder extends SirfMessageDecoder {
	private static Logger logger = Logger.getLogger(
			NavigationLibraryMeasurementDataDecoder.class);

	@Override
	public int getMessageId() {
		return 0x1C;
	}

	@Override
	public String getMessageName() {
		return "Navigation Library Measurement Data";
	}
	
	/**
	 * Reads fixed offsets 7, 15, 23 and 27: two 8-byte doubles (7+8=15, 15+8=23), then a 4-byte
	 * single (23+4=27). Only the pseudorange is used, and only in the trace log.
	 */
	@Override
	protected void decode(SirfMessage msg) {
		if (logger.isDebugEnabled()) {
			logger.debug("SIRF data layer - decoding message #" 
					+ getMessageId() + ": " + getMessageName());
		}
		
		// D - read but not used
		msg.get8ByteDouble(7, true);
		
		// D - pseudorange
		double pseudorange = msg.get8ByteDouble(15, true);
		
		// S - carrier frequency
		double carrierFrequency = msg.get4ByteSingle(23);
		
		// D - read but not used
		msg.get8ByteDouble(27, true);
				
		if (logger.isTraceEnabled()) {
			logger.trace("Pseudorange: = " + pseudorange);
		}
	}
}
