// Stand-in for the Baidu map SDK's driving/walking route plan: its routes.
package com.baidu.mapapi.search;

import java.util.List;

public class MKRoutePlan {

	private final List<MKRoute> routes;

	MKRoutePlan(List<MKRoute> routes) {
		this.routes = routes;
	}

	public MKRoute getRoute(int index) {
		return routes.get(index);
	}
}
