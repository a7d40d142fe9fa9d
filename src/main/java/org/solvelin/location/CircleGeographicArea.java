package org.solvelin.location;

/**
 * Specific class for defining a circular geographic area.<br>
 * Whatever the radius is, it still defines an area delimited by a parallel and a meridian, thus the circular area shall have four meridian and parallel straight lines that are tangent to it.
 * These four lines are the ones declared by the <b>area boundary</b> that can be obtained via GeographicArea getBoundingBox() method from its superclass. <br> 
 * @see GeographicArea
 * @see GeographicAreaPolygon
 * @see RectangleGeographicArea
 */
public class CircleGeographicArea extends GeographicArea {
	
	//Circles are defined by a center point, inherited from GeographicArea, and a radius in metres
	private float radius;
		
	/**
	 * Defines a new geographic area based on a circle delimiting it and defined by its center point and its radius.<br>
	 * Here, the center point is a Coordinates object defining latitude, longitude and altitude.<br>
	 * Radius is defined by this class as a float shot in meters.
	 * @param center center of the circumference delimiting the circular geographic area.<br>
	 * @param radius area radius in <i>meters</i>. Calling getRadius() shall return a same value than the one given.<br>
	 * @throws IllegalArgumentException if the raidus is negative.<br>
	 * @throws NullPointerException if the center point is null.<br>
	 * @see Coordinates
	 */
	public CircleGeographicArea(Coordinates center, float radius) throws IllegalArgumentException, NullPointerException {
		// A radius of 0 is accepted and gives a single-point area.
		if(radius < 0){
			throw new IllegalArgumentException();
		}
		if(center == null){
			throw new NullPointerException();
		}
		// centerPoint and radius must both be set before updateBounds, which reads them.
		centerPoint = center;
		this.radius = radius;
		//Inner straight lines making up the box are calculated when building the area
		updateBounds();
	}
	
	/**
	 * Obtains the radius of the circle delimiting the area, in meters.
	 */
	public float getRadius() {
		return radius;
	}
	
	/**
	 * Checks if a point is within the circle. This is obtained through a simple comparison of the distance to the center and the radius.
	 * @return true if the coordinate is not null and its distance to the center is not greater than the radius.<br>
	 * @see GeographicArea#containsCoordinates(Coordinates)
	 */
	@Override
	public boolean containsCoordinates(Coordinates coordinate){
		if(coordinate == null)
			return false;
		
		//Find the distance from the center
		float aux = coordinate.distance(centerPoint);
		// The boundary is inclusive: a point exactly at radius distance counts as inside.
		if(aux > radius)
			return false;
		return true;
	}
	
	private void updateBounds(){
		
		double minLat=0, minLon=0, maxLat=0, maxLon = 0;
		// True means that bound still needs the plain computation. Each wrap branch clears its
		// flag so at most one branch applies. phi is the radius in degrees: 1000 m gives
		// 1000*180/2.0037502e7, about 0.00898 degrees of latitude; phiLon is the same radius
		// in degrees of longitude.
		boolean overflow90 = true;
		boolean overflow180 = true;

		//Add radius to center coordinate and take care of overflow
		//Translate radius to angular degrees
		//The divisor is half the earth perimeter in metres (PI * 6378135)
		double phi = radius*180f/2.0037502059603937E07;

		// A degree of longitude is shorter than one of latitude by the cosine of the latitude.
		double phiLon = Math.min(180, phi/Math.cos(Math.toRadians(centerPoint.getLatitude())));
		
		//Wrap the longitude bounds when they cross the -180 meridian
		if(centerPoint.getLongitude()-phiLon < -180){
			// Example: center longitude -179.5, phi 1 gives aux -0.5, minLon 179.5 and maxLon
			// -178.5, so minLon > maxLon marks a box crossing the antimeridian.
			double aux = centerPoint.getLongitude()-phiLon+180;
			minLon = 180 + aux;
			maxLon = centerPoint.getLongitude()+phiLon;
			overflow180 = false;
		}
		//Wrap the longitude bounds when they cross the 180 meridian
		if(overflow180 && centerPoint.getLongitude()+phiLon >= 180){
			// Example: center longitude 179.5, phi 1 gives minLon 178.5 and maxLon -179.5. A bound
			// of exactly 180 also wraps, becoming -180.
			double aux = centerPoint.getLongitude()+phiLon-180;
			minLon = centerPoint.getLongitude()-phiLon;
			maxLon = -180 + aux;
			overflow180 = false;
		}
		//No wrapping needed
		if(overflow180){
			minLon = centerPoint.getLongitude()-phiLon;
			maxLon = centerPoint.getLongitude()+phiLon;
		}
		
		//Adjust the latitude bounds when they go below the south pole
		if(centerPoint.getLatitude()-phi < -90){
			// The lower bound is held at -90. Example: center latitude -89.5, phi 1 gives
			// minLat -90 and maxLat -88.5.
			minLat = -90;
			maxLat = centerPoint.getLatitude()+phi;
			overflow90 = false;
		}
		//Adjust the latitude bounds when they go above the north pole
		if(overflow90 && centerPoint.getLatitude()+phi > 90){
			// Example: center latitude 89.5, phi 1 gives minLat 88.5 and maxLat 90.
			minLat = centerPoint.getLatitude()-phi;
			maxLat = 90;
			overflow90 = false;
		}
		//No adjustment needed
		if(overflow90){
			minLat = centerPoint.getLatitude()-phi;
			maxLat = centerPoint.getLatitude()+phi;
		}
		
		//With the calculated lines finding the main vertexes is an easy task.
		Coordinates lowerRightCorner = new Coordinates(minLat, maxLon, 0);
		Coordinates upperLeftCorner = new Coordinates(maxLat, minLon, 0);
		
		//The bounding box is the rectangle around the circle
		boundingBox = new RectangleGeographicArea(lowerRightCorner, upperLeftCorner);
		
	}

}
