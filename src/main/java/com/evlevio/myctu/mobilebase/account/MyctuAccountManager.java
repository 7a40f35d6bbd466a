/*
 * Drives sign-in for the online-university account on top of SystemAccountManager. sso and
 * nativeSso record where to go on success and on failure, then call ssoCertificateState. That
 * method reads the system account and caches it in preferences. With no account it fails at once;
 * otherwise checkCertificateSession refreshes the session key over the network and reports
 * success. Success opens the recorded Activity or action, and failure removes the account and
 * opens a login screen. Other members read and store the account id, session key and credentials
 * through MBSharedPrefrenceWithAccount, and logout clears them together with WebView cookies.
 */
package com.evlevio.myctu.mobilebase.account;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.evlevio.myctu.mobilebase.account.authenticator.AuthenticatorActivity;
import com.evlevio.myctu.mobilebase.sdk.MBMoblieBase;
import com.evlevio.myctu.mobilebase.sdk.message.MBMessageReply;
import com.evlevio.myctu.mobilebase.sdk.message.TMessageCallback;
import com.evlevio.myctu.mobilebase.sdk.uitls.MBLogUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * 网大账号管理类
 */
public class MyctuAccountManager extends SystemAccountManager {

	public static final String TAG = MyctuAccountManager.class.getSimpleName();
	/**
	 * Navigation targets set by the public sso and toLogin methods and read later by callbacks on
	 * the same instance.
	 */
	private String successAction;
	private Class successActivity;
	private Class loginActivity;

	public MyctuAccountManager(Context context) {
		super(context);
	}

	/**
	 * Returns a new manager on every call, so targets set on one instance are not visible through
	 * another.
	 */
	public static MyctuAccountManager getInstance(Context context) {
		return new MyctuAccountManager(context);
	}
	
	
	public static interface OnCertificateStateListener {
		public void onSuccess();
		public void onFailure();
	}

	private MyctuAccountEntity  sso() {
		return ssoCertificateState(new OnCertificateStateListener() {
			
			@Override
			public void onSuccess() {
				toSuccessUI();
			}
			
			@Override
			public void onFailure() {
				// The failed check drops the system account first, so the login screen starts from
				// no account.
				removeMyAccount();
				toLogin();
			}

			
		});
	}	
	
	private MyctuAccountEntity nativeSso() {
		return ssoCertificateState(new OnCertificateStateListener() {
			
			@Override
			public void onSuccess() {
				toSuccessUI();
			}
			
			@Override
			public void onFailure() {
				removeMyAccount();
				toNativeLogin();
			}
		});
	}	
	
	
	
	/**
	 * With no system account onFailure runs before this returns; otherwise the listener is called
	 * later, from the network callback. The return value is the system account or null.
	 */
	private MyctuAccountEntity ssoCertificateState(OnCertificateStateListener onStateListener) {
		MyctuAccountEntity account = getCurrentAccountFromSystem();
		if (account == null) { // 本地没有帐号
			MBLogUtil.d(TAG, "sso:本地没有账号：");
			MBSharedPrefrenceWithAccount
					.getAccountEntity(mContext);

				if (onStateListener != null) {
					onStateListener.onFailure();
				} 
		} else {
			MyctuAccountEntity myctuAccount = MBSharedPrefrenceWithAccount
					.getAccountEntity(mContext);
			// isExpireWithLogin returns false for any input, so every found account goes on to the
			// session check.
			if (isExpireWithLogin(myctuAccount.accountCreateTime)) { // 帐号过期
				MBLogUtil.d(TAG, "账号过期需要重新登录");
				if (onStateListener != null) {
					onStateListener.onFailure();
				}
			} else {//本地免登陆
				MBLogUtil.d(TAG, "sso:本地有账号：");
				checkCertificateSession(account, onStateListener);
			}
		}
		return account;
	}

	

	/**
	 * use single-sign-on, if have account, to success ui;
	 * 
	 * @param successActivity
	 */
	public MyctuAccountEntity sso( Class successActivity) {
		// toSuccessUI prefers this class over any successAction set earlier on the same instance.
		this.successActivity = successActivity;
		return sso();
	}
	
	
	
	public MyctuAccountEntity nativeSso( Class successActivity , Class loginActivity) {
		this.successActivity = successActivity;
		this.loginActivity = loginActivity;
		return nativeSso();
	}
	
	
	public MyctuAccountEntity sso( String successAction) {
		this.successAction = successAction;
		return sso();
	}



	

	private void toSuccessUI() {
		Intent intent = null;
		// An explicit Activity class wins; otherwise the intent is built from successAction as an
		// implicit action.
		if (successActivity!=null) {
			intent = new Intent(mContext, successActivity);
		}else {
			intent = new Intent(successAction);
		}
		// Needed because mContext need not be an Activity, and startActivity from a non-Activity
		// context requires FLAG_ACTIVITY_NEW_TASK.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
	
	
	/**
	 * 获取账号id
	 * 1.从本地sharedPrefrence 中获取
	 * 2.从系统帐号中获取
	 * @return
	 */
	public String getAccountId()
	{
		// Preferences are tried first. If the id is empty, the system account supplies it and is
		// cached. With no stored id and a system account with id 42, this saves 42 and returns it;
		// with neither it returns "".
		String userId = MBSharedPrefrenceWithAccount.getUserId(mContext);
		if (TextUtils.isEmpty(userId)) {
			MyctuAccountEntity account = getAccount();
			if (account!=null) {
				userId = account.accountId;
				//保存到本地
				MBSharedPrefrenceWithAccount.saveUserId(mContext,userId,account.username);
			}
		}
		return userId;
	}
	
	/**
	 * 获取账号详细信息
	 * @return
	 */
	public MyctuAccountEntity getMyctuAccount(){
		// Returns null only when isHasAccount is false. Reading the entity also updates its read
		// timestamp in preferences.
		MyctuAccountEntity account = null;
		if (isHasAccount()) {
			account = MBSharedPrefrenceWithAccount.getAccountEntity(mContext);
			if (account ==  null) {
				//去系统获取
				account = getAccount();
			}
		}
		return account;
	}
	
	
	public String getCurrentAccountIdFromShared()
	{
		return getAccountId();
	}
	
	public String getCurrentAccountId()
	{
		return getAccountId();
	}
	

	/**
	 * 更新Account的sessionkey
	 */
	public void refreshSessionkey()
	{
		MyctuAccountEntity myctuAccount = MBSharedPrefrenceWithAccount
				.getAccountEntity(mContext);
		// Refreshes only when the stored key is more than four hours old; see isExprieWithSession.
		if (isExprieWithSession(myctuAccount.createTime)) {
			new MBMoblieBase().refreshSessionKey(mContext);
		}
	}
	
	/**
	 * 更新sessionkey
	 * @param refreshAccountSessionKeyInterface
	 */
	public void refreshSessionKey(AsyncHttpResponseHandler refreshAccountSessionKeyInterface)
	{
		new MBMoblieBase().refreshSessionKey(mContext,refreshAccountSessionKeyInterface);
	}
	
	
	
	
	
	/**
	 * 从android 系统帐号中获取 保存到本地，加快再次访问
	 * @return
	 */
	private MyctuAccountEntity getCurrentAccountFromSystem()
	{
		// saveAccountEntity stamps the creation time as now, so each sso pass restarts the
		// session-age clock.
		MyctuAccountEntity account = getAccount();
		if (account!=null) {
			MBSharedPrefrenceWithAccount.saveAccountEntity(mContext,account);
		}
		return account;
	}
	
	
	/**
	 * 设置帐号的sessionKey
	 * @param sessionKey
	 */
	public void setAccountSessionKey(String sessionKey){
		MBSharedPrefrenceWithAccount.saveSessionKey(mContext, sessionKey);
	}

	private void toLogin() {
		MBLogUtil.d(TAG, "toLogin:"+successActivity);
	    Intent intent = new Intent(mContext, AuthenticatorActivity.class);
		// Both extras are sent; whichever target was not set travels as null.
		intent.putExtra(MBAccountData.KEY_LOGIN_SUCCESS_ACTION, successActivity);
		intent.putExtra(MBAccountData.KEY_LOGIN_SUCCESS_TASK_ACTION, successAction);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
	
	private void toNativeLogin()
	{
		//保证清空帐号
		getInstance(mContext).removeMyAccount();
		MBLogUtil.d(TAG, "toLogin:"+successActivity);
	    // No FLAG_ACTIVITY_NEW_TASK is set here, unlike toLogin, so this expects mContext to be an
	    // Activity.
	    Intent intent = new Intent(mContext, loginActivity);
	    mContext.startActivity(intent);
	}
	
	public void toNativeLogin(Class loginActivity) {
		this.loginActivity = loginActivity;
		toNativeLogin();
	}
	
	
	
/**
 * Records an action string as the success target, then opens AuthenticatorActivity with it.
 */
public void toLoginUI(String successAction) {
	this.successAction = successAction;
	toLogin();
}

public void toLoginUI( Class successActivity) {
	this.successActivity = successActivity;
	toLogin();
}
	
	
	private boolean isExpireWithLogin(long createTimeAccount)
	{
		return false;
	}
	
	private boolean isExprieWithSession(long updateTime)
	{
		 // 14,400,000 ms is 4 hours. A key saved at T is stale after T + 4 h, and an updateTime of
		 // 0 is always stale.
		 return updateTime + 14400000L <  System.currentTimeMillis();
	}
	
	
	/**
	 * 保存用户名密码到SharedPrefrence 
	 * @param username
	 * @param password
	 */
	public void saveAccountUsernameWithPassword(String username , String password)
	{
		// Credentials are saved only when both are non-empty. The password is encoded with the
		// user name, and getPassword decodes with the stored user name, so the two must be saved
		// together.
		if (TextUtils.isEmpty(username)||TextUtils.isEmpty(password)) {
			return ;
		}
		String encodePassword = encryPassword(username, password);
		MBSharedPrefrenceWithAccount.saveUsernamePassword(mContext, username, encodePassword);
	}
	
	
	/**
	 * 保存帐号实体
	 * @param accountId
	 * @param username
	 * @param sessionkey
	 */
	public void saveAccountEntity(String accountId,String username , String sessionkey , String cookies , String cookiesUrl)
	{ 
		// The entity's creation time is set to now by saveAccountEntity, not taken from the
		// arguments.
		MBSharedPrefrenceWithAccount.saveAccountEntity(mContext, new MyctuAccountEntity(accountId, username, sessionkey, cookies, cookiesUrl));
	}
	
	
	public String getUsername()
	{
		return MBSharedPrefrenceWithAccount.getUsername(mContext);
	}
	
	/**
	 * 获取帐号密码
	 * @return
	 */
	public String getPassword()
	{
		String password = MBSharedPrefrenceWithAccount.getPassword(mContext);
		String username = MBSharedPrefrenceWithAccount.getUsername(mContext);
		return descPassword(username , password);
	}
	
	
	public void logout()
	{
		// Only the stored user id is removed before cookies are cleared; the session key and
		// credentials remain in preferences.
		MBSharedPrefrenceWithAccount.clear(mContext);
		try {
	        // CookieSyncManager.getInstance below needs a prior createInstance; failures here are
	        // printed and logout continues.
	        CookieSyncManager.createInstance(mContext.getApplicationContext());
	    }catch(Exception e){
	        e.printStackTrace();
	    }
		CookieManager cookieManager = CookieManager.getInstance();
        cookieManager
                .removeAllCookie();
        cookieManager.removeSessionCookie();
        CookieSyncManager.getInstance().sync();
        logoutAccount();
	}
	
	public boolean isLogin()
	{
		// A stored user id means logged in. Otherwise a system account counts as logged in and is
		// cached, so later calls find the id in preferences.
		String userId = MBSharedPrefrenceWithAccount.getUserId(mContext);
		if (TextUtils.isEmpty(userId)) {
			if (isHasAccount()) {
				getCurrentAccountFromSystem();   
			}else {
				MBLogUtil.d(TAG, "没有登录");
				return false;
			}
			return true;
		}
		return true;
	}
	
	
	
	
	/**
	 *  刷新sessionKey，完成后回调
	 * @param accountEntity
	 * @param onStateListener
	 */
	public void checkCertificateSession(MyctuAccountEntity accountEntity , final OnCertificateStateListener onStateListener){
		// Both outcomes report success, so a network failure still lets a user with a local
		// account in. onStateListener is called without a null check, so callers must pass one.
		refreshSessionKey(new AsyncHttpResponseHandler() {
			

			@Override
			public void onSuccess(String arg0) {
				//session
				if (!TextUtils.isEmpty(arg0)) {
					//保存session到本地
					setAccountSessionKey(arg0);
				}
				MBLogUtil.d(TAG, "sso:获取session：" + arg0);
				onStateListener.onSuccess();
			}
			
			@Override
			public void onFailure(Throwable arg0) {
				MBLogUtil.d(TAG, "sso:获取session：" + "失败");
				//连接失败 登录成功 
				onStateListener.onSuccess();
			}
			
		});
	}
	
	
	
	
	
	
	private void checkLoginStatus(String username , String password ,final OnCertificateStateListener onStateListener)
	{
		MBLogUtil.d(TAG, "开始登录：接口登录:"+username);
		// Logs in over the network with the given credentials and maps the reply to the listener;
		// here, unlike checkCertificateSession, a null listener is allowed.
		MBMoblieBase.login(mContext, username, password , new TMessageCallback() {

			@Override
			public void onSuccess(MBMessageReply message) {
				if (onStateListener!=null) {
					onStateListener.onSuccess();
				}
			}

			@Override
			public void onFailure(int result_code, Throwable t) {
				if (onStateListener!=null) {
					onStateListener.onFailure();
				}
			}
		});
	}
	
	
	
}
