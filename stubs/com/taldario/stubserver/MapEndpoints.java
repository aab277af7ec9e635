// Stand-in server (the app's backend): map coordinates for places and points (latlng, realxy).
package com.taldario.stubserver;

/**
 * map coordinates for places and points (latlng, realxy)
 */
public class MapEndpoints {
	private final StubServer server;

	MapEndpoints(StubServer server) {
		this.server = server;
	}

	/** 本组的接口：path 为请求路径，name 为其最后一段；不属于本组时返回 null */
	Object route(Request req, String path, String name) {
		return null;
	}
}
