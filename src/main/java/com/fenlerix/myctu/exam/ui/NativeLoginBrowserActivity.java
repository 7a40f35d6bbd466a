/*
 * Shows in a WebView the page whose URL arrives in the "intent_web_url" extra, with JavaScript,
 * DOM storage and automatic window opening enabled. Session cookies are copied through
 * MBApplication before the first load and before each navigation the WebView handles itself. The
 * page closes itself when navigation reaches the single-sign-on login URL, and a progress bar is
 * shown while a page loads. The WebView is paused, resumed and destroyed with the activity, and
 * back steps through web history before leaving.
 */
package com.fenlerix.myctu.exam.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.evlevio.myctu.mobilebase.sdk.MBApplication;
import com.fenlerix.myctu.exam.R;

public class NativeLoginBrowserActivity extends Activity {

	protected Activity context;
	String url;
	WebView web_webview;
	ProgressBar mProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature is requested before the content view is set, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		context = this;
		setContentViewID(R.layout.web_browser_ui_native_login);
	}

	/**
	 * The order matters: initData reads url set by init and the views found by initView.
	 */
	public void setContentViewID(int rid) {
		setContentView(rid);
		init();
		initView();
		initData();
	}

	public void init() {
		url = this.getIntent().getStringExtra("intent_web_url");
	}

	public void initView() {
		web_webview = (WebView) findViewById(R.id.web_webview);
		mProgressBar = (ProgressBar) this.findViewById(R.id.loading_progress);
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void initData() {
		WebSettings setting = web_webview.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setUseWideViewPort(true);
		setting.setJavaScriptCanOpenWindowsAutomatically(true);
		setting.setCacheMode(WebSettings.LOAD_DEFAULT);
		setting.setDomStorageEnabled(true);
		web_webview.setWebChromeClient(new WebChromeClient());
		web_webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				mProgressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mProgressBar.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any certificate error cancels that load; the page is not shown.
				handler.cancel();
			}

			// The match is exact string equality, so the login URL with a query string appended
			// does not close the page and is loaded normally instead.
			@Override
			@SuppressWarnings("deprecation")
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 回到登录页时关闭当前页面
				if (TextUtils.equals(url, "https://sso.login.example/cas/login")) {

					NativeLoginBrowserActivity.this.finish();
					return true;
				} else {
					// The cookies for the new URL are copied first, then the default handling lets
					// the WebView load it in place.
					MBApplication.syncCookieToUrl(context, url);
					return super.shouldOverrideUrlLoading(view, url);
				}

			}

		});
		// The initial URL gets the same cookie copy before loading, since shouldOverrideUrlLoading
		// is not called for loadUrl.
		MBApplication.syncCookieToUrl(context, url);
		web_webview.loadUrl(url);
	}

	@Override
	protected void onPause() {
		super.onPause();
		web_webview.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		web_webview.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		web_webview.destroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Check if the key event was the Back button and if there's history
		if ((keyCode == KeyEvent.KEYCODE_BACK) && web_webview.canGoBack()) {
			web_webview.goBack();
			return true;
		}
		// If it wasn't the Back key or there's no web page history, bubble up
		// to the default system behavior (probably exit the activity)
		return super.onKeyDown(keyCode, event);
	}
}
