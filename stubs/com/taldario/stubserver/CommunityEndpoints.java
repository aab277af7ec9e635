// Stand-in server (the app's backend): community posts, check-ins, messages and photos.
package com.taldario.stubserver;

/**
 * community posts, check-ins, messages and photos
 */
public class CommunityEndpoints {
	private final StubServer server;

	CommunityEndpoints(StubServer server) {
		this.server = server;
	}

	/** 本组的接口：path 为请求路径，name 为其最后一段；不属于本组时返回 null */
	Object route(Request req, String path, String name) {
		return null;
	}
}
