/*
 * Client-side calls to gateway services. Each static call packs its arguments into an Object array
 * and hands it to baseHttpService, which builds a POST request for a provider number and service
 * name and invokes it with the given callback. The three login-status checks send the same request
 * but handle the reply differently: one opens a login screen, one only reports, and one logs out
 * through MBApplication. Upload and session-key refresh are instance methods that delegate to the
 * held MBBaseApi.
 */
package com.evlevio.myctu.mobilebase.sdk;

import android.content.Context;
import android.widget.Toast;

import com.evlevio.myctu.mobilebase.account.MyctuAccountManager;
import com.evlevio.myctu.mobilebase.sdk.api.MBBaseApi;
import com.evlevio.myctu.mobilebase.sdk.api.MBHttpPostRequest;
import com.evlevio.myctu.mobilebase.sdk.api.MBHttpRequestFactory;
import com.evlevio.myctu.mobilebase.sdk.message.MBMessageReply;
import com.evlevio.myctu.mobilebase.sdk.model.BooleanMessageBody;
import com.evlevio.myctu.mobilebase.sdk.model.MMessageBody;
import com.evlevio.myctu.mobilebase.sdk.uitls.MBLogUtil;
import com.evlevio.myctu.mobilebase.sdk.version.util.MVMLogUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

public class MBMoblieBase {

	public static final String TAG = "MBMoblieBase";
	/**
	 * Per-instance helper; only the instance methods below use it.
	 */
	MBBaseApi mbApi = new MBBaseApi();

	public static void setDebug(boolean isDebug) {
		// Turns logging on or off for both SDK loggers together.
		MBLogUtil.setDebug(isDebug);
		MVMLogUtil.setDebug(isDebug);
	}

	/**
	 * 获取权证信息
	 */
	public static void getCertificateInfo(Context mContext, String loginName, String domain, MBMessageReply.MessageCallback messageCallback) {

		MyctuAccountManager.getInstance(mContext).getAccountId();
		// The array order is the argument order the service receives.
		Object[] body = { loginName, domain };
		baseHttpService(mContext, body, 1, "certificate.getCertificateInfo", messageCallback);

	}

	/**
	 * 专门的登录接口
	 */
	public static void login(Context mContext, String loginName, String password, MBMessageReply.MessageCallback messageCallback) {

		String domain = MBDefaultData.DOMAIN;

		// The password is encrypted with the tenant domain before sending, and the body order is
		// domain, login name, encrypted password.
		String psd = MBBaseApi.encryptPassword(domain, password);
		Object[] body = { domain, loginName, psd };
		baseHttpService(mContext, body, 6, "cas.certificate.dologin", messageCallback);
	}

	public void refreshSessionKey(Context context, AsyncHttpResponseHandler handler) {
		mbApi.getSessionKeyAsyncWithError(context, handler);
	}

	public void refreshSessionKey(Context context) {
		mbApi.getSessionKeyAsyncWithError(context);
	}

	public void uploadAttachmentAsync(String appid, String path, int resouce_type, String userid, MBMessageReply.MessageCallback messageCallback) {
		String domain = MBDefaultData.DOMAIN;
		// Uses the RESOURCE_URL field as last set by initURL, without the preference fallback that
		// getRESOURCE_URL has.
		mbApi.uploadAttachmentAsync(MBConfig.RESOURCE_URL, appid, path, resouce_type, userid, domain, messageCallback);
	}

	public void uploadAttachmentAsync(Context context, String path, int resouce_type, MBMessageReply.MessageCallback messageCallback) {

		String userid = MyctuAccountManager.getInstance(context).getAccountId();
		// Read from the field directly, so it is whatever initAPP last stored.
		String appid = MBConfig.APP_ID;

		uploadAttachmentAsync(appid, path, resouce_type, userid, messageCallback);
	}

	/**
	 * 检查是否存在登录状态
	 */
	public static void isLoginStatus(Context mContext, Class loginActionCls) {

		// A null callback means the result is only acted on, by opening the login screen when
		// logged out, and never reported.
		isLoginStatus1(mContext, loginActionCls, null);

	}

	/**
	 * 检查是否存在登录状态，成功后返回成功标记，默认登出状态则重新登陆
	 */
	public static void isLoginStatus1(Context mContext, final Class loginActionCls,
			final OptrateCallback callback) {
		String userid = MyctuAccountManager.getInstance(mContext).getAccountId();
		Object[] body = { userid };
		baseHttpService(mContext, body, 6, "cas.user.status.islogin", new MBMessageReply.MessageCallback() {

			@Override
			public void onMessage(MBMessageReply message) {
				// Only a reply with message code 10000 and a Boolean payload counts. Anything
				// else, such as a null header or a non-Boolean payload, falls through to
				// onFailure.
				if (message != null && message.getHeader() != null
						&& message.getHeader().getMessage_code() == MBConfig.API_MESSAGE_CODE) {
					MMessageBody messageBody = message.getBody(MMessageBody.class);
					MBLogUtil.d(TAG, "isLoginStatus:" + messageBody);
					if (messageBody.getPayload() != null
							&& messageBody.getPayload() instanceof Boolean) {
						boolean isLogin = (Boolean) messageBody.getPayload();
						if (!isLogin) {
							MBLogUtil.d(TAG, "登出状态需要重新登录");
							// The login screen is requested before the callback runs, so a
							// callback receiving false comes after that navigation.
							MyctuAccountManager.getInstance(mContext).toLoginUI(loginActionCls);
						}
						if (callback != null) {
							callback.onCallback(isLogin);
						}
						// This return keeps the success path from also reaching onFailure below.
						return;
					}
				}
				if (callback != null) {
					callback.onFailure();
				}
			}

			@Override
			public void onFailure(int result_code, Throwable t) {
				MBLogUtil.e(TAG, "", t);
				if (callback != null) {
					callback.onFailure();
				}
			}
		});
	}

	/**
	 * 检查是否存在登录状态，成功后返回成功标记
	 */
	public static void checkLoginStatus(Context mContext, final OptrateCallback callback) {
		String userid = MyctuAccountManager.getInstance(mContext).getAccountId();
		Object[] body = { userid };

		baseHttpService(mContext, body, 6, "cas.user.status.islogin", new MBMessageReply.MessageCallback() {

			@Override
			public void onMessage(MBMessageReply message) {
				// Same reply checks as isLoginStatus1, but this one never navigates; the caller
				// decides what to do with the flag.
				if (message != null && message.getHeader() != null
						&& message.getHeader().getMessage_code() == MBConfig.API_MESSAGE_CODE) {
					MMessageBody messageBody = message.getBody(MMessageBody.class);
					MBLogUtil.d(TAG, "isLoginStatus:" + messageBody);
					if (messageBody.getPayload() != null
							&& messageBody.getPayload() instanceof Boolean) {
						boolean isLogin = (Boolean) messageBody.getPayload();
						if (callback != null) {
							callback.onCallback(isLogin);
						}
						return;
					}
				}
				if (callback != null) {
					callback.onFailure();
				}
			}

			@Override
			public void onFailure(int result_code, Throwable t) {
				MBLogUtil.e(TAG, "", t);
				if (callback != null) {
					callback.onFailure();
				}
			}
		});
	}

	/**
	 * 检查是否存在登录状态，如果两个账号异地登陆，就跳转到登录界面。
	 */
	public static void isLoginStatusWithLogout(final Context mContext, final Class loginActionCls, final MBApplication application) {
		String userid = MyctuAccountManager.getInstance(mContext).getAccountId();
		Object[] body = { userid };
		baseHttpService(mContext, body, 6, "cas.user.status.islogin", new MBMessageReply.MessageCallback() {

			@Override
			public void onMessage(MBMessageReply message) {
				if (message != null && message.getHeader() != null
						&& message.getHeader().getMessage_code() == MBConfig.API_MESSAGE_CODE) {
					// Reads the payload through BooleanMessageBody instead of checking its type as
					// the other two checks do.
					BooleanMessageBody messageBody = message.getBody(BooleanMessageBody.class);
					MBLogUtil.d(TAG, "isLoginStatus:" + messageBody);
					boolean isLogin = messageBody.getPayload();
					if (!isLogin) {
						Toast.makeText(mContext, "您登陆的账号已下线，请重新登录", Toast.LENGTH_SHORT).show();
						if (application != null) {
							// Uses the Class overload, which runs logoutClearData, opens the login
							// UI via toLoginUI and finishes all tracked activities.
							application.onLogout(mContext, loginActionCls);
						}
					}
				} 
			}

			@Override
			public void onFailure(int result_code, Throwable t) {
				// Transport errors are only logged, and a non-success message code is ignored, so
				// neither leads to a logout.
				MBLogUtil.e(TAG, "", t);
			}
		});

	}

	/** 应用 回调 */

	public interface OptrateCallback {
		/**
		 * 当你操作执行成功后回调
		 */
		void onCallback(boolean isOK);

		/**
		 * Called when the status could not be determined, after a transport error or an unexpected
		 * reply.
		 */
		void onFailure();
	}

	/**
	 * 系统基础服务
	 * 
	 * @param context
	 *            Context对象
	 * @param objs
	 *            对象数组
	 * @param service_provider
	 *            服务提供商
	 * @param service_name
	 *            服务名称
	 * @param messageCallback
	 *            回调方法
	 */
	public static void baseHttpService(Context context, Object[] objs, int service_provider, String service_name, MBMessageReply.MessageCallback messageCallback) {
		MBHttpRequestFactory http = MBHttpRequestFactory.getHttpFactory(context);

		MBHttpPostRequest requestInvoker = http.createHttpPostRequest(service_provider, service_name);
		// 30 * 1000 gives 30000, and every call made through this helper uses that same timeout.
		requestInvoker.setHttpTimeout(30 * 1000);
		requestInvoker.invokeAsync(context, objs, messageCallback);
	}
}
