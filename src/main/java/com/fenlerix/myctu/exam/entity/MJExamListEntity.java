package com.fenlerix.myctu.exam.entity;

import com.evlevio.myctu.mobilebase.sdk.message.MBMessageBodyPayload;

import java.util.List;

/**
 * 在MBMessageBodyPayload类基础上，添加 content 、 data 属性
 */
public class MJExamListEntity extends MBMessageBodyPayload {

	/**
	 * 状态
	 */
	public String code;
	/**
	 * 消息
	 */
	public String message;
	/**
	 * 内容
	 */
	public String content;

	/**
	 * 考试列表
	 */
	public List<ExamList> data;
	


}
