/*
 * Simulates a receiver that moves at a constant speed along the great circle from a start point to
 * an end point. The constructor stores the route and calls startBackend, which creates a single
 * SimulationDaemon. The daemon's constructor starts its thread at once unless the two points are
 * the same. On each tick the thread moves its own copy of the position one step toward the end,
 * reports it through updateLocation and sleeps. It stops when it reaches the end or when
 * stopBackend sets its end flag, and then reports OUT_OF_SERVICE.
 */
package org.solvelin.location.simulation;

import org.solvelin.location.AbstractLocationProvider;
import org.solvelin.location.Coordinates;
import org.solvelin.location.ExtensibleLocation;
import org.solvelin.location.Location;
import org.solvelin.location.LocationException;
import org.solvelin.location.QualifiedCoordinates;

public class SimulationLocationProvider extends AbstractLocationProvider {

    private final Coordinates startCoords;
    private final Coordinates endCoords;
    private final float speed;
    private final long updateInterval;
    private SimulationDaemon daemon;
	/**
	 * Demo daemon.
	 */
	class SimulationDaemon implements Runnable {
		/**
		 * Volatile because end() sets it from other threads while the run loop reads it; the loop
		 * exits once its current sleep is over.
		 */
		private volatile boolean end = false;
		private final Coordinates startCoords;
		private final Coordinates endCoords;
		/**
		 * A mutable copy of the start point, so moving it never changes the caller's start
		 * coordinates.
		 */
		private final Coordinates currentCoords;
        private final float speed;
        private final float step;
	    private final long updateInterval;
	    /**
	     * Makes the first report the unmoved start point.
	     */
	    private boolean first = true;

		/**
		 * Starts the simulation thread unless start and end coordinates coincide.
		 */
		SimulationDaemon(Coordinates startCoords, Coordinates endCoords, float speed, long interval) {
			this.updateInterval = interval;
			this.startCoords = startCoords;
			this.endCoords = endCoords;
			this.currentCoords = new Coordinates(startCoords.getLatitude(), startCoords.getLongitude(), startCoords.getAltitude());
			this.speed = speed;
			// Distance covered per update: with speed in km/h and the interval in milliseconds, as
			// Thread.sleep reads it, this is metres, e.g. 36 km/h every 1000 ms gives 36*1000/3600
			// = 10.
			this.step = speed*interval / 3600f;
			if ( startCoords.equals(endCoords) ) {
			    // out of service
			    updateState(OUT_OF_SERVICE);
			} else {
			    // available
			    updateState(AVAILABLE);
			    // Create and start a new thread
			    (new Thread(this)).start();
			}

		}

		public void end() {
			end = true;
		}

		public void run() {
			while (!end) {
                updateLocation(getNewLocation());
				try {
					Thread.sleep(updateInterval);
				} catch (InterruptedException e) {
				}
			}
			// out of service
			updateState(OUT_OF_SERVICE);
		}

		private Location getNewLocation() {
            final float R = 6371000;
            long timestamp = System.currentTimeMillis();
            // Get the distance between the current coordinates and the end one
            final float d = currentCoords.distance(endCoords);
            // Get the course between the current coordinates and the end one
            final float course = currentCoords.azimuthTo(endCoords);

            // Distance and bearing are measured before moving, so the reported course is the
            // bearing at the start of the step.
            if ( first ) {
                first = false;
            } else if ( d < step ) {
                currentCoords.setLatitude(endCoords.getLatitude());
                currentCoords.setLongitude(endCoords.getLongitude());
                end();
            } else {
                // Moves exactly one step along the bearing with the spherical destination-point
                // formula, where step / R is the angular distance; altitude keeps its start value.
                final double latrad1 = currentCoords.getLatitude() *Math.PI/ 180.0;
                final double lonrad1 = currentCoords.getLongitude() *Math.PI/ 180.0;

                final double sin1 = Math.sin(latrad1);
                final double cos1 = Math.cos(latrad1);
                final double sin_delta = Math.sin(step / R);
                final double cos_delta = Math.cos(step / R);
                final float courserad = course * (float) Math.PI / 180f;

                final double latrad2 = Math.asin(sin1 * cos_delta + cos1 * sin_delta* Math.cos(courserad));
                final double lonrad2 = lonrad1 + Math.atan2(Math.sin(courserad)* sin_delta * cos1, cos_delta - sin1 * Math.sin(latrad2));
                final double lat2 = latrad2 * 180.0 / Math.PI;
                final double lon2 = lonrad2 * 180.0 / Math.PI ;

                currentCoords.setLatitude(lat2);
                currentCoords.setLongitude(lon2);
            }

			ExtensibleLocation newLoc = new ExtensibleLocation();
			QualifiedCoordinates qc = new QualifiedCoordinates(currentCoords.getLatitude(), currentCoords.getLongitude(),
					currentCoords.getAltitude(),
					Float.NaN, Float.NaN);
			newLoc.setQualifiedCoordinates(qc);
            // Location speeds are in m/s; the simulation's speed is in km/h.
            newLoc.setSpeed(speed / 3.6f);
            newLoc.setCourse(course);
			newLoc.setTimeStamp(timestamp);
			newLoc.setValidity(true);
			newLoc.setLocationMethod(SimulationLocationProvider.this.getLocationMethod());
			return newLoc;
		}

	}

	public SimulationLocationProvider(Coordinates startCoords, Coordinates endCoords,
	                                  float speed, long interval) throws LocationException {
		// Fields must be set before startBackend, because the daemon's thread starts reading them
		// at once.
		this.startCoords = startCoords;
		this.endCoords = endCoords;
		this.speed = speed;
		this.updateInterval = interval;
		startBackend();
	}

	public int getLocationMethod() {
		// Combined location method flags
		return 589825;
	}


	protected void startBackend() throws LocationException {
		// A second start while a daemon exists does nothing, so one provider runs only one
		// simulation thread.
		if (daemon != null) {
			return;
		}
		daemon = new SimulationDaemon(startCoords, endCoords, speed, updateInterval);
	}

	protected void stopBackend() {
		if (daemon == null) {
			return;
		}
		// The thread is not interrupted; it sees the flag after its current sleep. A later
		// startBackend builds a new daemon that begins again at the start point.
		daemon.end();
		daemon = null;
	}
}
