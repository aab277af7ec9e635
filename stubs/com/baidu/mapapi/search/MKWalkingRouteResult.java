// Stand-in for the Baidu map SDK's walking route result: its start node and plans.
package com.baidu.mapapi.search;

import java.util.List;

public class MKWalkingRouteResult {

	private final MKPlanNode start;
	private final List<MKRoutePlan> plans;

	MKWalkingRouteResult(MKPlanNode start, List<MKRoutePlan> plans) {
		this.start = start;
		this.plans = plans;
	}

	public MKPlanNode getStart() {
		return start;
	}

	public MKRoutePlan getPlan(int index) {
		return plans.get(index);
	}
}
