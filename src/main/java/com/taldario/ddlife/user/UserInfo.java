/*
 * Bean for user data from the server, filled through public fields. Unknown JSON keys are ignored,
 * so new server fields don't break binding. Counts such as fansnums are kept as strings.
 */
package com.taldario.ddlife.user;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 用户信息，注册与登录返回的用户数据
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserInfo {
	public String userid;
	public String username;
	public String password;
	public String email;
	public String nickname;
	public String bbshead;
	public String sex;
	public String birthday;
	public String phone;
	public String job;
	public String selfdesc;
	public String citydesc;
	public String mapid;

	public String new_fannums;
	public String messagenums;
	public String fansnums;
	public String focusnums;
	public String signupnums;
	public String badgenums;
	public String landlordnums;
	public String fortune;
}
