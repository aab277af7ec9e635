// Stand-in server (the app's backend): places: nearby, city-wide and keyword search, details, reviews, photos.
package com.taldario.stubserver;

/**
 * places: nearby, city-wide and keyword search, details, reviews, photos
 */
public class PlaceEndpoints {
	private final StubServer server;

	PlaceEndpoints(StubServer server) {
		this.server = server;
	}

	/** 本组的接口：path 为请求路径，name 为其最后一段；不属于本组时返回 null */
	Object route(Request req, String path, String name) {
		return null;
	}
}
