/*
 * Base activity that loads JSON over GET or POST on a background AsyncTask and shows either a
 * loading dialog or an inline loading_net view while it runs. It then reports through OnGetJson
 * and OnGetJsonMessage, or through OnGetJsonError. Each getJson overload stores its arguments and
 * a netType code, so reloadandInti can replay the last request; the retry button in the error view
 * triggers that replay. When caching is on, responses are read from and written to DBService under
 * cacheKey plus url and parsed into rs. It also adds clickable rows to a LinearLayout and offers
 * empty hooks for subclasses to override.
 */
package com.taldario.framework.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.Preferences;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.service.DBService;
import com.taldario.framework.net.NetUtil;
import com.taldario.framework.util.DdUtil;

import java.util.HashMap;

import org.codehaus.jackson.type.TypeReference;

public class TaldarioActivity extends BaseActivity {
	/**
	 * Lets anonymous listeners and the inner task reach the activity without writing
	 * TaldarioActivity.this.
	 */
	public final TaldarioActivity mthis = this;

	private boolean needdefalutmenu = false;

	LocationManager myLocationManager;

	private boolean needshowbuttom = false;
	/** 网络连接失败时是否给用户提示是否重新刷新 */
	private boolean needErrorReload = false;

	protected DBService db;// 缓存数据库

	protected String cacheKey;// 缓存对应的key

	protected String cacheCheckkey;// 用于检查缓存是否要保存的字段

	protected boolean needcache = false;// 是否需要缓存
	
	/**
	 * Filled only by initProgressDialog; requests use each task's own mloadingDialog instead.
	 */
	public Dialog mProgressDialog;

	/**
	 * Written only on the caching path of doInBackground; an uncached request leaves whatever an
	 * earlier request put here.
	 */
	public CommonBeanResult rs;

	/** 查询网络类型类型 */
	private int netType;

	/** 查询url */
	private String url;

	/** 是否显示等待窗口 */
	boolean showLoading;

	/** 等待窗口类型 */
	private int loadingtype;

	private boolean isPost;

	/**
	 * 查询json
	 */
	public void getJson(String url, boolean showLoading) {
		// Code 1 makes reloadandInti call getJson(url, showLoading) again.
		netType = 1;
		this.url = url;
		this.showLoading = showLoading;
		TaldarioActivityAsyncTask dtAsyncTask = new TaldarioActivityAsyncTask(url, showLoading);
		dtAsyncTask.execute();
	}

	/**
	 * 查询json
	 * 界面中不存在loading_net区域或loadingtype不为1时，显示Dialog
	 */
	public void getJson(String url, int loadingtype) {
		netType = 2;
		this.url = url;
		this.loadingtype = loadingtype;
		TaldarioActivityAsyncTask dtAsyncTask = new TaldarioActivityAsyncTask(url, loadingtype);
		dtAsyncTask.execute();
	}

	/**
	 * 查询json
	 */
	public void getJson(String url, boolean showLoading, boolean isPost) {
		netType = 3;
		this.url = url;
		this.showLoading = showLoading;
		this.isPost = isPost;
		// For POST the query string is later split off and sent as the body, so the full URL is
		// printed only for debugging.
		if (isPost && Preferences.DEBUG) {
			System.out.println(url);
		}
		TaldarioActivityAsyncTask dtAsyncTask = new TaldarioActivityAsyncTask(url,
				showLoading, isPost);
		dtAsyncTask.execute();
	}

	/**
	 * 查询json
	 * 界面中不存在loading_net区域或loadingtype不为1时，显示Dialog
	 */
	public void getJson(String url, int loadingtype, boolean isPost) {
		netType = 4;
		this.url = url;
		this.loadingtype = loadingtype;
		this.isPost = isPost;
		if (isPost && Preferences.DEBUG) {
			System.out.println(url);
		}
		TaldarioActivityAsyncTask dtAsyncTask = new TaldarioActivityAsyncTask(url,
				loadingtype, isPost);
		dtAsyncTask.execute();
	}

	/***
	 * 网络读取完毕，并成功加载完毕处理
	 */
	public void OnGetJson() {		
		// Layouts without error_net or loading_net make findViewById return null, and
		// setVisibility then throws; the catch only logs it so the callback chain goes on.
		try {
			findViewById(R.id.error_net).setVisibility(View.GONE);
			findViewById(R.id.loading_net).setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/***
	 * 网络读取完毕，但读取失败处理
	 */
	public void OnGetJsonError() {
		// Does nothing unless setNeedErrorReload(true) was called. Each failure registers the
		// retry listener again, replacing the previous one.
		if (isNeedErrorReload()) {
			try {
				if (findViewById(R.id.error_net) != null) {
					findViewById(R.id.error_net).setVisibility(View.VISIBLE);
					findViewById(R.id.error_net).setFocusable(true);
					findViewById(R.id.net_error).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							findViewById(R.id.error_net).setVisibility(View.GONE);
							reloadandInti();
						}
					});
				}
				if (findViewById(R.id.loading_net) != null){
					findViewById(R.id.loading_net).setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	
	/**
	 * Repeats the last getJson call with the saved url and flags. If netType is still 0 because no
	 * getJson ran, no request starts and only the superclass method is called.
	 */
	public void reloadandInti() {
		switch (netType) {
		case 1:
			getJson(url, showLoading);
			break;
		case 2:
			getJson(url, loadingtype);
			break;
		case 3:
			getJson(url, showLoading, isPost);
			break;
		case 4:
			getJson(url, loadingtype, isPost);
			break;
		}
		super.reloadandInti();
	}
	

	/**
	 * 获取当前位置的名称resultLocationName(String LcationName)
	 */
	public void resultLocationName(String LcationName) {
		
	}

	protected void onPrepareOptionsMenuDD(MenuInflater mi, Menu menu) {
		/**
		 * 子类重写该方法在菜单中添加你自定义的菜单选项
		 */
	}

	protected void onOptionsItemSelectedDD(int menuId) {
		/**
		 * 子类重写该方法添加自定义的事件相应
		 */
	}

	protected void onResumeDD(LocationManager myLocationManager) {
		/**
		 * 子类的onResumeDD 方法,当Activity获得焦点或取消暂停时执行
		 */

	}

	protected void onResumeDD() {

	}

	protected void onPauseDD(LocationManager myLocationManager) {
		/**
		 * 子类的onPauseDD 方法,当系统暂停时候调用
		 */

	}

	protected void onPauseDD() {

	}

	protected void onLocationChangedDD() {

	}

	protected void systemDialogCancel() {

	}

	protected void needDefalutMenu() {
		// 开启菜单功能
		needdefalutmenu = true;
	}

	protected void needshowbuttom() {
		// 开启系统底部功能
		needshowbuttom = true;
	}

	/**
	 * 点击列表中的某行被调用的事件,给子类重写
	 * 
	 * @param listId
	 * @param txt
	 * @param data
	 */
	public void OnClickListItem(int listId, String txt, String data) {
	}

	/**
	 * 点击列表中的某行被调用的事件,给子类重写 跟带数据行或一排文字按钮。
	 * 
	 * @param listId
	 * @param txt
	 * @param data
	 * @param tv
	 */
	public void OnClickListItem(int listId, String txt, String data, TextView tv) {
	}

	/**
	 * 往LinearLayout添加带数据行或一排文字按钮。(字体大小为18,文字穿加了前景色为(#636363))
	 * 
	 * @param mthis
	 *            当前作用Activity
	 * @param listId
	 *            呈现列表的LinearLayout
	 * @param txt
	 *            显示文字
	 * @param data
	 *            每行的属性值
	 */
	public void createListItem(Activity mthis, int listId, String txt,
			String data, int color) {
		// Passes font size 18, a separator line and color 0, so the row always gets the grey
		// #636363 markup.
		createListItem(mthis, listId, txt, data, 18, true, 0);
	}

	/**
	 * 往LinearLayout添加带数据行或一排文字按钮。(文字穿加了前景色为(#636363))
	 * 
	 * @param mthis
	 *            当前作用Activity
	 * @param listId
	 *            呈现列表的LinearLayout
	 * @param txt
	 *            显示文字
	 * @param data
	 *            每行的属性值
	 * @param fontsize
	 *            字体大小
	 */
	public void createListItem(Activity mthis, int listId, String txt,
			String data, int fontsize, boolean showLine) {
		createListItem(mthis, listId, txt, data, fontsize, showLine, 0);
	}

	/**
	 * Removes the children of the row most recently built by createListItem, which is the one kept
	 * in l.
	 */
	protected void clearListItem() {
		l.removeAllViews();
	}

	protected RelativeLayout l;

	/**
	 * 往LinearLayout添加带数据行或一排文字按钮。
	 * 
	 * @param mthis
	 *            当前作用Activity
	 * @param listId
	 *            呈现列表的LinearLayout
	 * @param txt
	 *            显示文字
	 * @param data
	 *            每行的属性值
	 * @param fontsize
	 *            字体大小
	 * @param color
	 *            前景色
	 */
	public void createListItem(Activity mthis, final int listId,
			final String txt, final String data, int fontsize,
			boolean showLine, int color) {
		// A row is a RelativeLayout holding the text, a right-hand arrow, a hidden TextView with
		// data and, optionally, a separator image.
		l = new RelativeLayout(mthis);
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		l.setLayoutParams(p);
		// The displayed text comes from DdUtil.subMost(txt, 40), while the click callbacks receive
		// the unchanged txt.
		String newText = DdUtil.subMost(txt, 40);
		TextView tv = new TextView(mthis);
		// Color 0 selects the grey HTML font markup; any other value is applied directly as the
		// text color.
		if (color == 0) {
			String source = "<font color='#636363'>" + newText + "</font>";
			tv.setText(Html.fromHtml(source));
		} else {
			tv.setTextColor(color);
			tv.setText(newText);
		}
		tv.setLayoutParams(p);
		tv.setTextSize(fontsize);
		tv.setPadding(15, 15, 15, 15);
		l.addView(tv);
		ImageView img = new ImageView(mthis);
		img.setImageResource(R.drawable.arrow);
		img.setPadding(15, 0, 15, 0);
		RelativeLayout.LayoutParams pi = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Pins the arrow to the right edge and centres it vertically, whatever the text height is.
		pi.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		pi.addRule(RelativeLayout.CENTER_VERTICAL);
		img.setLayoutParams(pi);
		l.addView(img);
		TextView txt_data = new TextView(mthis);
		txt_data.setText(data);
		// Keeps the row's data inside the view tree without showing it.
		txt_data.setVisibility(View.GONE);
		l.addView(txt_data);
		if (showLine) {
			ImageView txt_line = new ImageView(mthis);
			RelativeLayout.LayoutParams pline = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			txt_line.setBackgroundResource(R.drawable.listline);
			txt_line.setLayoutParams(pline);
			l.addView(txt_line);
		}
		// The text view is stored as the tag so the click handler can pass it to the four-argument
		// OnClickListItem.
		l.setTag(tv);

		l.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Both overloads are called on every click, so a subclass can override whichever
				// signature it needs.
				OnClickListItem(listId, txt, data);
				OnClickListItem(listId, txt, data, (TextView) view.getTag());
			}
		});
		((LinearLayout) mthis.findViewById(listId)).addView(l, p);

	}

	/**
	 * 是否要出现错误对话框提醒用户是否再次尝试刷新页面,默认为flase
	 * 
	 * @param needErrorReload
	 *            the needErrorReload to set
	 */
	public void setNeedErrorReload(boolean needErrorReload) {
		this.needErrorReload = needErrorReload;
	}

	/**
	 * 是否要出现错误对话框提醒用户是否再次尝试刷新页面,默认为flase.
	 * 
	 * @return the needErrorReload
	 */
	public boolean isNeedErrorReload() {
		return needErrorReload;
	}

	/**
	 * 缓存关键字
	 * 
	 * @param cacheKey
	 *            the cacheKey to set
	 */
	public void setCacheKey(String cacheKey) {
		this.cacheKey = cacheKey;
	}

	/**
	 * 缓存关键字
	 * 
	 * @return the cacheKey
	 */
	public String getCacheKey() {
		return cacheKey;
	}

	/**
	 * @param cacheCheckkey
	 *            the cacheCheckkey to set
	 */
	public void setCacheCheckkey(String cacheCheckkey) {
		this.cacheCheckkey = cacheCheckkey;
	}

	/**
	 * @return the cacheCheckkey
	 */
	public String getCacheCheckkey() {
		return cacheCheckkey;
	}

	/**
	 * @param needcache
	 *            the needcache to set
	 */
	public void setNeedcache(boolean needcache) {
		this.needcache = needcache;
	}

	/**
	 * @return the needcache
	 */
	public boolean isNeedcache() {
		return needcache;
	}

	/**
	 * 初始化网络提示框
	 */
	public void initProgressDialog() {
		// Builds a non-cancelable dialog from the g_loading_text layout; the async tasks do not
		// use it.
		View vLoading = LayoutInflater.from(this).inflate(R.layout.g_loading_text, null);
		mProgressDialog = new Dialog(this,R.style.dialog4);
		mProgressDialog.setContentView(vLoading);
		mProgressDialog.setCancelable(false);
	}

	/**
	 * One network request. The constructors decide whether a dialog is needed, onPreExecute shows
	 * the loading UI, doInBackground fills the outer json and rs, and onPostExecute hides the UI
	 * and routes to the outer callbacks by result code.
	 */
	public class TaldarioActivityAsyncTask extends
			AsyncTask<String, Void, Integer> {

		String url;

		private Dialog mloadingDialog;

		boolean showLoading;
		
		int loadingtype;

		boolean isPost;

		ProgressDialog mProgressDialog;

		AlertDialog.Builder mBuilder;

		/**
		 * Boolean constructors fix loadingtype at 1, so the inline loading_net view is used when
		 * the layout has one. The int constructors always set showLoading to true.
		 */
		public TaldarioActivityAsyncTask(String url, boolean showLoading) {
			this.showLoading = showLoading;
			this.loadingtype = 1;
			this.url = url;
			if (showLoading) {
				// A dialog is prepared only when the layout has no loading_net view or loadingtype
				// is not 1. onPreExecute and onPostExecute repeat this same test, so the dialog
				// they touch is the one created here.
				if (mthis.findViewById(R.id.loading_net) == null ||loadingtype != 1) {
					View vLoading = LayoutInflater.from(mthis).inflate(R.layout.g_loading_text, null);
					if (vLoading != null) {
						mloadingDialog = new Dialog(mthis, R.style.dialog);
						mloadingDialog.setContentView(vLoading);
					}
				}
			}
		}

		public TaldarioActivityAsyncTask(String url, int loadingtype) {
			this.showLoading = true;
			this.loadingtype = loadingtype;
			this.url = url;
			if (showLoading) {
				if (mthis.findViewById(R.id.loading_net) == null ||loadingtype != 1) {
					View vLoading = LayoutInflater.from(mthis).inflate(R.layout.g_loading_text, null);
					if (vLoading != null) {
						mloadingDialog = new Dialog(mthis, R.style.dialog);
						mloadingDialog.setContentView(vLoading);
					}
				}
			}
		}

		public TaldarioActivityAsyncTask(String url, boolean showLoading,
				boolean isPost) {
			this.showLoading = showLoading;
			this.loadingtype = 1;
			this.url = url;
			this.isPost = isPost;
			if (showLoading) {

				if (mthis.findViewById(R.id.loading_net) == null ||loadingtype != 1) {
					
					View vLoading = LayoutInflater.from(mthis).inflate(R.layout.g_loading_text, null);
					if (vLoading != null) {
						mloadingDialog = new Dialog(mthis, R.style.dialog);
						mloadingDialog.setContentView(vLoading);
					}
				}
			}
		}

		public TaldarioActivityAsyncTask(String url, int loadingtype,
				boolean isPost) {
			this.showLoading = true;
			this.loadingtype = loadingtype;
			this.url = url;
			this.isPost = isPost;
			if (showLoading) {

				if (mthis.findViewById(R.id.loading_net) == null ||loadingtype != 1) {
					
					View vLoading = LayoutInflater.from(mthis).inflate(R.layout.g_loading_text, null);
					if (vLoading != null) {
						mloadingDialog = new Dialog(mthis, R.style.dialog);
						mloadingDialog.setContentView(vLoading);
					}
				}
			}
		}

		@Override
		protected void onPreExecute() {
			// 在执行前台显示等待窗口
			if (showLoading) {
				if (mthis.findViewById(R.id.loading_net) == null ||loadingtype != 1) {
					mloadingDialog.show();
					// Dismissing the dialog, for example with back on a cancelable Dialog, cancels
					// this task.
					mloadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						public void onDismiss(DialogInterface dialog) {
							TaldarioActivityAsyncTask.this.cancel(true);
						}
					});
				} else {
					findViewById(R.id.loading_net).setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		protected Integer doInBackground(String... params) {

			try {
				// Caching needs both setNeedcache(true) and a positive inherited cache_period;
				// otherwise the request goes straight to the network.
				if (isNeedcache() && cache_period > 0) {
					if (cache_period > 0) {
						if (db == null) {
							db = DBService.getInstance(mthis);
						}
						if (cacheKey == null) {
							// With no cacheKey set, the simple class name is used:
							// "com.taldario.x.FooActivity" becomes "FooActivity". The value is
							// written back to the field, so later requests reuse it.
							cacheKey = mthis.getClass().getName();
							if (cacheKey.indexOf(".") >= 0) {
								cacheKey = cacheKey.substring(cacheKey.lastIndexOf(".") + 1);
							}
						}
						DdUtil.log(cacheKey);
						// The cache is looked up by both cacheKey and url, so the same screen can
						// cache different URLs separately.
						json = db.getJsonCache(mthis, cacheKey, url);
						if (json == null) {
							if (isPost) {
								json = NetUtil.getSourceByPOST(mthis, url.indexOf("?") >= 0 ? url.substring(0, url.indexOf("?")) : url, DdUtil.getNameValuePairList(url.indexOf("?") >= 0 ? url.substring(url.indexOf("?") + 1) : ""));
							} else {
								json = NetUtil.getSourceByGET(mthis, url);
							}
							if (json != null) {
								rs = DdUtil.fromJson(json, new TypeReference<CommonBeanResult<HashMap>>() {
								});
								// Without cacheCheckkey every fetched response is cached. With it,
								// the response is saved only if the parsed info map has a non-null
								// entry for that key.
								if (cacheCheckkey == null) {
									db.saveJsonCache(cacheKey, url, json, cache_period);
								} else {
									if (rs.getInfoMap().get(cacheCheckkey) != null) {
										db.saveJsonCache(cacheKey, url, json, cache_period);
									}
								}
							}
						} else {
							rs = DdUtil.fromJson(json, new TypeReference<CommonBeanResult<HashMap>>() {
							});
						}
					}
				} else {
					// The uncached path fills json only and does not parse into rs.
					if (isPost) {
						json = NetUtil.getSourceByPOST(mthis, url.indexOf("?") >= 0 ? url.substring(0, url.indexOf("?")) : url, DdUtil.getNameValuePairList(url.indexOf("?") >= 0 ? url.substring(url.indexOf("?") + 1) : ""));
					} else {
						json = NetUtil.getSourceByGET(mthis, url);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Result codes: 1 means success, 2 means an exception was thrown, and 4 means no
				// JSON came back; onPostExecute maps every code except 1 to OnGetJsonError.
				return 2;
			}
			if (json == null) {
				return 4;// 返回错误
			}
			return 1;// 返回成功
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (showLoading) {
				try {
					// Uses the same test as the constructor, so it hides the same loading UI that
					// onPreExecute showed.
					if (mthis.findViewById(R.id.loading_net) == null ||loadingtype != 1) {
						mloadingDialog.dismiss();
					} else {
						findViewById(R.id.loading_net).setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			switch (result) {
			case 1:
				// Checks the shared json field again before calling the success callbacks and
				// falls back to the error path if it is null.
				if (mthis.json != null) {
					OnGetJson();
					OnGetJsonMessage();
				} else {
					OnGetJsonError();
				}
				break;
			case 2:
				// 请求异常
				OnGetJsonError();
				break;
			case 3:
				OnGetJsonError();
				break;
			case 4:
				// 未获取数据
				OnGetJsonError();
				break;
			default:
				OnGetJsonError();
				break;
			}
		}
	}

}
