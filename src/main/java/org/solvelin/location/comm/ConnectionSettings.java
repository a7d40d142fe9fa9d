package org.solvelin.location.comm;

import java.util.Properties;

/**
 * An instance of this class represents the connection settings for a device. This class should be implemented for each
 * one of the four types of connections (serial, bluetooth, file and socket)
 * 
 * 
 */
public abstract class ConnectionSettings {

	/**
	 * Subclasses mirror their settings into this object so callers can read them as strings.
	 */
	protected Properties props;

	private final int mode;
	
	/**
     * Key for mode property
     */               
    private static final String KEY_MODE = "mode";

	/**
	 * The mode must be 0 to 3 (file, serial, socket, bluetooth) and is also stored under "mode" as
	 * text. Any other value throws.
	 */
	public ConnectionSettings(int mode) throws IllegalArgumentException {
		this.mode = mode;
		this.props = new Properties();
		switch (mode) {
		case 0:
			props.setProperty(KEY_MODE, "file");
			break;
		case 1:
			props.setProperty(KEY_MODE, "serial");
			break;
		case 2:
			props.setProperty(KEY_MODE, "socket");
			break;
		case 3:
			props.setProperty(KEY_MODE, "bluetooth");
			break;
		default:
			throw new IllegalArgumentException("Mode parameter took an invalid value. "
					+ "See ConnectionManager constants for valid values.");
		}
	}

	public int getMode() {
		return mode;
	}

	/**
	 * Returns the field itself, so changes made through it affect this instance.
	 */
	public Properties getProperties() {
		return props;
	}
	
	/**
	 * Set all required settings in order to connect the device
	 * 
	 * @param key Key
	 * @param value Value
	 */
	public abstract void setProperty(String key, String value);

	/**
	 * Returns true if this ConnectionSettings parameters are in conflict by using the parameters included in
	 * connectionSettings. For instance, it is not possible to establish two connections to the same port even if the
	 * baudRate is different.
	 * 
	 * @param connSettings Connection settings of the device to be compared with this connection
	 * @return true if both connection settings are in conflict
	 */
	public abstract boolean conflicts(ConnectionSettings connSettings);
	
	/**
	 * Compares this instance with the one given as argument
	 * 
	 * @param obj Object to be compared against this instance
	 * 
	 * @return true if both instances are equals
	 */
	public abstract boolean equals(Object obj);
	
	/**
	 * Returns hash code for this instance
	 * 
	 * @return a hash code value for this object.
	 */
	public abstract int hashCode();
}
