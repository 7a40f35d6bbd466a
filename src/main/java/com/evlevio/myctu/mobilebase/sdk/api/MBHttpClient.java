package com.evlevio.myctu.mobilebase.sdk.api;

import android.content.Context;

import com.evlevio.myctu.mobilebase.sdk.MBConfig;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.entity.StringEntity;

import java.io.UnsupportedEncodingException;

/**
 * 异步HTTP客户端，所有请求共用一个AsyncHttpClient
 */
public class MBHttpClient {

	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void setClientTimeOut(int timeout) {
		client.setTimeout(timeout);
	}

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.get(url, params, handler);
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.post(url, params, handler);
	}

	/**
	 * 以文本形式提交body
	 */
	public static void post(Context context, String url, String body, AsyncHttpResponseHandler handler)
			throws UnsupportedEncodingException {
		client.post(context, url, new StringEntity(body, MBConfig.ENCODEING), "text/plain; charset=utf-8", handler);
	}
}
