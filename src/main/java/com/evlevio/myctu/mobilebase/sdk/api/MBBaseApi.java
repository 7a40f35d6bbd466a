/*
 * Helpers for gateway session keys, file upload, SSO ticket login and password hashing. Session
 * URLs take the form gateway/appid/userid/signature, where the signature is the current timestamp
 * DES-encrypted with the app key and hex-encoded. The sync, callback and account-storing session
 * variants all build that URL through getSessionUrl. Async calls go through MBHttpClient with
 * inline handlers that turn results into MessageCallback or TNativeSsoMessageCallback calls.
 * getTicket instead posts with a blocking Apache HttpClient on the calling thread.
 */
package com.evlevio.myctu.mobilebase.sdk.api;

import android.content.Context;
import android.text.TextUtils;

import com.evlevio.myctu.mobilebase.account.MyctuAccountManager;
import com.evlevio.myctu.mobilebase.sdk.MBConfig;
import com.evlevio.myctu.mobilebase.sdk.code.DESEncryptor;
import com.evlevio.myctu.mobilebase.sdk.code.MD5Util;
import com.evlevio.myctu.mobilebase.sdk.exception.MBExceptionLogHelper;
import com.evlevio.myctu.mobilebase.sdk.helper.MBHttpHelper;
import com.evlevio.myctu.mobilebase.sdk.message.MBJsonMessageReply;
import com.evlevio.myctu.mobilebase.sdk.message.MBMessageHeader;
import com.evlevio.myctu.mobilebase.sdk.message.MBMessageReply;
import com.evlevio.myctu.mobilebase.sdk.message.MBReply;
import com.evlevio.myctu.mobilebase.sdk.message.TNativeSsoMessageCallback;
import com.evlevio.myctu.mobilebase.sdk.uitls.MBLogUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description: mb的api的基础类，用以封装些基础的方法
 * 
 * @file: MBBaseApi.java
 * 
 * @package com.evlevio.myctu.mobilebase.sdk.api
 * 
 *          <br>
 *          ----------------------------------------------------------------------<br>
 */
public class MBBaseApi {

	public static final String TAG = "MBBaseApi";

	/**
	 * These are status codes handed to onFailure; the async session and upload paths report
	 * request failures as ERROR_EXCEPTION.
	 */
	public static final int ERROR_EXCEPTION = 10001;
	public static final int ERROR_FAILE = 10002;
	public static final int ERROR_OTHER = 10003;
	public static final int ERROR_PARSEERROR = 10004;

	public static void printHttpResult(String TAG, String result) {
		MBLogUtil.d(TAG, result);
	}

	public static void printHttpResult(String result) {
		printHttpResult("printHttpResult", result);
	}

	/**
	 * 对密码进行加密，参数为空时原样返回password
	 * 
	 * @param domain
	 * @param password
	 * @return
	 */
	public static String encryptPassword(String domain, String password) {
		String encryPassword = password;
		// If either argument is empty, the error is logged and the password is returned unchanged,
		// possibly null.
		if (TextUtils.isEmpty(domain) || TextUtils.isEmpty(password)) {
			MBLogUtil.e(TAG, "encryptPassword:参数不能为空");
		} else {
			domain = domain.toUpperCase();
			password = password.toUpperCase();
			// Both parts are uppercased, so the MD5 hex of "DOMAIN#PASSWORD" does not depend on
			// input case.
			encryPassword = MD5Util.md5Hex(String.format("%s#%s", domain, password));
		}
		return encryPassword;
	}

	/**
	 * 
	 * @Description: 同步获取sessionkey，网络通信获取
	 * 
	 * @return
	 */
	public static String getSessionKey(String gateway_url, String appid, String appkey, String userid) {
		// Stays null if building the URL or the HTTP fetch throws; for an empty userid,
		// getSessionUrl hands MBHttpHelper an empty URL.
		String sessionKey = null;
		try {
			String sessionUrl = getSessionUrl(gateway_url, appid, appkey, userid);
			sessionKey = MBHttpHelper.getString(sessionUrl);
		} catch (Exception e) {
			e.printStackTrace();
			MBLogUtil.e(TAG, "getSessionKey：同步获取sessionkey失败", e);
		}
		return sessionKey;
	}

	/**
	 * 
	 * @Description: 异步获取sessionkey, 结果在messageCallback中，状态码为ERROR_EXCEPTION
	 * 标识异常错误
	 * 
	 * @param messageCallback
	 */
	public void getSessionKeyAsync(String gateway_url, String appid, String appkey, String userid,
			final MBMessageReply.MessageCallback messageCallback) {
		try {
			String sessionKeyURL = getSessionUrl(gateway_url, appid, appkey, userid);
			MBLogUtil.d(TAG, "getSessionKeyAsync:" + sessionKeyURL);
			MBHttpClient.get(sessionKeyURL, null, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String response) {
					// The raw body is the session key itself, wrapped in a reply with a synthetic
					// success header whose messageId holds the key.
					MBMessageReply message = new MBJsonMessageReply(response);
					message.header = new MBMessageHeader();
					message.header.message_code = MBReply.SUCCESS_CODE;
					message.header.messageId = response;
					if (messageCallback != null) {
						messageCallback.onMessage(message);
					}
				}

				@Override
				public void onFailure(Throwable ex) {
					if (messageCallback != null) {
						// A failure during the request is reported as ERROR_EXCEPTION, whereas an
						// exception while building or starting it is reported as
						// MBReply.EXCEPTION_CODE below.
						messageCallback.onFailure(ERROR_EXCEPTION, ex);
					}
				}
			});
		} catch (Exception e) {
			if (messageCallback != null) {
				messageCallback.onFailure(MBReply.EXCEPTION_CODE, e);
			}
		}
	}

	public void uploadAttachmentAsync(final String uploadurl, final String appid, final String url, final int resource_type,
			final String userid, final String domain, final MBMessageReply.MessageCallback messageCallback) {
		// Declared final so the failure handlers can log these parameters alongside the URL.
		final RequestParams params = new RequestParams();
		params.put("app_id", appid);
		params.put("creator", userid);
		params.put("domain", domain);
		params.put("resource_type", resource_type + "");
		File file = new File(url);
		try {
			// Putting a file that does not exist throws FileNotFoundException, which is reported
			// to the callback, and the method returns without sending anything.
			params.put("myfile", file);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			MBLogUtil.e(TAG, "", e1);
			if (messageCallback != null) {
				messageCallback.onFailure(ERROR_EXCEPTION, e1);
			}
			return;
		}
		MBLogUtil.d(TAG, "上传服务返回的参数uploadurl：" + uploadurl);
		// The 30-second timeout is set on MBHttpClient before posting and is not restored
		// afterwards.
		MBHttpClient.setClientTimeOut(30 * 1000);
		MBHttpClient.post(uploadurl, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					MBLogUtil.d(TAG, "上传服务返回的参数：" + response);
					// Surrounding quotes are stripped and every backslash is removed, so a body
					// like "{\"id\":\"x\"}" in quotes becomes {"id":"x"} before it is wrapped.
					if (response.startsWith("\"")) {
						response = response.substring(1);
					}
					if (response.endsWith("\"")) {
						response = response.substring(0, response.length() - 1);
					}
					response = response.replaceAll("\\\\", "");
					if (messageCallback != null) {
						messageCallback.onMessage(new MBJsonMessageReply(response));
					}
				} catch (Exception e) {
					// Any exception while cleaning or wrapping the response is logged with the
					// request parameters and reported as ERROR_EXCEPTION.
					MBExceptionLogHelper.getInstance()
							.saveExceptionInfo(params.toString(), uploadurl, e);
					e.printStackTrace();
					if (messageCallback != null) {
						messageCallback.onFailure(ERROR_EXCEPTION, e);
					}
				}
			}

			@Override
			public void onFailure(Throwable e, String content) {
				super.onFailure(e, content);
				MBExceptionLogHelper.getInstance()
						.saveExceptionInfo(params.toString(), uploadurl, e);
				if (messageCallback != null) {
					messageCallback.onFailure(ERROR_EXCEPTION, e);
				}
			}
		});
	}

	/**
	 * 
	 * @Description: 重新获取一次session
	 */
	public void getSessionKeyAsyncWithError(final Context context) {
		// Refreshes the session key for the current account and stores the response through
		// MyctuAccountManager; failures are only logged, and no caller is notified.
		MBLogUtil.d(TAG, "getSessionKeyAsyncWithError");
		try {
			String userid = MyctuAccountManager.getInstance(context).getAccountId();
			// Uses the MBConfig gateway, app id and key; an empty account id yields an empty URL.
			String sessionKeyURL = getSessionUrl(userid);
			MBLogUtil.d(TAG, "getSessionKeyAsyncWithError:url:" + sessionKeyURL);
			MBHttpClient.get(sessionKeyURL, null, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String response) {
					MBLogUtil.d(TAG, "getSessionKeyAsyncWithError:onSuccess");
					MyctuAccountManager.getInstance(context).setAccountSessionKey(response);
				}

				@Override
				public void onFailure(Throwable exe) {
					if (exe instanceof HttpResponseException) {
						HttpResponseException exct = (HttpResponseException) exe;
						MBLogUtil.d(TAG, "httpResponsneEx:" + exct.getStatusCode());
						MBLogUtil.d(TAG, "httpResponsneEx:" + exct.getLocalizedMessage());
						MBLogUtil.d(TAG, "httpResponsneEx:" + exct.getMessage());
					}
					exe.printStackTrace();
					MBLogUtil.d(TAG, "11getSessionKeyAsyncWithError:onFailure" + exe);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 
	 * @Description:重新获取一次session
	 * 
	 * @param context
	 * @param handler
	 */
	public void getSessionKeyAsyncWithError(final Context context, final AsyncHttpResponseHandler handler) {
		// The caller's handler receives the response; an exception thrown before the request
		// starts is passed to handler.onFailure, while the first overload stores the key itself.
		MBLogUtil.d(TAG, "getSessionKeyAsyncWithError");
		try {
			String userid = MyctuAccountManager.getInstance(context).getAccountId();
			String sessionKeyURL = getSessionUrl(userid);
			MBLogUtil.d(TAG, "getSessionKeyAsyncWithError:url:" + sessionKeyURL);
			MBHttpClient.get(sessionKeyURL, null,handler);
		} catch (Exception e) {
			e.printStackTrace();
			if(handler != null){
				handler.onFailure(e);
			}
		}
	}

	// 获取sessioken的url地址
	private String getSessionUrl(String userid) {
		return getSessionUrl(MBConfig.GATEWAY_SERVER_URL, MBConfig.APP_ID, MBConfig.APP_KEY, userid);
	}

	// 获取sessioken的url地址
	private static String getSessionUrl(String gateway_url, String appid, String appkey, String userid) {
		// Without a user id, no signature is made and an empty string is returned.
		if (TextUtils.isEmpty(userid)){
			return "";
		}
			
		DESEncryptor encryptor = new DESEncryptor();
		String timeinStamp = System.currentTimeMillis() + "";
		String signature = null;
		try {
			// If DES encryption fails, the signature stays null and is still concatenated into the
			// path.
			signature = encryptor.encryptHex(appkey, timeinStamp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String auth = appid + "/" + userid + "/" + signature;

		// A slash is inserted only when the gateway lacks a trailing one: "gw", "a1", "u1" and
		// signature "ab" give "gw/a1/u1/ab", and "gw/" gives the same.
		if (gateway_url != null && !gateway_url.endsWith("/")) {
			auth = "/" + auth;
		}
		return gateway_url + auth;
	}
	
	public static void getTicket(Context context, String mobilepolr, String username, String password,
			TNativeSsoMessageCallback tNativeSsoMessageCallback){
		List<BasicNameValuePair> datas = new ArrayList<BasicNameValuePair>();
		datas.add(new BasicNameValuePair("loginname",username));
        datas.add(new BasicNameValuePair("password",password));
        HttpPost postMethod;
        // A fresh client is created per call, and the finally block shuts its connection manager
        // down on every exit, including the early returns.
        DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			postMethod = new HttpPost(mobilepolr);
	        postMethod.setEntity(new UrlEncodedFormEntity(datas,"UTF-8"));
	        //发送POST请求
	        HttpResponse httpResponse = httpClient.execute(postMethod);
	        //如果服务器成功地返回响应
	        if(httpResponse.getStatusLine().getStatusCode() == 200){
	           //获取服务器响应字符串
	        	String result = EntityUtils.toString(httpResponse.getEntity());
	        	try {
	        		JSONObject json = new JSONObject(result);
	        		JSONObject body=json.getJSONObject("body");
		        	// A missing validateresult reads as 0 and counts as a bad login, and a missing
		        	// body throws JSONException.
		        	if(body.optInt("validateresult") != 1){
		        		if(tNativeSsoMessageCallback!=null){
		        			tNativeSsoMessageCallback.onFailure(MBReply.ERROR_CODE,new Throwable("用户、密码输入有误"));
		        		}
		        		return;
		        	}
		        	if(tNativeSsoMessageCallback!=null){
	        			tNativeSsoMessageCallback.onSuccess(body);
	        		}
		            return;
				} catch (JSONException e) {
					// Parse errors fall through, so the caller receives the generic failure after
					// the connection is shut down.
					e.printStackTrace();
				}
	        }
	        else{
	        	MBLogUtil.e(TAG," http response status is " + httpResponse.getStatusLine().getStatusCode());
	        }            
		} catch (ClientProtocolException e) {
			MBLogUtil.e(TAG,"ClientProtocolException ="+e);
		} catch (IOException e) {
			MBLogUtil.e(TAG,"IOException ="+e);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		// Reached on non-200 status, protocol or IO errors and JSON errors; every such case is
		// reported as MBReply.ERROR_CODE with the same message.
		if(tNativeSsoMessageCallback!=null){
			tNativeSsoMessageCallback.onFailure(MBReply.ERROR_CODE,new Throwable("登录验证失败"));
		}
	}
	
	/**
	 * Async form of getTicket through MBHttpClient, applying the same body and validateresult
	 * checks.
	 */
	public static void getTicketAsync(Context context, final String url, String username, String password,
			final TNativeSsoMessageCallback callback){
		final RequestParams params = new RequestParams();
		params.put("loginname", username);
		params.put("password", password);
		MBHttpClient.post(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(String response) {
            	try {
            		JSONObject json = new JSONObject(response);
            		JSONObject body = json.getJSONObject("body");
	        		
	        		if(body.optInt("validateresult") != 1){
		        		if(callback != null){
		        			callback.onFailure(MBReply.ERROR_CODE, new Throwable("用户名、密码输入有误"));
		        		}
		        		return;
		        	}
	        		
		        	if(callback != null){
		        		callback.onSuccess(body);
	        		}
				} catch (JSONException e) {
					// Parse errors are recorded with the parameters and URL and reported as
					// MBReply.ERROR_CODE.
					MBExceptionLogHelper.getInstance().saveExceptionInfo(params.toString(), url, e);
					e.printStackTrace();
					if(callback != null){
						callback.onFailure(MBReply.ERROR_CODE, e);
					}
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				// HTTP failures are recorded the same way and reported as MBReply.ERROR_CODE.
				MBExceptionLogHelper.getInstance().saveExceptionInfo(params.toString(), url, error);
				if(callback!=null){
					callback.onFailure(MBReply.ERROR_CODE, error);
				}
			}
		});
	}


}
