/*
 * Shows the account settings screen from the account_preferences XML resource. It then registers
 * itself as change listener on the contacts and auto-login checkboxes. onCreate loads the XML
 * before initView, because initView finds the checkboxes by key in the loaded hierarchy. Every
 * change is accepted, so the framework stores each new value.
 */
package com.evlevio.myctu.mobilebase.account;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.evlevio.myctu.mobilebase.R;
import com.evlevio.myctu.mobilebase.sdk.uitls.MBLogUtil;

public class AccountPerferencesActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener{
	public static final String TAG = "AcctountPerferencesActivity";
	CheckBoxPreference allow_mail,pref_contact,pref_isAutoLogin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initView: findPreference returns null for keys not yet added, and the
		// listener calls below would then throw a NullPointerException.
		addPreferencesFromResource(R.xml.account_preferences);
		MBLogUtil.d(TAG, "onCreate");
		initDate();
		initView();
	}
	
	int ifOpenSyn	;	
	int ifWifiSyn;
	private void initDate() {
	}

	private void initView() {
		// The keys must equal the android:key values in account_preferences, and those entries
		// must be CheckBoxPreference, or the casts fail.
		pref_contact = (CheckBoxPreference) findPreference(MBAccountData.MyctuAccout.PREF_CONTACTS);
		pref_isAutoLogin = (CheckBoxPreference) findPreference(MBAccountData.MyctuAccout.PREF_ISAUTOLOGIN);
		pref_contact.setOnPreferenceChangeListener(this);
		pref_isAutoLogin.setOnPreferenceChangeListener(this);
	}


	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Returning true lets the preference framework save the new checkbox value; returning
		// false would discard the change.
		return true;
	}
	
}
