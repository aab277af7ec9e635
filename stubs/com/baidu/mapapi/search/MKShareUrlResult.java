// Stand-in for the Baidu map SDK's short share URL result.
package com.baidu.mapapi.search;

public class MKShareUrlResult {
}
