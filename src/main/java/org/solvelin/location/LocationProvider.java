package org.solvelin.location;

import java.beans.PropertyChangeListener;

/**
 * <p>An interface for location providers. A location provider is able
 * to provide a location to an application.</p>
 */

public interface LocationProvider {
    /** Location provider preference, can be used where the provider
     * is specified by default */
    public static final int PROVIDER_DEFAULT = -1;

    /** The location provider is available */
    public static final int AVAILABLE = 1;
    
    /** The location provider is not available */
    public static final int TEMPORARILY_UNAVAILABLE = 2;
    
    /** The location provider is unable to return any location information */
    public static final int OUT_OF_SERVICE = 3;

    
    /**
     * Adds a {@code ProximityListener} to the {@code LocationProvider}.
     * 
     * <p> If a {@code ProximityListener} is added a {@code LocationException} is 
     * thrown if either the proximity criteria cannot be met by the device 
     * capabilities/configuration, or if the proximity feature is not 
     * implemented by the {@code LocationProvider}. 
     * After the {@code ProximityListener} is successfully added it starts 
     * monitoring. Note that proximity events can be triggered immediately
     * after adding the listener, if the monitored coordinates are already
     * within the proximity radius at the moment. If the proximity feature is 
     * implemented and supported, the {@code ProximityListener} must already be 
     * fully functional before any {@code ProximityEvents} 
     * are triggered, it 
     * cannot wait for other signals such as new location updates from the 
     * {@code LocationProvider} before becoming fully functional.</p>
     * 
     * <p> If multiple listeners are added, the names of the 
     * {@code ProximityListeners} have to be unique.</p>
     * 
     * <p>A <code>ProximityListener</code> can be removed by calling
     * {@link #removeProximityListener(ProximityListener) removeProximityListener}.</p>
     *
     * @param listener The listener that will receive notifications to be added to the listeners list 
     * @param coordinates The {@code Coordinates} to be monitored for proximity
     * @param proximityRadius The distance from {@code coordinates} at which to 
     * trigger a proximity event, in meters
     * @throws IllegalArgumentException Either {@code coordinates} or 
     * {@code proximityListener} is {@code null}
     * @throws NullPointerException The {@code ProximityListener} should not 
     * throw an exception when it is called.
     * @throws LocationException Either the proximity criteria cannot be met by
     * the device capabilities／configuration, or the {@code listener} that is 
     * trying to be added already exists.
     */
    public void addProximityListener(ProximityListener listener, Coordinates coordinates, float proximityRadius)
    throws LocationException;

    /**
     * Removes a {@code ProximityListener} from the {@code LocationProvider}.
     * After the listener is removed, it is guaranteed that an interrupted 
     * {@code ProximityEvent} will not be called to the listener.
     * 
     * @param listener The listener to be removed
     */
    public void removeProximityListener(ProximityListener listener);
    
    
    
    /**
	 * Adds a {@code AreaListener} to the {@code LocationProvider}.
	 * <p>If the added {@code GeographicArea} is "interesting" from the 
	 * criteria given by {@code Criteria} and {@code int monitoringType}
	 * parameters, the location provider will notify the listener when 
	 * the position of the {@code LocationProvider} moves inside or 
	 * outside this "interested" geographical area 
	 * using {@code areaUpdated()} listener method. If the location provider 
	 * cannot provide area monitoring or it is not supported, a 
	 * {@code LocationException} is thrown.</p>
	 * <p>An {@code AreaListener} can be removed by calling
	 * {@link #removeAreaListener(AreaListener) removeAreaListener}</p>
	 * 
	 * @param listener The area listener to add
	 * @param area The "area of interest"
	 * @param criteria Used to give the criteria to choose {@code Location}s of
	 * interest
	 * @param monitoringType Monitoring type
	 * @throws IllegalArgumentException The listener, area or criteria parameters 
	 * are {@code null}
	 * @throws NullPointerException The listener should not throw an exception
	 * when invoked
	 * @throws LocationException The context of the {@code Location}s cannot 
	 * invoke the area monitoring functionality, cannot find any appropriate 
	 * providers... etc.
	 */
	public void addAreaListener(AreaListener listener, 
      GeographicArea area,
      Criteria criteria,
      int monitoringType)
	throws LocationException;

	/**
	 * Removes the specified {@code AreaListener} from the provider.
	 * @param listener listener to remove
	 */
	public void removeAreaListener(AreaListener listener);

  
    
    /**
     * Returns the current provider state.
     * @return AVAILABLE/TEMPORARILY_UNAVAILABLE/OUT_OF_SERVICE
     */
    public int getState();

    
    /**
     * Returns the location provider the best location object.
     *
     * @param maxAge maximum age in seconds to be acceptable
     * @return a location
     * @throws LocationException If the platform is not able
     * to find any appropriate provider
     * @throws InterruptedException If the operation is interrupted
     */
    public Location getLocation(int maxAge)
    throws LocationException, InterruptedException;


    /**
	 * Resets the location provider for getting the new location information.
	 * It forces the provider to start exploring for the new location information 
	 * rather than getting the location information the provider already has.
	 * <p>For example, the reset() function is useful when the application reaches 
	 * a new location and wants new location information for that location, 
	 * rather than receiving the location information it already has.</p>
	 */
	public void reset();


	/**
	 * Returns the last known position for this location provider.
	 * @return The last valid position the provider has or <code>null</code>
	 * if no previous position could be found.
	 */
	public Location getLastLocation();

	/**
	 * Add a location listener for this provider. The coordinates will be notified
	 * every interval at least.
	 * 
	 * @param locationListener listener
	 * @param interval Requested notification interval, in seconds (0 if determined by the provider)
	 * @param timeout Max. time between location updates (0 for no timeout) 
	 * @param maxAge Maximum age of the notified locations
	 * @throws IllegalArgumentException If the listener, interval, or timeout 
	 * parameters are null or invalid values.
	 */
	public void addLocationListener(LocationListener locationListener, 
									int interval, int timeout, int maxAge);
	
	/**
	 * Remove a location listener.
	 * @param locationListener listener to remove
	 */
	public void removeLocationListener(LocationListener locationListener);
	
	/**
	 * Start averaging location samples.
	 * <p>Averaging makes no difference to standard location updates, you 
	 * should configure the provider to deliver updates at the rate you 
	 * want samples. The averaging process discards all calculations on 
	 * discrete samples and returns an averaged location object.</p>
	 * <p>Not all provider may support averaging. If the provider does not 
	 * support averaging you must throw an UnsupportedOperationException.</p>
	 * 
	 * @param numSamples Number of samples to gather
	 * @param listener Listener to send the average to
	 * @param timeout	Max. time that the provider should be watching for location updates (0 for no timeout)
	 * @throws UnsupportedOperationException The provider does not support averaging
	 * @throws IllegalArgumentException Parameters are not of expected type.
	 */
	public void startAveraging(AveragingListener listener, int numSamples, int timeout)
	throws IllegalArgumentException;
	
	/**
	 * Stops averaging 
	 * and start the new average location
	 */
	public void stopAveraging();

	/**
	 * Cancel averaging 
	 * whithout getting a new average position.
	 */
	public void cancelAveraging();
	
	
	
	/**
	 * The parameters match MovementProcessor's constructor: minimum distance in metres, minimum
	 * speed in metres per second and minimum course change in degrees. That constructor rejects a
	 * null listener or any negative threshold. Its defaults are DEFAULT_MIN_DIST 5,
	 * DEFAULT_MIN_SPEED 1 and DEFAULT_MIN_COURSE 15. Accepted locations reach movingLocation.
	 * Filtered ones reach discardedLocation with a combination of MOVEMENT_FILTER_* flags as the
	 * reason.
	 */
	public void setMovementListener( MovementListener listener,
								                   double minDist, 
								                   double minSpeed, 
								                   double minCourse )
	throws IllegalArgumentException;

	/**
	 * Counterpart of setMovementListener; the listener stops receiving movingLocation and
	 * discardedLocation calls.
	 */
	public void removeMovementListener(MovementListener listener);
	
    /**
     * Adds a listener to the property list.
     * The listener will be notified whenever a property is modified.
     *
     * This method will throw an <code>IllegalArgumentException</code> if
     * the listener is <null>
     *
     * @param listener The listener to be notified
     * @throws IllegalArgumentException Listener is null
     **/
    public void addPropertyChangeListener(PropertyChangeListener listener)
    throws IllegalArgumentException;

    
    /**
     * Removes a listener from the property list.
     * This method will throw an <code>IllegalArgumentException</code> if
     * the listener is <null>
     *
     * @param listener The listener to be removed
     * @throws IllegalArgumentException Listener is null
     **/
    public void removePropertyChangeListener(PropertyChangeListener listener)
    throws IllegalArgumentException;


    /**
     * Returns the value of the specified mutable property for this method or <code>null</code> if 
     * the value for this property was not specified.
	 * 
     * @see LocationProperties
     * @param key The ID of the property to search
     * @return The value of the property, or <null> if the property was not found
     **/
    public Object getLocationProperty(String key);

    
    /**
     * Gets the current timestamp
     * 
     * @return the timestamp of the last estimated position or -1 if no position is estimated
     **/
    public long getCurrentTimestamp();
}
