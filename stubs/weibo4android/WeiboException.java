// Stand-in for the Sina weibo SDK's error: its message carries the server's JSON error text.
package weibo4android;

public class WeiboException extends Exception {

	public WeiboException(String message) {
		super(message);
	}
}
