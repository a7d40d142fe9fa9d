package org.solvelin.location;

/**
 * <p>The {@code ProximityListener} needs to be implemented to receive
 * information about proximity events.</p>
 * <p>State-changes and updates to monitored coordinates trigger this event.</p>
 */
public interface ProximityListener {
	/**
	 * Receives notification of a proximity event
	 * 
	 * @param coordinates 
	 *            The monitored coordinates for which this 
	 * event was triggered
	 * @param location        
	 *            The movement of the device that triggered this ProximityEvent.
	 */
	public void proximityEvent(Coordinates coordinates, Location location);

	/**
	 * Informs the {@code ProximityListener} about state-changes in the 
	 * LocationProvider monitoring the proximity. If the 
	 * Location provider is actually monitoring the proximity of the coordinates
	 * and the signal receiver is not working, the proximity listener  is called
	 * with {@code signalReceiverLost} object. 
	 * When the signal is recovered the listener is called with
	 * {@code statusChanged}.
	 * @param monitoringState {@code true} if the monitoring is enabled,
	 *        {@code false} if proximity is broken (signal lost)
	 */
	public void monitoringStateChanged(boolean monitoringState);
}
