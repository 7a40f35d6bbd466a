/*
 * Reply result codes. Only 10000 counts as success, and 10100 is reported when a reply has no
 * header.
 */
package com.evlevio.myctu.mobilebase.sdk.message;

public class MBReply {
	
    public static final int SUCCESS_CODE = 10000;
    public static final int FAILURL_CODE = 10001;
    public static final int ERROR_CODE = 10100;
    public static final int EXCEPTION_CODE = 10101;
    public static final int NO_NETWORK_CODE = 10102;
}
