/*
 * Represents a latitude/longitude box given by its upper-left and lower-right corners, with a test
 * for whether a point falls inside it and a stored center. The constructor derives the other two
 * corners, marks the box as its own bounding box and computes the center once; containsCoordinates
 * then reads those four corners. Both containsCoordinates and updateCenter treat a box whose
 * upper-left longitude is non-negative and whose lower-right longitude is negative as spanning the
 * 180 degree meridian, and handle that case apart from the plain one.
 */
package org.solvelin.location;

public class RectangleGeographicArea extends GeographicArea {

    private Coordinates lowerRightCorner;
    private Coordinates upperLeftCorner;
    /**
     * Corners in the order upper-left, lower-left, lower-right, upper-right; containsCoordinates
     * takes its latitude bounds from index 0 and 1 and its longitude bounds from index 0 and 2.
     */
    private Coordinates[] coordinates = new Coordinates[4];

    public RectangleGeographicArea(Coordinates lowerRightCorner, Coordinates upperLeftCorner) throws NullPointerException {
        if ((lowerRightCorner != null) && (upperLeftCorner != null)) {
            this.lowerRightCorner = lowerRightCorner;
            this.upperLeftCorner = upperLeftCorner;            
            coordinates[0] = upperLeftCorner;
            // Each derived corner takes its latitude from one given corner and its longitude from
            // the other, with NaN altitude.
            coordinates[1] = new Coordinates(lowerRightCorner.getLatitude(), upperLeftCorner.getLongitude(), Float.NaN);
            coordinates[2] = lowerRightCorner;
            coordinates[3] = new Coordinates(upperLeftCorner.getLatitude(), lowerRightCorner.getLongitude(), Float.NaN);
            // Setting boundingBox to this makes the rectangle its own bounding box.
            boundingBox = this;
            // Must run after the corners are assigned, since updateCenter reads them.
            updateCenter();
        } else {
            throw new NullPointerException();
        }
    }    
    
    public Coordinates[] getCoordinates() {
        // Returns a new two-element array with the lower-right corner first and the upper-left
        // second; the derived corners are not included.
        Coordinates[] coordinates = new Coordinates[2];
        coordinates[0] = this.lowerRightCorner;
        coordinates[1] = this.upperLeftCorner;
        return coordinates;
    }

    /**
     * Is the coordinate a geographical area
     *
     * @param coordinate that want to ask
     */
    @Override
    public boolean containsCoordinates(Coordinates coordinate) {
        
        //We try to convert the rectangle of coordinates into a rectangle to cross the 180 degree meridian that if never cross either the equator.
        boolean entrar1 = true;
        // A null point counts as outside every rectangle rather than raising an error.
        if (coordinate == null)
            return false;
        Coordinates coordinateAux = null;
        Coordinates[] coordinatesAux = new Coordinates[this.coordinates.length];
        // When the lower-right latitude is positive and the upper-left latitude is negative, the
        // point and all four corners are moved onto a shifted latitude scale, using the same
        // formula shape as the longitude stage below with 90 in place of 180; otherwise latitudes
        // are kept as they are. Longitude is set to 0 here and filled in by the next stage.
        if((this.lowerRightCorner.getLatitude() > 0) && (this.upperLeftCorner.getLatitude() < 0)){//crosses the equator
            double minLatNeg;
            double newLatitude;
            
            if(coordinate.getLatitude() < 0){
                if(coordinate.getLatitude() > this.upperLeftCorner.getLatitude()){
                    minLatNeg = coordinate.getLatitude();
                    newLatitude = 90 - (minLatNeg - coordinate.getLatitude());
                }
                else{
                    minLatNeg = this.upperLeftCorner.getLatitude();
                    newLatitude = 90 - (minLatNeg - coordinate.getLatitude());
                }
            }
            else {
                minLatNeg = this.upperLeftCorner.getLatitude();
                newLatitude = (coordinate.getLatitude() - (minLatNeg + 90));                
            }
            coordinateAux = new Coordinates(newLatitude - 1, 0, 0);//the new coordinate should be converted as a coordinate that cross the 180º longitude
            // The corners are shifted with the minLatNeg chosen for the point, so the bounds move
            // together with it.
            for(int j = 0; j < this.coordinates.length; j++){
                if(this.coordinates[j].getLatitude() >= 0)
                    newLatitude = coordinates[j].getLatitude() - (minLatNeg + 90);
                else
                    newLatitude = 90 - (minLatNeg - this.coordinates[j].getLatitude());
                coordinatesAux[j] = new Coordinates(newLatitude - 1, 0, 0);                
            }
            entrar1 = false;
        }
        if (entrar1){
            coordinateAux = new Coordinates(coordinate.getLatitude(), 0, 0);
            for(int j = 0; j <  this.coordinates.length; j++){
                coordinatesAux[j] = new Coordinates(this.coordinates[j].getLatitude(), 0, 0);                
            }
        }
        
        Coordinates coordinate2 = null;
        Coordinates[] coordinates2 = new Coordinates[this.coordinates.length];
        // Second stage: longitudes are moved onto a shifted scale only for a box spanning the 180
        // degree meridian, and the latitudes from the first stage are carried along.
        if((this.upperLeftCorner.getLongitude() >= 0)){
            if((this.lowerRightCorner.getLongitude() < 0)){//crosses the 180º longitude
                double minLongNeg;
                double newLongitude;
                
                // Example with upper-left longitude 170 and lower-right -170: a point at 175 maps
                // to 175 - (-170 + 180) - 1 = 164 and a point at -175 maps to 180 - (-170 + 175) -
                // 1 = 174, while the corners map to 159 and 179, so both points lie inside. For a
                // negative point east of the lower-right longitude, minLongNeg becomes the point's
                // own longitude, which moves the corners instead.
                if(coordinate.getLongitude() < 0){
                    if(coordinate.getLongitude() > this.lowerRightCorner.getLongitude()){
                        minLongNeg = coordinate.getLongitude();
                        newLongitude = 180 - (minLongNeg - coordinate.getLongitude());
                    }
                    else{
                        minLongNeg = this.lowerRightCorner.getLongitude();
                        newLongitude = 180 - (minLongNeg - coordinate.getLongitude());
                    }
                }
                else {
                    minLongNeg = this.lowerRightCorner.getLongitude();
                    newLongitude = (coordinate.getLongitude() - (minLongNeg + 180));                
                }
                coordinate2 = new Coordinates(coordinateAux.getLatitude(), newLongitude - 1, coordinate.getAltitude());//the new coordinate should be converted as a coordinate that cross the 180º longitude
                // Corners are rescaled with the same minLongNeg as the point; for a point at -160
                // they become 149 and 169 while the point maps to 179, so it falls outside.
                for(int j = 0; j <  this.coordinates.length; j++){
                    if(this.coordinates[j].getLongitude() >= 0)
                        newLongitude = this.coordinates[j].getLongitude() - (minLongNeg + 180);
                    else
                        newLongitude = 180 - (minLongNeg - this.coordinates[j].getLongitude());
                    coordinates2[j] = new Coordinates(coordinatesAux[j].getLatitude(), newLongitude - 1, this.coordinates[j].getAltitude());                
                }
            }
            else{
                // Plain case: only the latitudes from the first stage replace the original ones.
                coordinate2 = new Coordinates(coordinateAux.getLatitude(), coordinate.getLongitude(), coordinate.getAltitude());
                for(int i = 0; i < this.coordinates.length; i++){
                    coordinates2[i] = new Coordinates(coordinatesAux[i].getLatitude(), this.coordinates[i].getLongitude(), this.coordinates[i].getAltitude());
                }
            }
        }
        else{
            coordinate2 = new Coordinates(coordinateAux.getLatitude(), coordinate.getLongitude(), coordinate.getAltitude());
            for(int i = 0; i < this.coordinates.length; i++){
                coordinates2[i] = new Coordinates(coordinatesAux[i].getLatitude(), this.coordinates[i].getLongitude(), this.coordinates[i].getAltitude());
            }
        }
        
        
        //We get the rectangle to check
        double maxLatValue = coordinates2[0].getLatitude();
        // maxLat comes from the upper-left corner and minLat from the lower-left corner, which
        // carries the lower-right latitude; the longitude bounds come from the upper-left and
        // lower-right corners.
        double minLatValue = coordinates2[1].getLatitude();
        double maxLongValue = coordinates2[2].getLongitude();
        double minLongValue = coordinates2[0].getLongitude();
        
        // Bounds are inclusive, so a point exactly on an edge counts as inside; altitude is not
        // compared.
        if (coordinate2.getLatitude() <= maxLatValue &&
            coordinate2.getLatitude() >= minLatValue &&
            coordinate2.getLongitude() <= maxLongValue &&
            coordinate2.getLongitude() >= minLongValue)
            {
                return true;
            }

        return false;
    }
    
    /**
     * Returns the center computed once by the constructor; this class never reassigns the corners
     * afterwards, so the value stays current.
     */
    @Override
    public Coordinates getCenterPoint() {
        return centerPoint;
    }
    
    private void updateCenter() {
        // The center is a new object with altitude 0; only latitude and longitude are set below.
        centerPoint = new Coordinates(0,0,0);
        double centerLat, centerLon, dif1, dif2;
        if((this.upperLeftCorner.getLongitude() >= 0)){
            if((this.lowerRightCorner.getLongitude() < 0)){//crosses the 180º longitude;
                centerLat = (this.upperLeftCorner.getLatitude() + this.lowerRightCorner.getLatitude())/2;
                // dif1 and dif2 are each corner's distance to the meridian, and their sum is the
                // box's width. The midpoint lies on the side with the larger part: upper-left 160
                // and lower-right -170 give 20 and 10, so 160 + 15 = 175. With equal parts, 170
                // and -170 give -170 - 10 = -180.
                dif1 = 180 - this.upperLeftCorner.getLongitude();
                dif2 = this.lowerRightCorner.getLongitude() + 180;
                if(dif1 > dif2)
                    centerLon = this.upperLeftCorner.getLongitude() + (dif1 + dif2)/2;
                else 
                    centerLon = this.lowerRightCorner.getLongitude() - (dif1 + dif2)/2;
                centerPoint.setLatitude(centerLat);
                centerPoint.setLongitude(centerLon);
                return;
            }
        }
        // Plain case: the center is the average of the corner latitudes and the average of the
        // corner longitudes.
        centerLat = (this.upperLeftCorner.getLatitude() + this.lowerRightCorner.getLatitude())/2;
        centerLon = (this.upperLeftCorner.getLongitude() + this.lowerRightCorner.getLongitude())/2;
        centerPoint.setLatitude(centerLat);
        centerPoint.setLongitude(centerLon);        
    }
}// end RectangleGeographicArea
