// Stand-in server (the app's backend): the lucky-bag map, cards, rewards and tasks (fubao).
package com.taldario.stubserver;

/**
 * the lucky-bag map, cards, rewards and tasks (fubao)
 */
public class FubaoEndpoints {
	private final StubServer server;

	FubaoEndpoints(StubServer server) {
		this.server = server;
	}

	/** 本组的接口：path 为请求路径，name 为其最后一段；不属于本组时返回 null */
	Object route(Request req, String path, String name) {
		return null;
	}
}
