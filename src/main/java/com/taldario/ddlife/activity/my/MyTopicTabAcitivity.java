/*
 * Hosts two tabs, topics and replies, each running its own activity with the same user id. With no
 * "userid" extra the tabs read as the user's own topics and replies and the current user's id is
 * used; with the extra they read as another user's ("TA"). An optional 1-based "tab" extra chooses
 * the starting tab. onTabSelected marks the selected tab's label with a red background, both at
 * start and on each tab change.
 */
package com.taldario.ddlife.activity.my;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.framework.activity.TaldarioTabActivity;
import com.taldario.framework.util.DdUtil;

// 话题
public class MyTopicTabAcitivity extends TaldarioTabActivity {
	private TabHost mTabHost;
	private TabWidget tabWidget;
	private RelativeLayout tabIndicator1;
	private RelativeLayout tabIndicator2;
	private TextView tvTab1;
	private TextView tvTab2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_mytopic);
		DdUtil.setTitle(this, "话题", null);
		String userid = getIntent().getStringExtra("userid");
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabWidget = mTabHost.getTabWidget();
		// Both indicators inflate the same title layout, and child index 1 of it is the label
		// TextView.
		tabIndicator1 = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tab_mytopic_title, tabWidget, false);
		tvTab1 = (TextView) tabIndicator1.getChildAt(1);
		tvTab1.setTextColor(Color.WHITE);
		tabIndicator2 = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tab_mytopic_title, tabWidget, false);
		tvTab2 = (TextView) tabIndicator2.getChildAt(1);
		tvTab2.setTextColor(Color.WHITE);
    	// A missing userid means the user's own pages, so it is filled from DdUtil before both
    	// child intents receive it.
    	if(userid == null) {
    		tvTab1.setText("我的话题");
    		tvTab2.setText("我的回复");
    		userid = DdUtil.getUserId(this);
    	}else {
    		tvTab1.setText("TA的话题");
    		tvTab2.setText("TA的回复");
    	}
    	
		Intent it1= new Intent(this, MyTopicActivity.class);
		it1.putExtra("userid", userid);
		Intent it2= new Intent(this, MyReplyActivity.class);
		it2.putExtra("userid", userid);
        //添加到TabHost中
		mTabHost.addTab(mTabHost.newTabSpec("tab1").setIndicator(tabIndicator1).setContent(it1));
		mTabHost.addTab(mTabHost.newTabSpec("tab2").setIndicator(tabIndicator2).setContent(it2));
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
		    public void onTabChanged(String tabId) { 
		    	onTabSelected(tabId);
		    }
		});
		// "tab" is 1-based: "2" selects index 1, whose spec id is "tab2".
		String tab = "1";	
        if(this.getIntent().getStringExtra("tab") != null) {
        	tab = this.getIntent().getStringExtra("tab");
        	mTabHost.setCurrentTab(Integer.parseInt(tab) -1);
        }
		// Highlights the starting tab directly, which also covers the default "1" when
		// setCurrentTab is never called.
		onTabSelected("tab" + tab);
	}
	
	/**
	 * The second if/else sets the final state: "tab1" highlights the first label, "tab2" the
	 * second, and any other id ends with the first label highlighted.
	 */
	private void onTabSelected(String tabId) {
    	if("tab1".equals(tabId)) {
        	tvTab1.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_bg));
    		tvTab2.setBackgroundDrawable(null);
    	}else {
    		tvTab2.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_bg));
    		tvTab1.setBackgroundDrawable(null);
    	}
    	
    	if("tab2".equals(tabId)) {
        	tvTab2.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_bg));
    		tvTab1.setBackgroundDrawable(null);
    	}else {
    		tvTab1.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_bg));
    		tvTab2.setBackgroundDrawable(null);
    	}
	}
    
}
