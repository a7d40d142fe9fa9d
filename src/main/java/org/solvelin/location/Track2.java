package org.solvelin.location;

import java.util.Date;
import java.util.Vector;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Corresponds to a GPS track. This may contain several disconnected tracks,
 * therefore the points is an array of arrays of points.
 */
public class Track2 {

    /**
     * Identifiers must be positive. Zero and negative inputs are stored as this value.
     */
    private static int  NO_IDENTIFIER = -1; // a negative value to avoid conflicts
    
    private TrackSegment2[] points;
    private String description;
    private String name;
    
    private String author;
    private String extraInfo;
    private String url;
    private int identifier;
    private long timestamp;
    /**
     * Names of the categories the track is exported with; never null.
     */
    private final Vector categories = new Vector();
  
    /**
     * Only the name is checked; points is stored even when null or empty. getLength copes with a
     * null array, but the other methods that read points index it directly.
     */
    public Track2(String name, String description, TrackSegment2[] points) 
        throws NullPointerException {
        if (name == null) {
            throw new NullPointerException();
        }
        this.points = points;
        this.name = name;
        this.description = description;
        this.author = null;
        this.extraInfo = null;
        this.url = null;
        this.identifier = NO_IDENTIFIER;
        // Creation time in milliseconds since the epoch.
        Date utilDate = new Date(); // returns current date/time
        this.timestamp = utilDate.getTime();
    } // end Track2(String name, String description, TrackSegment2[] points)

    public Track2(String name, String description, TrackSegment2[] points, 
        int identifier, String author, String url, String extraInfo) 
        throws NullPointerException {
        if (name == null) {
            throw new NullPointerException();
        }
        this.name = name;
        this.description = description;
        this.points = points;
        // For example, an identifier of 0 or -5 is stored as -1.
        if (identifier > 0) {
            this.identifier = identifier;
        } else {
            this.identifier = NO_IDENTIFIER;
        }
        this.author = author;
        this.url = url;
        this.extraInfo = extraInfo;
        Date utilDate = new Date(); // returns current date/time
        this.timestamp = utilDate.getTime();
    } // end Track2(String name, String description, TrackSegment2[] points, int identifier, String author, String url, String extraInfo)

    /**
     * Gets the length of the Track accumulating the lengths of all the
     * contained tracks
     * 
     * @return The length of the Track (double)
     */
    public double getLength() {
        double l = 0;
        if (points != null) {
            for (int i = 0; i < points.length; i++) {
                l += this.points[i].getLength();
            }
        }
        return l;
    } // end getLength()
    
    /**
     * @return Returns the description.
     */
    public String getDescription() {
        return description;
    }
    /**
     * @return Returns the name.
     */
    public String getName() {
        return name;
    }
    /**
     * @return Returns the points.
     */
    public TrackSegment2[] getPoints() {
        return points;
    }
    /**
     * @return Returns the author.
     */
    public String getAuthor() {
        return author;
    }
    /**
     * @return Returns the extraInfo.
     */
    public String getExtraInfo() {
        return extraInfo;
    }
    /**
     * @return Returns the identifier.
     */
    public int getIdentifier() {
        return identifier;
    }
    /**
     * @return Returns the timestamp.
     */
    public long getTimestamp() {
        return timestamp;
    }
    /**
     * @return Returns the url.
     */
    /**
     * @return the names of the categories of the track, which the GPX export writes; never null
     */
    public Vector getCategories() {
        return categories;
    }

    public String getURL() {
        return url;
    }
 
    /**
     * @param description The description to set.
     */
    public void setDescription(String description) {
        // Every setter except setTimestamp and setURL resets the timestamp to the current time.
        this.description = description;
        Date utilDate = new Date(); // returns current date/time
        this.timestamp = utilDate.getTime();
    }
    /**
     * @param name The name to set.
     */
    public void setName(String name) throws NullPointerException {
    // A null name is rejected before anything changes, so the timestamp is kept.
    if (name == null) {
        throw new NullPointerException();
    }
        this.name = name;
        Date utilDate = new Date(); // returns current date/time
        this.timestamp = utilDate.getTime();
    }
    /**
     * @param points The points to set.
     */
    public void setPoints(TrackSegment2[] points) {

        // Requires a non-empty array with a non-null first element. Later elements are not checked
        // here.
        if (points == null) {
            throw new NullPointerException("Segments is null");
        }
        if (points.length == 0) {
            throw new IllegalArgumentException("segmets are null or empty");
        }
        if (points[0] == null) {
            throw new NullPointerException("Segments contains null elements");
        }
        this.points = points;
        Date utilDate = new Date(); // returns current date/time
        this.timestamp = utilDate.getTime();
    }

    /**
     * @param author The author to set.
     */
    public void setAuthor(String author) {
        this.author = author;
        Date utilDate = new Date(); // returns current date/time
        this.timestamp = utilDate.getTime();
    }
    /**
     * @param extraInfo The extraInfo to set.
     */
    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
        Date utilDate = new Date(); // returns current date/time
        this.timestamp = utilDate.getTime();
    }
    /**
     * @param identifier The identifier to set.
     */
    public void setIdentifier(int identifier){
        if (identifier > 0) {
                this.identifier = identifier;
        }else{
            this.identifier = NO_IDENTIFIER;
        }
        Date utilDate = new Date(); // returns current date/time
        this.timestamp = utilDate.getTime();
    }

    /**
     * @param ts To update the timestamp
     */
    public void setTimestamp(long ts) {
        // Sets the time explicitly. Any later call to another setter, except setURL, overwrites
        // it.
        this.timestamp = ts;
    }

    /**
     * @param u The url to set.
     */
    public void setURL(String u) {
        // Unlike the other setters, this leaves the timestamp unchanged.
        this.url = u;
    }
        
    /**
     * Flattens all track segments into one coordinate list for the bounding box. Every point of
     * every segment is included.
     */
    public RectangleGeographicArea getGeographicArea() {
        TrackPoint[] co;
        Vector v = new Vector();
        
        // An empty array skips this and yields an empty polygon. Every segment keeps its first
        // point, since segments may be disconnected; a repeated point does not change the box.
        for (int i = 0; i < points.length; i++) {
            co = points[i].getGeometry();
            for (int j = 0; j < co.length; j++) {
                v.add(co[j]);
            }
        }
        Coordinates[] polygon = new Coordinates[v.size()];
        for (int k = 0; k < v.size(); k++) {
            polygon[k] = ((TrackPoint) v.get(k)).getCoordinate();
        }
        PolygonGeographicArea pga = new PolygonGeographicArea(polygon);
        
        return pga.getBoundingBox();
    }
    
    /**
     * First point of the first segment. Needs a non-empty first segment.
     */
    public Coordinates getStartingPoint() {
        TrackPoint[] co;
        co = points[0].getGeometry();
        return co[0].getCoordinate();
    }
    
    /**
     * Last point of the last segment.
     */
    public Coordinates getDestinationPoint() {
        TrackPoint[] co;
        co = points[points.length-1].getGeometry();
        return co[co.length-1].getCoordinate();
    }

    @Override
    public boolean equals(Object obj) {
    	if(obj ==null || !(obj instanceof Track2)) {
    		return false;
    	}

    	Track2 temp = (Track2) obj;
	
    	if(! temp.getName().equals(name)) {
    		return false;
    	}
	
    	if(!ObjectUtils.equals(description, temp.getDescription())) {
    		return false;
        }
	
    	if(!ObjectUtils.equals(author, temp.getAuthor())) {
    		return false;
        }
	
    	TrackSegment2[] ts = temp.getPoints();

    	// The constructors accept null points, which equal only null points.
    	if(points == null || ts == null ? points != ts : points.length != ts.length) {
    		return false;
    	}

    	for (int i = 0; ts != null && i < ts.length; i++) {
    		if (!points[i].equals(ts[i]))
    			return false;
    	}

    	if(!ObjectUtils.equals(extraInfo, temp.getExtraInfo())) {
    		return false;
    	}

    	if(!ObjectUtils.equals(url, temp.getURL())) {
    		return false;
    	}

    	if(temp.getIdentifier() != identifier) {
    		return false;
    	}
    	// The timestamp is part of equality, so tracks built with the same content at different
    	// milliseconds are not equal.
    	if(temp.getTimestamp() != timestamp) {
    		return false;
    	}
 
    	return true;
    }
    
    @Override
    public int hashCode() {
    	HashCodeBuilder hcb = new HashCodeBuilder();
		
    	hcb.append(name);
    	if (description != null) {
    	    hcb.append(description);
    	}
    	if (author != null) {
        	hcb.append(author);
    	}
      	// Segment hashes are added in order, so reordering segments changes the hash.
      	for (int i = 0; points != null && i < points.length; i++) {
    		hcb.append(points[i].hashCode());
    	}
      	if (extraInfo != null) {
    	    hcb.append(extraInfo);
    	}
      	if (url != null) {
    	    hcb.append(url);
    	}
      	hcb.append(identifier);
      	// The hash includes the timestamp, so most setter calls change it. A track should not be
      	// changed while it is a key in a hashed collection.
      	hcb.append(timestamp);
      		
    	return hcb.toHashCode();
    }
}
