/*
 * Wraps raw response strings in MBJsonMessageReply objects through one lazily created shared
 * instance. The two-argument form attaches the caller's JSON handle to the reply.
 */
package com.evlevio.myctu.mobilebase.sdk.api;

import com.evlevio.myctu.mobilebase.sdk.json.MBAbstractJsonHandle;
import com.evlevio.myctu.mobilebase.sdk.message.MBJsonMessageReply;
import com.evlevio.myctu.mobilebase.sdk.message.MBMessageReply;

public class MBMessageHandle {

	static MBMessageHandle messageHandle;

	public static MBMessageHandle getInstance() {
		// The instance is created on the first call and reused on later calls.
		if (messageHandle == null) {
			messageHandle = new MBMessageHandle();
		}
		return messageHandle;
	}

	public MBMessageReply getMessage(String message) {
		return new MBJsonMessageReply(message);
	}
	public MBMessageReply getMessage(String message,MBAbstractJsonHandle jsonHandle) {
		MBJsonMessageReply payload = new MBJsonMessageReply(message);
		payload.setJsonHandle(jsonHandle);
		return payload;
	}
}
