// Stand-in for the Baidu map SDK's transit route plan.
package com.baidu.mapapi.search;

public class MKTransitRoutePlan {
}
