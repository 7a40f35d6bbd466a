/*
 * Declares a three-step screen setup contract: general init, layout init, then business data init.
 */
package com.fenlerix.myctu.exam.ui;

public interface IUI {
	/**
	 * 初始化
	**/
	public void init();
	/**
	 * 布局初始化
	**/
	public void initView();
	/**
	 * 业务数据初始化
	**/
	public void initData();
}
