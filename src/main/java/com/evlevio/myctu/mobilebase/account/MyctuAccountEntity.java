/*
 * Holds one account's id, name, session key, cookies and two timestamps in public fields that
 * callers fill directly or through the constructors. MBSharedPrefrenceWithAccount copies these
 * fields to and from preferences. isExpries judges the session key's age from createTime.
 */
package com.evlevio.myctu.mobilebase.account;

import com.evlevio.myctu.mobilebase.sdk.MBConfig;

public class MyctuAccountEntity {

	/**
	 * 网大账号
	 */
	public String accountName;
	
	/**
	 * 帐号id
	 */
	public String accountId;
	
	/**
	 * 网大账号session
	 */
	public String sessionkey;

	/**
	 * Not set by any constructor here, nor by MBSharedPrefrenceWithAccount.getAccountEntity, so it
	 * stays null unless assigned directly.
	 */
	public String username;

	public String password;

	/**
	 * sessionkey的创建时间
	 */
	public long createTime;
	
	/**
	 * 获取账号的时间
	 */
	public long accountCreateTime;
	
	
	/**
	 * 帐号的cookies
	 */
	public String cookies;
	
	
	/**
	 *  cookies 对应的url
	 */
	public String cookiesUrl;
	

	public MyctuAccountEntity() {
		super();
	}

	public MyctuAccountEntity(String accountId, String accountName,
			String sessionKey) {
		super();
		this.accountId = accountId;
		this.accountName = accountName;
		this.sessionkey = sessionKey;
	}

	
	
	
	
	
	public MyctuAccountEntity(String accountId, String accountName,
			String sessionKey, String cookies, String cookiesUrl) {
		super();
		this.accountId = accountId;
		this.accountName = accountName;
		this.sessionkey = sessionKey;
		this.cookies = cookies;
		this.cookiesUrl = cookiesUrl;
	}

	@Override
	public String toString() {
		return "MyctuAccountEntity [accountName=" + accountName + ", accountId="
				+ accountId + ", sessionkey=" + sessionkey + ", username="
				+ username + ", password=" + password + ", createTime="
				+ createTime + ", accountCreateTime=" + accountCreateTime
				+ ", cookies=" + cookies + ", cookiesUrl=" + cookiesUrl + "]";
	}

	/**
	 * sessionkey创建超过15天视为过期
	 */
	public boolean isExpries()
	{
		long currentTime = System.currentTimeMillis();
		// Math.abs also treats a createTime in the future as expired. A createTime of 0 gives a
		// gap equal to the current epoch milliseconds, which is far beyond the limit, so the
		// entity counts as expired.
		return  Math.abs(currentTime-createTime)>=MBConfig.MyctuAccount.ACCOUNT_EXPRIES_DAYS * 24 * 60 * 60 * 1000L;
		
	}
	
	
}
