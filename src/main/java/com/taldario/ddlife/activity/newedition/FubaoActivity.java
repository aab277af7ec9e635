/*
 * Shows a map centred on the user, draws nearby reward points fetched for each new position, and
 * shows a bar for a 0–10 counter read from a bound service. onCreate binds the service through
 * AspirineSrvInvokeMgr; onConnected later stores the interface. initCommonCtrler starts a 5-second
 * polling loop that calls checkAspirine. init sets up the map and registers with the application
 * for location callbacks, which run onLocationChanged, then resetLocationMarker, then a
 * FukaObserver request; onGetSadian replaces the point markers. Tapping a point opens a
 * FukaDialog, and closing it re-reads the counter through onDismiss.
 */
package com.taldario.ddlife.activity.newedition;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.taldario.android.compatible.R;
import com.taldario.ddlife.activity.newedition.business.FukaObserver;
import com.taldario.ddlife.activity.newedition.business.NotifyObserver;
import com.taldario.ddlife.activity.newedition.service.AspirineSrvInvokeMgr;
import com.taldario.ddlife.activity.newedition.service.IAidlAspirineService;
import com.taldario.ddlife.activity.newedition.view.FukaDialog;
import com.taldario.framework.application.DDApplication;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.MD5Util;

import java.util.ArrayList;

/**
 * 地图福包页
 */
public class FubaoActivity extends NewTabPageBaseActivity implements
		LocationSource.OnLocationChangedListener,
		AMap.OnMarkerClickListener,
		AMap.InfoWindowAdapter,
		AMap.OnMapLongClickListener,
		AMap.OnMapLoadedListener,
		SensorEventListener, 
		FukaObserver.OnGetFukaSadian,
		DialogInterface.OnDismissListener,
		AspirineSrvInvokeMgr.OnConnectedListener
		{
	private String TAG = FubaoActivity.class.getSimpleName();
	/**
	 * Stays true until the first accepted location fix animates the camera; later fixes only move
	 * the marker.
	 */
	private boolean first = true;
	private Handler handler = new Handler();
	private AMap aMap;
	private MapView mapView;
	private Marker myLocMarker;//当前位置的marker

	/**
	 * Created once in initIcons; onGetSadian uses the chest icon for points of type "-1" and the
	 * card icon for all other points.
	 */
	private BitmapDescriptor locatMarkerIcon,fukaMarkerIcon_on,baoxiangMarkerIcon_on,fukaMarkerIcon_off ;
	private AspirineSrvInvokeMgr aspirineSrvInvokeMgr;
	/**地图上的福卡点标注*/
	ArrayList<Marker> fukaMarkerList = new ArrayList<Marker>();
	/**
	 * Shared by every camera move so recentring never changes the zoom level.
	 */
	private float MAP_ZOOM = 13f;
	/**
	 * The bar is drawn at now_aspirine*10 px and the label at now_aspirine/10, so a value of 7
	 * gives "7/10" and a 70 px bar.
	 */
	protected   int now_aspirine = 10;//当前仙丹数量
	private Marker centerMarker;
	private ImageButton reward_imbt;
	private String address = "";
	/**
	 * Last accepted position, used to filter repeated fixes and as the target of a long-press
	 * recentre.
	 */
	Location location;
	private ImageView aspirine_img;//仙丹图像
	private ImageView asp_total_m2;//长度图像容器
	private TextView aspirine_percent_tx;
	/**
	 * Stays null until onConnected; checkAspirine calls it inside a try, so polls that run before
	 * the connection are caught and leave the display unchanged.
	 */
	private IAidlAspirineService iAidlAspirineService;
	/** 每5秒刷新一次仙丹数量 */
	Handler checkAspirineHandler = new Handler(){
		public void handleMessage(Message msg) {
			Log.w(TAG,"handleMessage556");
			checkAspirine();
			checkAspirineHandler.sendEmptyMessageDelayed(556, 5000);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fubao_page);
		// Binding starts before the views are set up so the connection can complete while the page
		// loads.
		connAspirineSrv();
		Log.w(TAG, "onCreate");
	    initTabBar(4);
		initProgressDialog() ;
	  	initCommonCtrler();
	  	new NotifyObserver(this).getNotify();
		// Must run before init, because init reaches resetLocationMarker, which needs
		// locatMarkerIcon.
		initIcons();
 	  	getIntentExtras();
		mapView = (MapView) findViewById(R.id.map);
		// Must run before init, which calls mapView.getMap().
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		init();
	}
 
	public void initIcons() {
		if(locatMarkerIcon == null)
			locatMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.person_locate);
		if(fukaMarkerIcon_on == null)
			fukaMarkerIcon_on = BitmapDescriptorFactory.fromResource(R.drawable.fuka_mark_on);
		if(baoxiangMarkerIcon_on == null)
			baoxiangMarkerIcon_on = BitmapDescriptorFactory.fromResource(R.drawable.baoxiang_mark_on);
		if(fukaMarkerIcon_off == null)
			fukaMarkerIcon_off = BitmapDescriptorFactory.fromResource(R.drawable.fuka_mark_off);
	}

	private void getIntentExtras() {
	}
	private void initCommonCtrler() {
		
		aspirine_img =(ImageView)findViewById(R.id.aspirine_img);
		asp_total_m2 =(ImageView)findViewById(R.id.asp_total_m2);
		aspirine_percent_tx =(TextView)findViewById(R.id.aspirine_percent_tx);
		// Starts the polling loop described on checkAspirineHandler.
		checkAspirineHandler.sendEmptyMessage(556);
		Log.w(TAG, "checkAspirineHandler.sendEmptyMessage(556)");
		ViewGroup.LayoutParams lp = asp_total_m2.getLayoutParams();
		// The track is 2 dp plus 100 px wide, slightly wider than the fill bar's largest width of
		// 10*10 = 100 px.
		lp.width = DdUtil.dip2px(mthis, 2f)+100;
		asp_total_m2.setLayoutParams(lp);
		 
		reward_imbt = (ImageButton) findViewById(R.id.reward_imbt);
		reward_imbt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Navigates only when userLogin returns true; otherwise the tap does nothing here.
				if(DdUtil.userLogin(FubaoActivity.this, null)){
					Intent intent = new Intent(FubaoActivity.this,RewardListActivity.class);
					startActivity(intent);
				}
			}
		});
		RelativeLayout toptitle =(RelativeLayout)findViewById(R.id.toptitle);
		//这里处理福袋点击
		findViewById(R.id.backpack_imbt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(DdUtil.userLogin(mthis, null)){
					Intent intent = new Intent(FubaoActivity.this,MyPackActivity.class);
					startActivity(intent);
				}
			}
		});
		//这里处理兑换点击
		findViewById(R.id.exchange_imbt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(DdUtil.userLogin(FubaoActivity.this, null)){
					Intent intent = new Intent(v.getContext(),RewardGetActivity.class); 
					// The key is the MD5 of the user id followed by a fixed suffix, so it changes
					// with the user.
					String url = "http://m.fubao.example/mstmap50007/wap/fudai/m_fd_list.jsp?userId="+DdUtil.getUserId(mthis)+"&key="+MD5Util.getMD5(DdUtil.getUserId(mthis)+"KEY_SALT_PLACEHOLDER");
					intent.putExtra("url", url);
					intent.putExtra("title", "兑换");
					startActivity(intent);
				}
			}
		});
	}
	/**
	 * 初始化AMap对象
	 */
	private void init() {
		// The guard makes setup, listener registration and activate run only once.
		if (aMap == null) {
			aMap = mapView.getMap();
			
			CameraUpdate cameraUp = CameraUpdateFactory.zoomTo(MAP_ZOOM);
			aMap.moveCamera(cameraUp);
			aMap.setInfoWindowAdapter(FubaoActivity.this);
			aMap.setMapType(1);
			aMap.setOnMapLongClickListener(this);
			aMap.setOnMarkerClickListener(this);
			aMap.setOnMapLoadedListener(this);
			UiSettings settings = aMap.getUiSettings();
			// 设置是否允许显示方向指示器。
			settings.setCompassEnabled(true);
			// Places the camera and marker at the cached position before live fixes arrive;
			// activate then starts them.
			setUpByLastLocation() ;
			activate();
		}
	}

	/**在onCreate中调用
	 * 从上一次定位信息获得已存在的定位
	 * */
	public void setUpByLastLocation() {
		DDApplication application = (DDApplication)getApplication();
		Location lastLocation = application.getLastLocation();
		if(lastLocation != null){
			Log.w(TAG,"从上一次定位信息获得已存在的定位");
			location = lastLocation;
			CameraUpdate cen = CameraUpdateFactory
					.newLatLngZoom(
						new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), 
							MAP_ZOOM);
			aMap.moveCamera(cen);
			try{
				// A failure here is only logged, so the map still opens without a marker.
				resetLocationMarker(lastLocation);			
			}catch(Exception e){
				Log.e(TAG,"setUpByLastLocation方法出错！",e);
			}
		}
	}
 
	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the bar at once instead of waiting for the next 5-second poll.
		checkAspirine();
		mapView.onResume();
		Log.w(TAG,"onResume");
	}

	public void checkAspirine() {
		
		// The outer catch covers a failed or missing service call; the inner catch covers a
		// failure while updating the views.
		try {
			now_aspirine = iAidlAspirineService.getAspirine(0);
			try{
				Log.w(TAG,"now_aspirine"+now_aspirine);
				aspirine_percent_tx.setText(now_aspirine+"/10");
				ViewGroup.LayoutParams lp = aspirine_img.getLayoutParams();
				lp.width = now_aspirine*10;
				aspirine_img.setLayoutParams(lp);
				aspirine_img.invalidate();
			} catch (Exception e) {e.printStackTrace();}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void connAspirineSrv() {
		aspirineSrvInvokeMgr = new AspirineSrvInvokeMgr();
		aspirineSrvInvokeMgr.connect(this, this);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending polls are removed before the service is released, so checkAspirine does not run
		// again afterwards.
		checkAspirineHandler.removeMessages(556);
		aspirineSrvInvokeMgr.disconnect();
		mapView.onDestroy();
		// Unregisters from the application so location callbacks stop reaching this activity.
		deactivate();
	}


	@Override
	public boolean onMarkerClick(final Marker marker) {
		Object objmark = marker.getObject();
		if(objmark == null) return true;
		if(!DdUtil.userLogin(mthis, null)) 
			return true;
		if(iAidlAspirineService == null){
			// Starts a fresh forced connection; its onConnected callback fills
			// iAidlAspirineService later.
			aspirineSrvInvokeMgr = new AspirineSrvInvokeMgr();
			aspirineSrvInvokeMgr.forceConnect(FubaoActivity.this, FubaoActivity.this);	
		}
			FukaObserver.FukaPoint fuka = (FukaObserver.FukaPoint)objmark;
			FukaDialog fukaDialog = new FukaDialog(FubaoActivity.this, FubaoActivity.this, iAidlAspirineService,marker);
			fukaDialog.showFukaPuTongDialog(fuka,mProgressDialog);
		return true;
	}

	/**
	 * 监听自定义infowindow窗口的infocontents事件回调
	 */
	@Override
	public View getInfoContents(Marker marker) {
		// Reuses the TextView cached as the marker's object, creating one on first use and storing
		// it back, so each marker builds its view once.
		TextView infoContent = (TextView) marker.getObject();
		 if (infoContent == null) {
			 infoContent = new TextView(this); 
		 }
		 try{
			 infoContent.setText(marker.getTitle());
			 infoContent.setTextColor(getResources().getColor(R.color.black));
			 infoContent.setMaxEms(11);
			 marker.setObject(infoContent);
		 }catch(Resources.NotFoundException e){
			 e.printStackTrace();
		 }
		return infoContent;
	}

	

	/**
	 * 监听自定义infowindow窗口的infowindow事件回调
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		// Returning null makes AMap keep its default window frame and use getInfoContents for the
		// body.
		return null;
	}

 

	// 开启定位
 
	public void activate() {
		DDApplication app= (DDApplication)getApplication();
		// Registration comes before startLocate so the first fix is not missed.
		app.registLocationChangedListener(this);
		app.startLocate();
	}
	
	public void deactivate() {
		DDApplication app= (DDApplication)getApplication();
		app.removeLocationChangedListener(this);
	}
 
	/**
	 * Only records the position; it neither moves the marker nor fetches points.
	 */
	public void onMyLocationChange(Location location) {
		Log.w(TAG,"位置改变了！");
		this.location = location;
	}
	@Override
	public void onMapLongClick(LatLng point) {
		// A long press recentres on the last known position; it does nothing before any position
		// exists.
		if (location != null) {
			CameraUpdate cen = CameraUpdateFactory
					.newLatLngZoom(
							new LatLng(location.getLatitude(),location.getLongitude()),
							MAP_ZOOM);
			aMap.animateCamera(cen);
		}
	}
	@Override
	public void onMapLoaded() {
	}
 
	/**
	 * 定位收到位置回调
	 */
	@Override
	public void onLocationChanged(Location location) {
		try{
			Log.w(TAG,"位置:经度Longitude:"+location.getLongitude()+",纬度:"+location.getLatitude());
		}catch(Exception e){}
		try{
			if(location == null){//定位返回null 退出
				Log.w(TAG,"位置为空！退出方法！");
				return;
			}else if(location!=null &&
					this.location!=null &&
					location.getLongitude() == this.location.getLongitude()&&
					location.getLatitude() == this.location.getLatitude()){//本次位置与上次位置一致退出
				Log.w(TAG,"位置无变化！");
				return;
			}
			 
			resetLocationMarker(location);
			this.location = location;
			// Only the first accepted fix animates the camera, so later moves don't pull the view
			// away from where the user panned.
			if (first) {
				CameraUpdate cen = CameraUpdateFactory
						.newLatLngZoom(new LatLng(location.getLatitude(),
								location.getLongitude()), MAP_ZOOM);
				aMap.animateCamera(cen);
				first = false;
				
				Log.w(TAG,"移动地图中点至我的位置！");
			}
		}catch (Exception e) {
			Log.e(TAG,"添加我的位置marker时出错！",e);
		}
	}

	/**
	 * 生成或者改变位置marker
	 */
	private void resetLocationMarker(Location location) {
		// An existing marker is moved and a tip is shown; otherwise the marker is created once,
		// titled from the location extras' "desc" value.
		if(myLocMarker!=null){
			myLocMarker.setPosition(new LatLng(location.getLatitude(),location.getLongitude()));
			this.location = location;
			DdUtil.showTip(this, "您的位置发生了变化");
			Log.w(TAG,"改变marker位置！");
		}else{
			MarkerOptions markerOptions = new MarkerOptions();
     		markerOptions.icon(FubaoActivity.this.locatMarkerIcon);
			markerOptions.position(new LatLng(location.getLatitude(),
					location.getLongitude()));
			markerOptions.title("我在: "+ location.getExtras().getString("desc"));
			myLocMarker = aMap.addMarker(markerOptions);
			/**添加我的位置marker*/
			Log.w(TAG,"添加我的位置marker！");
		}
		/**网络请求福岛点位置*/
		FukaObserver fukaObserver= new FukaObserver(FubaoActivity.this, FubaoActivity.this);
		// Arguments go longitude first, then latitude.
		fukaObserver.getFukaSadian(location.getLongitude(),location.getLatitude()) ;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
	}
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	@Override
	public void onGetSadian(ArrayList<FukaObserver.FukaPoint> fukaPointList) {
		/**原来的福岛点坐标全部消失*/
		for(Marker oldmarker : fukaMarkerList ){
			oldmarker.remove();
		}
		fukaMarkerList.clear();
		for(FukaObserver.FukaPoint point : fukaPointList){
			MarkerOptions options = new MarkerOptions();
			if(point.fk_type.equals("-1")){
				options.icon(this.baoxiangMarkerIcon_on);
			}else{
				options.icon(this.fukaMarkerIcon_on);
			}
			// poi_y is used as latitude and poi_x as longitude; a non-numeric value makes
			// parseDouble throw.
			options.position(new LatLng(
						Double.parseDouble(point.poi_y),
						Double.parseDouble(point.poi_x)
						));
			Marker tempFuka = aMap.addMarker(options);
			tempFuka.setObject(point);
			fukaMarkerList.add(tempFuka);
		}
		//原来的用户位置不能消失
	}
	 
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Re-reads the counter after the point dialog closes, since the dialog is given the same
		// service.
		checkAspirine();
	}
	@Override
	public void onConnected(IAidlAspirineService iAidlAspirineService) {
		// The interface is kept for checkAspirine polls and for point dialogs.
		this.iAidlAspirineService = iAidlAspirineService;
		Log.w(TAG,"服务已经连上");
	}

}
