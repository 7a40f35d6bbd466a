/*
 * Base for factories that create gateway GET and POST requests, leaving URL building and signing
 * to subclasses. The constructor reads the account's session key once and builds geteway_uri by
 * appending "/", the app id and a template of six "%s" placeholders to the base. For example, base
 * "gw" and app id "a1" give "gw/a1%s/%s/%s/%s/%s/%s".
 */
package com.evlevio.myctu.mobilebase.sdk.api;

import android.content.Context;

import com.evlevio.myctu.mobilebase.account.MBSharedPrefrenceWithAccount;

public abstract class MBHttpFactory {
    public static final String TAG = MBHttpFactory.class.getSimpleName();
    protected String geteway_uri = null;

    /**
     * The template has no leading slash, so the first placeholder follows the app id directly.
     */
    private final String geteway_appenduri = "%s/%s/%s/%s/%s/%s";
    protected String service_provider = "1";
    protected String service_name = null;
    /**
     * Defaults to "snapshot" until setServiceVersion replaces it.
     */
    protected String service_version = "snapshot";
    protected String sign = "";
    protected final String sessionKey;
    protected final String app_id;
    protected final String app_key;

    public MBHttpFactory(Context mContext, String geteway_baseUri, String appId, String appKey) {
        // Read once at construction and final, so a key refreshed later is not seen by this
        // instance.
        sessionKey = MBSharedPrefrenceWithAccount.getSessionkey(mContext);
        app_id = appId;
        app_key = appKey;

        geteway_uri = obtainGetewayBaseUrl(geteway_baseUri, appId);
    }

    public void setServiceVersion(String version) {
        service_version = version;
    }

    protected String obtainGetewayBaseUrl(String getway_baseuri, String Appid) {
        return getway_baseuri + "/" + Appid + geteway_appenduri;
    }

    protected abstract String getUrl(String Uri);

    public abstract MBHttpPostRequest createHttpPostRequest(int key, String uri);

    protected abstract String getSign(String data);

    public abstract MBHttpGetRequest createHttpGetRequest(String key, MBRequestParams params);

}
