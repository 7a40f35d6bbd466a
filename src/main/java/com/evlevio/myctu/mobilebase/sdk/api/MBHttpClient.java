package com.evlevio.myctu.mobilebase.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evlevio.myctu.mobilebase.sdk.MBConfig;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 异步HTTP客户端，所有请求共用一个AsyncHttpClient
 */
public class MBHttpClient {

	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void setClientTimeOut(int timeout) {
		client.setTimeout(timeout);
	}

	/** Handlers whose request has not yet finished (see held). */
	private static final Set<Object> pending = Collections.synchronizedSet(new HashSet<Object>());

	/**
	 * The library holds a handler only weakly while its replies wait for the caller's thread, so a
	 * handler nobody else holds could be collected first and its callbacks never run. It is held
	 * here until its request's last reply (finish) has been handled.
	 */
	private static ResponseHandlerInterface held(final AsyncHttpResponseHandler handler) {
		pending.add(handler);
		return (ResponseHandlerInterface) Proxy.newProxyInstance(MBHttpClient.class.getClassLoader(),
				new Class<?>[] { ResponseHandlerInterface.class }, new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						Object result = method.invoke(handler, args);
						if ("sendFinishMessage".equals(method.getName())) {
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									pending.remove(handler);
								}
							});
						}
						return result;
					}
				});
	}

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.get(url, params, held(handler));
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.post(url, params, held(handler));
	}

	/**
	 * 以文本形式提交body
	 */
	public static void post(Context context, String url, String body, AsyncHttpResponseHandler handler)
			throws UnsupportedEncodingException {
		client.post(context, url, new StringEntity(body, MBConfig.ENCODEING), "text/plain; charset=utf-8", held(handler));
	}
}
