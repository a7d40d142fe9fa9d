package org.solvelin.location;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.solvelin.tools.ToolsLocator;
import org.solvelin.tools.persistence.PersistenceManager;
import org.solvelin.tools.persistence.xml.XMLPersistenceManager;

/**
 * This class is the main point of the Location API. It contains the Location
 * Providers state and validates the Location received from the backend.
 *
 */
public abstract class AbstractLocationProvider implements LocationProvider,
    org.solvelin.location.LocationBackendListener {

  /**
   * Set by reset() and polled by the getLocation() wait loop, which then throws
   * InterruptedException; cleared when a getLocation() call starts waiting. These fields are volatile because getLocation() and getState() read them
   * without taking the provider lock.
   */
  private volatile boolean interrupt;
  /**
   * Starts as TEMPORARILY_UNAVAILABLE until the backend reports through updateState().
   */
  private volatile int state = LocationProvider.TEMPORARILY_UNAVAILABLE;
  /**
   * Starts as an invalid Location rather than null, so getLastLocation() always returns an object.
   * Only updateLocation() replaces it, and only with a valid Location.
   */
  private volatile Location lastLocation = Location.getInvalid();
  private volatile LocationListenerDaemon locDaemon = null;
  private volatile org.solvelin.location.AveragingProcessor averager = null;
  private volatile org.solvelin.location.MovementProcessor movementProc = null;
  /**
   * Both maps are keyed by the listener's hashCode() boxed as an Integer, holding one processor
   * per key. Two listeners with equal hash codes therefore share one processor.
   */
  private volatile HashMap areaProc = new HashMap();
  private volatile HashMap proximityProc = new HashMap();
  private LocationProviderManager manager;
  private org.solvelin.location.LocationProperties properties;
  /**
   * Anchor pair for getCurrentTimestamp(): the last backend timestamp, and the system clock
   * reading taken when it arrived. Both start at 0, so until a TIMESTAMP property arrives the
   * current timestamp equals the system time.
   */
  protected long lastSystemMillis = 0;
  protected long lastTimestamp = lastSystemMillis;
  private static final Logger logger = Logger.getLogger(
	  org.solvelin.location.AbstractLocationProvider.class);
  /**
   * Poll period of the getLocation() wait loop. reset() and new fixes are noticed at most this
   * late.
   */
  private static final long PERIOD_MILLIS = 500; // ms

  /**
   * Each provider gets its own properties. The manager is looked up once here and may be null;
   * updateLocation() checks for that.
   */
  public AbstractLocationProvider() {
	this.manager = LocationLocator.getLocationProviderManager();
	this.properties = new org.solvelin.location.LocationProperties();
  }

  //Methods for Location API LocationProvider class compatibility

  /**
   * Retrieves a valid Location. If the last known Location is valid and not
   * older than timeout seconds it is returned at once; otherwise the backend
   * is started and this method waits up to timeout seconds for a newer valid
   * Location.
   *
   * @param timeout maximum time to wait, in seconds. Must be greater than 0.
   * @return Location valid Location
   * @exception LocationException If the provider is out of service or the
   * timeout expires without a new valid Location.
   * @exception InterruptedException If <code>reset()</code> is called while
   * waiting.
   * @exception IllegalArgumentException If timeout is not greater than 0.
   */
  public final Location getLocation(final int timeout) throws LocationException,
	  InterruptedException, SecurityException, IllegalArgumentException {

	// timeout is in seconds, and zero or negative values are rejected before any state is looked
	// at.
	if (timeout <= 0) {
	  throw new IllegalArgumentException();
	}

	if (state == LocationProvider.OUT_OF_SERVICE) {
	  throw new LocationException("Out of service");
	}

	// The cached fix is returned only if it is valid and no older than timeout. With timeout 5, a
	// fix 4 s old returns at once; one 6 s old starts the backend and waits.
	final long time = System.currentTimeMillis();
	Location location = getLastLocation();
	final long last = location.getTimestamp();
	// 1000L keeps the seconds-to-milliseconds conversion in long arithmetic, so a large timeout
	// cannot overflow int.
	if ((last + (1000L * timeout) >= time) && location.isValid()) {
	  return location;
	}

	long timeoutMillis;
	// startBackend() runs under the provider lock, like the call in addLocationListener().
	synchronized (this) {
	  // Only a reset() that comes while this call waits interrupts it.
	  interrupt = false;
	  this.startBackend();
	  org.solvelin.location.AbstractLocationProvider.logger.debug(
		  "Starting location provider backend...");
	  // The deadline counts from the time read before the cache check, so the whole call lasts
	  // about timeout seconds, including backend start-up.
	  timeoutMillis = (1000L * timeout) + time;
	}

	//Wait for a valid Location newer than the last one
	while (System.currentTimeMillis() <= timeoutMillis) {
	  // Checked before each poll, so a reset() releases the waiter within one PERIOD_MILLIS.
	  if (interrupt) {
		throw new InterruptedException(
			"getLocation() was interrupted by reset()");
	  }
	  location = getLastLocation();
	  // The fix must be strictly newer than the cached one. The same fix reported again does not
	  // end the wait.
	  if (location.isValid() && (location.getTimestamp() > last)) {
		return location;
	  }
	  // Thread.interrupt() on the caller also ends the wait, through InterruptedException from
	  // sleep.
	  Thread.sleep(PERIOD_MILLIS);
	}
	// Reached only after the deadline has passed without a newer valid fix.
	throw new LocationException("Timed out");
  }

  /**
   * Returns the most recently known Location. An invalid Location may be
   * returned if the framework has yet to obtain a valid Location fix.
   *
   * @return Location valid Location if available
   */
  public final Location getLastLocation() {
	return lastLocation;
  }

  /**
   * Returns the state of the provider.
   *
   * @return int the Location Provider state
   */
  public final int getState() {
	return state;
  }

  /**
   * Resets the provider state.
   *
   * This method will also interrupt any ongoing operation
   * issued in another thread (a method which is blocked).
   */
  public final void reset() {
	// The flag is raised before the backend is stopped, so blocked getLocation() callers leave at
	// their next poll.
	interrupt = true;
	stopBackend();
	org.solvelin.location.AbstractLocationProvider.logger.debug(
		"Stopping location provider backend...");
  }

  /**
   * Adds an <code>AreaListener</code> to the provider.
   *
   * The AreaListener listens for area border crossings. An area border
   * crossing event is generated the first time the Location Provider detects
   * that the device has moved from inside to outside the specified area or vice
   * versa.
   *
   * @param  listener <code>AreaListener</code> that will be notified of events.
   *
   * @param area <code>GeographicArea</code> monitored by the listener.
   *
   * @param criteria <code>Criteria</code> that the Location object generated by
   * provider must satisfy to be delivered.
   *
   * @param interval int that specifies the rate at which events should
   * be delivered. It can be set to Criteria.PROVIDER_DEFAULT to delegate the
   * decision to the provider, or to positive integers, in which case it is the
   * repetition interval in seconds. Any other value throws an
   * <code>IllegalArgumentException</code>.
   *
   */
  public final synchronized void addAreaListener(final AreaListener listener,
	  final GeographicArea area, final Criteria criteria,
	  final int interval) throws LocationException {

	org.solvelin.location.AreaProcessor proc = null;
	// Listeners are identified by hashCode(), not identity. Adding the same listener again reuses
	// its processor and adds one more area to it.
	final Integer hash = new Integer(listener.hashCode());

	if (areaProc.containsKey(hash)) {
	  final org.solvelin.location.AreaProcessor list =
		  (org.solvelin.location.AreaProcessor) areaProc.get(hash);
	  proc = list;
	} else {
	  proc = new org.solvelin.location.AreaProcessor(listener);
	  areaProc.put(hash, proc);
	}
	// Inside the processor, an area with the same hashCode() as an existing one replaces that
	// record.
	proc.registerArea(area, criteria, interval);
  }

  /**
   * Remove the specified <code>AreaListener</code>.
   *
   * This method will remove all <code>AreaListener</code> processors that match
   * specified listener, so the listener will no longer listen for border
   * crossing events.
   *
   */
  public final synchronized void removeAreaListener(final AreaListener
	  listener) {
	// Drops the listener's whole processor, so every area registered for it stops being monitored.
	final Integer hash = new Integer(listener.hashCode());
	if (areaProc.containsKey(hash)) {
	  areaProc.remove(hash);
	}
  }

  /**
   * Adds a <code>ProximityListener</code> to the provider.
   *
   * The <code>ProximityListener</code> listens for proximity events. Proximity
   * events are raised when a location received from the backend is close enough
   * to the specified coordinates.
   *
   * @param  listener <code>ProximityListener</code> that will be notified of
   * events.
   *
   * @param coordinates Coordinates monitored by the
   * <code>ProximityListener</code>.
   *
   * @param proximityRadius radius in meters to consider.
   *
   */
  public final synchronized void addProximityListener(final ProximityListener
	  listener, final Coordinates coordinates, final float proximityRadius)
	  throws LocationException {

	org.solvelin.location.ProximityProcessor proc = null;
	// Keyed by hashCode() like the area listeners. A second add for the same listener adds
	// coordinates to the existing processor.
	final Integer hash = new Integer(listener.hashCode());

	if (proximityProc.containsKey(hash)) {
	  final org.solvelin.location.ProximityProcessor list =
		  (org.solvelin.location.ProximityProcessor) proximityProc.get(hash);
	  proc = list;
	} else {
	  proc = new org.solvelin.location.ProximityProcessor(listener);
	  proximityProc.put(hash, proc);
	}
	proc.registerCoordinates(coordinates, proximityRadius);

  }

  /**
   * Remove the specified <code>ProximityListener</code>.
   *
   * This method will remove all <code>ProximityListener</code> processors that
   * match specified listener, so the listener will no longer listen for
   * proximity events.
   *
   */
  public final synchronized void removeProximityListener(final ProximityListener
	  listener) {
	// Removes all coordinates registered for this listener at once.
	final Integer hash = new Integer(listener.hashCode());
	if (proximityProc.containsKey(hash)) {
	  proximityProc.remove(hash);
	}
  }

  /**
   * Add a <code>LocationListener</code> to the provider.
   *
   * The Location Provider must start generating Location objects repeatedly
   * every interval seconds and update the <code>LocationListener</code> with the
   * requested repetition rate. If interval is the constant
   * <code>Criteria.PROVIDER_DEFAULT</code>, the Location Provider decides the
   * repetition rate. If interval is a positive integer, it is the repetition
   * interval in seconds. Any other value throws an
   * <code>IllegalArgumentException</code>. The updates of the LocationListener
   * must not exceed the interval even if multiple Location objects are
   * generated in one interval.
   *
   * <p>
   * The parameter timeout indicates the interval at which
   * <code>LocationListener.providerStateChanged</code> must be called to report
   * the state of the provider when it is in the state
   * <code>LocationProvider.TEMPORARILY_UNAVAILABLE</code>. It can be set to
   * <code>Criteria.PROVIDER_DEFAULT</code> to delegate the decision to the
   * provider, or to positive integers, in which case it is the repetition
   * interval in seconds. Any other value throws an
   * <code>IllegalArgumentException</code>. If interval is a positive integer,
   * timeout should be less or equal than it, otherwise an
   * <code>IllegalArgumentException</code> is thrown.
   *
   * <p>
   * If parameter maxAge has a value other than
   * <code>Criteria.PROVIDER_DEFAULT</code>, <code>LocationListener</code> must
   * only receive Location objects with a timestamp no more than maxAge seconds
   * older than the moment of update to <code>LocationListener</code>, even if no
   * new Location objects with a timestamp no more than maxAge seconds older than
   * the moment of update can be delivered due to lack of service. Parameter
   * maxAge must be less or equal than interval, otherwise an
   * <code>IllegalArgumentException</code> is thrown. Any other value throws an
   * <code>IllegalArgumentException</code>.
   *
   * @param  locl The <code>LocationListener</code> to be registered
   *
   * @param interval The interval in seconds with which the Location
   * Provider should try to generate a Location
   *
   * @param timeout The interval in seconds for the update of the reason
   * of not being able to retrieve a valid Location
   *
   * @param maxAge The upper limit for the age of the reported Location
   *
   * @exception IllegalArgumentException If the supplied locl isn't valid or
   * the maxAge param is incorrect. Preconditions to check:
   *
   * <pre>
   * ((maxAge <= interval) && (maxAge >= 1 || maxAge = Criteria.PROVIDER_DEFAULT))
   * (interval != Criteria.PROVIDER_DEFAULT) =>
   *	 (timeout <= interval) && ((timeout >= 1) || (timeout = Criteria.PROVIDER_DEFAULT))
   * </pre>
   *
   * @see LocationListener
   */
  public final synchronized void addLocationListener(final LocationListener
	  locl, final int interval, final int timeout, final int maxAge) {

	if (locl == null) {
	   throw new IllegalArgumentException(
			   "Location listener can not be null"
			);
	}

	// The literal -1 is the value the messages call PROVIDER_DEFAULT. This check lets through -1
	// and any value of 0 or more.
	if (interval < -1) {
		throw new IllegalArgumentException(
				"Parameter interval should be equal to PROVIDER_DEFAULT or >= 0"
				);
	}

	// timeout must be -1 or at least 1. When interval is not -1, it also may not exceed interval:
	// interval 10 with timeout 15 is rejected, interval -1 with timeout 15 is accepted.
	if (
			((interval != -1) && (timeout > interval))
		    ||
			((timeout < 1) && (timeout != -1))
	   ) {
		throw new IllegalArgumentException(
				"Parameter timeout should be equal to PROVIDER_DEFAULT or >0 and <= interval"
				);
	}

	// maxAge is compared with interval even when interval is -1. In that case only maxAge -1
	// passes, since any maxAge of 1 or more exceeds -1.
	if (
			(maxAge > interval) || ((maxAge < 1) && (maxAge != -1))
	   ) {
		throw new IllegalArgumentException(
				"Parameter maxAge should be equal to PROVIDER_DEFAULT or >0 and <= interval"
				);
	}

	// The daemon is created on the first registration and kept for all later ones.
	if (this.locDaemon == null) {
	  this.locDaemon = new LocationListenerDaemon(this);
	}
	try {
	  org.solvelin.location.AbstractLocationProvider.logger.debug(
		  "Starting location provider backend...");
	  this.startBackend();
	} catch (final LocationException e) {
	}

	// The guard avoids building the message strings when debug logging is off.
	if (org.solvelin.location.AbstractLocationProvider.logger.isDebugEnabled()) {
	  org.solvelin.location.AbstractLocationProvider.logger.debug(
		  "Registering location listener: " + locl.toString());
	  org.solvelin.location.AbstractLocationProvider.logger.debug(
		  "Listener parameters: interval " + interval
		  + "s, timeout " + timeout + "s, maxAge " + maxAge + "s");
	}
	this.locDaemon.registerListener(locl, interval, timeout, maxAge);
  }

  /**
   * Removes the specified <code>LocationListener</code>.
   *
   */
  public final synchronized void removeLocationListener(final LocationListener
	  locl) {
	org.solvelin.location.AbstractLocationProvider.logger.debug(
		"Unregistering location listener: " + locl.toString());
	if (this.locDaemon != null) {
	  this.locDaemon.unregisterListener(locl);
	}
  }

  //Property methods

  /**
   * Adds a <code>PropertyChangeListener</code> for the listening to a specific
   * property.
   *
   * @param propertyName Property to listen to. Given property name is case
   * sensitive.
   *
   * @param listener the listener to be registered
   *
   */
  public final synchronized void addPropertyChangeListener(final String propertyName, final PropertyChangeListener listener)
  throws IllegalArgumentException {
	properties.addPropertyChangeListener(propertyName, listener);
  }

  /**
   * Adds a <code>PropertyChangeListener</code> for the any property contained in the LocationProperties.
   *
   * @param listener the listener to be registered
   *
   */
  public final synchronized void addPropertyChangeListener(final PropertyChangeListener listener)
  throws IllegalArgumentException {
	properties.addPropertyChangeListener(listener);
  }

  /**
   * Removes given <code>PropertyChangeListener</code> from listening to given
   * property.
   *
   * @param propertyName Property to listen to. Given property name is case
   * sensitive.
   *
   * @param listener the listener to be removed
   *
   */
  public final synchronized void removePropertyChangeListener(final String propertyName, final PropertyChangeListener listener)
  throws IllegalArgumentException {
  properties.removePropertyChangeListener(propertyName, listener);
  }

  /**
   * Removes given <code>PropertyChangeListener</code> for any properties to
   * listen.
   *
   * @param listener the listener to be removed
   *
   */
  public final synchronized void removePropertyChangeListener(final PropertyChangeListener listener)
  throws IllegalArgumentException {
  properties.removePropertyChangeListener(listener);
  }

  //Location averaging methods

  /**
   * Starts getting and averaging Locations. Location samples taken will have
   * their coordinates averaged until the desired maxSamples is taken, or the
   * stopAveraging() or cancelAveraging() method is called. When the desired
   * maxSamples is reached, the averaged Coordinates are calculated, and the
   * averaging event generated. An averaging process still running is
   * cancelled first.
   *
   * Set the filters to be used as needed combining any of AVERAGE_FILTER_HACC,
   * AVERAGE_FILTER_VACC and AVERAGE_FILTER_DEV.
   *
   * @param ase AveragingListener that will be notified of events
   *
   * @param maxSamples int specifies the maximum numbers of samples to be taken
   *
   * @param filters flags for enabling/disabling filtering
   *
   * @exception IllegalArgumentException if the number of samples which should be
   * average <= 1 || the listener is null
   *
   * @see AveragingListener
   * @see AveragingProcessor#AVERAGE_FILTER_HACC
   * @see AveragingProcessor#AVERAGE_FILTER_VACC
   * @see AveragingProcessor#AVERAGE_FILTER_DEV
   * @see #stopAveraging
   * @see #cancelAveraging
   */
  public final synchronized void startAveraging(final AveragingListener ase,
	  final int maxSamples, final int filters) throws IllegalArgumentException {
	// An unfinished averager is cancelled, so its listener gets averagingCancelled() before it is
	// replaced. A finished one is replaced without any callback.
	if ((averager != null) && !averager.isFinished()) {
	  averager.cancel();
	}
	averager = new org.solvelin.location.AveragingProcessor(ase, maxSamples, filters);
  }

  /**
   * Stops the averaging process if needed and notifies the average obtained
   * to the listener.
   *
   * @see #startAveraging
   * @see #cancelAveraging
   */
  public final synchronized void stopAveraging() {
	// stop() reports whatever has been accumulated so far through averagingFinished(). Dropping
	// the reference then stops further locations reaching it.
	if (averager != null) {
	  averager.stop();
	  averager = null;
	}
  }

  /**
   * Cancels the averaging process immediately, regardless of the number of
   * samples taken since the start of averaging.
   */
  public final synchronized void cancelAveraging() {
	if (averager != null) {
	  averager.cancel();
	  averager = null;
	}
  }

  //Movement methods

  /**
   * Sets up a <code>MovementListener</code> to detect when the mobile station
   * is in movement. Movement state will be tested in every Location update.
   * Horizontal distance traveled, instant speed, and course are measured, and if
   * any of this properties is out of range an automatic update of the movement
   * state is sent to the listener.
   *
   * @param ml <code>MovementListener</code> to receive the Movement state updates
   *
   * @param minDist the mimimum horizontal distance that determines whether the
   * MobileStation is in movement
   *
   * @param minSpeed the minimum instant speed that determines whether the
   * MobileStation is in movement
   *
   * @param minCourse the mimimum horizontal course direction change that
   * determines whether the MobileStation is in movement
   */
  public final synchronized void setMovementListener(final MovementListener ml,
	  final double minDist, final double minSpeed, final double minCourse)
  throws IllegalArgumentException {

	// Only one movement processor exists at a time. A new call replaces the previous listener and
	// thresholds.
	movementProc = new org.solvelin.location.MovementProcessor(ml, minDist, minSpeed, minCourse);
  }

  /**
   * Unregisters a <code>MovementListener</code> to receive any more movement state
   * chacking.
   *
   * @param ml <code>MovementListener</code>
   */
  public final synchronized void removeMovementListener(final MovementListener ml) {
	// Clears the current movement processor whatever listener is passed.
	movementProc = null;
  }

  //Other methods

  /**
   * Retrieves the current value of a given location property.
   *
   * @param propertyName Name of property to be retrieved.
   * @return The current value of given property.
   *
   */
  public final synchronized Object getLocationProperty(final String propertyName) {
  return properties.getProperty(propertyName);
  }

  /**
   * Gets current timestamp value in milliseconds, based on the last timestamp
   * received from the backend plus the system time elapsed since then. Using
   * this method the timestamp comparisons with GPS timestamps should be
   * coherent.
   *
   * @return Current timestamp in milliseconds.
   *
   */
  public final long getCurrentTimestamp() {
	// Extrapolates the backend clock using local elapsed time. For example, with lastTimestamp
	// 1000000, lastSystemMillis 5000 and system time 7000, the result is 1002000.
	return System.currentTimeMillis() - lastSystemMillis + lastTimestamp;
  }

  /**
   * Real backend start method
   */
  protected abstract void startBackend() throws LocationException;

  /**
   *  Real backend stop method
   */
  protected abstract void stopBackend();

  /**
   * Return a integer that identifies de RAW method to use in the pipeline
   * of Location methods.
   */
  public abstract int getLocationMethod();

  /**
   * Configures this location provider. The parameters accepted vary between
   * each provider.
   *
   * The default implementation always throws LocationException. Subclasses
   * should override this method to handle specific parameters that could be
   * useful to configure the Location Provider implementation.
   *
   * @param params LocationProviderParameters parameter set that includes the
   * configuration options.
   * @exception LocationException Thrown always.
   */
  protected void configure(final LocationProviderParameters params)
  throws LocationException {
  throw new LocationException("This LocationProvider can't be configured "
  + "using LocationProviderParameters.");
  }

  /**
   * Loads the parameters saved in the named file of the user's home directory, as the providers'
   * constructors do when given their sentinel arguments. Any failure, such as a missing or
   * unreadable file, is printed and returns false, and params keep the values they already held.
   *
   * @param filexml name of the XML file in the user's home directory
   * @param params parameters to load
   * @return true if the file was loaded
   */
  protected boolean checkConfig(final String filexml, final LocationProviderParameters params) {
	final File file = new File(System.getProperty("user.home") + File.separator + filexml);
	ToolsLocator.registerPersistenceManager(XMLPersistenceManager.class);
	final PersistenceManager pma = ToolsLocator.getPersistenceManager();
	try {
	  final FileInputStream fis = new FileInputStream(file);
	  try {
		params.loadFromState(pma.loadState(fis));
	  } finally {
		fis.close();
	  }
	  return true;
	} catch (final Exception e) {
	  System.out.println("Error Loading " + params.getLocationProviderName() + " Parameters.");
	  return false;
	}
  }

  /**
   * Updates the last known Location. This method and the
   * <code>updateProperty()</code> method are included to give
   * LocationBackend implementations a way to update the LocationProvider state.
   * This method also notifies the <code>LocationProviderManager</code> that
   * a new Location is available. The Location object can be null or not valid,
   * however it won't be assigned to the last known location, so last valid location
   * is never going to be replaced by an invalid or null one. If no valid location
   * is set yet, the last location is invalid.
   *
   * @param newLocation the new Location object. A null or invalid location won't be passed to the internal location processors to avoid fire events with null or invalid information.
   */
  public final synchronized void updateLocation(final Location
	  newLocation) {
		
	// A null or invalid Location is dropped entirely: it is not stored, not sent to the manager
	// and not given to any processor.
	if ((newLocation != null) && newLocation.isValid()) {
		
	  // Stored before the processors run, so callbacks that call getLastLocation() already see
	  // this fix.
	  lastLocation = newLocation;
	  if (manager != null) {
		manager.setLastKnownLocation(newLocation);
	  }
		
	  //Averager
	  if (averager != null) {
		averager.processLocation(newLocation);
	  }

	  //Movement
	  if (movementProc != null) {
		movementProc.processLocation(newLocation);
	  }

	  //Proximity
	  Iterator it = proximityProc.values().iterator();
	  while (it.hasNext()) {
		final org.solvelin.location.ProximityProcessor proc =
			(org.solvelin.location.ProximityProcessor) it.next();
		proc.processLocation(newLocation);
	  }
	  //Area
	  it = areaProc.values().iterator();
	  while (it.hasNext()) {
		final org.solvelin.location.AreaProcessor proc =
			(org.solvelin.location.AreaProcessor) it.next();
		proc.processLocation(newLocation);
	  }
	}
  }

  /**
   * Updates the Location Provider state. The reason of the change of state
   * can be obtained with the specific property mechanism via the methods
   * <code>updateProperty()</code> and <code>getLocationProperty()</code>. No
   * changes are made when the parameter <code>newState</code> is
   * equal to the current state.
   *
   * @param newState the new state
   */
  public final synchronized void updateState(final int newState) {
	/*
	 * Omit state changing to same state. Avoids multiple state events
	 * propagating without last location changes.
	 */
	if (state == newState) {
	  // Returning early on an unchanged state means the daemon never gets a duplicate
	  // providerStateChanged().
	  return;
	}
	if (org.solvelin.location.AbstractLocationProvider.logger.isDebugEnabled()) {
	  org.solvelin.location.AbstractLocationProvider.logger.debug(
		  "Provider state changed from " + (state == LocationProvider.AVAILABLE
		  ? "AVAILABLE" : (state ==
		  LocationProvider.OUT_OF_SERVICE ? "OUT_OF_SERVICE" : "TEMPORARY_UNAVAILABLE"))
		  + " to " + (newState == LocationProvider.AVAILABLE ? "AVAILABLE" :
		  (newState == LocationProvider.OUT_OF_SERVICE ? "OUT_OF_SERVICE" :
		  "TEMPORARY_UNAVAILABLE")));
	}
	// The state is assigned before the daemon is notified, so getState() called from a listener
	// returns the new value.
	state = newState;

	if (locDaemon != null) {
	  this.locDaemon.providerStateChanged(state);
	}
  }

  /**
   * Sets one of the properties registered in
   * <code>org.solvelin.location.LocationProperties</code>. This method is provided to
   * allow concrete implementations of the Location API to generate changes in
   * the properties of the Location Provider that are already registered in the
   * <code>org.solvelin.location.LocationProperties</code> class.
   *
   * @param key String with the name of the property to be updated
   * @param value Object with the new value of the property
   */
  public final synchronized void updateProperty(final String key,
	  final Object value) {
	// A TIMESTAMP value must be a Long, otherwise the cast throws ClassCastException. A null key
	// throws NullPointerException.
	if (key.compareTo(org.solvelin.location.LocationProperties.TIMESTAMP) == 0) {

	  final long newTimestamp = ((Long) value).longValue();
	  // The system clock is re-read only when the backend timestamp changes, so repeating the same
	  // timestamp does not move the anchor forward.
	  if (newTimestamp != lastTimestamp) {
		lastTimestamp = newTimestamp;
		lastSystemMillis = System.currentTimeMillis();
	  }
	}
	// Every property, TIMESTAMP included, is always passed on to the property store.
	properties.updateProperty(key, value);
  }

}
