/*
 * Shows the launch screen and makes login wait for a network. With no connection it waits for a
 * connectivity broadcast; otherwise it checks maintenance status, then the app version. Under
 * maintenance, a modal alert closes the screen. Otherwise the version manager's error or cancel
 * callback leads, after 500 ms, to the web login screen, which is given MainActivity as the screen
 * to open on success. startActivity is overridden, so launching any activity from here also
 * finishes this one.
 */
package com.fenlerix.myctu.exam.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;

import com.evlevio.myctu.mobilebase.account.MBAccountData;
import com.evlevio.myctu.mobilebase.sdk.uitls.NetworkUtil;
import com.evlevio.myctu.mobilebase.sdk.version.MVMUpdateListener;
import com.evlevio.myctu.mobilebase.sdk.version.MVMVersionManager;
import com.fenlerix.myctu.exam.R;
import com.fenlerix.myctu.exam.net.VersionManager;
import com.fenlerix.myctu.exam.utils.MEAlert;
import com.fenlerix.myctu.exam.utils.MyToast;
import com.umeng.analytics.MobclickAgent;

/**
 * 启动界面;用于网络状态提示
 */
public class LoadingActivity extends Activity {
	private BroadcastReceiver receiver;
	/**
	 * True only from initData finding no network until the receiver sees an available connection.
	 */
	private boolean isNoNetwork = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		init();
		initView();
		initData();
	}

	/**
	 * 初始化
	 * 
	 * @see IUI#init();
	 */
	public void init() {
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(
						ConnectivityManager.CONNECTIVITY_ACTION)) {
					// 获得网络连接服务
					ConnectivityManager cManager = (ConnectivityManager) LoadingActivity.this
							.getSystemService(CONNECTIVITY_SERVICE);
					NetworkInfo info = cManager.getActiveNetworkInfo();
					// Reacts only to the first connection that appears after initData found none.
					if (info != null && info.isAvailable() && isNoNetwork) {
						isNoNetwork = false;
						MyToast.getMyToast().show(context, "网络连接成功");
						checkVisionAndLogin();
					}
				}
			}
		};
	}

	/**
	 * 布局初始化
	 * 
	 * @see IUI#initView()
	 */
	public void initView() {
		// 注册网络连接监听
		IntentFilter intentFilter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered before initData so a later connection can be caught; onDestroy unregisters
		// it.
		registerReceiver(receiver, intentFilter);
	}

	/**
	 * 业务数据初始化
	 * 
	 * @see IUI#initData()
	 */
	public void initData() {
		if (!NetworkUtil.isHasNetwork(this)) {
			MyToast.getMyToast().noNetwork(this);
			isNoNetwork = true;
		} else {
			checkVisionAndLogin();
		}
	}

	private void checkVisionAndLogin() {
		PreferenceHelper.clearNeedCheckVersionUpdateInHome(this);
		final MVMVersionManager versionManager = new MVMVersionManager(this);
		final int SMP_ID = 40007;
		versionManager.initParamsWithAndroid(SMP_ID);
		// The update callback does nothing; only error and cancel go on to login.
		versionManager.setUpdateOpearteCallback(new MVMUpdateListener() {
			@Override
			public void update() {
			}

			@Override
			public void error() {
				login();
			}

			@Override
			public void cancel() {
				login();
			}
		});
		// The result may arrive off the UI thread, so the alert or version check is posted with
		// runOnUiThread.
		VersionManager.isMaintain(new VersionManager.OnMaintainListener() {
			@Override
			public void check(final boolean maintaining) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (maintaining) {
							MEAlert.showModeAlert(LoadingActivity.this, "提示",
									"系统正在维护中，请稍后再试", "确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Confirming the maintenance alert closes the launch
											// screen without logging in.
											LoadingActivity.this.finish();
											dialog.dismiss();
										}
									});
						} else {
							versionManager.checkVersion();
						}
					}
				});
			}
		});
	}

	/**
	 * For other screens: same parameters and version check, but without the maintenance check or
	 * the login callbacks.
	 */
	public static void checkVersionUpdate(Context context) {
		MVMVersionManager versionManager = new MVMVersionManager(context);
		final int SMP_ID = 40007;
		versionManager.initParamsWithAndroid(SMP_ID);
		versionManager.checkVersion();
	}

	/**
	 * Posts toMyctuLoginWeb after a 500 ms delay on a Handler for the calling thread's looper.
	 */
	private void login() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				toMyctuLoginWeb();
			}
		}, 500);
	}

	public void toMyctuLoginWeb() {
		// The context passed is this activity, so its overridden startActivity already finishes it
		// before the finish call here.
		toAppWebLogin(LoadingActivity.this, "");
		finish();
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets callers pass a non-activity context; the success-action extra
	 * names MainActivity as the class to open after login.
	 */
	public static void toAppWebLogin(Context context, String cookies) {
		Intent i = new Intent(context, LoginWebActivity.class);
		i.putExtra(MBAccountData.KEY_LOGIN_SUCCESS_ACTION, MainActivity.class);
		i.putExtra(LoginWebActivity.ACCOUNTMANAGER_COOKIES, cookies);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

	@Override
	public void startActivity(Intent intent) {
		// Any activity started from this screen ends it.
		super.startActivity(intent);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
}
