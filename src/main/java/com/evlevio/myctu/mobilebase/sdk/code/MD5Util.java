package com.evlevio.myctu.mobilebase.sdk.code;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Operations to generate values as MD5 (Message Digest) Algorithm 5.
 */
public final class MD5Util {

	/**
	 * Provides a new MD5 message digest.
	 * 
	 * @throws RuntimeException
	 *             if MD5 is not found
	 * 
	 */
	static MessageDigest getDigest() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (final NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Calculates the MD5 digest and returns the value as a 16 element
	 * <code>byte[]</code>.
	 * 
	 * @param data
	 *            Data to digest
	 * @return MD5 digest
	 */
	public static byte[] md5(final byte[] data) {
		return getDigest().digest(data);
	}

	/**
	 * Calculates the MD5 digest and returns the value as a 16 element
	 * <code>byte[]</code>.
	 * 
	 * @param data
	 *            Data to digest
	 * @return MD5 digest
	 */
	public static byte[] md5(final String data) {
		return md5(data.getBytes());
	}

	/**
	 * Calculates the MD5 digest and returns the value as a hex
	 * <code>String</code>.
	 * 
	 * @param data
	 *            Data to digest
	 * @return MD5 digest as a hex string
	 */
	public static String md5Hex(final byte[] data) {
		return HexUtil.toHexString(md5(data));
	}

	/**
	 * Calculates the MD5 digest and returns the value as a hex
	 * <code>String</code>.
	 * 
	 * @param data
	 *            Data to digest
	 * @return MD5 digest as a hex string
	 */
	public static String md5Hex(final String data) {
		return HexUtil.toHexString(md5(data));
	}

}
