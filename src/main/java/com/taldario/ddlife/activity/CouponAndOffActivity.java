/*
 * Shows a paged list of nearby coupon and offer entries for the current city, filtered by three
 * pickers for area, type and sort order. onCreate builds the request URL, either fresh or from the
 * URL and labels that an earlier screen stored in ShaixuanData, and then init() sets up the list
 * and calls the base onCreate. Each picker choice updates keycenter, keyname, centertype or the
 * sort label, and getData() rebuilds the URL and reloads. OnGetJson turns each result into a row
 * map and writes the filter state back to ShaixuanData. On the first successful load it starts
 * ReadDataTask, which loads the picker data in the background and then enables the title bar.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

/**
 * 周边优惠
 * 
 */
public class CouponAndOffActivity extends PageingListViewActivity implements
		android.view.View.OnClickListener {

	/**
	 * Kept so that init() can pass it to the base onCreate, which runs after the layout and list
	 * view are ready.
	 */
	Bundle savedInstanceState;
	TextView tvSpinnerBusiness;
	TextView tvSpinnerSort;
	TextView tvSpinnerType;
	/**
	 * Current coordinates: index 0 is sent as x and index 1 as y in every request URL.
	 */
	String[] xy;
	boolean localsearch = false;	
	/**
	 * onCreate sets this to false, so tapping tab1 always opens the discount list.
	 */
	boolean discnt = true;						//当前页面为折扣页面

	ImageView ivTabDiscnt, ivTabCoupon;
	ImageView ivSpinnerBusiness, ivSpinnerSort, ivSpinnerType;
	LinearLayout ll_tab,ll_BottomChange;
	LinearLayout newtitlebar;
	TextView tvFooterbar;

	ImageView ivCouponRightImg;

	ProgressDialog mProgressDialog;
	SharedPreferences preferences;
	ImageDownloader imageSDownloader;

	/**
	 * Holds the second-level options shown by the latest getTypeDialog call; the click handler
	 * indexes into it.
	 */
	String[] array;
	boolean hasCoupon = true;
	boolean isFirst = true;
	boolean hasZhe = true;
	boolean zhe;
	String centertype = "1";
	int CouponOrDiscnt = 0;

	/**
	 * Index preselected in the area picker; it starts at 1 and is updated when an area is picked.
	 */
	int saveDistance = 1;
	int saveType = 0;
	int saveSort = 0;
	int saveCoupon = 0;
	int saveDisntArea = 0;
	int saveDisntType = 0;
	int saveDisntSort = 0;
	int saveDisnt = 0;
	/**
	 * Type and area sent as keyname and center; getData strips the placeholder labels, so the
	 * default values send empty parameters.
	 */
	String keyname = "全部";
	String keycenter = "";
	int mCurrentCityID;
	/**
	 * Slot 0 holds the top-level type names and slot 1 a String[][] whose row i lists the
	 * sub-types of entry i.
	 */
	SparseArray<Object> arrayData = null;
	String[] channel = null;
	String[][] channelDetail = null;

	String[] distance = new String[]{"附近1000m","附近2000m","附近3000m","全城"};
	String[] hotsort = new String[] { "按人气排行","按时间排行" };
	/**
	 * Area data with the same layout: slot 0 holds area names and slot 1 the sub-areas of each
	 * one.
	 */
	SparseArray<Object> arrayZheData = null;	
	String[] area = null;	
	String[][] areaDetail = null;
	
	/**
	 * 折扣二级（一级）
	 */
	String[] zheFen = new String[] {"特卖会","百货商场","品牌"};
	/**
	 * 折扣二级（二级）
	 */
	String[] zheHot = new String[] {"本周热门","最新折扣"};
	String alldisnt = "";
	/**
	 * URL saved in onPause and put back in onResume.
	 */
	String tempUrl;
	String realDistance = "2000";
	/**
	 * Read from the "CouponOrDiscnt" intent extra in onCreate.
	 */
	int from = 5;

	/**
	 * The layout must be set before initControls, which looks up views, and the controls must
	 * exist before the URL branch writes the picker labels.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.savedInstanceState = savedInstanceState;
		setNeedsearch("SEARCH_COUPON");
		xy = DdUtil.getXy(mthis);
		setContentView(R.layout.couponoff_list);
		DdUtil.initUsuTitleBar(this, "折扣优惠");

		DdUtil.initUsuBackBtn(this);
		initControls();
		// Defaults to 0 when the starting intent has no such extra.
		from = getIntent().getIntExtra("CouponOrDiscnt", 0);
		// Decides whether the tab bar is shown; hasZhe keeps the value so ReadDataTask can show
		// the tabs again later.
		zhe = getIntent().getBooleanExtra("zhe",true);
		hasZhe = zhe;
		keycenter=alldisnt;
		
		// An empty cached URL means no earlier load has stored one, so a default query is built:
		// no center, no keyname, order=hot, centerType=1, plus the default labels to match.
		if (ShaixuanData.CouponUrl.equals("")) {		
			StringBuffer myUrl = new StringBuffer();
			url = UrlUtil.getServiceUrl(mthis, R.string.firstcoupon);
			myUrl.append("?x=").append(xy[0]);
			myUrl.append("&y=").append(xy[1]);
			myUrl.append("&searchtype=")
			.append("coupon");
			myUrl.append("&center=").append("");
			myUrl.append("&g_mapid=").append(DdUtil.getCurrentCityId(mthis));			
			myUrl.append("&keyname=").append("");
			myUrl.append("&order=").append("hot");
			myUrl.append("&centerType=1");
			
			tvSpinnerBusiness.setText("全部区域");
			tvSpinnerType.setText("全部");
			tvSpinnerSort.setText("按人气排行");				
			url += myUrl.toString();
			
		} else {
			
			// Restores the labels and URL saved by OnGetJson or by the tab1 handler, so the last
			// filter is shown again.
			tvSpinnerBusiness.setText(ShaixuanData.CouponTv1);
			tvSpinnerType.setText(ShaixuanData.CouponTv2);
			tvSpinnerSort.setText(ShaixuanData.CouponTv3);
			url = ShaixuanData.CouponUrl;
		}
		
		CouponOrDiscnt = 0;
		discnt=false;
		DdUtil.hideInput(mthis);
		// Sets up the list, calls the base onCreate and fetches the URL chosen above.
		init();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Result code 99 carries a keyword from the search screen. An empty or missing keyword
		// falls through to the base handler.
		switch (resultCode) {
		case 99:				
				Bundle b = data.getExtras();
				String s = b.getString("stext");// 搜索页回传的关键字
	
				if (s == null || "".equals(s)) {
					break;
				} else {
					StringBuffer myUrl = new StringBuffer();
					url = UrlUtil.getServiceUrl(mthis, R.string.firstcoupon);
					myUrl.append("?x=").append(xy[0]);
					myUrl.append("&y=").append(xy[1]);
					myUrl.append("&searchtype=").append(
							"coupon"
							);
					myUrl.append("&center=").append("");
					myUrl.append("&g_mapid=").append(
							DdUtil.getCurrentCityId(mthis));
					// The keyword is encoded because it may contain non-ASCII or reserved URL
					// characters.
					myUrl.append("&keyname=").append(Uri.encode(s));
					// The search uses this screen's current sort label through getSort().
					myUrl.append("&order=").append(getSort());					
					myUrl.append("&centerType=1");					
					url += myUrl.toString();
					
					// Results open in a separate screen; this list keeps its own url and contents.
					Intent it = new Intent(mthis,
							CouponResultActivity.class);
					it.putExtra("url", url);
					it.putExtra("type",0);
					it.putExtra("keyname", s);					
					startActivity(it);

				}
				// Returning here means the base class never sees a keyword result.
				return;
		}
		super.onActivityResult(requestCode, resultCode, data);		
	}

	//初始化筛选数据	
	private void initTopData() {
		
		// Type data is cached across instances without regard to city: once ShaixuanData holds it,
		// later screens reuse it and skip the load.
		if (hasCoupon) {
			if (arrayData == null) {
				if (ShaixuanData.localdataCouponArray != null) {
					arrayData = ShaixuanData.localdataCouponArray;
					channel = (String[]) arrayData.get(0);
					channelDetail = (String[][]) arrayData.get(1);
				} else {
					arrayData = PoiChangeTypeConfigure.getCouponType(mthis,
							DdUtil.getCurrentCityId(mthis));
					channel = (String[]) arrayData.get(0);
					channelDetail = (String[][]) arrayData.get(1);
					ShaixuanData.localdataCouponArray = arrayData;
				}
			}
		}
		// Area data is cached per city. It is reused only when ShaixuanData.cityno matches the
		// current city; otherwise it is reloaded and the cache is moved to the new city.
		if (arrayZheData == null) {			
			if (ShaixuanData.cityno.equals(DdUtil.getCurrentCityId(mthis))) {
				if(ShaixuanData.dataAreaArray != null){					
					arrayZheData = ShaixuanData.dataAreaArray;
					area = (String[]) arrayZheData.get(0);	
					areaDetail = (String[][]) arrayZheData.get(1);
				}else{
					arrayZheData = PoiChangeTypeConfigure.getLifeShangType(mthis);
					area = (String[]) arrayZheData.get(0);		
					areaDetail = (String[][]) arrayZheData.get(1);
					ShaixuanData.dataAreaArray = arrayZheData;
				}				
			} else {
				arrayZheData = PoiChangeTypeConfigure.getLifeShangType(mthis);
				area = (String[]) arrayZheData.get(0);		
				areaDetail = (String[][]) arrayZheData.get(1);
				ShaixuanData.cityno = DdUtil.getCurrentCityId(mthis);
				ShaixuanData.dataAreaArray = arrayZheData;				
			}			
		}
	}

	/**
	 * Rebuilds the full query from the current filter state each time. For example, keycenter
	 * holding the whole-area label gives "&center=", and a sort label matching none of getSort's
	 * labels gives "&order=".
	 */
	private void getData() {
		findViewById(R.id.tip_nodata).setVisibility(View.GONE);
		findViewById(R.id.loading_net1).setVisibility(View.VISIBLE);
		url = "";
		StringBuffer myUrl = new StringBuffer();
		url = UrlUtil.getServiceUrl(mthis, R.string.firstcoupon);
		myUrl.append("?x=").append(xy[0]);
		myUrl.append("&y=").append(xy[1]);
		myUrl.append("&searchtype=").append(
				"coupon"
				);
		myUrl.append("&center=").append(keycenter.replaceAll("全部区域", ""));
		myUrl.append("&g_mapid=").append(DdUtil.getCurrentCityId(mthis));
		myUrl.append("&keyname=").append(keyname.replaceAll("全部", ""));
		myUrl.append("&order=").append(getSort());		
		myUrl.append("&centerType=").append(centertype);
		url += myUrl.toString();
		
		// Tells the base class to use the url field, clears or refreshes the paged state through
		// reload(), and then fetches page data for the new URL.
		setNeedurl(true);
		reload();
		getJson(url, false);
	}

	public void init() {

		// The stored city id defaults to 21 when none has been saved.
		preferences = getSharedPreferences("taldario_life", MODE_PRIVATE);
		mCurrentCityID = preferences.getInt("currentcityid", 21);
		// Stays disabled until ReadDataTask has loaded the picker data.
		newtitlebar.setEnabled(false);
	
		if (zhe) {
			ll_tab.setVisibility(View.VISIBLE);
		} else {
			ll_tab.setVisibility(View.GONE);
		}
		ivTabCoupon.setBackgroundResource(R.drawable.tab_tag_1);			
		ivTabDiscnt.setBackgroundResource(R.drawable.tab_sale_2);
		// listView must be assigned before the base onCreate below runs.
		listView = (PullToRefreshListView) findViewById(R.id.couponListView);
		listView.setDivider(null);
		imageSDownloader = DdUtil.getImageDownloader(mthis,
				"/taldario/cache/ddsignupnearsignuplist/images/");		
		imageSDownloader.readBitMapFromLocal(true);		
		
		findViewById(R.id.loading_net1).setVisibility(View.VISIBLE);
		// The base onCreate is deferred to this point, after the layout, controls and list view
		// are set up.
		super.onCreate(savedInstanceState);

		// Maps the pname, address, distance and callword keys to row views; getView below fills
		// rows itself using the same keys.
		adapter = new ListAdapter(this, list,
				R.layout.coupon_list_item, new String[] { "pname", "address",
						"distance", "callword" },
				new int[] { R.id.itempoiname, R.id.itemaddress,
						R.id.distance, R.id.itemcallword });
		
		listView.setAdapter(adapter);
		// The loading footer is removed at first and added back after the first successful load in
		// OnGetJson.
		listView.removeFooterView(loadingLayout);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View convertView,
					int position, long id) {
				// Position 0 is the pull-to-refresh header, so row i in list is at position i+1;
				// taps on the header or footer are ignored.
				if (position >= 1 && position - 1 < list.size()) {
					HashMap<String, String> map = (HashMap<String, String>) list
							.get(position - 1);
					Intent it = null;
					// sortType picks the target: "1" opens coupon detail, "-1" opens a brand's
					// outlet list, "3" opens discount detail. Any other value opens nothing.
					if (map.get("sortType")!=null&&map.get("sortType").toString().equals("1")) {
						it = new Intent(mthis, NewCouponDetailActvity.class);
						it.putExtra("needBuy", false);
						it.putExtra("id", map.get("id"));
						it.putExtra("cityno", DdUtil.getCurrentCityId(mthis));
					} else if (map.get("sortType")!=null&&map.get("sortType").toString().equals("-1")) {

						String poiname = map.get("pname");
						String brand = map.get("brand");
						it = new Intent(mthis, CouponPoiListActivity.class);
						it.putExtra("tit", poiname);
						it.putExtra("isbrand", true);
						// The brand value is appended to the query as it stands.
						it.putExtra("url",UrlUtil
								.getServiceUrl(mthis,
										R.string.search_coupon_by_brand)
								+ "?g_mapid="
								+ DdUtil.getCurrentCityId(mthis)
								+ "&brand="
								+ brand);
					}else if (map.get("sortType")!=null&&map.get("sortType").toString().equals("3")){
					
						String tempurl = UrlUtil.getServiceUrl(mthis, R.string.discnt_detail);
						tempurl += "?dis_id="+map.get("id")		
						+"&type=1"
						+ "&g_mapid="
						+ DdUtil.getCurrentCityId(mthis);										
						it = new Intent(CouponAndOffActivity.this, DisntDetailActivity.class);
						it.putExtra("url", tempurl);
						it.putExtra("id", map.get("id"));
					}

					if (it != null)
						startActivity(it);
				}
			}
		});

	}

	/**
	 * Each label and its arrow icon share one handler, so tapping either opens the same picker.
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
	 * Flag 1 is area, 2 is type and 3 is sort; each picker opens with the last chosen index
	 * selected.
	 */
	private void initData(int flag) {
		switch (flag) {
		case 1:
			getDialog(area, saveDistance, flag);
			break;
		case 2:
			getDialog(channel, saveType, flag);
			break;
		case 3:
			getDialog(hotsort, saveSort, flag);
			break;
		}
	}
	
	/**
	 * For area and type, an entry whose sub-list has zero or one items is applied at once;
	 * otherwise a second picker opens and the reload waits for it. Labels are cut to 4 characters,
	 * so a 6-character area name shows only its first 4.
	 */
	private void getDialog(final String [] array,final int selected,final int type){
		new AlertDialog.Builder(this)
		.setSingleChoiceItems(array,
				selected,
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						
						DdUtil.getCurrentCityId(mthis);
						if(type == 1){
							dialog.dismiss();
							saveDistance = which;																	
							if(areaDetail[which].length == 1 || areaDetail[which].length == 0){
								centertype = "1";
								keycenter = area[which];
								// centertype "1" marks a top-level area; getTypeDialog uses "2"
								// for a sub-area.
								tvSpinnerBusiness.setText(area[which].length() > 4 ? area[which].subSequence(0,4) : area[which]);
							}else{
								getTypeDialog(which,1);
								return;	
							}	
						}else if(type == 2){														
							dialog.dismiss();								
							saveType = which;	
							if(channelDetail[which].length == 1 || channelDetail[which].length == 0){
								keyname = channel[which];
								tvSpinnerType.setText(channel[which].length() > 4 ? channel[which].subSequence(0,4)  : channel[which]);
							}else{
								getTypeDialog(which,2);
								return;
							}
						}else{
							// Only the label changes here; getSort reads the label back when the
							// URL is built.
							saveSort = which;
							tvSpinnerSort.setText(array[which]);																	
						}
						dialog.dismiss();
						getData();
					}
				}).show();
	}
	
	/**
	 * Entry 0 of a sub-list stands for the parent itself. For example, with areaDetail[3] =
	 * {parent, a, b}, picking 0 sends area[3] with centertype "1", and picking 2 sends b with
	 * centertype "2". For types, the chosen name goes into keyname.
	 */
	protected void getTypeDialog(final int index,final int type) {
		if(type == 2){
			array = channelDetail[index];
		}else{
			// Any type other than 2 is treated as an area pick.
			array = areaDetail[index];			
		}
		new AlertDialog.Builder(this)
				.setSingleChoiceItems(array,
						0,
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								
								dialog.dismiss();								
								if(which == 0){
									if(type == 2){
										keyname = channel[index];
										tvSpinnerType.setText(channel[index].length() > 4 ? channel[index].subSequence(0,4)  : channel[index]);
										saveCoupon = which;
									}else{
										centertype = "1";
										keycenter = area[index];
										tvSpinnerBusiness.setText(area[index].length() > 4 ? area[index].subSequence(0,4) : area[index]);
									}									
								}else{
									if(type == 2){
										keyname = array[which];
										tvSpinnerType.setText(array[which].length() > 4 ? array[which].subSequence(0,4) : array[which]);
										saveCoupon = which;
									}else{
										centertype = "2";
										keycenter = array[which];
										tvSpinnerBusiness.setText(array[which].length() > 4 ? array[which].subSequence(0,4) : array[which]);
									}	
								}
								DdUtil.getCurrentCityId(mthis);								
								// Every choice in this picker reloads the list.
								getData();
							}

						}).show();

	}

	/**
	 * Shows a network error tip and hides the loading view before the base class handles the
	 * failure.
	 */
	public void OnGetJsonError() {
		DdUtil.showTip(mthis, "网络连接错误，请稍后再试");
		findViewById(R.id.loading_net1).setVisibility(View.GONE);
		super.OnGetJsonError();
	}

	/**
	 * Parses the response into CommonBeanResult with HashMap items and turns each item into a row
	 * map.
	 */
	public void OnGetJson() {
		TypeReference<CommonBeanResult<HashMap>> type = new TypeReference<CommonBeanResult<HashMap>>() {
		};
		rs = (CommonBeanResult<HashMap>) DdUtil.fromJson(json, type);
		findViewById(R.id.loading_net1).setVisibility(View.GONE);
		if (rs != null) {
			for (Object obj : rs.getResultList()) {
				HashMap item = (HashMap) obj;
				// A title such as "[Shop]Sale" gives pname "Shop", the text between index 1 and
				// the last "]", and callword "Sale", the text after it. With no "]", pname and
				// callword are both the whole title.
				String title = item.get("title").toString();
				Map<String, Object> map = new HashMap<String, Object>();				
				if(title.contains("]")){
					map.put("pname", title.substring(1,title.lastIndexOf("]")));
				}else{
					map.put("pname", title);
				}
				map.put("address", item.get("address"));
				map.put("sortType", item.get("sortType"));
				map.put("brand", item.get("brand"));
				map.put("id", item.get("id"));

				map.put("distance", item.get("distance"));
				map.put("callword",
						title.substring(title.lastIndexOf("]") + 1));
				map.put("img", item.get("image_small"));
				// poinums is read later by getView as an integer outlet count.
				map.put("nums",item.get("poinums"));
				
				list.add(map);
			}

			findViewById(R.id.error_net).setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			
			// Saved so that the next instance of this screen, or a return from the discount list,
			// restores these labels and this URL.
			ShaixuanData.CouponTv1 = tvSpinnerBusiness.getText().toString();
			ShaixuanData.CouponTv2 = tvSpinnerType.getText().toString();
			ShaixuanData.CouponTv3 = tvSpinnerSort.getText().toString();
			ShaixuanData.CouponUrl = url;
			
			// The footer is added and the picker data loaded only after the first successful
			// parse.
			if (isFirst) {
				isFirst = false;
				listView.addFooterView(loadingLayout);
				ReadDataTask rdt = new ReadDataTask();
				rdt.execute();
			}

		} else {
			// A null parse result starts the picker-data load again, each time it happens.
			ReadDataTask rdt = new ReadDataTask();
			rdt.execute();
		}
		super.OnGetJson();
	}

	/**
	 * Loads the picker data off the UI thread. It returns "1" on success and "0" if initTopData
	 * threw; the exception is swallowed, so on failure the title bar stays disabled.
	 */
	class ReadDataTask extends AsyncTask<String, String, String> {

		protected String doInBackground(String... params) {
			String s = "0";
			try {			
				initTopData();											
				s = "1";
			} catch (Exception e) {
			}
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			// onPostExecute runs on the UI thread, so the views can be changed here.
			if (result.equals("1")) {					
				newtitlebar.setEnabled(true);
				if (hasZhe)
					ll_tab.setVisibility(View.VISIBLE);
			}			
		}
	}

	/**
	 * Caches a row's child views in the view tag so recycled rows skip the lookups.
	 */
	private class ViewHolder {
		ImageView imageViewLeft;
		ImageView imageViewRight;
		ImageView imageViewLeft2;
		TextView poiname;
		TextView address;
		TextView distance;
		TextView callword;
		TextView adverage;
		TextView adverageTag;
	}

	public class ListAdapter extends SimpleAdapter {

		public ListAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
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
				holder.distance = (TextView) convertView
						.findViewById(R.id.distance);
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
			convertView
					.setBackgroundResource((position & 1) == 1 ? R.color.beiji
							: R.color.white);

			final HashMap<String, Object> listmap = (HashMap<String, Object>) list
					.get(position);
			Object imgpath = listmap.get("img");
			String imgpathStr = (String) imgpath;

			// Images show only when the "isshowadpic" preference is "1", its default. When a row
			// has no image path, the image view is left as it was.
			if (preferences.getString("isshowadpic", "1").equals("1")) {
				holder.imageViewLeft.setVisibility(View.VISIBLE);
				holder.imageViewLeft2.setVisibility(View.GONE);
				if (imgpathStr != null) {
					// The image is loaded only while the view has no background drawable. A path
					// ending in "/" has no file name and gets the placeholder.
					if (holder.imageViewLeft.getBackground() == null) {
						holder.imageViewLeft.setImageResource(R.drawable.nopic);
						if (imgpathStr.lastIndexOf("/") == imgpathStr.length() - 1) {
							holder.imageViewLeft
									.setImageResource(R.drawable.nopic);
						} else {

							// Paths starting with "http:" or "https:" are used as they are. Any other path is
							// treated as a file name under the image host.
							if (imgpathStr.indexOf("http:") == 0 || imgpathStr.indexOf("https:") == 0) {
								String imgUrl = imgpath.toString();
								imageSDownloader.downloadAsync(imgUrl,
										holder.imageViewLeft,
										new IdownloadAsyncCallBack() {
											public void getCallBackImage(
													Bitmap bitmap,
													ImageView imageView) {

												if (bitmap == null) {
													imageView
															.setImageResource(R.drawable.nopic);
												} else {
													imageView
															.setImageBitmap(bitmap);
												}
											}
										});
							} else {
								// Relative paths are joined to the fixed small-image base URL;
								// this call passes no callback.
								imageSDownloader.downloadAsync(
										"http://img1.poi-images.example/poi/small/"
												+ imgpathStr,
										holder.imageViewLeft);
							}
						}
					}
					
				}

			} else {
				holder.imageViewLeft.setVisibility(View.GONE);
			}

			String poinameStr = listmap.get("pname").toString();
			// Names longer than 10 characters are cut to 10 and get "...".
			if (poinameStr.length() > 10) {
				poinameStr = poinameStr.substring(0, 10) + "...";
			}
			holder.poiname.setText(poinameStr);

			String addressStr = listmap.get("address").toString();
			// With images on, addresses over 18 characters are cut to 18 plus "...". Without
			// images, addresses over 25 characters are cut to 24 plus "...".
			if (preferences.getString("isshowadpic", "1").equals("1")) {
				if (addressStr.length() > 18) {
					holder.address.setText(addressStr.substring(0, 18) + "...");
				} else {
					holder.address.setText(addressStr);
				}
			} else {
				if (addressStr.length() > 25) {
					holder.address.setText(addressStr.substring(0, 24) + "...");
				} else {
					holder.address.setText(addressStr);
				}
			}

			// More than one outlet replaces the address with an outlet count. A null or
			// non-numeric poinums throws here.
			int nums = Integer.valueOf(listmap.get("nums").toString());
			if(nums > 1){
				holder.address.setText("网点(" + nums +"家)");					
			}
			
			if (listmap.get("distance") != null
					&& !listmap.get("distance").equals("0米")) {
				holder.distance.setVisibility(View.VISIBLE);
				// A value such as "1500米" is stripped to 1500 and formatted by getDistance as
				// "1.5km".
				int distances = Integer.valueOf(listmap.get("distance").toString()
						.replace("米", ""));
				String realdistance = getDistance(distances);				
				holder.distance.setText(realdistance);
				holder.distance.setVisibility(View.GONE);
			} else {
				holder.distance.setVisibility(View.GONE);
			}

			holder.callword.setText(listmap.get("callword").toString());

			holder.adverage.setVisibility(View.GONE);
			holder.adverageTag.setVisibility(View.GONE);
			return convertView;
		}

		Context context;

	}

	/**
	 * Up to 1000 the value stays in metres, so 850 gives "850m". Above that, valueOf(d, 3) divides
	 * by 1000 and rounds half-up to one decimal: 2345 gives "2.3km" and 1050 gives "1.1km".
	 */
	private String getDistance(int distances) {
		String s ;	
		if(distances <= 1000){
			s = distances+"m";
		}else{		
			double f1 = BigDecimal.valueOf(distances, 3).setScale(1, BigDecimal.ROUND_HALF_UP)
					.doubleValue();
			s = f1 +"km";
		}
		return s;
	}
	
	@Override
	public void onPause() {
		super.onPause();	
		
		// The URL is put back in onResume, so the query in use at pause is the one restored.
		tempUrl = url;
		// Page-end and page-start analytics calls are paired across onPause and onResume under the
		// same page name.
		MobclickAgent.onPageEnd("ddlife");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		if(tempUrl != null)
			url = tempUrl;
		MobclickAgent.onPageStart("ddlife"); //统计页面
		MobclickAgent.onResume(this);
	}
	
	/**
	 * Turns the sort label into the server's order value. Any label other than the three checked
	 * gives an empty string.
	 */
	private String getSort() {		
		String sort  = tvSpinnerSort.getText().toString();
		String sortId = "";				
		if(sort.equals("按人气排行")){
			sortId = "hot";
		}		
		if(sort.equals("按时间排行")){
			sortId = "new";
		}		
		if(sort.equals("按距离排行")){
			sortId = "distance";
		}		
		return sortId;
	}

	public void onClick(View v) {
		switch (v.getId()) {	
		case R.id.newspinnertext1:
		case R.id.newspinner1:			
			initData(1);
			break;
		case R.id.newspinnertext2:
		case R.id.newspinner2:			
			// channel stays null until ReadDataTask has loaded the type data, so taps before then
			// do nothing.
			if (channel != null) {
				initData(2);
			}		
			break;
		case R.id.newspinnertext3:
		case R.id.newspinner3:
			initData(3);			
			break;
		case R.id.tab1://折扣
			if (!discnt) {				
				Intent qq = new Intent(mthis, DiscntListActivity.class);
				// Saves the filter state before leaving so the next coupon screen restores it;
				// finish() removes this screen from the back stack.
				ShaixuanData.CouponTv1 = tvSpinnerBusiness.getText().toString();
				ShaixuanData.CouponTv2 = tvSpinnerType.getText().toString();
				ShaixuanData.CouponTv3 = tvSpinnerSort.getText().toString();	
				ShaixuanData.CouponUrl = url;
				startActivity(qq);
				finish();
			}
			break;
		case R.id.usu_search:
			toSearch();
			break;
		}

	}

	/**
	 * A first back press finishes the screen. The base handler still runs, and the method always
	 * returns true, marking every key event as handled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
		finish();
		}
		super.onKeyDown(keyCode, event);
		return true;

	} 
	
	
}
