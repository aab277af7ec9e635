// Stand-in for the AMap SDK's map controller: keeps camera, markers, listeners and the one open info window of its MapView.
package com.amap.api.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	private final MapView mapView;
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private LatLng target;
	private float zoom = 10;
	private int mapType = MAP_TYPE_NORMAL;
	private OnMarkerClickListener markerClickListener;
	private InfoWindowAdapter infoWindowAdapter;
	private OnMapLoadedListener mapLoadedListener;
	private OnMapLongClickListener mapLongClickListener;
	private Marker infoWindowMarker;
	private View infoWindow;

	AMap(MapView mapView) {
		this.mapView = mapView;
	}

	public void moveCamera(CameraUpdate update) {
		if (update.target != null) {
			target = update.target;
		}
		if (!Float.isNaN(update.zoom)) {
			zoom = update.zoom;
		}
	}

	public void animateCamera(CameraUpdate update) {
		// Jumps straight to the new camera with no animation, unlike the AMap SDK, which moves the
		// camera over time.
		moveCamera(update);
	}

	public CameraPosition getCameraPosition() {
		return new CameraPosition(target, zoom);
	}

	/** 地图上的marker，按加入的先后 */
	public List<Marker> getMapScreenMarkers() {
		// Returns every added marker whatever the camera shows, while the AMap SDK returns only
		// the markers inside the visible map area.
		return new ArrayList<Marker>(markers);
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		return marker;
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	/** 地图加载完成后（主线程上）回调一次 */
	public void setOnMapLoadedListener(final OnMapLoadedListener listener) {
		mapLoadedListener = listener;
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (mapLoadedListener == listener) {
						listener.onMapLoaded();
					}
				}
			});
		}
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		mapLongClickListener = listener;
	}

	/** 打开marker的信息窗（同一时间只有一个），内容取自InfoWindowAdapter */
	public void showInfoWindow(Marker marker) {
		hideInfoWindow(infoWindowMarker);
		View view = null;
		if (infoWindowAdapter != null) {
			view = infoWindowAdapter.getInfoWindow(marker);
			if (view == null) {
				view = infoWindowAdapter.getInfoContents(marker);
			}
		}
		infoWindowMarker = marker;
		infoWindow = view;
		if (view != null) {
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			// The window is centred in the MapView rather than drawn above the marker as in the
			// AMap SDK.
			mapView.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}
	}

	public void hideInfoWindow(Marker marker) {
		if (marker == null || marker != infoWindowMarker) {
			return;
		}
		if (infoWindow != null) {
			mapView.removeView(infoWindow);
		}
		infoWindowMarker = null;
		infoWindow = null;
	}

	public boolean isInfoWindowShown(Marker marker) {
		return marker == infoWindowMarker;
	}

	public void removeMarker(Marker marker) {
		hideInfoWindow(marker);
		markers.remove(marker);
	}
}
