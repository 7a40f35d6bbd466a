/*
 * Receives the outcome of MVMVersionManager's version check: update, error or cancel.
 */
package com.evlevio.myctu.mobilebase.sdk.version;

/**
 * 版本检查结果回调
 */
public interface MVMUpdateListener {

	void update();

	void error();

	void cancel();
}
