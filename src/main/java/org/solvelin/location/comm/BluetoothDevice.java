package org.solvelin.location.comm;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.RemoteDevice;

/**
 * A Bluetooth device found by BluetoothDeviceDiscover.
 */
public class BluetoothDevice {

	private final RemoteDevice remoteDevice;

	public BluetoothDevice(RemoteDevice remoteDevice, DeviceClass deviceClass) {
		this.remoteDevice = remoteDevice;
	}

	/**
	 * @return the 12 hexadecimal digits of the device address, as btspp URLs take it
	 */
	public String getAddress() {
		return remoteDevice.getBluetoothAddress();
	}

	public String toString() {
		return getAddress();
	}
}
