/*
 * Closes itself as soon as it is created, so the add-account request that opened it ends without
 * adding an account.
 */
package com.evlevio.myctu.mobilebase.account.authenticator;

import android.accounts.AccountAuthenticatorActivity;
import android.os.Bundle;

/**
 * Description: 已经存在，不能再添加一个帐号（关闭时告知调用方已取消）
 */
public class AuthenticatorAccountActivity extends AccountAuthenticatorActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
