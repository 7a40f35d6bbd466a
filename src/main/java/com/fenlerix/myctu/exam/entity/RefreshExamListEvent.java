package com.fenlerix.myctu.exam.entity;

/**
 * 刷新考试列表的事件。
 */
public class RefreshExamListEvent {

}
