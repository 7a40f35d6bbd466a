/*
 * Message body type whose payload is always null.
 */
package com.evlevio.myctu.mobilebase.sdk;

import com.evlevio.myctu.mobilebase.sdk.message.MBMessageBody;

public class MBBody extends MBMessageBody {

	@Override
	public Object getPayload(){
		return null;
	}

}
