/*
 * Holds a reply payload as three strings, code, message and raw data, on top of the SDK's
 * MBMessageBodyPayload.
 */
package com.fenlerix.myctu.exam.entity;

import com.evlevio.myctu.mobilebase.sdk.message.MBMessageBodyPayload;

public class ExamMessage extends MBMessageBodyPayload {
	/**
	 * 状态
	 */
	public String code;
	/**
	 * 消息
	 */
	public String message;
	/**
	 * 数据
	 */
	public String data;

}
