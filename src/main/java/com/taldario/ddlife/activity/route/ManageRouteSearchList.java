/*
 * Builds four tabs, each running RouteSearchResultActivity with a "tab" extra of 1 to 4 that
 * matches its tab id, all from one indicator layout but each with a different indicator view.
 */
package com.taldario.ddlife.activity.route;

import android.content.Intent;
import android.os.Bundle;

import com.taldario.android.compatible.R;

public class ManageRouteSearchList extends BaseTabRoute {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come first, because it creates gTabHost, which every setIntent call adds to.
		super.onCreate(savedInstanceState);
		Intent it = new Intent(mthis,RouteSearchResultActivity.class);
		it.putExtra("tab", 1);
		setIntent(it, R.layout.bus_subway_result_tab, R.id.tablayout,R.id.all_route, 1);
  
		Intent it2 = new Intent(mthis,RouteSearchResultActivity.class);
		it2.putExtra("tab", 2);
		setIntent(it2, R.layout.bus_subway_result_tab, R.id.tablayout,R.id.zuiyou, 2);
		
		Intent it3 = new Intent(mthis, RouteSearchResultActivity.class);
		it3.putExtra("tab", 3);
		setIntent(it3,R.layout.bus_subway_result_tab, R.id.tablayout, R.id.ditie, 3);
		
		Intent it4 = new Intent(mthis, RouteSearchResultActivity.class);
		it4.putExtra("tab", 4);
		setIntent(it4,R.layout.bus_subway_result_tab, R.id.tablayout, R.id.gongjiao, 4);
		
	}	
	
	
}
