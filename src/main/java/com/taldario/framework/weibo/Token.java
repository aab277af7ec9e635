package com.taldario.framework.weibo;

/**
 * 令牌包装实体
 */
public class Token {

	/** 令牌编号 */
	public String token;

	/** 令牌信息 */
	public String tokenSecret;

	/**
	 * 令牌构造方法
	 * 
	 * @param atoken
	 *            令牌编号
	 * @param atokenSecret
	 *            令牌信息
	 */
	public Token(String atoken, String atokenSecret) {
		// Both values are stored as given, with no null check.
		token = atoken;
		tokenSecret = atokenSecret;
	}

}
