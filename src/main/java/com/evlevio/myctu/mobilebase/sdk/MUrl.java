/*
 * Holds the four service endpoints plus the app id and key that MBApplication loads into MBConfig
 * at startup. The no-argument constructor fills default endpoints and leaves the app id and key
 * null until app() is called. The fields are package-private so MBSharedPrefrenceWithUrl.save can
 * read them directly.
 */
package com.evlevio.myctu.mobilebase.sdk;

public class MUrl {
	String getaway_url;
	String resource_url;
	String account_session_url;
	String account_login;

	String app_id;
	String app_key;

	/**
	 * The only way to set the id and key. Without it getApp_id returns null, and initialize skips
	 * saving.
	 */
	public void app(String app_id, String app_key) {
		this.app_id = app_id;
		this.app_key = app_key;
	}

	public MUrl(String getaway_url, String resource_url,
			String account_session_url, String account_login) {
		super();
		this.getaway_url = getaway_url;
		this.resource_url = resource_url;
		this.account_session_url = account_session_url;
		this.account_login = account_login;
	}

	public MUrl() {
		this.getaway_url = MBDefaultData.GATEWAY_API;
		// A host-only resource address, not MBDefaultData.RESOURCE_API with its extra path.
		this.resource_url = "http://proxy.resource.mobilebase.example";
		this.account_session_url = MBDefaultData.ACCOUNT_SESSION_URL;
		this.account_login = "https://sso.mobilebase.example/cas/login";
	}

	public String getApp_id() {
		return app_id;
	}

	public String getApp_key() {
		return app_key;
	}

	public void setGetaway_url(String getaway_url) {
		this.getaway_url = getaway_url;
	}

	public void setResource_url(String resource_url) {
		this.resource_url = resource_url;
	}

	public void setAccount_session_url(String account_session_url) {
		this.account_session_url = account_session_url;
	}

	public void setAccount_login(String account_login) {
		this.account_login = account_login;
	}

	public String getGetaway_url() {
		return getaway_url;
	}

	public String getResource_url() {
		return resource_url;
	}

	public String getAccount_session_url() {
		return account_session_url;
	}

	public String getAccount_login() {
		return account_login;
	}
}
