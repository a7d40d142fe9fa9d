package org.solvelin.location.comm;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

/**
 * This class consumes the <code>InputStream</code> of a connection and thanks to
 * the public implementation of the <code>StreamProcessor</code> the incoming
 * data can be handled. There are two kinds of possible triggers:
 * <ul><li>When a New Line character is found</li>
 * <li>When a buffer with a maximum size (given in the constructor) has been filled.</li>
 * </ul>
 * 
 *
 */
public class BufferedStreamReader implements Runnable {

	private static Logger logger = Logger.getLogger(BufferedStreamReader.class);
	
	/**
	 * Byte values of line feed and carriage return, used to split lines.
	 */
	private static final int LF = 10;

	private static final int CR = 13;

	public static final int DEFAULT_BUFFER_SIZE = 1024;

	public static final int TRIGGER_LINE = 1;

	public static final int TRIGGER_BUFFER = 2;

	public static final int TRIGGER_BOTH = 3;

	private static final int LINE_SIZE = 256;

	private final InputStream is;

	private OutputStream os;

	private final StreamProcessor processor;

	private final int bufferSize;

	private Thread reader = null;

	private volatile boolean end = false;

	private volatile boolean running = false;

	private boolean parityError = false;

	private boolean triggerLine = false;

	private boolean triggerBuffer = false;

	/**
	 * Starts a daemon reader thread at once, so the processor may get data before the constructor
	 * returns. Any triggers value other than LINE or BUFFER enables both.
	 */
	public BufferedStreamReader(StreamProcessor processor, InputStream is, OutputStream os, int triggers, int bufferSize) {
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

	public BufferedStreamReader(StreamProcessor processor, InputStream is, OutputStream os, int triggers) {
		this(processor, is, os, triggers, DEFAULT_BUFFER_SIZE);
	}

	public BufferedStreamReader(StreamProcessor processor, InputStream is, OutputStream os) {
		this(processor, is, os, TRIGGER_BOTH, DEFAULT_BUFFER_SIZE);
	}

	/**
	 * Sets the stop flag, then waits up to 3 seconds for run to notify. If the thread is still
	 * alive after that, it is interrupted. Repeat calls return at once.
	 */
	public void end() {
		synchronized (this) {
			if (end)
				return;
			end = true;
			try {
				wait(3000);
			} catch (InterruptedException e) {
			}
		}

		if (reader.isAlive())
			reader.interrupt();
	}

	/**
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		// Stops the Runnable from running a second time on the same instance.
		synchronized (this) {
			if (running)
				return;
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
				// Only an IOException whose message is exactly "Parity error", ignoring case, is
				// non-fatal. Any other one stops the loop.
				// An exception without a message is not a parity error either.
				if (!"Parity error".equalsIgnoreCase(ioe.getMessage())) {
					logger.error("Thrown IOException while reading Input Stream: " + ioe.getMessage());
					n = 0;
					synchronized (this) {
						if (!end)
							end = true;
					}
				} else {
					parityError = true;
					// Counts the leading positive bytes. Because the buffer is zeroed after each
					// read once a parity error has occurred, the count stops at the first byte
					// that was not refreshed.
					for (n = 0; n < bufferSize; n++) {
						if (buffer[n] <= 0) break;
					}
				}
			}

			if (n < 0) {
				// End of stream; the pending data is already in the line buffer
				eof = true;
				if (triggerLine) {
					// The final unterminated line is delivered even when it is empty.
					String line = lineBuffer.toString();
					if (logger.isTraceEnabled()) logger.trace("New line of data: " + line);
					processor.processLine(line);
				}
				if (logger.isDebugEnabled()) logger.debug("End of stream reached.");
			} else {
				offset = 0;
				if (logger.isTraceEnabled()) logger.trace("Read " + n + " bytes.");

				// The whole buffer is passed with its valid length n; bytes beyond n are left over
				// from earlier reads.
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
					}
				}
				
				if (triggerLine) {
					for (int i = 0; i < n; i++) {
						b = buffer[i];
						if (b == LF || (b == CR && i < n - 1)) {
							// End of line detected either by LF or by CR, but
							// only if CR is not the last character
							// of the available data
							lineBuffer.write(buffer, offset, i - offset);
							String line = lineBuffer.toString();
							// A CR left at the end of the previous read belongs to this CRLF
							if (b == LF && i == 0 && line.endsWith("\r"))
								line = line.substring(0, line.length() - 1);
							if (logger.isTraceEnabled()) logger.trace("New line of data: " + line);
							processor.processLine(line);
							lineBuffer = new ByteArrayOutputStream(LINE_SIZE);
							// A CRLF detected as an end of line; the i counter
							// is incremented
							if (b == CR && buffer[i + 1] == LF)
								i++;
							// offset marks the start of the next line. For example, "AB\r\nC"
							// yields line "AB" and offset 4.
							offset = i + 1;
						}
					}
					// Bytes after the last line end are kept and become the start of the next
					// line.
					if (offset < n) {
						lineBuffer.write(buffer, offset, n - offset);
					}
				}
				
				// Zeroing makes the parity-error count include only bytes from the next read.
				if (parityError) for (int j = 0; j < n; j++) buffer[j] = 0;
			}
		}
		// Runs once the loop stops, whether by end of stream, by a read error or by end(). The
		// notify then releases a waiting end().
		processor.end();
		synchronized (this) {
			notify();
		}
	}
}
