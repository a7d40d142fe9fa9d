package org.solvelin.location.comm;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

/**
 * Same reading loop as BufferedStreamReader, but it also tells a StreamProcessor2 when the output
 * stream fails and when the reader closes.
 */
public class BufferedStreamReader2 implements Runnable {

	private static Logger logger = Logger.getLogger(BufferedStreamReader2.class);
	
	private static final int LF = 10;

	private static final int CR = 13;

	public static final int DEFAULT_BUFFER_SIZE = 1024;

	public static final int TRIGGER_LINE = 1;

	public static final int TRIGGER_BUFFER = 2;

	public static final int TRIGGER_BOTH = 3;

	private static final int LINE_SIZE = 256;

	private final InputStream is;

	private OutputStream os;

	private final StreamProcessor2 processor;

	private final int bufferSize;

	private Thread reader = null;

	private volatile boolean end = false;

	private volatile boolean running = false;

	private boolean parityError = false;

	private boolean triggerLine = false;

	private boolean triggerBuffer = false;

	/**
	 * Starts a daemon reader thread immediately. Any triggers value other than LINE or BUFFER
	 * enables both triggers.
	 */
	public BufferedStreamReader2(StreamProcessor2 processor, InputStream is, OutputStream os, int triggers, int bufferSize) {
		this.is = is;
		this.os = os;
		this.processor = processor;
		this.bufferSize = bufferSize;
		switch (triggers) {
		case TRIGGER_LINE:
			triggerLine = true;
			break;
		case TRIGGER_BUFFER:
			triggerBuffer = true;
			break;
		default:
			triggerLine = true;
			triggerBuffer = true;
		}

		this.reader = new Thread(this);
		this.reader.setDaemon(true);
		this.reader.start();
	}

	public BufferedStreamReader2(StreamProcessor2 processor, InputStream is, OutputStream os, int triggers) {
		this(processor, is, os, triggers, DEFAULT_BUFFER_SIZE);
	}

	public BufferedStreamReader2(StreamProcessor2 processor, InputStream is, OutputStream os) {
		this(processor, is, os, TRIGGER_BOTH, DEFAULT_BUFFER_SIZE);
	}

	/**
	 * Sets the stop flag and waits up to 3 seconds for run to notify. If the thread is still alive
	 * after that, it is interrupted.
	 */
	public void end() {
		synchronized (this) {
			if (end) return;
			end = true;
			try {
				wait(3000);
			} catch (InterruptedException ex) {
			}
		}

		if (reader.isAlive()) reader.interrupt();
	}

	/**
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		synchronized (this) {
			if (running) return;
			running = true;
		}

		int n = 0;
		boolean eof = false;
		byte[] buffer = new byte[bufferSize];

		ByteArrayOutputStream lineBuffer = new ByteArrayOutputStream(LINE_SIZE);
		int offset = 0;

		byte b;

		while (!eof && !end) {
			try {
				n = is.read(buffer);
			} catch (IOException ioe) {
				// An IOException with the message "Parity error", ignoring case, keeps the loop
				// going. Any other one ends it.
				if (!"Parity error".equalsIgnoreCase(ioe.getMessage())) {
					logger.error("Thrown IOException while reading Input Stream: " + ioe.getMessage());
					n = 0;
					synchronized (this) {
						if (!end)
							end = true;
					}
				} else {
					parityError = true;
					// Counts the leading positive bytes, relying on the buffer being zeroed after
					// reads once a parity error has been seen.
					for (n = 0; n < bufferSize; n++) {
						if (buffer[n] <= 0) break;
					}
				}
			}

			if (n < 0) {
				// End of stream; the pending data is already in the line buffer
				eof = true;
				if (triggerLine) {
					String line = lineBuffer.toString();
					if (logger.isTraceEnabled()) logger.trace("New line of data: " + line);
					processor.processLine(line);
				}
				if (logger.isDebugEnabled()) logger.debug("End of stream reached.");
			} else {
				offset = 0;
				if (logger.isTraceEnabled()) logger.trace("Read " + n + " bytes.");

				if (triggerBuffer) processor.processBuffer(buffer, n);

				// Writes the buffer to the OutputStream if it is registered
				if (os != null) {
					try {
						os.write(buffer, 0, n);
					} catch (IOException ioe) {
						logger.error("Error writing to output stream. Closing output stream");
						try {
							os.close();
							os = null;
						} catch (IOException ex) {
							// Do nothing
						}
						// Notifies the processor each time a write fails, after the attempt to
						// close the stream.
						processor.outputStreamClosed();
					}
				}

				if (triggerLine) {
					for (int i = 0; i < n; i++) {
						b = buffer[i];
						if (b == LF || (b == CR && i < n - 1)) {
							// End of line detected either by LF or by CR, but only if CR is not the last character
							// of the available data
							lineBuffer.write(buffer, offset, i - offset);
							String line = lineBuffer.toString();
							// A CR carried over from the end of the previous read belongs to this LF terminator
							if (b == LF && line.endsWith("\r")) line = line.substring(0, line.length() - 1);
							if (logger.isTraceEnabled()) logger.trace("New line of data: " + line);
							processor.processLine(line);
							lineBuffer = new ByteArrayOutputStream(LINE_SIZE);
							// A CRLF detected as an end of line; the i counter is incremented
							if (b == CR && buffer[i + 1] == LF) i++;
							// If CR is not the last character of the buffer, then it is also checked
							// if the next character is LF, and if so then the i counter is incremented.
							else if (b == CR && i < n - 1 && buffer[i + 1] == LF) i++;
							// The next line starts after the terminator. For example, "AB\r\nC"
							// yields "AB" with offset 4, and "C" is carried over.
							offset = i + 1;
						}
					}
					// Trailing bytes without a line end are carried over as the start of the next
					// line.
					if (offset < n) {
						lineBuffer.write(buffer, offset, n - offset);
					}
				}

				// Zeroed so the parity-error count covers only bytes from the next read.
				if (parityError) for (int j = 0; j < n; j++) buffer[j] = 0;
			}
		}
		// Called once the loop exits for any reason, before waking a waiting end().
		processor.readerClosed();
		synchronized (this) {
			notify();
		}
	}
}
