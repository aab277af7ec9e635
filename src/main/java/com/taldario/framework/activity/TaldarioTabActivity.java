/*
 * Base tab-host activity that sets up shared state in onCreate and passes navigation data between
 * screens. Before super.onCreate it reads the previous screen's name from an intent extra, fetches
 * the primary key if missing and sets up bitmap tracking. After it, it sends the user to
 * LogoActivity when the app state is missing and the class is not allowed to start on its own.
 * Every outgoing startActivity call tags the intent with this screen's name. Subclasses fill in
 * empty hooks and may turn on location display, search suggestions and analytics paging, which run
 * through onResume and onPause.
 */
package com.taldario.framework.activity;

import android.app.Activity;
import android.app.SearchManager;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.HandlerThread;
import android.provider.SearchRecentSuggestions;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldario.android.compatible.LogoActivity;
import com.taldario.android.locationa.LocationHandler;
import com.taldario.android.locationa.MyLocation;
import com.taldario.android.locationa.OnGetLocationListener;
import com.taldario.android.locationa.OnGetRealAddressListener;
import com.taldario.ddlife.Preferences;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.util.AndroidUtil;
import com.taldario.ddlife.util.IdownloadAsyncCallBack;
import com.taldario.ddlife.util.lifeUtil;
import com.taldario.framework.analytics.ClassIndex;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.StrUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class TaldarioTabActivity extends TabActivity {

	public final TaldarioTabActivity mthis = this;
	public int hasMethod = 0;
	public boolean needLoactioninit = false;
	public LocationHandler handler = null;
	public boolean needsearch = false;
	/**
	 * When true, downloaded bitmaps are tracked and then recycled in onDestroy.
	 */
	private boolean needclearbmp = true;
	public IdownloadAsyncCallBack bmpAsyncCallBack;;
	/**
	 * Weak references let bitmaps be collected early while still being reachable for recycling.
	 */
	public ArrayList<WeakReference<Bitmap>> bmpDowns;
	public String json;
	HandlerThread localHandlerThread;
	public boolean isLocationRefresh = false;
	protected TextView txt_location;
	public double cache_period = 8.64E07;
	private String act_index;
	private String classNameReal;
	String pre_className;
	/**
	 * Extra key under which addClassNameToIntent writes, and onCreate reads, the sending screen's
	 * name.
	 */
	private String CLASS_NAME = "pre_class_name";

	SearchRecentSuggestions suggestions;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		pre_className = getIntent().getStringExtra(CLASS_NAME);
		// A missing extra becomes an empty string, so the ClassIndex call never gets null.
		if (pre_className == null)
			pre_className = "";
		ClassIndex.getIndex(mthis.pre_className);
		if (Preferences.PRIMARYKEY == null
				|| "null".equals(Preferences.PRIMARYKEY)) {
			AndroidUtil.getPrimaryKey(this);
		}

		// Records each non-null bitmap delivered to image views while needclearbmp is on, creating
		// the list on first use.
		this.bmpAsyncCallBack = new IdownloadAsyncCallBack() {
			@Override
			public void getCallBackImage(Bitmap bmp, ImageView imageView) {
				if (needclearbmp) {
					if (bmpDowns == null) {
						bmpDowns = new ArrayList<WeakReference<Bitmap>>();
					}
					if (bmp != null) {
						bmpDowns.add(new WeakReference<Bitmap>(bmp));
					}
				}
			}
		};

		// Suggestions are created only if needsearch was already true at this point, so subclasses
		// must call needsearch() before this base onCreate runs.
		if (needsearch) {
			suggestions = new SearchRecentSuggestions(this,
					"com.taldario.framework.search.CommonRecentSuggestionsProvider",
					1);
		}

		super.onCreate(savedInstanceState);
		String clname = this.getClass().getName();
		boolean canfinish = true;
		// A null activity set is taken to mean startup was skipped; only classes listed in
		// CanStartActivitys may continue, and any other class opens LogoActivity and finishes.
		if (DdUtil.actset == null) {
			for (String canString : lifeUtil.CanStartActivitys) {
				if (canString.equals(clname)) {
					canfinish = false;
					break;
				}
			}
			if (canfinish) {
				Intent it = new Intent(this, LogoActivity.class);
				startActivity(it);
				finish();
			}
		}

		// Registration and the network check still run after the redirect above.
		DdUtil.addActivity(this);
		DdUtil.CheckNetwork(this);
	}

	public String getClassNameReal() {
		return classNameReal;
	}

	public void setClassNameReal(int num) {
		classNameReal = DdUtil.getClassName(this) + num;
	}

	public String getAct_index() {
		return act_index;
	}

	public void setAct_index(String act_index) {
		this.act_index = act_index;
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		this.addClassNameToIntent(intent);
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	public void startActivity(Intent intent) {
		this.addClassNameToIntent(intent);
		super.startActivity(intent);
	}

	private void addClassNameToIntent(Intent intent) {

		String ln = "";
		// A name set by setClassNameReal (class name plus a number) takes priority over the plain
		// class name.
		if (classNameReal == null)
			ln = DdUtil.getClassName(this);
		else
			ln = classNameReal;
		intent.putExtra(CLASS_NAME, ln);
	}


	@Override
	protected void onDestroy() {
		try {
			// Only bitmaps still reachable and not yet recycled are recycled. Exceptions are
			// caught so super.onDestroy always runs.
			if (needclearbmp && bmpDowns != null && bmpDowns.size() > 0) {
				for (WeakReference<Bitmap> bmp : bmpDowns) {
					if (bmp.get() != null && !bmp.get().isRecycled()) {
						bmp.get().recycle();
					}
				}
				bmpDowns.clear();
				bmpDowns = null;
				System.gc();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	protected void needLoactioninit() {
		// Defaults to requesting the city id.
		needLoactioninit(true);
	}
	
	protected void needLoactioninit(boolean isNeedCityId) {
		needLoactioninit = true;
		// The handler is created once and reused, and locating is started only when it is not
		// already running.
		if (handler == null) {
			handler = LocationHandler.instance(this, isNeedCityId);
		}
		if (!handler.islocation)
			handler.doLocation();
	}

	protected void needsearch() {
		needsearch = true;
	}

	/**
	 * Both listeners write to txt_location, which a subclass must have set before a location
	 * arrives.
	 */
	protected void needShowLocalAddr(final Activity mthis) {
		if (handler == null) {
			handler = LocationHandler.instance(this);
		}
		handler.setOnGetRealAddressListener(new OnGetRealAddressListener() {
			@Override
			public void onGetRealAddress(MyLocation loc) {
				if (!(StrUtil.isNullOrEmpty(loc.getRealAddress()))
						&& loc.getRealAddress() != null) {

					String addr = loc.getRealAddress();
					// An address containing "定位中" shows the fixed placeholder text instead.
					if (addr != null && addr.indexOf("定位中") >= 0) {
						txt_location.setText("定位中．．．");
					} else {
						txt_location.setText(addr + "");
					}

					// The flag is cleared before reloadandInti, so one refresh request triggers a
					// single reload.
					if (isLocationRefresh) {
						isLocationRefresh = false;
						reloadandInti();
					}
				}
			}
		});
		handler.setOnGetLocationListener(new OnGetLocationListener() {

			@Override
			public void onGetLocation(MyLocation loc) {
				double dis = DdUtil.calcDistanceBeforeLast(handler);
				// Coordinates are shown only when calcDistanceBeforeLast returns more than 1000.
				if (dis > 1000) {
					String[] xy = DdUtil.getXy(mthis);
					// Each coordinate is cut to two decimals, so "116.40739" becomes "116.40".
					if (xy[0].length() > (xy[0].indexOf(".") + 3)) {
						xy[0] = xy[0].substring(0, xy[0].indexOf(".") + 3);
					}
					if (xy[1].length() > (xy[1].indexOf(".") + 3)) {
						xy[1] = xy[1].substring(0, xy[1].indexOf(".") + 3);
					}
					txt_location.setText(xy[0] + ',' + xy[1]);
					if (isLocationRefresh) {
						isLocationRefresh = false;
						reloadandInti();
					}
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		DdUtil.initUsuBackBtn(this);
		MobclickAgent.onPageStart("ddlife");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ddlife");
		MobclickAgent.onPause(this);
	}

	/**
	 * Empty hook that the location listeners call when isLocationRefresh is set.
	 */
	public void reloadandInti() {
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The subclass hook runs before the framework's own handling.
		this.onActivityResultDD(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void onActivityResultDD(int requestCode, int resultCode, Intent data) {
	}

	public void getJson(String path, boolean isDistrict) {
	};

	public void OnGetJsonMessage() {
		OnGetJsonMessage(null);
	}

	public void OnGetJsonMessage(CommonBeanResult<HashMap> reult) {

	}

	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent makes later getIntent calls return this intent rather than the one that
		// started the activity.
		setIntent(intent);
		handleIntent(intent);
	}

	public void handleIntent(Intent intent) {
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			// The query is saved to recent suggestions before the subclass searches; this uses the
			// suggestions object that onCreate created only when needsearch was set.
			suggestions.saveRecentQuery(query, null);
			doMySearch(query);
		}
	}

	protected void doMySearch(String query) {
	}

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

}
