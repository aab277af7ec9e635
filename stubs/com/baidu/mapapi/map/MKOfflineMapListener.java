// Stand-in for the Baidu map SDK's offline map event listener.
package com.baidu.mapapi.map;

public interface MKOfflineMapListener {

	void onGetOfflineMapState(int type, int state);
}
