/*
 * Bridges async-http results to an MBMessageReply.MessageCallback. On success the body is parsed
 * into an MBMessageReply through MBMessageHandle, using the JSON handler from MBJsonParseFactory,
 * and passed to onMessage. On failure the HTTP status is extracted when it is available and passed
 * to onFailure together with the throwable.
 */
package com.evlevio.myctu.mobilebase.sdk.api;

import com.evlevio.myctu.mobilebase.sdk.json.MBAbstractJsonHandle;
import com.evlevio.myctu.mobilebase.sdk.message.MBMessageReply;
import com.evlevio.myctu.mobilebase.sdk.uitls.MBLogUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.client.HttpResponseException;

/**
 * 
 * @Description: 这个类的作用是返回数据是异步的，相应的数据下载完之后，会调用onSuccess()
 * 
 * @file: MBAsyncHttpResponseHandler.java
 *
 * @package com.evlevio.myctu.mobilebase.sdk.api
 *
 *          <br>
 *          ----------------------------------------------------------------------<br>
 */
public class MBAsyncHttpResponseHandler extends AsyncHttpResponseHandler{
	public static final String TAG = MBAsyncHttpResponseHandler.class.getSimpleName();
	/**
	 * May be null, and both result paths check it before calling.
	 */
	MBMessageReply.MessageCallback messageCallback;
	public MBAsyncHttpResponseHandler(MBMessageReply.MessageCallback messageCallback){
		this.messageCallback = messageCallback;
	}
	
	@Override
	public void onSuccess(int code, String response) {
		super.onSuccess(code, response);
		MBLogUtil.d(TAG, "onSuccess:"+code);
		// The response is parsed even when no callback is set.
		MBAbstractJsonHandle mJsonHandle = MBJsonParseFactory.getJsonParseFactory();
		MBMessageReply message = MBMessageHandle.getInstance().getMessage(response, mJsonHandle);
		
		if(messageCallback != null){
			messageCallback.onMessage(message);
		}		
	}
	
	@Override
	public void onFailure(Throwable e, String content) {
		super.onFailure(e, content);
		// Stays 0 unless the throwable is an HttpResponseException, for example on a connection
		// error or a null throwable.
		int statuscode = 0;
		if( e!= null && e instanceof HttpResponseException){
			statuscode =  ((HttpResponseException) e).getStatusCode();
		}
		
		if(messageCallback != null){
			messageCallback.onFailure(statuscode, e);
		}
	}

}
