package org.solvelin.location.tsip.decoder;

import org.apache.log4j.Logger;
import org.solvelin.location.LocationProperties;
import org.solvelin.location.tsip.TsipMessage;
import org.solvelin.location.tsip.TsipMessageDecoder;

/**
 * Decodificador del mensaje 0x84
 * <p>
 * Coordenadas en double precision con el datum de Trimble WGS84
 * <p>
 * Parsea el byte array y lo decodifica según las especificaciones del TSIP
 * User Manual para reconstruir la información contenida en este paquete.
 * La información se almacena en un HashMap disponible para las otras clases.
 */
public class DoublePrecisionLlaPositionFixDecoder extends
                TsipMessageDecoder {
	
	// instancia logger
	private static Logger logger = Logger.getLogger(DoublePrecisionLlaPositionFixDecoder.class);  
	
	// constantes
	private static final double RAD_2_DEG = 57.29577951308232;
	/**
	 * 604800 seconds. Any time value above this cannot be a GPS time of week.
	 */
	private static final int SECS_IN_WEEK = 60 * 60 * 24 * 7;
	
	public DoublePrecisionLlaPositionFixDecoder() {
		super();
	}

	/*
	 * (non-Javadoc)
	 * @see org.solvelin.location.tsip.TsipMessageDecoder#getMessageId()
	 */
	public int getMessageId() {
		return 0x84;
	}

	/*
	 * (non-Javadoc)
	 * @see org.solvelin.location.tsip.TsipMessageDecoder#getMessageName()
	 */
	public String getMessageName() {
		return "Double-Precision LLA Position Fix & Clock Bias";
	}

	/*
	 * (non-Javadoc)
	 * @see org.solvelin.location.tsip.TsipMessageDecoder#decode(org.solvelin.location.tsip.TsipMessage)
	 */
	protected void decode(TsipMessage _message) {
		if (logger.isDebugEnabled())
			logger.debug("TSIP data layer - decoding message ID" + Integer.toHexString(getMessageId()) + ": " + getMessageName());
		
		// Latitude and longitude arrive in radians and are turned into degrees. For example, 0.5
		// rad × 57.2958 gives about 28.65°. The four doubles sit at byte offsets 0, 8, 16 and 24.
		double latitude = _message.getDouble(0) * RAD_2_DEG;
		double longitude = _message.getDouble(8) * RAD_2_DEG;
		double altitude = _message.getDouble(16);
		double clock_bias = _message.getDouble(24);
		double time_of_fix;
		// A 36-byte payload holds four 8-byte doubles plus a 4-byte single at offset 32. Any other
		// length is read as a double at 32.
		if (_message.getLength() == 36) {
			time_of_fix = _message.getSingle(32);
		} else {
			time_of_fix = _message.getDouble(32);
		}
		
		// Check whether time is UTC or GPS Time of Week
		boolean is_utc = false;
		// A value of exactly 604800 or less is taken as GPS time of week. Only larger values count
		// as UTC seconds.
		if (time_of_fix > SECS_IN_WEEK)
			is_utc = true;

		if (logger.isTraceEnabled()) {
			if (is_utc)
				logger.trace("UTC Time (s): " + time_of_fix);
			else
				logger.trace("GPS TOW (s): " + time_of_fix);
			logger.trace("Clock bias = " + clock_bias);
			logger.trace("Coordinates:");
			logger.trace("Latitude = " + latitude);
			logger.trace("Longitude = " + longitude);
			logger.trace("Altitude = " + altitude);
		}
		
		// Store data in HashMap
		tmpData.put(LocationProperties.LATITUDE, new Double(latitude));
		tmpData.put(LocationProperties.LONGITUDE, new Double(longitude));
		// TIMESTAMP is stored only for UTC, in milliseconds (seconds × 1000). For a time of week,
		// any earlier TIMESTAMP already in the shared map is left unchanged. Clock bias is only
		// logged.
		tmpData.put(LocationProperties.ALTITUDE, new Double(altitude));
		
		// Produce timestamp
		if (is_utc)
			tmpData.put(LocationProperties.TIMESTAMP, new Long(Math.round(time_of_fix * 1000)));	
	}	
}
