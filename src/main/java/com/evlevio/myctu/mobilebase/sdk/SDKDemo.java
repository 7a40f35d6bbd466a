/*
 * Sample calls that use the request factory directly with an explicit gateway URL and app
 * credentials, instead of the context-only factory call MBMoblieBase makes. The methods build
 * login, session-key and upload requests with placeholder values. The fields default to empty
 * strings, and the callbacks do nothing with their results.
 */
package com.evlevio.myctu.mobilebase.sdk;

import android.content.Context;

import com.evlevio.myctu.mobilebase.sdk.api.MBBaseApi;
import com.evlevio.myctu.mobilebase.sdk.api.MBHttpPostRequest;
import com.evlevio.myctu.mobilebase.sdk.api.MBHttpRequestFactory;
import com.evlevio.myctu.mobilebase.sdk.message.MBMessageHeader;
import com.evlevio.myctu.mobilebase.sdk.message.MBMessageReply;

public class SDKDemo {
	/**
	 * Empty defaults that testThread and baseHttpService pass to the factory.
	 */
	String GATEWAY_API = "";
	String APP_ID = "";
	String session_id = "";

	public void testThread() {		
		String password = "";
		String username = "";
		String domain = MBDefaultData.DOMAIN;
		Object[] params = { domain, username, password };
		MBHttpRequestFactory http = MBHttpRequestFactory.getHttpFactory(null,
				GATEWAY_API, APP_ID, "");

		// Provider 6 with service cas.certificate.dologin, the same pair MBMoblieBase.login sends.
		MBHttpPostRequest requestInvoker = http.createHttpPostRequest(6, "cas.certificate.dologin");
		requestInvoker.setHttpTimeout(30 * 1000);
		// Serialises params and derives the request URL from that body without sending anything;
		// both values are then discarded.
		String body = requestInvoker.getBodyFromObjcet(params);
		String url = requestInvoker.getUrl(body);
	}
	public void testMobileBase(){
		Object[] params1 = { MBDefaultData.DOMAIN, "username", "psd" };
		// Same argument order as MBMoblieBase.login (domain, login name, password), though here
		// the password is not encrypted.
		baseHttpService(null, params1, 6, "cas.certificate.dologin", null);
	}
	
	public void baseHttpService(Context context, Object[] objs,
			int service_provider, String service_name,
			MBMessageReply.MessageCallback messageCallback){
		// Unlike MBMoblieBase.baseHttpService, the gateway and app id come from this object's
		// fields, and the app key is empty.
		MBHttpRequestFactory http = MBHttpRequestFactory.getHttpFactory(context,
				GATEWAY_API, APP_ID, "");
			
		MBHttpPostRequest requestInvoker = http.createHttpPostRequest(service_provider, service_name);
		requestInvoker.setHttpTimeout(30 * 1000);
		requestInvoker.invokeAsync(context, objs, messageCallback);
	}

	public void test(Context context) {
		String GATEWAY_API="http://gateway-test.mobilebase.example/service-gateway";
		String APP_ID="YOUR_APP_ID";
		String APP_KEY="YOUR_APP_KEY";
		int service_provider = 6;
		String service_name = "cas.certificate.dologin";
		MBHttpRequestFactory http = MBHttpRequestFactory.getHttpFactory(
				context, GATEWAY_API, APP_ID, APP_KEY);
			
		MBHttpPostRequest requestInvoker = http.createHttpPostRequest(service_provider, service_name);
		requestInvoker.setHttpTimeout(30 * 1000);
		// Mixed element types: two strings and an integer are passed as they are to invokeAsync.
		Object[] body = {"1","2",3};
		
		requestInvoker.invokeAsync(context, body, new MBMessageReply.MessageCallback(){

			@Override
			public void onMessage(MBMessageReply reply) {
				MBMessageHeader header = reply.getHeader();
				// Reads the header code, which MBMoblieBase compares with
				// MBConfig.API_MESSAGE_CODE to judge success.
				int message_code = header.getMessage_code();
				MBBody body = reply.getBody(MBBody.class);
			}

			@Override
			public void onFailure(int result_code, Throwable t) {
			}});
	}
	
	public void testSessionKey(){
		String geteway_url="http://203.0.113.15:8002/external-gateway";
			String app_id="YOUR_APP_ID";
			String app_key="YOUR_APP_KEY";
			
			MBBaseApi baseApi = new MBBaseApi();
			// Returns the session id as a value, unlike the callback-based refresh in
			// MBMoblieBase.
			String session_id = baseApi.getSessionKey( geteway_url,
					app_id, app_key,"userid");
	}
	
	public void testUploadAttachment(){
		String upload_url ="";
		String appid= "YOUR_APP_ID";
		String path = "";
		int resouce_type = 0;
		String userid = "";
		String domain = MBDefaultData.DOMAIN;
		MBBaseApi baseApi = new MBBaseApi();
		// The upload URL is passed explicitly here, where MBMoblieBase supplies
		// MBConfig.RESOURCE_URL.
		baseApi.uploadAttachmentAsync(upload_url,
				appid, path, resouce_type, userid, domain, new MBMessageReply.MessageCallback(){

					@Override
					public void onMessage(MBMessageReply message) {
					}

					@Override
					public void onFailure(int result_code, Throwable t) {
					}
					
				});
	}

}
