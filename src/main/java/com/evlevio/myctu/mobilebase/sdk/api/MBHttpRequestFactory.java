/*
 * Builds gateway URLs and hands each POST request its own copy of the factory's settings. The base
 * URI is followed by six %s slots. getUrl fills them with the session key, app id, service
 * provider, service name, service version and an MD5 sign of the body. createHttpPostRequest sets
 * the provider and name on this factory, then clones it, so requests made earlier keep their own
 * values.
 */
package com.evlevio.myctu.mobilebase.sdk.api;

import android.content.Context;
import android.text.TextUtils;

import com.evlevio.myctu.mobilebase.sdk.MBConfig;
import com.evlevio.myctu.mobilebase.sdk.code.MD5Util;
import com.evlevio.myctu.mobilebase.sdk.uitls.MBLogUtil;

/**
 * 请求网关
 */
public class MBHttpRequestFactory extends MBHttpFactory implements Cloneable {

	/**
	 * Six placeholders, filled in order by getUrl.
	 */
	public static final String geteway_appenduri = "%s/%s/%s/%s/%s/%s";

	public MBHttpRequestFactory(Context context, String getewary_Uri,
			String Appid, String app_key) {
		super(context, getewary_Uri, Appid, app_key);
	}

	public MBHttpRequestFactory(Context context) {
		this(context, MBConfig.getGATEWAY_SERVER_URL(context),
				MBConfig.getAppId(context), MBConfig.getAppKey(context));
	}

	public static MBHttpRequestFactory getHttpFactory(Context context,
			String getewary_Uri, String Appid, String app_key) {
		return new MBHttpRequestFactory(context, getewary_Uri, Appid, app_key);
	}

	public static MBHttpRequestFactory getHttpFactory(Context context) {
		return new MBHttpRequestFactory(context);
	}

	@Override
	public MBHttpPostRequest createHttpPostRequest(int service_provider,
			String service_name) {
		this.service_name = service_name;
		// An int provider becomes its decimal string, for example 12 becomes "12".
		this.service_provider = service_provider + "";

		// The clone keeps this call's provider and name, so a later createHttpPostRequest on this
		// factory does not change the returned request.
		return new MBHttpPostRequest(copy());
	}

	public MBHttpPostRequest createHttpPostRequest(String service_provider,
			String service_name) {
		this.service_name = service_name;
		this.service_provider = service_provider;

		return new MBHttpPostRequest(copy());
	}

	/** 每个请求持有自己的服务名与提供者，之后创建的请求不会改动它 */
	private MBHttpRequestFactory copy() {
		try {
			return (MBHttpRequestFactory) clone();
		} catch (CloneNotSupportedException e) {
			// CloneNotSupportedException is checked, so it is rethrown as an AssertionError rather
			// than declared.
			throw new AssertionError(e);
		}
	}

	@Override
	public MBHttpGetRequest createHttpGetRequest(String getewary_Uri,
			MBRequestParams params) {

		return new MBHttpGetRequest(getewary_Uri, params);
	}
	@Override
	public void setServiceVersion(String service_version) {
		this.service_version = service_version;
	}

	@Override
	protected String obtainGetewayBaseUrl(String getewary_Uri, String Appid) {
		String url = null;
		if (!TextUtils.isEmpty(getewary_Uri)) {
			if (getewary_Uri.endsWith("/")) {
				url = getewary_Uri + geteway_appenduri;
			} else {
				url = getewary_Uri + "/" + geteway_appenduri;
			}
		} else {
			MBLogUtil.e(TAG, "getway_baseuri is null");
			url = getewary_Uri + "/" + geteway_appenduri;

		}

		return url;
	}

	@Override
	protected String getSign(String body) {

		// The sign is the hex MD5 of body, session key and app key joined by "#", so changing any
		// of the three changes the URL.
		return MD5Util.md5Hex(body + "#" + sessionKey
				+ "#" + app_key);
	}

	@Override
	protected String getUrl(String body) {
		String md5sign = getSign(body);
		// geteway_uri is filled with six arguments in the same order as the template's slots.
		return String.format(geteway_uri, sessionKey, app_id,
				service_provider, service_name, service_version, md5sign);
	}

}
