/*
 * Shows one destination on a Baidu map without tabs or search handling. onCreate converts the
 * Intent's "x" and "y" coordinates from GCJ-02 to Baidu coordinates, centres the map at zoom 16
 * and adds a blue address label, a marker overlay and a hidden address popup. Tapping the marker
 * shows the popup at its point, and any map tap hides it first. A search listener redraws the map
 * with the first plan when a driving, transit or walking result comes in. The shared map manager
 * is created on demand and started once per instance in onResume.
 */
package com.taldario.framework.map;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MKOfflineMapListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.map.Symbol;
import com.baidu.mapapi.map.TextItem;
import com.baidu.mapapi.map.TextOverlay;
import com.baidu.mapapi.map.TransitOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.taldario.android.compatible.R;
import com.taldario.framework.application.DDApplication;
import com.mapbar.android.maps.MapActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RoutePlan extends MapActivity implements MKOfflineMapListener {
	/**
	 * Per instance: each onCreate sets these, and every OverItemT reads its own activity's.
	 */
	MapView mMapView = null;
	/**
	 * Bound to the shared map manager at the end of onCreate.
	 */
	MKSearch mSearch = null;
	/**
	 * Popup with the address text, added hidden to mMapView and shown or hidden by OverItemT.
	 */
	View mPopView = null;
	/**
	 * Tag for the two coordinate log lines in onCreate.
	 */
	private String TAG = "RoutePlan";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.routeplan);
		double xold = this.getIntent().getDoubleExtra("x", 0);
		double yold = this.getIntent().getDoubleExtra("y", 0);
		// Logs the raw values; x is used as latitude and y as longitude, e.g. 31.2 and 121.5
		// become (31200000, 121500000) before conversion.
		Log.w(TAG, "传入坐标：" + xold + "," + yold);
		int x = 0;
		int y = 0;
		// When either coordinate is exactly 0 the conversion is skipped and the map centres at (0,
		// 0).
		if (xold != 0 && yold != 0) {
			GeoPoint gp = getBaiduGoogleGeoPoint(new GeoPoint((int) (xold * 1E6), (int) (yold * 1E6)));
			x = gp.getLatitudeE6();
			y = gp.getLongitudeE6();
			Log.w(TAG, "改变坐标：" + x + "," + y);
		}
		String address = this.getIntent().getStringExtra("address");
		DDApplication app = (DDApplication) this.getApplication();
		// Creates and initialises the application-wide BMapManager only if no other screen has;
		// mSearch.init below depends on it.
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(getApplication());
			app.mBMapMan.init(app.mStrKey, new DDApplication.MyGeneralListener());
		}

		// 初始化地图
		mMapView = (MapView) findViewById(R.id.bmapView);

		mMapView.setBuiltInZoomControls(true);
		// 设置启用内置的缩放控件
		MapController mMapController = mMapView.getController();
		// 得到mMapView的控制权,可以用它控制和驱动平移和缩放
		GeoPoint point = new GeoPoint(x, y);
		// 用给定的经度和纬度创建一个新的GeoPoint
		// 经度和纬度以度为单位和乘以1E6变成整数
		mMapController.setCenter(point);
		// 设置地图中心为point
		mMapController.setZoom(16);
		// 设置地图zoom级别
		/**
		 * 创建自定义叠加层需要的资源
		 */

		// 创建文本叠加层，利用TextItem设置文本内容,
		// 然后TextOverlay对象addText(item)操作完成文本添加

		// 1. 定义TextItem，确定文本内容
		Symbol textSymbol = new Symbol();
		// Opaque blue text (alpha 255, blue 255) on a transparent background (alpha 0).
		Symbol.Color textColor = Objects.requireNonNull(textSymbol).new Color();
		textColor.alpha = 255;
		textColor.red = 0;
		textColor.blue = 255;
		textColor.green = 0;
		Symbol textSymbol1 = new Symbol();
		Symbol.Color textColor1 = textSymbol1.new Color();
		textColor1.alpha = 0;
		textColor1.red = 0;
		textColor1.blue = 0;
		textColor1.green = 0;
		TextItem textItem = new TextItem();
		textItem.fontColor = textColor; // 设置文本颜色
		textItem.bgColor = textColor1; // 设置文本背景色
		textItem.fontSize = 20; // 设置字体大小
		textItem.text = address; // 设置显示内容
		// Read after setCenter, so the label lands on the destination point.
		textItem.pt = mMapView.getMapCenter(); // 设置文字坐标点

		// 2. 创建TextOverlay对象
		TextOverlay textOverlay = new TextOverlay(mMapView);
		// 3. 添加
		textOverlay.addText(textItem);
		// 4. 在地图上加上Text叠加层
		mMapView.getOverlays().add(textOverlay);
		// 加入overlay

		// 创建标准的Overlay需要资源，诸如图标，Overlay的名称，及携带的数据。
		// 可以自定义一个Overlay的子类来处理加入到这个overlay里面的数据

		// 需要制定图标，如果不指定则使用构造ItemizedOverlay时的图标为默认图标
		Drawable marker = getResources().getDrawable(R.drawable.posicon);
		// 为maker定义位置和边界
		marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
		GeoPoint p1 = new GeoPoint(x, y);
		OverlayItem item1 = new OverlayItem(p1, address, address);
		// overlayitem可以加入一个marker drawable，来让ItemizedOverlay绘制时使用

		// 创建自定义 ItemizedOverlay子类实例

		item1.setMarker(marker);

		// Must be built after mMapView is assigned, since its constructor passes mMapView to the
		// superclass; its own mGeoList gets a separate item at the same point as item1.
		OverItemT itemOverlay = new OverItemT(marker, this, x, y, address);
		// 用OverlayItem准备Overlay数据准备
		mMapView.getOverlays().add(itemOverlay);
		// 在mapView中添加ItemizedOverlay实例
		itemOverlay.addItem(item1);
		// 将item 添加到overlay中

		// 刷新地图,所有对Overlay的操作，地图更新显示不是实时的，此时需要调用刷新接口,MapView的操作也需要使用以下接口生效
		mMapView.refresh(); // 用来重画地图，改变地图状态后必须调用此方法，
		// 否则地图不会更新。

		mPopView = super.getLayoutInflater().inflate(R.layout.popview, null);// 从布局文件中填充视图
		TextView txt_addr = (TextView) mPopView.findViewById(R.id.txt_addr);
		txt_addr.setText(address);
		// Added unplaced at TOP_LEFT and hidden at once; onTap(int) re-lays it out at the marker.
		mMapView.addView(mPopView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, null, MapView.LayoutParams.TOP_LEFT));
		mPopView.setVisibility(View.GONE);

		/*
		 * 地图路径显示开始
		 */

		// 定义mkSearch，通过MKSearchListener对结果进行监听。
		mSearch = new MKSearch();
		// 初始化mkSearch
		mSearch.init(app.mBMapMan, new MKSearchListener() {

			public void onGetAddrResult(MKAddrInfo res, int error) {
			}

			public void onGetPoiResult(MKPoiResult res, int type, int error) {
			}

			public void onGetBusDetailResult(MKBusLineResult result, int iError) {
			}

			public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
				if (error != 0 || res == null) {
					return;
				}
				RouteOverlay routeOverlay = new RouteOverlay(RoutePlan.this, mMapView);
				// 此处仅展示一个方案作为示例
				routeOverlay.setData(res.getPlan(0).getRoute(0));
				// Clearing drops the label and marker overlays from onCreate, leaving only the
				// route of plan 0.
				mMapView.getOverlays().clear();
				mMapView.getOverlays().add(routeOverlay);
				mMapView.invalidate();
				mMapView.getController().animateTo(res.getStart().pt);
			}

			public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
				if (error != 0 || res == null) {
					return;
				}
				TransitOverlay routeOverlay = new TransitOverlay(RoutePlan.this, mMapView);
				// 此处仅展示一个方案作为示例
				routeOverlay.setData(res.getPlan(0));
				mMapView.getOverlays().clear();
				mMapView.getOverlays().add(routeOverlay);
				mMapView.invalidate();
				mMapView.getController().animateTo(res.getStart().pt);
			}

			public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
				if (error != 0 || res == null) {
					return;
				}
				RouteOverlay routeOverlay = new RouteOverlay(RoutePlan.this, mMapView);
				// 此处仅展示一个方案作为示例
				routeOverlay.setData(res.getPlan(0).getRoute(0));
				mMapView.getOverlays().clear();
				mMapView.getOverlays().add(routeOverlay);
				mMapView.invalidate();
				mMapView.getController().animateTo(res.getStart().pt);

			}

			public void onGetPoiDetailSearchResult(int type, int error) {

			}

			@Override
			public void onGetShareUrlResult(MKShareUrlResult mkShareUrlResult, int i, int i1) {

			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult mKSuggestionResult, int key) {
			}
		});

	}

	/**
	 * GCJ-02 to Baidu conversion; values stay in millionths of a degree.
	 */
	public static GeoPoint getBaiduGoogleGeoPoint(GeoPoint googleGeoPoint) {
		GeoPoint mecator = CoordinateConvert.fromGcjToBaidu(googleGeoPoint);
		return mecator;
	}


	/**
	 * WGS-84 GPS to Baidu conversion.
	 */
	public static GeoPoint getBaiduGPSGeoPoint(GeoPoint googleGeoPoint) {
		GeoPoint mecator = CoordinateConvert.fromWgs84ToBaidu(googleGeoPoint);
		return mecator;
	}

	/**
	 * 覆盖物
	 */
	class OverItemT extends ItemizedOverlay<OverlayItem> {
		/**
		 * Holds only the item added in the constructor, so onTap(int) resolves index 0 and throws
		 * IndexOutOfBoundsException for any other index, with no catch here.
		 */
		public List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
		private Drawable marker;
		private Context mContext;

		public OverItemT(Drawable marker, Context context, int x, int y, String addr) {
			super(marker, mMapView);
			this.marker = marker;
			this.mContext = context;
			GeoPoint p1 = new GeoPoint(x, y);
			mGeoList.add(new OverlayItem(p1, addr, addr));

		}

		public void updateOverlay() {

		}

		@Override
		protected boolean onTap(int i) {
			// Moves the popup so its bottom centre sits on the item's point, then shows it; true
			// marks the tap handled.
			GeoPoint pt = this.mGeoList.get(i).getPoint();
			mMapView.updateViewLayout(mPopView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, pt, MapView.LayoutParams.BOTTOM_CENTER));
			mPopView.setVisibility(View.VISIBLE);
			return true;
		}

		@Override
		public boolean onTap(GeoPoint arg0, MapView arg1) {
			// Hides first, then lets the superclass hit-test, which can show the popup again
			// through onTap(int) when the marker is hit.
			mPopView.setVisibility(View.GONE);
			return super.onTap(arg0, arg1);
		}
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	void SearchButtonProcess(View v) {


	}

	@Override
	protected void onPause() {
		DDApplication app = (DDApplication) this.getApplication();
		mMapView.onPause();
		super.onPause();
	}

	/**
	 * Keeps BMapManager.start() to one call per activity instance.
	 */
	boolean hasStarted = false;

	@Override
	protected void onResume() {
		DDApplication app = (DDApplication) this.getApplication();
		mMapView.onResume();
		if (app.mBMapMan != null && !hasStarted) {
			app.mBMapMan.start();
			hasStarted = true;

		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Releases the map view before the activity itself is torn down.
		mMapView.destroy();
		super.onDestroy();
	}

	@Override
	public void onGetOfflineMapState(int arg0, int arg1) {
		
	}

}
