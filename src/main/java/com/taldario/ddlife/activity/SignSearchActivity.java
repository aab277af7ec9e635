/*
 * Lists places matching a keyword, first around the device's position and then, after a filter
 * choice, within a chosen district or business area. The first request waits until DDService
 * reports the local address, whose callback builds the nearby-search URL. The filter dialogs
 * instead build a district search URL and reload. Each reply is flattened by OnGetJson into row
 * maps appended to the shared list, which ListAdapter_PoiList renders with alternating backgrounds
 * and asynchronously loaded images. Tapping a row opens CheckInListActivity for that place's id
 * and name.
 */
package com.taldario.ddlife.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.android.locationa.LocationHandler;
import com.taldario.ddlife.dateconfig.DateConfigure;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.service.DDService;
import com.taldario.ddlife.util.myheadshaixuan;
import com.taldario.framework.activity.PullToRefreshListView;
import com.taldario.framework.image.ImageDownloader;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.PageingListViewActivity;
import com.taldario.framework.util.UrlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

public class SignSearchActivity extends PageingListViewActivity{
	myheadshaixuan ms;
	String fromtype;
	String word;
	LinearLayout typeicons;
	ImageDownloader imageSDownloaderIcon;
	String x,y;
	String[] xy;
	SharedPreferences preferences;
	
	String keyword;//模糊查询使用的关键字
	View filterArea,filterOrder,filterKind;
	TextView filterAreaTxt,filterOrderTxt,filterKindTxt;
	String centerType; // 代表是商圈还是其他1代表商圈
	String keyname1;
	String center = "";
	
	LocationHandler handler;
	String dfid = "";
	String order = "";
	ArrayList<String> lifeArea;
	private SearchRecentSuggestions suggestions;
	
	
	protected void onCreate(Bundle savedInstanceState) {
		setCache_period(0);
		setContentView(R.layout.checkin_poi_list);
		findViewById(R.id.common_top_rl2).setVisibility(View.VISIBLE);
		Intent it = getIntent();
		word = it.getStringExtra("tit");
		// URL loading stays off until doGetJson switches it on, so nothing is fetched before the
		// address callback fires.
		setNeedurl(false);
		
		setNeedsearch("SEARCH_POI_CODE");
		needLoactioninit();
		txt_location = (TextView)findViewById(R.id.txt_location);
		needShowLocalAddr(mthis);
		
		// District names for the current city feed the first filter dialog.
		lifeArea = DateConfigure.getAllDistrict(DdUtil.getLocationCityId(mthis)+"", mthis);
		
		keyword = it.getStringExtra("keyword");
		// A missing or empty extra becomes "", which is still encoded into every search URL as an
		// empty keyname.
		if(keyword == null || keyword.length() == 0){
			keyword = "";
		}
		
		findViewById(R.id.tab1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mthis, CheckInListActivity.class);
				it.putExtra("isindex", "true");
				// A negative request code makes this behave like a plain start with no result
				// delivered back; the current screen then closes.
				startActivityForResult(it, -1);
				finish();
			}
		});
		
		
		DdUtil.setTitle(mthis, "签到", "筛选");
		DdUtil.setTitleOnClick(mthis,  new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDialogOne(lifeArea, saveDistance);
			}
		});
		listView = (PullToRefreshListView)findViewById(R.id.list1);
		listView.setDivider(null);
		
		DDService.setLocalAddr(mthis, txt_location, new DDService.addrinterface() {
			@Override
			public void OnCallback() {
				doGetJson();
			}
		});
		
		

		//初始化缓存
		imageSDownloaderIcon = DdUtil.getImageDownloader(mthis,"/taldario/cache/ddsignuppoi/images/");
		
		super.onCreate(savedInstanceState);
		adapter = new ListAdapter_PoiList(this, list,
				R.layout.checkin_poi_list_item, new String[] { "poiname",
						"address", "distance", "discntid", "sortType", "txt_label" },
				new int[] { R.id.poiname, R.id.address, R.id.distance,
						R.id.discntid, R.id.sortType, R.id.txt_label });
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				try {
					// The list index is one less than the tapped position; discntid holds the
					// place id copied from "pid" in OnGetJson.
					Map<String, Object> map = (Map<String, Object>) list.get(position - 1);
					Intent intent = new Intent(mthis, CheckInListActivity.class);
					intent.putExtra("url", UrlUtil.getServiceUrl(mthis, R.string.get_commom_poi_signup_list) + "?pid="
							+ map.get("discntid"));
					intent.putExtra("type", "this");
					intent.putExtra("pid", map.get("discntid").toString());
					intent.putExtra("pname", map.get("poiname").toString());
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Index of the last district picked, passed back as the preselected item when the filter
	 * dialog is reopened.
	 */
	int saveDistance = 0;
	// 筛选条件
	protected void getDialogOne(ArrayList head, int position) {
		// The entries of head are cast into a String[] for the dialog items, so head must hold
		// strings.
		final ArrayList list = head;
		final String[] head1 = (String[]) list.toArray(new String[list.size()]);
		new AlertDialog.Builder(mthis).setSingleChoiceItems(head1, position,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						saveDistance = which;
						// Second-level options for the chosen district come back as maps whose
						// "showName" values become the sub-dialog items.
						ArrayList listlife = DateConfigure.getArea(
								DdUtil.getLocationCityId(mthis), head1[which], mthis);
						final String[] headlife = new String[listlife.size()];
						for (int i = 0; i < listlife.size(); i++) {
							HashMap liMap = (HashMap) listlife.get(i);
							headlife[i] = liMap.get("showName").toString();
						}
						// centerType is reset to "1" for every new district choice, so an earlier
						// "2" does not carry over.
						centerType = "1"; // 默认选择第一个的时候
						// 长度为1的时候
						dialog.dismiss();
						// With a single option the district itself is searched with centerType
						// "1". Otherwise item 0 of the sub-dialog keeps the district, and any
						// other item replaces keyname1 with that item's name and sets centerType
						// "2". For example, picking item 2 of a three-item list whose showName is
						// "B" searches with center=B and centerType=2.
						if (listlife.size() == 1) {
							keyname1 = head1[which];
							toComposeUrl();
						} else {
							keyname1 = head1[which];
							new AlertDialog.Builder(mthis)
									.setSingleChoiceItems(headlife, 0,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface subDialog,
														int subWhich) {
													if (subWhich == 0) {
														centerType = "1";
													} else {
														keyname1 = headlife[subWhich]
																.toString();
														centerType = "2";
													}
													subDialog.dismiss();
													toComposeUrl();
												}
											}).show();
						}
					}
				}).show();
	}

	// 按所选区县或商圈(centerType 1 区县 / 2 商圈)重新搜索
	private void toComposeUrl() {
		// keyname1 and centerType must already be set by the dialogs; unlike the nearby search,
		// this URL carries no coordinates.
		url = UrlUtil.getServiceUrl(mthis, R.string.searchlife) + "?g_mapid=" + DdUtil.getLocationCityId(mthis)
				+ "&keyname=" + Uri.encode(keyword) + "&center=" + Uri.encode(keyname1) + "&centerType=" + centerType;
		reloadandInti();
	}
	
	private void doGetJson() {
		setNeedurl(true);
		// xy[0] and xy[1] are sent as x and y, and the nearby search uses the fixed order=99 and
		// scope=2000.
		xy = DdUtil.getXy(mthis);
		url = UrlUtil.getServiceUrl(mthis, R.string.searchnear) + "?keyname=" + Uri.encode(keyword) + "&g_mapid="
				+ DdUtil.getLocationCityId(mthis) + "&x=" + xy[0] + "&y=" + xy[1]
				+ "&order=99&scope=2000";
		getJson(url, true);
	}
	
	public void setAddress(String address) {
		// A null address leaves the current text unchanged.
		if (address != null)
			txt_location.setText(address);
	}
	
	

	@Override
	public void OnGetJson() {
		//在这里处理列表的显示，然后调用父类方法。
		rs = DdUtil.fromJson(json,new TypeReference<CommonBeanResult<HashMap>>(){});
		if(null!=rs){
			// Each result row is appended to list rather than replacing it. Rows use the adapter's
			// keys, with distance left blank and sortType fixed to "1".
			for (Object obj : rs.getResultList()) {
				HashMap item = (HashMap) obj;
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("poiname", item.get("pname"));
				map.put("address", item.get("address"));
				map.put("distance", "");
				map.put("discntid", item.get("pid"));
				map.put("sortType", "1");
				map.put("imgsrc", item.get("poiRealImg"));

				String price = DdUtil.getNoNullString(item.get("price"));
				// A price of "0" is shown as "-", so labels "Cafe" with price "0" give the text
				// "Cafe 人均:-".
				if("0".equals(price)) {
					price = "-";
				}
				// Labels are read from the "lables" key of each result row.
				String labels = DdUtil.getNoNullString(item.get("lables"));
				map.put("txt_label", new StringBuilder().append(labels).append(" 人均:").append(price).toString());
				list.add(map);
			}
		}
		super.OnGetJson();
	}


	/**
	 * 图片ListAdapter
	 */
	public class ListAdapter_PoiList extends SimpleAdapter{
		Context context;
		public ListAdapter_PoiList(Context context, List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.context = context;
		}
		
		//重写方法
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			// Odd positions get the gray background and even ones white, so rows alternate
			// starting with white at position 0.
			if(position%2 == 1) {
				view.setBackgroundResource(R.color.gray_back);
			}else {
				view.setBackgroundResource(R.color.white);
			}
			// 显示图片
			HashMap<String, Object> listmap = (HashMap<String, Object>) list
					.get(position);
			// 封装图片
			ImageView imageView = (ImageView) view.findViewById(R.id.leftimg);
			// Row data is read from the activity's list at the same position the adapter is
			// drawing.
			Object imgpath = listmap.get("imgsrc");
			// Skips null, empty and the literal string "null". A value starting with "http:" or "https:" is
			// used as is, and anything else is treated as a relative path on the image host.
			if (imgpath != null && ((String) imgpath).length() > 0 && !"null".equals((String) imgpath)) {
				// 判断是否为完整的网络地址。
				if (((String) imgpath).indexOf("http:") == 0 || ((String) imgpath).indexOf("https:") == 0) {// 完整地址直接取图片
					imageSDownloaderIcon.downloadAsync((String) imgpath,
							imageView, DdUtil.getIdownloadAsyncCallBack());
				} else {// 相对路径，拼接图片服务器地址
					imageSDownloaderIcon.downloadAsync(
							"http://img1.poi-images.example/poi/small/" + imgpath
									+ "", imageView, DdUtil
									.getIdownloadAsyncCallBack());
				}
			}
			// The returned view is the one SimpleAdapter produced, with its text already bound
			// through the from/to mapping.
			return view;
		}
		
	}
}
