package org.solvelin.mobile.location.tracklog;

import java.util.Date;

import org.solvelin.location.QualifiedCoordinates;
import org.solvelin.location.TrackPoint;

/**
 * A point of a track log: a TrackPoint read as the track loggers write it.
 */
public class Trackpoint extends TrackPoint {

	public Trackpoint(QualifiedCoordinates coordinate) throws NullPointerException {
		super(coordinate);
	}

	public double getLat() {
		return getCoordinate().getLatitude();
	}

	public double getLon() {
		return getCoordinate().getLongitude();
	}

	public float getEle() {
		return getCoordinate().getAltitude();
	}

	public Date getTime() {
		return new Date(getTimestamp());
	}
}
