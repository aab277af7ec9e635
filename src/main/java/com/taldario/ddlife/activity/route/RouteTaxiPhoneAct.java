/*
 * Lists taxi-booking phone numbers for the current city and dials one when tapped. The
 * "taxi_phone" entry of the city's bus-line config supplies the list as maps with name and phone
 * keys. A SimpleAdapter maps name and phone onto two text views. Nothing is shown when the config
 * or the list is missing.
 */
package com.taldario.ddlife.activity.route;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.dateconfig.DateConfigure;
import com.taldario.framework.activity.TaldarioActivity;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.Tools;
import com.taldario.framework.view.CornerListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 电话订车
 */
public class RouteTaxiPhoneAct extends TaldarioActivity{
	private ArrayList<HashMap<String,String>> listData;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.route_taxiphone);
		((TextView)findViewById(R.id.g_head_top_tv)).setText("电话订车");
		HashMap<String, Object> busCfg = DateConfigure.getBusLineCfg(mthis, DdUtil.getCurrentCityId(mthis));
		if (busCfg != null) {
			try {
					// Unchecked cast: a value of another type throws a ClassCastException. The
					// catch below only prints it, and the list stays empty.
					listData=(ArrayList<HashMap<String,String>>) busCfg.get("taxi_phone");
					ListView listView=(CornerListView) findViewById(R.id.list);
					SimpleAdapter mAdapter =new SimpleAdapter(this, listData,R.layout.route_taxiphone_item,
							new String[]{"name","phone"},new int[]{R.id.text1,R.id.text3});
					// Only binds the adapter when the config actually has a taxi_phone list.
					if(listData!=null){
						listView.setAdapter(mAdapter);
						mAdapter.notifyDataSetChanged();
						listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
							// Reads from listData, the same list the adapter shows, so position
							// matches the tapped row; trim drops spaces around the number before
							// dialing.
							Tools.call(mthis, listData.get(position).get("phone").toString().trim());
							}
						});
					}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
