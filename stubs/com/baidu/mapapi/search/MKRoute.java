// Stand-in for the Baidu map SDK's one route of a plan.
package com.baidu.mapapi.search;

public class MKRoute {
}
