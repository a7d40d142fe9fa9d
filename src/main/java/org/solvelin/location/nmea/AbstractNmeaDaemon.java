package org.solvelin.location.nmea;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.solvelin.location.Location;
import org.solvelin.location.LocationBackendListener;
import org.solvelin.location.LocationException;
import org.solvelin.location.comm.StreamProcessorDaemon2;
import org.solvelin.location.nmea.decoder.DbtDecoder;
import org.solvelin.location.nmea.decoder.GgaDecoder;
import org.solvelin.location.nmea.decoder.GllDecoder;
import org.solvelin.location.nmea.decoder.GsaDecoder;
import org.solvelin.location.nmea.decoder.GstDecoder;
import org.solvelin.location.nmea.decoder.GsvDecoder;
import org.solvelin.location.nmea.decoder.HdgDecoder;
import org.solvelin.location.nmea.decoder.HdtDecoder;
import org.solvelin.location.nmea.decoder.RmcDecoder;
import org.solvelin.location.nmea.decoder.RmeDecoder;
import org.solvelin.location.nmea.decoder.VtgDecoder;

/**
 * Base daemon that routes each received line to the decoder registered for its NMEA sentence id
 * and passes decoded results on to the listener.
 */
public abstract class AbstractNmeaDaemon extends StreamProcessorDaemon2  {
	/**
	 * Logger
	 */
	private static Logger logger = Logger.getLogger(AbstractNmeaDaemon.class);
	// Indicates whether an update cycle has been completed (subclass specific)
	protected boolean cycleCompleted;
	// Map holding NMEA decoders registered for this daemon, indexed by sentence id (string)
	private volatile HashMap decoders = new HashMap();
	// Map holding the most recent data obtained from NMEA sentences ("NMEA id", "object") pairs
	private volatile HashMap data = new HashMap();
	// Default sleep times
	private static final long DEFAULT_SLEEP_TIME_MILLIS_1 = 3000;
	private static final long DEFAULT_SLEEP_TIME_MILLIS_2 = 15000;
	/**
	 * Constructor.
	 * 
	 * @param l The daemon/provider listener.
	 * @param sleep_time_1 Number of milliseconds to wait for more data after first connection.
	 * @param sleep_time_2 Number of milliseconds to wait for more data after initial timeout.
	 * @param dec NMEA sentence decoders
	 * @throws LocationException
	 */
	protected AbstractNmeaDaemon(LocationBackendListener l,
		long sleep_time_1, long sleep_time_2, ArrayList dec) throws LocationException {
		super(l, sleep_time_1, sleep_time_2);
		// An empty list is not honoured: a null or empty list falls back to all eleven built-in
		// decoders.
		if (dec == null || dec.size() == 0) {
			// Default decoders if none were specified
			dec = new ArrayList();
			dec.add(DbtDecoder.class.getName());
			dec.add(GgaDecoder.class.getName());
			dec.add(GllDecoder.class.getName());
			dec.add(GsaDecoder.class.getName());
			dec.add(GstDecoder.class.getName());
			dec.add(GsvDecoder.class.getName());
			dec.add(HdgDecoder.class.getName());
			dec.add(HdtDecoder.class.getName());
			dec.add(RmcDecoder.class.getName());
			dec.add(RmeDecoder.class.getName());
			dec.add(VtgDecoder.class.getName());
		}
		// Decoders are keyed by getSentenceId(), so when two classes report the same id, the one
		// registered later replaces the earlier one.
		Iterator iterator = dec.iterator();
		while (iterator.hasNext()) {
			String className = (String)iterator.next();
			registerDecoder(className);
		}	
	}

	/**
	 * Constructor.
	 * 
	 * @param l The daemon/provider listener.
	 * @param dec NMEA sentence decoders
	 * @throws LocationException
	 */
	protected AbstractNmeaDaemon(LocationBackendListener l, ArrayList dec) throws LocationException {
		// Uses the default waits of 3000 ms and 15000 ms.
		this(l, DEFAULT_SLEEP_TIME_MILLIS_1, DEFAULT_SLEEP_TIME_MILLIS_2, dec);
	}

	/**
	 * Instantiates and registers an NMEA sentence decoder.
	 * @param className NMEA sentence decoder class name.
	 */
	protected void registerDecoder(String className) {
		try {
			// A bad class name, an inaccessible constructor or a failed instantiation is only
			// logged, so that sentence id stays unhandled and construction still succeeds. A class
			// that is not an NmeaSentenceDecoder is skipped without any log entry.
			Class clazz =  Class.forName(className);
			Object obj = clazz.newInstance();
			if (obj instanceof NmeaSentenceDecoder) {
				NmeaSentenceDecoder decoder = (NmeaSentenceDecoder)obj;
				String sentenceId = decoder.getSentenceId();
				// Set the decoder's daemon reference and data map
				decoder.setDaemon(this);
				// Every decoder receives the same data map instance, the one held by this daemon.
				decoder.setDataMap(data);
				// Register the decoder
				decoders.put(sentenceId, decoder);
				if (logger.isDebugEnabled()) {
					logger.debug("Registered NMEA decoder");
					logger.debug("Code: " + sentenceId);
					logger.debug("Class name: " + decoder.getClass().getName());
				}
			}
		}
		catch (ClassNotFoundException e){
			logger.error("Class not found exception: " + className);
		}
		catch (IllegalAccessException e){
			logger.error("Illegal access exception: " + className);
		}
		catch (InstantiationException e){
			logger.error("Instantiation exception: " + className);
		}
	}

	/**
	 * Unregisters an NMEA sentence decoder. No action is taken if the specified
	 * sentence identifier does not corresponds to a registered decoder.
	 * @param sentenceId NMEA sentence identifier.
	 */
	protected void unregisterDecoder(String sentenceId) {
		if (decoders.containsKey(sentenceId)) {
			decoders.remove(sentenceId);
			if (logger.isDebugEnabled()) {
				logger.debug("Unregistered NMEA decoder for code: " + sentenceId);
			}
		}
	}

	/**
	 * Enables the NMEA sentence decoder for the specified sentence identifier.
	 * If the sentence identifier does not corresponds to a registered decoder,
	 * no action is taken.
	 * @param sentenceId NMEA sentence identifier.
	 */
	protected void enableDecoder(String sentenceId)
	{
		// Enabling or disabling keeps the decoder registered; only unregisterDecoder removes it
		// from the map.
		if (decoders.containsKey(sentenceId)) {
			((NmeaSentenceDecoder)decoders.get(sentenceId)).setEnabled(true);
		}
	}

	/**
	 * Disables the NMEA sentence decoder for the specified sentence identifier.
	 * If the sentence identifier does not corresponds to a registered decoder,
	 * no action is taken.
	 * @param sentenceId NMEA sentence identifier.
	 */
	protected void disableDecoder(String sentenceId)
	{
		if (decoders.containsKey(sentenceId)) {
			((NmeaSentenceDecoder)decoders.get(sentenceId)).setEnabled(false);
		}
	}
	
	/* (non-Javadoc)
	 * @see org.solvelin.location.comm.StreamProcessorDaemon2#processLine(java.lang.String)
	 */
    public void processLine(String s) {
		// The base class sees every line first, including lines with no decoder, a disabled
		// decoder or a bad checksum.
		super.processLine(s);
    	try {
        	// Parsing failures raise NmeaException, which is logged and the line dropped; the
        	// daemon keeps processing the lines that follow.
        	NmeaSentence nmea = new NmeaSentence(s);
        	String code = nmea.getSentenceId();
        	NmeaSentenceDecoder decoder = null;
        	if (decoders.containsKey(code)) {
        		decoder = (NmeaSentenceDecoder)decoders.get(code);
        		if (decoder.isEnabled()) {
    				// The checksum is checked only for sentences whose decoder is registered and
    				// enabled; all other sentences are dropped unchecked.
    				boolean nmeaValid = nmea.isValid();
    				if (nmeaValid)
    				{
        	    		// Decode NMEA sentence
    					decoder.decode(nmea);
    				}
    				else
    	    		{
    	    			if (logger.isDebugEnabled()) {
    	    				logger.debug("NMEA sentence ignored: invalid checksum.");
    	    			}
    	    		}        			
    			}
    			else
    			{
    	    		if (logger.isDebugEnabled()) {
    					logger.debug("NMEA sentence ignored: " + decoder.getSentenceId() + " decoder disabled.");
    	    		}
    			}
        	}
    		else
    		{
        		if (logger.isDebugEnabled()) {
        			logger.debug("NMEA sentence ignored: no NMEA decoder registered for code " + code);
        		}
    		}
    	}
    	catch (NmeaException e)
    	{
    		logger.error(e.getMessage());
    	}
    	catch (RuntimeException e)
    	{
    		// A sentence too short or malformed for its decoder is skipped like any bad one.
    		logger.error("NMEA sentence ignored: " + s + " (" + e + ")");
    	}
    }
    
	/**
	 * Notifies the listener of a new Location object.
	 * @param location A new Location object.
	 */
	public void updateLocation(Location location) {
		listener.updateLocation(location);
	}
	
	/**
	 * Notifies the listener of a property obtained from NMEA.
	 * @param name Property name.
	 * @param value Property value.
	 */
	public void updateProperty(String name, Object value) {
		listener.updateProperty(name, value);
	}
	
	/**
	 * Indicates that a cycle within the NMEA data input has been completed.
	 * Subclasses can use this to perform any actions necessary when a complete
	 * set of NMEA sentences is received.
	 */
	public void setCycleCompleted() {
		// This only ever sets the flag; clearing it is left to subclasses, as FileNmeaDaemon does
		// after each cycle.
		cycleCompleted = true;
	}
}
