/*
 * Reports which connection modes the host supports and lists serial ports and Bluetooth devices,
 * caching each list until a refresh is requested. Each native stack, RXTX for serial and Bluecove
 * for Bluetooth, is probed lazily at most once. The outcome is kept in a pair of detected and
 * present flags. Bluetooth discovery is delegated to BluetoothDeviceDiscover. createConnection
 * splits a connection string into a scheme, a target and key-value options, and logs the scheme
 * and target.
 */
package org.solvelin.location.comm;

import gnu.io.CommPortIdentifier;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.LocalDevice;

import org.apache.log4j.Logger;
import org.solvelin.location.utils.StringUtils;

public class CdcConnectionManager implements ConnectionManager {

    private static Logger logger = Logger.getLogger(CdcConnectionManager.class);
    
    /**
     * Cached lists; null means never fetched, so the first call fetches even when refresh is
     * false.
     */
    private String[] spNames = null;
    private BluetoothDevice[] btDevices = null;
    
    /**
     * Detected means the probe has been attempted; present holds whether it succeeded.
     */
    private boolean commStackDetected = false;
    private boolean commStackPresent = false;
    
    private boolean btStackDetected = false;
    private boolean btStackPresent = false;
    
    
    public BluetoothDevice[] getBtDevices(boolean refresh, long timeout) {
        
        // A negative timeout becomes 0, which makes BluetoothDeviceDiscover wait until the inquiry
        // itself completes.
        if (timeout < 0) timeout = 0;
        
        if (refresh || this.btDevices == null) {
            if (isBtStackActive()) {
                BluetoothDeviceDiscover btDiscover = new BluetoothDeviceDiscover();
                this.btDevices = btDiscover.discover(timeout);
            } else {
                // Without an active stack, an empty array is cached, so later calls without
                // refresh skip discovery.
                this.btDevices = new BluetoothDevice[0];
            }
        }
        
        return this.btDevices;
    }
    
    public String[] getSerialPortNames(boolean refresh) {
        
        if (refresh || this.spNames == null) {
            Vector v = new Vector();
            if (isCommStackPresent()) {
                Enumeration portList = CommPortIdentifier.getPortIdentifiers();
                while (portList.hasMoreElements()) {
                    CommPortIdentifier portId = (CommPortIdentifier) portList.nextElement();
                    // Only serial-type ports are kept; other port types are skipped.
                    if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
                        v.add(portId.getName());
                    }
                }
            }
            // The list is cached even when the stack is missing, as an empty array.
            this.spNames = (String[])v.toArray(new String[0]);
        }
        return this.spNames;
    }
    
    public boolean isModeAvailable(int mode) {

        // File and socket modes need no native stack, so they are always reported available;
        // unknown mode values give false.
        if (mode == ConnectionManager.MODE_FILE || mode == ConnectionManager.MODE_SOCKET) {
            return true;
        } else if (mode == ConnectionManager.MODE_SERIAL) {
            return isCommStackPresent();
        } else if (mode == ConnectionManager.MODE_BLUETOOTH) {
            return isBtStackActive();
        } else {
            return false;
        }
    }

    public void createConnection(String connString, int reconnectMode, int timeout_idle, int timeout_dead) {
    
        HashMap p = new HashMap();
        
        String[] params = StringUtils.splitString(connString, ";");
        for (int i=0 ; i<params.length ; i++) {
            if (i == 0) {
                String[] key_value = StringUtils.splitString(params[i], "://");
                if (key_value[0].compareTo("file") == 0) {
                    // URI is a file
                    logger.debug("FILE CONNECTION");
                } else if (key_value[0].compareTo("comm") == 0) {
                    // URI is a connection to a serial port
                    logger.debug("COMM CONNECTION");
                } else if (key_value[0].compareTo("http") == 0) {
                    // URI is a socket (TCP)
                    logger.debug("SOCKET CONNECTION");
                } else if (key_value[0].compareTo("bttspp") == 0) {
                    // URI is a socket (Bluetooth)
                    logger.debug("BLUETOOTH CONNECTION");
                }
                String target = key_value[1];
                logger.debug("Connection target: " + target);
            } else {
                String[] key_value = StringUtils.splitString(params[i], "=");
                p.put(key_value[0], key_value[1]);
            }
        }
    }
    
    public void registerStreamProcessor(StreamProcessor2 processor, String connString) {
    }
    
    public void unregisterStreamProcessor(StreamProcessor2 processor, String connection) {
    }
    
    
    private boolean isCommStackPresent() {
        
        if (!this.commStackDetected) {
            try {
                // The flag is set before the probe, so a failing probe is not retried. Catching
                // Throwable also covers linkage errors raised when the native library or its
                // classes are absent.
                this.commStackDetected = true;
                CommPortIdentifier.getPortIdentifiers();
                this.commStackPresent = true;
            } catch (Throwable e) {
                logger.warn("RXTX native library not found");
            }
        }
        return this.commStackPresent;
    }
    
    private boolean isBtStackPresent() {
        
        if (!this.btStackDetected) {
            try {
                this.btStackDetected = true;
                LocalDevice.getProperty("bluetooth.api.version");
                this.btStackPresent = true;
            } catch (Throwable e) {
                logger.warn("Bluecove native library not found");
            }
        }
        return this.btStackPresent;
    }

    /**
     * Unlike presence, this is rechecked on every call, because getLocalDevice can fail with
     * BluetoothStateException even when the library loads.
     */
    private boolean isBtStackActive() {
        if (isBtStackPresent()) {
            try {
                LocalDevice.getLocalDevice();
                return true;
    
            } catch (UnsatisfiedLinkError e) {
                logger.warn("Bluecove native library not found.");
                return false;
                
            } catch (BluetoothStateException e) {
                logger.warn("Bluetooth local device not present.");
                return false;
            }
        }
        return false;
    }
}
