/*
 * Lists every area of the current city from the saved configuration; tapping one opens
 * LifePoiActivity with the area name as its keyword.
 */
package com.taldario.ddlife.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.dateconfig.DateConfigure;
import com.taldario.framework.activity.TaldarioActivity;
import com.taldario.framework.util.DdUtil;

import java.util.ArrayList;

/**
 * 更多区域：列出当前城市的全部商圈，点击后查看该商圈的商户
 */
public class MoreArea extends TaldarioActivity {

	/**
	 * Starts empty, so the list still shows, with no rows, when getAllArea returns null or throws.
	 */
	ArrayList<String> areas = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newmorearea);
		DdUtil.setTitle(mthis, "更多区域", null);
		try {
			ArrayList<String> all = DateConfigure.getAllArea(DdUtil.getCurrentCityId(mthis), mthis);
			if (all != null) {
				areas = all;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		ListView list = (ListView) findViewById(R.id.newmorelist);
		list.setAdapter(new ArrayAdapter<String>(this, R.layout.newmorearea_item, R.id.itemMoreArea, areas));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mthis, LifePoiActivity.class);
				// The "more" extra goes with the keyword; LifePoiActivity decides how to use it.
				intent.putExtra("more", "More");
				intent.putExtra("keyword", areas.get(position));
				startActivity(intent);
			}
		});
	}
}
