// Stand-in server (the app's backend): users: log in, register, profile, follows and fans.
package com.taldario.stubserver;

/**
 * users: log in, register, profile, follows and fans
 */
public class UserEndpoints {
	private final StubServer server;

	UserEndpoints(StubServer server) {
		this.server = server;
	}

	/** 本组的接口：path 为请求路径，name 为其最后一段；不属于本组时返回 null */
	Object route(Request req, String path, String name) {
		return null;
	}
}
