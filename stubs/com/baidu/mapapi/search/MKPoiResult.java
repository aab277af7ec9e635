// Stand-in for the Baidu map SDK's POI search result.
package com.baidu.mapapi.search;

public class MKPoiResult {
}
