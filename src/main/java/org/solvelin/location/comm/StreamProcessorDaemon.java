package org.solvelin.location.comm;

import org.apache.log4j.Logger;
import org.solvelin.location.LocationBackendListener;
import org.solvelin.location.LocationException;
import org.solvelin.location.LocationProvider;

/**
 * Abstract class to implement a StreamProcessor intended to be used as a service daemon that processes a new stream of
 * incoming data. Apart from the <code>processLine()</code> method, this class provides the following functionalities:
 * <ul>
 * <li>Watchdog to check the reception of data</li>
 * <li>Notify a reconnecting state in case of no data reception</li>
 * <li>Pass the connection notifications to the <code>LocationBackendListener</code></li>
 * </ul>
 * 
 * 
 */
public abstract class StreamProcessorDaemon implements Runnable, StreamProcessor {

	private static final long DEFAULT_SLEEP_TIME_MILLIS_1 = 3000;

	private static final long DEFAULT_SLEEP_TIME_MILLIS_2 = 15000;

	private static Logger logger = Logger.getLogger(StreamProcessorDaemon.class);

	/**
	 * Listener that is notified of service connection/disconnection events
	 */
	protected final LocationBackendListener listener;

	/**
	 * Time to wait for stream activity detection in millis
	 */
	private final long sleep_time_1;

	/**
	 * Time to wait for stream activity confirmation after no activity is received in millis
	 */
	private final long sleep_time_2;

	private Thread daemon = null;

	private volatile boolean end = false;

	private volatile boolean running = false;

	private volatile boolean received = false;

	/**
	 * The watchdog thread starts here, and run() uses only the listener and sleep times set above.
	 * A sleep time of 0 makes wait() block until data arrives.
	 */
	protected StreamProcessorDaemon(LocationBackendListener listener, long sleep_time_1, long sleep_time_2)
			throws LocationException {
		if (listener == null) {
			throw new NullPointerException("Listener can't be null");
		}

		if (sleep_time_1 < 0 || sleep_time_2 < 0) {
			throw new IllegalArgumentException("Sleep time can't be negative");
		}

		this.listener = listener;
		// Set sleep times
		this.sleep_time_1 = sleep_time_1;
		this.sleep_time_2 = sleep_time_2;
		daemon = new Thread(this);
		daemon.setDaemon(true);
		daemon.start();
	}

	protected StreamProcessorDaemon(LocationBackendListener listener) throws LocationException {
		this(listener, DEFAULT_SLEEP_TIME_MILLIS_1, DEFAULT_SLEEP_TIME_MILLIS_2);
	}

	/**
	 * Only the first call sets the flag and reports state 3; later calls return at once.
	 */
	public void end() {
		synchronized (this) {
			if (end) {
				return;
			}
			end = true;
		}
		// Closing
		listener.updateState(LocationProvider.OUT_OF_SERVICE);
	}

	/**
	 * State 1 on start, 2 after sleep_time_1 without data, back to 1 if data comes within
	 * sleep_time_2, else 3 and stop. With the defaults, silence gives state 2 after 3 s and state
	 * 3 about 15 s later.
	 */
	public final void run() {
		// Do not allow multiple runnings
		synchronized (this) {
			if (running) {
				return;
			}
			running = true;
			// A reader that ends before this thread starts must not be reported AVAILABLE after
			// it.
			if (end) {
				return;
			}
			listener.updateState(LocationProvider.AVAILABLE);
		}

		while (!end) {
			try {
				synchronized (this) {
					// processLine and processBuffer notify here, so the wait ends early when data
					// arrives.
					// Only data that comes during this wait counts for it.
					received = false;
					wait(sleep_time_1);
				}
			} catch (InterruptedException e) {
				logger.error("Wait interrupted");
			}

			// Once ended, from outside too, the daemon reports nothing more.
			if (!received && !end) {
				synchronized (this) {
					received = false;
				}
				// Reconnecting
				listener.updateState(LocationProvider.TEMPORARILY_UNAVAILABLE);
				try {
					synchronized (this) {
						wait(sleep_time_2);
					}
				} catch (InterruptedException e) {
					logger.error("Thread.sleep() interrupted");
				}

				// Check again for connection
				if (!received) {
					// Close connection
					end();
				} else if (!end) {
					listener.updateState(LocationProvider.AVAILABLE);
				}

				synchronized (this) {
					received = false;
				}
			}
		}
	}

	/**
	 * Any line or buffer marks data as received and wakes the watchdog.
	 */
	public void processLine(String sentence) {
		synchronized (this) {
			received = true;
			notify();
		}
		if (logger.isTraceEnabled()) {
			logger.trace("Received new line of data:");
			logger.trace(sentence);
		}

	}

	public void processBuffer(byte[] buffer, int nBytes) {
		synchronized (this) {
			received = true;
			notify();
		}
		if (logger.isTraceEnabled()) {
			logger.trace("Received new buffer of data:");
			logger.trace(new String(buffer, 0, nBytes));
		}

	}

}
