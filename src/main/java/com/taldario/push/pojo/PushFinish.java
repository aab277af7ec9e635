/*
 * Wraps the id set KeyoClient parses from a FINISH line, where duplicate ids collapse into one.
 */
package com.taldario.push.pojo;

import java.util.Set;

/**
 * 服务器通知已结束（客户端应删除）的消息id
 */
public class PushFinish {
	private Set<String> messageIds;

	public PushFinish(Set<String> messageIds) {
		this.messageIds = messageIds;
	}

	public Set<String> getMessageIds() {
		return messageIds;
	}
}
