// Stand-in for the Baidu map SDK's reverse-geocoding result.
package com.baidu.mapapi.search;

public class MKAddrInfo {
}
