package org.solvelin.location;

/**
 * Subclasses must assign boundingBox and centerPoint; both getters return null until they do.
 */
public abstract class GeographicArea{
	
	/**
	* Tests whether the coordinates c lie in the GeographicArea
	* 
	* @param c The Coordinates 
	* @return true if the geographic area contains a point 
	*         with coordinate c, or false otherwise
	*/
	public abstract boolean containsCoordinates (Coordinates c);

	/**
	* Returns the bounding box of the GeographicArea
	*
	* @return The RectangleGeographicArea 
	*/
	public  RectangleGeographicArea getBoundingBox(){
		return boundingBox;
	}
	
	/**
	* Returns the center point coordinates of the area
	* 
	* @return The center point coordinates of the area
	*/
	public  Coordinates getCenterPoint(){
		return centerPoint;
	}
	
	protected RectangleGeographicArea boundingBox;
	protected Coordinates centerPoint;
	  
  	
}
