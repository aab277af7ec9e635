/*
 * Lists nearby points of interest for check-in. The screen then opens the check-in list of the POI
 * the user taps. If the launching intent has no url, the screen resolves the user's location and
 * searches nearby by keyword. If it has one, the current coordinates are appended to that url
 * instead. Both paths feed OnGetJson, which flattens each server record into the view keys
 * ListAdapter_PoiList binds. A search result returning with code 99 rebuilds the url from the
 * typed text and reloads.
 */
package com.taldario.ddlife.activity;

import android.content.Context;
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
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.service.DDService;
import com.taldario.framework.activity.PullToRefreshListView;
import com.taldario.framework.image.ImageDownloader;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.PageingListViewActivity;
import com.taldario.framework.util.UrlUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

public class CheckInPoiListActivity extends PageingListViewActivity {
	
	View filterArea;

	View filterKind;

	View filterOrder;

	TextView filterAreaTxt;

	TextView filterKindTxt;

	TextView filterOrderTxt;

	LocationHandler handler;

	SharedPreferences preferences;

	ImageDownloader imageSDownloaderIcon;

	LinearLayout typeicons;

	String center = "";
	
	String fromtype;

	String dfid = "";

	String word;

	String keyword;

	String x;

	String y;

	String order = "";
	
	String[] xy;

	String activity;

	int actid;

	private SearchRecentSuggestions suggestions;

	private String msg;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 99 carries the search text under "stext". Any other code falls through to
		// the base handler.
		switch (resultCode) {
		case 99:
			Bundle b = data.getExtras();
			String stext = b.getString("stext");
			String[] xy = DdUtil.getXy(mthis);
			// A typed search is URI-encoded and searched within a 2000 scope with order 99,
			// centered on the current coordinates from DdUtil.getXy.
			this.url = UrlUtil.getServiceUrl(mthis,
					R.string.searchnear)
					+ "?keyname=" + Uri.encode(stext) + "&g_mapid="
					+ DdUtil.getLocationCityId(mthis) + "&x=" + xy[0]
					+ "&y=" + xy[1] + "&order=99&scope=2000";
			// The method returns after reloading, so the base handler never sees code 99.
			reloadandInti();
			return;

		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		this.setCache_period(0);
		setContentView(R.layout.checkin_poi_list);
		this.findViewById(R.id.common_top_rl2).setVisibility(View.VISIBLE);

		// Extras read here: "tit" is the title word; "url" selects the branch below; "actid",
		// "activity" and "msg" are forwarded unchanged to each CheckInListActivity opened from a
		// row.
		Intent it = getIntent();
		this.word = it.getStringExtra("tit");
		this.url = it.getStringExtra("url");
		this.actid = it.getIntExtra("actid", 0);
		this.activity = it.getStringExtra("activity");
		this.msg = it.getStringExtra("msg");
		this.needRe = true;
		// Fetching is switched off until a location callback below switches it back on, just
		// before the first request.
		this.setNeedurl(false);
		this.setNeedsearch("SEARCH_POI_CODE");
		this.needLoactioninit();

		this.txt_location = ((TextView) this.findViewById(R.id.txt_location));
		this.needShowLocalAddr(mthis);
		
		keyword = it.getStringExtra("keyword");
		// A missing keyword becomes "", so the default search sends an empty keyname rather than
		// "null".
		if (keyword==null ||keyword.length()==0) {
			keyword="";
		}
		findViewById(R.id.tab1).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mthis,CheckInListActivity.class);
				it.putExtra("isindex", "true");
				// A negative request code means no result is delivered back. Since this screen
				// finishes right away, the tab acts as a plain switch to the check-in list.
				CheckInPoiListActivity.this.startActivityForResult(it, -1);
				CheckInPoiListActivity.this.finish();

			}
		});
		DdUtil.setTitle(mthis, "签到", "搜索");
		DdUtil.setTitleOnClick(mthis, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toSearch();
			}
		});
		this.listView = (PullToRefreshListView) this
				.findViewById(R.id.list1);
		this.listView.setDivider(null);
		
		
		// With no url extra, the default path runs: location lookup first, then doGetJson.
		if(url == null){
			DDService.setLocalAddr(mthis,txt_location,new DDService.addrinterface(){

				@Override
				public void OnCallback() {
					doGetJson();
				}});
		}else{
			// With a url extra, the tab bar and title button are hidden. The supplied url must
			// already contain a query string, since coordinates are appended with "&".
			DdUtil.setTitle(mthis,"签到", null);
			this.findViewById(R.id.ll_tab).setVisibility(View.GONE);
			DDService.setLocalAddr(mthis,txt_location,new DDService.addrinterface(){

				@Override
				public void OnCallback() {
					setNeedurl(true);
					xy = DdUtil.getXy(mthis);
					String userurl = url + "&x=" + xy[0]
							+ "&y=" + xy[1];
					getJson(userurl, true);
				}});
			
		}
		
		this.imageSDownloaderIcon = DdUtil.getImageDownloader(mthis,
				"/taldario/cache/ddsignuppoi/images/");

		// The base onCreate runs after the layout, list view and url branch are set, and before
		// the adapter is created.
		super.onCreate(savedInstanceState);
		adapter = new ListAdapter_PoiList(
				this,
				list,
				R.layout.checkin_poi_list_item,
				new String[] { "poiname", "address", "distance", "discntid",
						"sortType" ,"txt_label"},
				new int[] { R.id.poiname, R.id.address, R.id.distance,
						R.id.discntid, R.id.sortType,R.id.txt_label });

		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				try {
					// List entries are read at the tapped position minus one. For example, a tap
					// at position 1 opens list item 0.
					Map<String, Object> map = (Map) list.get(arg2 - 1);

					Intent intent = new Intent(mthis,
							CheckInListActivity.class);
					intent.putExtra("url", UrlUtil.getServiceUrl(mthis,
							R.string.get_commom_poi_signup_list)
							+ "?pid="
							+ map.get("discntid"));
					intent.putExtra("type", "this");
					intent.putExtra("actid", actid);
					intent.putExtra("activity", activity);
					intent.putExtra("msg", msg);
					// A row missing "discntid" or "poiname" throws on toString. The catch below
					// prints the trace, and no screen opens.
					intent.putExtra("pid", map.get("discntid").toString());
					intent.putExtra("pname", map.get("poiname").toString());
					
					startActivity(intent);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}
		});

	}

	/**
	 * Builds the default nearby search from the current coordinates and the keyword. The keyword
	 * is appended without encoding, so "" yields "?keyname=&g_mapid=...".
	 */
	private void doGetJson() {
		setNeedurl(true);
		xy = DdUtil.getXy(mthis);
		this.url = UrlUtil.getServiceUrl(mthis,
				R.string.searchnear)
				+ "?keyname=" + keyword + "&g_mapid="
				+ DdUtil.getLocationCityId(mthis) + "&x=" + xy[0]
				+ "&y=" + xy[1] + "&order=99&scope=2000";
		getJson(url, true);
		
	}

	public void setAddress(String address) {

		// A null address leaves the current label unchanged.
		if (address != null) {
			txt_location.setText(address);
		}

	}

	public class ListAdapter_PoiList extends SimpleAdapter {

		Context context;

		public ListAdapter_PoiList(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);

			// Rows alternate backgrounds: even positions (0, 2, ...) white, odd positions gray.
			if (position % 2 == 1) {
				view.setBackgroundResource(R.color.gray_back);
			} else {
				view.setBackgroundResource(R.color.white);
			}

			// The image path is read from the activity's list, the same list given to this adapter
			// as data. The value must be a String, because it is cast before the checks below.
			HashMap<String, Object> listmap = (HashMap) list.get(position);
			ImageView imageView = (ImageView) view.findViewById(R.id.leftimg);
			Object imgpath = listmap.get("imgsrc");
			// Null, empty or literal "null" paths load nothing. Paths starting with "http:" or "https:" are
			// used as is; others are appended to the small POI image path.
			if (imgpath != null && ((String) imgpath).length() > 0 &&  !"null".equals((String) imgpath)) {
				if (((String) imgpath).indexOf("http:") == 0 || ((String) imgpath).indexOf("https:") == 0) {
					imageSDownloaderIcon.downloadAsync((String) imgpath,
							imageView, DdUtil.getIdownloadAsyncCallBack());
				} else {
					imageSDownloaderIcon.downloadAsync(
							"http://img1.ddmapimg.com/poi/small/" + imgpath,
							imageView, DdUtil.getIdownloadAsyncCallBack());
				}
			}

			return view;
		}

	}

	@Override
	public void OnGetJson() {
		// Parsed records are appended to the existing list, not replacing it, so successive pages
		// accumulate. A null parse adds nothing, but the base OnGetJson still runs.
		rs = DdUtil.fromJson(json,
				new TypeReference<CommonBeanResult<HashMap>>() {
				});
		if (rs != null) {
			for (Object obj : rs.getResultList()) {
				HashMap item = (HashMap) obj;

				Map<String, Object> map = new HashMap<String, Object>();
				// Server keys are renamed to the adapter's keys: pname to poiname, pid to
				// discntid, and poiRealImg to imgsrc. Distance is left blank, and sortType is
				// always "1".
				map.put("poiname", item.get("pname"));
				map.put("address", item.get("address"));
				map.put("distance", "");
				map.put("discntid", item.get("pid"));
				map.put("sortType", "1");
				map.put("imgsrc", item.get("poiRealImg"));

				String price = DdUtil.getNoNullString(item.get("price"));

				// A price of "0" is shown as "-". For example, lables "A" with price "0" gives the
				// label "A 人均:-", and price "35" gives "A 人均:35".
				if ("0".equals(price)) {
					price = "-";
				} 

				map.put("txt_label",DdUtil.getNoNullString( item.get("lables"))+" 人均:"+ price);
				
				this.list.add(map);
			}
		}
		super.OnGetJson();
	}

}
