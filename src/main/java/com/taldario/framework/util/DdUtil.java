/*
 * Shared static helpers for the app's activities, grouped by the section markers: preferences,
 * city and location, JSON and background requests, dialogs and title bars, login and sharing,
 * files and bitmaps, and versions. Static fields hold process-wide state that several helpers
 * share. actset tracks open pages for exit, currentCityId caches the last city read, and
 * iLoginCallBack and tenLoginActivity carry state across login screens. filecount and delcount
 * link getcount to the progress shown by delAllFile. Network results go through DdutilAsyncTask,
 * which parses them in the background and calls ICommonAsyCallBack or ICustomerAsyCB on the main
 * thread.
 */
package com.taldario.framework.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renren.api.connect.android.Renren;
import com.taldario.android.compatible.R;
import com.taldario.android.locationa.LocationHandler;
import com.taldario.android.locationa.MyLocation;
import com.taldario.ddlife.Preferences;
import com.taldario.ddlife.activity.BbsStreetActivity;
import com.taldario.ddlife.activity.TAInfoActivity;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.service.DDService;
import com.taldario.ddlife.util.CityManager;
import com.taldario.ddlife.util.ICommonAsyCallBack;
import com.taldario.ddlife.util.ICustomerAsyCB;
import com.taldario.ddlife.util.ILoginCallBack;
import com.taldario.ddlife.util.IdownloadAsyncCallBack;
import com.taldario.framework.activity.BaseActivity;
import com.taldario.framework.activity.WebViewActivty;
import com.taldario.framework.image.ImageDownloader;
import com.taldario.framework.net.NetUtil;
import com.taldario.framework.weibo.OAuth;
import com.taldario.framework.weibo.PostRenrenAsyncTask;
import com.taldario.framework.weibo.PostSinaAsyncTask;
import com.taldario.framework.weibo.PostTencentAsyncTask;
import com.taldario.framework.weibo.Token;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

import weibo4android.Weibo;
import weibo4android.WeiboException;
import weibo4android.http.AccessToken;

/**
 * 通用工具类：偏好设置、城市与位置、网络与JSON、对话框与标题栏、用户登录、文件与图片、版本信息。
 */
public class DdUtil {
	private static final String TAG = "DdUtil";

	/** 已打开的页面；为 null 时 BaseActivity 把页面送回 LogoActivity，由 initApp 创建 */
	public static List<Activity> actset;
	/** 屏幕，由 setHeightWidth 记下 */
	public static Display display;
	/**
	 * Shared instances: every caller gets the same object, so changing one affects every view that
	 * uses it.
	 */
	public static LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
	public static LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	public static boolean finished = false;
	/** delAllFile 只在为 true 时继续删除 */
	public static boolean isdel = false;

	/** 当前城市号，getCurrentCityId 每次读取时更新 */
	public static String currentCityId;

	/** 登录成功后 UserLoginActivity 回调 */
	public static ILoginCallBack iLoginCallBack;

	/** 发起腾讯微博授权的页面，授权页返回后勾选其同步框 */
	public static Activity tenLoginActivity;
	/** 新浪微博短信注册的号码与内容(内容由首页接口下发) */
	public static String sinaloginNumber = "";
	public static String sinaloginContent = "";

	public static String appversionStr = "";
	public static int appversion;
	public static int versionCode;
	/** 城市数据未下载时上报的数据版本 */
	public static String dataVersionStr = "0.0.0";

	/**
	 * Read once at class load from external storage. The camera and camera/tuya directories sit
	 * under it.
	 */
	public static final String SIGNUPFILEPATH = Environment.getExternalStorageDirectory().getPath()
			+ "/taldario/signup/";
	public static final String SIGNUPFILEPATH_CAMERA = SIGNUPFILEPATH + "camera/";
	public static final String SIGNUPFILEPATH_CAMERA_TUYA = SIGNUPFILEPATH_CAMERA + "tuya/";

	/**
	 * Created lazily by getObjectMapper, separate from JsonHelper's mapper but configured the same
	 * way.
	 */
	private static ObjectMapper objectMapper;
	private static Renren renren;
	/**
	 * Set by getcount and advanced by delAllFile to work out the percentage deleted.
	 */
	private static int filecount;
	private static int delcount;
	/**
	 * Longitude then latitude from the previous calcDistanceBeforeLast call that had a location;
	 * null before that.
	 */
	private static double[] lastCalcXy;

	public interface IsystemDialog {
		void systemDialoga();
	}

	// ---------------------------------------- 偏好设置 ----------------------------------------

	public static SharedPreferences getPreferences(Context context) {
		// A null context gives null. The read helpers then return their default, but the write
		// helpers need a real context because they call edit on the result.
		if (context == null) {
			return null;
		}
		return context.getSharedPreferences(Preferences.SHAREDPREFERENCDSNAME, Context.MODE_PRIVATE);
	}

	public static String readPreferences(Context context, String key) {
		return readPreferences(context, key, "");
	}

	public static String readPreferences(Context context, String key, String defValue) {
		SharedPreferences preferences = getPreferences(context);
		return preferences == null ? defValue : preferences.getString(key, defValue);
	}

	public static int readPreferencesInt(Context context, String key, int defValue) {
		SharedPreferences preferences = getPreferences(context);
		return preferences == null ? defValue : preferences.getInt(key, defValue);
	}

	public static boolean readPreferencesBoolean(Context context, String key, boolean defValue) {
		SharedPreferences preferences = getPreferences(context);
		return preferences == null ? defValue : preferences.getBoolean(key, defValue);
	}

	public static boolean writePreferences(Context context, String key, String value) {
		// commit writes synchronously and returns whether the write succeeded.
		return getPreferences(context).edit().putString(key, value).commit();
	}

	public static boolean writePreferences(Context context, String key, boolean value) {
		return getPreferences(context).edit().putBoolean(key, value).commit();
	}

	public static boolean writePreferencesInt(Context context, String key, int value) {
		return getPreferences(context).edit().putInt(key, value).commit();
	}

	// ---------------------------------------- 城市与位置 ----------------------------------------

	/** 当前选择的城市号，未选择时为上海(21) */
	public static String getCurrentCityId(Context context) {
		// Side effect: every read also refreshes the static currentCityId.
		currentCityId = String.valueOf(readPreferencesInt(context, Preferences.CURRENTCITYID, Preferences.MAPID_SH));
		return currentCityId;
	}

	public static void setCurrentCityId(Context context, int cityId) {
		writePreferencesInt(context, Preferences.CURRENTCITYID, cityId);
		// The name is looked up now and stored for getCurrentCityName. If the city list cannot be
		// read, an empty name is stored.
		writePreferences(context, Preferences.CURRENTCITYNAME, getCityName(context, cityId, ""));
		currentCityId = String.valueOf(cityId);
	}

	public static String getCurrentCityName(Context context) {
		String name = readPreferences(context, Preferences.CURRENTCITYNAME, "");
		// An empty stored name triggers a fresh lookup, which can still be empty. The parse is
		// safe because the id always comes from an int.
		if (name.length() == 0) {
			name = getCityName(context, Integer.parseInt(getCurrentCityId(context)), "");
		}
		return name;
	}

	/** 定位到的城市号，"-1" 或 "0" 表示尚未知道 */
	public static String getLocationCityId(Context context) {
		return String.valueOf(readPreferencesInt(context, Preferences.LOCALCITYID, -1));
	}

	public static String getLocationCityName(Context context) {
		// The placeholder is used only when the CityManager lookup throws.
		return getCityName(context, Integer.parseInt(getLocationCityId(context)), "定位中");
	}

	/** 城市号对应的城市名；城市列表还没有下载时为 defName */
	private static String getCityName(Context context, int cityId, String defName) {
		try {
			return new CityManager(context).getCityNameByNO(cityId);
		} catch (Exception e) {
			e.printStackTrace();
			return defName;
		}
	}

	public static boolean equalCity(Context context) {
		// Compares the string forms of two ints, so -1 (not located) matches only a current city
		// of -1.
		return getLocationCityId(context).equals(getCurrentCityId(context));
	}

	private static SharedPreferences getLocationPreferences(Context context) {
		return context.getSharedPreferences(LocationHandler.SHAREDPREFERENCDSNAME, 0);
	}

	/**
	 * 最近一次定位的坐标 {x=经度, y=纬度}，取 LocationHandler 保存的 chinax/chinay；没有定位时为 "0"
	 */
	public static String[] getXy(Context context) {
		SharedPreferences preferences = getLocationPreferences(context);
		return new String[] { knownCoord(preferences.getString(LocationHandler.CHINAXNAME, null)),
				knownCoord(preferences.getString(LocationHandler.CHINAYNAME, null)) };
	}

	private static String knownCoord(String value) {
		try {
			// Keeps the stored value only when it parses to a positive number. Missing,
			// unparsable, zero or negative values all become "0"; for example, "-1.5" gives "0".
			if (value != null && Double.parseDouble(value) > 0) {
				return value;
			}
		} catch (NumberFormatException e) {
		}
		return "0";
	}

	public static String getLocaladdrname(Context context) {
		return getLocationPreferences(context).getString(LocationHandler.LOCALADDRNAME, "定位中...");
	}

	/**
	 * 最新定位点与上次计算时的定位点之间的距离(米)；第一次计算时返回 Double.MAX_VALUE
	 */
	public static double calcDistanceBeforeLast(LocationHandler handler) {
		// Without a location this returns 0 and leaves lastCalcXy unchanged.
		MyLocation location = handler.getLastestLocation();
		if (location == null) {
			return 0;
		}
		double[] xy = new double[] { location.getLongitude(), location.getLatitude() };
		// Stays at Double.MAX_VALUE on the first call that has a location.
		double distance = Double.MAX_VALUE;
		if (lastCalcXy != null) {
			float[] results = new float[1];
			// distanceBetween takes latitude first, hence index 1 before 0. The distance in meters
			// comes back in results[0].
			Location.distanceBetween(lastCalcXy[1], lastCalcXy[0], xy[1], xy[0], results);
			distance = results[0];
		}
		// The stored point moves on every call, so each result measures from the previous call,
		// not from a fixed origin.
		lastCalcXy = xy;
		return distance;
	}

	// ---------------------------------------- 网络与JSON ----------------------------------------

	private static synchronized ObjectMapper getObjectMapper() {
		// The method is synchronized, so concurrent first calls from background tasks share one
		// mapper.
		if (objectMapper == null) {
			objectMapper = new ObjectMapper();
			objectMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		}
		return objectMapper;
	}

	/** 解析JSON，失败时返回 null */
	public static <T> T fromJson(String json, TypeReference<?> typeReference) {
		return fromJson(json, typeReference, false);
	}

	/**
	 * 解析JSON，失败时返回 null
	 * @param logError 为 true 时记录解析失败的原因
	 */
	@SuppressWarnings("unchecked")
	public static <T> T fromJson(String json, TypeReference<?> typeReference, boolean logError) {
		// Null or empty input returns null without calling Jackson, and every parse error also
		// ends as null.
		if (json == null || json.length() == 0) {
			return null;
		}
		try {
			// The cast is unchecked. If the caller's T does not match the TypeReference, a
			// ClassCastException shows up at the caller.
			return (T) getObjectMapper().readValue(json, typeReference);
		} catch (Exception e) {
			if (logError) {
				Log.w(TAG, "JSON解析失败:" + e.getMessage());
			}
			return null;
		}
	}

	public static CommonBeanResult parseToCommonBean(String json) {
		// The anonymous subclass keeps the generic type CommonBeanResult<HashMap> available to
		// Jackson at runtime.
		return fromJson(json, new TypeReference<CommonBeanResult<HashMap>>() {
		});
	}

	/**
	 * 后台请求 url，在主线程回调
	 * @param loadingType 0 不显示等待，1 页面有 loading_net 区域时显示在该区域，其余显示等待框
	 */
	public static void getjson(String url, Context context, int loadingType, ICommonAsyCallBack iCommonAsyCallBack) {
		getjson(url, context, loadingType, false, iCommonAsyCallBack);
	}

	/**
	 * @param isPost 为 true 时 url 中 ? 后的参数以表单 POST 提交
	 */
	public static void getjson(String url, Context context, int loadingType, boolean isPost,
			ICommonAsyCallBack iCommonAsyCallBack) {
		// Any loadingType other than 0 turns the loading display on. The task then uses
		// loadingType to choose between the page area and a dialog.
		DdutilAsyncTask task = new DdutilAsyncTask(url, loadingType != 0, iCommonAsyCallBack, context);
		task.loadingType = loadingType;
		task.isPost = isPost;
		task.execute();
	}

	public static void userCommonAsyncTask(String url, boolean showLoading, ICommonAsyCallBack iCommonAsyCallBack,
			Context context) {
		new DdutilAsyncTask(url, showLoading, iCommonAsyCallBack, context).execute();
	}

	/** 把 a=1&b=2 形式的参数串转成 POST 表单参数，%XX 按 UTF-8 解码 */
	public static List<NameValuePair> getNameValuePairList(String query) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		if (query == null) {
			return list;
		}
		// Empty segments from "&&" or a trailing '&' are skipped. A pair without '=' gets an empty
		// value, and only the first '=' splits: "a=b=c" gives name a and value "b=c".
		for (String pair : query.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int i = pair.indexOf('=');
			if (i < 0) {
				list.add(new BasicNameValuePair(Uri.decode(pair), ""));
			} else {
				list.add(new BasicNameValuePair(Uri.decode(pair.substring(0, i)), Uri.decode(pair.substring(i + 1))));
			}
		}
		return list;
	}

	/**
	 * 从map中获取值：没有该键或值为 null 时为 ""，其余取 toString 并去掉首尾空白。item 不能为 null
	 */
	public static String getJsonData(Map item, String key) {
		return item.get(key) != null ? item.get(key).toString().trim() : "";
	}

	/** 网络是否可用；不可用时在页面上提示 */
	public static boolean CheckNetwork(Context context) {
		boolean connected = checkNetworkState(context);
		// The tip is shown only when the context is an Activity; the result is returned either
		// way.
		if (!connected && context instanceof Activity) {
			showTip(context, Preferences.CONNECTIONEXCEPTIONALERTMSG);
		}
		return connected;
	}

	public static boolean checkNetworkState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network, or one that is not connected yet, counts as offline.
		return info != null && info.isConnected();
	}

	public static boolean isAirplaneModeOn(Context context) {
		return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
	}

	/** 本机IPv4地址，没有时为 "" */
	public static String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> addrs = intf.getInetAddresses(); addrs.hasMoreElements();) {
					InetAddress address = addrs.nextElement();
					// Four address bytes means IPv4. The first non-loopback one is returned, in
					// the order the interfaces are listed.
					if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String getLocalMacAddress(Context context) {
		try {
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			String mac = wifi.getConnectionInfo().getMacAddress();
			return mac == null ? "" : mac;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 检查新版本。版本接口返回 infoMap: version(最新版本号)、url(安装包地址)、content(更新说明)；
	 * 比本机版本新时提示下载
	 * @param manual 用户主动检查：显示等待，并提示已是最新版本或网络失败
	 */
	public static void checkAppUpdate(final Activity mthis, final boolean manual, String url) {
		// showLoading follows manual, so automatic checks run without a loading display.
		new DdutilAsyncTask(url, manual, new ICommonAsyCallBack() {
			@Override
			public void OnGetJson(String json, CommonBeanResult rs) {
				if (rs == null || rs.getInfoMap() == null) {
					if (manual) {
						showTip(mthis, Preferences.CONNECTIONEXCEPTIONALERTMSG);
					}
					return;
				}
				final String version = getNoNullString(rs.getInfoMap().get("version"));
				final String apkUrl = getNoNullString(rs.getInfoMap().get("url"));
				// Stops when there is no download URL or the server version is not newer. Example:
				// server 2.4.10 against installed 2.4.9 compares 10 > 9 and goes on to the dialog.
				if (apkUrl.length() == 0 || compareVersion(version, getVersionName(mthis)) <= 0) {
					if (manual) {
						showTip(mthis, "当前已是最新版本");
					}
					return;
				}
				new AlertDialog.Builder(mthis).setTitle("发现新版本 V" + version)
						.setMessage(getNoNullString(rs.getInfoMap().get("content")))
						.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// If appDownload reports a download in progress, only a tip is
								// shown and no second download starts.
								if (appDownload.isDonwloading) {
									showTip(mthis, "新版本正在下载中");
								} else {
									appDownload.startDown(apkUrl, "V" + version, mthis);
								}
							}
						}).setNegativeButton("以后再说", null).show();
			}
		}, mthis).execute();
	}

	/** 按点分段比较版本号，如 2.4.10 大于 2.4.9 */
	private static int compareVersion(String a, String b) {
		// Splits on a literal dot, and missing segments count as 0, so "2.4" equals "2.4.0".
		String[] as = a.split("\\.");
		String[] bs = b.split("\\.");
		for (int i = 0; i < Math.max(as.length, bs.length); i++) {
			int x = i < as.length ? parseIntOrZero(as[i]) : 0;
			int y = i < bs.length ? parseIntOrZero(bs[i]) : 0;
			if (x != y) {
				return x < y ? -1 : 1;
			}
		}
		return 0;
	}

	private static int parseIntOrZero(String s) {
		try {
			// Non-digits are removed first: "10b" gives 10, and "beta" leaves "", which fails to
			// parse and gives 0. A number too large for int also gives 0.
			return Integer.parseInt(s.replaceAll("[^0-9]", ""));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 后台读取 url 并解析成 CommonBeanResult，再在主线程回调 (json, rs)；读取或解析失败时 rs 为 null
	 */
	public static class DdutilAsyncTask extends AsyncTask<String, Void, String> {
		String url;
		boolean showLoading;
		/**
		 * Which callback is set depends on the constructor used; onPostExecute calls each one that
		 * is non-null.
		 */
		ICommonAsyCallBack iCommonAsyCallBack;
		ICustomerAsyCB iCustomerAsyCB;
		Context context;
		/**
		 * Passed back unchanged to ICustomerAsyCB.
		 */
		Object extra;
		/** 1 时优先使用页面的 loading_net 区域 */
		int loadingType = 2;
		boolean isPost;
		/**
		 * Set in doInBackground and read in onPostExecute; AsyncTask makes the background write
		 * visible on the main thread.
		 */
		CommonBeanResult rs;
		private ProgressDialog progressDialog;
		private View loadingView;

		public DdutilAsyncTask(String url, boolean showLoading, ICommonAsyCallBack iCommonAsyCallBack, Context context) {
			this.url = url;
			this.showLoading = showLoading;
			this.iCommonAsyCallBack = iCommonAsyCallBack;
			this.context = context;
		}

		public DdutilAsyncTask(String url, boolean showLoading, ICustomerAsyCB iCustomerAsyCB, Context context,
				Object extra) {
			this.url = url;
			this.showLoading = showLoading;
			this.iCustomerAsyCB = iCustomerAsyCB;
			this.context = context;
			this.extra = extra;
		}

		@Override
		protected void onPreExecute() {
			// No loading UI for a plain Context or a finishing Activity, because a dialog needs a
			// live window.
			if (!showLoading || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
				return;
			}
			Activity activity = (Activity) context;
			// The default loadingType of 2, and pages without a loading_net view, both fall back
			// to a progress dialog.
			if (loadingType == 1 && activity.findViewById(R.id.loading_net) != null) {
				loadingView = activity.findViewById(R.id.loading_net);
				loadingView.setVisibility(View.VISIBLE);
			} else {
				progressDialog = new ProgressDialog(activity);
				progressDialog.setMessage(Preferences.LOADINGMSG);
				// Dismissing the dialog is reported to this task through the listener, which
				// onPostExecute removes before its own dismiss.
				progressDialog.setOnDismissListener(new DdutilAsyncTaskDismissListener(this));
				progressDialog.show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String json;
			try {
				// With isPost and a '?', the query becomes decoded form pairs. With isPost and no
				// '?', the URL is posted with an empty body. Otherwise one GET attempt is made.
				if (isPost && url.indexOf("?") >= 0) {
					json = NetUtil.getSourceByPOST(context, url.substring(0, url.indexOf("?")),
							getNameValuePairList(url.substring(url.indexOf("?") + 1)));
				} else if (isPost) {
					json = NetUtil.getSourceByPOST(context, url);
				} else {
					json = NetUtil.getSourceByGET(context, url);
				}
			} catch (Exception e) {
				e.printStackTrace();
				json = null;
			}
			// Parsed here, off the main thread. A null json gives a null rs, so callers get (null,
			// null) when the request fails.
			rs = fromJson(json, new CommonBeanResultTypeReference(this));
			return json;
		}

		@Override
		protected void onPostExecute(String json) {
			try {
				if (progressDialog != null) {
					// The listener is cleared first, so this dismiss does not reach
					// DdutilAsyncTaskDismissListener.
					progressDialog.setOnDismissListener(null);
					progressDialog.dismiss();
				}
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				// Errors while hiding the loading UI are only printed, so the callbacks below
				// still run.
				e.printStackTrace();
			}
			if (iCommonAsyCallBack != null) {
				iCommonAsyCallBack.OnGetJson(json, rs);
			}
			if (iCustomerAsyCB != null) {
				iCustomerAsyCB.OnGetJson(json, rs, extra);
			}
		}
	}

	// ---------------------------------------- 对话框、标题栏、屏幕 ----------------------------------------

	public static void showTip(final Context context, final String msg) {
		// A toast must be shown from the main looper. From any other thread it is posted there, so
		// this can be called from background work.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	public static void showDialog(Context context, String msg, DialogInterface.OnClickListener onOk) {
		new AlertDialog.Builder(context).setTitle("提示").setMessage(msg).setPositiveButton("确定", onOk).show();
	}

	public static void systemDialog(Context context, String msg) {
		systemDialog(context, "提示", msg, null);
	}

	public static void systemDialog(Context context, String title, String msg) {
		systemDialog(context, title, msg, null);
	}

	public static void systemDialog(Context context, String title, String msg, DialogInterface.OnClickListener onOk) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setPositiveButton("确定", onOk).show();
	}

	/** 确认框：点击确定时回调 */
	public static void systemDialog(Context context, String msg, final IsystemDialog isystemDialog) {
		// Only the OK button calls back; Cancel just closes the dialog.
		new AlertDialog.Builder(context).setTitle("提示").setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						isystemDialog.systemDialoga();
					}
				}).setNegativeButton("取消", null).show();
	}

	/** 选项列表 */
	public static void showOp(Context context, String[] items, String title, DialogInterface.OnClickListener onClick) {
		new AlertDialog.Builder(context).setTitle(title).setItems(items, onClick).show();
	}

	public static void setTitle(Activity mthis, String title, String butStr) {
		setTitle(mthis, title, butStr, null);
	}

	/**
	 * 设置顶部标题、右边按钮及返回按钮
	 */
	public static void setTitle(Activity mthis, String title, String butStr, View.OnClickListener onClickListener) {
		DDService.setHead(mthis, title, butStr, onClickListener);
	}

	/** 顶部右边按钮的点击事件 */
	public static void setTitleOnClick(Activity mthis, View.OnClickListener onClickListener) {
		View but = mthis.findViewById(R.id.g_head_top_but);
		if (but != null) {
			but.setOnClickListener(onClickListener);
		}
	}

	/** 通用标题栏：标题、返回按钮，右边搜索按钮默认隐藏 */
	public static void initUsuTitleBar(Activity mthis, String title) {
		TextView titleView = (TextView) mthis.findViewById(R.id.usu_titletx);
		if (titleView != null) {
			titleView.setText(title);
		}
		View search = mthis.findViewById(R.id.usu_search);
		if (search != null) {
			search.setVisibility(View.GONE);
		}
		initUsuBackBtn(mthis);
	}

	/** 返回按钮：与按下返回键相同 */
	public static void initUsuBackBtn(final Activity mthis) {
		View back = mthis.findViewById(R.id.usu_back);
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Sends both down and up events, so the page handles it the same way as a full
					// press of the back key.
					mthis.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
					mthis.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
				}
			});
		}
	}

	/** 只有标题的标题栏 */
	public static void initOnlyTitle(Activity mthis, String title) {
		TextView titleView = (TextView) mthis.findViewById(R.id.usu_titletx);
		if (titleView != null) {
			titleView.setText(title);
		}
		View back = mthis.findViewById(R.id.usu_back);
		if (back != null) {
			back.setVisibility(View.GONE);
		}
		View search = mthis.findViewById(R.id.usu_search);
		if (search != null) {
			search.setVisibility(View.GONE);
		}
	}

	/** 显示标题栏右边的搜索按钮，点击打开搜索 */
	public static void enableRightSearchBtn(final BaseActivity mthis) {
		View search = mthis.findViewById(R.id.usu_search);
		if (search != null) {
			search.setVisibility(View.VISIBLE);
			search.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mthis.toSearch();
				}
			});
		}
	}

	/** 页面打开时不弹出软键盘 */
	public static void hideInput(Activity mthis) {
		mthis.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/** 收起已弹出的软键盘 */
	public static void KeyboardOff(Activity mthis) {
		View focus = mthis.getCurrentFocus();
		InputMethodManager imm = (InputMethodManager) mthis.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Without a focused view there is no window token to hide from, so only the soft input
		// mode changes.
		if (focus != null && imm != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
		hideInput(mthis);
	}

	/**
	 * 字数提示：未超过 max 时为剩余字数，超过时为超出的字数并以红色显示
	 */
	public static String checkWordNum(Activity mthis, EditText editText, Editable s, int max, TextView tv) {
		// Example: max 140 and 150 chars gives left -10, so the text reports 10 over the limit in
		// red.
		int left = max - s.length();
		if (left < 0) {
			tv.setTextColor(Color.RED);
			return "已超出" + (-left) + "字";
		}
		tv.setTextColor(Color.GRAY);
		return "还可以输入" + left + "字";
	}

	/**
	 * 按屏幕宽度截短名称，使其在 lines 行内放下
	 * @param showPic 行内是否有图片
	 * @param numTip 名称后的标签图标个数
	 */
	public static String getPoiText(Activity mthis, String text, int lines, boolean showPic, int numTip) {
		if (text == null) {
			return "";
		}
		// Works in dp. The width loses 40 for margins, 80 for a picture and 20 per tag icon, and
		// each char counts as 16, with at least 4 chars a line. Example: 360 dp wide, with a
		// picture, 1 tag and 2 lines, gives room 220, 13 chars a line and max 26. A longer text
		// becomes 25 chars plus "...".
		float density = mthis.getResources().getDisplayMetrics().density;
		int widthDp = (int) (mthis.getResources().getDisplayMetrics().widthPixels / density);
		int room = widthDp - 40 - (showPic ? 80 : 0) - numTip * 20;
		int max = Math.max(room / 16, 4) * lines;
		if (text.length() > max) {
			return text.substring(0, max - 1) + "...";
		}
		return text;
	}

	/** 滚动到第 pos 个标签 */
	public static void scrollTo(final HorizontalScrollView scrollView, final int pos) {
		// Posted to the view's queue so tab positions are read after layout. A position out of
		// range, or a first child that is not a ViewGroup, does nothing.
		scrollView.post(new Runnable() {
			public void run() {
				if (scrollView.getChildCount() > 0 && scrollView.getChildAt(0) instanceof ViewGroup) {
					ViewGroup tabs = (ViewGroup) scrollView.getChildAt(0);
					if (pos >= 0 && pos < tabs.getChildCount()) {
						scrollView.smoothScrollTo(tabs.getChildAt(pos).getLeft(), 0);
					}
				}
			}
		});
	}

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 gives
		// 4.5 + 0.5 = 5, not 4.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 屏幕高度(像素) */
	public static int getHeight(Activity mthis) {
		return mthis.getWindowManager().getDefaultDisplay().getHeight();
	}

	public static void setHeightWidth(Activity mthis) {
		display = mthis.getWindowManager().getDefaultDisplay();
	}

	/**
	 * 渐入方式显示：在 duration 毫秒内由透明过渡到图片。不是 ImageView 的控件把图片设为背景
	 */
	public static void fadeInDisplay(View imageView, Bitmap bitmap, int duration) {
		// Starts from a transparent layer, so the view fades from empty to the bitmap. Views that
		// are not ImageViews get the drawable as their background.
		final TransitionDrawable td = new TransitionDrawable(new Drawable[] {
				new ColorDrawable(Color.TRANSPARENT),
				new BitmapDrawable(imageView.getResources(), bitmap) });
		if (imageView instanceof ImageView) {
			((ImageView) imageView).setImageDrawable(td);
		} else {
			imageView.setBackgroundDrawable(td);
		}
		td.startTransition(duration);
	}

	/** 类名(不含包名)，用于页面统计 */
	public static String getClassName(Object obj) {
		String name = obj.getClass().getName();
		// With no dot, lastIndexOf gives -1 and +1 keeps the whole name. Nested classes keep their
		// $ part.
		return name.substring(name.lastIndexOf('.') + 1);
	}

	public static void addActivity(Activity activity) {
		// Nothing is recorded before initApp creates the list, and the same page is not added
		// twice.
		if (actset != null && !actset.contains(activity)) {
			actset.add(activity);
		}
	}

	/** 关闭所有页面，退出程序 */
	public static void exit(Activity mthis) {
		if (actset != null) {
			// Loops over a copy, so the loop does not depend on actset staying unchanged while
			// pages finish.
			for (Activity activity : new ArrayList<Activity>(actset)) {
				activity.finish();
			}
			// After this, addActivity records nothing until initApp runs again.
			actset = null;
		}
		mthis.finish();
	}

	/** 确认后退出 */
	public static void isExit(final Activity mthis) {
		new AlertDialog.Builder(mthis).setTitle("提示").setMessage("确定要退出丁丁生活吗?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						exit(mthis);
					}
				}).setNegativeButton("取消", null).show();
	}

	/** 程序启动：记录页面，建立文件目录 */
	public static void initApp(Activity mthis) {
		if (actset == null) {
			// A LinkedList keeps pages in the order they opened, which is the order exit finishes
			// them.
			actset = new LinkedList<Activity>();
		}
		if (hasSdCard()) {
			// Creating the deepest directory also creates SIGNUPFILEPATH and its camera directory.
			new File(SIGNUPFILEPATH_CAMERA_TUYA).mkdirs();
		}
	}

	/** 是否第一次运行，读过之后即为 false */
	public static boolean isFirstRun(Context context) {
		// The default true means a missing key is a first run. The flag is cleared at once, so a
		// second call returns false.
		boolean first = readPreferencesBoolean(context, Preferences.ISFIRSTIN, true);
		if (first) {
			writePreferences(context, Preferences.ISFIRSTIN, false);
		}
		return first;
	}

	public static void log(String msg) {
		if (Preferences.DEBUG) {
			Log.i(TAG, String.valueOf(msg));
		}
	}

	// ---------------------------------------- 用户与登录 ----------------------------------------

	/** 当前用户id，未登录时为 "-1" */
	public static String getUserId(Activity mthis) {
		return BbsStreetActivity.getUserId(mthis);
	}

	public static String getUserName(Activity mthis) {
		return BbsStreetActivity.getUserName(mthis);
	}

	public static String getBbshead(Activity mthis) {
		return BbsStreetActivity.getBbshead(mthis);
	}

	/**
	 * 已登录时回调 OnLogin 并返回 true；否则记下回调，提示登录(登录成功后由 UserLoginActivity 回调)，返回 false
	 */
	public static boolean userLogin(Activity mthis, ILoginCallBack loginCallBack) {
		// When already logged in, the callback runs synchronously, before true is returned.
		if (DDService.userLogin(mthis)) {
			if (loginCallBack != null) {
				loginCallBack.OnLogin();
			}
			return true;
		}
		// Only one pending callback is kept. A later call replaces an earlier one, and a null
		// argument clears it.
		iLoginCallBack = loginCallBack;
		return false;
	}

	/** 新浪微博已授权时返回 true；否则弹出新浪登录框，返回 false */
	public static boolean sinaLogin(final Activity mthis) {
		// Counts as authorised only when both the token and its secret are non-empty.
		if (!"".equals(readPreferences(mthis, Preferences.SINA_ACCESSTOKEN))
				&& !"".equals(readPreferences(mthis, Preferences.SINA_ACCESSTOKENSECRET))) {
			return true;
		}
		View view = LayoutInflater.from(mthis).inflate(R.layout.loginsina, null);
		EditText username = (EditText) view.findViewById(R.id.username);
		EditText password = (EditText) view.findViewById(R.id.password);
		username.setText(readPreferences(mthis, "sina_username"));
		password.setText(readPreferences(mthis, "sina_password"));
		Button regsina = (Button) view.findViewById(R.id.regsina);
		if (regsina != null) {
			regsina.setOnClickListener(new SinaRegisterClickListener(mthis, regsina));
		}
		new AlertDialog.Builder(mthis).setTitle("登录新浪微博").setView(view)
				.setPositiveButton("登录", new SinaLoginClickListener(mthis, username, password))
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling unticks the page's sync checkbox, if the page has one.
						CheckBox sync = (CheckBox) mthis.findViewById(R.id.cb_sina_sync);
						if (sync != null) {
							sync.setChecked(false);
						}
					}
				}).show();
		return false;
	}

	/**
	 * 用用户名和密码取得新浪微博授权并保存，返回提示语，成功时为 "登录成功!"
	 * @param weibo 为 null 时使用 OAuth 的客户端
	 */
	public static String weiboSinaXauth(Activity mthis, Weibo weibo, String username, String password) {
		// Blank credentials are rejected before any network call.
		if (StrUtil.isNullOrEmpty(username) || StrUtil.isNullOrEmpty(password)) {
			return "请输入用户名和密码";
		}
		try {
			if (weibo == null) {
				weibo = OAuth.getWeibo(mthis);
			}
			// Only WeiboException is caught below; other exceptions reach the caller. The token
			// pair is stored before it is set on the client, so a later sinaLogin finds it and
			// returns true.
			AccessToken accessToken = weibo.getXAuthAccessToken(username, password, "client_auth");
			writePreferences(mthis, Preferences.SINA_ACCESSTOKEN, accessToken.getToken());
			writePreferences(mthis, Preferences.SINA_ACCESSTOKENSECRET, accessToken.getTokenSecret());
			weibo.setToken(accessToken.getToken(), accessToken.getTokenSecret());
			return "登录成功!";
		} catch (WeiboException e) {
			e.printStackTrace();
			return "登录失败,请检查用户名和密码";
		}
	}

	/** 发送短信 */
	public static void sendSms(Activity mthis, String number, String content) {
		try {
			SmsManager smsManager = SmsManager.getDefault();
			// divideMessage splits long text into SMS-sized parts, and each part is sent
			// separately with no delivery tracking.
			for (String part : smsManager.divideMessage(content)) {
				smsManager.sendTextMessage(number, null, part, null, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			showTip(mthis, "短信发送失败");
		}
	}

	/**
	 * 腾讯微博已授权时返回 true；否则取得请求令牌后打开授权页(授权结果由 WebViewActivty 保存)，返回 false
	 */
	public static boolean tencentLogin(final Activity mthis) {
		if (!"".equals(readPreferences(mthis, Preferences.TENCENT_ACCESSTOKEN))
				&& !"".equals(readPreferences(mthis, Preferences.TENCENT_ACCESSTOKENSECRET))) {
			return true;
		}
		tenLoginActivity = mthis;
		final ProgressDialog progressDialog = new ProgressDialog(mthis);
		progressDialog.setMessage(Preferences.LOADINGMSG);
		progressDialog.show();
		// The request token is fetched on a plain thread, and the UI work goes back to the main
		// thread through runOnUiThread. A null token means the fetch failed, so only a tip is
		// shown.
		new Thread() {
			public void run() {
				final Token token = OAuth.getRequestToken(OAuth.WeiboProvider.TENCENT);
				mthis.runOnUiThread(new Runnable() {
					public void run() {
						progressDialog.dismiss();
						if (token == null) {
							showTip(mthis, Preferences.CONNECTIONEXCEPTIONALERTMSG);
							return;
						}
						Intent intent = new Intent(mthis, WebViewActivty.class);
						intent.putExtra("url", "https://open.t.qq.com/cgi-bin/authorize?oauth_token=" + token.token);
						intent.putExtra("title", "腾讯微博授权");
						intent.putExtra("Token", token.token);
						intent.putExtra("TokenSecret", token.tokenSecret);
						mthis.startActivity(intent);
					}
				});
			}
		}.start();
		return false;
	}

	public static Renren getRenren(Context context) {
		// Created lazily with the first context passed in and reused after that; later contexts
		// are ignored.
		if (renren == null) {
			renren = new Renren(OAuth.RENREN_API_KEY, OAuth.RENREN_SECRET_KEY, OAuth.RENREN_APP_ID, context);
		}
		return renren;
	}

	/** 人人网授权，结果反映在页面的人人同步框上 */
	public static void renrenLogin(Activity mthis) {
		// The checkbox is null when the page has no renren sync box. The Handler is bound to the
		// calling thread's looper.
		getRenren(mthis).authorize(mthis, new String[] { "status_update", "photo_upload" },
				new RenrenVerifyListener(mthis, (CheckBox) mthis.findViewById(R.id.cb_renren_sync), new Handler()));
	}

	public static void renrenLogout(Activity mthis) {
		getRenren(mthis).logout(mthis);
	}

	public static boolean renrenIsLogin(Context context) {
		return getRenren(context).isSessionKeyValid();
	}

	/** 分享到已绑定的新浪、腾讯微博和人人网，各由其任务发表并显示结果；都没绑定时用系统的分享选择分享文字 */
	public static void share(BaseActivity mthis, String content) {
		// Binding is judged by the access token alone here, without the secret that sinaLogin also
		// checks.
		boolean sina = !"".equals(readPreferences(mthis, Preferences.SINA_ACCESSTOKEN));
		boolean tencent = !"".equals(readPreferences(mthis, Preferences.TENCENT_ACCESSTOKEN));
		boolean renren = renrenIsLogin(mthis);
		if (sina) new PostSinaAsyncTask(content, mthis).execute();
		if (tencent) new PostTencentAsyncTask(content, mthis).execute();
		if (renren) new PostRenrenAsyncTask(content, mthis).execute();
		if (sina || tencent || renren) return;
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
		intent.putExtra(Intent.EXTRA_TEXT, content);
		mthis.startActivity(Intent.createChooser(intent, "分享到"));
	}

	public static void call(Activity mthis, String phone) {
		Tools.call(mthis, phone);
	}

	/** 本机号码(去掉 +86)，取不到时为 "" */
	public static String getPhoneNum(Activity mthis) {
		try {
			TelephonyManager tm = (TelephonyManager) mthis.getSystemService(Context.TELEPHONY_SERVICE);
			String num = tm.getLine1Number();
			if (num == null) {
				return "";
			}
			// A +86 prefix is removed, leaving the national number; other prefixes are kept as
			// they are.
			return num.startsWith("+86") ? num.substring(3) : num;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/** 是否为11位手机号 */
	public static boolean checkPhoneNum(String phone) {
		// Needs exactly 11 digits: a 1, then 3-9, then nine digits. Spaces, dashes or a +86 prefix
		// fail.
		return phone != null && phone.matches("^1[3-9]\\d{9}$");
	}

	// ---------------------------------------- 文件与图片 ----------------------------------------

	public static boolean hasSdCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean deleteFile(String path) {
		File file = new File(path);
		// false both when the file is missing and when the delete fails.
		return file.exists() && file.delete();
	}

	/** 把文件复制到 dir 目录下，名为 name */
	public static boolean copyFile(String src, String dir, String name) {
		try {
			doCopyFile(src, new File(dir, name).getPath());
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** 复制文件，需要时建立目标目录 */
	public static void doCopyFile(String src, String dest) throws IOException {
		File destFile = new File(dest);
		if (destFile.getParentFile() != null) {
			destFile.getParentFile().mkdirs();
		}
		// The source is opened before the destination file is created, so a missing source throws
		// first. finally closes both streams.
		InputStream in = new FileInputStream(src);
		OutputStream out = null;
		try {
			out = new FileOutputStream(destFile);
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			if (out != null) {
				out.close();
			}
		}
	}

	/** 统计目录下的文件数，delAllFile 据此显示进度 */
	public static int getcount(Context context, String path) {
		// Also resets delcount, so call this before delAllFile to start progress from zero.
		filecount = countFiles(new File(path));
		delcount = 0;
		return filecount;
	}

	private static int countFiles(File file) {
		// A plain file counts as 1 and a missing path as 0. Directories count the files inside
		// them, recursively, but not themselves.
		if (!file.isDirectory()) {
			return file.exists() ? 1 : 0;
		}
		int count = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				count += countFiles(f);
			}
		}
		return count;
	}

	/** 删除目录下的所有文件(保留目录本身)，isdel 为 false 时停止 */
	public static void delAllFile(Context context, String path, ProgressBar progressBar) {
		File[] files = new File(path).listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			// Checked before each entry, so clearing isdel elsewhere stops the walk at the next
			// entry, at any depth.
			if (!isdel) {
				return;
			}
			if (f.isDirectory()) {
				delAllFile(context, f.getPath(), progressBar);
				// Subdirectories are emptied and then removed. Only plain files advance delcount,
				// which matches what countFiles counts.
				f.delete();
			} else if (f.delete()) {
				delcount++;
				if (progressBar != null && filecount > 0) {
					// Integer percent, for example 3 of 8 files gives 300 / 8 = 37. Math.min caps
					// it at 100 if more files are deleted than were counted.
					progressBar.setProgress(Math.min(100, delcount * 100 / filecount));
				}
			}
		}
	}

	public static ImageDownloader getImageDownloader(BaseActivity mthis, String path) {
		return new ImageDownloader(mthis, path);
	}

	/** 存放在默认图片目录的图片加载器 */
	public static ImageDownloader getSimpleImageLoader(BaseActivity mthis) {
		return getImageDownloader(mthis, Preferences.CACHEDIR_PIC);
	}

	/** 图片到达时渐入显示，没有图片时显示默认图 */
	public static IdownloadAsyncCallBack getIdownloadAsyncCallBack() {
		return new IdownloadAsyncCallBack() {
			public void getCallBackImage(Bitmap bitmap, ImageView imageView) {
				if (bitmap == null) {
					imageView.setImageResource(R.drawable.nopic);
				} else {
					fadeInDisplay(imageView, bitmap, 300);
				}
			}
		};
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		// Draws a rounded rectangle with 12 px corners, then SRC_IN keeps the bitmap only inside
		// that shape. The output is a new ARGB_8888 bitmap, and the input is not changed.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawRoundRect(new RectF(rect), 12f, 12f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	public static Drawable BitMapToDrawAble(Bitmap bitmap) {
		return new BitmapDrawable(bitmap);
	}

	/** 四格头像行：头像、性别同街拍行(BbsStreetActivity.SetView)，点头像进入此人的主页(userid1…userid4) */
	public static void SetPeopleGetView(final Activity mthis, View view, List list, ImageDownloader imageSDownloader,
			int position) {
		BbsStreetActivity.SetView(mthis, view, list, imageSDownloader, position);
		int[] cells = { R.id.rl1, R.id.rl2, R.id.rl3, R.id.rl4 };
		for (int i = 0; i < cells.length; i++) {
			// The row map's userid1 to userid4 decide which of the four cells get a click
			// listener. A missing id leaves that cell's existing listener unchanged.
			final Object userid = ((Map) list.get(position)).get("userid" + (i + 1));
			if (userid != null) {
				view.findViewById(cells[i]).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mthis.startActivity(new Intent(mthis, TAInfoActivity.class).putExtra("fuid", userid.toString()));
					}
				});
			}
		}
	}

	// ---------------------------------------- 其他与版本 ----------------------------------------

	public static String getNoNullString(Object obj) {
		return obj == null ? "" : obj.toString();
	}

	public static String getDateFormat(Date date) {
		// A new SimpleDateFormat on every call, because SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	public static String getDateFormat(long time) {
		return getDateFormat(new Date(time));
	}

	/** 毫秒数字符串转为日期 */
	public static String getDateFormat(String time) {
		return getDateFormat("yyyy-MM-dd", time);
	}

	public static String getDateFormat(String pattern, String time) {
		try {
			// The text is read as epoch milliseconds after trimming. Unparsable text such as "abc"
			// is returned unchanged.
			return new SimpleDateFormat(pattern).format(new Date(Long.parseLong(time.trim())));
		} catch (Exception e) {
			e.printStackTrace();
			return time;
		}
	}

	/** 超过 max 个字时截断并加 "..." */
	public static String subMost(String text, int max) {
		if (text == null) {
			return "";
		}
		// Keeps max chars and then adds three dots, so the result can be up to max + 3 long.
		return text.length() > max ? text.substring(0, max) + "..." : text;
	}

	/**
	 * 分享链接 "[PID:…]" 中的编号：数字id写作36进制(0-9a-z，不分大小写)，这里还原为十进制id；
	 * 不是36进制数时原样返回
	 */
	public static String analyzeCode(String code) {
		try {
			// Example: "z" gives 35 and "10" gives 36. Null input and text that is not base 36
			// both return the input.
			return String.valueOf(Long.parseLong(code.trim(), 36));
		} catch (Exception e) {
			return code;
		}
	}

	/** 把 map 中与 bean 的公共字段同名的值填入字段 */
	public static void autoFeedFieldsBySelfName(Object bean, Map map) {
		// getFields lists public fields only, inherited ones included.
		for (Field field : bean.getClass().getFields()) {
			Object value = map.get(field.getName());
			if (value == null) {
				continue;
			}
			try {
				Class<?> type = field.getType();
				// Numbers and booleans are parsed from the trimmed text, but String fields get the
				// untrimmed toString. A failed parse skips just that field, for example "3.0" for
				// an int. Boolean.valueOf gives false for anything but "true", ignoring case.
				String s = value.toString().trim();
				if (type == String.class) {
					field.set(bean, value.toString());
				} else if (type == int.class || type == Integer.class) {
					field.set(bean, Integer.valueOf(s));
				} else if (type == long.class || type == Long.class) {
					field.set(bean, Long.valueOf(s));
				} else if (type == double.class || type == Double.class) {
					field.set(bean, Double.valueOf(s));
				} else if (type == boolean.class || type == Boolean.class) {
					field.set(bean, Boolean.valueOf(s));
				} else if (type.isInstance(value)) {
					field.set(bean, value);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Looks at up to 100 running services and compares full class names.
		for (ActivityManager.RunningServiceInfo info : am.getRunningServices(100)) {
			if (info.service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}

	public static String getVersionName(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName == null ? "" : info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String getLocalVerName(Context context) {
		return getVersionName(context);
	}

	/** 版本号去掉点后的数字，如 2.4.6 为 246 */
	public static int getVersionNameInt(Context context) {
		// Every non-digit in the whole name is dropped, so digits in a suffix join in too:
		// "2.4.6b1" gives 2461.
		return parseIntOrZero(getVersionName(context));
	}

	public static int getLocalVerCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
}
