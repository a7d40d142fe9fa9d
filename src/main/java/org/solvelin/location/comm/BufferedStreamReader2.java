package org.solvelin.location.comm;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

/**
 * Read an input stream process the read data and optionally write the data read to an output stream.
 * 
 * Can process data line by line, buffer by buffer or both. Trigger mode constants such as
 * <code>TRIGGER_LINE</code> and <code>TRIGGER_BUFFER</code> can be used in the constructor to
 * select the processing mode.
 */
public class BufferedStreamReader2 implements Runnable {

    private static Logger logger = Logger.getLogger(BufferedStreamReader2.class);
    
	/**
	 * Line feed control character
	 */
	private static final int LF = 0x0a;

	/**
	 * Carriage return control character
	 */
	private static final int CR = 0x0d;

	public static final int DEFAULT_BUFFER_SIZE = 1024;

	/**
	 * Trigger mode. Triggers the <code>processLine()</code> method on the associated stream processor.
	 */
	public static final int TRIGGER_LINE = 0x01;

	/**
	 * Trigger mode. Triggers the <code>processBuffer()</code> method on the associated stream processor.
	 */
	public static final int TRIGGER_BUFFER = 0x02;

	/**
	 * Trigger mode. Triggers the <code>processLine()</code> and <code>processBuffer()</code> methods on the associated
	 * stream processor.
	 */
	public static final int TRIGGER_BOTH = TRIGGER_LINE | TRIGGER_BUFFER;

	public static final int TRIGGER_LINE_GPSD = 0x04;

	private static final int LINE_SIZE = 256;

	private final InputStream is;

	private OutputStream os;

	private final StreamProcessor2 processor;

	private Thread reader = null;

	private final int bufferSize;

	private volatile boolean end = false;

	private volatile boolean running = false;

	private boolean finished = false;

	private boolean parityError = false;

	private boolean triggerLine = false;

	private boolean triggerBuffer = false;

	private boolean triggerLineGpsd = false;

	/**
	 * Starts a daemon reader thread at once, so a reader left running never keeps the JVM alive.
	 * Any trigger mode other than TRIGGER_LINE, TRIGGER_BUFFER or TRIGGER_LINE_GPSD enables both
	 * line and buffer processing.
	 */
	public BufferedStreamReader2(StreamProcessor2 processor, InputStream is, OutputStream os, int triggerMode,
			int bufferSize) {
		this.is = is;
		this.os = os;
		this.processor = processor;
		this.bufferSize = bufferSize;
		switch (triggerMode) {
		case TRIGGER_LINE:
			triggerLine = true;
			break;
		case TRIGGER_BUFFER:
			triggerBuffer = true;
			break;
		case TRIGGER_LINE_GPSD:
			triggerLineGpsd = true;
			break;
		default:
			// TRIGGER_BOTH
			triggerLine = true;
			triggerBuffer = true;
		}
		// Start thread
		reader = new Thread(this);
		reader.setDaemon(true);
		reader.start();
	}

	public BufferedStreamReader2(StreamProcessor2 processor, InputStream is, OutputStream os, int triggerMode) {
		this(processor, is, os, triggerMode, DEFAULT_BUFFER_SIZE);
	}

	public BufferedStreamReader2(StreamProcessor2 processor, InputStream is, OutputStream os) {
		this(processor, is, os, TRIGGER_BOTH, DEFAULT_BUFFER_SIZE);
	}

	/**
	 * Repeated calls return at once. Unless run() has already exited, the first call waits up to 3
	 * seconds for run() to notify on exit, then interrupts the reader if it is still alive.
	 */
	public void end() {
		synchronized (this) {
			if (end) {
				return;
			}
			end = true;
			// Stop waiting
			try {
				if (!finished) {
					wait(3000);
				}
			} catch (InterruptedException e) {
				// Nothing to do...
			}
		}
		if (reader.isAlive()) {
			reader.interrupt();
		}

	}

	/**
	 * Guarded so a second call on the same instance returns immediately instead of reading the
	 * same stream twice.
	 */
	public void run() {

		// Do not allow multiple running on same instance
		synchronized (this) {
			if (running) {
				return;
			} else {
				running = true;
			}
		}

		boolean eof = false;
		byte[] buffer = new byte[bufferSize];
		ByteArrayOutputStream lineBuffer = new ByteArrayOutputStream(LINE_SIZE);
		int n = 0;
		int offset = 0;
		int total = 0;
		while (!eof && !end) {
			try {
				n = is.read(buffer);
			} catch (IOException e) {
				// Only an IOException whose message is "Parity error" (any case) keeps the loop
				// going. Any other error ends reading with n = 0.
				// An exception without a message is not a parity error either.
				if (!"Parity error".equalsIgnoreCase(e.getMessage())) {
					// Something went wrong
				    logger.error("Thrown IOException while reading Input Stream: " + e.getMessage());
                    n = 0;
					// End now
					synchronized (this) {
						if (!end) {
							end = true;
						}
					}
				} else {
					// It is a parity error.
					parityError = true;
					// n becomes the count of leading positive bytes. Java bytes are signed, so
					// 0x00 or any byte of 0x80 and above stops the count: 0x24 0x47 0x00 gives n =
					// 2.
					for (n = 0; n < bufferSize; n++) {
						// Count up to first non-positive byte
						if (buffer[n] <= 0) {
							break;
						}
					}
				}
			}
			// On end of stream, line mode hands the accumulated text to processLine as a last
			// line, even when it is empty; the pending data is already in the line buffer.
			if (n < 0) {
				eof = true;
				if (triggerLine) {
					String line = lineBuffer.toString();
					if (logger.isTraceEnabled()) {
						logger.trace("New line of data: " + line);
					}
					processor.processLine(line);
				}
				if (logger.isDebugEnabled()) {
					logger.debug("End of stream reached.");
				}
			} else {
				// Kept so the end-of-stream branch can refer to the last successful read.
				total = n;
				offset = 0;
				if (logger.isTraceEnabled()) {
					logger.trace("Read " + n + " bytes.");
				}
				if (triggerBuffer) {
					processor.processBuffer(buffer, n);
				}
				// Send to output stream
				if (os != null) {
					// A failed write closes the output stream and drops it, so later reads are no
					// longer copied. The processor is told through outputStreamClosed.
					try {
						os.write(buffer, 0, n);
					} catch (IOException e) {
						logger.error("Error writing to output stream. Closing output stream");
						try {
							os.close();
						} catch (IOException e1) {
							// Just silently ignore...
						}
						os = null;
						// Notify processor that outputStream was closed
						processor.outputStreamClosed();
					}
				}
				if (triggerLine) {
					// Check for end of line
					for (int i = 0; i < n; i++) {
						byte b = buffer[i];
						// LF always ends a line. CR ends one only when it is not the last byte
						// read, and a following LF is skipped. "AB\r\nCD" yields "AB", and "CD" is
						// carried into the next read.
						if (b == LF || (b == CR && i < n - 1)) {
							lineBuffer.write(buffer, offset, i - offset);
							String line = lineBuffer.toString();
							if (b == LF && line.endsWith("\r")) {
								line = line.substring(0, line.length() - 1);
							}
							if (logger.isTraceEnabled()) {
								logger.trace("New line of data: " + line);
							}
							processor.processLine(line);
							// Reset buffer
							lineBuffer = new ByteArrayOutputStream(LINE_SIZE);
							// Check for LF after CR
							if (b == CR && buffer[i + 1] == LF) {
								i++;
							}
							offset = i + 1;
						}
					}
					// Bytes after the last terminator stay in lineBuffer as the start of the next
					// line.
					if (offset < n) {
						// Remaining data in line buffer
						lineBuffer.write(buffer, offset, n - offset);
					}
				}

				// In GPSD mode every read is one line minus its first 3 bytes. A read of 3 bytes
				// or fewer gives an empty line.
				if (triggerLineGpsd) {
					// Skip the first 3 bytes of the read data
					lineBuffer.write(buffer, 3, Math.max(n - 3, 0));
					String line = lineBuffer.toString();
					processor.processLine(line);
					// Reset buffer
					lineBuffer = new ByteArrayOutputStream(LINE_SIZE);

				}

				// Zeroing happens only after the processor and output stream have already received
				// this read.
				if (parityError) {
					// We reset the buffer in this way just to make sure
					// that none of the data read in the current iteration
					// or later iterations are treated as valid data.
					for (int i = 0; i < n; i++) {
						buffer[i] = 0;
					}
				}
			}
		}

		// readerClosed is called before the notify that releases a caller waiting in end().
		processor.readerClosed();

		synchronized (this) {
			finished = true;
			notify();
		}
	}
}
