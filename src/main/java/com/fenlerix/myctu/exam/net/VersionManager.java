/*
 * Checks on a new background thread whether a maintenance flag is set in a remote JSON file, and
 * reports the boolean to a listener.
 */
package com.fenlerix.myctu.exam.net;

import com.evlevio.myctu.mobilebase.sdk.uitls.MBLogUtil;
import com.evlevio.myctu.mobilebase.sdk.version.MVMHttpHelperVersion;
import com.inmovation.tools.StringUtil;

import org.json.JSONObject;

public class VersionManager {

	private final static String FILE_VERSION = "http://m.exam-portal.example/maintain_notice.json";
	private final static String TAG = VersionManager.class.getSimpleName();

	/**
	 * 在后台线程检查是否处于维护状态，结果通过监听器回调
	 * 
	 * @param listener
	 */
	public static void isMaintain(final OnMaintainListener listener) {
		MBLogUtil.d(TAG, "isMaintain()");
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean isMaintain = false;
				try {
					String result = MVMHttpHelperVersion.getString(FILE_VERSION);
					// An empty reply is turned into an exception, so it takes the same path as
					// network and parse failures.
					if (StringUtil.isEmpty(result)) {
						throw new NullPointerException();
					}

					MBLogUtil.d(TAG, "result:" + result);
					JSONObject jObject = new JSONObject(result);
					// getBoolean throws if the key is missing or its value is not a boolean, which
					// also leaves isMaintain false.
					isMaintain = jObject.getBoolean("40007");
					MBLogUtil.d(TAG, "isMaintain:" + isMaintain);
				} catch (Exception e) {
					e.printStackTrace();
					MBLogUtil.d(TAG, "Exception:" + e.getMessage());
				}
				// Runs after success or after any caught exception, on the worker thread, so a
				// listener that touches the UI must switch threads itself.
				listener.check(isMaintain);
			}
		}).start();

	}

	public static interface OnMaintainListener {
		void check(boolean isMaintain);
	}

}
