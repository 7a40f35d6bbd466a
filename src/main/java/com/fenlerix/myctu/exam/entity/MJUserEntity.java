/*
 * Carries a user-info reply whose payload is a list, and exposes the list's first entry through
 * getPayload.
 */
package com.fenlerix.myctu.exam.entity;

import com.evlevio.myctu.mobilebase.sdk.message.MBMessageBody;

import java.io.Serializable;
import java.util.List;

/**
* 用户信息
*/
public class MJUserEntity extends MBMessageBody implements Serializable {

	public List<IUserInfoEntity> payload;

	@Override
	public IUserInfoEntity getPayload() {
		// A null or empty list yields null rather than throwing.
		if (payload != null && payload.size() >= 1) {
			return payload.get(0);
		}
		return null;
	}

	@Override
	public String toString() {
		return "MJUserEntity [payload=" + payload + "]";
	}

}
