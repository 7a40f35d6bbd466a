package com.fenlerix.myctu.exam.net;

import com.evlevio.myctu.mobilebase.sdk.api.MBHttpClient;

/**
 * 应用的HTTP客户端，与SDK共用MBHttpClient
 */
public class InmovationClient extends MBHttpClient {
}
