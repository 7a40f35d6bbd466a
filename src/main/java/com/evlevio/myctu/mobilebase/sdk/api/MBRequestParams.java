package com.evlevio.myctu.mobilebase.sdk.api;

import com.loopj.android.http.RequestParams;

public class MBRequestParams extends RequestParams {

	/**
	 * Constructs a new empty <code>RequestParams</code> instance.
	 */
	public MBRequestParams() {
		super();
	}

}
