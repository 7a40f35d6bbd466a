/*
 * Holds a user's profile as public fields, with constants for gender and role codes; instances are
 * Serializable and print as the user's name.
 */
package com.fenlerix.myctu.exam.entity;

import java.io.Serializable;

/**
 * 用户信息
 */
public class IUserInfoEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	public static String TAG = IUserInfoEntity.class.getSimpleName();

	public static final int SEX_MAN = 1;

	public static final int SEX_WOMAN = 0;

	public static final int SEX_THREE = -1;

	public static final String ROLEID_TYPE1 = "01";
	public static final String ROLEID_TYPE2 = "02";
	public static final String ROLEID_TYPE3 = "03";
	public static final String ROLEID_TYPE4 = "04";

	public String userId;
	public String loginName;// 登录名
	public String name;// 用户姓名：中文
	public String familyName;// 姓
	public String alphaName;// 名
	public int gender = SEX_THREE;// 性别 1:男 0:女 ,-1:三为人
	public String phone; // 电话
	public String mobile;
	public String email;// 电子邮箱
	public String idNumber;// 证件号
	public String organizationName;// 地市
	public String companyName; // 公司名称
	public String postName; // 职位
	public String iconUrl;
	public String intro;
	public boolean delete;
	public String isOutter; // 外网标识，"0"表示非外网
	public String roleId; // 用户角色（01区县，02地市，03本省，04体验用户
	public String roleName;

	public boolean isOutter() {
		// A null flag counts as external; only the exact string "0" gives false, so "" or "00"
		// also return true.
		return isOutter == null || !"0".equals(isOutter);
	}

	@Override
	public String toString() {
		// Returns name as it is, so a user without a name prints as null.
		return name;
	}

}
