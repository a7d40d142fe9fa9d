/*
 * Pairs a qualified coordinate with the system-clock time in milliseconds at which the point was
 * built. Equality and hash code both combine the timestamp and the coordinate. Two points made
 * from equal coordinates in different milliseconds are therefore unequal.
 */
package org.solvelin.location;

import java.util.Date;

import org.apache.commons.lang.builder.HashCodeBuilder;

public class TrackPoint {

	private QualifiedCoordinates coordinate;
	private long timestamp;

	public TrackPoint(QualifiedCoordinates coordinate) throws NullPointerException {

		// The null check runs before any field is set, so a failed construction leaves no partial
		// point.
		if (coordinate == null) {
			throw new NullPointerException("Coordinate passed is null.");
		}
		this.coordinate = coordinate;
		Date utilDate = new Date(); 
		this.timestamp = utilDate.getTime();
	}

	
	public QualifiedCoordinates getCoordinate() {
		return coordinate;
	}
	
	public long getTimestamp() {
		return timestamp;
	}
	
	public void setCoordinate(QualifiedCoordinates coordinate) {
		this.coordinate = coordinate;
	}
	
	public void setTimestamp(long ts) {
		this.timestamp = ts;
	}
	
	
	//-----------------------------------------------------------
	// From Object
	//-----------------------------------------------------------

	public boolean equals(Object obj) {
		
		if (obj == null || !(obj instanceof TrackPoint))
			return false;
		
		TrackPoint temp = (TrackPoint)obj;
		if (temp.getTimestamp() != this.timestamp)
			return false;
		
		if (!temp.getCoordinate().equals(this.coordinate))
			return false;
		
		return true;
	}
	
	public int hashCode() {

		HashCodeBuilder hcb = new HashCodeBuilder();
		
		// Uses the same two fields as equals so that equal points hash alike; changing either
		// through a setter while the point is in a hash-based collection leaves it under a stale
		// hash.
		hcb.append(this.timestamp);
		hcb.append(this.coordinate);
		return hcb.toHashCode();
	}
		
	
}
