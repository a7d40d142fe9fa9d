package org.solvelin.location;

import java.beans.PropertyChangeEvent;

/**
 * The typed getters cast the new value. They throw ClassCastException if the stored type differs,
 * and NullPointerException when the event reports a removal, because the new value is then null.
 */
public class LocationPropertyChangeEvent extends PropertyChangeEvent {
	public LocationPropertyChangeEvent(Object source, String propertyName,
			Object oldValue, Object newValue) {
		super(source, propertyName, oldValue, newValue);
	}


	/**
	 * Returns the new value to which the property has changed
	 * 
	 * @return The new value of the property
	 */
	public int getIntValue() {
		return ((Integer)getNewValue()).intValue();
	}
	
	/**
	 * Returns the new value to which the property has changed
	 * 
	 * @return The new value of the property
	 */
	public long getLongValue() {
		return ((Long)getNewValue()).longValue();
	}
	
	/**
	 * Returns the new value to which the property has changed
	 * 
	 * @return The new value of the property
	 */
	public float getFloatValue() {
		return ((Float)getNewValue()).floatValue();
	}
	
	/**
	 * Returns the new value to which the property has changed
	 * 
	 * @return The new value of the property
	 */
	public double getDoubleValue() {
		return ((Double)getNewValue()).doubleValue();
	}

	/**
	 * Returns the new value to which the property has changed.
	 * The value must be a Coordinates object
	 * 
	 * @return The new value of the property
	 */
	public Coordinates getCoordinateValue() {
		return (Coordinates)getNewValue();
	}
}
