package com.evlevio.myctu.mobilebase.account.authenticator;

import android.app.Activity;
import android.os.Bundle;

/**
 * Description: 已经存在，不能再添加一个帐号
 */
public class AuthenticatorAccountActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
