package org.solvelin.location.comm;

/**
 * Operations for creating connections, registering processors and listing serial ports and
 * Bluetooth devices.
 */
public interface ConnectionManager {

    /**
     * Mode codes accepted by isModeAvailable.
     */
    public static final int MODE_FILE = 0;
    public static final int MODE_SERIAL = 1;
    public static final int MODE_SOCKET = 2;
    public static final int MODE_BLUETOOTH = 3;

    /**
     * Reconnect policies passed to createConnection.
     */
    public static final int RECONNECT_NONE = 0;
    public static final int RECONNECT_ONCE = 1;
    public static final int RECONNECT_ALWAYS = 2;

    /**
     * Connection state codes.
     */
    public static final int STATE_STOPPED = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_IDLE = 2;
    public static final int STATE_RECONNECT = 3;
    public static final int STATE_DEAD = 4;

    /**
     * Zero timeout; for getBtDevices this means no time limit.
     */
    public static final int DEFAULT_TIMEOUT = 0;

    
    
    /**
     * Creates a new connection, or reuses an existing one.
     * 
     * @param connString connection string
     * @param reconnectMode reconnection policy in case the connection is lost. Use one of:
     * <ul>
     * <li>RECONNECT_NONE - Don't try to reconnect</li>
     * <li>RECONNECT_ONCE - Try to reconnect once when connection in lost (after timeoutIdle)</li>
     * <li>RECONNECT_ALWAYS - Continuosly try to reconnect until service is stopped or unregistered.</li>
     * </ul>
     * Only used for serial ports, socket and bluetooth connections.
     * @param timeoutIdle time in seconds before trying to reconnect. Only used for serial ports, socket and bluetooth connections.
     * @param timeoutDead time in seconds before trying the known the connection is dead. Only used for serial ports, socket and bluetooth connections.
     */
    public void createConnection(String connString, int reconnectMode, int timeoutIdle, int timeoutDead);


    /**
     * Registers a new processor with the connection manager. This is necessary to begin receiving data through provider.
     * 
     * @param processor
     * @param connString
     */
    public void registerStreamProcessor(StreamProcessor2 processor, String connString);


    /**
     * Unregisters a processor from the connection manager. This is necessary to stop receiving data through provider.
     * 
     * @param processor
     * @param connString
     */
    public void unregisterStreamProcessor(StreamProcessor2 processor, String connString);


    /**
     * Returns if a mode is available in the operating system.
     * 
     * @param mode one of:
     * <ul><li>MODE_FILE
     * <li>MODE_SERIAL
     * <li>MODE_SOCKET
     * <li>MODE_BLUETOOTH
     * </ul>
     */
    public boolean isModeAvailable(int mode);


    /**
     * Returns an array with the names of the available serial ports in the operating system.
     * 
     * @param refresh <code>true</code> forces to get the available serial ports list from the operating system 
     * ignoring a once cached list.
     * @return an array of strings with the names of the available serial ports in the system
     */
    public String[] getSerialPortNames(boolean refresh);


    /**
     * Returns an array with all of the remote Bluetooth devices found in a discovery process.
     * 
     * @param refresh <code>true</code> forces a new discovery process ignoring a once cached list.
     * @param timeout the duration in milliseconds to discover the devices. If it is 0 then it will last indefinitely.
     * @return list of discovered devices. If no device discovered then an empty array is returned.
     */
    public BluetoothDevice[] getBtDevices(boolean refresh, long timeout);

}
