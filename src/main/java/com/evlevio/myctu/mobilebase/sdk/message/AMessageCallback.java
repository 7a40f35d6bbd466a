/*
 * Empty subclass of AsyncHttpResponseHandler that adds no behavior to the handler it extends.
 */
package com.evlevio.myctu.mobilebase.sdk.message;

import com.loopj.android.http.AsyncHttpResponseHandler;

public class AMessageCallback extends AsyncHttpResponseHandler{
}
