package org.solvelin.location;

/**
 * <code>AreaListener</code> interface. An <code>AreaListener</code> is
 * notified when the Location Provider detects that the device has moved from
 * inside to outside the area or from outside to inside.
 *
 * @see LocationProvider#addAreaListener
 */
public interface AreaListener {

  /**
   * This method is used to inform the listener that the device that is being
   * monitored has met the area border crossing criteria, that is, it has moved
   * from inside to outside of the area or from outside to inside.
   *
   * <code>AreaListener</code> instances are registered with
   * the provider that monitors the area by passing an instance to the
   * <code>addAreaListener()</code> method in <code>LocationProvider</code>.
   *
   * @param area The <code>GeographicArea</code> monitored by the
   * <code>AreaListener</code>
   *
   * @param loc The <code>Location</code> that generated the event
   */
  public void areaEvent(GeographicArea area, Location loc);

  /**
   * Gives information of the progress of the area monitoring mechanism.
   *
   * @param code The code provided by the function call
   *
   * @param data An int variable that has repercussion on the
   * <code>AreaListener</code> behaviour
   */
  public void monitoringInfo(int code, int data);

  /**
   * This method is used to inform the listener that the state of the
   * area monitoring mechanism has changed.
   *
   * @param start True if the area monitoring is on. False if the area
   * monitoring was stopped
   */
  public void monitoringStateChanged(boolean start);

}
