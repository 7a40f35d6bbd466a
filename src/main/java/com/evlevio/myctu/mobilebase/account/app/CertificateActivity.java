/*
 * Reuses AuthenticatorActivity's behaviour under a separate activity class, adding no overrides.
 */
package com.evlevio.myctu.mobilebase.account.app;

import com.evlevio.myctu.mobilebase.account.authenticator.AuthenticatorActivity;

public class CertificateActivity extends AuthenticatorActivity {

    /**
     * 获取证书
     */
    private void getCertificate() {
    }
}
