/*
 * Tests the comm layer: line and buffer readers, daemons that report a provider's state from
 * incoming lines, string splitting, parsing of connection strings, and the connection manager
 * replaying a file. Recorder collects what a reader hands on, as lines and as raw bytes, and sets
 * closed when a reader reports its end. The tests poll waitClosed instead of reading the results
 * right after starting a reader. The daemon and manager tests call TestSupport.start first.
 */
package org.solvelin.location.comm;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.SequenceInputStream;
import java.util.Vector;

import org.junit.Test;
import org.solvelin.location.LocationLocator;
import org.solvelin.location.LocationProvider;
import org.solvelin.location.TestSupport;
import org.solvelin.location.utils.StringUtils;

public class StreamsTest {

	/** Records what a reader hands on. */
	static class Recorder implements StreamProcessor, StreamProcessor2 {
		final Vector lines = new Vector();
		final StringBuffer bytes = new StringBuffer();
		/**
		 * volatile, so the polling loop in waitClosed sees a write made on another thread.
		 */
		volatile boolean closed;

		public void processLine(String line) {
			lines.add(line);
		}

		public void processBuffer(byte[] buffer, int nBytes) {
			// Appends the raw bytes with line endings intact, decoded with the platform charset,
			// which is enough for the ASCII input used here.
			bytes.append(new String(buffer, 0, nBytes));
		}

		public void end() {
			closed = true;
		}

		public void outputStreamClosed() {
		}

		public void readerClosed() {
			closed = true;
		}

		/**
		 * Polls every 20 ms for up to 5 s, then fails if no end was reported.
		 */
		void waitClosed() throws InterruptedException {
			long deadline = System.currentTimeMillis() + 5000;
			while (!closed && System.currentTimeMillis() < deadline) {
				Thread.sleep(20);
			}
			assertTrue(closed);
		}
	}

	@Test
	public void readersHandOnLinesAndBuffersAndTellTheEnd() throws Exception {
		Recorder two = new Recorder();
		// BufferedStreamReader2 hands on both forms: lines without their CRLF, and bytes with it.
		// The final "CD", which has no line ending, is still delivered as a line.
		new BufferedStreamReader2(two, new ByteArrayInputStream("AB\r\nCD".getBytes()), null);
		two.waitClosed();
		assertEquals("[AB, CD]", two.lines.toString());
		assertEquals("AB\r\nCD", two.bytes.toString());
		// A blank line after a CRLF, and a CRLF split between two reads.
		Recorder split = new Recorder();
		// The first stream ends with "\r" and the second starts with "\n", so the pair must give
		// one line break, not an extra empty line. The "\r\n\n" in the middle gives exactly one
		// empty line.
		new BufferedStreamReader2(split, new SequenceInputStream(new ByteArrayInputStream("AB\r\n\nCD\r".getBytes()),
			new ByteArrayInputStream("\nEF".getBytes())), null);
		split.waitClosed();
		assertEquals("[AB, , CD, EF]", split.lines.toString());

		Recorder one = new Recorder();
		// The older reader in line mode must also deliver the last line, which has no line ending.
		new BufferedStreamReader(one, new ByteArrayInputStream("AB\nCD".getBytes()), null, BufferedStreamReader.TRIGGER_LINE);
		one.waitClosed();
		assertEquals("[AB, CD]", one.lines.toString());
		Recorder blank = new Recorder();
		// Here too "\r\n\n" must give one blank line, not two.
		new BufferedStreamReader(blank, new ByteArrayInputStream("AB\r\n\nCD".getBytes()), null, BufferedStreamReader.TRIGGER_LINE);
		blank.waitClosed();
		assertEquals("[AB, , CD]", blank.lines.toString());
	}

	@Test
	public void daemonsReportSilenceAndTheEnd() throws Exception {
		TestSupport.start();
		for (int i = 0; i < 2; i++) {
			TestSupport.DrivenProvider provider = new TestSupport.DrivenProvider();
			// The first pass drives StreamProcessorDaemon2 directly. The second wraps a
			// StreamProcessorDaemon in a Recorder that forwards processLine, so both daemon kinds
			// see the same sequence of lines and silences.
			StreamProcessor2 daemon = i == 0
				? (StreamProcessor2) new StreamProcessorDaemon2(provider, 300, 1500) {}
				: new Recorder() {
					final StreamProcessorDaemon d = new StreamProcessorDaemon(provider, 300, 1500) {};

					public void processLine(String line) {
						d.processLine(line);
					}
				};
			// A freshly started daemon makes its provider AVAILABLE.
			TestSupport.waitForState(provider, LocationProvider.AVAILABLE, 2000);
			daemon.processLine("data");
			// With no line after "data", the provider must drop to TEMPORARILY_UNAVAILABLE within
			// 3 s. The next line must bring it back to AVAILABLE, and continued silence must end
			// in OUT_OF_SERVICE within 5 s.
			TestSupport.waitForState(provider, LocationProvider.TEMPORARILY_UNAVAILABLE, 3000);
			daemon.processLine("more");
			TestSupport.waitForState(provider, LocationProvider.AVAILABLE, 1000);
			TestSupport.waitForState(provider, LocationProvider.OUT_OF_SERVICE, 5000);
		}
		// Ended from outside, a daemon reports nothing more: no silence after its end.
		TestSupport.DrivenProvider provider = new TestSupport.DrivenProvider();
		StreamProcessorDaemon2 two = new StreamProcessorDaemon2(provider, 300, 1500) {};
		TestSupport.DrivenProvider other = new TestSupport.DrivenProvider();
		StreamProcessorDaemon one = new StreamProcessorDaemon(other, 300, 1500) {};
		TestSupport.waitForState(provider, LocationProvider.AVAILABLE, 2000);
		TestSupport.waitForState(other, LocationProvider.AVAILABLE, 2000);
		two.end();
		one.end();
		// The 700 ms wait gives any late silence report time to change a state, and the states
		// must still read OUT_OF_SERVICE.
		Thread.sleep(700);
		assertEquals(LocationProvider.OUT_OF_SERVICE, provider.getState());
		assertEquals(LocationProvider.OUT_OF_SERVICE, other.getState());
	}

	@Test
	public void splitKeepsEmptyFieldsAndTheWholeDelimiter() {
		// A trailing empty field is kept, so "a,,b," gives four fields: a, empty, b, empty.
		// String.split with one argument would drop the last one.
		assertEquals(4, StringUtils.splitString("a,,b,", ",").length);
		assertEquals("", StringUtils.splitString("a,,b,", ",")[1]);
		// The three-character delimiter is matched as a whole, leaving "dir/x.nmea" intact.
		String[] parts = StringUtils.splitString("file://dir/x.nmea", "://");
		assertEquals("file", parts[0]);
		assertEquals("dir/x.nmea", parts[1]);
	}

	@Test
	public void fileConnectionSettingsFromAConnectionString() {
		// Settings follow the path, each after a ";" as key=value. file_name takes precedence over
		// the path, so /tmp/y.nmea wins over /tmp/x.nmea.
		ConnectionSettings settings = ConnectionSettingsFactory.getInstance("file:///tmp/x.nmea;delay=250;file_name=/tmp/y.nmea");
		assertTrue(settings instanceof FileConnectionSettings);
		assertEquals(ConnectionManager.MODE_FILE, settings.getMode());
		assertEquals(250, ((FileConnectionSettings) settings).getSimulationDelay());
		assertEquals("/tmp/y.nmea", ((FileConnectionSettings) settings).getFileName());
		// A serial-port string gives null from this factory.
		assertNull(ConnectionSettingsFactory.getInstance("comm://ttyS0;baudrate=4800"));
	}

	@Test
	public void connectionManagerFeedsAndStopsRegisteredProcessors() throws Exception {
		TestSupport.start();
		File file = new File(System.getProperty("user.home"), "lines.txt");
		FileWriter writer = new FileWriter(file);
		for (int i = 0; i < 400; i++) {
			writer.write("line " + i + "\n");
		}
		writer.close();
		ConnectionManager manager = LocationLocator.getConnectionManager();
		String fast = "file://" + file.getPath() + ";delay=5";
		// RECONNECT_NONE, so the replay ends when the file does and the recorder is told it has
		// closed.
		manager.createConnection(fast, ConnectionManager.RECONNECT_NONE, 0, 0);
		Recorder all = new Recorder();
		manager.registerStreamProcessor(all, fast);
		all.waitClosed();
		// One line more than the 400 written is handed on. The written lines keep their order, so
		// index 399 holds the last of them.
		assertEquals(401, all.lines.size());
		assertEquals("line 399", all.lines.get(399));

		// A 300 ms delay slows the replay enough that unregistering happens long before the file
		// ends.
		String slow = "file://" + file.getPath() + ";delay=300";
		manager.createConnection(slow, ConnectionManager.RECONNECT_NONE, 0, 0);
		Recorder some = new Recorder();
		manager.registerStreamProcessor(some, slow);
		while (some.lines.isEmpty()) {
			Thread.sleep(20);
		}
		// Unregistering must report the end to the recorder and stop delivery, so the count stays
		// the same over the next 700 ms and stays below 400.
		manager.unregisterStreamProcessor(some, slow);
		some.waitClosed();
		int seen = some.lines.size();
		Thread.sleep(700);
		assertEquals(seen, some.lines.size());
		assertTrue(seen < 400);
	}
}
