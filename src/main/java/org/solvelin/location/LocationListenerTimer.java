package org.solvelin.location;

/**
 * Holds the times associated to a LocationListener
 */
public class LocationListenerTimer {
	
	private LocationListener listener;
	
	private long interval;
	
	private long timeout;
	
	private long maxAge;
	
	private long scheduledTime;
	
	private long timeoutTime;
		
	
	public LocationListenerTimer (final LocationListener listener, 
			final int interval, final int timeout, final int maxAge,
			final long initTime)
	{

		this.listener = listener;
		// Seconds become milliseconds in int arithmetic before widening, so values above 2,147,483
		// s wrap. For example, 5 gives 5000.
		this.interval = interval*1000;
		this.timeout = timeout*1000;
		this.maxAge = maxAge*1000;
		// The first delivery is due immediately at initTime, and the timeout counts from there.
		scheduledTime = initTime;
		timeoutTime = scheduledTime + this.timeout;
	}

	public LocationListenerTimer (final LocationListener listener, 
			final int interval, final int timeout, final int maxAge)
	{
		this(listener, interval, timeout, maxAge, System.currentTimeMillis());
	}
	

	/**
	 * Queries if a certain time corresponds to a binding interval
	 * @param time time to examine if corresponds to a binding interval
	 * @return true if the time corresponds to a binding interval, false otherwise
	 */
	public boolean isOnTime (final long time)
	{		
		// Due once time reaches scheduledTime, inclusive. isOutOfDate instead requires time
		// strictly after timeoutTime.
		return (time >= scheduledTime);
	}
	
	/**
	 * Queries if a certain time is posterior to a timeout
	 * @param time time to examine if corresponds to an expired timeout
	 * @return true if the time corresponds to a expired timeout, false otherwise
	 */
	public boolean isOutOfDate (final long time)
	{
		return (time > timeoutTime);
	}
	
	/**
	 * @return the listener
	 */
	public LocationListener getListener() {
		return listener;
	}

	/** 
	 * Sets the listener times with the consecutive interval and timeout set
	 */
	public void updateTimes(){
		scheduledTime += interval;
		timeoutTime = scheduledTime + timeout;
	}
	
	
	public void setTimerTimes(final long time){
		// Restarts the schedule one interval after the given time. For example, time 100,000 with
		// a 5,000 ms interval gives 105,000, with the timeout counted from that.
		scheduledTime = time + interval;
		timeoutTime = scheduledTime + timeout;		
	}
	
	/**
	 * @return the scheduledTime
	 */
	public long getScheduledTime() {
		return scheduledTime;
	}

	/**
	 * @return the maxAgeMillis
	 */
	public long getMaxAgeMillis() {
		return maxAge;
	}

	
	/**
	 * @return the timeoutTime
	 */
	public long getTimeoutTime() {
		return timeoutTime;
	}

	
	
	
}
