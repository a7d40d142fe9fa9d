package org.solvelin.mobile.location.listener;

import org.solvelin.mobile.location.tracklog.Waypoint;

/**
 *  Observer Pattern.
 *  Interfaz del patron observer, en este caso para los eventos procesados
 *  del GPS (nuevo punto, nuevo vertice, etc.).
 */
public interface GPSProcessedEventsListener {
	
	/* ---------------------------------------------------
	Declaracion de metodos del observador de eventos del GPS
	--------------------------------------------------*/
	
	/**
	 * Informa que se ha generado nueva informacion sobre un punto (a traves de la toma de un waypoint)
	 */
	public void gpsNewPoint();
	
	/**
	 * Informa que se ha generado nueva informacion sobre un vertice (se ha tomado un vertice)
	 */
	public void gpsNewVertex();
	
	/**
	 * Informa de un nuevo waypoint
	 */
	public Waypoint gpsNewWaypoint();
	
}
