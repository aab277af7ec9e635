// Stand-in server (the app's backend): routes, bus lines, stations, taxi and driving.
package com.taldario.stubserver;

/**
 * routes, bus lines, stations, taxi and driving
 */
public class RouteEndpoints {
	private final StubServer server;

	RouteEndpoints(StubServer server) {
		this.server = server;
	}

	/** 本组的接口：path 为请求路径，name 为其最后一段；不属于本组时返回 null */
	Object route(Request req, String path, String name) {
		return null;
	}
}
