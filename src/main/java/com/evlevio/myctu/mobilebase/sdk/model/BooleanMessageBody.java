/*
 * Message body whose payload is a Boolean, returned by getPayload and printed as "payload:" plus
 * its value.
 */
package com.evlevio.myctu.mobilebase.sdk.model;

import com.evlevio.myctu.mobilebase.sdk.message.MBMessageBody;

/**
 * Boolean类型payload的消息体
 */
public class BooleanMessageBody extends MBMessageBody {

	public Boolean payload;

	@Override
	public Boolean getPayload() {
		return payload;
	}

	@Override
	public String toString() {
		return "payload:" + payload;
	}
}
