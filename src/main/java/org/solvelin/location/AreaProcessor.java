/*
 * Tracks, for one AreaListener, a set of geographic areas and reports the first time location
 * updates cross each area's border. registerArea stores an AreaRecord per area, and
 * processLocation compares each record's previous inside or outside state with the new fix. On a
 * change it removes the area and then calls areaEvent, so each registration fires at most once.
 * Every method that reads or writes the map synchronizes on this processor, and the listener is
 * called while that lock is held.
 */
package org.solvelin.location;

import java.util.HashMap;

import org.apache.log4j.Logger;

public class AreaProcessor {

	  private static final int STATE_UNKNOWN = 0;
	  private static final int STATE_INSIDE = 1;
	  private static final int STATE_OUTSIDE = 2;
	  private final AreaListener listener;
	  /**
	   * Keyed by the area's hashCode, so registering an area whose hash equals one already held
	   * replaces that record and resets its remembered state.
	   */
	  private volatile HashMap areasMap = new HashMap();

	  private static final Logger logger = Logger.getLogger(
		  org.solvelin.location.AreaProcessor.class);

	  public AreaProcessor(final AreaListener listener) throws NullPointerException {

		if (listener == null) {
			throw new NullPointerException(
				"Area listener can not be null");
		    }
		this.listener = listener;
	  }

		  public synchronized void registerArea(final GeographicArea area,
			  final Criteria criteria, final int interval) throws
			  NullPointerException, IllegalArgumentException {

			if (area == null) {
				throw new NullPointerException(
					"Area can not be null");
			}

			// A value of -1 is accepted alongside positive values; 0 and anything below -1 are
			// rejected.
			if ((interval == 0) || (interval < -1)) {
				throw new IllegalArgumentException(
						"Interval should be > 0");

			}

			final Integer hash = new Integer(area.hashCode());

			final AreaRecord ac = new AreaRecord(area, criteria, interval);
			areasMap.put(hash, ac);

		  }

	  /**
	   * Unregisters an <code>Area</code> from this instance
	   *
	   * @param area The <code>GeographicArea</code>
	   */
	  public synchronized void unregisterArea(final GeographicArea area) {
		if (area != null) {
		  final Integer hash = new Integer(area.hashCode());
		  if (areasMap.containsKey(hash)) {
			areasMap.remove(hash);
		  }
		}
	  }

	  /**
	   * Process a new location against the monitored areas
	   *
	   * @param location The Location object with the current coordinates
	   */
	  public synchronized void processLocation(final Location location) {

		if (location.isValid()) {

		  final QualifiedCoordinates qc = location.getQualifiedCoordinates();

		  // Copies the records to an array first, because unregisterArea removes entries from the
		  // map while this loop runs.
		  final AreaRecord[] arArray = (AreaRecord[]) areasMap.values().toArray(
				  new AreaRecord[0]);
		  for (int i = 0; i < arArray.length; i++) {
			final AreaRecord ar = arArray[i];
			final int curState = (ar.area.containsCoordinates(qc) ? STATE_INSIDE
				: STATE_OUTSIDE);
			// The first fix only records which side the device is on, without an event: a fix
			// inside sets lastState to INSIDE, and a later fix outside differs from it and fires.
			if ((curState != ar.lastState) && (ar.lastState != STATE_UNKNOWN)) {

				if (logger.isTraceEnabled()) {
					Coordinates c = ar.area.getCenterPoint();
					logger.trace(
							"Detected border crossing of " +
							(ar.area instanceof CircleGeographicArea ? "circle" : "") +
							(ar.area instanceof RectangleGeographicArea ? "rectangle" : "") +
							(ar.area instanceof PolygonGeographicArea ? "polygon" : "") +
							" area centered at " +
							"[" + c.getLatitude() + "," + c.getLongitude() + "," + c.getAltitude() + "]" +
							" at coordinates " +
							"[" + qc.getLatitude() + "," + qc.getLongitude() + "," + qc.getAltitude() + "]"
							);
					logger.trace(
							"distance to center = " + c.distance(qc) + "m"
							);
					if (ar.area.containsCoordinates(qc)) logger.trace("direction = entering");
					else logger.trace("direction = exiting");
				}

				//If state was changed, unregister area and call listener
				this.unregisterArea(ar.area);
				this.listener.areaEvent(ar.area,location);

			}
			// This runs even after an event, but by then the record is no longer in the map.
			ar.lastState = curState;
		  }
		}
	  }

	  private class AreaRecord {

		private final GeographicArea area;
		private final Criteria criteria;
		private final int interval;
		private int lastState = STATE_UNKNOWN;

		private AreaRecord(final GeographicArea area, final Criteria criteria,
			final int interval) {
		  this.area = area;
		  this.criteria = criteria;
		  this.interval = interval;
		}
	  }
}
