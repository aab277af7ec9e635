// Stand-in server (the app's backend): coupons, discounts, outlets and hotel orders.
package com.taldario.stubserver;

/**
 * coupons, discounts, outlets and hotel orders
 */
public class CouponEndpoints {
	private final StubServer server;

	CouponEndpoints(StubServer server) {
		this.server = server;
	}

	/** 本组的接口：path 为请求路径，name 为其最后一段；不属于本组时返回 null */
	Object route(Request req, String path, String name) {
		return null;
	}
}
