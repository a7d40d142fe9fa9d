package org.solvelin.location.tsip;

import java.nio.ByteBuffer;

/**
 * A TSIP message: its id, and its payload with the DLE stuffing already removed. Values are read
 * big-endian, as the receiver sends them.
 */
public class TsipMessage {

	/**
	 * Payload bytes; grows as needed.
	 */
	private byte[] buffer = new byte[256];

	private int length = 0;

	private int id = 0;

	public void clear() {
		length = 0;
		id = 0;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void appendByte(byte b) {
		if (length == buffer.length) {
			byte[] larger = new byte[buffer.length * 2];
			System.arraycopy(buffer, 0, larger, 0, length);
			buffer = larger;
		}
		buffer[length++] = b;
	}

	public int getLength() {
		return length;
	}

	/**
	 * @return the IEEE 754 double at the payload position
	 */
	public double getDouble(int position) {
		return ByteBuffer.wrap(buffer, 0, length).getDouble(position);
	}

	/**
	 * @return the IEEE 754 single at the payload position
	 */
	public float getSingle(int position) {
		return ByteBuffer.wrap(buffer, 0, length).getFloat(position);
	}
}
