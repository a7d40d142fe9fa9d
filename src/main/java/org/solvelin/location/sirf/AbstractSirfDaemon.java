/*
 * Parses a byte stream of framed SiRF binary messages and turns the decoded fields into location
 * updates for a listener. processBuffer runs a byte-by-byte state machine whose state carries over
 * between calls, so a frame may span several buffers. Each complete frame is sent by message ID to
 * a registered SirfMessageDecoder, which writes values into a map shared by all decoders.
 * updateLocationProperties then reads that map and publishes a location when both latitude and
 * longitude are present. It then forwards every entry as a property and clears the map.
 */
package org.solvelin.location.sirf;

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
import org.solvelin.location.sirf.decoder.DGPSStatusFormatDecoder;
import org.solvelin.location.sirf.decoder.GeodeticNavigationDataDecoder;
import org.solvelin.location.sirf.decoder.MeasuredNavigationDataDecoder;
import org.solvelin.location.sirf.decoder.MeasuredTrackerDataOutDecoder;
import org.solvelin.location.sirf.decoder.NavigationLibraryMeasurementDataDecoder;
import org.solvelin.location.sirf.decoder.SbasParametersDecoder;

/**
 * Abstract location daemon for SiRF based location providers.
 *
 */
public abstract class AbstractSirfDaemon extends StreamProcessorDaemon {
	/**
	 * Default first sleep time between retries.
	 */
	private final static long DEFAULT_SLEEP_TIME_MILLIS_1 = 3000;
	/**
	 * Default second sleep time between retries.
	 */
	private final static long DEFAULT_SLEEP_TIME_MILLIS_2 = 15000;

	/**
	 * Parser states in frame order: two start bytes, a two-byte length, the payload, a two-byte
	 * checksum and two end bytes; a mismatch at a start, end or checksum step returns to
	 * STATE_START_BYTE_1.
	 */
	private final static int STATE_START_BYTE_1 = 0;
	private final static int STATE_START_BYTE_2 = 1;
	private final static int STATE_LENGTH_BYTE_1 = 2;
	private final static int STATE_LENGTH_BYTE_2 = 3;
	private final static int STATE_PAYLOAD = 4;
	private final static int STATE_CHECKSUM_BYTE_1 = 5;
	private final static int STATE_CHECKSUM_BYTE_2 = 6;
	private final static int STATE_END_BYTE_1 = 7;
	private final static int STATE_END_BYTE_2 = 8;

	private final static int START_BYTE_1 = 0xA0;
	private final static int START_BYTE_2 = 0xA2;

	private final static int END_BYTE_1 = 0xB0;
	private final static int END_BYTE_2 = 0xB3;

	private int state = STATE_START_BYTE_1;
	/**
	 * Reused for every frame and cleared once a valid length has been read.
	 */
	private SirfMessage msg = new SirfMessage();
	private int msgChecksum;
	/**
	 * Running sum of payload bytes, cut to its low 15 bits when the payload is complete.
	 */
	private long checksum;
	private int length = 0;
	private int bytesRead = 0;

	private long timestamp = 0;
	private double latitude = Double.MIN_VALUE;
	private double longitude = Double.MIN_VALUE;
	private double error_timestamp = Double.MIN_VALUE;
	private float altitude = Float.MIN_VALUE;
	private float horizontalAccuracy = Float.MIN_VALUE;
	private float verticalAccuracy = Float.MIN_VALUE;
	private float course = Float.MIN_VALUE;
	private float speed = Float.MIN_VALUE;

	/**
	 * The same instance is updated and sent on every publication; its previous position and
	 * timestamp are the base for the speed and course estimates.
	 */
	private ExtensibleLocation lastLocation = null;
	/**
	 * Set false at the start of each processBuffer call and true when that call published a
	 * location.
	 */
	protected boolean cycleCompleted = false;

	/**
	 * Maps a message ID, boxed as Integer, to its decoder; every decoder writes into data, which
	 * is cleared after each decoded message.
	 */
	private volatile HashMap decoders = new HashMap();
	private volatile HashMap data = new HashMap();
	private static Logger logger = Logger.getLogger(AbstractSirfDaemon.class);

	/**
	 * Passes the retry sleep times to the superclass and registers the built-in decoders, each
	 * bound to the shared data map.
	 */
	public AbstractSirfDaemon(LocationBackendListener listener, long sleep_time_1, long sleep_time_2) throws LocationException {
		super(listener, sleep_time_1, sleep_time_2);

		// Measured navigation data, measured tracker data, DGPS status
		registerDecoder(2, new MeasuredNavigationDataDecoder());
		registerDecoder(4, new MeasuredTrackerDataOutDecoder());
		registerDecoder(27, new DGPSStatusFormatDecoder());
		// Measurement data message
		registerDecoder(
				28,
				new NavigationLibraryMeasurementDataDecoder());
		// Geodetic navigation data, SBAS parameters
		registerDecoder(41, new GeodeticNavigationDataDecoder());
		registerDecoder(50, new SbasParametersDecoder());
	}

	public AbstractSirfDaemon(LocationBackendListener listener) throws LocationException {
		this(listener, DEFAULT_SLEEP_TIME_MILLIS_1, DEFAULT_SLEEP_TIME_MILLIS_2);
	}

	/**
	 * Register a {@link SirfMessageDecoder} to process messages with a given ID.
	 * @param sentenceId message ID
	 * @param decoder a {@link SirfMessageDecoder} that will decode the respective
	 *            message
	 */
	protected void registerDecoder(int sentenceId, SirfMessageDecoder decoder) {
		// The decoder is bound to the shared map before it can receive messages; registering an ID
		// again replaces the earlier decoder.
		decoder.setDataMap(data);
		decoders.put(new Integer(sentenceId), decoder);
		if (logger.isDebugEnabled()) {
			logger.debug("Registered SIRF decoder");
			logger.debug("ID: " + sentenceId);
			logger.debug("Class name: " + decoder.getClass().getName());
		}
	}

	/**
	 * Unregister the {@link SirfMessageDecoder} associated with a given ID.
	 * @param sentenceId message ID
	 */
	protected void unregisterDecoder(int sentenceId) {
		Integer id = new Integer(sentenceId);
		// Unknown IDs are ignored here, as they are in enableDecoder and disableDecoder.
		if (decoders.containsKey(id)) {
			decoders.remove(id);
			if (logger.isDebugEnabled()) {
				logger.debug("Unregistered SIRF decoder for ID: " + sentenceId);
			}
		}
	}

	/**
	 * Enable a registered SIRF decoder.
	 * @param sentenceId ID of the decoder to enable.
	 */
	protected void enableDecoder(int sentenceId) {
		Integer id = new Integer(sentenceId);
		if (decoders.containsKey(id)) {
			((SirfMessageDecoder) decoders.get(id)).setEnabled(true);
		}
	}

	/**
	 * Disable a registered SIRF decoder.
	 * @param sentenceId ID of the decoder to disable.
	 */
	protected void disableDecoder(int sentenceId) {
		Integer id = new Integer(sentenceId);
		if (decoders.containsKey(id)) {
			((SirfMessageDecoder) decoders.get(id)).setEnabled(false);
		}
	}

	/**
	 * Process the buffer.
	 * @param buffer buffer with the data from the backend
	 * @param nBytes bytes read from the backend stream
	 */
	public void processBuffer(byte[] buffer, int nBytes) {
		super.processBuffer(buffer, nBytes);
		cycleCompleted = false;

		int curByte;

		for (int i = 0; i < nBytes; i++) {
			byte curByteB = buffer[i];
			// Masking to 0..255 lets bytes above 0x7F match the unsigned constants; (byte) 0xA0 is
			// -96 until masked.
			curByte = curByteB & 0xFF;
			switch (state) {
			case STATE_START_BYTE_1:
				// Bytes before a start byte are skipped, which resynchronises the parser after
				// noise or a rejected frame.
				if (curByte == START_BYTE_1) {
					state = STATE_START_BYTE_2;
					if (logger.isTraceEnabled()) {
						logger.trace("SIRF transport layer - detected start byte #1");
					}
				}
				break;
			case STATE_START_BYTE_2:
				if (curByte == START_BYTE_2) {
					state = STATE_LENGTH_BYTE_1;
					if (logger.isTraceEnabled()) {
						logger.trace("SIRF transport layer - detected start byte #2");
					}
				} else {
					state = STATE_START_BYTE_1;
					if (logger.isTraceEnabled()) {
						logger.trace("SIRF transport layer - failed detecting start byte #2");
					}
				}
				break;
			case STATE_LENGTH_BYTE_1:
				// The length is big-endian: bytes 0x00 0x29 give 0*256 + 41 = 41 payload bytes.
				length = curByte * 256;
				state = STATE_LENGTH_BYTE_2;
				break;
			case STATE_LENGTH_BYTE_2:
				length = length + curByte;
				// A length of 1023 or more is rejected, and the parser looks for the next start
				// bytes instead of reading a payload.
				if (length < 1023) {
					state = STATE_PAYLOAD;
					bytesRead = 0;
					checksum = 0;
					msg.clear();
					if (logger.isTraceEnabled()) {
						logger.trace("SIRF transport layer - message length: " + length + " bytes");
					}
				} else {
					state = STATE_START_BYTE_1;
					logger.error("SIRF transport layer - message too long: " + length);
				}
				break;
			case STATE_PAYLOAD:
				// The raw signed byte goes into the message, while the masked value feeds the
				// checksum.
				msg.appendByte(buffer[i]);
				checksum = checksum + curByte;
				bytesRead = bytesRead + 1;
				if (bytesRead >= length) {
					state = STATE_CHECKSUM_BYTE_1;
					// Only the low 15 bits are compared, so a sum of 0x8001 becomes 0x0001.
					checksum = checksum & 0x7fff;
					if (logger.isTraceEnabled()) {
						logger.trace("SIRF transport layer - computed checksum: " + checksum);
					}
				}
				break;
			case STATE_CHECKSUM_BYTE_1:
				// The received checksum is big-endian, like the length.
				msgChecksum = curByte * 256;
				state = STATE_CHECKSUM_BYTE_2;
				break;
			case STATE_CHECKSUM_BYTE_2:
				msgChecksum = msgChecksum + curByte;
				state = STATE_END_BYTE_1;
				if (logger.isTraceEnabled()) {
					logger.trace("SIRF transport layer - message checksum: "+ msgChecksum);
				}
				// On a mismatch the message is dropped and the parser goes back to looking for
				// the start bytes.
				if (msgChecksum != checksum) {
					logger.error("SIRF transport layer - wrong checksum for message ID " + msg.getId());
					state = STATE_START_BYTE_1;
				}
				break;
			case STATE_END_BYTE_1:
				if (curByte == END_BYTE_1) {
					state = STATE_END_BYTE_2;
					if (logger.isTraceEnabled()) {
						logger.trace("SIRF transport layer - detected end byte #1");
					}
				} else {
					state = STATE_START_BYTE_1;
					if (logger.isTraceEnabled()) {
						logger.trace("SIRF transport layer - failed detecting end byte #1");
					}
				}
				break;
			case STATE_END_BYTE_2:
				if (curByte == END_BYTE_2) {
					state = STATE_START_BYTE_1;
					if (logger.isTraceEnabled()) {
						logger.trace("SIRF transport layer - detected end byte #2");
						logger.trace("SIRF transport layer - detected message ID: " + msg.getId());
					}
					// Only a frame with a matching checksum and both end bytes gets here. The map
					// was cleared after the previous decode, so the location built next uses only
					// what this decode wrote. A disabled or missing decoder leaves the map
					// untouched.
					Integer id = new Integer(msg.getId());
					if (decoders.containsKey(id)) {
						SirfMessageDecoder decoder = (SirfMessageDecoder) this.decoders.get(id);
						if (decoder.isEnabled()) {
							decoder.decode(msg);
							updateLocationProperties();
						} else if (logger.isDebugEnabled()) {
							logger.debug("SIRF message ignored: "
									+ decoder.getMessageId() + " decoder disabled.");
						}
					} else if (logger.isDebugEnabled()) {
						logger.debug("SIRF message ignored: no SIRF decoder registered for ID "
								+ msg.getId());
					}
				} else {
					state = STATE_START_BYTE_1;
					if (logger.isTraceEnabled()) {
						logger.trace("SIRF transport layer - failed detecting end byte #2");
					}
				}
				break;
			}
		}
	}

	/**
	 * Builds a location from the map's keys and fills in a missing speed, course or accuracy where
	 * it can; values it cannot get stay NaN. Without both latitude and longitude no location is
	 * published, but the entries are still forwarded and cleared.
	 */
	protected void updateLocationProperties() {

		float altitude = Float.NaN;
		float course = Float.NaN;
		float speed = Float.NaN;
		float horizontalAccuracy = Float.NaN;
		float verticalAccuracy = Float.NaN;
		boolean valid = false;

		long timestamp;
		// Falls back to the local clock when the message carried no timestamp.
		if (data.containsKey(LocationProperties.TIMESTAMP)) {
			timestamp = ((Long) data.get(LocationProperties.TIMESTAMP))
					.longValue();
		} else {
			timestamp = System.currentTimeMillis();
		}

		if ((data.containsKey(LocationProperties.LONGITUDE))
				&& (data.containsKey(LocationProperties.LATITUDE))) {
			valid = true;
			double latitude = ((Double) data.get(LocationProperties.LATITUDE))
					.doubleValue();
			double longitude = ((Double) data.get(LocationProperties.LONGITUDE))
					.doubleValue();

			// Infinity means the deltas to the previous fix have not been computed yet; the course
			// estimate computes them only in that case.
			double delta_lat = Double.POSITIVE_INFINITY;
			double delta_lon = Double.POSITIVE_INFINITY;

			if (data.containsKey(LocationProperties.ELLIPSOIDAL_HEIGHT)) {
				altitude = (float) ((Double) data
						.get(LocationProperties.ELLIPSOIDAL_HEIGHT))
						.doubleValue();
			}

			if (data.containsKey(LocationProperties.SPEED)) {
				speed = (float) ((Double) data.get(LocationProperties.SPEED))
						.doubleValue();
			} else if (lastLocation != null) {
				// Estimate speed
				delta_lat = latitude
						- lastLocation.getQualifiedCoordinates()
								.getLatitude();
				delta_lon = longitude
						- lastLocation.getQualifiedCoordinates()
								.getLongitude();
				long delta_ms = timestamp
						- lastLocation.getTimestamp();
				// Both degree deltas are turned into distances with the same factor, and speed is
				// that distance times 1000 divided by the elapsed milliseconds; the estimate is
				// stored as SPEED_ESTIMATED so it is forwarded as well.
				double delta_y = (delta_lat / 180D)
						* 2.0037502059603937E07;
				double delta_x = (delta_lon / 180D)
						* 2.0037502059603937E07
						* Math.cos(Math.toRadians(latitude));
				// The longitude delta is scaled by the cosine of the latitude. When two fixes
				// share a timestamp, no speed is estimated.
				if (delta_ms != 0) {
					speed = (float) (1000D * Math.sqrt(delta_x * delta_x
							+ delta_y * delta_y)
							/ delta_ms);
					data.put(LocationProperties.SPEED_ESTIMATED, new Float(speed));
				}
			}

			if (data.containsKey(LocationProperties.COURSE)) {
				course = (float) ((Double) data
						.get(LocationProperties.COURSE)).doubleValue();
			} else if (lastLocation != null) {
				// Estimate course
				if (delta_lat == Double.POSITIVE_INFINITY) {
					delta_lat = latitude
							- lastLocation.getQualifiedCoordinates()
									.getLatitude();
					delta_lon = longitude
							- lastLocation.getQualifiedCoordinates()
									.getLongitude();
				}

				// With no movement the course is 0, which avoids dividing zero by zero.
				if ((delta_lon == 0D) && (delta_lat == 0D)) {
					course = 0;
				} else {
					// atan gives -90..90 degrees; 180 is added when latitude falls and 360 when
					// the result is still negative. For example, delta_lat -1 with a scaled
					// delta_lon of -1 gives 45 + 180 = 225, and delta_lat 0 with a positive
					// delta_lon divides to +Infinity, which gives 90.
					course = (float) (Math.atan(delta_lon * Math.cos(Math.toRadians(latitude)) / delta_lat) * 180D / Math.PI);
					if (delta_lat < 0) {
						course = (float) (course + 180D);
					}
					if (course < 0) {
						course = (float) (course + 360D);
					}
				}
				data.put(LocationProperties.COURSE_ESTIMATED, new Float(course));
			}

			if (data.containsKey(LocationProperties.ERROR_HPE)) {
				horizontalAccuracy = (float) ((Double) data
						.get(LocationProperties.ERROR_HPE)).doubleValue();
			} else {
				if (data.containsKey(LocationProperties.ERROR_LATITUDE)
						&& (data.containsKey(LocationProperties.ERROR_LONGITUDE))) {
					// Combines the per-axis errors, e.g. 3 and 4 give 5.
					horizontalAccuracy = (float) Math.sqrt(Math.pow(
							((Double) data
									.get(LocationProperties.ERROR_LATITUDE))
									.doubleValue(), 2D)
							+ Math.pow(((Double) data
									.get(LocationProperties.ERROR_LONGITUDE))
									.doubleValue(), 2D));
				}
			}

			if (data.containsKey(LocationProperties.ERROR_VPE)) {
				verticalAccuracy = (float) ((Double) data
						.get(LocationProperties.ERROR_VPE)).doubleValue();
			} else {
				if (data.containsKey(LocationProperties.ERROR_ALTITUDE)) {
					verticalAccuracy = (float) ((Double) data
							.get(LocationProperties.ERROR_ALTITUDE))
							.doubleValue();
				}
			}

			QualifiedCoordinates cq = new QualifiedCoordinates(latitude,
					longitude, altitude, horizontalAccuracy, verticalAccuracy);
			// Created once with location method 1; later fixes change this same object.
			if (lastLocation == null) {
				lastLocation = new ExtensibleLocation();
				lastLocation.setLocationMethod(1);
			}
			lastLocation.setTimeStamp(timestamp);
			lastLocation.setValidity(valid);
			lastLocation.setQualifiedCoordinates(cq);
			lastLocation.setSpeed(speed);
			lastLocation.setCourse(course);
			listener.updateLocation(lastLocation);
			cycleCompleted = true;
		}
		// Every key, including the estimated speed and course just added, is forwarded as a
		// property before the map is emptied for the next message.
		Iterator entrySet = data.entrySet().iterator();
		while (entrySet.hasNext()) {
			Map.Entry entry = (Map.Entry) entrySet.next();
			String key = (String) entry.getKey();
			listener.updateProperty(key, entry.getValue());
		}
		data.clear();
	}
}
