/*
 * Shows a paged, pull-to-refresh list of discount offers for the current city, filtered through
 * three dialogs for area, discount type and sort order. Each choice rebuilds the request URL and
 * reloads the list. onCreate either restores the last URL and filter labels from the static
 * ShaixuanData fields, which outlive this activity, or starts from a default query ordered by hot.
 * init then binds the list before the paging base class's onCreate runs. A filter choice goes from
 * initData and getDialog (plus getTypeDialog for sub-areas) into getData, which fetches JSON.
 * OnGetJson turns each result into a row map that ListAdapter renders.
 */
package com.taldario.ddlife.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.dateconfig.DateConfigure;
import com.taldario.ddlife.dateconfig.PoiChangeTypeConfigure;
import com.taldario.ddlife.dateconfig.ShaixuanData;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.util.IdownloadAsyncCallBack;
import com.taldario.framework.activity.PullToRefreshListView;
import com.taldario.framework.image.ImageDownloader;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.PageingListViewActivity;
import com.taldario.framework.util.UrlUtil;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

/**
 * 折扣优惠商家列表
 */
public class DiscntListActivity extends PageingListViewActivity implements View.OnClickListener {
	Bundle savedInstanceState;
	String keepsave;
	ImageView ivSpinnerSort, ivSpinnerBusiness, ivSpinnerType;
	ImageView ivCouponRightImg, ivTabCoupon, ivTabDiscnt;
	ImageDownloader imageSDownloader;
	ProgressDialog mProgressDialog;
	SharedPreferences preferences;
	LinearLayout ll_tab, ll_BottomChange, newtitlebar;
	TextView tvSpinnerBusiness, tvSpinnerType, tvSpinnerSort;
	TextView tvFooterbar;
	boolean localsearch = false;
	boolean discnt = true;
    /** 是否需要加载优惠券分类 */
	boolean hasCoupon = true;
	/** 是否第一次加载数据（ListView设置Footter前判断）*/
	boolean isFirst = true;
	/** 是否加载折扣区域信息*/
	boolean hasZhe = true;
    /** 普通搜索与中心搜索的控制变量 */
    String centertype = "1";
	/** 当前位置坐标 */
	String[] xy;
	int CouponOrDiscnt = 5;
	int mCurrentCityID;
	/**
	 * The saveDisnt* indexes hold the last chosen option of each filter dialog and are passed back
	 * as that dialog's starting selection.
	 */
	int saveDistance = 1, saveType = 0, saveSort = 0, saveCoupon = 0,
			saveDisntArea = 0, saveDisntType = 0, saveDisntSort = 0,saveDisnt=0;
	/**
	 * keycenter is sent as the center parameter of the filter URL and becomes an area or sub-area
	 * name once one is picked.
	 */
	String keyname = "", keycenter = "";
	/** 优惠券分类数据 */
	SparseArray<Object> arrayData = null;
	/**
	 * channel and channelDetail are filled by initTopData from the coupon-category data when
	 * hasCoupon is set.
	 */
	String[] channel = null;
	String[][] channelDetail = null;
	String[] distance = { "附近1000m", "附近2000m", "附近3000m", "全城" };
	String[] hotsort = { "按人气排行", "按时间排行" };
	/** 折扣区域数据 */
	SparseArray<Object> arrayZheData = null;
	/**
	 * Entry i of area pairs with row i of areaDetail. A row with more than one entry opens the
	 * sub-area dialog, and in that dialog entry 0 stands for the whole area.
	 */
	String[] area = null;
	String[][] areaDetail = null;

	/**
	 * Holds url across onPause and onResume.
	 */
	String tempUrl;
	/**
	 * Options for the type and sort dialogs; getSort turns the sort labels into order values.
	 */
	String[] zheFen = { "全部折扣" };
	String[] zheHot = { "本周热门", "最新折扣" };
	String alldisnt = "";
	/**
	 * Sub-area names of the area chosen in getTypeDialog, read again by that dialog's click
	 * listener.
	 */
	String[] array;
	String realDistance = "2000";
	int from = 5;

	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		// Kept because the base onCreate is deferred to init, after the layout and list view
		// exist.
		this.savedInstanceState = savedInstanceState;
		setNeedsearch("SEARCH_COUPON");
		// isHere of 0 sends the user to CouponAndOffActivity with zhe=false. finish() only
		// schedules the close, so the rest of onCreate still runs.
		if (ShaixuanData.isHere == 0) {
			Intent i = new Intent(mthis, CouponAndOffActivity.class);
			i.putExtra("zhe", false);
			startActivity(i);
			finish();
		}
		xy = DdUtil.getXy(mthis);
		setContentView(R.layout.couponoff_list);
		DdUtil.initUsuTitleBar(this, "折扣优惠");
		initControls();
		keycenter = alldisnt;

		// An empty disUrl means no earlier filter state. The tab bar is hidden, default labels are
		// shown, and the first request is ordered by hot with no searchtype. ReadDataTask loads
		// the filter data later.
		if (ShaixuanData.disUrl.equals("")) {
			ll_tab.setVisibility(View.GONE);
			tvSpinnerBusiness.setText("全部区域");
			tvSpinnerType.setText("全部折扣");
			tvSpinnerSort.setText("本周热门");
			url = UrlUtil.getServiceUrl(mthis, R.string.firstcoupon)
					+ "?g_mapid="
					+ DdUtil.getCurrentCityId(mthis)
					+ "&x=" + xy[0] + "&y=" + xy[1] + "&order=hot";
		} else {
			// Saved state is reused: the previous URL and labels, with the filter data loaded
			// right away. An exception is only printed, leaving whatever labels the layout holds.
			try {
				url = ShaixuanData.disUrl;
				initTopData();
				tvSpinnerBusiness.setText(ShaixuanData.disTv1);
				tvSpinnerType.setText(ShaixuanData.disTv2);
				tvSpinnerSort.setText(ShaixuanData.disTv3);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		keepsave = url;
		DdUtil.hideInput(mthis);
		init();
	}
    /**
     * 搜索页的返回数据
     */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 99 carries the search text under "stext". A non-empty query opens
		// CouponResultActivity with a discount search URL, type 5 and the query. This case returns
		// without calling super, even for an empty query.
		switch (resultCode) {
		case 99:
			String query = data.getExtras().getString("stext");
			if (null != query && !"".equals(query)) {
				url = UrlUtil.getServiceUrl(mthis, R.string.firstcoupon)
						+ "?g_mapid="
						+ DdUtil.getCurrentCityId(mthis) + "&x=" + xy[0] + "&y=" + xy[1]
						+ "&searchtype=discount"
						+ "&keyname=" + Uri.encode(query)
						+ "&center="
						+ "&centerType=1";

				Intent it = new Intent(mthis, CouponResultActivity.class);
				it.putExtra("url", url);
				it.putExtra("type", 5);
				it.putExtra("keyname", query);
				startActivity(it);
			}
			return;
		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 初始化顶部分类
	 */
	@SuppressWarnings("unchecked")
	private void initTopData() {
		// Coupon categories are cached in ShaixuanData.localdataCouponArray. Index 0 holds the
		// top-level names as String[] and index 1 holds the detail rows as String[][].
		if (hasCoupon) {
			if (arrayData == null) {
				if (ShaixuanData.localdataCouponArray != null) {
					arrayData = ShaixuanData.localdataCouponArray;
					channel = (String[]) arrayData.get(0);
					channelDetail = (String[][]) arrayData.get(1);
				} else {
					arrayData = PoiChangeTypeConfigure
							.getCouponType(mthis, DdUtil
									.getCurrentCityId(mthis));

					channel = (String[]) arrayData.get(0);
					channelDetail = (String[][]) arrayData.get(1);
					ShaixuanData.localdataCouponArray = arrayData;
				}
			}
		}

		if (hasZhe) {
			// Area data is reused only when it was cached for the current city. Otherwise it is
			// reloaded and stored with the new city id. This method runs on the main thread from
			// onCreate and in the background from ReadDataTask.
			if (ShaixuanData.cityno.equals(DdUtil.getCurrentCityId(mthis)
					)) {
				if (ShaixuanData.dataAreaArray != null) {
					arrayZheData = ShaixuanData.dataAreaArray;
					area = (String[]) arrayZheData.get(0);
					areaDetail = (String[][]) arrayZheData.get(1);
				} else {
					arrayZheData = PoiChangeTypeConfigure
							.getLifeShangType(mthis);
					area = (String[]) arrayZheData.get(0);
					areaDetail = (String[][]) arrayZheData.get(1);
					ShaixuanData.dataAreaArray = arrayZheData;
				}
			} else {
				arrayZheData = PoiChangeTypeConfigure
						.getLifeShangType(mthis);
				area = (String[]) arrayZheData.get(0);
				areaDetail = (String[][]) arrayZheData.get(1);
				ShaixuanData.cityno = DdUtil
						.getCurrentCityId(mthis);
				ShaixuanData.dataAreaArray = arrayZheData;
			}
		}
	}
    /**
     * 根据筛选条件拼接url，并从网络获取数据
     */
	private void getData() {
		findViewById(R.id.tip_nodata).setVisibility(View.GONE);
		findViewById(R.id.loading_net1).setVisibility(View.VISIBLE);
		url = "";
		new StringBuffer();
		String[] xy = DdUtil.getXy(mthis);
		// "全部折扣" is the type label meaning no keyword filter.
		if (keyname.equals("全部折扣")) {
			keyname = "";
		}
		// Example: sort label 本周热门 and a top-level area give order=hot, centerType=1 and center
		// set to the full area name.
		url = UrlUtil.getServiceUrl(mthis, R.string.firstcoupon)
				+ "?g_mapid="
				+ DdUtil.getCurrentCityId(mthis)
				+ "&x=" + xy[0] + "&y=" + xy[1]
				+ "&searchtype=discount"
				+ "&center=" + keycenter 
				+ "&order="+ getSort() 
				+"&centerType="+centertype;

		// The labels and URL are stored so the next onCreate takes the restore path with the same
		// filters.
		ShaixuanData.disTv1 = tvSpinnerBusiness.getText().toString();
		ShaixuanData.disTv2 = tvSpinnerType.getText().toString();
		ShaixuanData.disTv3 = tvSpinnerSort.getText().toString();
		ShaixuanData.disUrl = url;
		setNeedurl(true);
		reload();
		getJson(url, false);
	}
    /**
     * 初始化与多个控件以及绑定数据
     */
	public void init() {
		// The preferences object is also read by ListAdapter for "isshowadpic", so init must run
		// before any row is drawn. The city id defaults to 21 when unset.
		this.preferences = getSharedPreferences("taldario_life",
				0);
		mCurrentCityID = this.preferences.getInt(
				"currentcityid",
				21);
		// The title bar stays disabled until ReadDataTask has loaded the filter data.
		newtitlebar.setEnabled(false);
		listView = (PullToRefreshListView) findViewById(R.id.couponListView);
		listView.setDivider(null);
		
		imageSDownloader = DdUtil.getImageDownloader(mthis,
				"/taldario/cache/ddsignupnearsignuplist/images/");
		imageSDownloader.readBitMapFromLocal(true);
		findViewById(R.id.loading_net1).setVisibility(View.VISIBLE);

		// The base onCreate runs only now, after listView and the image downloader are assigned.
		super.onCreate(savedInstanceState);
		adapter = new ListAdapter(this, list, R.layout.coupon_list_item,
				new String[] { "pname", "address", "distance", "callword" },
				new int[] { R.id.itempoiname, R.id.itemaddress, R.id.distance,
						R.id.itemcallword });
		listView.setAdapter(adapter);
		// The loading footer is removed here and added back on the first successful response in
		// OnGetJson.
		listView.removeFooterView(loadingLayout);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Positions are shifted by one, so position 1 is list entry 0. Position 0 and any
				// position past the end of the list are ignored.
				if (arg2 >= 1 && arg2 - 1 < list.size()) {
					HashMap<String, String> map = (HashMap) list.get(arg2 - 1);
					String tempurl = UrlUtil.getServiceUrl(mthis,
							R.string.discnt_detail);
					// The detail request carries the row's id as dis_id, a fixed type of 1 and the
					// current city.
					tempurl = tempurl + "?dis_id=" + map.get("id") + "&type="
							+ 1 + "&g_mapid="
							+ DdUtil.getCurrentCityId(mthis);
					Intent it = new Intent(DiscntListActivity.this,
							DisntDetailActivity.class);
					it.putExtra("url", tempurl);
					it.putExtra("id", map.get("id"));
					startActivity(it);

				}
			}
		});

	}
    /**
     * 初始化并绑定各个控件（text imageView等）
     */
	private void initControls() {
		tvSpinnerBusiness = (TextView) findViewById(R.id.newspinnertext1);
		tvSpinnerType = (TextView) findViewById(R.id.newspinnertext2);
		tvSpinnerSort = (TextView) findViewById(R.id.newspinnertext3);

		ivSpinnerBusiness = (ImageView) findViewById(R.id.newspinner1);
		ivSpinnerType = (ImageView) findViewById(R.id.newspinner2);
		ivSpinnerSort = (ImageView) findViewById(R.id.newspinner3);

		ivCouponRightImg = (ImageView) findViewById(R.id.usu_search);
		ivTabDiscnt = (ImageView) findViewById(R.id.tab1);
		ivTabCoupon = (ImageView) findViewById(R.id.tab2);
		// ll_BottomChange and ll_tab both refer to the same R.id.ll_tab view.
		ll_BottomChange = (LinearLayout) findViewById(R.id.ll_tab);

		ll_tab = (LinearLayout) findViewById(R.id.ll_tab);
		newtitlebar = (LinearLayout) findViewById(R.id.newtitlebar);
		ivTabCoupon.setOnClickListener(this);
		ivTabDiscnt.setOnClickListener(this);
		ll_BottomChange.setOnClickListener(this);
		ivCouponRightImg.setOnClickListener(this);

		tvSpinnerBusiness.setOnClickListener(this);
		tvSpinnerType.setOnClickListener(this);
		tvSpinnerSort.setOnClickListener(this);
		ivSpinnerBusiness.setOnClickListener(this);
		ivSpinnerType.setOnClickListener(this);
		ivSpinnerSort.setOnClickListener(this);
	}
    /**
     * 初始化顶部试图的内容
     * @param flag
     */
	private void initData(int flag) {
			// Flag 1 opens the area dialog, 2 the discount-type dialog and 3 the sort dialog, each
			// starting from its saved index.
			switch (flag) {
			case 1:
				getDialog(area,saveDisntArea, flag);
				break;
			case 2:
				getDialog(zheFen,saveDisntType, flag);
				break;
			case 3:
				getDialog(zheHot, saveDisntSort, flag);
				break;
			default:
				break;
			}
	}
	/**
	 * 顶部（折扣）点击控件之后的对话框
     * 并放置想要加载数据的url
	 * @param array
	 * @param selected
	 * @param type
	 */
	private void getDialog(final String[] array, int selected, final int type) {
		// For areas, each name's getArea result is turned into a string and searched for the
		// current label, which may already be cut to four characters. The last match sets the
		// preselected index.
		if (type == 1) {

			for (int i = 0; i < array.length; i++) {
				ArrayList<HashMap> hm = DateConfigure
						.getArea(DdUtil.getCurrentCityId(mthis), array[i], mthis);
				System.out.println(hm);
				if (hm.toString().contains(tvSpinnerBusiness.getText())) {
					selected=i;
				} 
			}
		}else {
			// Otherwise the preselected option is the one equal to the sort label. With no match,
			// the passed index stays.
			for (int i = 0; i < array.length; i++) {
				if (tvSpinnerSort.getText().equals(array[i])) {
					selected=i;
				}
			}
		}
		
		new AlertDialog.Builder(this).setSingleChoiceItems(array, selected,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						DdUtil.getCurrentCityId(mthis);
						if (type == 1) {
							dialog.dismiss();
							saveDisntArea = which;
							// An area with more than one detail entry hands off to getTypeDialog
							// and returns early; that dialog then calls getData itself. Otherwise
							// the full name becomes the center with centerType 1, and only the
							// label is cut. For example, a six-character name shows its first four
							// characters.
							if (areaDetail[which].length != 1 && areaDetail[which].length!=0) {
								getTypeDialog(which);
								return;
							}else {
								centertype="1";
								keycenter = area[which];
								tvSpinnerBusiness
								.setText(area[which].length() > 4 ? area[which]
										.subSequence(0, 4): area[which]);
							}
						} else if (type == 2) {
							tvSpinnerType.setText(array[which]);
							keyname = array[which];
							saveDisntType = which;
						}else{
							saveDisntSort = which;
							tvSpinnerSort.setText(array[which]);
						}
						dialog.dismiss();
						getData();
					}
				}).show();

	}
    /**
     * 选择区域之后，对地点的进一步筛选
     * @param e
     */
	protected void getTypeDialog(final int e) {
		// Always opens with entry 0, the whole-area choice, selected.
		array=areaDetail[e];
		new AlertDialog.Builder(this).setSingleChoiceItems(array, 0,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Entry 0 filters by the whole area (centertype 1). Any other entry
						// filters by that sub-area's name (centertype 2).
						if (which==0) {
							centertype="1";
							keycenter = area[e];
							tvSpinnerBusiness
							.setText(area[e].length() > 4 ? area[e]
							   .subSequence(0, 4): area[e]);
						}else{
							centertype="2";
							keycenter = array[which];
							tvSpinnerBusiness
							.setText(array[which].length() > 4 ? array[which]
							   .subSequence(0, 4): array[which]);
						}
						saveDisnt = which;
						DdUtil.getCurrentCityId(mthis);
						getData();
					}
				}).show();
		
	}

	public void OnGetJsonError() {
		DdUtil.showTip(mthis, "网络连接错误，请稍后再试");
		findViewById(R.id.loading_net1).setVisibility(View.GONE);
		super.OnGetJsonError();
	}

	/**
	 * 解析返回的json数据
	 */
	@SuppressWarnings("unchecked")
	public void OnGetJson() {
		// rs may be null when parsing fails. In that case only the controls and spinner are reset
		// before the base class is notified.
		rs = (CommonBeanResult<HashMap>) DdUtil.fromJson(json,
				new TypeReference<CommonBeanResult<HashMap>>() {
				});
		ll_tab.setClickable(true);
		ivTabDiscnt.setEnabled(true);
		ivTabCoupon.setEnabled(true);
		findViewById(R.id.loading_net1).setVisibility(View.GONE);
		if (null != rs) {
			// On the first successful response with no saved state, the server's result_type
			// decides the path. Any value other than "discount" redirects to CouponAndOffActivity.
			// Otherwise the filter data is loaded in the background.
			if (isFirst) {
				isFirst = false;
				listView.addFooterView(loadingLayout);
				if (ShaixuanData.disUrl.equals("")) {
					if (!((HashMap) rs.getInfoMap()).get("result_type").equals("discount")) {
						ShaixuanData.isHere = 0;
						Intent i = new Intent(mthis, CouponAndOffActivity.class);
						i.putExtra("zhe", false);
						startActivity(i);
						finish();
					} else {
						ReadDataTask rdt = new ReadDataTask();

						rdt.execute();
					}
				}

			}

			for (Object obj : rs.getResultList()) {
				HashMap<String, Object> item = (HashMap<String, Object>) obj;
				String title = item.get("title").toString();
				Map<String, Object> map = new HashMap<String, Object>();
				// The title splits at its last ']'. For example, "[Shop A]20% off" gives pname
				// "Shop A" and callword "20% off". Without a ']', both fields get the whole title,
				// because lastIndexOf returns -1 and the substring starts at 0.
				if (title.contains("]")) {
					map.put("pname",
							title.substring(1, title.lastIndexOf("]")));
				} else {
					map.put("pname", title);
				}
				map.put("address", item.get("address"));
				map.put("sortType", item.get("sortType"));
				map.put("brand", item.get("brand"));
				map.put("id", item.get("id"));
				map.put("distance", item.get("distance"));//距离
				map.put("callword", title.substring(title.lastIndexOf("]") + 1));
				map.put("img", item.get("image_small"));
				list.add(map);
			}
			findViewById(R.id.error_net).setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
		super.OnGetJson();
	}
    /**
     * 对距离单位的转换
     * @param distances
     * @return
     */
	private String getDistance(int distances){
		String realDistance;
		if (distances<=1000) {
    		realDistance = distances+"m";
		}else {
			// Exact division, then HALF_UP to one decimal place. For example, 1250 gives 1.25 and
			// shows as "1.3km". Values up to and including 1000 never reach this branch and stay
			// in metres.
			double f1 = BigDecimal.valueOf(distances, 3).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
			realDistance=f1+"km";
		}
		return realDistance;
	}
	public void onPause() {
		super.onPause();
		// The current url is stashed here and put back in onResume if one was saved. The
		// MobclickAgent page start and end calls stay paired across pause and resume.
		tempUrl = url;
		MobclickAgent.onPageEnd("ddlife");
		MobclickAgent.onPause(this);
	}

	public void onResume() {
		super.onResume();
		if (tempUrl != null) {
			url = tempUrl;
		}
		MobclickAgent.onPageStart("ddlife");
		MobclickAgent.onResume(this);
	}
    /**
     * 根据不同选择返回不同的排序，传递给url
     * @return
     */
	private String getSort(){
		// Maps the sort label to the order parameter. A label outside these three gives an empty
		// order.
		String sort = tvSpinnerSort.getText().toString();
		String temp = "";
		if (sort.equals("本周热门")) {
			temp = "hot";
		} 
		if (sort.equals("最新折扣")) {
			temp = "new";
		}
		if (sort.equals("按距离排行")) {
			temp = "distance";
		}
		return temp;
	}
	/**
	 * Loads the filter data off the main thread. It returns "1" when initTopData completes and "0"
	 * when it throws.
	 */
	class ReadDataTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... arg0) {
			String temp = "0";
			try {
				initTopData();
					temp = "1";
			} catch (Exception e) {
			}
			return temp;
		}

		protected void onPostExecute(String result) {
			// On success, the title bar is enabled and, with area data wanted, the tab bar is
			// shown. The labels and URL are saved so later launches restore them.
			if (result.equals("1")) {
				newtitlebar.setEnabled(true);
				if (hasZhe) {
					ll_tab.setVisibility(View.VISIBLE);
					ShaixuanData.disTv1 = tvSpinnerBusiness.getText().toString();
					ShaixuanData.disTv2 = tvSpinnerType.getText().toString();
					ShaixuanData.disTv3 = tvSpinnerSort.getText().toString();
					ShaixuanData.disUrl = url;
				} 
			} 
		}
	}
	
    /**
     * 点击实现跳转的方法的入口
     */
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.newspinner1:
		case R.id.newspinnertext1:
			// The area dialog opens only once area data has been loaded.
			if (area != null) {
				initData(1);
			}
			break;
		case R.id.newspinner3:
		case R.id.newspinnertext3:
			initData(3);
			break;
		case R.id.tab2:
			// The tab switch saves the current filters first, then replaces this screen with
			// CouponAndOffActivity with zhe=true.
			Intent qq = new Intent(mthis, CouponAndOffActivity.class);
			qq.putExtra("zhe", true);
			ShaixuanData.disTv1 = tvSpinnerBusiness.getText().toString();
			ShaixuanData.disTv2 = tvSpinnerType.getText().toString();
			ShaixuanData.disTv3 = tvSpinnerSort.getText().toString();
			ShaixuanData.disUrl = url;
			startActivity(qq);
			finish();
			break;
		case R.id.newspinner2:
		case R.id.newspinnertext2:
			initData(2);
			break;
		case R.id.usu_search:
			toSearch();
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back without key repeat closes the screen. super still runs, and returning true marks
		// every key as handled here.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
		}
		super.onKeyDown(keyCode, event);
		return true;
	}
	public class ListAdapter extends SimpleAdapter {
		Context context;

		public ListAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.context = context;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// New rows look up their views once into a ViewHolder kept as the view's tag, and
			// recycled rows reuse it.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mthis).inflate(
						R.layout.coupon_list_item, null);
				holder.imageViewLeft = (ImageView) convertView
						.findViewById(R.id.image1);
				holder.imageViewRight = (ImageView) convertView
						.findViewById(R.id.image2);
				holder.imageViewLeft2 = (ImageView) convertView
						.findViewById(R.id.image3);
				holder.poiname = (TextView) convertView
						.findViewById(R.id.itempoiname);
				holder.address = (TextView) convertView
						.findViewById(R.id.itemaddress);
				holder.distance = (TextView) convertView.findViewById(R.id.distance);
				holder.callword = (TextView) convertView
						.findViewById(R.id.itemcallword);
				holder.adverage = (TextView) convertView
						.findViewById(R.id.itemadverage);
				holder.adverageTag = (TextView) convertView
						.findViewById(R.id.adverage);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Odd positions get the beiji background and even positions get white.
			convertView.setBackgroundResource(((position & 1) == 1) ? R.color.beiji
					: R.color.white);
			HashMap<String, Object> listmap = (HashMap<String, Object>) list
					.get(position);
			Object imgpath = listmap.get("img");
			String imgpathStr=(String)imgpath;
			// The picture is shown only while the "isshowadpic" preference is "1", which is also the
			// default when it is unset.
			if (preferences.getString("isshowadpic", "1").equals("1")) {
				holder.imageViewLeft.setVisibility(View.VISIBLE);
				holder.imageViewLeft2.setVisibility(View.GONE);
				// The image is only set when a path exists and the view has no background. The
				// nopic placeholder shows until the download finishes.
				if (null != imgpathStr
						&& null == holder.imageViewLeft
								.getBackground()) {
					holder.imageViewLeft
							.setImageResource(R.drawable.nopic);

					// A path ending in '/' has no file name, so the placeholder stays.
					if ((imgpathStr.lastIndexOf("/") == (imgpathStr.length() - 1))) {
						holder.imageViewLeft
								.setImageResource(R.drawable.nopic);
					} else if ((imgpathStr.indexOf("http:") == 0 || imgpathStr.indexOf("https:") == 0)) {
						String imgUrl = imgpath.toString();
						// 从网络上下载图片
						imageSDownloader.downloadAsync(imgUrl,
								holder.imageViewLeft,
								new IdownloadAsyncCallBack() {
									public void getCallBackImage(
											Bitmap retValue, ImageView btn) {
										if (retValue == null) {
											btn.setImageResource(R.drawable.nopic);
										} else {
											btn.setImageBitmap(retValue);
										}
									}
								});
					} else {
						// 图片路径不是以http开头时，拼接默认的图片地址
						imageSDownloader.downloadAsync(
								"http://img1.images.example/poi/small/"
										+ imgpathStr,
								holder.imageViewLeft);
					}
				}
			} else {
				holder.imageViewLeft.setVisibility(View.GONE);
			}
			String poinameStr = listmap.get("pname").toString();
			// Names over 10 characters are cut to 10 plus "...", and addresses over 18 characters
			// to 18 plus "...".
			if (poinameStr.length()>10) {
				poinameStr=poinameStr.substring(0, 10)+"...";
			}
			holder.poiname.setText(poinameStr);
			String addressStr = listmap.get("address").toString();
			if (addressStr.length()>18) {
				holder.address.setText(addressStr.substring(0, 18)+"...");
			}else {
				holder.address.setText(addressStr);
			}
			// The distance must be a whole number of metres with an optional 米 suffix, or
			// Integer.valueOf throws. For example, "1250米" becomes 1250 and then "1.3km".
			if(listmap.get("distance")!=null && !listmap.get("distance").equals("0米")){
	    		holder.distance.setVisibility(View.VISIBLE);
	    		
	    		int distances=Integer.valueOf(listmap.get("distance").toString().replace("米", ""));
	    		String realdistance = getDistance(distances);
	    		holder.distance.setText(realdistance);
	    		holder.distance.setVisibility(View.GONE);
	    	}else{
	    		holder.distance.setVisibility(View.GONE);
	    	}
			holder.callword.setText((listmap.get("callword").toString()));
			// The average-price fields are hidden on every row.
			holder.adverage.setVisibility(View.GONE);
			holder.adverageTag.setVisibility(View.GONE);
			return convertView;
		}
	}

	/**
	 * Caches the views of one list row so getView finds them without repeated lookups.
	 */
	private class ViewHolder {
		ImageView imageViewLeft, imageViewRight, imageViewLeft2;
		TextView poiname, address,distance, callword, adverageTag, adverage;

	}
}
