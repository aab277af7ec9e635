/*
 * Shows the bus lines that serve one stop, taking the stop name, map id and coordinates from the
 * intent. onCreate requests the stop-detail service for that name, and OnGetJson fills a
 * SimpleAdapter list with each line's name and info. Tapping a row opens BusLineDetailActivity
 * with that line name as searchStr.
 */
package com.taldario.ddlife.activity.near;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.activity.line.BusLineDetailActivity;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.framework.activity.TaldarioActivity;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.UrlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

public class StationdetailActivity extends TaldarioActivity {
	private String name = "";
	private StationdetailActivity mActivity;
	private ArrayList<Map<String, ?>> mData = new ArrayList<Map<String, ?>>();
	private SimpleAdapter adapter;
	private String x;
	private String y;
	private Button mapIco;
	private int mapId;
	private String mapStr = "";// 传递给地图的参数字符串

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stationdetail);
		mActivity = this;
		Intent it = getIntent();
		name = it.getStringExtra("name");
		// A missing "mapid" extra reads as 0, which falls back to the current city id parsed as an
		// int.
		int mapId = it.getIntExtra("mapid", 0);
		if (mapId == 0)
			mapId = Integer.parseInt(DdUtil.getCurrentCityId(mthis));
		x = it.getStringExtra("x");
		y = it.getStringExtra("y");
		// Starts as "x;y;name"; OnGetJson appends ";" and a shortened list of line names.
		mapStr = x + ";" + y + ";" + name;

		TextView txtHeadBar = (TextView) findViewById(R.id.g_head_top_tv);
		txtHeadBar.setText(name);
		String url = UrlUtil.getServiceUrl(mthis, R.string.bus_stop_detail) + "?g_mapid=" + mapId + "&keyname=" + name;
		getJson(url, true);

		mapIco = (Button) findViewById(R.id.g_head_top_but);
		mapIco.setVisibility(View.VISIBLE);
	}

	@Override
	public void OnGetJson() {
		CommonBeanResult<HashMap<String, String>> rs = DdUtil.fromJson(json, new TypeReference<CommonBeanResult<HashMap<String, String>>>() {
		});
		if (rs != null && rs.getResultList().size() > 0) {
			TextView linenum = (TextView) findViewById(R.id.hand_title_tv);
			// The heading reports how many lines the response returned for this stop.
			linenum.setText(name + "站的公交线共有" + rs.getResultList().size() + "条");

			int i = 0;
			String mapTitle = "";
			for (HashMap<String, String> line : rs.getResultList()) {
				Map<String, String> map = new HashMap<String, String>();
				// Every name is followed by a comma, so the trailing comma survives the trim
				// below.
				mapTitle += line.get("bname").toString().trim() + ",";
				map.put("text1", line.get("bname").toString().trim());
				map.put("text2", line.get("lineinfo").toString().trim());
				mData.add(map);
				i++;

			}
			mapTitle = mapTitle.trim();
			// Strings longer than 20 characters are cut to their first 20 characters plus "...";
			// for example, a 25-character list becomes 20 characters and then "...".
			if (mapTitle.length() > 20)// 如果字符大于20个，则截取
				mapTitle = mapTitle.substring(0, 20) + "...";

			mapStr = mapStr + ";" + mapTitle;
			ListView list = (ListView) findViewById(R.id.list1);
			adapter = new SimpleAdapter(mActivity, mData, R.layout.g_search_station_item, new String[] { "text1", "text2" }, new int[] {
					R.id.text1, R.id.text2 });
			list.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// 点击了单个的线路
					Intent intent = new Intent(StationdetailActivity.this, BusLineDetailActivity.class);
					intent.putExtra("searchStr", mData.get(position - 1).get("text1").toString());
					startActivity(intent);
				}
			});

			mapIco.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}
		super.OnGetJson();
	}

	@Override
	public void OnGetJsonError() {
		// Shows a network-failure tip before the base error handling runs.
		DdUtil.showTip(mthis, "对不起,网络连接失败,请稍后重试!");
		super.OnGetJsonError();
	}
}
