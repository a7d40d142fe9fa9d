package org.solvelin.location;

import java.util.Arrays;

import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * A polyline of at least two non-null track points plus an optional description. Both constructors
 * and setGeometry enforce this rule.
 */
public class TrackSegment2 {

    //---------------------------------------------------------------
    // Private Members
    //---------------------------------------------------------------

    private TrackPoint[] geometry = null;
    private String description = null;


    //---------------------------------------------------------------
    // Constructors
    //---------------------------------------------------------------

    public TrackSegment2(TrackPoint start, TrackPoint end, String description) throws NullPointerException {

	if (start == null || end == null) {
	    throw new NullPointerException("Start or end coordinates equals null.");
	}

	// The two-point form builds its own array, so no caller holds a reference to it.
	this.geometry = new TrackPoint[2];
	this.geometry[0] = start;
	this.geometry[1] = end;
	this.description = description;
    }


    /**
     * 
     * @param geometry
     * @param description
     * @throws IllegalArgumentException it throws it if the geometry has less than 2 elements
     * @throws NullPointerException it throws it if the geometry or one of its element is null.
     */
    public TrackSegment2(TrackPoint[] geometry, String description) throws IllegalArgumentException, NullPointerException {

	if (geometry == null) {
	    throw new NullPointerException("Geometry equals null.");
	}
	if (geometry.length < 2) {
	    throw new IllegalArgumentException("Geometry has less than 2 elements.");
	}
	
	for (int i=0 ; i<geometry.length ; i++) {
	    if (geometry[i] == null) {
		throw new NullPointerException("Geometry contains null elements.");
	    }
	}
	
	// The caller's array is stored itself, so later changes the caller makes to it show up in this
	// segment.
	this.geometry = geometry;
	this.description = description;
    }


    //---------------------------------------------------------------
    // Public Methods
    //---------------------------------------------------------------
    
    public String getDescription() {
	return this.description;
    }
    
    public void setDescription(String description) {
	this.description = description;
    }

    
    public TrackPoint[] getGeometry() {
	// Returns the internal array itself, not a copy.
	return this.geometry;
    }


    /**
     * 
     * @param geometry
     * @throws IllegalArgumentException it throws it if the geometry has less than 2 elements
     * @throws NullPointerException it throws it if the geometry or one of its element is null.
     */
    public void setGeometry(TrackPoint[] geometry) throws IllegalArgumentException, NullPointerException {

	if (geometry == null) {
	    throw new NullPointerException("Geometry equals null.");
	}
	if (geometry.length < 2) {
	    throw new IllegalArgumentException("The geometry has less than 2 elements");
	}

	for (int i=0 ; i<geometry.length ; i++) {
	    if (geometry[i] == null) {
		throw new NullPointerException("Geometry contains null elements.");
	    }
	}

	this.geometry = geometry;
    }
    

    /**
     * 
     * @return the length of the geometry as the sum of the distances between consecutive points
     */
    public double getLength() {
        double l = 0.0D;
        
        // Sums the distances between consecutive points, so n points give n-1 legs. For example,
        // legs of 3 and 4 give a length of 7.
        for (int i=0 ; i<this.geometry.length-1 ; i++) {
            l += this.geometry[i].getCoordinate().distance(this.geometry[i+1].getCoordinate());
        }

        return l;
    }
    
    
    /**
     * The bounding box of all points, taken from a polygon built from them in order.
     */
    public RectangleGeographicArea getGeographicArea() {
	
	Coordinates coo[] = new Coordinates[this.geometry.length];
        
        for (int i=0 ; i<this.geometry.length ; i++) {
            coo[i] = this.geometry[i].getCoordinate();
        }
        
        PolygonGeographicArea pga = new PolygonGeographicArea(coo);
        return pga.getBoundingBox();
    }
    

    //---------------------------------------------------------------
    // From object
    //---------------------------------------------------------------

    public boolean equals(Object obj) {
	
	if (obj == null || !(obj instanceof TrackSegment2))
	    return false;
	
	TrackSegment2 temp = (TrackSegment2)obj;
	// Null-safe comparison: two null descriptions count as equal.
	if (this.description == null ? temp.getDescription() != null : !this.description.equals(temp.getDescription()))
	    return false;
	
	// Arrays are equal when they have the same length and are pairwise equal by TrackPoint.equals,
	// in order.
	if (!Arrays.equals(this.geometry, temp.getGeometry()))
	    return false;
	    
	return true;
    }


    public int hashCode() {
	
	HashCodeBuilder hcb = new HashCodeBuilder();
	
	// A null description adds nothing to the hash, consistent with equals treating two nulls as
	// equal.
	if (this.description != null ) hcb.append(this.description);
	// The array is hashed element by element, matching the Arrays.equals check in equals.
	hcb.append(this.geometry);
	
	return hcb.toHashCode();
    }
    

}
