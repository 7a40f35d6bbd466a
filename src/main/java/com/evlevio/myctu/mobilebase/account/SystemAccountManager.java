/*
 * Manages this app's accounts of MBAccountData.ACCOUNT_TYPE through the Android AccountManager,
 * and treats the first account of that type as the only one. addAccount stores the login details
 * as account user data, with the password run through encryPassword. getAccount reads the first
 * account back, reverses that step with descPassword and mirrors the result into shared
 * preferences. The removal methods and isHasAccount query the same account type, and each one
 * catches SecurityException and logs it instead of throwing.
 */
package com.evlevio.myctu.mobilebase.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.evlevio.myctu.mobilebase.sdk.code.DESEncryptor;
import com.evlevio.myctu.mobilebase.sdk.uitls.MBLogUtil;

public class SystemAccountManager {
    public String TAG = "移动基础服务：" + SystemAccountManager.class.getSimpleName();

    Context mContext;

    protected AccountManager mAccountManager;

    public SystemAccountManager(Context mContext) {
        super();
        this.mContext = mContext;
        // The manager fetched here is used by addAccount, isHasAccount and getAccount; the two
        // removal methods fetch their own.
        mAccountManager = AccountManager.get(mContext);
    }
    public void saveAccountData(String key,String value){
    }
    /**
     * 
     * <p>
     * Title: addAccount
     * </p>
     * <p>
     * Descrsption: 添加用户帐号到系统
     * </p>
     * 
     * @param accountName 帐号名称
     * @param accountId 帐号id
     * @param sessionkey 用户sessionkey
     * @param password 用户登录密码
     * @return
     */
    public boolean addAccount(String accountName,String accountId, String sessionkey,String username,String password,String cookies,String cookiesUrl) {
        // Overwritten by addAccountExplicitly, which returns false when the account already exists
        // or cannot be added.
        boolean result = true;
        try {
            // 创建一个Account
            final Account account = new Account(accountName,
                    MBAccountData.ACCOUNT_TYPE);
            Bundle userdata = new Bundle();
            userdata.putString(AccountManager.KEY_ACCOUNT_NAME, accountName);
            userdata.putString(MBAccountData.KEY_ACCOUNTID, accountId);
            userdata.putString(MBAccountData.KEY_ACCOUNTNAME, accountName);
            userdata.putString(MBAccountData.KEY_SESSIONKEY, sessionkey);
            userdata.putString(MBAccountData.KEY_USERNAME, username);
            // The stored value is Base64 of the DES output, keyed from the username, so getAccount
            // must read the same username to decrypt it. An encryption failure stores an empty
            // string.
            userdata.putString(MBAccountData.KEY_PASSWORD, encryPassword(username, password));
            userdata.putString(MBAccountData.KEY_COOKIES, cookies);
            userdata.putString(MBAccountData.KEY_COOKIES_URL, cookiesUrl);
            // accountId goes into the account manager's password slot, while the encrypted login
            // password lives in user data under KEY_PASSWORD; Authenticator.getAuthToken later
            // returns that slot as the token.
            result = mAccountManager.addAccountExplicitly(account, accountId, userdata);

        } catch (SecurityException mex) {
            Log.e(TAG, AccountError.APK_NOTSAME_SIGNATURE);
            mex.printStackTrace();
            result = false;

        }
        return result;
    }
    
    /**
     * 登出帐号
     */
    public void logoutAccount(){
        removeMyAccount();
    }

    /**
     * 清除已经存在的帐号，因为目前只支持单帐号登录
     */
    public void removeMyAccount() {
        try {
            final AccountManager mAccountManager = AccountManager.get(mContext);
            final Account[] accounts = mAccountManager.getAccountsByType(
                    MBAccountData.ACCOUNT_TYPE);
            // Removal is asynchronous, so the account may still be listed right after this
            // returns. The callback only logs its future and never reads the result. The
            // no-argument Handler binds to the calling thread's Looper, so this needs a thread
            // that has one. The callback reaches it as a posted Runnable, which does not pass
            // through handleMessage.
            if (null != accounts && accounts.length > 0) {
                // 表示存在帐号，清除第一个帐号，因为目前只支持单帐号登录
                mAccountManager.removeAccount(accounts[0], new AccountManagerCallback<Boolean>() {

                    @Override
                    public void run(AccountManagerFuture<Boolean> arg0) {
                        MBLogUtil.d(TAG, "run" + arg0);

                    }
                }, new Handler() {

                    @Override
                    public void handleMessage(Message msg) {
                        MBLogUtil.d(TAG, "handleMessage" + msg);
                    }
                });
            }
        } catch (SecurityException mex) {
            MBLogUtil.e(TAG, AccountError.APK_NOTSAME_SIGNATURE);
            mex.printStackTrace();
        }
    }

    /**
     * <p>
     * Title: removeAllMyAccount
     * </p>
     * <p>
     * Descrsption: 清除所有网大帐号
     * </p>
     * 
     */
    public void removeAllMyAccount() {
        try {
            final AccountManager mAccountManager = AccountManager.get(mContext);
            final Account[] accounts = mAccountManager.getAccountsByType(
                    MBAccountData.ACCOUNT_TYPE);
            if (null != accounts && accounts.length > 0) {
                // 表示存在帐号，直接清除所有帐号
                for (final Account account : accounts) {
                    // Each account gets its own asynchronous removal request, and the loop does
                    // not wait for one to finish before sending the next.
                    mAccountManager.removeAccount(account, new AccountManagerCallback<Boolean>() {

                        @Override
                        public void run(AccountManagerFuture<Boolean> arg0) {
                            MBLogUtil.d(TAG, "run" + arg0);

                        }
                    }, new Handler() {

                        @Override
                        public void handleMessage(Message msg) {
                            MBLogUtil.d(TAG, "handleMessage" + msg);
                        }
                    });
                }
            }
        } catch (SecurityException mex) {
            MBLogUtil.e(TAG, AccountError.APK_NOTSAME_SIGNATURE);
            mex.printStackTrace();
        }
    }
    /**
     * <p>
     * Title: newAccountName
     * </p>
     * <p>
     * Descrsption: 新建一个Account名称
     * </p>
     * 
     * @param accountName 帐号名称
     * @return
     */
    public Bundle newAccountName(String accountName) {
        // Builds a bundle keyed like an AccountManager result, with the name, this app's account
        // type, and the token-type constant under KEY_AUTHTOKEN. No account is created or looked
        // up.
        Bundle userdata = new Bundle();
        userdata.putString(AccountManager.KEY_ACCOUNT_NAME, accountName);

        userdata.putString(AccountManager.KEY_ACCOUNT_TYPE,
                MBAccountData.ACCOUNT_TYPE);

        userdata.putString(AccountManager.KEY_AUTHTOKEN,
                MBAccountData.AUTHTOKEN_TYPE);
        return userdata;
    }

    /**
     * <p>
     * Title: isHasAccount
     * </p>
     * <p>
     * Descrsption: 判断是否存在帐号
     * </p>
     * 
     * @return true:有 false：无
     */
    public boolean isHasAccount() {
        // Stays false when no account of this type exists or when a SecurityException stops the
        // lookup.
        boolean rtn = false;
        try {
            Account[] accounts = mAccountManager.getAccountsByType(
                    MBAccountData.ACCOUNT_TYPE);
            // 判断帐号是否存在
            if (null != accounts && accounts.length > 0) {
                rtn = true;

            }

        } catch (SecurityException mex) {
            Log.e(TAG, AccountError.APK_NOTSAME_SIGNATURE);
            mex.printStackTrace();
        }
        return rtn;
    }
    /**
     * <p>
     * Title: getAccount
     * </p>
     * <p>
     * Descrsption: 获取系统存的账号信息
     * </p>
     * 
     * @return
     */
    public MyctuAccountEntity getAccount() {
        // Stays null when no account exists or the lookup fails before any account is read.
        MyctuAccountEntity me = null;
        try {
            Account[] accounts = mAccountManager.getAccountsByType(
                    MBAccountData.ACCOUNT_TYPE);
            // 判断帐号是否存在
            if (null != accounts && accounts.length >= 1) {
                // 只考虑单用户帐号
                me = new MyctuAccountEntity();
                // Only the first account is read, the same one removeMyAccount removes; any others
                // are ignored.
                Account account = accounts[0];
                me.accountId = mAccountManager.getUserData(
                        account, MBAccountData.KEY_ACCOUNTID);
                me.accountName = mAccountManager.getUserData(
                        account, MBAccountData.KEY_ACCOUNTNAME);
                me.sessionkey = mAccountManager.getUserData(
                        account, MBAccountData.KEY_SESSIONKEY);
                me.username = mAccountManager.getUserData(
                        account, MBAccountData.KEY_USERNAME);
                // The username read just above is the source of the decryption key, so it must be
                // read first. A missing stored password yields an empty string.
                me.password = descPassword(me.username, mAccountManager.getUserData(
                        account, MBAccountData.KEY_PASSWORD));
                me.cookies = mAccountManager.getUserData(
                        account, MBAccountData.KEY_COOKIES);
                me.cookiesUrl = mAccountManager.getUserData(
                        account, MBAccountData.KEY_COOKIES_URL);
                //保存到SharedPreference
                MBSharedPrefrenceWithAccount.saveAccountEntity(mContext, me);
            }
        } catch (SecurityException mex) {
            // A SecurityException thrown after the entity was created leaves it partly filled and
            // not saved to preferences, and it is still returned.
            Log.e(TAG, AccountError.APK_NOTSAME_SIGNATURE);
            mex.printStackTrace();

        }

        return me;
    }
    /**
     * Description: 判断当前账号是否有效
     * <p/>
     * 
     * @param createTime
     * @return true:有效 false:无效
     */
    protected boolean isValidAccount(long createTime) {
        return true;
    }
    /**
     * Reverses encryPassword: Base64-decodes the stored text back to the encryptor's string
     * output, then DES-decrypts it with the same username-derived key. Empty or null input, and
     * any exception while decoding or decrypting, give an empty string.
     */
    protected String descPassword(String username, String encryPassword) {
        String rtn = "";
        if (TextUtils.isEmpty(encryPassword)) {
            return rtn;
        }
        try {
            String base64password = new String(Base64.decode(encryPassword.getBytes(), Base64.DEFAULT));
            DESEncryptor encryptor = new DESEncryptor();
            // Uses the same key derivation as encryPassword; a different username yields a
            // different key and the decryption fails or yields other text.
            rtn = encryptor.decryptHex(
                    (username + "whroid123").substring(0,
                            8), base64password);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rtn;
    }
    /**
     * Encrypts with DES, then Base64-encodes the encryptor's string output. The DEFAULT flag adds
     * line breaks, which Base64.decode in descPassword accepts. An exception or an empty cipher
     * result returns an empty string, never the plain password.
     */
    protected String encryPassword(String username, String orginPassword) {
        String encryPassword = "";
        try {
            DESEncryptor encryptor = new DESEncryptor();
            // The key is the first 8 characters of the username followed by a fixed 9-character
            // suffix. Because the suffix alone is 9 long, substring never goes out of range, even
            // for an empty username, and a null username becomes the text "null". For "li" the key
            // is "li" plus the suffix's first 6 characters. Any username of 8 or more characters
            // uses only its own first 8, so such usernames sharing those characters share a key.
            encryPassword = encryptor
                    .encryptHex(
                            (username + "whroid123")
                                    .substring(0, 8), orginPassword);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(encryPassword)) {
            return "";
        } else {
            return new String(Base64.encode(encryPassword.getBytes(), Base64.DEFAULT));
        }

    }
}
