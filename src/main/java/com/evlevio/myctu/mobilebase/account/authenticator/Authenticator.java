/*
 * Implements the system account authenticator that AccountManager reaches through the binder
 * AuthenticationService returns. Most operations answer with a bundle holding an Intent to
 * AuthenticatorActivity, with the response attached so that activity can deliver the final result.
 * addAccount refuses a second account by redirecting to AuthenticatorAccountActivity.
 * confirmCredentials can check a supplied password directly against the saved entity, and
 * getAuthToken hands back the stored account password as the token.
 */
package com.evlevio.myctu.mobilebase.account.authenticator;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.evlevio.myctu.mobilebase.account.MBAccountData;
import com.evlevio.myctu.mobilebase.account.MyctuAccountEntity;
import com.evlevio.myctu.mobilebase.account.MyctuAccountManager;
import com.evlevio.myctu.mobilebase.sdk.uitls.MBLogUtil;

class Authenticator extends AbstractAccountAuthenticator {
	

	/**
	 * Created with the no-argument constructor while the service builds this object in onCreate,
	 * so it is bound to the main thread. addAccount runs on a binder thread and sends it a message
	 * so the toast is shown from the main thread. The message's what value is ignored.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			
			Toast.makeText(mContext, "当前网大账号已经存在1", Toast.LENGTH_SHORT).show();
			
		};
	};
	// Authentication Service context
	private final Context mContext;
	public static final String TAG="Authenticator";
	public Authenticator(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public Bundle addAccount(AccountAuthenticatorResponse response,
			String accountType, String authTokenType,
			String[] requiredFeatures, Bundle options) {
		MBLogUtil.d(TAG,"addAccount");
		// Default answer: open the login activity with the requested token type and the response
		// it must reply to.
		final Intent intent = new Intent(mContext, AuthenticatorActivity.class);
		intent.putExtra(AuthenticatorActivity.PARAM_AUTHTOKEN_TYPE, authTokenType);
		intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
		final Bundle bundle = new Bundle();
		bundle.putParcelable(AccountManager.KEY_INTENT, intent);
		MBLogUtil.d(TAG,"addAccount:" + accountType + "  " + intent.getExtras());

		 final AccountManager mAccountManager = AccountManager.get(mContext);
	        //先查询是否已经存在网大帐号
			Account[] accounts = mAccountManager.getAccountsByType(MBAccountData.ACCOUNT_TYPE);
			// If an account already exists, this intent is replaced by one for
			// AuthenticatorAccountActivity, which finishes at once, so the request ends without
			// adding anything. The intent built above is then discarded.
			if(accounts != null && accounts.length >0){
				//表示已经存在网大帐号，不能再次添加
                handler.sendEmptyMessage(1);
				Intent exists = new Intent(mContext, AuthenticatorAccountActivity.class);
				exists.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
				bundle.putParcelable(AccountManager.KEY_INTENT, exists);
			}
			
			
		return bundle;
	}

	@Override
	public Bundle confirmCredentials(AccountAuthenticatorResponse response,
			Account account, Bundle options) {
		MBLogUtil.d(TAG,"confirmCredentials");
		// With a password in options, the answer comes directly, without UI. It is true only when
		// a saved entity exists and its password equals the given one; a missing entity or a null
		// password gives false.
		if (null != options && options.containsKey(AccountManager.KEY_PASSWORD)) {
			final String password = options.getString(AccountManager.KEY_PASSWORD);
			// 与系统账号中保存的密码比对
			final MyctuAccountEntity saved = MyctuAccountManager.getInstance(mContext).getAccount();
			final boolean verified = saved != null && password != null && password.equals(saved.password);
		
			final Bundle result = new Bundle();
			result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, verified);
			return result;
		}
		// Launch AuthenticatorActivity to confirm credentials
		final Intent intent = new Intent(mContext, AuthenticatorActivity.class);
		// Without a password, the login activity opens in confirm mode, pre-filled with this
		// account's name.
		intent.putExtra(AuthenticatorActivity.PARAM_USERNAME, account.name);
		intent.putExtra(AuthenticatorActivity.PARAM_CONFIRMCREDENTIALS, true);
		intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
		final Bundle bundle = new Bundle();
		bundle.putParcelable(AccountManager.KEY_INTENT, intent);
		MBLogUtil.d(TAG,"confirmCredentials:" + intent.getExtras());
		
		
		return bundle;
	}

	@Override
	public Bundle editProperties(AccountAuthenticatorResponse response,
			String accountType) {
		MBLogUtil.d(TAG,"editProperties");
		// Property editing is not supported, and every call throws.
		throw new UnsupportedOperationException();
	}

	@Override
	public Bundle getAuthToken(AccountAuthenticatorResponse response,
			Account account, String authTokenType, Bundle loginOptions) {
		MBLogUtil.d(TAG,"getAuthToken");
		final Bundle result;

		// Only MBAccountData.AUTHTOKEN_TYPE is served; any other type gets a bundle holding just
		// an error message.
		if (!authTokenType
				.equals(MBAccountData.AUTHTOKEN_TYPE)) {
			result = new Bundle();
			result.putString(AccountManager.KEY_ERROR_MESSAGE, "invalid authTokenType");
			return result;
		}

		final AccountManager am = AccountManager.get(mContext);

		// Reads the account manager's password slot, which SystemAccountManager.addAccount fills
		// with the accountId. When set, that value is returned as the token without contacting any
		// server.
		final String password = am.getPassword(account);
		if (password != null) {
			result = new Bundle();
			
			
			result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
			result.putString(AccountManager.KEY_ACCOUNT_TYPE, MBAccountData.ACCOUNT_TYPE);
			result.putString(AccountManager.KEY_AUTHTOKEN, password);

			return result;
		}

		// the password was missing, return an Intent to an
		// Activity that will prompt the user for the password.
		final Intent intent = new Intent(mContext, AuthenticatorActivity.class);
		intent.putExtra(AuthenticatorActivity.PARAM_USERNAME, account.name);
		intent.putExtra(AuthenticatorActivity.PARAM_AUTHTOKEN_TYPE, authTokenType);
		intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
		final Bundle bundle = new Bundle();
		bundle.putParcelable(AccountManager.KEY_INTENT, intent);
		MBLogUtil.d(TAG,"getAuthToken:" + intent.getExtras());
		return bundle;
	}

	@Override
	public String getAuthTokenLabel(String authTokenType) {
		MBLogUtil.d(TAG,"getAuthTokenLabel");
		// The same fixed label is returned for every token type.
		return "网大账号3";
	}

	@Override
	public Bundle hasFeatures(AccountAuthenticatorResponse response,
			Account account, String[] features) {
		MBLogUtil.d(TAG,"hasFeatures");
		final Bundle result = new Bundle();
		// No features are supported, so any feature query reports false.
		result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
		return result;
	}

	@Override
	public Bundle updateCredentials(AccountAuthenticatorResponse response,
			Account account, String authTokenType, Bundle loginOptions) {
		MBLogUtil.d(TAG,"updateCredentials");
		// Opens the login activity so the credentials can be entered again, with confirm mode off.
		final Intent intent = new Intent(mContext, AuthenticatorActivity.class);
		intent.putExtra(AuthenticatorActivity.PARAM_USERNAME, account.name);
		intent.putExtra(AuthenticatorActivity.PARAM_AUTHTOKEN_TYPE, authTokenType);
		intent.putExtra(AuthenticatorActivity.PARAM_CONFIRMCREDENTIALS, false);
		final Bundle bundle = new Bundle();
		bundle.putParcelable(AccountManager.KEY_INTENT, intent);
		MBLogUtil.d(TAG,"updateCredentials:" + intent.getExtras());
		
		
		return bundle;
	}
	

	
}
