/*
 * Hosts the alternative routes of one taxi or driving search as tabs. Each tab runs
 * RouteSearchDetailAct with the same JSON and its own line index. The tab indicators are hidden,
 * and onTabSelected swaps the highlight background using the text views kept in mTvTab. The
 * collect button saves the route through DDService.lineSave and disables itself, and is also
 * disabled when a duplicate lookup finds the route already saved. The send button opens the SMS
 * composer with a message built by makeMsg from the same JSON.
 */
package com.taldario.ddlife.activity.route;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.service.DBService;
import com.taldario.ddlife.service.DDService;
import com.taldario.framework.activity.TaldarioTabActivity;
import com.taldario.framework.util.DdUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class TabRouteSearchActivity extends TaldarioTabActivity {

	private TabHost mTabHost;
	private List mTvTab;
	private TabWidget tabWidget;
	String jsonStr;
	String mStart;
	String mStop;
	/**
	 * Overwritten by the "type" extra in onCreate, so it is null when the extra is absent;
	 * checkColl calls type.equals, so callers must pass it.
	 */
	String type = "1";
	boolean isFav = false;
	/**
	 * 2 means taxi (the default when the extra is missing), any other value means self-driving;
	 * this picks the header title and the saved category.
	 */
	int lineType;
	Button btnColl;
	Button btnsend;
	String msg;
	int reflash;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_route_detail);

		btnColl = (Button) findViewById(R.id.btnColl);
		btnsend = (Button) findViewById(R.id.btnsend);
		jsonStr = getIntent().getStringExtra("json");
		isFav = getIntent().getBooleanExtra("isFav", false);
		type = getIntent().getStringExtra("type");
		lineType = getIntent().getIntExtra("mytype", 2);
		if (lineType == 2)
			DDService.setHead(this, "出租车路线", null, null);
		else
			DDService.setHead(this, "自驾车路线", null, null);
		int pageCount = getIntent().getIntExtra("pageCount", 0);
		int tab = getIntent().getIntExtra("tab", 0);
		reflash = getIntent().getIntExtra("reflash", 1);
		mStart = getIntent().getStringExtra("start");
		mStop = getIntent().getStringExtra("stop");
		String lineTitle = getIntent().getStringExtra("lineTitle");
		boolean isDB = getIntent().getBooleanExtra("isDB", false);
		// 初始化
		mTvTab = new ArrayList();
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabWidget = mTabHost.getTabWidget();

		// One tab per route; pageCount 0 adds no tabs.
		for (int i = 0; i < pageCount; i++) {
			Intent it = new Intent(this, RouteSearchDetailAct.class);
			it.putExtra("json", jsonStr);
			it.putExtra("line", i);
			it.putExtra("type", type);
			it.putExtra("mytype",lineType);
			it.putExtra("start", mStart);
			it.putExtra("stop", mStop);
			it.putExtra("lineTitle", lineTitle);
			it.putExtra("pageCount", pageCount);
			it.putExtra("isFav", isFav);
			it.putExtra("isDB", isDB);
			it.putExtra("reflash", reflash);

			RelativeLayout tabIndicator = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tab_route_title, tabWidget, false);
			// Relies on the tab_route_title layout having its TextView as the second child.
			TextView tvTab = (TextView) tabIndicator.getChildAt(1);
			tvTab.setTextColor(Color.WHITE);

			tvTab.setText("线路" + (i +1));
			mTvTab.add(tvTab);
			tabIndicator.setVisibility(View.GONE);
			// The tab tag is the index as a string, which onTabSelected compares against.
			mTabHost.addTab(mTabHost.newTabSpec(i + "").setIndicator(tabIndicator).setContent(it));
		}

		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				onTabSelected(tabId);
			}
		});
		mTabHost.setCurrentTab(tab);
		// TabHost does not notify the change listener when the requested tab is already current,
		// as tab 0 is after the first addTab, so the highlight is applied directly here.
		onTabSelected(tab+"");
		checkColl();
		btnsend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try{
				msg="手机也能查交通，下载丁丁生活http://app.example/download \n"+makeMsg();
				// An ACTION_VIEW intent with the sms MIME type opens a messaging app. If none can
				// handle it, startActivity throws and the dialog below is shown.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.putExtra("sms_body",msg);intent.setType("vnd.android-dir/mms-sms");
				startActivity(intent);
				}catch(Exception e){
					DdUtil.showDialog(mthis, "本设备不支持短信发送功能", null);
					e.printStackTrace();
				}
			}
		});
	}


	/**
	 * Builds "start至stop。" and then walks the results. Index 0 adds nothing, middle indexes add
	 * lineName plus "，", and the last index deletes the final character and adds "。". For example,
	 * results A, B, C give "start至stop。B。". Parse errors are printed and the text built so far is
	 * returned.
	 */
	private String makeMsg() {
		StringBuffer sb = new StringBuffer();
		try {
				 sb.append(mStart);
				 sb.append("至");
				 sb.append(mStop);
				 sb.append("。");
				 CommonBeanResult<HashMap> rs = DdUtil.fromJson(jsonStr, new TypeReference<CommonBeanResult<HashMap>>() {});
				 if (rs != null && rs.getResultList().size() > 0) {
		            	int rscount = rs.getResultList().size();
				 for (int i = 0; i < rscount; i++) {
					 HashMap map = rs.getResultList().get(i);
					 if (map.get("lineName") != null&& map.get("lineName") != null) {
					 if(i==rscount-1){
					 sb.delete(sb.length() -1, sb.length() );
					 sb.append("。");
				 }
				 else if(i!=0)
					 sb.append(map.get("lineName").toString()+"，");
				 }
			 }
		 }
		 } catch (Exception e) {
		 e.printStackTrace();
		 }
		return sb.toString();
		 }

	private void checkColl() {

		btnColl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String temp;
				// Category code passed to lineSave: "2" for taxi routes, "3" for driving routes.
				if (lineType == 2)
					temp = "2";
				else
					temp = "3";
				// reflash decides the direction: 1 saves start to stop, anything else saves it
				// reversed. The lookup below uses the same order so both build the same key.
				if (reflash == 1)
					DDService.lineSave(mthis, 4, RouteSearchDetailAct.mStart, RouteSearchDetailAct.mStop, temp, jsonStr, mapid());
				else
					DDService.lineSave(mthis, 4, RouteSearchDetailAct.mStop, RouteSearchDetailAct.mStart, temp, jsonStr, mapid());

				DdUtil.showTip(mthis, "收藏成功！");
				btnColl.setText("已收藏过");
				btnColl.setEnabled(false);

			}
		});

		// The key is "start;stop", trimmed and in the same direction as the save. A positive
		// searchRepeat result in search_list with category 4 marks the route as already collected.
		int dbCheck = 0;
		if (reflash == 1) {
			if (type.equals("1"))
				dbCheck = DBService.getInstance(mthis).searchRepeat("search_list", "address", RouteSearchDetailAct.mStart.trim() + ";" + RouteSearchDetailAct.mStop.trim(), 4);
			else
				dbCheck = DBService.getInstance(mthis).searchRepeat("search_list", "address", RouteSearchDetailAct.mStart.trim() + ";" + RouteSearchDetailAct.mStop.trim(), 4);
		} else {
			if (type.equals("1"))
				dbCheck = DBService.getInstance(mthis).searchRepeat("search_list", "address", RouteSearchDetailAct.mStop.trim() + ";" + RouteSearchDetailAct.mStart.trim(), 4);
			else
				dbCheck = DBService.getInstance(mthis).searchRepeat("search_list", "address", RouteSearchDetailAct.mStop.trim() + ";" + RouteSearchDetailAct.mStart.trim(), 4);

		}
		if (dbCheck > 0) {
			btnColl.setText("已收藏过");
			btnColl.setEnabled(false);
		}
	}

	/**
	 * Highlights the text view whose index string equals tabId and clears the rest; an id that
	 * matches no index clears all of them.
	 */
	private void onTabSelected(String tabId) {
		for (int i = 0; i < mTvTab.size(); i++) {
			if (tabId.equals(String.valueOf(i))){
				((TextView) mTvTab.get(i)).setBackgroundDrawable(getResources().getDrawable(R.drawable.but_head_search));
			}else{
				if(((TextView) mTvTab.get(i))!=null)
				((TextView) mTvTab.get(i)).setBackgroundDrawable(null);
			}
		}
	}
	/**
	 * When the location city equals the current city the location id is returned. Otherwise the
	 * current id is returned, so the result always has the current city id's value.
	 */
	private String mapid() {
		String mapid;
		if (DdUtil.getLocationCityId(mthis).equals(DdUtil.getCurrentCityId(mthis)))
			mapid = DdUtil.getLocationCityId(mthis);
		else
			mapid = DdUtil.getCurrentCityId(mthis);
		return mapid;
	}

}
