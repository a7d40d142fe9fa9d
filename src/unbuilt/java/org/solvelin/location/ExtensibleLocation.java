/*
 * Adds public setters to Location so its address, coordinates, location method, course, speed,
 * timestamp and validity can be set after construction.
 */
package org.solvelin.location;

public class ExtensibleLocation extends Location{


	public void setAddressInfo(AddressInfo addressInfo){
		this.addressInfo=addressInfo;
	}
	/**
	 * Course and speed go through Location's own setters, so any checks they make still apply.
	 */
	public void setCourse(float course)throws IllegalArgumentException{
		super.setCourse(course);
	}
	public void setLocationMethod(int locationMethod){
		this.locationMethod=locationMethod;
	}
		public void setQualifiedCoordinates(QualifiedCoordinates qualifiedCoordinates){
		this.qualifiedCoordinates=qualifiedCoordinates;
	}
		public void setSpeed(float speed)throws IllegalArgumentException{
		super.setSpeed(speed);
	}	
		public void setTimeStamp(long timestamp){
		this.timestamp=timestamp;
	}
		public void setValidity(boolean valid){
		this.valid=valid;
	}
	
	
}
