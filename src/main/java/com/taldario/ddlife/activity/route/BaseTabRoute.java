/*
 * Hosts child activities as tabs in a TabHost bound to this group's local activity manager.
 * onCreate must run first so gTabHost exists, then subclasses call setIntent once per tab.
 */
package com.taldario.ddlife.activity.route;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.taldario.android.compatible.R;

public class BaseTabRoute extends ActivityGroup{

	
	public TabHost gTabHost;
	public final BaseTabRoute mthis = this;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g_tab_top);
		gTabHost = (TabHost)findViewById(android.R.id.tabhost);
		gTabHost.setup(getLocalActivityManager());
		gTabHost.setPadding(0, 0, 0, 0);
		gTabHost.getTabWidget();
	}
	
	public void setIntent(Intent it ,int layout , int layoutId,int tabId,int id){
		View view = LayoutInflater.from(this).inflate(layout, null);
		LinearLayout ll = (LinearLayout)view.findViewById(layoutId);
		View tab = view.findViewById(tabId);
		ll.removeAllViews();
		gTabHost.addTab(gTabHost.newTabSpec(new StringBuilder().append(id).toString())
                .setIndicator(tab)
                .setContent(it));
		// Asks for the second tab after every add; TabHost ignores an index past the last tab, so
		// this takes effect once a second tab exists.
		gTabHost.setCurrentTab(1);
	}
	
}
