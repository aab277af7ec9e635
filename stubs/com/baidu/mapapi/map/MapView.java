// Stand-in for the Baidu map SDK's map view: keeps center, zoom and overlays, lays child views out by alignment, draws a plain background.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private boolean builtInZoomControls;
	GeoPoint center;
	float zoom = 12;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(0xEE, 0xEB, 0xE4));
	}

	public void setBuiltInZoomControls(boolean on) {
		builtInZoomControls = on;
	}

	public MapController getController() {
		return controller;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void refresh() {
		invalidate();
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void destroy() {
	}

	/** 子视图的布局参数：锚定的地图点和对齐方式（对齐方式即 Gravity） */
	public static class LayoutParams extends FrameLayout.LayoutParams {

		public static final int TOP_LEFT = Gravity.TOP | Gravity.LEFT;
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		public GeoPoint point;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			// Laid out by the alignment alone, as FrameLayout gravity; the point is kept but
			// ignored, whereas the Baidu SDK pins the child to that map point.
			super(width, height, alignment);
			this.point = point;
		}
	}
}
