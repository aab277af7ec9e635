/*
 * Wraps the one-entry map KeyoClient builds from a PUSH line: message id to the text after the
 * first "|".
 */
package com.taldario.push.pojo;

import java.util.HashMap;

/**
 * 服务器推来的消息：消息id → "标题|内容"
 */
public class PushRequest {
	private HashMap<String, String> map;

	public PushRequest(HashMap<String, String> map) {
		this.map = map;
	}

	public HashMap<String, String> getMap() {
		return map;
	}
}
