/*
 * Hosts the account authenticator. onCreate builds one Authenticator for the service's lifetime,
 * and onBind hands its binder to the binding client, which is how the system account manager
 * reaches it.
 */
package com.evlevio.myctu.mobilebase.account.authenticator;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.evlevio.myctu.mobilebase.sdk.uitls.MBLogUtil;

/**
 * This service is used to initialize the Account Authenticator as soon as it is
 * invoked.
 */
public class AuthenticationService extends Service {
	private static final String TAG = "AuthenticationService";
	private Authenticator mAuthenticator;

	@Override
	public void onCreate() {
		MBLogUtil
				.v(TAG, "SampleSyncAdapter Authentication Service started.");
		mAuthenticator = new Authenticator(this);
	}

	@Override
	public void onDestroy() {
		// The stop message is logged only when verbose logging is on for this tag, while the start
		// message in onCreate is always logged.
		if (Log.isLoggable(TAG, Log.VERBOSE)) {
			MBLogUtil.v(TAG,
					"SampleSyncAdapter Authentication Service stopped.");
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		if (Log.isLoggable(TAG, Log.VERBOSE)) {
			MBLogUtil.v(TAG,
					"getBinder()...  returning the AccountAuthenticator "
							+ "binder for intent " + intent);
		}
		return mAuthenticator.getIBinder();
	}
}
