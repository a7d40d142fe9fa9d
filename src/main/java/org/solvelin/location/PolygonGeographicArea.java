package org.solvelin.location;

/**
 * <p>The {@code PolygonGeographicArea} defines a polygon area
 * around an {@code Coordinate}. The polygon area must be a simple 
 * poligon, it means that the edges do not cross.</p>
 * <p>The polygon shape is defined enumerating the {@code Coordinates}
 * of the vertexs of the polygon.</p>
 * 
 */
public class PolygonGeographicArea extends GeographicArea {

	
	/**
	 * The array is stored as given, not copied, and getCoordinates returns the same array. Center
	 * and bounds are computed once in the constructor, so later edits to the array are not
	 * reflected in them.
	 */
	private Coordinates[] coordinates;

	/**
	 * Creates the instance of a {@code PolygonGeographicArea} to 
	 * monitor over a polygon.
	 * The polygon must have as a minimum three vertexs and they can not
	 * form an closed figure. This restrictions are not checked and can
	 * not be used but can throw later arithmetic exceptions.
	 * 
	 * @param coordinates The {@code Coordinates} of the vertexs of the polygon
	 * @throws NullPointerException If coordinates is {@code null}
	 */
	public PolygonGeographicArea(Coordinates[] coordinates) 
    throws NullPointerException {
    // An empty array passes this check, but updateCenterAndBounds reads coordinates[0] and then
    // throws ArrayIndexOutOfBoundsException.
    if( coordinates == null )
        throw new NullPointerException();
	this.coordinates = coordinates;
	// Must follow the assignment because it reads the field.
	updateCenterAndBounds(); 
	}

	
	public Coordinates[] getCoordinates(){
		return coordinates;
	}
	
	/**
	 * Checks whether the coordinate lies inside the polygon, summing the
	 * angles it forms with every edge. When the polygon spans 90 degrees of
	 * longitude or more, the longitudes are shifted before the check.
	 */
	public boolean containsCoordinates(Coordinates coordinate){
	
        if( coordinate == null ) return false; // coordinates must not be null
		float angle = 0;
		boolean sameLat = true;
		boolean sameLong = true;
		Coordinates c = null;
		// d holds working copies, so shifting longitudes never alters the stored vertices.
		Coordinates[] d = new Coordinates[coordinates.length];
    
    
    // When the vertex longitudes span less than 90 degrees, the point and the vertices are copied
    // unshifted.
    if( maxLongValue(coordinates)-minLongValue(coordinates)<90 ) 
        {
		c = new Coordinates(coordinate.getLatitude(), 
		                    coordinate.getLongitude(),
		                    coordinate.getAltitude());
        
		for(int i=0;i<coordinates.length;i++){
			d[i] = new Coordinates(coordinates[i].getLatitude(), 
			                       coordinates[i].getLongitude(),
			                       coordinates[i].getAltitude());
		}
        } 
    else 
        {
		// Shift example with mLN -170: longitude 170 becomes 170-(-170+180)-1 = 159, and longitude
		// -175 becomes 180-(-170+175)-1 = 174.
		double mLN = maxLongNeg(coordinates, coordinate);     
		double newLongitude=0;
        
        if(coordinate.getLongitude()>=0){
            newLongitude = coordinate.getLongitude()-(mLN+180);
        }
        else{
            newLongitude = 180-(mLN-coordinate.getLongitude());
        }
        
	c = new Coordinates(coordinate.getLatitude(), 
	                    newLongitude-1,
	                    coordinate.getAltitude());
	
	for(int j=0;j<coordinates.length;j++){
			if(coordinates[j].getLongitude()>=0){
				newLongitude = coordinates[j].getLongitude()-(mLN+180);
	    		}
			else{
				newLongitude = 180-(mLN-coordinates[j].getLongitude());
	    		}
              // In this branch the shifted vertices are written into d in reverse order.
              d[coordinates.length-1-j] = new Coordinates(coordinates[j].getLatitude(),
	                                newLongitude-1,
	                                coordinates[j].getAltitude());
		}
          }          
       
		// Bounding-box test on the working copies, so points outside the box return false before
		// any angle is computed.
		if(c.getLatitude()>maxLatValue(d) || c.getLatitude()<minLatValue(d) || 
			c.getLongitude()>maxLongValue(d) || c.getLongitude()<minLongValue(d))return false;
    
        
		// Sums the signed angle over each edge. The closing edge from the last vertex back to the
		// first is added after the loop. The loop also tracks whether every vertex shares the
		// point's latitude or longitude.
		for(int i=0;i<d.length-1;i++){
			angle += calculateAngle(c,d[i],d[i+1]);
			if(d[i].getLatitude()!=c.getLatitude())
				sameLat = false;
			if(d[i].getLongitude()!=c.getLongitude())
				sameLong = false;
			}
		angle += calculateAngle(c,d[d.length-1],d[0]);
		if(d[d.length-1].getLatitude()!=c.getLatitude())
			sameLat = false;
		if(d[d.length-1].getLongitude()!=c.getLongitude())
			sameLong = false;
		
		

		
		// If every vertex has the point's latitude, containment reduces to the longitude range
		// test. The same applies by latitude when every vertex has the point's longitude.
		if(sameLat){
			if(c.getLongitude()<=maxLongValue(d) && c.getLongitude()>=minLongValue(d))
				return true;
			else 
				return false;
			}
			else{
				if(sameLong){
					if(c.getLatitude()<=maxLatValue(d) && c.getLatitude()>=minLatValue(d))
						return true;
					else 
						return false;
				}
				else{
					// A point inside sums to a full turn of 360 degrees, signed by the vertex
					// order and up to rounding; a point outside sums to about 0.
					if(Math.abs(Math.abs(angle)-360)<1)return true;
					else return false;
					} 	
			}
	}

	
	/**
	 * Returns the signed turn from azimuth c->c1 to c->c2 in degrees, taking the short way across
	 * north. Example: az1 10 and az2 350 give 10+(360-350) = 20; az1 30 and az2 50 give -20.
	 */
	private float calculateAngle(Coordinates c, Coordinates c1, Coordinates c2){
		
		float angle = 0;
		float az1 = c.azimuthTo(c1);
		float az2 = c.azimuthTo(c2);
		
		
		
		float raz1 = 360-az1;
		float raz2 = 360-az2;
		
	
		if(az1<=180){
			if(az2<=180){
				if(az1<az2)
					angle = -1*(az2-az1);
				else
					angle = az1-az2;
			}
			else{
				if(az1<=90){
					if(az2>=270){
						angle = az1+raz2;
					}			
	    			else{
						if(az1<=180-raz2)
							angle = az1+raz2;
						else
							angle = -1*(az2-az1);
					}
				}
				else{
					if(az2>=270)
						if(180-az1>raz2)
							angle = raz2+az1;
						else
							angle = -1*(raz1-raz2);
					else
						angle = -1*(az2-az1);
				}	
			}
		}
		else{
			if(az2>180){
				if(az1<az2)
					angle = -1*(az2-az1);
				else
					angle = az1-az2;
			}
			else{
				if(az1<270){
					if(az2>90)
						angle = az1-az2;
					else
						if(180-raz1<az2)
							angle = az1-az2;
						else
							angle = -1*(raz1+az2);
				}
				else{
					if(az2<=90)
						angle = -1*(raz1+az2);
					else{
						if(raz1>180-az2)
							angle = az1-az2;
						else
							angle = -1*(raz1+az2);
					}
				} 	
			}
		}
		
		return angle;
	}
	
	
	/**
	 * Returns 0 when none of the longitudes it examines is negative; otherwise it returns the
	 * negative longitude closest to zero.
	 */
	private double maxLongNeg(Coordinates[] d, Coordinates c){
		double max = 0;
		if(c.getLongitude()<0)
			max = c.getLongitude();
		for(int i=0;i<d.length;i++){
			if(d[i].getLongitude()<0 && max<d[i].getLongitude())
				max = d[i].getLongitude();
		}
		return max;
	}
	

	
	/**
	 * This helper and the three below read d[0], so the array must not be empty.
	 */
	private double maxLongValue(Coordinates[] d){
		double max = d[0].getLongitude();
		for(int i=1;i<d.length;i++){
			if(max<d[i].getLongitude())
				max = d[i].getLongitude();
		}
		return max;
	}

	private double minLongValue(Coordinates[] d){
		double min = d[0].getLongitude();
		for(int i=1;i<d.length;i++){
			if(min>d[i].getLongitude())
				min = d[i].getLongitude();
		}
		return min;
	}
	
	private double maxLatValue(Coordinates[] d){
		double max = d[0].getLatitude();
		for(int i=1;i<d.length;i++){
			if(max<d[i].getLatitude())
				max = d[i].getLatitude();
		}
		return max;
	}

	private double minLatValue(Coordinates[] d){
		double min = d[0].getLatitude();
		for(int i=1;i<d.length;i++){
			if(min>d[i].getLatitude())
				min = d[i].getLatitude();
		}
		return min;
	}
	
	/**
	 * Return the longest diagonal of the polygon
	 * @return Coordinates an array with the vertexes that form 
	 * the longest diagonal of the polygon
	 */
	private Coordinates[] longerDiagonal(){ 
		float aux = 0;
		float maxdiag = 0;
		int index1 = 0;
		int index2 = 0;
		
		for(int i=0; i<coordinates.length;i++){
			for(int j=0; j<coordinates.length;j++){
				aux = coordinates[i].distance(coordinates[j]);
				if(aux>maxdiag){
					maxdiag = aux;
					index1 = i;
					index2 = j;
				}
			}
		}
		
		Coordinates[] c = new Coordinates[2];
		c[0] = coordinates[index1];
		c[1] = coordinates[index2];
		
		return c;
	}
	
	private void updateCenterAndBounds( ) {

		double minLat = coordinates[0].getLatitude();
		double minLon = coordinates[0].getLongitude();
		double maxLat = minLat;
		double maxLon = minLon;
		double centerLat = minLat;
		double centerLon = minLon;

		//Calculating coordinates
		for( int i=1; i<coordinates.length; i++ ) {
			double lat = coordinates[i].getLatitude();
			double lon = coordinates[i].getLongitude();
			
			centerLat += lat;
			centerLon += lon;
			if( lat < minLat )
				minLat = lat;
			if( lat > maxLat )
				maxLat = lat;
			if( lon < minLon )
				minLon = lon;
			if( lon > maxLon )
				maxLon = lon;
		}
		
		// The center is the mean of the vertices, not the area centroid. Example: (0,0), (0,2) and
		// (2,0) give (0.667, 0.667).
		centerLat /= coordinates.length;
		centerLon /= coordinates.length;

		// Correcting bounds with special cases
		if( (minLon > centerLon) && (maxLon < centerLon) ) {
			// if the area of interest includes the 180 longitude, the minimum and
			// maximum longitudes are swapped. We do not deal 
			// with longitude > 180 degrees in the Coordinates class.
			double aux = minLon;
			minLon = maxLon;
			maxLon = aux;
		}		
		
		// Setting the center point
		this.centerPoint = new Coordinates(0,0,0);
		centerPoint.setLatitude(centerLat);
		centerPoint.setLongitude(centerLon);

		// Setting corners
		Coordinates lowerRightCorner = new Coordinates(minLat, maxLon, 0);
		Coordinates upperLeftCorner = new Coordinates(maxLat, minLon, 0);

		this.boundingBox = new RectangleGeographicArea(lowerRightCorner, upperLeftCorner);
	}

}
