package org.solvelin.location.comm;

import org.apache.log4j.Logger;
import org.solvelin.location.LocationBackendListener;
import org.solvelin.location.LocationException;

/**
 * Abstract class to implement a WifiProcessor intended to be used as a service daemon that processes the
 * access points observed by a WifiReader. Like StreamProcessorDaemon2, it provides:
 * <ul>
 * <li>Watchdog to check the reception of data</li>
 * <li>Notify a reconnecting state in case of no data reception</li>
 * <li>Pass the connection notifications to the <code>LocationBackendListener</code></li>
 * </ul>
 */
public abstract class WifiProcessorDaemon implements Runnable, WifiProcessor {

	private static Logger logger = Logger.getLogger(WifiProcessorDaemon.class);

	/**
	 * Listener that is notified of service connection/disconnection events
	 */
	protected final LocationBackendListener listener;

	/**
	 * Time to wait for data in millis, then time to wait for it to come back
	 */
	private final long sleep_time_1;

	private final long sleep_time_2;

	private volatile boolean end = false;

	private volatile boolean received = false;

	protected WifiProcessorDaemon(LocationBackendListener listener, long sleep_time_1, long sleep_time_2)
			throws LocationException {
		if (listener == null) {
			throw new NullPointerException("Listener can't be null");
		}
		if (sleep_time_1 < 0 || sleep_time_2 < 0) {
			throw new IllegalArgumentException("Sleep time can't be negative");
		}
		this.listener = listener;
		this.sleep_time_1 = sleep_time_1;
		this.sleep_time_2 = sleep_time_2;
		Thread daemon = new Thread(this);
		daemon.setDaemon(true);
		daemon.start();
	}

	/**
	 * Only the first call reports OUT_OF_SERVICE.
	 */
	public void end() {
		synchronized (this) {
			if (end) {
				return;
			}
			end = true;
			notify();
		}
		listener.updateState(3);
	}

	/**
	 * AVAILABLE on start, TEMPORARILY_UNAVAILABLE after sleep_time_1 without data, back to
	 * AVAILABLE if data comes within sleep_time_2, else OUT_OF_SERVICE.
	 */
	public final void run() {
		// A reader that ends before this thread starts must not be reported AVAILABLE after it.
		synchronized (this) {
			if (end) {
				return;
			}
			listener.updateState(1);
		}
		while (!end) {
			try {
				synchronized (this) {
					received = false;
					wait(sleep_time_1);
				}
				if (!received && !end) {
					listener.updateState(2);
					synchronized (this) {
						wait(sleep_time_2);
					}
					if (end) {
						return;
					}
					if (received) {
						listener.updateState(1);
					} else {
						end();
					}
				}
			} catch (InterruptedException e) {
				logger.error("Wait interrupted");
			}
		}
	}

	/**
	 * Marks data as received; subclasses turn the observation into a location.
	 */
	public void processLine(double latitude, double longitude, String ssid) {
		synchronized (this) {
			received = true;
			notify();
		}
	}

	/**
	 * The end of the reader ends the daemon.
	 */
	public void readerClosed() {
		end();
	}
}
