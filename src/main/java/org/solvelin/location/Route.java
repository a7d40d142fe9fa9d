/*
 * Holds a named route as an ordered array of landmarks, with an optional description and a store
 * identifier that defaults to -1. Length and bounding area are derived from the landmarks'
 * qualified coordinates. Equality and hash code use the name, the description and the landmarks,
 * but not the identifier.
 */
package org.solvelin.location;

import java.util.Arrays;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * @todo Check consistency?
 * @todo Points without altitude?
 * @todo Points order?
 * @todo Modify and Destroy
 */
public class Route {

    private Landmark[] landmarks = null;
    private String name = null;
    private String description = null;
    /**
     * Identifier of the route in a landmark store; -1 while it is not stored.
     */
    private int id = -1;
    
    public Route(String name, String description, Landmark start, Landmark end) throws NullPointerException {
    	super();
        // The name must be non-empty; an empty name is reported as a NullPointerException, the
        // same as a null one.
        if ((start == null) || (end == null) || (name == null) || (name.equals("")))
            throw new NullPointerException("Null passed.");
        landmarks = new Landmark[2];
        landmarks[0] = start;
        landmarks[1] = end;
        this.name = name;
        this.description = description;
    } // end Route(Landmark, Landmark)

    public Route(String name, String description, Landmark[] landmarks) throws IllegalArgumentException, NullPointerException {
    	super();
    	if ((landmarks == null) || (name == null) || (name.equals(""))) {
            throw new NullPointerException("Null passed.");
        }
        // Only an empty array is rejected here, so a single landmark is accepted, whereas
        // setGeometry needs at least two.
        if (landmarks.length < 1)
            throw new IllegalArgumentException("Geometry has less than 2 elements.");
        for (int i = 0; i < landmarks.length; i++) {
            if (landmarks[i] == null)
                throw new NullPointerException("Geometry contains null elements.");
        }
        // The array is stored as given, not copied, so later changes by the caller show in the
        // route, and getGeometry hands out the same array.
        this.landmarks = landmarks;
        this.name = name;
        this.description = description;
    } // end Route(Landmark[])

    /**
     * A route read from a landmark store under the given identifier.
     */
    public Route(String name, String description, int id, Landmark[] landmarks) throws IllegalArgumentException, NullPointerException {
        // All checks of the array constructor run first; the identifier is set only once they
        // pass.
        this(name, description, landmarks);
        this.id = id;
    }

    /**
     * @return the identifier of the route in its landmark store, or -1 if it is not stored
     */
    public int getIdentifier() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) throws NullPointerException {
        if ((name == null) || (name.equals("")))
            throw new NullPointerException("Null name passed.");
        this.name = name;
    }

    public Landmark[] getGeometry() {
        return landmarks;
    }

    public void setGeometry(Landmark[] geometry) throws IllegalArgumentException, NullPointerException {
        if (geometry == null)
            throw new NullPointerException("Geometry equals null.");
        if (geometry.length < 2)
            throw new IllegalArgumentException("The geometry has less than 2 elements");
        for (int i = 0; i < geometry.length; i++) {
            if (geometry[i] == null)
                throw new NullPointerException("Geometry contains null elements.");
        }
        this.landmarks = geometry;
    }

    public double getLength() {
        double l = 0;
        // Sums the distances between consecutive landmarks; a single landmark gives 0.
        for (int i = 0; i < landmarks.length-1; i++)
            l += landmarks[i].getQualifiedCoordinates().distance(landmarks[i+1].getQualifiedCoordinates());
        return l;
    }

    public RectangleGeographicArea getGeographicArea() {
        Coordinates[] c = new Coordinates[landmarks.length];
        for (int i = 0; i < landmarks.length; i++)
            c[i] = landmarks[i].getQualifiedCoordinates();
        // The landmarks' coordinates are used as polygon vertices, and the result is that
        // polygon's bounding box.
        PolygonGeographicArea pga = new PolygonGeographicArea(c);
        return pga.getBoundingBox();
    }

    @Override
    public boolean equals(Object obj) {
    	if(obj ==null || !(obj instanceof Route)) {
    		return false;
    	}

    	Route temp = (Route) obj;

    	// name is never null after construction or setName, so it is compared directly;
    	// description may be null, and ObjectUtils.equals treats two nulls as equal.
    	if(!name.equals(temp.getName())) {
    		return false;
    	}

    	if(!ObjectUtils.equals(description, temp.getDescription())) {
    		return false;
        }
	
    	// Arrays.equals compares landmarks position by position with their equals, so the same
    	// landmarks in another order make the routes unequal.
    	if (!Arrays.equals(landmarks, temp.getGeometry())) {
    		return false;
        }
		
    	return true;
    }
    
    @Override
    public int hashCode() {
    	HashCodeBuilder hcb = new HashCodeBuilder();
		
    	// Uses the same fields as equals; HashCodeBuilder appends the landmark array element by
    	// element, matching Arrays.equals, and id is left out of both.
    	hcb.append(name);
    	if (description != null) {
    	    hcb.append(description);
    	}
    	hcb.append(landmarks);
	
    	return hcb.toHashCode();
    }
	
}
