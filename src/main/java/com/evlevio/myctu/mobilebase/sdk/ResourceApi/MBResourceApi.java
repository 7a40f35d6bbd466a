/*
 * Computes the address signature embedded in image URLs. It Blowfish-encrypts the text
 * "creator@expire@resource_id@" with the domain as the key and returns the hex result.
 */
package com.evlevio.myctu.mobilebase.sdk.ResourceApi;

import com.evlevio.myctu.mobilebase.sdk.code.BlowfishEncryptor;

public class MBResourceApi {
	
	public final static String TAG = MBResourceApi.class.getSimpleName();
	
	public MBResourceApi(){
		
	}
	
	/**
	 * 
	 * @Description: 获取对地址的签名
	 * 
	 * @param domain
	 * @param expire
	 * @param creater
	 * @param resource_id
	 * @return
	 */
	protected static String getAddressSign( String domain, long expire,  String creater, String resource_id ){
		BlowfishEncryptor encryptor = new BlowfishEncryptor();
		String ret = "";
		// The expiry goes in as decimal milliseconds, and the text always ends with a trailing
		// "@".
		String plainText = String.format("%s@%s@%s@", creater, expire + "", resource_id );
		try {
			ret = encryptor.encryptHex(domain, plainText);
		} catch (Exception e) {
			// On any encryption failure the exception is only printed, and an empty signature is
			// returned.
			e.printStackTrace();
		}
		return ret;
	}
}
