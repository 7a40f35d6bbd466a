/*
 * Checks whether a newer build exists for the configured smpId and, if the user agrees, downloads
 * and opens the new package. checkVersion fetches the version record on a new thread and posts the
 * result to onChecked on the main looper. A null record means the check failed, an empty one means
 * nothing newer, and any other record shows a dialog offering the update. smpId is read when the
 * URL and the file name are built, so initParamsWithAndroid has to be called before checkVersion
 * or 0 is used.
 */
package com.evlevio.myctu.mobilebase.sdk.version;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.evlevio.myctu.mobilebase.sdk.MBConfig;
import com.evlevio.myctu.mobilebase.sdk.version.download.MVMDownloadDialog;
import com.evlevio.myctu.mobilebase.sdk.version.util.MVMAlert;
import com.evlevio.myctu.mobilebase.sdk.version.util.MVMLogUtil;

import org.json.JSONObject;

import java.io.File;

/**
 * 版本检查：取SMP ID的版本记录，比已安装的版本新时提示更新并下载安装包
 */
public class MVMVersionManager {

	public static final String TAG = "MVMVersionManager";
	private Context context;
	private int smpId;
	private MVMUpdateListener listener;
	/**
	 * Bound to the main looper so the listener and the dialog run on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public MVMVersionManager(Context context) {
		this.context = context;
	}

	public void initParamsWithAndroid(int smpId) {
		this.smpId = smpId;
	}

	public void setUpdateOpearteCallback(MVMUpdateListener listener) {
		this.listener = listener;
	}

	/**
	 * 后台线程取版本记录，结果在主线程处理
	 */
	public void checkVersion() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Stays null if anything in the try throws, which onChecked reports as error.
				JSONObject version = null;
				try {
					int versionCode = context.getPackageManager()
							.getPackageInfo(context.getPackageName(), 0).versionCode;
					String url = String.format(MBConfig.VERSIONUPDATE_JSON_URL, smpId, versionCode);
					version = new JSONObject(MVMHttpHelperVersion.getString(url));
					// A record whose versionCode is not above the installed one becomes an empty
					// object, read as nothing to update: installed 5 and server 5 gives cancel.
					if (version.getInt("versionCode") <= versionCode) {
						version = new JSONObject();
					}
				} catch (Exception e) {
					MVMLogUtil.e(TAG, "checkVersion", e);
				}
				final JSONObject result = version;
				handler.post(new Runnable() {
					@Override
					public void run() {
						onChecked(result);
					}
				});
			}
		}).start();
	}

	private void onChecked(final JSONObject version) {
		if (version == null) {
			if (listener != null) listener.error();
		} else if (version.length() == 0) {
			if (listener != null) listener.cancel();
		} else {
			MVMAlert.showAlert(context, "发现新版本" + version.optString("versionName"),
					version.optString("description"), "更新", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The listener hears update before the download dialog opens.
							if (listener != null) listener.update();
							download(version.optString("downloadUrl"));
						}
					}, "取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (listener != null) listener.cancel();
						}
					});
		}
	}

	private void download(String url) {
		// The package is saved as update_<smpId>.apk in the app's external cache directory.
		String filepath = new File(context.getExternalCacheDir(), "update_" + smpId + ".apk").getPath();
		MVMDownloadDialog.getInstance(context).setOnCompleteListener(new MVMDownloadDialog.OnCompleteListener() {
			@Override
			public void onComplete(String filepath) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(filepath)), "application/vnd.android.package-archive");
				// NEW_TASK is needed to start an activity when context is not an Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		}).show(url, filepath, "下载新版本");
	}
}
