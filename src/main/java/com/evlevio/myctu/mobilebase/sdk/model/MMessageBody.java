/*
 * Message body with a payload of any type; toString prints "payload:" plus the value.
 */
package com.evlevio.myctu.mobilebase.sdk.model;

import com.evlevio.myctu.mobilebase.sdk.message.MBMessageBody;

/**
 * 任意类型payload的消息体
 */
public class MMessageBody extends MBMessageBody {

	public Object payload;

	@Override
	public Object getPayload() {
		return payload;
	}

	@Override
	public String toString() {
		return "payload:" + payload;
	}
}
