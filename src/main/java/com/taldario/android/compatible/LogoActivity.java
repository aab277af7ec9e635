/*
 * Splash screen that prepares app-wide state and then routes to the first screen. onCreate starts
 * the push service if no instance exists and stores version data in DdUtil statics. It then shows
 * the logo background and version label, loads preferences and, when a current city id is set,
 * fills the date configuration on a background thread. init then posts a delayed message that
 * mHandler turns into a switch to either the guide screen or the main screen.
 */
package com.taldario.android.compatible;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldario.ddlife.Preferences;
import com.taldario.ddlife.activity.GuideActivity;
import com.taldario.ddlife.activity.newedition.NewMainActivity;
import com.taldario.ddlife.dateconfig.DateConfigure;
import com.taldario.ddlife.service.DDService;
import com.taldario.ddlife.util.AndroidUtil;
import com.taldario.framework.activity.TaldarioActivity;
import com.taldario.framework.image.BitmapDecoder;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.UrlUtil;
import com.taldario.push.PushService;

import java.util.Timer;
import java.util.TimerTask;

public class LogoActivity extends TaldarioActivity  {

	TextView logoTxt;
	SharedPreferences preferences;
	Timer timer;
	TimerTask timerTask;
	boolean isReadIndex = false;

	private String TAG = "LogoActivity";

	boolean isFirstIn = false;

	private static final int GO_HOME = 1000;
	private static final int GO_GUIDE = 1001;
	// 延迟1秒
	private static final long SPLASH_DELAY_MILLIS = 1000;


	private static final String SHAREDPREFERENCES_NAME = "first_pref";


	/**
	 * Receives the delayed messages posted by init. Each branch calls finish(), so the splash
	 * screen leaves the back stack and Back from the next screen does not return here.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GO_HOME:
				goHome();
				break;
			case GO_GUIDE:
				goGuide();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		initPushService();
		// 获取版本信息
		DdUtil.appversionStr = DdUtil.getVersionName(mthis);
		DdUtil.appversion = DdUtil.getVersionNameInt(mthis);
		DdUtil.versionCode = DdUtil.getLocalVerCode(mthis);
		needLoactioninit();
		DdUtil.initApp(mthis);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logo);
		RelativeLayout global_re = (RelativeLayout) findViewById(R.id.global_rela);
		global_re.setBackgroundDrawable(new BitmapDrawable(BitmapDecoder.decodeResource(this, R.drawable.startview)));
		TextView tv = (TextView) findViewById(R.id.versionshow);
		tv.setText("版本:" + "V" + DdUtil.appversionStr);
		DdUtil.setHeightWidth(mthis);
		logoTxt = (TextView) findViewById(R.id.logoTxt);
		logoTxt.setText("定位中...");
		AndroidUtil.getPrimaryKey(mthis, DdUtil.getPreferences(mthis));
		DdUtil.readPreferences(mthis, "dataversion_"
				+ DdUtil.getCurrentCityId(mthis), "0.0.0");
		logoTxt.setText("读取更新信息...");
		// In debug builds the server URL resource can be overridden by a stored "urlresid" value,
		// falling back to R.string.server_url.
		if (Preferences.DEBUG) {
			UrlUtil.urlresid = DdUtil.readPreferencesInt(mthis, "urlresid",
					R.string.server_url);
		}

		// 读取艺龙电话号码
		DDService.elongtel = DdUtil.readPreferences(mthis, "elongtel",
				"4006668833");

		inti();

	}

	/**
	 * The date configuration thread is not awaited: toMain runs at once, so DateConfigure may
	 * still be working while the one-second splash delay counts down.
	 */
	private void inti() {
		if (DdUtil.getCurrentCityId(mthis) != null) {
			new Thread() {
				@Override
				public void run() {
					DateConfigure.init(LogoActivity.this.mthis);
					DateConfigure.saveDefauleData(LogoActivity.this.mthis);
				}
			}.start();
		}
		toMain();
	}

	public void toMain() {
		init();
	}

	/**
	 * An error while fetching JSON is handled exactly like a successful fetch.
	 */
	@Override
	public void OnGetJsonError() {
		OnGetJson();
	}

	/**
	 * 获取SharedPreferences
	 */
	private void init() {
		// "isFirstIn" is only read here and defaults to true when absent. On a fresh install the
		// key is missing, so GO_GUIDE is sent after 1000 ms; once the key holds false, GO_HOME is
		// sent instead.
		SharedPreferences preferences = getSharedPreferences(
				SHAREDPREFERENCES_NAME, MODE_PRIVATE);
		// 取得相应的值，如果没有该值，说明还未写入，用true作为默认值
		isFirstIn = preferences.getBoolean("isFirstIn", true);
		// 判断程序与第几次运行，如果是第一次运行则跳转到引导界面，否则跳转到主界面
		if (!isFirstIn) {
			// 延迟后跳转到主界面
			mHandler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS);
		} else {
			mHandler.sendEmptyMessageDelayed(GO_GUIDE, SPLASH_DELAY_MILLIS);
		}
	}

	private void goHome() {
		Intent intent = new Intent(LogoActivity.this, NewMainActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.alpha_in, R.anim.hold);
		finish();
	}

	/**
	 * 跳转到引导界面
	 */
	private void goGuide() {
		Intent intent = new Intent(LogoActivity.this, GuideActivity.class);
		startActivity(intent);
		finish();
	}
	/**
	 * 6 * 1024 * 1024 is 6291456 bytes, that is 6 MiB.
	 */
	private static final int CWJ_HEAP_SIZE = 6 * 1024 * 1024;
	private static final float TARGET_HEAP_UTILIZATION = 0.75f;

	/**
	 * 初始化push
	 */
	public void initPushService() {
		// Any exception is caught and printed, so a push failure never stops the splash flow.
		try {
			boolean isser = false;
			if(PushService.getInstance() != null){
				isser = true;
			}
			Log.w(TAG, "push服务是否启动：" + isser);
			// Push starts only when writing true to "ispush" reports success and
			// PushService.getInstance() returned null, meaning no instance is running.
			boolean ispush = DdUtil.writePreferences(mthis, "ispush", true);
			if(ispush && !isser){
				Log.w(TAG, "启动push!");
				PushService.start(getApplicationContext(), false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
