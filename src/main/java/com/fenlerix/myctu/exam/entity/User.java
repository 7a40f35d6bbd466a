/*
 * Holds basic user details; the getters for name, organization and mobile turn null or empty
 * values into "", while account and photo are returned unchanged.
 */
package com.fenlerix.myctu.exam.entity;

import android.text.TextUtils;

public class User {

	public String photo; // 照片
	public String account;// 账号
	public String organization; // 所属单位
	public String name; // 姓名

	public String mobile;

	public String company;

	public String station;

	public User() {
	}

	/**
	 * Sets only name, account and photo; the other fields stay null.
	 */
	public User(String name, String account, String photo) {
		this.name = name;
		this.account = account;
		this.photo = photo;
	}

	public String getName() {
		return TextUtils.isEmpty(name) ? "" : name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAccount() {
		return account;
	}

	public String getPhoto() {
		return photo;
	}

	public String getOrganization() {
		return TextUtils.isEmpty(organization) ? "" : organization;
	}

	public String getMobile() {
		return TextUtils.isEmpty(mobile) ? "" : mobile;
	}


}
