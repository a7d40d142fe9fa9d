/*
 * Holds a route as a chain of segments plus an optional summary. The constructor and setSegments
 * both require a non-empty array in which each segment starts at a point equal to where the
 * previous one ends; getGeographicArea and the start and destination accessors rely on that chain.
 * Length is the sum of the segment lengths, and equality compares the summary and the segments in
 * order.
 */
package org.solvelin.location;

import java.util.Vector;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * @todo Check consistency?
 * @todo Points without altitude?
 * @todo Points order?
 * @todo Modify and Destroy
 */
public class Route2 {

    private RouteSegment2[] segments = null;
    private String summary = null;
    
    public Route2(RouteSegment2[] segments, String summary) 
        throws IllegalArgumentException, NullPointerException {
        if (segments == null) {
            throw new NullPointerException("Segments is null");
        }
        if (segments.length == 0) {
            throw new IllegalArgumentException("segmets are null or empty");
        }
        // Only the first element gets an explicit null check; a later null segment fails when
        // getGeometry is called on it in the loop.
        if (segments[0] == null) {
            throw new NullPointerException("Segments contains null elements");
        }
        // Example: segments [P, Q] and [Q, R] pass because the last point of the first equals the
        // first point of the second; [P, Q] followed by [S, R] is rejected.
        for (int i = 1; i < segments.length; i++) {
            Coordinates[] c1 = segments[i - 1].getGeometry();
            Coordinates[] c2 = segments[i].getGeometry();
            if (c2 == null) {
                throw new NullPointerException("Segments contains null elements");
            }
            // consecutive segments must share their end and start point
            if (!c1[c1.length - 1].equals(c2[0])) {
                throw new IllegalArgumentException("Segments do not form a consistent route");
            }
        }
        this.segments = segments;
        this.summary = summary;
    } // end Route2(RouteSegment2[], String)
    
    /**
     * Sums each segment's own polyline length.
     */
    public double getLength() {
        double l = 0;
        for (int i = 0; i < segments.length; i++) {
            l += segments[i].getLength();
        }
        return l;
    } // end getLength
    
    public RouteSegment2[] getSegments() {
        return segments;
    }
    
    /**
     * Repeats the constructor's checks, so a change to one set must be made in both. The old
     * segments remain if any check throws, because the assignment comes last.
     */
    public void setSegments(RouteSegment2[] segments)
        throws IllegalArgumentException, NullPointerException {
        if (segments == null) {
            throw new NullPointerException("Segments is null");
        }
        if (segments.length == 0) {
            throw new IllegalArgumentException("segmets are null or empty");
        }
        if (segments[0] == null) {
            throw new NullPointerException("Segments contains null elements");
        }
        for (int i = 1; i < segments.length; i++) {
            Coordinates[] c1 = segments[i - 1].getGeometry();
            Coordinates[] c2 = segments[i].getGeometry();
            if (c2 == null) {
                throw new NullPointerException("Segments contains null elements");
            }
            // consecutive segments must share their end and start point
            if (!c1[c1.length - 1].equals(c2[0])) {
                throw new IllegalArgumentException("Segments do not form a consistent route");
            }
        }
        this.segments = segments;
    } // end setSegments(RouteSegment2[])

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
    
    public RectangleGeographicArea getGeographicArea() {
        Coordinates[] co;
        Coordinates[] co2;
        Vector v = new Vector();        
        // Always true once construction has succeeded, since an empty array is rejected.
        if (segments.length > 0) {
            co = segments[0].getGeometry();
            for (int j = 0; j < co.length; j++) {
                v.add(co[j]);
            }
            // Later segments skip their first point, which the chain rule makes equal to the
            // previous segment's last, so [P, Q] and [Q, R] yield the vertices P, Q, R.
            for (int i = 1; i < segments.length; i++) {
                co2 = segments[i].getGeometry();
                for (int j = 1; j < co2.length; j++) //skip duplicated points!!
                {
                    v.add(co2[j]);
                }
            }
        }
        Coordinates[] polygon = new Coordinates[v.size()];
        for (int k = 0; k < v.size(); k++) {
            polygon[k] = (Coordinates) v.get(k);
        }
        // The bounding box of the flattened polygon serves as the route's area.
        PolygonGeographicArea pga = new PolygonGeographicArea(polygon);
        
        return pga.getBoundingBox();
    }
    
    public Coordinates getStartingPoint() {
        Coordinates[] co;
        // The first point of the first segment; segments is never empty after validation.
        co = segments[0].getGeometry();
        return co[0];
    }
    
    public Coordinates getDestinationPoint() {
        Coordinates[] co;
        co = segments[segments.length-1].getGeometry();
        return co[co.length-1];
    }
    
    @Override
    public boolean equals(Object obj) {
    	if(obj ==null || !(obj instanceof Route2)) {
    		return false;
    	}

    	Route2 temp = (Route2) obj;

    	if(!ObjectUtils.equals(summary, temp.getSummary())) {
    		return false;
    	}
	
    	RouteSegment2[] ts = temp.getSegments();

    	// Segments are compared in order with RouteSegment2.equals, after the lengths are matched.
    	if(segments.length != ts.length) {
    		return false;
    	}

    	for (int i = 0; i < ts.length; i++) {
    		if (!segments[i].equals(ts[i]))
    			return false;
    	}
    	
    	return true;
    }
    
    @Override
    public int hashCode() {
    	HashCodeBuilder hcb = new HashCodeBuilder();
		
    	// A null summary adds nothing, in line with ObjectUtils.equals treating two nulls as
    	// equal; segment hashes are then appended in order.
    	if (summary != null) {
    	    hcb.append(summary);
    	}
    	
    	for (int i = 0; i < segments.length; i++) {
    		hcb.append(segments[i].hashCode());
    	}
	
    	return hcb.toHashCode();
    }
	
}
