// Stand-in for the Sina weibo SDK's posted status: its text and creation time.
package weibo4android;

import java.util.Date;

public class Status {

	private final String text;
	private final Date createdAt;

	Status(String text, Date createdAt) {
		this.text = text;
		this.createdAt = createdAt;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	@Override
	public String toString() {
		return "Status{createdAt=" + createdAt + ", text='" + text + "'}";
	}
}
