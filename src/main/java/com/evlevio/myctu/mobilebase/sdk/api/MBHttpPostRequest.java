/*
 * Sends signed POST requests to the gateway and turns the outcome into callbacks. Each async call
 * refreshes the account session key, has the factory build the signed URL from the body, and posts
 * through MBHttpClient. Replies are parsed by MBMessageHandle with the inherited JSON handle.
 * Failed replies and transport errors are logged through MBExceptionLogHelper. A 401 or 403 also
 * starts a new session key request before the caller hears of the failure.
 */
package com.evlevio.myctu.mobilebase.sdk.api;

import android.content.Context;

import com.evlevio.myctu.mobilebase.account.MyctuAccountManager;
import com.evlevio.myctu.mobilebase.sdk.exception.MBExceptionLogHelper;
import com.evlevio.myctu.mobilebase.sdk.message.MBMessageReply;
import com.evlevio.myctu.mobilebase.sdk.message.MBReply;
import com.evlevio.myctu.mobilebase.sdk.uitls.MBLogUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.client.HttpResponseException;

public class MBHttpPostRequest extends MBHttpRequest {

	public static final String TAG = "HttpPostInvoker";

	public MBHttpPostRequest(MBHttpFactory factory) {
		super(factory);
	}

	public MBMessageReply invoke(String body) {
		return null;
	}

	/**
	 * Turns the parameters into a bracketed body with getBodyFromObjcet, which gives null for a
	 * null or empty array.
	 */
	public MBMessageReply invoke(Object[] parameters) {
		return invoke(getBodyFromObjcet(parameters));
	}

	/**
	 * Without a factory there is no URL, so the method only logs and returns, and messageCallback
	 * is never called.
	 */
	public void invokeAsync(final Context context, final String body,
			final MBMessageReply.MessageCallback messageCallback) {
		if(factory == null){
			MBLogUtil.e(TAG, "InvokerFactory is null");
			return;
		}
		// The session key is refreshed before the URL and its sign are computed from the body.
		MyctuAccountManager.getInstance(context).refreshSessionkey();
		MBLogUtil.d(TAG, "Body---" + body);
		final String url = factory.getUrl(body);
		MBLogUtil.d(TAG, "url---" + url);
		try {
			MBHttpClient.post(context, url, body, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(String response) {

							printHttpResult(TAG, "invokeAsync:Success()-->"
									+ response);
							MBMessageReply message = MBMessageHandle
									.getInstance().getMessage(response,mJsonHandle);
							if (messageCallback != null) {
								messageCallback.onMessage(message);
								// A reply that arrives but is not a success is logged with the raw
								// response as the Throwable message. Nothing is logged when
								// messageCallback is null.
								if(!MBMessageReply.isSuccess(message)){
									MBExceptionLogHelper.getInstance().saveExceptionInfo(context, body, url, new Throwable(response));
								}
							}
						}

						@Override
						public void onFailure(Throwable e) {
							MBExceptionLogHelper.getInstance().saveExceptionInfo(context, body, url, e);
							// Stays ERROR_EXCEPTION unless the failure is an
							// HttpResponseException, which supplies the HTTP status instead.
							int statuscode = MBBaseApi.ERROR_EXCEPTION;
							if(e != null && e instanceof HttpResponseException){
								statuscode = ((HttpResponseException)e).getStatusCode();
								switch (statuscode) {
								case 401:
								case 403:
									// Session expired: request a new session key
									try {
									    MBLogUtil.e(TAG, "statuscode:"+statuscode+"  session 过期重新签署");
										// A 401 or 403 starts an async fetch of a new session key.
										// Any exception from it is printed, so the caller's
										// onFailure still runs.
										MBBaseApi mbBaseApi = new MBBaseApi();
										mbBaseApi.getSessionKeyAsyncWithError(context);
									} catch (Exception e1) {
										e1.printStackTrace();
									}
									break;

								default:
									break;
								}
							}
							
							if (messageCallback != null) {

								messageCallback.onFailure(statuscode, e);

							}
						}
					});
		} catch (Exception e) {
			// Covers exceptions thrown synchronously by post before any handler runs. They are
			// reported with MBReply.EXCEPTION_CODE, not an HTTP status.
			MBExceptionLogHelper.getInstance().saveExceptionInfo(context, body, url, e);
			if (messageCallback != null) {
				messageCallback.onFailure(
						MBReply.EXCEPTION_CODE, e);
			}
		}

	}

	public void invokeAsync(Context context, Object[] parameters,
			MBMessageReply.MessageCallback messageCallback) {
		invokeAsync(context, getBodyFromObjcet(parameters), messageCallback);
	}

	/**
	 * Passes the raw handler straight to the client. This path does no reply parsing and no
	 * exception logging.
	 */
	public void invokeAsync(Context context, String body, AsyncHttpResponseHandler handler) {
		if(factory == null){
			MBLogUtil.e(TAG, "factory is null");
			return;
		}
		MyctuAccountManager.getInstance(context).refreshSessionkey();
		MBLogUtil.d(TAG, "Body---" + body);
		String url = factory.getUrl(body);

		MBLogUtil.d(TAG, "url---" + url);
		try {
			MBHttpClient.post(context, url, body, handler);
		} catch (Exception e) {
			if(handler != null){
				// The label is fixed, whatever exception post threw.
				handler.onFailure(e, "UnsupportedEncodingException");
			}
		}
		
	}
}
