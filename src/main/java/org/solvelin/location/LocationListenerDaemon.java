package org.solvelin.location;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Runs on its own thread, waking about once per second to hand the provider's last location to
 * each listener whose timer is due.
 */
public class LocationListenerDaemon implements Runnable {
	
	/**
	 * default sleep time in milliseconds between iterations
	 */
	private final long DEFAULT_SLEEP_TIME_MILLIS = 1000;
	
	/** 
	 * List of listeners to which send the location
	 */
	private HashMap listeners;
	
	/**
	 * True means no loop is running. start spawns a thread only while this is true, so repeated
	 * registrations share one thread.
	 */
	private boolean end = true;
	
	private LocationProvider provider;
	
	private Thread daemon = null;
	
	private static Logger logger = Logger.getLogger(LocationListenerDaemon.class);
	
	public LocationListenerDaemon(final LocationProvider provider)
	{
		this.provider = provider;
		this.listeners = new HashMap();
	}
	
	public synchronized void registerListener(final LocationListener listener,
			int interval, int timeout, int maxAge)
	{
		LocationListenerTimer timer = null;
		// An interval of 0 stores a null timer. The listener stays registered and gets state
		// changes, but the loop never sends it locations.
		if (interval != 0)
		{
			timer = new LocationListenerTimer(
					listener, interval, timeout, maxAge, 
					provider.getCurrentTimestamp());
			
			if (logger.isTraceEnabled()){
				logger.trace("Timer " + timer.getListener() + " set to time: " 
						+ (new Date( timer.getScheduledTime())));
			}
		}
		
		// Registering the same listener again replaces its timer.
		listeners.put(listener, timer);
		
		start();
	}
	
	public synchronized void unregisterListener (final LocationListener listener)
	{
		if (listeners.containsKey(listener))
		{
			listeners.remove(listener);
		}

		//if no location listener remains registered
		if (listeners.size() == 0)
		{
			// Dropping the last listener stops the loop at its next check of end.
			end();
		}
	}	
	
	
	/**
	 * Sets the end variable to false and starts the daemon thread.
	 *
	 */
	private void start(){
		if(end){
			end = false;	  
			daemon = new Thread(this);
			// A daemon thread does not keep the JVM alive on its own.
			daemon.setDaemon(true);
			daemon.start();
		}
	}
	
	
	/**
	 * Sets the end variable to true.
	 *
	 */
	private void end(){
		end = true;	
		daemon = null;
	}
	
	protected synchronized void providerStateChanged (int newState)
	{
		// A copy, so a listener may remove itself from inside the callback.
		Iterator it = new ArrayList(listeners.keySet()).iterator();

		while (it.hasNext())
		{
			LocationListener listener = (LocationListener) it.next();
			listener.providerStateChanged(provider, newState);	
		}
		
		//if the provider stops, ends this daemon
		if (newState == LocationProvider.OUT_OF_SERVICE){
			// The loop exits after its current pass. The listeners remain registered.
			end();
		}
		

	}

	public  void run() 
	{
		logger.debug("Started location listener daemon");
		long now;
		
		long lastTimestamp, sleep_time;		

		Location lastLocation;
		lastTimestamp = this.provider.getCurrentTimestamp();
		
		/**
		 * While used because the end variable could change before ending 
		 * its sleep time; then the thread wouldn't had run unnecessarily
		 */
		while(!end && daemon == Thread.currentThread())
		{
			if(!( listeners.isEmpty()))
			{
				now = this.provider.getCurrentTimestamp();
				if (logger.isTraceEnabled()){
					logger.trace("Now: " + now + ", lastTimestamp: " + 
							lastTimestamp);
				}
				
				/**
				 * If the registered listeners' timers should have been set 
				 * previously but it haven't due to a device suspension or 
				 * any other cause, now computes their new times from
				 * the moment they are weekened.*/
				if (Math.abs(now - lastTimestamp) > 5000) synchronized (this) {
					// A jump of more than 5000 ms between passes, forward or backward, reschedules
					// every timer from now instead of firing the missed intervals in a burst.
					Iterator it = listeners.values().iterator();
					while (it.hasNext())
					{
						LocationListenerTimer timer = (LocationListenerTimer) it.next();
						if (timer == null){
							continue;
						}
						timer.setTimerTimes(now);
						if (logger.isTraceEnabled()){
							logger.trace("Timer " + timer.getListener() + " set to time: " 
								+ (new Date( timer.getScheduledTime())));
						}
					}
				}
				
				lastLocation = provider.getLastLocation();
				// A copy, so a listener may remove itself from inside locationUpdated.
				Iterator it;
				synchronized (this) {
					it = new ArrayList(listeners.values()).iterator();
				}
				
				while (it.hasNext())
				{
					LocationListenerTimer timer = 
						(LocationListenerTimer) it.next();
					
					//sends a location only if has a timer
					if (timer != null){
						
						if (logger.isTraceEnabled()){
							logger.trace("Checking timer...");
							logger.trace("Now: " + now + " Timer time:" + 
									timer.getScheduledTime() + " Timeout time: "
									+ timer.getTimeoutTime() + " Fix timestamp: "  
									+ lastLocation.getTimestamp());
							logger.trace("On time: " + timer.isOnTime(now) + 
									" Timeout: " +
									timer.isOutOfDate(now) + " Age: " + 
									(now - lastLocation.getTimestamp()));
						}
						
						// A timer past its timeout still delivers, but an invalid location.
						if (timer.isOnTime(now)){
							// An out-of-date fix is replaced by an invalid one for this listener
							// alone; the provider's own last location is left as it is.
							Location sent = lastLocation;
							if (timer.isOutOfDate(now)){
								if (logger.isDebugEnabled()){	
									logger.debug("Location listener timed out");
								}
								sent = Location.getInvalid();
							}
							/** does not matter the provider binding interval, 
							 * it's checked every time the listener is examined*/
							else{
								// Example: now 10,000 and fix time 7,000 give an age of 3,000 ms.
								// With a maxAge of 2 s (2,000 ms), the location is sent as
								// invalid.
								long age = now - lastLocation.getTimestamp();
								if (age > timer.getMaxAgeMillis() ){
									if (logger.isTraceEnabled()){	
										logger.trace("Last location too old for "
												+ "the location listener");
									}
									sent = Location.getInvalid();
								}
							}
							if (logger.isDebugEnabled()){
								logger.debug("Sending " + 
									(sent.isValid()?"a valid":"an invalid")+ 
									" location to location listener: " +
									timer.getListener().toString());
							}
							timer.getListener().locationUpdated(provider, sent);
							// The next time advances from the previous scheduled time, not from
							// now, so time spent in this loop does not shift the schedule.
							timer.updateTimes();
							
							if (logger.isTraceEnabled()){
								logger.trace("Timer " + timer.getListener() + " set to time: " 
									+ (new Date( timer.getScheduledTime())));
							}
						}
					}


				}
				 // Kept so that the next pass can detect a clock jump.
				 lastTimestamp = now;
				 now = this.provider.getCurrentTimestamp();
				
				 try{
					 sleep_time = DEFAULT_SLEEP_TIME_MILLIS;
					 // wait releases this object's lock during the pause, so register and
					 // unregister calls are not blocked by the loop.
					 synchronized (this) {
						 this.wait(sleep_time);
					 }
				}
				catch (InterruptedException e) {
						// An interruption is only logged and the loop goes on. Only the end flag
						// stops it.
						logger.error("Thread.sleep() interrupted");
				}

			}
		}
		if (logger.isDebugEnabled()){	
			logger.debug("Stopped location listener daemon");
		}
	}
}
