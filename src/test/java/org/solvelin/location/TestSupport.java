package org.solvelin.location;

import java.io.File;

/**
 * Starts the libraries as a host does, and gives the tests a provider whose backend they drive.
 */
public class TestSupport {

	private static boolean started;

	static {
		// A home of its own for each test JVM (each test class), inside the one surefire sets.
		try {
			File base = new File(System.getProperty("user.home"));
			base.mkdirs();
			System.setProperty("user.home", java.nio.file.Files.createTempDirectory(base.toPath(), "run").toString());
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static boolean bluetooth;

	/**
	 * Starts BlueCove's emulator (bluecove.stack=emulator is set for the tests) and gives this
	 * thread, and every thread without a stack of its own, an emulated local device.
	 */
	public static synchronized void startBluetooth() throws Exception {
		if (!bluetooth) {
			com.intel.bluetooth.EmulatorTestsHelper.startInProcessServer();
			com.intel.bluetooth.EmulatorTestsHelper.useThreadLocalEmulator();
			com.intel.bluetooth.BlueCoveImpl.setDefaultThreadBluetoothStackID(
				com.intel.bluetooth.BlueCoveImpl.getThreadBluetoothStackID());
			bluetooth = true;
		}
	}

	/**
	 * Starts an emulated Bluetooth GPS device, on a stack of its own, serving the file.
	 * 
	 * @return its address
	 */
	public static String startGpsDevice(String file, int chunkSize, long delayMillis) throws Exception {
		startBluetooth();
		org.solvelin.stubs.BluetoothGpsDevice device = new org.solvelin.stubs.BluetoothGpsDevice(file, chunkSize, delayMillis);
		com.intel.bluetooth.EmulatorTestsHelper.runNewEmulatorStack(device);
		String address = device.waitForAddress(10000);
		org.junit.Assert.assertNotNull(address);
		return address;
	}

	public static synchronized CdcLocationProviderManager start() {
		if (!started) {
			CdcLocationLibrary cdc = new CdcLocationLibrary();
			LocationLibrary library = new LocationLibrary();
			cdc.initialize();
			library.initialize();
			cdc.postInitialize();
			library.postInitialize();
			started = true;
		}
		return (CdcLocationProviderManager) LocationLocator.getLocationProviderManager();
	}

	/**
	 * A provider whose fixes the test hands in through updateLocation.
	 */
	public static class DrivenProvider extends AbstractLocationProvider {
		public int starts;

		public int getLocationMethod() {
			return Location.MTE_SATELLITE | Location.MTY_TERMINALBASED | Location.MTA_UNASSISTED;
		}

		protected void startBackend() {
			starts++;
		}

		protected void stopBackend() {
		}
	}

	/**
	 * The path of a file among the test resources.
	 */
	public static String resource(String name) throws Exception {
		return new File(TestSupport.class.getResource("/" + name).toURI()).getPath();
	}

	/**
	 * Waits until the provider reports the state, at most the given time.
	 */
	public static void waitForState(LocationProvider provider, int state, long timeoutMillis) throws InterruptedException {
		long deadline = System.currentTimeMillis() + timeoutMillis;
		while (provider.getState() != state && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
		}
		org.junit.Assert.assertEquals(state, provider.getState());
	}

	/**
	 * A free TCP port on the loopback interface.
	 */
	public static int freePort() throws Exception {
		java.net.ServerSocket socket = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}

	/**
	 * A socat pseudo-terminal pair: the device's end is returned, the program's end is linked
	 * at the given path.
	 */
	public static Process ptyPair(File device, File program) throws Exception {
		Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + device.getPath(),
			"pty,raw,echo=0,link=" + program.getPath()).start();
		long deadline = System.currentTimeMillis() + 5000;
		while (!(device.exists() && program.exists()) && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
		}
		org.junit.Assert.assertTrue(program.exists());
		return socat;
	}

	/**
	 * The WiFi observation a fix was made from.
	 */
	public static String wifiInfo(Location location) {
		return location.extraInfo_WIFI;
	}

	public static Location fix(double lat, double lon, long timestamp) {
		ExtensibleLocation location = new ExtensibleLocation();
		location.setQualifiedCoordinates(new QualifiedCoordinates(lat, lon, 0f, 5f, 5f));
		location.setTimeStamp(timestamp);
		location.setValidity(true);
		return location;
	}
}
