/*
 * Holds a device id and its opened message ids, which KeyoClient.send writes as one OPEN line with
 * the ids joined by commas.
 */
package com.taldario.push.pojo;

import java.util.Set;

/**
 * 告诉服务器某设备已打开的消息
 */
public class OpenRequest {
	private String deviceId;
	private Set<String> messageIds;

	public OpenRequest(String deviceId, Set<String> messageIds) {
		this.deviceId = deviceId;
		this.messageIds = messageIds;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public Set<String> getMessageIds() {
		return messageIds;
	}
}
