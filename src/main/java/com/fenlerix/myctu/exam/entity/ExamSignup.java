package com.fenlerix.myctu.exam.entity;

/**
 * 报名列表实体信息, same fields as an exam list entry.
 */
public class ExamSignup extends ExamList {

    private static final long serialVersionUID = 1L;

}
