/*
 * Shows the detail page for one discount item. onCreate looks up cached JSON for the URL passed in
 * the intent. On a hit it renders that JSON straight away; otherwise it fetches through getJson.
 * OnGetJson then fills the title, description, date range, address and phone views from the
 * "discntInfo" map. The map button opens a map for the parsed address, and OnGetJsonError swaps in
 * an error view whose text retries the fetch.
 */
package com.taldario.ddlife.activity;

import android.app.Activity;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.service.DBService;
import com.taldario.ddlife.util.CityManager;
import com.taldario.framework.activity.TaldarioActivity;
import com.taldario.framework.image.ImageDownloader;
import com.taldario.framework.map.LoadMapAsyncTask;
import com.taldario.framework.util.DdUtil;

import java.util.HashMap;

import org.codehaus.jackson.type.TypeReference;

/**
 * 打折
 */
public class DisntDetailActivity extends TaldarioActivity {
	View mview;
	ProgressBar loadingBar;
	ScrollView sv;
	Activity mActivity;
	ImageDownloader imageSDownloader;
	String Myurl;

	TextView poititle, poiname,poifix, poicontent, poicontent1, poicontent2, poicontent3,tvloaderror;
	ImageView showpic;
	Button btnNet, btnRef,btnMap;
	
	TelephonyManager tm;
	
	/**
	 * Becomes true only when no cached JSON was found, so that OnGetJson writes the fetched
	 * response into the cache; after a cache hit it stays false and the entry is not rewritten.
	 */
	private boolean needSave = false;
	String user_id = "0";
	String p_limit;
	String tel;
	/**
	 * id stays null until OnGetJson has parsed "docId", and the map button relies on that.
	 */
	String cityNo, title, address,id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disntdetail);
		initAllControlls();
		DdUtil.setTitle(mthis, "折扣特卖", null);
		mActivity = this;
		Myurl = getIntent().getStringExtra("url");

		if (db == null) {
			db = DBService.getInstance(mthis);
		}

		// The key is derived from this class, so cached entries for this screen differ only by the
		// URL passed to getJsonCache.
		if (cacheKey == null) {
			cacheKey = DdUtil.getClassName(mthis);
		}

		json = db.getJsonCache(mthis, cacheKey, Myurl);
		DdUtil.log(cacheKey);
		if (json == null) {
			needSave = true;
			// A null cache result leads to a fetch; a non-null one is rendered directly through
			// OnGetJson.
			getJson(Myurl, true);
		} else {
			OnGetJson();
		}

	}

	@Override
	public void OnGetJsonError() {
		try {
			findViewById(R.id.loading_net).setVisibility(View.GONE);
			// Tapping the error text brings back the loading view and requests the same URL again
			// with false as the second argument, where onCreate passes true.
			findViewById(R.id.error_net).setVisibility(View.VISIBLE);
			TextView tv = (TextView) findViewById(R.id.net_error);
			tv.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					findViewById(R.id.loading_net).setVisibility(View.VISIBLE);
					findViewById(R.id.error_net).setVisibility(View.GONE);
					getJson(Myurl,false);
				}
			
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化页面控件
	 */
	private void initAllControlls() {
		poiname = (TextView) findViewById(R.id.poiname);
		poiname.setVisibility(View.GONE);

		
		poititle = (TextView) findViewById(R.id.poititle);
		poifix =(TextView) findViewById(R.id.poifix);
		
		poicontent = (TextView) findViewById(R.id.poitime);
		poicontent1 = (TextView) findViewById(R.id.addcontent);
		poicontent2 = (TextView) findViewById(R.id.telcontent);
		sv = (ScrollView) findViewById(R.id.sv);
		
		btnMap =(Button) findViewById(R.id.btnMap);
		btnMap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Taps before the data has loaded, or with an empty "docId", do nothing.
				if(id==null||id.equals(""))return;
				boolean inlocation = true;
				// inlocation is false when the device's location city differs from the city
				// currently selected in the app.
				if(!DdUtil.getLocationCityId(mthis).equals(DdUtil.getCurrentCityId(mthis))){
					inlocation = false;
				}
				LoadMapAsyncTask m = new LoadMapAsyncTask(DisntDetailActivity.this,
						false, address, inlocation);
				CityManager mCityManager =  new CityManager(mthis);
				String cn = mCityManager.getCityNameByNO(Integer.valueOf(DdUtil.getCurrentCityId(mthis)));
				// Only the part of id before its first comma is passed; for example "12,34" sends
				// "12".
				m.execute(cn, address, DdUtil.getCurrentCityId(mthis),id.split(",")[0], null);
			}
		});
	}

	@Override
	public void OnGetJson() {
		// 显示数据的方法
		try {
			if (needSave && json != null) {
				// The JSON is saved before it is parsed, so a response that later fails to parse
				// is still cached.
				db.saveJsonCache(cacheKey, Myurl, json, cache_period);
			}

			HashMap rs = DdUtil.fromJson(json,
					new TypeReference<HashMap>() {
					});

			if (rs != null) {
				HashMap discntDetailMap = (HashMap) rs.get("discntInfo");
				// A missing "diCvalue" becomes an empty string, so the phone view shows nothing
				// instead of throwing here.
				tel = discntDetailMap.get("diCvalue")==null?"":discntDetailMap.get("diCvalue").toString();//电话得处理为null的情况
				id = discntDetailMap.get("docId").toString();
				title = discntDetailMap.get("diTitle").toString();
				address = discntDetailMap.get("diAddr")==null?"":discntDetailMap.get("diAddr").toString();
				// A title like "[Shop]Half price" puts "Shop" (from index 1 up to the last ']') in
				// poiname and "Half price" in poititle; without a ']' both views show the whole
				// title.
				if (title.contains("]")) {
					poiname.setText(title.subSequence(1,title.lastIndexOf("]")));
					poititle.setText(title.substring(title.lastIndexOf("]") + 1));
				} else {
					poiname.setText(title);
					poititle.setText(title);
				}

				poifix.setText(discntDetailMap.get("diDesc").toString());
			
				// Only the part before the first space of each date value is kept, which drops any
				// time portion, and the two parts are joined by the range marker.
				poicontent.setText(discntDetailMap.get("diStartdate").toString().split(" ")[0]+" 至  "+discntDetailMap.get("diExpdate").toString().split(" ")[0]);
				poicontent1.setText(address+" "+discntDetailMap.get("diPlace").toString());
				poicontent2.setText(tel);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// The base class method runs even when parsing threw, because the exception is caught
		// above.
		super.OnGetJson();
	}

}
