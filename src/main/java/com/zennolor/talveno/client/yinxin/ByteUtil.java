/*
 * Converts little-endian shorts and ints and NUL-terminated strings. The readers take a source
 * array, and the writers return new arrays.
 */
package com.zennolor.talveno.client.yinxin;

/**
 * Little-endian conversions for device messages, the byte order of com.stream.PacketHeader.
 */
class ByteUtil {
	static short toShort(byte[] b, int off) {
		// The high byte is not masked, so the sign comes from it; for example, {0x34, 0x12} gives
		// 0x1234.
		return (short) ((b[off] & 0xff) | (b[off + 1] << 8));
	}

	/** Reads the first 4 bytes. */
	static int bytesToInt(byte[] b) {
		// Masking each byte stops sign extension; for example, {1, 0, 0, 0} gives 1.
		return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
	}

	/** Reads a zero-padded C string, up to the first NUL. */
	static String bytesToString(byte[] b) {
		int len = 0;
		while (len < b.length && b[len] != 0) {
			len++;
		}
		// Uses the platform default charset; without any NUL, the whole array is decoded.
		return new String(b, 0, len);
	}

	static byte[] shortToBytes(short s) {
		return new byte[] { (byte) s, (byte) (s >> 8) };
	}

	static byte[] intToBytes(int i) {
		return new byte[] { (byte) i, (byte) (i >> 8), (byte) (i >> 16), (byte) (i >> 24) };
	}
}
