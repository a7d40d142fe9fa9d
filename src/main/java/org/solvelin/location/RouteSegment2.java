/*
 * Holds one leg of a route as a polyline of at least two non-null coordinates with an optional
 * description. It supplies the geometry whose end points Route2 checks for continuity, along with
 * the polyline length and bounding box, and compares by description and by coordinates in order.
 */
package org.solvelin.location;

import java.util.Arrays;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class RouteSegment2 {

    private Coordinates[] geometry = null;
    private String description = null;

    public RouteSegment2(Coordinates start, Coordinates end, String description) throws NullPointerException {
        if ((start == null) || (end == null))
            throw new NullPointerException("Start or end coordinates equals null.");
        // The two-point form builds its own array, while the array form below stores the caller's
        // array without copying it.
        geometry = new Coordinates[2];
        geometry[0] = start;
        geometry[1] = end;
        this.description = description;
    } // end RouteSegment2(Coordinates, Coordinates, String)
    
    public RouteSegment2(Coordinates[] geometry, String description) throws IllegalArgumentException, NullPointerException {
        if (geometry == null)
            throw new NullPointerException("Geometry equals null.");
        // A segment needs at least two points; setGeometry enforces the same rule.
        if (geometry.length < 2)
            throw new IllegalArgumentException("Geometry has less than 2 elements.");
        for (int i = 0; i < geometry.length; i++) {
            if (geometry[i] == null)
                throw new NullPointerException("Geometry contains null elements.");
        }
        this.geometry = geometry;
        this.description = description;
    } // end RouteSegment2(Coordinates[], String)

    public String getDescription() { 
        return description;
    } // end getDescription
    
    public void setDescription(String description) {
        this.description = description; 
    }

    public Coordinates[] getGeometry() {
        return geometry; 
    }

    /**
     * The current geometry is kept if any check throws, since it is replaced only after all checks
     * pass.
     */
    public void setGeometry(Coordinates[] geometry)
        throws IllegalArgumentException, NullPointerException {
        if (geometry == null) {
            throw new NullPointerException("Geometry equals null.");
        }
        if (geometry.length < 2) {
            throw new IllegalArgumentException("The geometry has less than 2 elements");
        }
        for (int i = 0; i < geometry.length; i++) {
            if (geometry[i] == null) {
                throw new NullPointerException("Geometry contains null elements.");
            }
        }
        this.geometry = geometry;
    } // end setGeometry(Coordinates[])

    public double getLength() {
        double l = 0;
        // Sums Coordinates.distance between consecutive points; two points give a single distance.
        for (int i = 0; i < geometry.length-1; i++) {
            l += geometry[i].distance(geometry[i + 1]);
        }
        return l;
    }

    public RectangleGeographicArea getGeographicArea() {
        // The points are passed in as polygon vertices, and the bounding box of that polygon is
        // returned.
        PolygonGeographicArea pga = new PolygonGeographicArea(geometry);
        return pga.getBoundingBox();
    }

    @Override
    public boolean equals(Object obj) {
    	if(obj ==null || !(obj instanceof RouteSegment2)) {
    		return false;
    	}

    	RouteSegment2 temp = (RouteSegment2) obj;

    	if(!ObjectUtils.equals(description, temp.getDescription())) {
    		return false;
        }
	
    	// Arrays.equals compares points pairwise in order, so a reversed segment is not equal to
    	// the original.
    	if (!Arrays.equals(geometry, temp.getGeometry())) {
    		return false;
        }
		
    	return true;
    }
    
    @Override
    public int hashCode() {
    	HashCodeBuilder hcb = new HashCodeBuilder();
		
    	// description is skipped when null, and HashCodeBuilder appends geometry element by
    	// element, matching equals.
    	if (description != null) {
    	    hcb.append(description);
    	}
    	hcb.append(geometry);
	
    	return hcb.toHashCode();
    }

}
