/*
 * Lists the topics posted by a user in the current city, page by page. The user id comes from the
 * "userid" extra, or from DdUtil when the extra is absent. Responses become HashMap rows passed
 * with list to DDService.setRsToList. Tapping a row opens the topic's detail screen when the row
 * allows it.
 */
package com.taldario.ddlife.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.activity.BbsDetailActivity;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.service.DDService;
import com.taldario.framework.activity.PullToRefreshListView;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.PageingListViewActivity;
import com.taldario.framework.util.UrlUtil;

import java.util.HashMap;

import org.codehaus.jackson.type.TypeReference;

public class MyTopicActivity extends PageingListViewActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.mytalk_list);
		this.setCache_period(0.0);
		String userid = this.getIntent().getStringExtra("userid");
		if(userid == null) {
			userid = DdUtil.getUserId(mthis);
		}
		listView = (PullToRefreshListView) findViewById(R.id.mytalk_list);
		// Built before super.onCreate so the base class sees it; e.g. "?userid=42&g_mapid=7".
		url = UrlUtil.getServiceUrl(mthis, R.string.my_topic) + "?userid=" + userid + "&g_mapid=" + DdUtil.getCurrentCityId(mthis);
		super.onCreate(savedInstanceState);
		String[] from = {"content"};
		int[] to = {R.id.mytopic_tv3};
		DDService ddService = new DDService();
		adapter = ddService.new TopicAdapter(mthis, list, R.layout.mytopic_item, from, to);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@SuppressWarnings("unchecked")
			public void onItemClick(AdapterView<?> parent,View view,int position,long id) {
				// The clicked position is shifted down by one, so list position 1 reads entry 0.
				HashMap item =(HashMap)list.get(position - 1);
				// Only rows whose flag equals 1 open BbsDetailActivity, passing mgmId as a string;
				// other rows do nothing.
				if((Integer)item.get("flag")==1) {
					 Intent it = new Intent(mthis, BbsDetailActivity.class);
					 it.putExtra("mgmId", item.get("mgmId").toString());
					 startActivity(it);
				}
			}
		});
	}
	
	@Override
	public void OnGetJson() {
		rs = DdUtil.fromJson(json, new TypeReference<CommonBeanResult<HashMap>>(){});
		DDService.setRsToList(rs, list);
		super.OnGetJson();
	}
}
