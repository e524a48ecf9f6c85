package com.chinaums.mpos.util;

import java.nio.ByteBuffer;

/**
 * Byte helpers for the front-server packets. Lengths are 4-byte big-endian integers.
 */
public class ByteUtil {

	/** Block size of 3DES, used for encryption and MAC padding. */
	private static final int BLOCK_SIZE = 8;

	/** Size of the pieces RSA encryption works on (MposLib encrypts each one on its own). */
	private static final int RSA_CHUNK_SIZE = 100;

	/**
	 * Zero padding (ISO/IEC 9797-1 method 1): 0x00 bytes are added up to the next multiple of 8;
	 * data already a multiple of 8 (or empty) is returned unchanged. Decryption leaves the padding
	 * in place; the decrypted JSON text is trimmed, which drops the trailing NUL characters.
	 */
	public static byte[] addPadding(byte[] data) {
		int rest = data.length % BLOCK_SIZE;
		if (rest == 0) {
			return data;
		}
		byte[] padded = new byte[data.length + BLOCK_SIZE - rest];
		System.arraycopy(data, 0, padded, 0, data.length);
		return padded;
	}

	/** Splits data into 100-byte pieces; the last one holds the rest. */
	public static byte[][] spliteByteArray(byte[] data) {
		int count = (data.length + RSA_CHUNK_SIZE - 1) / RSA_CHUNK_SIZE;
		byte[][] result = new byte[count][];
		for (int i = 0; i < count; i++) {
			int from = i * RSA_CHUNK_SIZE;
			int len = Math.min(RSA_CHUNK_SIZE, data.length - from);
			result[i] = new byte[len];
			System.arraycopy(data, from, result[i], 0, len);
		}
		return result;
	}

	/** Joins the arrays in order; null entries count as empty. */
	public static byte[] getIntegrationBytes(byte[][] arrays) {
		int total = 0;
		for (byte[] a : arrays) {
			total += a == null ? 0 : a.length;
		}
		byte[] result = new byte[total];
		int pos = 0;
		for (byte[] a : arrays) {
			if (a != null) {
				System.arraycopy(a, 0, result, pos, a.length);
				pos += a.length;
			}
		}
		return result;
	}

	/** The data preceded by its length as a 4-byte big-endian integer. */
	public static byte[] getIntegrationBytesWithLength(byte[] data) {
		return getIntegrationBytes(new byte[][] { intToBytes(data.length), data });
	}

	/** Reads a 4-byte big-endian length from the buffer and then that many bytes. */
	public static byte[] getDataWithLength(ByteBuffer buffer) throws Exception {
		byte[] lengthBytes = new byte[4];
		buffer.get(lengthBytes);
		int length = bytesToInt(lengthBytes);
		if (length < 0 || length > buffer.remaining()) {
			throw new Exception("Bad length field: " + length);
		}
		byte[] data = new byte[length];
		buffer.get(data);
		return data;
	}

	/** Big-endian value of the first 4 bytes. */
	public static int bytesToInt(byte[] b) {
		return ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
	}

	private static byte[] intToBytes(int value) {
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
	}

	/** Upper-case hex, two characters a byte. */
	public static String byteArray2HexString(byte[] data) {
		if (data == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString().toUpperCase();
	}
}
