package org.solvelin.location.comm;

/**
 * Receives what a BufferedStreamReader2 reads: lines, buffers, and the closing of the output
 * stream and of the reader.
 */
public interface StreamProcessor2 {

	public void processLine(String line);

	public void processBuffer(byte[] buffer, int nBytes);

	public void outputStreamClosed();

	public void readerClosed();
}
