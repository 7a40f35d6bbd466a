/*
 * Converts between byte arrays and lowercase hex, two characters per byte.
 */
package com.evlevio.myctu.mobilebase.sdk.code;

public class HexUtil {

	private static final char[] DIGITS = "0123456789abcdef".toCharArray();

	public static String toHexString(byte[] data) {
		StringBuilder builder = new StringBuilder(data.length * 2);
		for (byte b : data) {
			// Masking with 0x0f drops the sign bits of negative bytes, so byte -1 (0xff) gives
			// "ff".
			builder.append(DIGITS[(b >> 4) & 0x0f]).append(DIGITS[b & 0x0f]);
		}
		return builder.toString();
	}

	public static byte[] toBytes(String hex) {
		// An odd-length string loses its last character.
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return data;
	}
}
