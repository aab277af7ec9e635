/*
 * Hosts two RouteHistoryAct tabs under the title set by setHead. Tab 1 shows the cached and server
 * address list and tab 2 the local route history. Both get the caller's whichPosition and
 * tranType, with tranType defaulting to 1, and tab 1 also gets city_no and flag.
 */
package com.taldario.ddlife.activity.route;

import android.content.Intent;
import android.os.Bundle;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.service.DDService;

/**
 * <p>描述:	路线搜索历史Tab	</p>
 */

public class RouteHistoryTab extends BaseTabRoute{

	/**
	 * Passes the response code on as this group's own result. data must not be null here, since it
	 * is read directly.
	 */
	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent data) {
		Intent intent = new Intent();
		intent.putExtra("startAdd", data.getStringExtra("startAdd"));
		setResult(responseCode);
		super.onActivityResult(requestCode, responseCode, data);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DDService.setHead(mthis,"快捷搜索", null, null);
		Intent it = new Intent(this, RouteHistoryAct.class);
		it.putExtra("tab", 1);
		it.putExtra("city_no", getIntent().getStringExtra("city_no"));
		it.putExtra("flag", getIntent().getIntExtra("flag", 0));
		it.putExtra("tranType", getIntent().getIntExtra("tranType", 1));
		it.putExtra("whichPosition", getIntent().getStringExtra("whichPosition"));
		
		setIntent(it, R.layout.tab_title_history, R.id.tablayout, R.id.tab1, 1);
  
		Intent it2 = new Intent(this, RouteHistoryAct.class);
		it2.putExtra("tab", 2);
		it2.putExtra("tranType", getIntent().getIntExtra("tranType", 1));
		it2.putExtra("whichPosition", getIntent().getStringExtra("whichPosition"));
		setIntent(it2, R.layout.tab_title_history, R.id.tablayout, R.id.tab2, 2);
	}	
}
