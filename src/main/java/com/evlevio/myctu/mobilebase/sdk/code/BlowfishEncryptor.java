/*
 * Encrypts UTF-8 text with Blowfish in ECB mode with PKCS5 padding, using the key's UTF-8 bytes as
 * the key, and returns the ciphertext as lowercase hex.
 */
package com.evlevio.myctu.mobilebase.sdk.code;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Blowfish加密，密文为十六进制
 */
public class BlowfishEncryptor {

	public String encryptHex(String key, String text) throws Exception {
		Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "Blowfish"));
		return HexUtil.toHexString(cipher.doFinal(text.getBytes("UTF-8")));
	}
}
