/*
 * Holds one UserInfo per instance, which the JSON mapper fills when a registration response is
 * read into this type. It also declares class-level profile and count strings; because they are
 * static, every instance and every caller sees the same values.
 */
package com.taldario.ddlife.user;

public class UserBean {
	private UserInfo userInfo;

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public static String userid;
	public static String username;
	public static String password;
	public static String nickname;
	public static String bbshead;
	public static String sex;
	public static String birthday;
	public static String phone;
	public static String job;
	public static String selfdesc;
	public static String citydesc;
	public static String mapid;
	
	public static String new_fannums;
	public static String messagenums;
	public static String fansnums;
	public static String focusnums;
	public static String signupnums;
	public static String badgenums;
	public static String landlordnums;
	public static String fortune;
	
}
