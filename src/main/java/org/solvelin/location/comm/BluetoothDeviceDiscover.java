/*
 * Runs one Bluetooth general inquiry on a worker thread and blocks the caller until the inquiry
 * completes, fails to start or the timeout passes. The worker gets the local device's discovery
 * agent and starts the inquiry with the inner listener, which adds each found device to a shared
 * vector. Inquiry completion and each start-up error call finish, which wakes the waiting caller
 * through a shared monitor. An instance serves one discover call; once its worker has run, a
 * further call throws.
 */
package org.solvelin.location.comm;

import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;

import org.apache.log4j.Logger;

public class BluetoothDeviceDiscover {

	private final class BluetoothHelper implements DiscoveryListener {
		public void deviceDiscovered(RemoteDevice btDevice, DeviceClass cod) {
			BluetoothDevice dev = new BluetoothDevice(btDevice, cod);
			devices.add(dev);
		}
		
		public void inquiryCompleted(int discType) {
			finish();
		}
		
		public void servicesDiscovered(int transID, ServiceRecord[] servRecord) {
			
		}
		
		public void serviceSearchCompleted(int transID, int respCode) {
			
		}
	}

	private final Vector devices = new Vector(); 
	private DiscoveryAgent discoveryAgent;
	private BluetoothHelper helper = new BluetoothHelper();
	/**
	 * Set by the worker as its first step, which is what makes a repeated discover throw.
	 */
	private volatile boolean ran = false;
	private final Runnable runner = new Runnable() {
		public void run() {
			ran = true;

			LocalDevice localDevice;
			try {
				localDevice = LocalDevice.getLocalDevice();
			} catch (BluetoothStateException e) {
				logger.error("BluetoothDeviceDiscover runner 1:" + e.getMessage());
				finish();
				return;
			}
			
			 discoveryAgent = localDevice.getDiscoveryAgent();
			
			int accessCode = DiscoveryAgent.GIAC;

			try {
				discoveryAgent.startInquiry(accessCode, helper);
			} catch (BluetoothStateException e) {
				logger.error("BluetoothDeviceDiscover runner 2:" + e.getMessage());
				finish();
			}
		}
	};

	private final Object waiter = new Object();
	/**
	 * Guarded by waiter; records that finish already ran, so discover skips waiting for a notify
	 * that has already happened.
	 */
	private boolean done = false;
	private static Logger logger = Logger.getLogger(BluetoothDeviceDiscover.class);
	
	
	/**
	 * 
	 * @param timeout
	 * @return <code>array</code> of the discovered <code>BluetoothDevices</code>
	 */
	public BluetoothDevice[] discover(long timeout) {

		if (ran) {
			throw new RuntimeException("Invalid state... already started lookup.");
		}

		final Thread thread = new Thread(runner);

		thread.start();

		synchronized (waiter) {
			try {
				if (!done)
					waiter.wait(timeout);
				// With timeout 0 the wait lasts until finish; otherwise a still-running inquiry is
				// cancelled at the deadline. The agent is still null if the worker never got that
				// far.
				if (timeout != 0 && discoveryAgent != null)
					discoveryAgent.cancelInquiry(helper);
				
			} catch (InterruptedException e) {
				logger.error("BluetoothDeviceDiscover.discover was interrupted: " + e.getMessage());
			}
		}

		// Returns whatever was collected so far, possibly an empty array.
		return (BluetoothDevice[])devices.toArray(new BluetoothDevice[0]);
	}

	private void finish() {
		synchronized (waiter) {
			done = true;
			waiter.notify();
		}
	}

}
