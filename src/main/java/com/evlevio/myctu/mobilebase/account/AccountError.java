/*
 * Holds one user-facing message, shown when an installed app's signature does not match this one.
 */
package com.evlevio.myctu.mobilebase.account;

public class AccountError {
	
	
	public final static String APK_NOTSAME_SIGNATURE = "本机存在应用签名不一致的应用，请卸载或使用相同应用签名后重试";

}
