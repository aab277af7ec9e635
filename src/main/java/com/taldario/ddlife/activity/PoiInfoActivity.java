/*
 * Loads a place's basic info from the service and shows up to four titled sections: opening hours,
 * transport, specialties and atmosphere. onCreate shows the loading view and requests the data by
 * place id and map id. OnGetJson parses the inherited json reply and reveals each section whose
 * title appears in it.
 */
package com.taldario.ddlife.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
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
 * 获取Poi商家基本信息 包括交通信息，营业时间
 * 
 */
public class PoiInfoActivity extends TaldarioActivity {

	String id;// ID
	String cityno;// CITYNO
	String pname;// 商家名称

	RelativeLayout rlOpentime,rlTrffica ,rlShopSpecial ,rlStyle;
	TextView tvOpentime,tvTrffica ,tvShopSpecial ,tvStyle ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.poi_business_info);
		DdUtil.setTitle(mthis,"交通，营业时间及其他", null, null);
		findViewById(R.id.loading_net).setVisibility(View.VISIBLE);
		initAllControlls();
		Intent it = getIntent();
		String id = it.getStringExtra("id");
		String cityno = it.getStringExtra("cityno");
		pname = it.getStringExtra("pname");

		// The place id and city number come from the "id" and "cityno" Intent extras.
		String url = UrlUtil.getServiceUrl(mthis, R.string.get_poi_base_info_2_4_6) + "?";
		url += "poiid=" + id;
		url += "&j";
		url += "&g_mapid=" + cityno;
		getJson(url, false);
		
		// The specialty and atmosphere sections start hidden and are shown only if the reply
		// contains their titles.
		rlShopSpecial.setVisibility(View.GONE);
		rlStyle.setVisibility(View.GONE);
		
		super.onCreate(savedInstanceState);
	}

	private void initAllControlls() {

		rlOpentime = (RelativeLayout) findViewById(R.id.rl1);
		rlTrffica = (RelativeLayout) findViewById(R.id.rl2);
		rlShopSpecial = (RelativeLayout) findViewById(R.id.rl3);
		rlStyle = (RelativeLayout) findViewById(R.id.rl4);
		
		tvOpentime = (TextView) findViewById(R.id.tvOpentime);
		tvTrffica = (TextView) findViewById(R.id.tvTrffica);
		tvShopSpecial = (TextView) findViewById(R.id.tvShopSpecial);
		tvStyle = (TextView) findViewById(R.id.tvStyle);
		
	}

	@Override
	public void OnGetJson() {

		// Each result-list entry is a map with a "title" and a "content" key.
		rs = DdUtil.fromJson(json,
				new TypeReference<CommonBeanResult<HashMap>>() {
				});

		if (rs != null) {
			List obj = rs.getResultList();
			
			// Entries are matched by exact title text. An entry with any other title is ignored,
			// and a repeated title overwrites the earlier text.
			for (int i = 0; i < obj.size(); i++) {

				HashMap item = (HashMap) obj.get(i);
				String title = item.get("title").toString();
				if (title.equals("营业时间")) {
					rlOpentime.setVisibility(View.VISIBLE);
					// Empty content leaves the text view as the layout defined it, but the section
					// is still made visible.
					if (!"".equals(item.get("content").toString())) {
						tvOpentime.setText(item.get("content").toString());
					}
				} else if (title.equals("交通信息")) {
					rlTrffica.setVisibility(View.VISIBLE);
					if (!"".equals(item.get("content").toString())) {
						tvTrffica.setText(item.get("content").toString());
					}
				} else if (title.equals("餐厅特色")) {
					rlShopSpecial.setVisibility(View.VISIBLE);
					if (!"".equals(item.get("content").toString())) {
						tvShopSpecial.setText(item.get("content").toString());
					}
				} else if (title.equals("餐厅氛围")) {
					rlStyle.setVisibility(View.VISIBLE);
					if (!"".equals(item.get("content").toString())) {
						tvStyle.setText(item.get("content").toString());
					}
				}
			}
		}
		// The loading view is hidden even when parsing returned null, so a failed load shows an
		// empty page rather than a spinner.
		findViewById(R.id.loading_net).setVisibility(View.GONE);
		super.OnGetJson();
	}
}
