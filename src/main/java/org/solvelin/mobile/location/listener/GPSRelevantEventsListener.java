package org.solvelin.mobile.location.listener;

/**
 *  Observer Pattern.
 *  Interfaz del patron observer, en este caso para los eventos relevantes
 *  del GPS (nueva coordenada, nueva altura, nueva posicion, etc.).
 */
public interface GPSRelevantEventsListener {
	
	/* ---------------------------------------------------
	Declaracion de metodos del observador de eventos del GPS
	--------------------------------------------------*/
	
	/**
	 * Informa de la nueva posicion
	 */
	public void gpsNewPosition(double x, double y);
	
	/**
	 * Informa de la nueva altura
	 */
	public void gpsNewAltitude(double _altitude);
	
	/**
	 * Informa de la nueva heading
	 */
	public void gpsNewHeading(double _heading);
	
	/**
	 * Informa de los nuevos satelites en uso
	 */
	public void gpsNewSatsUsed(int _satsUsed);
	
	/**
	 * Informa del nuevo PDOP
	 */
	public void gpsNewPDOP(double _pdop);
	
	/**
	 * Informa de la nueva calidad de la localizacion
	 */
	public void gpsNewQuality(int _quality);
	
	/**
	 * Informa del nuevo estado de la localizacion
	 */
	public void gpsNewStatus(int _fix);
	
}
