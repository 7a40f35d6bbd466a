/*
 * Receives a JSONObject on success, or a result code and cause on failure.
 */
package com.evlevio.myctu.mobilebase.sdk.message;

import org.json.JSONObject;

public interface TNativeSsoMessageCallback{
	void onSuccess(JSONObject json);
	
    public void onFailure(int result_code,Throwable t);
}
