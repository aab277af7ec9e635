// Stand-in for the Baidu map SDK's drawing symbol, with its inner ARGB color.
package com.baidu.mapapi.map;

public class Symbol {

	public class Color {
		public int alpha;
		public int red;
		public int green;
		public int blue;
	}
}
