package org.solvelin.location.nmea;

/**
 * Data of one GNSS satellite in view, as decoders hand it on in the
 * <code>LocationProperties.GNSS_SAT_DATA</code> property.
 */
public class SatelliteData {

	private final int prn;
	private final double elevation;
	private final double azimuth;
	private final int snr;
	private boolean used;

	/**
	 * @param prn Satellite PRN number.
	 * @param elevation Elevation in degrees.
	 * @param azimuth Azimuth in degrees from true north.
	 * @param snr Signal to noise ratio in dB.
	 */
	public SatelliteData(int prn, double elevation, double azimuth, int snr) {
		this(prn, elevation, azimuth, snr, false);
	}

	/**
	 * @param used Whether the satellite is used in the fix.
	 */
	public SatelliteData(int prn, double elevation, double azimuth, int snr, boolean used) {
		this.prn = prn;
		this.elevation = elevation;
		this.azimuth = azimuth;
		this.snr = snr;
		this.used = used;
	}

	public int getPrn() {
		return prn;
	}

	public double getElevation() {
		return elevation;
	}

	public double getAzimuth() {
		return azimuth;
	}

	public int getSnr() {
		return snr;
	}

	public boolean isUsed() {
		return used;
	}

	public void setUsed(boolean used) {
		this.used = used;
	}
}
