package org.solvelin.mobile.location.listener;

/**
 *  Observer Pattern.
 *  Interfaz del patron observer, en este caso para los eventos de gestion
 *  del GPS (conexion, desconexion, etc.).
 */
public interface GPSManagementEventsListener {
	
	/* ---------------------------------------------------
	Declaracion de metodos del observador de eventos del GPS
	--------------------------------------------------*/
	
	/**
	 * Informa sobre el estado de la conexion con el GPS
	 */
	public void gpsConnecting(int _conectionStatus);
	
	/**
	 * Informa sobre el estado de la conexion con el GPS
	 */
	public void gpsConnected();
	
	/**
	 * Informa sobre el estado de la conexion con el GPS
	 */
	public void gpsDisconnected(int _conectionStatus);
	
}
