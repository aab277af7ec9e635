// Stand-in for the AMap SDK's marker: keeps position, title, icon(s), attached object and visibility; opens its info window through its AMap.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

import java.util.ArrayList;

public final class Marker {

	private final AMap map;
	private LatLng position;
	private String title;
	private BitmapDescriptor icon;
	private ArrayList<BitmapDescriptor> icons;
	private Object object;
	private boolean visible = true;

	public Marker(AMap map, MarkerOptions options) {
		this.map = map;
		this.position = options.position;
		this.title = options.title;
		this.icon = options.icon;
	}

	public boolean isInfoWindowShown() {
		return map.isInfoWindowShown(this);
	}

	public void showInfoWindow() {
		map.showInfoWindow(this);
	}

	public void hideInfoWindow() {
		map.hideInfoWindow(this);
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public String getTitle() {
		return title;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
		this.icons = null;
	}

	/** 多个图标轮流显示（帧动画） */
	public void setIcons(ArrayList<BitmapDescriptor> icons) {
		// Only stored: the stub never draws or cycles these frames, while the AMap SDK swaps them
		// as an animation.
		this.icons = icons;
	}

	public void remove() {
		map.removeMarker(this);
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		if (!visible) {
			hideInfoWindow();
		}
	}
}
