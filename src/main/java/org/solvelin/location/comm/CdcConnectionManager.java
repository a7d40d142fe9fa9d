package org.solvelin.location.comm;

import gnu.io.CommPortIdentifier;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.LocalDevice;

import org.apache.log4j.Logger;
import org.solvelin.location.utils.StringUtils;

/**
 * Connection manager for the CDC environment.
 * 
 */
public class CdcConnectionManager implements ConnectionManager {
    
    private static Logger logger = Logger.getLogger(CdcConnectionManager.class);

	/**
	 * Cached list of serial port names
	 */
	private String[] spNames = null;

	/**
	 * Cached list of bluetooth devices
	 */
	private BluetoothDevice[] btDevices = null;

	/**
	 * Settings of the connections created, by connection string
	 */
	private final HashMap connections = new HashMap();

	/**
	 * Readers feeding the registered stream processors: by connection string, a map from
	 * processor to reader
	 */
	private final HashMap readers = new HashMap();

	/**
	 * The Detected flags record that a probe has run; the Present flags hold its result. Each
	 * probe runs at most once per instance.
	 */
	private boolean commStackDetected = false;

	private boolean commStackPresent = false;

	private boolean btStackDetected = false;

	private boolean btStackPresent = false;

	/**
	 * This method queries the bluetooth stack to retrieve the list of the discovered bluetooth devices
	 * 
	 * @param refresh Force update of the cached device list
	 * @param timeout Maximum time to spend on the searching in millis
	 * @return The discovered bluetooth devices, empty if the bluetooth stack is not active
	 */
	public BluetoothDevice[] getBtDevices(boolean refresh, long timeout) {
		// Negative timeouts are treated as 0.
		if (timeout < 0) {
			timeout = 0;
		}

		// The cached list is reused unless refresh is set. Without an active stack the cache
		// becomes an empty array, not null, so later calls skip probing.
		if (refresh || btDevices == null) {
		    if (isBtStackActive()) {
    			BluetoothDeviceDiscover btDiscover = new BluetoothDeviceDiscover();
    			btDevices = btDiscover.discover(timeout);
		    } else {
		        // Create an empty array
		        btDevices = new BluetoothDevice[0];
		    }
		}
		return btDevices;
	}

	/**
	 * This method returns an array with the names of the available serial ports
	 * 
	 * @param refresh Force update of availableSerialPorts list
	 * @return An String array with the available serial ports
	 */
	public String[] getSerialPortNames(boolean refresh) {
		// Only PORT_SERIAL identifiers are kept. Without RXTX the cache is an empty array.
		if (refresh || spNames == null) {
			Vector v = new Vector();

			if (isCommStackPresent()) {

				// Get port identifiers
				Enumeration portList = CommPortIdentifier.getPortIdentifiers();
				CommPortIdentifier portId;
				while (portList.hasMoreElements()) {
					portId = (CommPortIdentifier) portList.nextElement();
					if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
						v.add(portId.getName());
					}
				}
			}

			spNames = (String[]) v.toArray(new String[0]);
		}

		return spNames;
	}

	/* (non-Javadoc)
     * @see org.solvelin.location.comm.ConnectionManager#isModeAvailable(int)
     */
    public boolean isModeAvailable(int mode) {
        // Mode numbers follow ConnectionSettings: 0 file, 1 serial, 2 socket, 3 bluetooth. Any
        // other value gives false.
        if ( mode == 0 ||
                mode == 2) {
            // File or socket
            return true;
        } else if (mode == 1) {
            // Serial
            return isCommStackPresent();
        } else if (mode == 3) {
            // Bluetooth
            return isBtStackActive();
        } else {
            return false;
        }
    }

    
    /* (non-Javadoc)
     * @see org.solvelin.location.comm.ConnectionManager#createConnection(java.lang.String, int, int, int)
     */
    public void createConnection(String connString, int connectMode, int deviceMode, int daemonMode) {

        HashMap p = new HashMap();
        
        String [] params = StringUtils.splitString(connString, ";");

        for (int i = 0 ; i < params.length ; i++) {
            
            if ( i == 0 ) {
                //The first token represents the physical connection type 
                String [] key_value = StringUtils.splitString(params[i], "://");
                if (key_value.length < 2) {
                    logger.warn("Connection not supported: " + connString);
                    return;
                }
                if (key_value[0].compareTo("file") == 0) {
                    logger.debug("FILE CONNECTION");
                } else if (key_value[0].compareTo("comm") == 0) {
                    logger.debug("COMM CONNECTION");
                } else if (key_value[0].compareTo("http") == 0) {
                    logger.debug("SOCKET CONNECTION");
                } else if (key_value[0].compareTo("bttspp") == 0) {
                    logger.debug("BLUETOOTH CONNECTION");
                }
                
                String target = key_value[1];
                logger.debug("Connection target: " + target);
                
            } else {
                //The rest of tokens represents connection specific parameters
                String [] key_value = StringUtils.splitString(params[i], "=");
                if (key_value.length < 2) {
                    logger.warn("Connection not supported: " + connString);
                    return;
                }
                p.put(key_value[0], key_value[1]);
            }
        }

        ConnectionSettings settings = ConnectionSettingsFactory.getInstance(connString);
        if (settings == null) {
            logger.warn("Connection not supported: " + connString);
            return;
        }
        synchronized (connections) {
            if (!connections.containsKey(connString)) {
                connections.put(connString, settings);
            }
        }
    }

    
    /* (non-Javadoc)
     * @see org.solvelin.location.comm.ConnectionManager#registerStreamProcessor(org.solvelin.location.comm.StreamProcessor2, java.lang.String)
     */
    public void registerStreamProcessor(StreamProcessor2 processor, String connection) {
        ConnectionSettings settings;
        synchronized (connections) {
            settings = (ConnectionSettings) connections.get(connection);
        }
        if (!(settings instanceof FileConnectionSettings)) {
            logger.error("No file connection created for: " + connection);
            return;
        }
        final FileConnectionSettings file = (FileConnectionSettings) settings;
        try {
            // Each read waits the simulation delay first, as a device sends its data in time.
            InputStream in = new FilterInputStream(new FileInputStream(file.getFileName())) {
                public int read(byte[] b, int off, int len) throws IOException {
                    try {
                        Thread.sleep(file.getSimulationDelay());
                    } catch (InterruptedException e) {
                        throw new InterruptedIOException("Interrupted");
                    }
                    return super.read(b, off, len);
                }
            };
            synchronized (connections) {
                HashMap processors = (HashMap) readers.get(connection);
                if (processors == null) {
                    processors = new HashMap();
                    readers.put(connection, processors);
                }
                processors.put(processor, new BufferedStreamReader2(processor, in, null));
            }
        } catch (FileNotFoundException e) {
            logger.error("File not found: " + file.getFileName());
        }
    }

    
    /* (non-Javadoc)
     * @see org.solvelin.location.comm.ConnectionManager#unregisterStreamProcessor(org.solvelin.location.comm.StreamProcessor2, java.lang.String)
     */
    public void unregisterStreamProcessor(StreamProcessor2 processor, String connection) {
        BufferedStreamReader2 reader = null;
        synchronized (connections) {
            HashMap processors = (HashMap) readers.get(connection);
            if (processors != null) {
                reader = (BufferedStreamReader2) processors.remove(processor);
            }
        }
        if (reader != null) {
            reader.end();
        }
    }
	

	/**
	 * This method returns true if the RXTX native library is found
	 * 
	 * @return true if the RXTX native library is found
	 */
	private boolean isCommStackPresent() {
		if (!commStackDetected) {
			try {
				// Check for a RXTX method
				commStackDetected = true;
				CommPortIdentifier.getPortIdentifiers();
				commStackPresent = true;
			} catch (Throwable e) {
			    logger.warn("RXTX native library not found");
			}
		}
		return commStackPresent;
	}

	/**
	 * This method returns true if the Bluecove native library is found, but does not check if there is a bluetooth
	 * device present
	 * 
	 * @return true if the Bluecove native library is found
	 */
	private boolean isBtStackPresent() {
		if (!btStackDetected) {
			try {
				// Check for a Bluecove method
				btStackDetected = true;
				LocalDevice.getProperty("bluetooth.api.version");
				btStackPresent = true;
			} catch (Throwable e) {
			    logger.warn("Bluecove native library not found");
			}
		}
		return btStackPresent;
	}

    /**
     * This method returns true if the Bluecove native library is found and there is a bluetooth device present.
     * 
     * @return true if the bluetooth stack is usable
     */
	private boolean isBtStackActive() {
		// Not cached: each call asks for the local device again. BluetoothStateException means the
		// library loaded but no adapter is usable.
		if (isBtStackPresent()) {
			try {
			    LocalDevice.getLocalDevice();
			    return true;
			} catch (java.lang.UnsatisfiedLinkError e) {
				// Bluecove native library not found
			    logger.warn("Bluecove native library not found.");
				return false;
			} catch (BluetoothStateException e) {
				// There is no Bluetooth device available
			    logger.warn("Bluetooth local device not present.");
				return false;
			}
		} else {
			return false;
		}
	}

}
