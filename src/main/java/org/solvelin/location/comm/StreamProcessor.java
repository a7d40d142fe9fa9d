package org.solvelin.location.comm;

/**
 * Receives what a BufferedStreamReader reads: lines, buffers, and the end of the stream.
 */
public interface StreamProcessor {

	public void processLine(String line);

	public void processBuffer(byte[] buffer, int nBytes);

	public void end();
}
