/*
 * Base for typed bodies. PAYLOAD is the JSON key of the payload within body.
 */
package com.evlevio.myctu.mobilebase.sdk.message;

public abstract class MBMessageBody {
	
	static final String PAYLOAD = "payload";
	
	public abstract Object getPayload();
}
