/*
 * Shows one destination on a Baidu map. onCreate converts the Intent's coordinates from GCJ-02 to
 * Baidu coordinates, centres the map there, and adds a blue address label, a marker overlay and a
 * hidden address popup. Tapping the marker moves the popup onto the point and shows it; any other
 * map tap hides it. An MKSearch listener replaces every overlay with the first plan when a
 * driving, transit or walking result arrives. Tabs and the search button open other screens with
 * the raw incoming coordinates, and a returned search text becomes a POI query URL.
 */
package com.taldario.framework.map;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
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
import com.taldario.ddlife.activity.ResultPoiActivity;
import com.taldario.ddlife.activity.SurroundPoiActivity;
import com.taldario.ddlife.activity.near.UsuNearStationActivity;
import com.taldario.ddlife.activity.route.RouteSearchAct;
import com.taldario.framework.activity.SearchUtilActivity;
import com.taldario.framework.application.DDApplication;
import com.taldario.framework.util.UrlUtil;
import com.mapbar.android.maps.MapActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 路径规划页面，显示目标地址，并且带有详细显示关闭的功能
 */
public class NewRoutePlan extends MapActivity implements MKOfflineMapListener {
    public static final String TAG = "NewRoutePlan";
    /**
     * Owned by this instance and set in onCreate, so OverItemT taps act on this instance's map and
     * popup.
     */
    MapView mMapView = null;
    /**
     * Created and bound to the shared map manager in onCreate; onDestroy destroys it and sets it
     * to null so the destroy runs only once.
     */
    MKSearch mSearch = null;
    /**
     * Address popup inflated in onCreate; it stays a child of mMapView and is only moved, shown or
     * hidden by OverItemT.
     */
    View mPopView = null;
    /**
     * Baidu-converted latitude and longitude of the destination in millionths of a degree, or 0
     * and 0 when either incoming coordinate is zero.
     */
    private int x;
    private int y;
    /**
     * Unconverted coordinates exactly as read from the Intent extras "x" and "y"; the tab buttons
     * forward these rather than the converted x and y.
     */
    private double xold = 0;
    private double yold = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.new_route_plan);
        TextView showtitle = (TextView) findViewById(R.id.showtitle);
        showtitle.setText(this.getIntent().getStringExtra("title"));
        // Extra "x" is used as latitude and "y" as longitude: with x=39.9 and y=116.4 the GCJ-02
        // point is (39900000, 116400000) before conversion to Baidu coordinates. A missing extra
        // reads as 0.
        xold = this.getIntent().getDoubleExtra("x", 0);
        yold = this.getIntent().getDoubleExtra("y", 0);
        x = 0;
        y = 0;
        // If either value is exactly 0 the conversion is skipped and the map is centred at (0, 0).
        if (xold != 0 && yold != 0) {
            GeoPoint gp = getBaiduGoogleGeoPoint(new GeoPoint((int) (xold * 1E6), (int) (yold * 1E6)));
            x = gp.getLatitudeE6();
            y = gp.getLongitudeE6();
        }
        String address = this.getIntent().getStringExtra("address");
        DDApplication app = (DDApplication) this.getApplication();
        // The BMapManager lives on the application object so map screens share it; it is built and
        // initialised here only if none exists yet, and MKSearch.init below needs it.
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
        // Opaque blue text (alpha 255, blue 255) drawn on a fully transparent background (alpha
        // 0).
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
        // getMapCenter is read after setCenter above, so the label sits on the destination point;
        // moving setCenter below this line would place the label elsewhere.
        textItem.pt = mMapView.getMapCenter(); // 设置文字坐标点

        // 2. 创建TextOverlay对象
        TextOverlay textOverlay = new TextOverlay(mMapView);
        // 3. 添加
        textOverlay.addText(textItem);
        // 4. 在地图上加上Text叠加层
        mMapView.getOverlays().add(textOverlay);
        // 加入overlay
        Drawable marker = getResources().getDrawable(R.drawable.posicon);
        // 为maker定义位置和边界
        marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
        // The marker item goes into the ItemizedOverlay through addItem, while OverItemT's
        // constructor keeps its own separate OverlayItem at the same point in mGeoList, which is
        // where onTap(int) looks up the point.
        GeoPoint p1 = new GeoPoint(x, y);
        OverlayItem item1 = new OverlayItem(p1, address, address);
        item1.setMarker(marker);
        OverItemT itemOverlay = new OverItemT(marker, this, x, y, address);
        // 用OverlayItem准备Overlay数据准备
        mMapView.getOverlays().add(itemOverlay);
        // 在mapView中添加ItemizedOverlay实例
        itemOverlay.addItem(item1);
        // 将item 添加到overlay中

        mPopView = super.getLayoutInflater().inflate(R.layout.popview, null);// 从布局文件中填充视图
        TextView txt_addr = (TextView) mPopView.findViewById(R.id.txt_addr);
        txt_addr.setText(address);
        // Added with no geo point and TOP_LEFT alignment, then hidden at once;
        // OverItemT.onTap(int) later re-lays it out at the marker point.
        mMapView.addView(mPopView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, null, MapView.LayoutParams.TOP_LEFT));
        mPopView.setVisibility(View.GONE);

        mMapView.refresh(); // 用来重画地图，改变地图状态后必须调用此方法，
        // 否则地图不会更新。

        /*
         * 地图路径显示开始
         */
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
                // On a non-zero error code or a null result the map is left as it is.
                if (error != 0 || res == null) {
                    return;
                }
                RouteOverlay routeOverlay = new RouteOverlay(NewRoutePlan.this, mMapView);
                // Only plan 0 and its route 0 are drawn; clearing the overlay list also removes
                // the address label and marker overlays added in onCreate, leaving just the route.
                routeOverlay.setData(res.getPlan(0).getRoute(0));
                mMapView.getOverlays().clear();
                mMapView.getOverlays().add(routeOverlay);
                mMapView.invalidate();
                mMapView.getController().animateTo(res.getStart().pt);
            }

            public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
                if (error != 0 || res == null) {
                    return;
                }
                TransitOverlay routeOverlay = new TransitOverlay(NewRoutePlan.this, mMapView);
                // Transit results hand the whole plan 0 to TransitOverlay instead of a single
                // route.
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
                RouteOverlay routeOverlay = new RouteOverlay(NewRoutePlan.this, mMapView);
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

        // Runs after setContentView, since newRoutePlanFunc looks up the tab views in that layout.
        newRoutePlanFunc();
    }

    /**
     * 实现需要的功能
     */
    public void newRoutePlanFunc() {
        // Wires three tabs and the title-bar search button; each click starts a new activity
        // without finishing this one.
        View tab1 = findViewById(R.id.tab1); // 返回
        View tab2 = findViewById(R.id.tab2); // 附近地铁站
        View tab3 = findViewById(R.id.tab3); // 本地搜索
        tab2.setOnClickListener(new View.OnClickListener() { // 附近地铁站

            public void onClick(View arg0) {
                // 附近地铁站
                Intent intent = new Intent(NewRoutePlan.this, UsuNearStationActivity.class);
                // Coordinates are sent as strings of the unconverted doubles, e.g. 39.9 becomes
                // "39.9"; a coordinate missing from the Intent is sent as "0.0".
                intent.putExtra("px", "" + xold);
                intent.putExtra("py", "" + yold);
                startActivity(intent);
            }
        });
        // 返回
        tab1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 返回公交导航首页
                Intent intent = new Intent(NewRoutePlan.this, RouteSearchAct.class);
                // Opens the route search screen with needbackmainpage false and the same title
                // this screen received.
                intent.putExtra("needbackmainpage", false);
                intent.putExtra("title", NewRoutePlan.this.getIntent().getStringExtra("title"));
                startActivity(intent);
            }
        });

        // 本地搜索
        tab3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // 周边搜索
                Intent intent = new Intent(NewRoutePlan.this, SurroundPoiActivity.class);
                // The order is reversed from the subway tab: gpx carries yold and gpy carries
                // xold.
                intent.putExtra("gpx", "" + yold);
                intent.putExtra("gpy", "" + xold);
                startActivity(intent);
            }
        });

        // 搜索按钮
        this.findViewById(R.id.ivLifeRightImg).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent it = new Intent(NewRoutePlan.this, SearchUtilActivity.class);
                it.putExtra("stype", "SEARCH_POI_CODE");
                // Request code 99; onActivityResult acts only when the returned result code is 99.
                startActivityForResult(it, 99);
            }
        });
    }

    /**
     * Converts a GCJ-02 point to Baidu coordinates; both values stay in millionths of a degree.
     */
    public static GeoPoint getBaiduGoogleGeoPoint(GeoPoint googleGeoPoint) {
        GeoPoint mecator = CoordinateConvert.fromGcjToBaidu(googleGeoPoint);
        return mecator;
    }


    /**
     * Same conversion but from WGS-84 GPS coordinates.
     */
    public static GeoPoint getBaiduGPSGeoPoint(GeoPoint googleGeoPoint) {
        GeoPoint mecator = CoordinateConvert.fromWgs84ToBaidu(googleGeoPoint);
        return mecator;
    }

    /**
     * 覆盖物
     *
     */
    class OverItemT extends ItemizedOverlay<OverlayItem> {
        /**
         * Holds the one item created in the constructor; onTap(int) reads points from here by
         * index, so only index 0 resolves and any other index throws and is logged below.
         */
        public List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
        private Drawable marker;
        private Context mContext;

        /**
         * Passes the enclosing activity's mMapView to the superclass, so mMapView must already be
         * assigned, as onCreate does before building this.
         */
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
            // Anchors the popup's bottom centre on the tapped item's point and shows it; returning
            // true marks the tap as handled.
            try {
                GeoPoint pt = this.mGeoList.get(i).getPoint();
                mMapView.updateViewLayout(mPopView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, pt, MapView.LayoutParams.BOTTOM_CENTER));
                mPopView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                Log.e(NewRoutePlan.TAG, "onTap出错", e);
            }
            return true;
        }

        @Override
        public boolean onTap(GeoPoint arg0, MapView arg1) {
            try {
                // Hides the popup on every map tap before the superclass hit-tests the items, so a
                // tap off the marker closes it while a tap on it can reopen it through onTap(int).
                mPopView.setVisibility(View.GONE);
            } catch (Exception e) {
                Log.e(NewRoutePlan.TAG, "onTap(GeoPoint arg0, MapView arg1)出错", e);
            }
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
     * 需要处理从搜索结果返回到定位当前点的问题
     */
    boolean hasStarted = false;
    /**
     * Set once ResultPoiActivity has been finished from onResume, so that happens at most once per
     * instance of this screen.
     */
    boolean hasFinishedResultPoiActivity = false;

    @Override
    protected void onResume() {
        // When ResultPoiActivity.getInstance() returns a live screen and none has been finished
        // yet, that screen is closed.
        if (ResultPoiActivity.getInstance() != null && !hasFinishedResultPoiActivity) {
            ResultPoiActivity.getInstance().finish();
            hasFinishedResultPoiActivity = true;
        }
        DDApplication app = (DDApplication) this.getApplication();
        mMapView.onResume();
        // hasStarted limits start() to one call per instance, even though the manager itself is
        // shared through DDApplication.
        if (app.mBMapMan != null && !hasStarted) {
            app.mBMapMan.start();
            hasStarted = true;

        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The search is released before the map view and super.onDestroy, and nulled so a repeated
        // call skips it.
        if (mSearch != null) {
            mSearch.destroy();
            mSearch = null;
        }
        if (mMapView != null) {
            mMapView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onGetOfflineMapState(int arg0, int arg1) {

    }

    /**
     * 处理从周边搜索过来的信息
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case 99:
                // data must be non-null and carry "stext"; a null or empty text starts nothing.
                String searchtext = data.getExtras().getString("stext");
                if (searchtext != null && !"".equals(searchtext)) {
                    SharedPreferences sPre = getSharedPreferences("taldario_life", Context.MODE_PRIVATE);
                    // City id comes from the private "taldario_life" preferences and defaults to
                    // 21 when none was saved.
                    int mCurrentCityID = sPre.getInt("currentcityid", 21);

                    // Only the keyword goes through Uri.encode (a space becomes %20); order=1 and
                    // centerType=1 are fixed, and center is the literal all-areas value.
                    String url = UrlUtil.getServiceUrl(this, R.string.searchlife) + "?g_mapid=" + mCurrentCityID + "&keyname=" + Uri.encode(searchtext) + "&center=全部区域" + "&order=" + 1
                            + "&centerType=" + 1;
                    Intent it = new Intent(this, ResultPoiActivity.class);
                    it.putExtra("url", url);
                    it.putExtra("keyname", searchtext);
                    Log.w(TAG, "查询地址：" + url);
                    startActivity(it);
                }
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
