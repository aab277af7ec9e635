// Stand-in server (the app's backend): events and badges.
package com.taldario.stubserver;

/**
 * events and badges
 */
public class EventEndpoints {
	private final StubServer server;

	EventEndpoints(StubServer server) {
		this.server = server;
	}

	/** 本组的接口：path 为请求路径，name 为其最后一段；不属于本组时返回 null */
	Object route(Request req, String path, String name) {
		return null;
	}
}
