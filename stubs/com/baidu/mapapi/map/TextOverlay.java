// Stand-in for the Baidu map SDK's text overlay: keeps its text items.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class TextOverlay extends Overlay {

	private final MapView mapView;
	private final List<TextItem> texts = new ArrayList<TextItem>();

	public TextOverlay(MapView mapView) {
		this.mapView = mapView;
	}

	public void addText(TextItem item) {
		texts.add(item);
	}
}
