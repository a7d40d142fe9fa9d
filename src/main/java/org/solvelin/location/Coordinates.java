package org.solvelin.location;

/**
 * A point on the Earth: latitude and longitude in degrees, altitude in metres.
 * Distances and azimuths are computed on a sphere of radius 6,371,000 m.
 */
public class Coordinates {

	/**
	 * Radius of the sphere used for distances, in metres.
	 */
	private static final double EARTH_RADIUS = 6371000.0;

	private double latitude;
	private double longitude;
	private float altitude;

	public Coordinates(double latitude, double longitude, float altitude) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getAltitude() {
		return altitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setAltitude(float altitude) {
		this.altitude = altitude;
	}

	/**
	 * Great-circle distance to the given coordinates, in metres (haversine formula).
	 */
	public float distance(Coordinates to) {
		double lat1 = Math.toRadians(latitude);
		double lat2 = Math.toRadians(to.getLatitude());
		double dLat = lat2 - lat1;
		double dLon = Math.toRadians(to.getLongitude() - longitude);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
			+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return (float) (EARTH_RADIUS * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
	}

	/**
	 * Initial course towards the given coordinates, in degrees clockwise from north, in [0, 360).
	 */
	public float azimuthTo(Coordinates to) {
		double lat1 = Math.toRadians(latitude);
		double lat2 = Math.toRadians(to.getLatitude());
		double dLon = Math.toRadians(to.getLongitude() - longitude);
		double y = Math.sin(dLon) * Math.cos(lat2);
		double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon);
		float azimuth = (float) ((Math.toDegrees(Math.atan2(y, x)) + 360.0) % 360.0);
		return azimuth >= 360f ? 0f : azimuth;
	}

	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		Coordinates other = (Coordinates) obj;
		return Double.compare(latitude, other.latitude) == 0
			&& Double.compare(longitude, other.longitude) == 0
			&& Float.compare(altitude, other.altitude) == 0;
	}

	public int hashCode() {
		long lat = Double.doubleToLongBits(latitude);
		long lon = Double.doubleToLongBits(longitude);
		int result = (int) (lat ^ (lat >>> 32));
		result = 31 * result + (int) (lon ^ (lon >>> 32));
		return 31 * result + Float.floatToIntBits(altitude);
	}

	public String toString() {
		return "(" + latitude + ", " + longitude + ", " + altitude + ")";
	}
}
