package org.solvelin.location.sirf;

/**
 * @brief This class represents a message received from sirfdaemon. To manage it, there are some
 * utilities to get values from the message content.
 * Bytes are appended to the internal buffer, so closer to read from a
 * stream. It provides Length to manage cursor in the buffer, Id to know what kind of message is,
 * to be able to call the right decoder.
 * Accessors with different types are available to access to the message content.
 *
 */

public class SirfMessage {
	/**
	 * Fixed 1023 bytes. Appending past the end throws ArrayIndexOutOfBoundsException.
	 */
	private byte[] buffer = new byte[1023];

	private int length = 0;

	public void clear() {
	    // Old bytes stay in the buffer; only the write position is reset.
	    length = 0;
	}

	/**
	 * appends a single byte
	 */
	public void appendByte(byte a) {
	    buffer[length] = a;
	    length++;
	}

	public void appendBytes(byte[] b, int from, int readBytes) {
       // If length + readBytes exceeds 1023, arraycopy throws and length is left unchanged.
       System.arraycopy(b, from, buffer, length, readBytes);
       length += readBytes;
	}

	/**
	 * retrieves a single byte from Position
	 */
	public short getByte(int Position) {
		// Turns the signed Java byte into 0..255, e.g. -96 becomes 160.
		short buf = buffer[Position];
		if (buf < 0) buf += 256;
		return buf;
	}

	/**
	 * retrieves a single signed sht from Position
	 */
	public short get2Byte(int Position) {
		// Big-endian. The cast wraps values of 32768 and up, e.g. FF FE gives 65534, then -2.
		return (short)(getByte(Position) * 256 + getByte(Position + 1));
	}

	/**
	 * retrieves a single unsigned sht from Position
	 */
	public int get2ByteUnsigned(int Position) {
		return getByte(Position) * 256 + getByte(Position + 1);
	}

	/**
	 * retrieves a single signed integer (4 byte) from Position
	 */
	public int get4Byte(int Position) {
		// Int overflow yields two's complement, e.g. FF FF FF FF gives -1.
		return getByte(Position) * 16777216 + getByte(Position + 1) * 65536 + getByte(Position + 2) * 256 + getByte(Position + 3);
	}
	/**
	 * retrieves a single unsigned integer (4 byte) from Position
	 */
	public long get4ByteUnsigned(int Position) {
		// The long first term keeps the result positive, e.g. FF FF FF FF gives 4294967295.
		return getByte(Position) * 16777216L + getByte(Position + 1) * 65536 + getByte(Position + 2) * 256 + getByte(Position + 3);
	}


	/**
	 * retrieves a single signed float (4 byte) from Position
	 */
	public float get4ByteSingle(int Position) {
		int b0 = getByte(Position); int b1 = getByte(Position + 1); int b2 = getByte(Position + 2); int b3 = getByte(Position + 3);
		int pre = 1;

		if ((b0 & 0x80) != 0) {
			pre = -1;
		}
		float mantisse = 1;
		// The 8-bit exponent spans b0 and b1, minus the bias of 127. For example, 3F 80 00 00
		// gives exponent 0 and mantisse 1, so 1.0.
		int exp = (b0 & 0x7F) * 2 + ((b1 & 0x80) / 128) - 127;
		if (exp == 128) {
			if (b0 == 0xFF) {
				return Float.NEGATIVE_INFINITY;
			}
			if (b1 == 192) {
				return Float.NaN;
			} else {
				return Float.POSITIVE_INFINITY;
			}
		}
		// An all-zero exponent means zero or subnormal: no implied leading 1, exponent -126.
		if (exp == -127) { exp = -126; mantisse = 0; }
		// Adds the 23-bit fraction, scaled into [0, 1).
		mantisse += ((b1 & 0x7F) + (b2 + (float)b3 / 256) / 256) / 128;
		return (float)pre * (float)Math.pow(2, exp) * mantisse;
	}

	/**
	 * retrieves a single double (8 byte) from Position
	 */
	public double get8ByteDouble(int Position, boolean mixedEndian) {
		int b0; int b1; int b2; int b3; int b4; int b5; int b6; int b7;
		// Swaps the two 4-byte halves, so the bytes at Position+4..7 become the high word.
		if (mixedEndian) {
			b0 = getByte(Position + 4); b1 = getByte(Position + 5); b2 = getByte(Position + 6);
			b3 = getByte(Position + 7); b4 = getByte(Position + 0); b5 = getByte(Position + 1);
			b6 = getByte(Position + 2); b7 = getByte(Position + 3);
		} else {
			b0 = getByte(Position + 0); b1 = getByte(Position + 1); b2 = getByte(Position + 2);
			b3 = getByte(Position + 3); b4 = getByte(Position + 4); b5 = getByte(Position + 5);
			b6 = getByte(Position + 6); b7 = getByte(Position + 7);
		}
		long longin = 
			(((((((b0 * 256L + b1) * 256L + b2 ) * 256L + b3) * 256L + b4) * 256L + b5) * 256L + b6) * 256L + b7);
		return Double.longBitsToDouble(longin);
	}

	public int getLength() {
		return length;
	}

	/**
	 * The message id is the first buffered byte, unsigned.
	 */
	public int getId() {
		return getByte(0);
	}
}
