/*
 * Base activity that other screens extend. It records which screen launched it by reading a
 * class-name extra. When the shared DdUtil activity set is missing, it redirects to the logo
 * screen. It registers itself in that set and removes itself on destroy. startActivity and
 * startActivityForResult both stamp this screen's name on the outgoing intent, and the next screen
 * reads it back in onCreate and hands it to ClassIndex. Subclasses switch on optional features
 * through flags and setters: location lookup with an address label, search-key handling that ends
 * in a POI query on result code 99, bitmap collection recycled on destroy, and the route tab
 * buttons wired by changebut.
 */
package com.taldario.framework.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.HandlerThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldario.android.compatible.LogoActivity;
import com.taldario.android.compatible.R;
import com.taldario.android.locationa.LocationHandler;
import com.taldario.android.locationa.MyLocation;
import com.taldario.android.locationa.OnGetRealAddressListener;
import com.taldario.ddlife.Preferences;
import com.taldario.ddlife.activity.ResultPoiActivity;
import com.taldario.ddlife.activity.route.CarActivity;
import com.taldario.ddlife.activity.route.RouteSearchAct;
import com.taldario.ddlife.activity.route.TexiActivity;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.util.AndroidUtil;
import com.taldario.ddlife.util.IdownloadAsyncCallBack;
import com.taldario.ddlife.util.IreloadandInti;
import com.taldario.ddlife.util.lifeUtil;
import com.taldario.framework.analytics.ClassIndex;
import com.taldario.framework.net.NetUtil;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.PageingListViewActivity;
import com.taldario.framework.util.StrUtil;
import com.taldario.framework.util.UrlUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BaseActivity extends Activity implements  IreloadandInti{
	private String act_index;
	/**
	 * When set through setClassNameReal, replaces the plain class name in outgoing intents and in
	 * back-key tracking; while null, DdUtil.getClassName(this) is used instead.
	 */
	private String classNameReal;
	private String TAG = "BaseActivity";
	/**
	 * When false, the route tab listeners forward needbackmainpage=false and this screen's title
	 * to the next screen and finish this one.
	 */
	public boolean needback = true;// 特殊情况控制返回按钮
	public int hasMethod = 0;
	/**
	 * Set by needLoactioninit(); onDestroy checks it to clear the location handler's islocation
	 * flag.
	 */
	public boolean needLoactioninit = false;
	public boolean needRe = false;

	/**
	 * Created lazily through LocationHandler.instance by whichever of needLoactioninit,
	 * needShowLocalAddr or onDestroy needs it first.
	 */
	public LocationHandler handler = null;
	HandlerThread localHandlerThread;
	private boolean needsearch = false;
	/**
	 * When true, bitmaps delivered to bmpAsyncCallBack are collected in bmpDowns and recycled in
	 * onDestroy; bitmaps delivered before it is set are never collected.
	 */
	private boolean needclearbmp = false;
	String stype;
	public ArrayList<Bitmap> bmpDowns;

	public IdownloadAsyncCallBack bmpAsyncCallBack;

	protected boolean istabAct;
	protected int currenttab;

	protected ImageButton busBut;
	protected ImageButton texiBut;
	protected ImageButton carBut;

	protected TextView txt_location;
	/**
	 * One-shot trigger: the first address or coordinate shown after it is set clears it and calls
	 * reloadandInti.
	 */
	public boolean isLocationRefresh = false;

	public boolean isNeedsearch() {
		return needsearch;
	}

	/**
	 * Search stays off until this is called; stype is later sent to the search screen.
	 */
	public void setNeedsearch(String stype) {
		needsearch = true;
		this.stype = stype;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A launch from another BaseActivity carries that screen's name in this extra; a launch
		// from elsewhere gives null, which is stored as "".
		pre_className = getIntent().getStringExtra(CLASS_NAME);
		if (pre_className == null) {
			pre_className = "";
		}
		ClassIndex.getIndex(pre_className);
		// The primary key is fetched when it is missing or holds the literal text "null".
		if (Preferences.PRIMARYKEY == null || "null".equals(Preferences.PRIMARYKEY)) {
			AndroidUtil.getPrimaryKey(this);
		}
		// Built before super.onCreate, so subclasses can hand it to downloads at any point in
		// their own setup.
		bmpAsyncCallBack = new IdownloadAsyncCallBack() {

			@Override
			public void getCallBackImage(Bitmap bmp, ImageView img) {

				if (needclearbmp) {
					if (bmpDowns == null) {
						bmpDowns = new ArrayList<Bitmap>();
					}
					if (bmp != null) {
						bmpDowns.add(bmp);
					}

				}
			}
		};
		super.onCreate(savedInstanceState);
		String clname = getClass().getName();
		// When the shared activity set does not exist yet, only classes listed in
		// lifeUtil.CanStartActivitys may continue; any other class opens LogoActivity and
		// finishes, yet still runs addActivity and CheckNetwork below.
		if (DdUtil.actset == null) {
			boolean canfinish = true;
			for (String canString : lifeUtil.CanStartActivitys) {
				if (canString.equals(clname)) {
					canfinish =false;
					break;
				}
			}
			if (canfinish) {
				Intent it = new Intent(this, LogoActivity.class);
				startActivity(it);
				finish();
			}
		}

		DdUtil.addActivity(this);
		DdUtil.CheckNetwork(this);
	}

	public String getClassNameReal() {
		return classNameReal;
	}

	/**
	 * Appends num to DdUtil.getClassName(this), so a name "X" with num 2 gives "X2".
	 */
	public void setClassNameReal(int num) {
		this.classNameReal = DdUtil.getClassName(this) + num;
	}

	public String getAct_index() {
		return act_index;
	}

	public void setAct_index(String act_index) {
		this.act_index = act_index;
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		addClassNameToIntent(intent);
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	public void startActivity(Intent intent) {
		addClassNameToIntent(intent);
		super.startActivity(intent);
	}

	/**
	 * Errors are printed and swallowed so the launch goes ahead. FLAG_ACTIVITY_NO_USER_ACTION
	 * keeps these launches from firing onUserLeaveHint on this screen.
	 */
	public void addClassNameToIntent(Intent intent) {
		try {
			if (intent != null) {
				String ln = null;
				if (classNameReal == null) {
					ln = DdUtil.getClassName(this);
				} else {
					ln = classNameReal;
				}
				intent.putExtra(CLASS_NAME, ln);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isNeedLoactioninit() {
		return needLoactioninit;
	}

	@Override
	protected void onDestroy() {
		try {
			// If location was requested, this stops it, creating the handler first if needed.
			if (isNeedLoactioninit()) {
				if (handler == null) {
					handler = LocationHandler.instance(this);
				}
				handler.islocation = false;
			}
			if (DdUtil.actset != null && DdUtil.actset.contains(this)) {
				// 踢出dapplication的actset
				DdUtil.actset.remove(this);
			}
			// 清除数据
			if (needclearbmp && bmpDowns != null && bmpDowns.size() > 0) {
				for (Bitmap bmp : bmpDowns) {
					if (bmp != null && !bmp.isRecycled()) {
						bmp.recycle();
					}
				}
				bmpDowns.clear();
				bmpDowns = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Cleanup errors are caught above, so super.onDestroy always runs.
		super.onDestroy();
	}

	protected void needLoactioninit() {
		needLoactioninit(true);
	}

	/**
	 * Starts a location fix only when the handler is not already locating, so repeated calls do
	 * not stack requests.
	 */
	protected void needLoactioninit(boolean isNeedCityId) {
		needLoactioninit = true;
		if (handler == null) {
			handler = LocationHandler.instance(this, isNeedCityId);
		}
		if (!handler.islocation) {
			handler.doLocation();
		}

	}

	/**
	 * Shows rounded coordinates at once, then replaces them when the listener delivers a real
	 * address. txt_location must already be assigned, because the listener writes to it unguarded.
	 */
	protected void needShowLocalAddr(Activity mthis) {
		if (handler == null) {
			handler = LocationHandler.instance(this);
		}
		setXytxt(mthis);
		handler.setOnGetRealAddressListener(new OnGetRealAddressListener() {

			@Override
			public void onGetRealAddress(MyLocation location) {

				// An empty address falls back to coordinates. An address containing the locating
				// marker, or starting with "null", keeps any label text already shown and writes
				// the placeholder only when the label is empty.
				if (!StrUtil.isNullOrEmpty(location.getRealAddress())) {
					if (location.getRealAddress() != null) {
						String addr = location.getRealAddress();
						if ((addr != null && addr.indexOf("定位中") >= 0)
								|| addr.indexOf("null") == 0) {
							if (txt_location.getText() != null
									&& txt_location.getText().toString()
											.length() != 0) {
							} else {
								txt_location.setText("正在定位...");
							}
						} else {
							txt_location.setText("" + addr);
						}
						// TODO:触发更新数据
						if (isLocationRefresh) {
							isLocationRefresh = false;
							reloadandInti();
						}
					}

				} else {
					setXytxt(mthis);
				}

			}

		});
	}

	private void setXytxt(Activity mthis) {
		try {
			// 如果没有地址则用经纬度表示定位中
			String[] xy = DdUtil.getXy(mthis);
			// Coordinates are shown only when both parse as positive. Each is cut, not rounded, to
			// two decimals: "116.40739" becomes "116.40". Parse failures are caught and leave the
			// label unchanged.
			if (Double.parseDouble(xy[0]) > 0 && Double.parseDouble(xy[1]) > 0) {
				if (xy[0].length() > (xy[0].indexOf(".") + 3)) {
					xy[0] = xy[0].substring(0, (xy[0].indexOf(".") + 3));
				}
				if (xy[1].length() > (xy[1].indexOf(".") + 3)) {
					xy[1] = xy[1].substring(0, (xy[1].indexOf(".") + 3));
				}
				txt_location.setText(xy[0] + "," + xy[1]);
				// TODO:触发更新数据
				if (isLocationRefresh) {
					isLocationRefresh = false;
					reloadandInti();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		DdUtil.initUsuBackBtn(this);
		// Analytics page tracking brackets the visible period of every subclass.
		MobclickAgent.onPageStart("ddlife");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ddlife"); // 保证 onPageEnd 在onPause
														// 之前调用,因为 onPause
														// 中会保存信息
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onUserLeaveHint() {
		// Resets NetUtil.httpcount when the user leaves by their own action; launches made through
		// this class carry NO_USER_ACTION and do not reach here.
		NetUtil.httpcount = 0;
		super.onUserLeaveHint();
	}

	/**
	 * Empty hook that subclasses override; the location callbacks call it when isLocationRefresh
	 * is set.
	 */
	@Override
	public void reloadandInti() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent resultdata) {
		// A result that carries a class name re-registers that name with ClassIndex.
		if (resultdata != null && resultdata.getStringExtra(CLASS_NAME) != null) {
			pre_className = resultdata.getStringExtra(CLASS_NAME);
			if (pre_className == null) {
				pre_className = "";
			}
			ClassIndex.getIndex(pre_className);
		}
		// The subclass hook runs before the built-in result-code-99 search handling.
		onActivityResultDD(requestCode, resultCode, resultdata);

		switch (resultCode) {
		// Result code 99 must carry extras. An empty or missing "stext" starts no search. The
		// query is encoded before it is placed into the URL.
		case 99:
			String query = resultdata.getExtras().getString("stext");
			if (query == null || "".equals(query)) {
				break;
			}
			// For the query "a b" this gives keyname=a%20b, with all areas as center and order and
			// centerType both 1.
			String url = UrlUtil.getServiceUrl(this, R.string.searchlife)
					+ "?g_mapid=" + DdUtil.getCurrentCityId(this) + "&keyname="
					+ Uri.encode(query) + "&center=全部区域&order=" + 1 + "&centerType=" + 1;
			Intent it = new Intent(this, ResultPoiActivity.class);
			it.putExtra("url", url);
			it.putExtra("keyname", query);
			Log.w(TAG, "查询地址：" + url);
			startActivity(it);
			break;
		}
		super.onActivityResult(requestCode, resultCode, resultdata);
	}

	protected void onActivityResultDD(int requestCode, int resultCode,
			Intent resultdata) {

	}

	public void getJson(String url, boolean showLoading) {
	}

	public void OnGetJsonMessage() {
		OnGetJsonMessage(null);
	}

	public void OnGetJsonMessage(CommonBeanResult<HashMap> rs) {
	}

	/**
	 * Twelve hours in milliseconds: 12*60*60*1000 = 43,200,000.
	 */
	public double cache_period = 12 * 60 * 60 * 1000d;

	public double getCache_period() {
		return cache_period;
	}

	public void setCache_period(double cache_period) {
		this.cache_period = cache_period;
	}

	public boolean isNeedclearbmp() {
		return needclearbmp;
	}

	public void setNeedclearbmp(boolean needclearbmp) {
		this.needclearbmp = needclearbmp;
	}

	public String json;

	/**
	 * Intent extra key that holds the launching screen's name; a field initializer, so it is set
	 * before onCreate reads it.
	 */
	private String CLASS_NAME = "pre_class_name";
	public String pre_className;

	public int readHistWord = 0;

	/**
	 * MyTextWatcher saves typed addresses only while this is false.
	 */
	public boolean isCreateClazz = true;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The search key opens the search screen when enabled, and default key handling still
		// follows.
		if (needsearch && keyCode == KeyEvent.KEYCODE_SEARCH) {
			toSearch();
		}
		switch(keyCode)
		  {
		  /* 回退键 */
	case KeyEvent.KEYCODE_BACK:
		// On back, this screen's own name is reported to ClassIndex before the default handling
		// finishes it.
		String ln = null;
		if (classNameReal == null) {
			ln = DdUtil.getClassName(this);
		} else {
			ln = classNameReal;
		}
		ClassIndex.getIndex(ln);
	      
	          break;
		    }
		return super.onKeyDown(keyCode, event);
	}

	public void toSearch() {
		
		// List screens get the no-data message before searching starts.
		if(this instanceof PageingListViewActivity){
			((PageingListViewActivity) BaseActivity.this).setNoDatMsg(Preferences.noDataMsg);//搜索不显示空背景
		}
		// Request code 99 is passed here, but onActivityResult starts its search by checking the
		// result code for 99.
		if (needsearch && stype != null) {
			Intent intent = new Intent(this, SearchUtilActivity.class);

			intent.putExtra("stype", stype);
			startActivityForResult(intent, 99);
		}

	}

	/**
	 * Highlights the chosen tab's button and gives the other two buttons click listeners. The
	 * layout must contain bus_but, auto_but and car_but. For example, TEXI highlights the taxi
	 * button and wires the bus and car buttons.
	 */
	public void changebut(int tab) {
		this.istabAct = true;
		this.currenttab = tab;
		busBut = (ImageButton) findViewById(R.id.bus_but);
		texiBut = (ImageButton) findViewById(R.id.auto_but);
		carBut = (ImageButton) findViewById(R.id.car_but);
		switch (tab) {
		case BUS:
			busBut.setBackgroundResource(R.drawable.route_tab_bus11);
			break;
		case TEXI:
			texiBut.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.route_tab_taxi11));
			break;
		case CAR:
			carBut.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.route_tab_car11));
			break;

		}
		if (tab != BUS) {
			busBut.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A listener does nothing when this screen is already the target class.
					if (!(BaseActivity.this instanceof RouteSearchAct)) {
						changestate();
						Intent intent = new Intent(BaseActivity.this,
								RouteSearchAct.class);
						if (!needback) {
							intent.putExtra("needbackmainpage", false);
							intent.putExtra("title", getIntent()
									.getStringExtra("title"));
							finish();
						}
						startActivity(intent);
					}

				}
			});
		}
		if (tab != TEXI) {
			texiBut.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!(BaseActivity.this instanceof TexiActivity)) {
						changestate();
						Intent intent = new Intent(BaseActivity.this,
								TexiActivity.class);
						if (!needback) {
							intent.putExtra("needbackmainpage", false);
							intent.putExtra("title", getIntent()
									.getStringExtra("title"));
							finish();
						}
						startActivity(intent);
					}
				}
			});
		}
		if (tab != CAR) {
			carBut.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!(BaseActivity.this instanceof CarActivity)) {
						changestate();
						Intent intent = new Intent(BaseActivity.this,
								CarActivity.class);
						if (!needback) {
							intent.putExtra("needbackmainpage", false);
							intent.putExtra("title", getIntent()
									.getStringExtra("title"));
							finish();
						}
						startActivity(intent);
					}
				}
			});
		}
		readHistWord = 1;

	}

	/**
	 * Applies to the current tab's button the drawable that changebut gave it, before moving to
	 * another tab.
	 */
	public void changestate() {

		switch (currenttab) {
		case BUS:
			busBut.setBackgroundResource(R.drawable.route_tab_bus11);
			break;
		case TEXI:
			texiBut.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.route_tab_taxi11));
			break;
		case CAR:
			carBut.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.route_tab_car11));
			break;

		}
	}

	/**
	 * 设置临时变量地址
	 */
	public String setTempAdd(Context mthis, EditText mStartEditText,
			EditText mEndEditText) {

		// Fills both fields from saved preferences, defaulting to empty, and returns the saved
		// start address.
		final String tempStartAdd = DdUtil.readPreferences(mthis,
				"application_startAdd", "");
		final String tempEndAdd = DdUtil.readPreferences(mthis,
				"application_stopAdd", "");
		mStartEditText.setText(tempStartAdd);
		mEndEditText.setText(tempEndAdd);
		return tempStartAdd;
	}

	/**
	 * Clears the end field and returns the saved end address without showing it.
	 */
	public String setTempAdd2(Context mthis, EditText mStartEditText,
			EditText mEndEditText) {

		final String tempEndAdd = DdUtil.readPreferences(mthis,
				"application_stopAdd", "");
		mEndEditText.setText("");
		return tempEndAdd;
	}

	/**
	 * 是否返回到首页
	 * 
	 * @param needback
	 */
	public void setNeedbackMainPage(boolean needback) {
		this.needback = needback;
	}

	/**
	 * 交换起始地监听
	 */
	public class TrffcheckListener implements View.OnClickListener {

		EditText mStartEditText;
		EditText mEndEditText;

		public TrffcheckListener(EditText mStartEditText, EditText mEndEditText) {
			this.mStartEditText = mStartEditText;
			this.mEndEditText = mEndEditText;
		}

		@Override
		public void onClick(View arg0) {
			String tS = mStartEditText.getText() != null ? mStartEditText
					.getText().toString() : "";
			String s = mEndEditText.getText() != null ? mEndEditText.getText()
					.toString() : "";
			mStartEditText.setText(s);
			mEndEditText.setText(tS);
		}

	}

	/**
	 * msg "start" or "end" picks which field and preference key to save; any other value saves
	 * nothing.
	 */
	public class MyTextWatcher implements TextWatcher {

		Context context;
		String msg;
		EditText mStartEditText;
		EditText mEndEditText;

		public MyTextWatcher(Context context, String msg,
				EditText mStartEditText, EditText mEndEditText) {
			this.context = context;
			this.msg = msg;
			this.mStartEditText = mStartEditText;
			this.mEndEditText = mEndEditText;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Text set while isCreateClazz is true, for instance by setTempAdd, is not written
			// back to preferences.
			if (isCreateClazz == false) {
				if ("start".equals(msg)) {
					String tempStart = mStartEditText.getText().toString();
					DdUtil.writePreferences(context,
							"application_startAdd", tempStart);
				} else if ("end".equals(msg)) {
					String tempEnd = mEndEditText.getText().toString();
					DdUtil.writePreferences(context,
							"application_stopAdd", tempEnd);
				}
			}
		}

	}

	/**
	 * 从map中获取值
	 * 
	 * @param item
	 * @param key
	 * @return
	 */
	public String getJsonData(Map item, String key) {
		return DdUtil.getJsonData(item, key);
	}

	/**
	 * Tab codes used by changebut and changestate.
	 */
	public static final int BUS = 1;
	public static final int TEXI = 2;
	public static final int CAR = 3;
}
