package org.solvelin.location.wifi;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class defines an access point: name, MAC address and position
 * 
 *
 */
public class AccessPoint {
	/**
	 * -1 marks an access point that has no identifier.
	 */
	private static int NO_IDENTIFIER = -1;
	private  int identifier;
	private String name;
	private String mac;
	private double latitude;
	private double longitude;
	
	// Constructor without identifier
	public AccessPoint (String name, String mac, double latitude, double longitude) throws NullPointerException{
		this.name = name;
		if (mac == null)
			throw new NullPointerException();
		else
			this.mac = mac;
		this.latitude = latitude;
		this.longitude = longitude;
		this.identifier = NO_IDENTIFIER;
	}
	
	// Constructor with identifier
	public AccessPoint (int identifier, String name, String mac, double latitude, double longitude) throws NullPointerException{
		this.name = name;
		if (mac == null)
			throw new NullPointerException();
		else
			this.mac = mac;
		this.latitude = latitude;
		this.longitude = longitude;
		// Negative identifiers become -1. Only the constructor does this; setIdentifier stores any
		// value.
		if (identifier > -1)
			this.identifier = identifier;
		else
			this.identifier = NO_IDENTIFIER;			
	}
	

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * @return the identifier
	 */
	public int getIdentifier() {
		return identifier;
	}

	/**
	 * @param identifier the identifier to set
	 */
	public void setIdentifier(int identifier) {
		this.identifier = identifier;
	}

	/**
	 * @return the mac
	 */
	public String getMac() {
		return mac;
	}

	/**
	 * @param mac the mac to set
	 */
	public void setMac(String mac) {
		this.mac = mac;
	}

	/**
	 * @return the latitude
	 */
	public double getLatitude() {
		return latitude;
	}


	/**
	 * @param latitude the latitude to set
	 */
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}


	/**
	 * @return the longitude
	 */
	public double getLongitude() {
		return longitude;
	}


	/**
	 * @param longitude the longitude to set
	 */
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	

	// Equals method
	public boolean equals(Object obj){
		if (obj == null || !(obj instanceof AccessPoint))
			return false;
		else
		{
			AccessPoint temp = (AccessPoint) obj;
			// Names and MACs may be null on either side and still compare without an exception.
			if (name == null ? temp.getName() != null : !name.equals(temp.getName())) return false;
			if (mac == null ? temp.getMac() != null : !mac.equals(temp.getMac())) return false;
			// Coordinates must match exactly as doubles, with no tolerance.
			if (temp.getLatitude() != latitude) return false;
			if (temp.getLongitude() != longitude) return false;
			if (temp.getIdentifier() != identifier) return false;
		}
		return true;
		
	}

	// Hash code consistent with equals; coordinates are left out so that 0.0 and -0.0 hash alike.
	public int hashCode(){
		int result = identifier;
		result = 31 * result + (name == null ? 0 : name.hashCode());
		result = 31 * result + (mac == null ? 0 : mac.hashCode());
		return result;
	}

	// Returns the name, mac, latitude and longitude.
	public String toString(){
		// The identifier is not included.
		String res = "";
		res = ("Name: " + name + " - Mac: " + mac + " - Latitude: " + latitude + " - Longitude: " + longitude);
		return res;
	}
	
	/**
	 * Checks the argument, not this access point's mac. A null argument makes matcher throw
	 * NullPointerException.
	 */
	public boolean checkMAC(String mac)	{
		boolean validMAC = true;
		// Accepts exactly six colon-separated hex pairs of either case, e.g. "00:1A:2b:3C:4d:5E".
		// Hyphen separators fail.
		Pattern p = Pattern.compile("^([0-9a-fA-F][0-9a-fA-F]:){5}([0-9a-fA-F][0-9a-fA-F])$");
		Matcher m = p.matcher(mac);
		// The ^ and $ anchors make find() act as a whole-string match.
		if(!m.find()) validMAC = false;		
		return validMAC;
	}
 
}
