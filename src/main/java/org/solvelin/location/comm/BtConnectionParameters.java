/*
 * Getter and setter pair for a Bluetooth device address string.
 */
package org.solvelin.location.comm;

public interface BtConnectionParameters {

    public String getDeviceAdress();
    
    public void setDeviceAddress(String address);
}
