/*
 * Encrypts and decrypts UTF-8 text with DES in ECB mode and PKCS5 padding, and carries the
 * ciphertext as lowercase hex through HexUtil.
 */
package com.evlevio.myctu.mobilebase.sdk.code;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES加解密，密钥取key的前8个字节，密文为十六进制
 */
public class DESEncryptor {

	private static final String ALGORITHM = "DES/ECB/PKCS5Padding";

	public String encryptHex(String key, String text) throws Exception {
		return HexUtil.toHexString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes("UTF-8")));
	}

	public String decryptHex(String key, String hex) throws Exception {
		// The hex must have been made by encryptHex with the same first 8 key bytes, or doFinal
		// throws or gives wrong text.
		return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(HexUtil.toBytes(hex)), "UTF-8");
	}

	private Cipher cipher(int mode, String key) throws Exception {
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		// Arrays.copyOf keeps the first 8 UTF-8 bytes of the key and pads a shorter key with zero
		// bytes, so a 5-byte key gets 3 zeros appended.
		cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key.getBytes("UTF-8"), 8), "DES"));
		return cipher;
	}
}
