/*
 * Gives out a new Gson-backed JSON handle on every call.
 */
package com.evlevio.myctu.mobilebase.sdk.api;

import com.evlevio.myctu.mobilebase.sdk.json.MBAbstractJsonHandle;
import com.evlevio.myctu.mobilebase.sdk.json.MBJsonHandleByGson;

public class MBJsonParseFactory {
	public static MBAbstractJsonHandle getJsonParseFactory() {
		return new MBJsonHandleByGson();
	}
}
