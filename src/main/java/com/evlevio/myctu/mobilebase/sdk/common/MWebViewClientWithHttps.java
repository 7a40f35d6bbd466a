/*
 * WebView client that refuses pages whose certificate fails and, on a load error, clears the
 * view's SSL choices, content and form data before telling the user with a toast.
 */
package com.evlevio.myctu.mobilebase.sdk.common;

import android.content.Context;
import android.net.http.SslError;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class MWebViewClientWithHttps extends WebViewClient {
	public String TAG = MWebViewClientWithHttps.class.getSimpleName();

	Context context;

	public MWebViewClientWithHttps(Context context) {
		this.context = context;
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		// Never load a page whose certificate failed validation
		handler.cancel();
		Log.d(TAG, "onReceivedSslError");
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// Dropping remembered SSL decisions makes the next load check the certificate again
		// instead of reusing an earlier answer.
		view.clearSslPreferences();
		view.clearView();
		view.clearFormData();
		Toast.makeText(context, "页面加载失败，请退出应用后重新登录", Toast.LENGTH_SHORT).show();
		Log.d(TAG, "errorCode:" + errorCode + " description:" + description + "failingurl:" + failingUrl);
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

}
