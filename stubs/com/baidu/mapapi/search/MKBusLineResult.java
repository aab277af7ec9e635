// Stand-in for the Baidu map SDK's bus line detail result.
package com.baidu.mapapi.search;

public class MKBusLineResult {
}
