/*
 * Default gateway, resource, session and login endpoints plus the tenant domain. DOMAIN is the
 * domain that MBMoblieBase sends for login and attachment uploads.
 */
package com.evlevio.myctu.mobilebase.sdk;

public interface MBDefaultData {
	// 网关API
	public static final String GATEWAY_API = "http://gateway.mobilebase.example/external-gateway/";
	// 资源API
	public static final String RESOURCE_API = "http://proxy.resource.mobilebase.example/home";
	// 账号session
	public static final String ACCOUNT_SESSION_URL = "http://gateway.mobilebase.example/external-session/";
	// 账号登录
	public static final String ACCOUNT_LOGIN = "https://sso.mobilebase.example/cas/login?domain=telecom";
	// 租户domain
	public static final String DOMAIN = "telecom";

}
