/*
 * Describes one exam as received in a list reply, and derives display text and checks from its raw
 * fields. Start and end times are held as strings of epoch milliseconds and are parsed on each
 * call, with an unparsable value read as 0. Device checks compare the stored device id with the id
 * from Tools.getDeviceId: an empty id marks a PC exam, and isOtherPcOrMobile is true unless the
 * two ids match.
 */
package com.fenlerix.myctu.exam.entity;

import android.content.Context;
import android.text.TextUtils;

import com.fenlerix.myctu.exam.utils.Tools;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 考试列表实体信息
 */
public class ExamList implements Serializable {

	private static final long serialVersionUID = 1L;
	private String examid;
	private String examname;
	private String starttime;
	private String endtime;
	private long effecttime;
	private double totalscore;
	private double passscore;
	private String paperid;
	private String introduce;
	private String url;
	public int total;
	private String status;
	private String deviceid; // 设备标识
	private int times; // 允许提交次数
	private int examlib; // 题库 0为商品库 1为培训库
	private boolean shieldResult; // 结果是否屏蔽

	public String getExamid() {
		return examid;
	}

	public boolean isShieldResult() {
		return shieldResult;
	}

	public void setShieldResult(boolean shieldResult) {
		this.shieldResult = shieldResult;
	}

	/**
	 * examlib picks the question bank: 0 is the product bank and 1 the training bank, and any
	 * other value makes both isSpLib and isPraLib false.
	 */
	public boolean isSpLib() {
		return examlib == 0;
	}

	public boolean isPraLib() {
		return examlib == 1;

	}

	public void setExamid(String examid) {
		this.examid = examid;
	}

	public String getExamname() {
		return examname;
	}

	public void setExamname(String examname) {
		this.examname = examname;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public long getEffecttime() {
		return effecttime;
	}

	public void setEffecttime(long effecttime) {
		this.effecttime = effecttime;
	}

	/**
	 * Returns the score as text through String.valueOf, so a score of 100 becomes "100.0".
	 */
	public String getTotalscore() {
		return String.valueOf(totalscore);
	}

	public void setTotalscore(double totalscore) {
		this.totalscore = totalscore;
	}

	public double getPassscore() {
		return passscore;
	}

	public void setPassscore(double passscore) {
		this.passscore = passscore;
	}

	public String getTotal() {
		return String.valueOf(total);
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public String getPaperid() {
		return paperid;
	}

	public void setPaperid(String paperid) {
		this.paperid = paperid;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDeviceid() {
		return deviceid;
	}

	/**
	 * A count of 0 means no limit and yields "无限制"; any other count gets a suffix, so 3 yields
	 * "3次".
	 */
	public String getTimes() {
		return times == 0 ? "无限制" : times + "次";
	}

	/**
	 * 未超出考试结束时间
	 * 
	 * @return
	 */
	public boolean isNoOverEndTime() {
		// An endtime that is null or not a number makes Long.valueOf throw NumberFormatException,
		// so Lendtime stays 0 and the exam counts as already ended.
		long Lendtime = 0;
		try {
			Lendtime = Long.valueOf(endtime);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return Lendtime > System.currentTimeMillis();
	}

	/**
	 * 获取时间字符串
	 * 
	 * @return
	 */
	public String getDateTimeStr() {
		// SimpleDateFormat uses the device's default locale and time zone, so the same millisecond
		// values can show different clock times on different devices.
		SimpleDateFormat format = new SimpleDateFormat("MM/dd HH:mm");
		long Lstarttime = 0;
		long Lendtime = 0;
		try {
			// The two parses run in order: if starttime fails, both values stay 0; if only endtime
			// fails, the start is kept and the end is shown as epoch 0.
			Lstarttime = Long.valueOf(starttime);
			Lendtime = Long.valueOf(endtime);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		String strStart = format.format(new Date(Lstarttime));
		String strEnd = format.format(new Date(Lendtime));
		return strStart + " - " + strEnd;
	}

	public int getExamlib() {
		return examlib;
	}

	public void setExamlib(int examlib) {
		this.examlib = examlib;
	}

	/**
	 * 是否是pc考试
	 * 
	 * @return
	 */
	public boolean isPc(Context context) {
		// An exam with a null or empty device id counts as a PC exam.
		return TextUtils.isEmpty(getDeviceid());
	}

	/**
	 * 是否是移动设备器，并且 与当前设备不同
	 * 
	 * @return
	 */
	public boolean isOtherMobile(Context context) {
		// The isPc check runs first, so getDeviceid() is known to be non-null and non-empty before
		// equals is called on it.
		return !isPc(context)
				&& !getDeviceid().equals(Tools.getDeviceId(context));
	}

	/**
	 * 不是当前的考试设备
	 * 
	 * @param context
	 * @return
	 */
	public boolean isOtherPcOrMobile(Context context) {
		// True for a PC exam or for one bound to a different device id; false only when the stored
		// id equals this device's id.
		return isPc(context) || isOtherMobile(context);
	}
}
