/*
 * Holds a URL and MBRequestParams and sends a GET through MBHttpClient. It either wraps a
 * MessageCallback in MBAsyncHttpResponseHandler or passes the caller's own handler straight
 * through.
 */
package com.evlevio.myctu.mobilebase.sdk.api;

import com.evlevio.myctu.mobilebase.sdk.message.MBMessageReply;
import com.loopj.android.http.AsyncHttpResponseHandler;

public class MBHttpGetRequest extends MBHttpRequest {
	public static final String TAG = "HttpPostInvoker";
	String url;
	MBRequestParams params;

	/**
	 * Leaves url and params null, so they must be set before invokeAsync is called.
	 */
	public MBHttpGetRequest(MBHttpFactory factory) {
		super(factory);
	}

	public MBHttpGetRequest(String url, MBRequestParams params) {
		super(null);
		this.url = url;
		this.params = params;

	}

	public void invokeAsync(MBMessageReply.MessageCallback messageCallback) {
		// The reply is parsed and delivered to messageCallback by MBAsyncHttpResponseHandler.
		MBHttpClient.get(url, params, new MBAsyncHttpResponseHandler(messageCallback));
	}

	public void invokeAsync(AsyncHttpResponseHandler customJsonHttpResponseHandler ) {
		MBHttpClient.get(url, params, customJsonHttpResponseHandler);
	}
}
