/*
 * Lists the replies posted by a user in the current city, page by page. The user id comes from the
 * "userid" extra, or from DdUtil when the extra is absent. Responses are parsed into HashMap rows
 * and passed with list to DDService.setRsToList.
 */
package com.taldario.ddlife.activity.my;

import android.os.Bundle;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.service.DDService;
import com.taldario.framework.activity.PullToRefreshListView;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.PageingListViewActivity;
import com.taldario.framework.util.UrlUtil;

import java.util.HashMap;

import org.codehaus.jackson.type.TypeReference;

public class MyReplyActivity extends PageingListViewActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.mytalk_list);
		this.setCache_period(0.0);
		String userid = this.getIntent().getStringExtra("userid");
		if(userid == null) {
			userid = DdUtil.getUserId(mthis);
		}
		listView = (PullToRefreshListView) findViewById(R.id.mytalk_list);
		// For user 42 in city 7 the query ends in "?userid=42&g_mapid=7".
		url = UrlUtil.getServiceUrl(mthis, R.string.my_reply) + "?userid=" + userid + "&g_mapid=" + DdUtil.getCurrentCityId(mthis);
		// url and listView are set before the base class runs.
		super.onCreate(savedInstanceState);
		String[] from = {"username"};
		int[] to = {R.id.myreply_tv2};
		DDService ddService = new DDService();
		// ReplyAdapter is an inner class of DDService, so a DDService instance is created just to
		// build it.
		adapter = ddService.new ReplyAdapter(mthis, list, R.layout.myreply_item, from, to);
	}
	
	@Override
	public void OnGetJson() {
		rs = DdUtil.fromJson(json, new TypeReference<CommonBeanResult<HashMap>>(){});
		DDService.setRsToList(rs, list);
		super.OnGetJson();
	}
	
}
