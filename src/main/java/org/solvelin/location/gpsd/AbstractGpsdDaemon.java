/*
 * Turns each line of gpsd's JSON output into listener updates. processLine first hands the line to
 * the base daemon, then picks TPV or SKY by a plain substring test. processTpv and processSky pick
 * out single members with the MEMBER pattern, through value and number, and use no JSON parser.
 * Through update they pass on only the values that are present. A runtime failure while reading a
 * report drops just that report, and cycleCompleted is the only state shared with subclasses.
 */
package org.solvelin.location.gpsd;

import java.time.Instant;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.solvelin.location.ExtensibleLocation;
import org.solvelin.location.LocationBackendListener;
import org.solvelin.location.LocationException;
import org.solvelin.location.LocationProperties;
import org.solvelin.location.QualifiedCoordinates;
import org.solvelin.location.comm.StreamProcessorDaemon;
import org.solvelin.location.nmea.SatelliteData;

/**
 * Base daemon for the lines of gpsd's JSON protocol: each TPV report with a fix (mode 2 or 3)
 * becomes a location and its properties, each SKY report the GNSS satellite data.
 */
public abstract class AbstractGpsdDaemon extends StreamProcessorDaemon {

	private static Logger logger = Logger.getLogger(AbstractGpsdDaemon.class);

	/**
	 * A JSON member of a number, string or boolean value.
	 */
	private static final Pattern MEMBER = Pattern.compile("\"(\\w+)\":(\"[^\"]*\"|[-+0-9.eE]+|true|false)");

	/**
	 * Set once per fix; subclasses may pace on it and clear it.
	 */
	protected boolean cycleCompleted;

	protected AbstractGpsdDaemon(LocationBackendListener listener) throws LocationException {
		super(listener);
	}

	protected AbstractGpsdDaemon(LocationBackendListener listener, long sleep_time_1, long sleep_time_2)
			throws LocationException {
		super(listener, sleep_time_1, sleep_time_2);
	}

	public void processLine(String line) {
		super.processLine(line);
		try {
			if (line.indexOf("\"class\":\"TPV\"") >= 0) {
				processTpv(line);
			} else if (line.indexOf("\"class\":\"SKY\"") >= 0) {
				processSky(line);
			}
		} catch (RuntimeException e) {
			logger.error("gpsd report ignored: " + line + " (" + e + ")");
		}
	}

	private void processTpv(String line) {
		double mode = number(line, "mode");
		String time = value(line, "time");
		// A missing mode gives NaN, and NaN >= 2 is false, so the negated test also rejects
		// reports without a mode; mode 0 or 1 means no fix and is rejected as well.
		if (!(mode >= 2) || time == null) {
			return;
		}
		long timestamp = Instant.parse(time).toEpochMilli();
		double lat = number(line, "lat");
		double lon = number(line, "lon");
		// The altHAE member is preferred, and alt is read only when altHAE is absent.
		double alt = number(line, "altHAE");
		if (Double.isNaN(alt)) {
			alt = number(line, "alt");
		}
		double epx = number(line, "epx");
		double epy = number(line, "epy");
		double epv = number(line, "epv");
		double speed = number(line, "speed");
		double track = number(line, "track");

		// Timestamp, latitude and longitude are sent without a NaN check, while the optional
		// values below go through update, which skips missing ones.
		listener.updateProperty(LocationProperties.TIMESTAMP, new Long(timestamp));
		listener.updateProperty(LocationProperties.LATITUDE, new Double(lat));
		listener.updateProperty(LocationProperties.LONGITUDE, new Double(lon));
		update(LocationProperties.ALTITUDE, alt);
		update(LocationProperties.SPEED, speed);
		update(LocationProperties.COURSE, track);
		update(LocationProperties.ERROR_LONGITUDE, epx);
		update(LocationProperties.ERROR_LATITUDE, epy);
		update(LocationProperties.ERROR_ALTITUDE, epv);

		ExtensibleLocation location = new ExtensibleLocation();
		// The horizontal accuracy combines both axis errors, so epx 3 and epy 4 give 5.
		location.setQualifiedCoordinates(new QualifiedCoordinates(lat, lon, (float) alt,
			(float) Math.sqrt(epx * epx + epy * epy), (float) epv));
		location.setTimeStamp(timestamp);
		location.setSpeed((float) speed);
		location.setCourse((float) track);
		location.setLocationMethod(1);
		location.setValidity(true);
		listener.updateLocation(location);
		cycleCompleted = true;
	}

	private void processSky(String line) {
		update(LocationProperties.GNSS_HDOP, number(line, "hdop"));
		update(LocationProperties.GNSS_VDOP, number(line, "vdop"));
		update(LocationProperties.GNSS_PDOP, number(line, "pdop"));
		int start = line.indexOf("\"satellites\":[");
		if (start < 0) {
			return;
		}
		// The text from the satellites key up to the first ']' is split on '{', so items[0] holds
		// the key and each later item holds one satellite object, which is why the loop starts at
		// 1.
		String[] items = line.substring(start, line.indexOf(']', start)).split("\\{");
		Vector satellites = new Vector();
		int used = 0;
		for (int i = 1; i < items.length; i++) {
			SatelliteData satellite = new SatelliteData((int) number(items[i], "PRN"),
				number(items[i], "el"), number(items[i], "az"), (int) number(items[i], "ss"),
				"true".equals(value(items[i], "used")));
			if (satellite.isUsed()) {
				used++;
			}
			satellites.add(satellite);
		}
		listener.updateProperty(LocationProperties.GNSS_SAT_DATA, satellites.toArray(new SatelliteData[0]));
		listener.updateProperty(LocationProperties.GNSS_SAT_IN_VIEW, new Integer(satellites.size()));
		listener.updateProperty(LocationProperties.GNSS_SAT_IN_USE, new Integer(used));
	}

	private void update(String property, double value) {
		if (!Double.isNaN(value)) {
			listener.updateProperty(property, new Double(value));
		}
	}

	/**
	 * The text of a member's value, quotes removed, or null if the member is missing.
	 */
	private static String value(String json, String name) {
		Matcher m = MEMBER.matcher(json);
		// Members are scanned in order and the first one with that name wins, even if it sits
		// inside a nested object; a member whose value is an object or an array never matches.
		while (m.find()) {
			if (m.group(1).equals(name)) {
				return m.group(2).replace("\"", "");
			}
		}
		return null;
	}

	/**
	 * A member's number, or NaN if the member is missing.
	 */
	private static double number(String json, String name) {
		String value = value(json, name);
		// A quoted value that is not a number makes parseDouble throw, and processLine catches
		// that.
		return value == null ? Double.NaN : Double.parseDouble(value);
	}
}
