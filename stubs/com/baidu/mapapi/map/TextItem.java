// Stand-in for the Baidu map SDK's text item: text, font size, colors and map point.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class TextItem {

	public Symbol.Color fontColor;
	public Symbol.Color bgColor;
	public int fontSize;
	public String text;
	public GeoPoint pt;
}
