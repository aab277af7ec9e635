// Stand-in for the Sina weibo SDK's client: offline, it answers posts with the status they would create (no network).
package weibo4android;

import java.io.File;
import java.util.Date;

import weibo4android.http.AccessToken;

public class Weibo {

	public static String CONSUMER_KEY = "";
	public static String CONSUMER_SECRET = "";

	private String token;
	private String tokenSecret;

	public void setToken(String token, String tokenSecret) {
		this.token = token;
		this.tokenSecret = tokenSecret;
	}

	/** 发表文字微博：内容为空（40012）或超过140字（40013）时报错 */
	public Status updateStatus(String status) throws WeiboException {
		if (status == null || status.length() == 0) {
			throw new WeiboException("{\"error\":\"40012:content is empty\"}");
		}
		if (status.length() > 140) {
			throw new WeiboException("{\"error\":\"40013:text too long\"}");
		}
		return new Status(status, new Date());
	}

	/** 发表带图片的微博 */
	public Status uploadStatus(String status, File file) throws WeiboException {
		// The file is ignored here, unlike the SDK, which uploads it with the text.
		return updateStatus(status);
	}

	/** 用户名和密码换取授权：任一为空时报错（40302），否则给出由用户名生成的令牌 */
	public AccessToken getXAuthAccessToken(String user, String password, String mode) throws WeiboException {
		if (user == null || user.length() == 0 || password == null || password.length() == 0) {
			throw new WeiboException("{\"error\":\"40302:auth faild\"}");
		}
		return new AccessToken(Integer.toHexString(user.hashCode()), Integer.toHexString(password.hashCode()));
	}

	/**
	 * Empty body: nothing is sent, unlike the SDK.
	 */
	public void createFriendship(String id) throws WeiboException {
	}
}
