/*
 * Process-wide application object that holds the singleton, installs the crash handler in
 * non-debug builds, and runs a background looper thread. Each message posted to that thread's
 * handler sends a Back key press. It also drives AMap location updates: startLocate requests
 * updates and arms a repeating timeout check. Each fix is turned into a MyLocation for the
 * LocationHandler thread and passed to registered map listeners, and a null fix falls back to the
 * last good one.
 */
package com.taldario.framework.application;

import android.app.Application;
import android.app.Instrumentation;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.LocationSource.OnLocationChangedListener;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.taldario.android.locationa.LocationHandler;
import com.taldario.android.locationa.MyLocation;
import com.taldario.ddlife.Preferences;
import com.taldario.framework.util.CrashHandler;
import com.taldario.framework.util.DdUtil;

import java.util.ArrayList;
import java.util.List;

public class DDApplication extends Application implements
		AMapLocationListener, Runnable {
	/**
	 * Static, so the back-key thread survives across calls and startLooperThread can tell whether
	 * it is still running.
	 */
	static HandlerThread  handleQuitThread;
	/**
	 * Set at the start of onCreate; getInstance returns null before the framework has created the
	 * application.
	 */
	private static DDApplication instance;
	/**
	 * Handler bound to the back-key looper. It is replaced both by startLooperThread and by run,
	 * whichever ran last.
	 */
	private Handler instrumentHandler;// 模拟按返回键线程 ，避免死锁问题
	private AMapLocation lastLocation;
	private Handler timeoutHandler = new Handler();
	public LocationHandler handler = null; // 定位线程
	public boolean isStarted = false;
	public boolean isEnable = true; // 是否打开定位， false 为不定位
	public boolean isKeepUpLocation = true; // 定位信息是否需要更新;为
											// false表示始终使用同一个定位地点作为最新地点
	public boolean isLocation = false; // 是否定位成功
	public Application application = null;
	private LocationManagerProxy mAMapLocManager = null;
	public BMapManager mBMapMan = null;
	public String mStrKey = "YOUR_MAP_KEY";
	boolean m_bKeyRight = true; // 授权Key是否正确

	private String TAG = "DDApplication";
	public boolean started = false;
	private String mData;
	/**
	 * Listeners called with every non-null AMap fix, in registration order.
	 */
	private List<LocationSource.OnLocationChangedListener> locationChangedListenerList = new ArrayList<OnLocationChangedListener>();

	// newAppF表示app是否是新版本

	private boolean newAppF = false;

	public boolean isNewAppF() {
		return newAppF;
	}

	public void setNewAppF(boolean newAppF) {
		this.newAppF = newAppF;
	}

	public static DDApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		// Assigned before anything else, so code reached from onCreate can already use
		// getInstance.
		instance = this;
		super.onCreate();
		if (!Preferences.DEBUG) {
			CrashHandler crashHandler = CrashHandler.getInstance();
			// 注册crashHandler
			crashHandler.init(getApplicationContext());
		}

		if (!Preferences.DEBUG) {
			CrashHandler crashHandler = CrashHandler.getInstance();
			// 注册crashHandler
			crashHandler.init(getApplicationContext());
		}
		startLooperThread();
	}

	/**
	 * 启动模拟返回键的线程，线程已在运行时不重复启动
	 */
	public void startLooperThread() {
		try {
			// When the thread has never been created this throws NullPointerException, which is
			// caught and printed; execution still reaches the creation below.
			Log.w(TAG, "返回键线程当前状态："+handleQuitThread.getState());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		// A new thread and handler are made only when there is none, it has stopped, or it is
		// flagged interrupted; otherwise the existing handler is kept.
		if(handleQuitThread==null||handleQuitThread.isAlive()==false||handleQuitThread.isInterrupted()){
			handleQuitThread=new HandlerThread("handleQuitThread");
			handleQuitThread.start();
			// getLooper blocks until the new thread has prepared its looper, so the handler below
			// is never bound to a missing looper.
			Looper looper = handleQuitThread.getLooper();
			instrumentHandler = new Handler(looper,new Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					try {
						Log.w(TAG, "从DDApplication中的线程队列里perform返回键,线程名称："+Thread.currentThread().getName());
					} catch (Exception e) {
						e.printStackTrace();
					}
					// sendCharacterSync blocks until the key is delivered, which is why it runs on
					// this thread and not the caller's. Returning true marks the message as
					// handled.
					new Instrumentation().sendCharacterSync(KeyEvent.KEYCODE_BACK);
					return true;
				}
			});
		}
	}

	@Override
	public void onTerminate() {
		if (instrumentHandler != null) {
			try {
				// Quitting the looper ends the back-key thread; any error is ignored so that
				// location shutdown still runs.
				instrumentHandler.getLooper().quit();
			} catch (Exception e) {
			}
		}
		
		stopLocation();
		super.onTerminate();
	}
	
	public void stopInstrumentLooper() {
		if (instrumentHandler != null) {
			try {
				instrumentHandler.getLooper().quit();
			} catch (Exception e) {
			}
		}
	}
	
	public void logMsg(String message) {
		if (null == message)
			return;
		try {
			mData = message;
			// The message is shown both as a tip and as a system dialog.
			DdUtil.showTip(DDApplication.this, mData);
			DdUtil.systemDialog(DDApplication.this,mData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void startLocate() {
		if (started) {// 已经开始
			Log.w("定位", "定位已经开始，重复操作！");
			return;
		}
		stopLocation();
		Log.w("定位", "开始定位");
		mAMapLocManager = LocationManagerProxy.getInstance(this);
		// 1.0f多少米回调一次，20000多少时间回调一次
		mAMapLocManager.requestLocationUpdates("lbs", 20000, 1, this);
		// Arms timerRunnable 12 s from now; it keeps re-posting itself until a first fix arrives.
		timeoutHandler.postDelayed(timerRunnable, 12 * 1000);// 十二秒后判断有没有定位成功
        
		started = true;
	}

	public void stopLocation() {
		if (mAMapLocManager != null) {
			Log.w("定位", "停止并销毁定位");
			mAMapLocManager.removeUpdates(this);

			// The manager is destroyed, so startLocate must fetch a fresh instance each time.
			mAMapLocManager.destory();

		}
		mAMapLocManager = null;
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// A null fix re-sends the last good location to the LocationHandler but does not call the
		// listeners.
		if (null != location ) {
			Log.w("定位", "定位回调!");
				setLocation(location);
				lastLocation = location;
				try {
					// The try wraps the whole loop, so a listener that throws stops the listeners
					// after it from being called for this fix.
					for (OnLocationChangedListener locationChangedListener : locationChangedListenerList) {
						locationChangedListener.onLocationChanged(location);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
		} else {
			Log.w("定位", "定位回调null!");
			if (lastLocation != null) {
				setLocation(lastLocation);
				Log.w("定位", "定位回调旧数据!");
			}
			
		}
	}

	/**
	 * Builds a MyLocation from the fix and hands it to the LocationHandler thread. The address
	 * text is cut after "市": for "北京市 海淀区" the index of 市 is 2, so the substring starts at 4 and
	 * gives "海淀区". If 市 is the last character, substring throws; the exception is caught and my
	 * stays null.
	 */
	private void setLocation(AMapLocation location) {
		MyLocation my = null;
		try {
			Double geoLat = location.getLatitude();
			Double geoLng = location.getLongitude();
			String desc = "";
			Bundle locBundle = location.getExtras();
			if (locBundle != null) {
				locBundle.getString("citycode");
				desc = locBundle.getString("desc");
				if (desc == null) {
					desc = "";
				}
				if (desc.contains("市")) {
					desc = desc.substring(desc.indexOf("市") + 2);
				}
			}
			my = new MyLocation((double) geoLat, (double) geoLng, desc);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			// The update is sent only when the handler's looper thread is still alive.
			if (handler != null&&handler.getLooper().getThread().isAlive()){
				handler.updateLocation(my);// 更新定位信息
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Runnable timerRunnable = new Runnable() {
		@Override
		public void run() {
			// Once any fix has been stored the check stops re-posting itself. Until then it logs
			// and re-arms every 12 s.
			if (lastLocation == null) {
				Log.w("定位", "超过12秒，仍没有定位!");
				timeoutHandler.postDelayed(this, 12000);
			}
		}
	};
	public void registLocationChangedListener(OnLocationChangedListener locationChangedListener) {
		locationChangedListenerList.add(locationChangedListener);
	}

	public void removeLocationChangedListener(OnLocationChangedListener locationChangedListener) {
		locationChangedListenerList.remove(locationChangedListener);
	}

	/*
	 * 获取上次定位信息
	 */
	public AMapLocation getLastLocation() {
		return lastLocation;
	}

	@Override
	public void run() {
		// Runnable entry point: makes the calling thread a looper thread, replaces
		// instrumentHandler with a back-key handler on it, and blocks in loop until the looper is
		// quit.
		Looper.prepare();
		instrumentHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Log.w(TAG, "从DDApplication中的线程队列里perform返回键");
				try {
					new Instrumentation().sendCharacterSync(KeyEvent.KEYCODE_BACK);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		Looper.loop();
		Log.w(TAG, "DDApplication中的消息队列正常退出。");
	}

	public Handler getInstrumentHandler() {
		return instrumentHandler;
	}

	// 百度地图常用事件监听，处理网络错误与授权验证错误
	public static class MyGeneralListener implements MKGeneralListener {
		public void onGetNetworkState(int iError) {
			Log.w("DDApplication", "百度地图网络出错：" + iError);
		}

		public void onGetPermissionState(int iError) {
			// Any nonzero permission state marks the Baidu map key as invalid on the singleton; a
			// later zero does not set it back.
			if (iError != 0) {// 授权Key错误
				Log.w("DDApplication", "百度地图授权Key错误：" + iError);
				DDApplication.getInstance().m_bKeyRight = false;
			}
		}
	}

}
