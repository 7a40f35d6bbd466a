/*
 * Sends requests to the server in two ways: through the SDK's request factory, with positional
 * payload arrays and a callback, or as a GET through InmovationClient with RequestParams. Both
 * check connectivity first and, when offline, report the failure straight to the handler instead
 * of sending. getStatus pulls the HTTP status out of a failure Throwable.
 */
package com.fenlerix.myctu.exam.net;

import android.content.Context;
import android.util.Log;

import com.evlevio.myctu.mobilebase.sdk.api.MBHttpPostRequest;
import com.evlevio.myctu.mobilebase.sdk.api.MBHttpRequestFactory;
import com.evlevio.myctu.mobilebase.sdk.message.MBMessageReply;
import com.evlevio.myctu.mobilebase.sdk.message.MBReply;
import com.evlevio.myctu.mobilebase.sdk.uitls.NetworkUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.client.HttpResponseException;

public class BaseApi {

    public static final String TAG = "BaseApi";

    /**
     * These codes start at 10001; ERROR_PARSEERROR has the same value, 10004, as
     * ParserHelper.MESSAGEID_PARSEERROR.
     */
    public static final int ERROR_EXCEPTION = 10001;// 输入参数为空
    public static final int ERROR_FAILE = 10002;// 网络错误
    public static final int ERROR_OTHER = 10003;// 其它
    public static final int ERROR_PARSEERROR = 10004;// 解析错误

    /**
     * 服务端接口请求.
     * 
     * @param context
     *            上下文
     * @param payload
     *            数据
     * @param service_provider
     *            接口类型
     * @param service_name
     *            接口名称
     * @param messageCallback
     *            回调接口
     */
    public static void baseHttpService(Context context, Object[] payload,
            int service_provider, String service_name,
            MBMessageReply.MessageCallback messageCallback) {
        if (NetworkUtil.isHasNetwork(context)) {
            MBHttpRequestFactory requestFactory = MBHttpRequestFactory
                    .getHttpFactory(context);
            // service_provider and service_name select the server endpoint; every call in ExamApi,
            // ScoreApi and UserApi passes 40016 as the provider.
            MBHttpPostRequest request = requestFactory.createHttpPostRequest(
                    service_provider, service_name);

            request.setHttpTimeout(30000);
            request.invokeAsync(context, payload, messageCallback);
        } else if (messageCallback != null) {
            // Offline failure is reported at once, on the caller's thread, with the SDK's
            // NO_NETWORK_CODE (10102). That is none of the ERROR_ constants above.
            messageCallback.onFailure(MBReply.NO_NETWORK_CODE, new Exception());
        }
    }

    /**
     * http请求 .
     * 
     * @param context
     * @param url
     * @param params
     * @param responseHandler
     */
    public static void baseHttpService(Context context, String url,
            RequestParams params, AsyncHttpResponseHandler responseHandler) {
        // Without a context nothing is sent and responseHandler is never called, so a caller
        // waiting on it gets no reply.
        if (context == null) {
            Log.e(TAG, "baseHttpService context is null");
            return;
        }
        if (NetworkUtil.isHasNetwork(context)) {
            InmovationClient.get(url, params, responseHandler);
        } else if (responseHandler != null) {
            // When offline, onFailure is called synchronously with a null Throwable and a message
            // string, and no request is attempted.
            responseHandler.onFailure(null, "没有网络");
        }
    }

    public int getStatus(Throwable error) {
        // Returns 0 for null and for any Throwable that is not an HttpResponseException.
        int statusCode = 0;
        if (error != null && error instanceof HttpResponseException) {
            HttpResponseException httpResponseException = (HttpResponseException) error;
            statusCode = httpResponseException.getStatusCode();
        }
        return statusCode;
    }

}
