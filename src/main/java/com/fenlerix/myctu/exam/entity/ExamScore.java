/*
 * Holds one exam result: the exam name, the total and objective scores, the review status and the
 * submit time, plus question-bank and result-hiding flags, read and written through plain getters
 * and setters.
 */
package com.fenlerix.myctu.exam.entity;

/**
 * 考试结果实体类
 */
public class ExamScore {
	// 考试名
	private String exam_name;
	// 考试总成绩
	private double totalscore;
	// 考试状态：0 未参加考试，1正在考试中，2考试未审核，3考试已经审核
	private int status;
	// 考试提交时间
	private long submit_time;
	// 客观题总成绩
	private double objscore;
	
	/**
	 * Uses the same 0/1 coding as ExamList.examlib; only a getter is defined for it in this class.
	 */
	private int queslib; //题库 0为商品库 1为培训库
	private boolean shieldResult; // 结果是否屏蔽
	
	public boolean isShieldResult() {
		return shieldResult;
	}

	public void setShieldResult(boolean shieldResult) {
		this.shieldResult = shieldResult;
	}

	public String getExam_name() {
		return exam_name;
	}

	public void setExam_name(String exam_name) {
		this.exam_name = exam_name;
	}

	public double getTotalscore() {
		return totalscore;
	}

	public void setTotalscore(double totalscore) {
		this.totalscore = totalscore;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getSubmit_time() {
		return submit_time;
	}

	public void setSubmit_time(long submit_time) {
		this.submit_time = submit_time;
	}

	public double getObjscore() {
		return objscore;
	}

	public void setObjscore(double objscore) {
		this.objscore = objscore;
	}
	

	public int getQueslib() {
		return queslib;
	}

	/**
	 * The int scores widen to double, and this constructor leaves queslib at 0 and shieldResult
	 * false.
	 */
	public ExamScore(String exam_name, int totalscore, int status, long submit_time, int objscore){
		this.exam_name = exam_name;
		this.totalscore = totalscore;
		this.status = status;
		this.submit_time = submit_time;
		this.objscore = objscore;
	}
	
	public ExamScore(){
		
	}

}
