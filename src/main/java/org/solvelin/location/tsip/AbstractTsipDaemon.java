package org.solvelin.location.tsip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;
import org.solvelin.location.ExtensibleLocation;
import org.solvelin.location.LocationBackendListener;
import org.solvelin.location.LocationException;
import org.solvelin.location.LocationProperties;
import org.solvelin.location.QualifiedCoordinates;
import org.solvelin.location.comm.StreamProcessorDaemon;
import org.solvelin.location.tsip.decoder.DoublePrecisionLlaPositionFixDecoder;

/**
 * Abstract class providing the functionality common to all
 * TSIP location daemons.
 * <p>
 * Derived classes must provide functionality for opening
 * connections to the input source: serial port, file, TCP/IP host, etc.
 *  
 */
public abstract class AbstractTsipDaemon extends StreamProcessorDaemon {
	private static final long DEFAULT_SLEEP_TIME_MILLIS_1 = 3000;
	private static final long DEFAULT_SLEEP_TIME_MILLIS_2 = 15000;
	
	// state variable for TSIP decoder
	private static final int STATE_START_BYTE = 0;
	private static final int STATE_READ_ID = 1;
	private static final int STATE_END_SEQUENCE = 2;
	/**
	 * Framing state. STATE_START_BYTE skips everything until a DLE. STATE_READ_ID takes the next
	 * byte as the message ID. STATE_END_SEQUENCE collects payload until an unstuffed DLE ETX.
	 */
	private int state = STATE_START_BYTE;
	
	// TSIP message being read
	private TsipMessage msg = new TsipMessage();
	
	// byte values of special characters
	private static final int DLE_BYTE = 0x10;
	private static final int ETX_BYTE = 0x03;
	
	// DLE byte parity
	private boolean dle_parity_odd = false;
	
	// last character read, unsigned
	private int lastUByte = 0;
	
	// variables for the data received from TSIP messages
	private long timestamp = 0;
	private double latitude = Double.MIN_VALUE;
	private double longitude = Double.MIN_VALUE;
	private double error_timestamp = Double.MIN_VALUE;
	private float altitude = Float.MIN_VALUE;
	private float horizontalAccuracy = Float.MIN_VALUE;
	private float verticalAccuracy = Float.MIN_VALUE;
	private float course = Float.MIN_VALUE;
	private float speed = Float.MIN_VALUE;

	
	// last location read (useful for estimating heading and speed)
	private ExtensibleLocation lastLocation = null;

	// true if the end of the current cycle has been reached
	protected boolean cycleCompleted = false;

	// collection of TSIP message decoders
	private volatile HashMap decoders = new HashMap();
	
	// collection with the data read from different messages
	// (to be collected at the end of the cycle)
	private volatile HashMap data = new HashMap();
	
	// logger
	private static Logger logger = Logger.
			getLogger(AbstractTsipDaemon.class);

	/**
	 * Creates a new instance of <code>AbstractTsipDaemon</code>.
	 * <p>
	 * If the list of decoders is <code>null</code> or empty,
	 * <code>DoublePrecisionLlaPositionFixDecoder</code>
	 * decoder is assumed and registered by default.
	 * 
	 * @param listener
	 * 			Class using the location provider.
	 *         	Needed parameter for location backends
	 * @param sleep_time_1
	 *          time to wait for data from device/file to be read (millis)
	 * @param sleep_time_2
	 *          time to wait retrying read attempt (millis)
	 * @param dec
	 * 			list of decoders to activate (null implies default:
	 * 			<code>DoublePrecisionLlaPositionFixDecoder</code>)
	 * 
	 * @throws LocationException
	 *             If the backend for the location provider cannot be
	 *             initialized.
	 */
	public AbstractTsipDaemon(LocationBackendListener listener,
			long sleep_time_1, long sleep_time_2, ArrayList dec)
			throws LocationException {
		super(listener, sleep_time_1, sleep_time_2);
		
		// if no decoders has been specified,
		// read position (only LLA double precision data)
		
		if (dec == null || dec.size() == 0) {
			// A fresh list is used, so the caller's list is never modified. The default decodes
			// only the double-precision LLA fix.
			dec = new ArrayList();
			dec.add(DoublePrecisionLlaPositionFixDecoder.class.getName());
		}
		for (Iterator i = dec.iterator(); i.hasNext();) {
			String className = (String) i.next();
			// registerDecoder logs failures instead of throwing, so a bad class name does not stop
			// the remaining decoders from being registered.
			registerDecoder(className);
		}
	}

	/**
	 * Creates a new instance of <code>AbstractTsipDaemon</code>. Same as more
	 * generic constructor, using default sleep times
	 * (<code>DEFAULT_SLEEP_TIME_MILLIS_1</code> and
	 * <code>DEFAULT_SLEEP_TIME_MILLIS_2</code>).
	 * 
	 * @param listener
	 * 			Class using the location provider.
	 *         	Needed parameter for location backends
	 * @param dec
	 * 			list of decoders to activate (null implies default:
	 * 			<code>DoublePrecisionLlaPositionFixDecoder</code>)
	 * 
	 * @throws LocationException
	 *             If the backend for the location provider cannot be
	 *             initialized.
	 */
	public AbstractTsipDaemon(LocationBackendListener listener,
			ArrayList dec) throws LocationException {
		this(listener, DEFAULT_SLEEP_TIME_MILLIS_1,
			DEFAULT_SLEEP_TIME_MILLIS_2, dec);
		
	}

	/**
	 * Registers a new decoder. This is called 
	 * from the constructor. Each implementation
	 * must call this method to register all
	 * the decoders needed for handling the TSIP messages
	 * read from the corresponding location device. 
	 * 
	 * @param className the class name of the decoder
	 */
	protected void registerDecoder(String className) {
		// try to instantiate decoder
		try {					
			Class clazz = Class.forName(className);
			Object obj = clazz.newInstance();
			// Classes that do not implement TsipMessageDecoder are skipped silently. A later
			// decoder with the same ID replaces the earlier one.
			if (obj instanceof TsipMessageDecoder) {
				TsipMessageDecoder decoder = (TsipMessageDecoder) obj;
			    // Every decoder writes into this daemon's single data map, which
			    // updateLocationProperties reads and clears after each message.
			    int sentenceId = decoder.getMessageId();
				// set the data collection map for the decoder
				decoder.setDataMap(data);
				// put the decoder in the decoders collection
				decoders.put(new Integer(sentenceId), decoder);
				if (logger.isDebugEnabled()) {
					logger.debug("Registered TSIP decoder");
					logger.debug("ID: 0x" + Integer.toHexString(sentenceId));
					logger.debug("Class name: " + 
							decoder.getClass().getName());
				}
			}
		} catch (ClassNotFoundException e) {
			logger.error("Class not found exception: " + className);
		} catch (IllegalAccessException e) {
			logger.error("Illegal access exception: " + className);
		} catch (InstantiationException e) {
			logger.error("Instantiation exception: " + className);
		}
	}

	/**
	 * Unregisters a decoder. All future messages of the
	 * corresponding ID will be ignored.
	 * 
	 * @param sentenceId the message id
	 */
	protected void unregisterDecoder(int sentenceId) {
		Integer id = new Integer(sentenceId);
		// Unknown IDs are ignored, as they are in enableDecoder and disableDecoder.
		if (decoders.containsKey(id)) {
			decoders.remove(id);
			if (logger.isDebugEnabled()) {
				logger.debug("Unregistered TSIP decoder for ID: " + sentenceId);
			}
		}
	}
	
	/**
	 * Enables decoding of a registered decoder.
	 * 
	 * @param sentenceId the sentence id
	 */
	protected void enableDecoder(int sentenceId) {
		Integer id = new Integer(sentenceId);
		if (decoders.containsKey(id)) {
			((TsipMessageDecoder) decoders.get(id)).setEnabled(true);
		}
	}
	
	/**
	 * Disables decoding of a registered decoder. Messages of the
	 * corresponding ID will be ignored.
	 * 
	 * @param sentenceId the sentence id
	 */
	protected void disableDecoder(int sentenceId) {
		Integer id = new Integer(sentenceId);
		if (decoders.containsKey(id)) {
			((TsipMessageDecoder) decoders.get(id)).setEnabled(false);
		}
	}

	/* (non-Javadoc)
	 * @see org.solvelin.location.comm.StreamProcessorDaemon#
	 * processBuffer(byte[], int)
	 */
	@Override
	public void processBuffer(byte[] buffer, int nBytes) {
		// buffer management
		super.processBuffer(buffer, nBytes);
		
		// Reset on every call. Afterwards, cycleCompleted tells whether this buffer delivered at
		// least one position, and FileTsipDaemon relies on that to pace replay.
		cycleCompleted = false;
		
		// read bytes from buffer
		for (int i=0; i<nBytes; i++) {
			byte curByte = buffer[i];
			// Masking gives 0..255, so IDs of 0x80 and above are stored as positive values.
			int curUByte = curByte & 0xff;
		
			switch (state) {
				// waiting for <DLE> character
				case STATE_START_BYTE:
					if (curUByte == DLE_BYTE) {
						state = STATE_READ_ID;
						// Payload from the previous frame is dropped here, when a new frame
						// starts, not when the old one ends.
						msg.clear();
						if (logger.isTraceEnabled()) {
							logger.trace("TSIP transport layer - " +
									"detected start byte");
						}
					}
					break;
				// next character is the ID
				case STATE_READ_ID:
					msg.setId(curUByte);
					// Resetting lastUByte and parity stops bytes from the previous frame from
					// pairing with a DLE in this payload.
					lastUByte = 0;
					dle_parity_odd = false;
					state = STATE_END_SEQUENCE;
					break;
				// reading the rest
				case STATE_END_SEQUENCE:
					// Stuffing example: bytes 10 41 10 10 03 10 03 give ID 0x41 and payload 10 03.
					// The doubled DLE yields one 0x10 and leaves parity even, so the next 03 is
					// data. Only an ETX after an odd DLE ends the frame.
					if (curUByte == ETX_BYTE && dle_parity_odd) {
						// we detected the end sequence: <DLE><ETX>
						state = STATE_START_BYTE;
						
						// only for debug
						if (logger.isTraceEnabled()) {
							logger.trace("TSIP transport layer - " +
									"detected end sequence");
							logger.trace("TSIP transport layer - " +
									"detected message ID 0x" +
									Integer.toHexString(msg.getId()));
						}
						
						// pass the decoder if it is registered
						Integer id = new Integer(msg.getId());
						if (decoders.containsKey(id)) {
							TsipMessageDecoder decoder =
								(TsipMessageDecoder) decoders.get(id);
							
							if (decoder.isEnabled()) {
								// The decoder fills the shared data map, which is consumed and
								// cleared right after, so values never carry over to the next
								// message.
								decoder.decode(msg);
								// store values obtained
								updateLocationProperties();
							} else {
								if (logger.isDebugEnabled()) {
									logger.debug("TSIP message ignored: "
										+ decoder.getMessageId()
										+ " decoder disabled.");
								} 
							}
						} else {
							if (logger.isDebugEnabled()) {
								logger.debug("TSIP message ignored: " +
										"no TSIP decoder registered for ID 0x" +
										Integer. toHexString(msg.getId()));
							}
						}
					} else if (curUByte == DLE_BYTE) {
						// we have found a DLE character
						// updating DLE parity
						if (lastUByte == DLE_BYTE) {
							// DLE parity changes from true to false
							// or from false to true
							dle_parity_odd = !dle_parity_odd;    
							// Only the second DLE of a pair is kept; the first one is the escape.
							if(!dle_parity_odd)
								msg.appendByte(curByte);
						}
						else {
							// DLE parity changes from false to true
							dle_parity_odd = true;    
						}
					} else {
						// any other character
						msg.appendByte(curByte);
					}
					lastUByte = curUByte;
					break;
			} // end switch
		} // end for
	}

	/**
	 * Updates location properties of the
	 * <code>LocationBackendListener</code> class.
	 */
	protected void updateLocationProperties() {
		// Missing values stay NaN. A location is sent only when both latitude and longitude are in
		// the map. Other entries are posted as properties either way, and then the map is cleared.
		float altitude = Float.NaN;
		float course = Float.NaN;
		float speed = Float.NaN;
		float horizontalAccuracy = Float.NaN;
		float verticalAccuracy = Float.NaN;
		
		boolean valid = false;
		long timestamp;
		
		// check if the HashMap contains the key
		if (data.containsKey(LocationProperties.TIMESTAMP)) {
			timestamp = ((Long) data.get(LocationProperties.TIMESTAMP)).
				longValue();
		} else {
			// Without a receiver timestamp the local clock is used, and that time also feeds the
			// speed estimate.
			timestamp = System.currentTimeMillis();
		}
		
		if (data.containsKey(LocationProperties.LONGITUDE) &&
				data.containsKey(LocationProperties.LATITUDE)) {
			valid = true;
			
			double latitude = ((Double) data.get(LocationProperties.LATITUDE)).
				doubleValue(); 
			double longitude = ((Double) data.get(LocationProperties.LONGITUDE)).
				doubleValue();
			
			// estimate heading and speed when receiver does not supply them
			double delta_lat = Double.POSITIVE_INFINITY;
			// POSITIVE_INFINITY marks the deltas as not yet computed, so the course branch
			// computes them only when the speed branch did not.
			double delta_lon = Double.POSITIVE_INFINITY;
			
			if (data.containsKey(LocationProperties.ELLIPSOIDAL_HEIGHT)) {
				altitude = ((Double) data.get(
					LocationProperties.ELLIPSOIDAL_HEIGHT)).floatValue();
			}
											
			if (data.containsKey(LocationProperties.SPEED)) {
				speed = ((Double) data.get(LocationProperties.SPEED)).
					floatValue();
			} else if (lastLocation != null) {
				delta_lat = latitude - lastLocation.
					getQualifiedCoordinates().getLatitude(); 
				delta_lon = longitude - lastLocation.
					getQualifiedCoordinates().getLongitude();
				
				// Speed is estimated against the previous fix before lastLocation is overwritten
				// below. Moving that update earlier would give zero deltas.
				long delta_ms = timestamp - lastLocation.getTimestamp();
				// degrees to meters
				double delta_y = delta_lat / 180.0D * 2.0037502059603937E07; 
				double delta_x = delta_lon / 180.0D * 2.0037502059603937E07
					* Math.cos(Math.toRadians(latitude));
				
				// Metres per millisecond times 3600 gives km/h; for example, 10 m in 1000 ms gives
				// 36 km/h.
				if (delta_ms != 0) {
					speed = (float) (3600.0D *
						Math.sqrt(delta_x * delta_x + delta_y * delta_y) / delta_ms);
					// store estimation of speed
					data.put(LocationProperties.SPEED_ESTIMATED,
							new Float(speed));
				}
			}
			
			if (data.containsKey(LocationProperties.COURSE)) {
				course = ((Double)
						data.get(LocationProperties.COURSE)).floatValue();
			} else if (lastLocation != null) {
				if (delta_lat == Double.POSITIVE_INFINITY) {
					delta_lat = latitude - lastLocation.
						getQualifiedCoordinates().getLatitude(); 
					delta_lon = longitude - lastLocation.
						getQualifiedCoordinates().getLongitude();
				}
				// No movement gives course 0 rather than atan(0/0), which would be NaN.
				if ((delta_lat == 0) && (delta_lon == 0)) {
					course = 0F;
				} else {
					// course in relation to the North direction
					course = (float) (Math.atan(delta_lon * Math.cos(Math.toRadians(latitude)) / delta_lat) *
						180.0D / Math.PI);
					
					// atan gives -90..90 degrees, and these adjustments map it to 0..360 clockwise
					// from north. For example, delta_lat -1 and delta_lon 1 give -45+180=135, and
					// delta_lat 1 and delta_lon -1 give -45+360=315.
					if (delta_lat < 0) {	// quadrants II and III
						course += 180;
					}
					if (course < 0)		// quadrant IV
						course += 360;
				}
				// store estimation of course
				data.put(LocationProperties.COURSE_ESTIMATED,
						new Float(course));
			}
			
			// read HPE and VPE if we have them
			if (data.containsKey(LocationProperties.ERROR_HPE)) {
				horizontalAccuracy = ((Double)
						data.get(LocationProperties.ERROR_HPE)).floatValue(); 
			} else if (data.containsKey(LocationProperties.ERROR_LATITUDE) &&
						data.containsKey(LocationProperties.ERROR_LONGITUDE)) {
				// Root-sum-square of the two errors; for example, 3 and 4 give 5.
				horizontalAccuracy = (float) Math.sqrt(
					Math.pow(((Double) data.get(LocationProperties.
						ERROR_LATITUDE)).doubleValue(), 2) + 
					Math.pow(((Double) data.get(LocationProperties.
						ERROR_LONGITUDE)).doubleValue(), 2));
			}
							
			// read VPE if we have it
			if (data.containsKey(LocationProperties.ERROR_VPE)) {
				verticalAccuracy = ((Double) data.get(LocationProperties.ERROR_VPE)).
					floatValue();
			} else if (data.containsKey(LocationProperties.ERROR_ALTITUDE)) {
				verticalAccuracy = ((Double) data.get(LocationProperties.ERROR_ALTITUDE)).
					floatValue();
			}
			
			// build the QualifiedCoordinates and ExtensibleLocation
			QualifiedCoordinates cq = new QualifiedCoordinates
					(latitude, longitude, altitude,
						horizontalAccuracy, verticalAccuracy);
			
			// The same ExtensibleLocation instance is reused and changed on every fix, so
			// listeners that keep the reference see later values.
			if (lastLocation == null) {
				lastLocation = new ExtensibleLocation();
				lastLocation.setLocationMethod(1);
			}
			
			lastLocation.setTimeStamp(timestamp);
			lastLocation.setValidity(valid);
			lastLocation.setQualifiedCoordinates(cq);
			lastLocation.setSpeed(speed);
			lastLocation.setCourse(course);
			lastLocation.setExtraInfo_NMEA(data.toString());

			// we must use QualifiedCoordinates, Time and ExtensibleLocation
			listener.updateLocation(lastLocation);
			cycleCompleted = true;
		}
			
		/* post all additional data
		 * (on all messages, even without position) */	
		Iterator entrySet = data.entrySet().iterator();
		// Runs after every decoded message, even one without a position, so each property reaches
		// the listener once before the map is cleared.
		while (entrySet.hasNext()) {
			Map.Entry entry = (Map.Entry) entrySet.next();
			String key = (String) entry.getKey();
			listener.updateProperty(key, entry.getValue());
		}
		
		// reset data
		data.clear();
	}
}
