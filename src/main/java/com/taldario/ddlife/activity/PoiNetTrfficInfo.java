/*
 * Fetches a place's online transport info by place id and map id. It shows only the first returned
 * entry's title and content under a title bar carrying the place name. OnGetJson parses the
 * inherited json reply and hides the loading view.
 */
package com.taldario.ddlife.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.framework.activity.TaldarioActivity;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.UrlUtil;

import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

/**
 * 获取Poi商家网络信息
 * 
 * 
 */
public class PoiNetTrfficInfo extends TaldarioActivity {

	String pname;// 商家名称

	TextView title, content;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		requestWindowFeature(1);
		setContentView(R.layout.poi_trffic_info);
		findViewById(R.id.loading_net).setVisibility(View.VISIBLE);
		initAllControlls();
		Intent it = getIntent();
		String id = it.getStringExtra("id");
		String cityno = it.getStringExtra("cityno");
		pname = it.getStringExtra("pname");

		DdUtil.setTitle(mthis,pname, null);

		// The place id and city number come from the "id" and "cityno" Intent extras.
		String url = UrlUtil.getServiceUrl(mthis, R.string.get_poi_trfficinfo) + "?";
		url += "poid=" + id;
		url += "&g_mapid=" + cityno;
		getJson(url, false);
		super.onCreate(savedInstanceState);
	}

	private void initAllControlls() {
		title = (TextView) findViewById(R.id.title);
		content = (TextView) findViewById(R.id.content);

	}

	@Override
	public void OnGetJson() {

		rs = DdUtil.fromJson(json,
				new TypeReference<CommonBeanResult<HashMap>>() {
				});

		// A null result or an empty list leaves both text views unchanged. Any entries after the
		// first are ignored.
		if (rs != null && !rs.getResultList().isEmpty()) {
			List obj = rs.getResultList();
			HashMap item = (HashMap) obj.get(0);
			title.setText(item.get("title").toString());
			content.setText(item.get("content").toString());
		}
		// The loading view is hidden whether or not data arrived.
		findViewById(R.id.loading_net).setVisibility(View.GONE);
		super.OnGetJson();
	}

}
