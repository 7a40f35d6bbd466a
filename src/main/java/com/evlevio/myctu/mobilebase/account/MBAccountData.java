/*
 * Collects the shared constants of the account feature: the content-provider authority, the system
 * account and auth-token types, and the authenticator action. It also holds the intent-extra keys
 * passed to the login screen and the column names and MIME types of the account content URI. The
 * nested class adds the preference keys read by the settings screen. Both classes have private
 * constructors and only static members, so they are used only as constant holders.
 */
package com.evlevio.myctu.mobilebase.account;

import android.net.Uri;
import android.provider.BaseColumns;

import com.evlevio.myctu.mobilebase.sdk.MBConfig;

/**
 * Defines the data model for accounts.
 */
public final class MBAccountData {
    /** ContentProvider authority for the account data. */
    public static final String AUTHORITY =
        				"com.evlevio.myctu.mobilebase.account.authority";

    /** Account type string. */
    public static final String ACCOUNT_TYPE =
    					"com.evlevio.myctu.mobilebase.account.authenticator_type";    	
    
    /** Authtoken type string. */
    public static final String AUTHTOKEN_TYPE =
    					"com.evlevio.myctu.mobilebase.account.samplesync";
    
    /** Authenticator Action . */
    public static final String ACTION =
			"com.evlevio.myctu.mobilebase.account.authenticator";

    /** Default data params */ 
    public static final String LOGIN_ADDRESS  = MBConfig.MyctuAccount.LOGIN_API;
    
    /**
     * Display name of the account; the Chinese text names the online-university account.
     */
    public static final String ACCOUNT_NAME = "网大账号";
    
    /**
     * Intent-extra keys. MyctuAccountManager.toLogin puts the success Activity class under the
     * first and the success action string under the second before opening AuthenticatorActivity.
     */
    public static final String KEY_LOGIN_SUCCESS_ACTION = "login_success_action_key";
    public static final String KEY_LOGIN_SUCCESS_TASK_ACTION = "login_success_task_action_key";
    
    /**
     * Extra keys for the session cookies and the URL they belong to, which travel together in
     * MyctuAccountEntity.cookies and cookiesUrl.
     */
    public static final String KEY_COOKIES = "key_myctu_cookies";
    
    public static final String KEY_COOKIES_URL = "key_myctu_cookies_url";
    /** 帐号名称  */
    public static final String KEY_ACCOUNTNAME = "key_myctu_accountName";
    
    /** 帐号id **/
    public static final String KEY_ACCOUNTID = "key_myctu_account_id";
    
    /** 帐号密码  */
    public static final String KEY_PASSWORD = "key_myctu_password";
    
    /** 登录的用户名  */
    public static final String KEY_USERNAME = "key_myctu_username";

    /** 会话key  */
    public static final String KEY_SESSIONKEY  = "key_myctu_sessionKey";

    /** This utility class cannot be instantiated */
    private MBAccountData() {}
    
    
    /**
     *  MyctuAccount . */
    public static final class MyctuAccout implements BaseColumns {

        /** This utility class cannot be instantiated */
        private MyctuAccout() {}

        /** 账号信息URI */
        public static final Uri CONTENT_URI = Uri
                .parse("content://" + AUTHORITY + "/account");
        /**
         * Column names of the account content URI, alongside the _ID column inherited from
         * BaseColumns.
         */
        public static final String ACCOUNTNAME = "accountname";
        public static final String ACCOUNTID = "accountid";
        public static final String CREATED_DATE = "created"; // 创建时间
        /**
         * Standard Android cursor MIME types: the dir form describes a set of accounts, and the
         * item form describes a single account row.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.myctu.account";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.myctu.account";
        public static final String SESSION_KEY = "session_key";

        /**
         * Keys of the checkbox entries that AccountPerferencesActivity looks up with
         * findPreference, so they must match the XML resource.
         */
        public static final String PREF_CONTACTS = "pref_contacts";
        public static final String PREF_ISAUTOLOGIN = "pref_isAutoLogin";
        public static final String ACCOUT_STATUS = "Accout_status";

		/**
		 * Two integer status flags, 0 meaning no and 1 meaning yes.
		 */
		public static final int STATUS_NO = 0;
		public static final int STATUS_YES = 1;

    }
}
