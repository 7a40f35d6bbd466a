/*
 * Holds what every gateway request shares: the factory that builds URLs, the JSON handle used to
 * parse replies, and a switch that gates debug logging of results. It also builds request bodies
 * from parameter arrays, recursing into nested arrays.
 */
package com.evlevio.myctu.mobilebase.sdk.api;

import com.evlevio.myctu.mobilebase.sdk.json.MBAbstractJsonHandle;
import com.evlevio.myctu.mobilebase.sdk.json.MBJsonHandleByGson;
import com.evlevio.myctu.mobilebase.sdk.uitls.MBLogUtil;

public class MBHttpRequest {

	public static final String TAG = "HttpInvoker";
	 /**
	  * When false, printHttpResult logs nothing.
	  */
	 public boolean isPrintContent = true;
	 protected MBHttpFactory factory = null;
	 /**
	  * Defaults to a Gson-backed handle, and setJsonHandle can replace it. MBHttpPostRequest
	  * passes it on to each parsed reply.
	  */
	 MBAbstractJsonHandle mJsonHandle = new MBJsonHandleByGson();

	public MBHttpRequest(MBHttpFactory factory) {
		this.factory = factory;
		
	}

	public String getUrl(String body) {
		return factory.getUrl(body);// NOPMD
	}


	public void setJsonHandle(MBAbstractJsonHandle jsonHandle) {
		mJsonHandle = jsonHandle;
	}

	/**
	 * Calls the static MBHttpClient.setClientTimeOut, so the setting is not tied to this instance.
	 */
	public void setHttpTimeout(int timeout) {
		MBHttpClient.setClientTimeOut(timeout);
	}
	public void setEnablePrintContent(boolean isEnable){
		this.isPrintContent = isEnable;
	}

	protected void printHttpResult(final String TAG, String info) {
		if (isPrintContent) {
			MBLogUtil.d(TAG, info);
		}
	}
	protected void printHttpResult(String info) {
		printHttpResult(TAG, info);
	}
	/**
	 * Strings are single-quoted, nested arrays are recursed into, and other values use their
	 * toString. For example, {"a", 1, {"b's"}} gives ['a',1,['b\'s']], and a null element appears
	 * as null.
	 */
	public String getBodyFromObjcet(Object[] objcets) {
		if (objcets != null) {

			StringBuilder builder = new StringBuilder();
			int count = objcets.length;
			if (count != 0) {
				builder.append("[");
				if (count >= 1) {
					if (objcets[0] instanceof String) {
						builder.append(quote(objcets[0].toString()));
					} else if (objcets[0] instanceof Object[]) {

						builder.append(getBodyFromObjcet((Object[]) objcets[0]));
					} else {
						builder.append(objcets[0]);
					}
				}
				for (int i = 1; i < count; i++) {
					if (objcets[i] instanceof String) {
						builder.append("," + quote(objcets[i].toString()));
					} else if (objcets[i] instanceof Object[]) {
						builder.append("," + getBodyFromObjcet((Object[]) objcets[i]));
					} else {
						builder.append("," + objcets[i]);
					}
				}
				builder.append("]");
				return builder.toString();
			}

		}
		return null;

	}

	private String quote(String str) {
		// Backslashes are escaped first, so the backslash added before an apostrophe is not
		// doubled again.
		return "'" + str.replace("\\", "\\\\").replace("'", "\\'") + "'";
	}

}
