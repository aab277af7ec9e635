/*
 * Runs the app's location pipeline on its own background looper. instance() creates one shared
 * object, which takes location results from devices or from a cell and wifi fallback and reposts
 * them to itself as Bundle messages keyed by "action". updateLocation checks a result and stores
 * it in static fields, instance fields and SharedPreferences. It then fills in the address from
 * the local SQLite table locationcache, resolves a city id through setLocalMap, and queues an
 * UPDATE_LOCATION message that handleMessage turns into listener callbacks. Listeners must be set
 * before doLocation, or the early results reach no one. After two city-id results, dealCount stops
 * every device.
 */
package com.taldario.android.locationa;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.taldario.ddlife.dateconfig.DateConfigure;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.service.DBService;
import com.taldario.ddlife.util.ICommonAsyCallBack;
import com.taldario.framework.activity.BaseActivity;
import com.taldario.framework.application.DDApplication;
import com.taldario.framework.net.JsonHelper;
import com.taldario.framework.sql.SqlQueryHelper;
import com.taldario.framework.util.DdUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

/**
 * 定位方法的入口点<br>
 * <br>
 * 调用过程为：instance->setOnGetLocation->setOnGetAddress->doLocation
 *
 */

public class LocationHandler extends Handler implements MyLocationListener {
	/**
	 * Context used for system services, preferences, the database and resources. setContext can
	 * replace it later, but the managers fetched in the constructor keep coming from the first
	 * context.
	 */
	private Context mthis = null;
	private String TAG = "LocationHandler";
	private LocationManager locationManager = null;
	private TelephonyManager telephoneManager = null;
	private DeviceManager deviceManager;
	private WifiManager wifiManager = null;
	/**
	 * The one shared instance. instance() creates it once, and later calls ignore their context
	 * and flag arguments.
	 */
	public static LocationHandler handler = null;
	/**
	 * Static, so it holds the key worked out by the latest construction.
	 */
	public static String  primaryKey = "";
	public static String SHAREDPREFERENCDSNAME = "taldario_life";
	public static final String CHINAXNAME = "chinax";
	public static final String HASLOCATIONNAME = "hasLocation";
	public static final String CHINAYNAME = "chinay";
	public static final String REALXNAME = "realX";
	public static final String REALYNAME = "realY";
	public static final String LOCALADDRNAME = "localaddrname";
	/**
	 * Static address and city id shared by getAddrFromDb, setCityIdToDb and setLocalMap. A city id
	 * of 0 or -1 means unknown, and setLocalMap then looks the city up by coordinates.
	 */
	public static String locationcityAddr;
	public static int locationcityid;
	public Context activity;
	private SharedPreferences preferences;
	/**
	 * Coordinates from the cell and wifi fallback, kept in fields so transResponse can pair them
	 * with the address it parses later.
	 */
	double lat2;
	double lon2;
	
	/**
	 * 最后一次定位的位置
	 */
	public static MyLocation lastLocation = null;
	/**
	 * 最后一次定位的位置
	 */
	public static MyLocation staticLastKnowLocation = null;
	/**
	 * 手机侧的最后位置
	 */
	private MyLocation lastKnownLocation = null;
	private OnTimeOutListener timeoutListener = null;
	private OnGetCityNoListener onGetCityNoListener = null;
	
	/**
	 * Counts city-id results for dealCount, which resets it to 0 on the second one.
	 */
	int locationCount = 0;
	private boolean isKeepupLoationUntilLocated = true;
	/**
	 * 地址变化通知。<br>
	 * 默认为true，当地址发生变化时，会通知监听者<br>
	 * 当设置为false时，收到UPDATE_REAL_LOCATION时不通知<br>
	 */ 
	private boolean isNotifyAddressChange = true;
	/**
	 * 最后一次收到的原始定位结果，为null时表示尚未首次定位
	 */
	private MyLocation lastOriginalLocation = null;
	/**
	 * 是否打印出日志
	 */
	private boolean needLog = false;
	/**
	 * When set, showMessage passes every text to it.
	 */
	private Monitor outputMonitor = null;
	
	private OnFirstGetLocationListener firstGetLocationListener = null;
	private OnGetLocationListener getLocationListener = null;
	private OnGetRealAddressListener getRealAddressListener = null;
	private OnMessageReceiveListener  messageReceiveListener = null;
	/**
	 * activity所属的application
	 */
	private Application commonApplication = null;
	
	/**
	 * 纬度的默认值
	 */
	public double  defaultLatitude = -1;
	/**
	 * 经度的默认值
	 */
	public double  defaultLongitude = -1;
	/**
	 * 缓存功能
	 */
	private LocationCache locationCache = new LocationCache();
	/**
	 * 是否更新地址
	 */
	private boolean keepUpdateLocation = true;
	/**
	 * Set to true by doLocation and back to false by destory.
	 */
	public boolean islocation=false;
	
	/**
	 * 是否要获取城市号
	 */
	private boolean isNeedCityId;
	/**
	 * 城市号与城市名的对照表
	 */
	private Map<Integer, String> cityMap = null;
	private String LOG_PATH_SDCARD_DIR;
	
	/**
	 * Private: callers go through instance(). The Handler is bound to the given looper, so
	 * handleMessage and posted runnables run on that background thread, not the caller's thread.
	 */
	private LocationHandler(Context context, boolean isNeedCityId, Looper looper) {
		super(looper);
		mthis = context;
		this.isNeedCityId = isNeedCityId;
		deviceManager = new DeviceManager();
		locationManager = (LocationManager)mthis.getSystemService(Context.LOCATION_SERVICE);
		telephoneManager = (TelephonyManager)mthis.getSystemService(Context.TELEPHONY_SERVICE);  
		wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		preferences = context.getSharedPreferences(SHAREDPREFERENCDSNAME,0);
		primaryKey = getPrimaryKey(context);
		//日志文件夹
		LOG_PATH_SDCARD_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "location_log";
		// isFirstRun clears its preference flag as it reads it, so the table is dropped and
		// recreated only on the first construction while that flag is still unset, and any earlier
		// rows are lost.
		if(isFirstRun(mthis)){
			Log.w(TAG ,"创建数据库locationcache");

			SqlQueryHelper.getinstance(mthis).execute("DROP TABLE IF EXISTS locationcache");

			// x holds longitude and y latitude, both as text. Rows are matched later on exact
			// coordinate values.
			SqlQueryHelper.getinstance(mthis).execute("create table locationcache(_id integer primary key autoincrement,cityid integer,x nvarchar(30), y nvarchar(30),addr nvarchar(100) )");
		
		}
	}
	
	
	
	
	public Context getActivity() {
		return activity;
	}
	public void setActivity(Context mthis) {
		this.activity = mthis;
	}

	public Context getContext() {
		return mthis;
	}

	public void setContext(Context mthis) {
		this.mthis = mthis;
	}

	public static LocationHandler instance(Context mthis  ,boolean isNeedCityId)
	{
		// Lazily starts the "locationhandler_t" thread and builds the instance on its looper.
		// isNeedCityId only counts on the call that creates the instance.
		if (handler == null)
		{
			HandlerThread handlerThread = new HandlerThread("locationhandler_t");
            handlerThread.start();
			handler = new LocationHandler(mthis ,isNeedCityId, handlerThread.getLooper());
		}
		return handler;
	}
	/**
	 * 获取需要的实例
	 * @return
	 */
	public static LocationHandler instance(Context mthis)
	{
		if (handler == null)
		{
			HandlerThread handlerThread = new HandlerThread("locationhandler_t");
            handlerThread.start();
			// Same as the other overload, but the city-id lookup is always turned on.
			handler = new LocationHandler(mthis ,true , handlerThread.getLooper());
		}
		return handler;
	}
	
	public void setSharePrefrenceName(String name)
	{
		
	}
	/**
	 * 设置纬度的默认值
	 * @param _defaultLatitude
	 */
	public void setDefalutLatitude(double _defaultLatitude)
	{
		defaultLatitude = _defaultLatitude;
	}
	/**
	 * 设置经度的默认值
	 * @param _defaultLongitude
	 */
	public void setDefaultLongitude(double _defaultLongitude)
	{
		defaultLongitude = _defaultLongitude;
	}
	
	public Monitor getOutputMonitor() {
		return outputMonitor;
	}

	public void setOutputMonitor(Monitor outputMonitor) {
		this.outputMonitor = outputMonitor;
	}
	/**
	 * 清空已有的定位结果并重新定位
	 * @param isKeepUntilLocation
	 */
	public void refreshLocation(boolean isKeepUntilLocation)
	{
		// Clearing the original location makes the next UPDATE_LOCATION count as a first result
		// again, so the first-location listener fires once more.
		setLastLocation(null);
		setLastOriginalLocation(null);
		doLocation();
	}
	
	public String getPrimaryKey(Context context)
	{
		// Tries the device id, then the SIM serial, then the wifi MAC, then the current time in
		// milliseconds. A device id of length 2, such as "12", is already rejected here by the <=2
		// check, and the SIM serial is tried next.
		String tmDevice="";
		try {
			tmDevice = telephoneManager.getDeviceId();
			if (tmDevice==null || tmDevice.length()<=2)
			{
				tmDevice = telephoneManager.getSimSerialNumber();
			}
			//如果还是等于空
			
			if (tmDevice==null|| tmDevice.length()<2)
			{
				WifiManager wifiManager = (WifiManager) context
		                .getSystemService(Context.WIFI_SERVICE);
				tmDevice = wifiManager.getConnectionInfo().getMacAddress();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any exception above is only printed. This last fallback still makes the key at least two
		// characters long, because a millisecond timestamp has far more digits.
		if (tmDevice==null||tmDevice.length()<2)
		{
			tmDevice =""+System.currentTimeMillis();
		}
		return tmDevice;
	}
	
	public WifiManager getWifiManager() {
		return wifiManager;
	}
	public void setWifiManager(WifiManager wifiManager) {
		this.wifiManager = wifiManager;
	}
	/**
	 * 设置是否持续更新地址信息
	 * @param keepUpdateLocation 是
	 */
	public void setKeepUpdateLocation(boolean keepUpdateLocation) {
		// Acts only when the value changes, and then passes the new value on to each device in the
		// manager's list.
		if (this.keepUpdateLocation != keepUpdateLocation)
		{
			this.keepUpdateLocation = keepUpdateLocation;
	
			List<LocationDevice> deviceList = deviceManager.getDeviceList();
			for (LocationDevice locationDevice:deviceList)
			{
				locationDevice.keepUpdateLocation(keepUpdateLocation);
			}
		}
	}
	/**
	 * 开始获取地址信息
	 */
	public void doLocation()
	{
		islocation=true;
		// updateDevice first clears and disables the devices and asks the application to start
		// locating; only then is every listed device started.
		updateDevice();
		List<LocationDevice> ld = deviceManager.getDeviceList();

		for (LocationDevice locationDevice:ld)
		{
			locationDevice.doLocation();
			showMessage(locationDevice.getDeviceName() + "目前可用");
		}
	}
	
	/**
	 * 每取到两次城市号后停止所有定位设备
	 */
	private void dealCount()
	{
		// Example: the first city id moves the count to 1; the second brings it to 2, resets it to
		// 0 and stops all devices through destory.
		locationCount++;
		if(locationCount == 2)
		{
			locationCount = 0;
			destory();
		}
	}
	
	public void setLocalMap(double latitude, double longitude ,String addr)
	{
		// Two routes. With no cached city id (0 or -1), the city is looked up by coordinates.
		// Otherwise the cached id is reused, but only for coordinates strictly between 0 and 1000:
		// it is stored, passed to the listener and counted.
		if(isNeedCityId){
			String[] cityInfo = null;
			
			if (locationcityid==0||locationcityid==-1)
			{
				Log.w(TAG, "---------CityManager.getCityByCoord---------");
				cityInfo = CityManager.getCityByCoord(mthis ,latitude, longitude);	
			}
			else if (latitude > 0 && longitude > 0 && latitude < 1000 && longitude < 1000)
			{
				DdUtil.writePreferencesInt(mthis, "localcityid", locationcityid);
				if (onGetCityNoListener!=null)
				{
					
					onGetCityNoListener.onGetCityNo(locationcityid);
				}
				dealCount();
			}	
			// cityInfo is expected to be {id, name}. A non-numeric id throws
			// NumberFormatException, which the try block in updateLocation catches, so the rest of
			// that update is skipped.
			if (cityInfo!=null && cityInfo.length == 2 && cityInfo[0] != null && cityInfo[0].length() > 0)
			{
				if(!(Integer.parseInt(cityInfo[0])==0)&&
						!(Integer.parseInt(cityInfo[0])==(-1))){
					
					setCityIdToDb(Integer.parseInt(cityInfo[0]) ,addr ,longitude ,latitude);
						DdUtil.writePreferencesInt(mthis, "localcityid", Integer.parseInt(cityInfo[0]));
						// 定位到的城市还没有配置时，在定位线程上取来存下，周边各页按它读类别
						final String mapid = cityInfo[0];
						// When no config is stored for this city, it is fetched later on this
						// handler's thread through post. A context that is not a BaseActivity
						// makes the cast throw inside the try, and the error is only printed.
						if (DdUtil.readPreferences(mthis, DateConfigure.DEFAULT_JSON + mapid).length() == 0)
							post(new Runnable() {
								public void run() {
									try {
										DateConfigure.getCityConfig((BaseActivity) mthis, mapid);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
											
						// Caching the id sends the next setLocalMap call down the reuse route,
						// with no coordinate lookup.
						locationcityid=Integer.parseInt(cityInfo[0]);
										
						if (onGetCityNoListener != null)
						{
							onGetCityNoListener.onGetCityNo(Integer.parseInt(cityInfo[0]));
						}
						dealCount();
						Log.w(TAG, "取到了城市号：" + cityInfo[0] + ":" + cityInfo[1]);
						try {
							Log.w(TAG, "线程名称： "+Thread.currentThread().getName());
						} catch (Exception e) {
							e.printStackTrace();
						}
						showMessage("取到了城市号：" + cityInfo[0] + ":" + cityInfo[1]);
				}
				
			}
			
		}
		
	}
	
	/**
	 * 第二套定位方式：基站与wifi定位
	 */
	private void startLocation2()
	{
		// Fallback that uses cell and wifi data. On a change it forwards the raw coordinates with
		// no address, asks a service to convert them, builds a JSON request from the converted
		// values, posts it with execute and hands the reply to transResponse. stop() ends the
		// lookup after the first callback.
		System.out.println("使用第二套定位系统");
		CellInfoManager cellManager = new CellInfoManager(mthis);
		WifiInfoManager wifiManager = new WifiInfoManager(mthis);
		CellLocationManager locationManager = new CellLocationManager(mthis, cellManager, wifiManager)
		{
			@Override
			public void onLocationChanged()
			{
				LocationHandler.this.lat2 = latitude();
				LocationHandler.this.lon2 = longitude();
				MyLocation my = new MyLocation(LocationHandler.this.lat2, LocationHandler.this.lon2, null);
				LocationHandler.this.updateLocation(my);
				// x carries longitude and y latitude, the same pairing as the locationcache
				// columns.
				String urlstr = "http://api.example/json/realxy.do?x=" + longitude() + "&y=" + latitude();
				DdUtil.getjson(urlstr, LocationHandler.this.mthis, 0, new ICommonAsyCallBack()
				{
					@Override
					public void OnGetJson(String jsonbk, CommonBeanResult rs)
					{
						try {
							JsonHelper<RealXY> helper = new JsonHelper<RealXY>();
							RealXY realXY = helper.fromJsonByClass(jsonbk, RealXY.class);
							// As read below, result[0] is longitude and result[1] is latitude.
							double[] result = realXY.getResult();
							JSONObject holder = new JSONObject();
							holder.put("version", "1.1.0");
							holder.put("host", "maps.google.com");
							holder.put("address_language", "zh_CN");
							holder.put("request_address", true);
							JSONObject data = new JSONObject();
							data.put("latitude", result[1]);
							data.put("longitude", result[0]);
							holder.put("location", data);
							LocationHandler.this.transResponse(LocationHandler.this.execute(holder));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				stop();
			}
		};
		locationManager.start();
	}
	
	/**
	 * 解析定位服务返回的地址并更新位置
	 * @param response
	 */
	private void transResponse(HttpResponse response)
	{
		// Any status other than 200 is ignored. The body's "location" object gives region, street
		// and street_number, which are joined with no separator: "A", "B" and "3" give "AB3". The
		// address is paired with the unconverted lat2 and lon2.
		if (response.getStatusLine().getStatusCode() == 200)
		{
			HttpEntity entity = response.getEntity();
			try {
				BufferedReader br = new BufferedReader(new InputStreamReader(entity.getContent()));
				StringBuffer sb = new StringBuffer();
				for (String result = br.readLine(); result != null; result = br.readLine())
				{
					sb.append(result);
				}
				JSONObject lca = new JSONObject(sb.toString()).getJSONObject("location");
				if (lca.has("address"))
				{
					JSONObject address = lca.getJSONObject("address");
					if (address != null)
					{
						StringBuffer add = new StringBuffer();
						if (address.has("region"))
						{
							add.append(address.getString("region"));
						}
						if (address.has("street"))
						{
							add.append(address.getString("street"));
						}
						if (address.has("street_number"))
						{
							add.append(address.getString("street_number"));
						}
						MyLocation my = new MyLocation(lat2, lon2, add.toString());
						// Goes through the static instance, which is this object whenever it was
						// made by instance().
						handler.updateLocation(my);
						return;
					}
				}
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 显示给UI消息
	 *
	 * @param message
	 */
	public void showMessage(String message)
	{
		// needLog controls only the logcat output; the monitor gets the message whenever one is
		// set.
		if (needLog)
		{
			Log.w(TAG, message);
		}
		if (outputMonitor != null)
		{
			outputMonitor.showMessage(message);
		}
	}
	

	  
	  @Override
	  public HttpResponse execute(JSONObject params) throws Exception {

	    // Builds a new client on every call, with 20-second connect and read timeouts, and posts
	    // the JSON as the request body. The caller consumes the response entity.
	    HttpClient httpClient = new DefaultHttpClient();

	    HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 20000);

	    HttpConnectionParams.setSoTimeout(httpClient.getParams(), 20000);

	   HttpPost post = new HttpPost("http://74.125.71.147/loc/json");
	   StringEntity se = new StringEntity(params.toString());
	   post.setEntity(se);

	   HttpResponse response = httpClient.execute(post);
	   

	    return response;


	  }
	
	  
	  public void setOnMessageReceiveListener(OnMessageReceiveListener nMessageReceiveListener)
	  {
		  messageReceiveListener = nMessageReceiveListener;
	  }
	
	/**
	 * 设置要监听的事件
	 * @param onFirstGetLocationListener
	 */
	public void setOnFirstGetLocationListener(OnFirstGetLocationListener onFirstGetLocationListener)
	{
		this.firstGetLocationListener = onFirstGetLocationListener;
	}

	/**
	 * 设置要监听的事件
	 * @param onGetLocationListener
	 */
	public void setOnGetLocationListener(OnGetLocationListener onGetLocationListener)
	{
		this.getLocationListener = onGetLocationListener;
	}
	/**
	 * 设置要监听的事件
	 * @param onGetRealAddressListener
	 */
	public void setOnGetRealAddressListener(OnGetRealAddressListener onGetRealAddressListener)
	{
		this.getRealAddressListener = onGetRealAddressListener;
	}

	
	
	
	public int getLocalCityNo() {
		// Returns -1 when nothing is stored under "localcityid".
		return preferences.getInt("localcityid", -1);
	}



	@Override
	public void handleMessage(Message msg)
	{
		// Runs on the handler thread. Every message sent by this class carries an "action" string
		// that picks the branch below.
		String action = msg.getData().getString("action");
		if (action.equals("UPDATE_LOCATION"))
		{
			double latitude = msg.getData().getDouble("latitude");
			double longitude = msg.getData().getDouble("longitude");
			int taskId = msg.getData().getInt("taskId");
			String deviceName = msg.getData().getString("deviceName");
			String realAddress = msg.getData().getString("realAddress");
			showMessage("GET LOCATION: " + deviceName + ":" + latitude + ":" + longitude);
		
			MyLocation location = new MyLocation();
			location.setTaskId(taskId);
			location.setLatitude(latitude);
			location.setLongitude(longitude);
			location.setDeviceName(deviceName);
			location.setRealAddress(realAddress);
			
			// Computed before the overwrite, so the first-location listener fires only for the
			// first result since construction or the last refreshLocation.
			boolean isFirst = getLastOriginalLocation() == null;
			
			setLastOriginalLocation(location);
			if (isFirst && (firstGetLocationListener != null))
			{
				firstGetLocationListener.onGetLocation(location);
			}

			
		}
		else if (action.equals("UPDATE_REAL_LOCATION"))
		{
			MyLocation location = new MyLocation();

			String addressName = msg.getData().getString("addressName");
			String deviceName = msg.getData().getString("deviceName");
			String city = msg.getData().getString("city");
			String province = msg.getData().getString("province");
			String district = msg.getData().getString("district");
			msg.getData().getString("street");
			String realAddress = msg.getData().getString("realAddress");
			String streetNo = msg.getData().getString("streetNo");
			String reallongitude =  msg.getData().getString("reallongitude");
			String reallatitude =  msg.getData().getString("reallatitude");
			long generatetime = msg.getData().getLong("generatetime");
			showMessage("UPDATE_REAL_LOCATION: " + deviceName + ":" + reallatitude + ":" + reallongitude+":"+city);
			
			// realAddress overwrites the addressName set first. Double.parseDouble throws when
			// reallongitude or reallatitude is missing or not numeric, so setLastLocation is
			// skipped, but the address check below still runs.
			try {
				location.setRealAddress(addressName);
				location.setDeviceName(deviceName);
				location.setLatitude(msg.getData().getDouble("latitude"));
				location.setLongitude(msg.getData().getDouble("longitude"));
				location.setTaskId(msg.getData().getInt("taskId"));
				location.setCity(city);
				location.setProvince(province);
				location.setDistrict(district);
				location.setRealAddress(realAddress);	
				location.setRealLongitude(Double.parseDouble(reallongitude));
				location.setRealLatitude(Double.parseDouble(reallatitude));
				location.setStreetNo(streetNo);
				location.setGenerateTime(generatetime);
				setLastLocation(location);
			} catch (Exception e) {
				showMessage("ERROR:" + e.getMessage());
				e.printStackTrace();
			}
			// A blank address notifies no one. Otherwise the location is cached only when a
			// real-address listener exists, and that listener is called only while
			// isNotifyAddressChange is true.
			if(location.getRealAddress()==null || location.getRealAddress().trim().equals("")){
				location.toString();
			}else{
				if (getRealAddressListener != null)
				{
					locationCache.cacheLocation(location);
					if (isNotifyAddressChange)
					{
						getRealAddressListener.onGetRealAddress(location);
					}
				}
			}
			
			
			
		}
		else if (action.equals("GET_MESSAGE"))
		{
			String message = msg.getData().getString("message");
			showMessage(message);
			if (messageReceiveListener != null)
			{
				messageReceiveListener.onMessageReceive(message);
			}
		}
		else if (action.equals("NOTIFY_TIMEOUT"))
		{
			// The timeout is reported only when neither the instance field nor the static field
			// holds a known location.
			if (getTimeoutListener() != null && lastKnownLocation == null && staticLastKnowLocation == null )
			{
				getTimeoutListener().onTimeOut();
			}
		}
	
	}
	/**
	 * 根据经度和纬度获取得到城市的编号
	 * @param location
	 * @return
	 */
	private int getCityNoByLonLang(MyLocation location)
	{
		return 0;
	}
	public LocationManager getLocationManager() {
		return locationManager;
	}
	public void setLocationManager(LocationManager locationManager) {
		this.locationManager = locationManager;
	}

	@Override
	public void onLocationChanged(MyLocation location)
	{
		// Callback from MyLocationListener; it sends the result through the same checks as any
		// other source.
		updateLocation(location);
	}
	
	/**
	 * 转义SQL字符串字面量中的单引号
	 * @param value
	 * @return
	 */
	private static String escapeSql(String value)
	{
		// Doubles each single quote so the value fits inside a quoted SQL literal: O'Hara becomes
		// O''Hara.
		return value == null ? null : value.replace("'", "''");
	}
 
	
	/**
	 *  根据经度和纬度从手机数据库中取出地址和cityid
	 * @param addr
	 * @param lon
	 * @param lat
	 * @return
	 */
	private String getAddrFromDb(String addr,double lon,double lat){
		
		// Two modes. With no address (null or the text "null"), it reads the address and city id
		// stored for these coordinates into the static fields. With an address, it stores it,
		// updating the matching row or inserting a new one. It returns locationcityAddr, which
		// keeps an older value when the lookup finds nothing.
		if(addr==null ||"null".equals(addr)){
			
			HashMap<String, String> item= DBService.getInstance(mthis).getAddr(lon, lat);
				
			String address = item.get("addr");
			String  cityid= item.get("cityid");
			
			if(cityid != null){
				try {
					Log.w(TAG, "从数据库中取出cityid:" + cityid);
					Log.w(TAG, "线程名称： "+Thread.currentThread().getName());
				} catch (Exception e) {
					e.printStackTrace();
				}
				locationcityid = Integer.parseInt(cityid);
			}
			
			if(address != null){
					 locationcityAddr = address;
						try {
							Log.w(TAG, "从数据库中取出地址:" + lon+","+lat+","+address);	
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
			
			}else{
			locationcityAddr=addr;
			int cont=0;
			try {
				// A failed count is only printed and leaves cont at 0, so the code falls through
				// to an insert.
				cont = SqlQueryHelper.getinstance(mthis).selectCount("select _id from locationcache where x="+lon+" and y="+lat);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(cont>0){
				
							
				SqlQueryHelper.getinstance(mthis).execute("update locationcache set addr='"+escapeSql(addr)+"'  where  x="+lon+" and  y="+lat);
				
					
			}else{
							
				SqlQueryHelper.getinstance(mthis).execute("insert into locationcache (x,y,addr) values ('"+lon+"','"+lat+"','"+escapeSql(locationcityAddr)+"')");
						
			}	
		}
		return locationcityAddr;
	}
	
	/**
	 * 把cityid插入到数据库中
	 * @param cityid
	 * @param addr
	 * @param lon
	 * @param lat
	 */
	private String setCityIdToDb(int cityid,String addr,double lon,double lat){
		
		Log.w(TAG, "数据库setCityIdToDb");
		// Ignores the unknown ids 0 and -1. The update writes addr, while the insert writes
		// locationcityAddr. setLocalMap passes locationcityAddr as addr, so on that route both
		// write the same text.
		if(cityid != 0&& cityid!= -1){
			locationcityid=cityid;
			
			
			int cont=0;
			try {
				cont = SqlQueryHelper.getinstance(mthis).selectCount("select _id from locationcache where x="+lon+" and y="+lat);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(cont>0){
					
				SqlQueryHelper.getinstance(mthis).execute("update locationcache set addr='"+escapeSql(addr)+"',cityid="+cityid+" where x="+lon+" and y="+lat);
				
				try {
					Log.w(TAG, "更新数据库中cityid:" + lon+","+lat+","+addr+","+cityid);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			
				
			}else{
						
				SqlQueryHelper.getinstance(mthis).execute("insert into locationcache (x,y,addr,cityid) values ('"+lon+"','"+lat+"','"+escapeSql(locationcityAddr)+"',"+cityid+")");
				try {
					Log.w(TAG, "插入cityid到数据库:" + lon+","+lat+","+addr+","+cityid);
				} catch (Exception e) {
					e.printStackTrace();
				}
											
			}
				
			}
		
		return locationcityAddr;
	}
	
	
/**
 * 更新最后已知的位置；传入null时清空
 * @param location
 */
	public void setLastLocation(MyLocation location)
	{
		// The first non-null location is stored by reference. Later calls copy only latitude and
		// longitude into that stored object, so its address, city and other fields keep their
		// earlier values.
		if (location == null)
		{
			lastKnownLocation = null;
			staticLastKnowLocation = null;
			return;
		}
		else
		{
			if (lastKnownLocation == null)
			{
				lastKnownLocation = location;
			}
			else
			{
				lastKnownLocation.setLatitude(location.getLatitude());
				lastKnownLocation.setLongitude(location.getLongitude());
			}
			
			if (staticLastKnowLocation == null)
			{
				staticLastKnowLocation = location;
			}
			else
			{
				staticLastKnowLocation.setLatitude(location.getLatitude());
				staticLastKnowLocation.setLongitude(location.getLongitude());
			}
			
		}
	}
	
	/**
	 * 判断是不是第一次运行
	 * @return
	 */
	public boolean isFirstRun(Context mthis)
	{
		// Reads the flag with a default of true, then writes false, so only the first call for
		// this preference store returns true.
		boolean isFirstRun=DdUtil.readPreferencesBoolean(mthis, "isCreatLocationFirstRun3", true);
		DdUtil.writePreferences(mthis, "isCreatLocationFirstRun3", Boolean.valueOf(false));
		return isFirstRun;
	}
	

	/**
	 * Replaces both last-known fields with this object, not a copy. It also saves the address, the
	 * raw coordinates under realX/realY, the converted ones under chinax/chinay, and hasLocation =
	 * true.
	 */
	public synchronized void saveLocation(MyLocation location) {
		
		new Message();
		Bundle b = new Bundle();
		b.putString("action", "UPDATE_REAL_LOCATION");
		if(location!=null){
			b.putDouble("latitude", location.getLatitude());
			b.putDouble("longitude", location.getLongitude());
			b.putInt("taskId", location.getTaskId());
			b.putString("deviceName", location.getDeviceName());

			b.putString("city", location.getCity());
			b.putString("province", location.getProvince());
			b.putString("district", location.getDistrict());
			b.putString("street", location.getStreet());
			b.putString("streetNo", location.getStreetNo());
			b.putString("reallongitude", location.getRealLongitude()+"");
			b.putString("reallatitude", location.getRealLatitude()+"");
			b.putString("realAddress", location.getRealAddress());
			
			lastKnownLocation = location;
			staticLastKnowLocation = location;

			try {
				
				SharedPreferences.Editor editior = preferences.edit();
				editior.putString(LOCALADDRNAME, location.getRealAddress());
				editior.putString(REALXNAME, String.valueOf(location.getLongitude()));
				editior.putString(REALYNAME, String.valueOf(location.getLatitude()));
				editior.putString(CHINAXNAME, String.valueOf(location.getRealLongitude()));
				editior.putString(CHINAYNAME, String.valueOf(location.getRealLatitude()));
				editior.putBoolean(HASLOCATIONNAME, true);
				editior.commit();
				

			} catch (Exception e) {
				e.printStackTrace();

			}
		}
	}

	/**
	 * 存放城市列表
	 * 
	 * @param cityMap
	 */
	public void setCityMap(Map<Integer, String> cityMap) {
		this.cityMap = cityMap;
	}

	/**
	 * 获取地址匹配的地区的mapid
	 * 
	 * @param str
	 * @return
	 */
	public Integer getMapID(String str) {
		// Returns the first key whose city name is a prefix of str. With {1: "北京"} and "北京市海淀区",
		// it returns 1. HashMap order is unspecified, so when two names overlap either may win.
		// With no map or no match, CityManager decides.
		if (cityMap != null) {
			Set<Integer> keySet = cityMap.keySet();
			Log.e("lc_debug", "共有"+keySet.size()+"城市");
			Integer integer;
			for (Iterator<Integer> iterator = keySet.iterator(); iterator
					.hasNext();) {
				integer = iterator.next();
				String value = cityMap.get(integer);
				Log.e("lc_debug", value+"与"+str+" 比较");
				if (str.startsWith(value)) {
					return integer;
				}
			}
		} else {
			return CityManager.getCityNo(str ,mthis);
		}
		return CityManager.getCityNo(str ,mthis);
	}
	public void updateLocation(MyLocation location)
	{
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putString("action", "UPDATE_LOCATION");
		// A result is dropped silently unless its latitude and longitude are both strictly between
		// 0 and 1000 and its taskId is not -99.
		if (location != null && location.getLatitude() > 0 && location.getLongitude() > 0 
				&& location.getLatitude() < 1000 && location.getLongitude() < 1000 && location.getTaskId() != -99)
		{
			// Set before anything below can fail, so callers of getLastestLocation see the result
			// even when a later step throws.
			lastLocation = location;
			if (getLocationListener != null)
			{
				getLocationListener.onGetLocation(location);
			}
			double lat = location.getLatitude();
			double lon = location.getLongitude();
			
			// Order: save, fill the address from the database, notify the address listener,
			// resolve the city, then queue UPDATE_LOCATION. An exception at any step skips the
			// rest, including the message.
			try {
				saveLocation(location);
				String tt=getAddrFromDb(location.getRealAddress(),lon ,lat);
				// lastLocation is the same object as location here, so the address stored here is
				// what the check below reads.
				if(tt !=null){
					lastLocation.setRealAddress(locationcityAddr);
					b.putString("realAddress", locationcityAddr);
				}
				if (location.getRealAddress() != null && location.getRealAddress().length() > 0 && getRealAddressListener != null && !"null".equals(location.getRealAddress()))
				{
					locationCache.cacheLocation(location);
					getRealAddressListener.onGetRealAddress(location);
				}
				
				// Turning this off skips only the city-id step; the message is still sent.
				if(keepUpdateLocation){
					setLocalMap(location.getLatitude() ,location.getLongitude() ,locationcityAddr); 
				}else{
					Log.w(TAG, "keepUpdateLocation为false");
				}
				
				b.putDouble("latitude", lat);
				b.putDouble("longitude", lon);
				b.putInt("taskId", location.getTaskId());
				b.putString("deviceName", location.getDeviceName());
				msg.setData(b);
				// Queued on the handler thread, so handleMessage runs after this method has
				// returned.
				this.sendMessage(msg);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
		}
	}
	
	public void updateMessage(String message)
	{
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putString("action", "GET_MESSAGE");
		// A null message is dropped without being queued.
		if (message != null )
		{
			b.putString("message", message);
			msg.setData(b);
			this.sendMessage(msg);
		}
	}
	

	public Application getCommonApplication() {
		// Falls back to the shared DDApplication instance when none was set.
		if (commonApplication == null)
		{
			commonApplication = DDApplication.getInstance();
		}
		return commonApplication;
	}
	public void setCommonApplication(Application commonApplication) {
		this.commonApplication = commonApplication;
	}	
	
	private void updateDevice() {
		// Clears the device set and disables every device. Only an Activity context then registers
		// this object with its application and starts locating there; any other context ends up
		// with all devices disabled.
		deviceManager.deviceSet.clear();
		deviceManager.disableAllDevice(); 
		if (mthis instanceof Activity) {
			Activity act =(Activity) mthis;
			DDApplication application = (DDApplication) act.getApplication();
			application.handler = this;
			application.startLocate();
		}
		
	}
	public TelephonyManager getTelephoneManager() {
		return telephoneManager;
	}
	public void setTelephoneManager(TelephonyManager telephoneManager) {
		this.telephoneManager = telephoneManager;
	}
	@Override
	public void onDeviceStatusChange(String key)
	{
		// Any device status change rebuilds the device setup from scratch.
		updateDevice();
	}
	
	public void setTimeoutListener(long sec, OnTimeOutListener timeoutlistener) {
		
        this.timeoutListener = timeoutlistener;
        
        // Each call starts a new one-shot timer: sec = 15 fires after 15000 ms. It queues
        // NOTIFY_TIMEOUT and then cancels its own timer thread. Calling this twice sends two
        // timeouts.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
            		Message msg = new Message();
            		Bundle b = new Bundle();
            		b.putString("action", "NOTIFY_TIMEOUT");
            		msg.setData(b);
            		LocationHandler.this.sendMessage(msg);
            		timer.cancel();
            }
        }, 1000L*sec);
	}
	public OnTimeOutListener getTimeoutListener() {
		return timeoutListener;
	}
	/**
	 * 是否打印出定位的信息，方便Debug 默认是false
	 * @return
	 */
	public boolean isNeedLog() {
		return needLog;
	}
	/**
	 * 是否打印出定位的信息，方便Debug 默认是false
	 * @param needLog 需要
	 */
	public void setNeedLog(boolean needLog) {
		this.needLog = needLog;
	}
	
	
	public void logCont(String content)
	{
		Log.w(TAG , content);
	}

	
	
	public MyLocation getLastOriginalLocation() {
		return lastOriginalLocation;
	}
	public void setLastOriginalLocation(MyLocation lastOriginalLocation) {
		this.lastOriginalLocation = lastOriginalLocation;
	}

	public MyLocation getLastestLocation()
	{
		// Returns the static last result accepted by updateLocation, or null after a refresh has
		// cleared it.
		return lastLocation;
	}
	public void setOnGetCityNoListener(OnGetCityNoListener onGetCityNoListener) {
		this.onGetCityNoListener = onGetCityNoListener;
	}
	
	public boolean isKeepupLoationUntilLocated() {
		return isKeepupLoationUntilLocated;
	}
	public void setKeepupLoationUntilLocated(boolean keepupLoationUntilLocated) {
		this.isKeepupLoationUntilLocated = keepupLoationUntilLocated;
	}
	
	public boolean isNotifyAddressChange() {
		return isNotifyAddressChange;
	}
	public void setNotifyAddressChange(boolean isNotifyToChangeAddress) {
		this.isNotifyAddressChange = isNotifyToChangeAddress;
	}
	
	public String getConfigString(int key)
	{
		return mthis.getResources().getString(key);
	}
	
	/**
	 * 停止所有定位设备
	 */
	public void destory()
	{
		// Clears the device set and destroys each device in the list; doLocation must be called
		// again to restart them.
		islocation = false;
		deviceManager.deviceSet.clear();
		List<LocationDevice> deviceList = deviceManager.getDeviceList();
		for (LocationDevice locationDevice : deviceList)
		{
			locationDevice.destory();
		}
	}
	
}
