/*
 * Hosts two tabs, each running BadgeListItemActivity for the same user: the first tab with
 * isactive "n", the second with "y". The user id comes from the userid extra and falls back to
 * DdUtil.getUserId when that extra is absent or empty. An optional tab extra ("1" or "2") picks
 * the starting tab. onTabSelected runs at start and on every tab change, and moves the red
 * background onto the selected tab's label.
 */
package com.taldario.ddlife.activity.badge;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.Preferences;
import com.taldario.framework.activity.TaldarioTabActivity;
import com.taldario.framework.util.DdUtil;

/**
 * 个性徽章/活动徽章
 */
public class BadgeListAcitivity extends TaldarioTabActivity {

	private TabHost mTabHost;// TAB切换
	private TabWidget tabWidget;

	private RelativeLayout tabIndicator1;
	private RelativeLayout tabIndicator2;

	private TextView tvTab1;
	private TextView tvTab2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_mytopic);
		// 设置标题
		DdUtil.setTitle(this, "徽章", null);
		String userid = getIntent().getStringExtra("userid");
		if (userid == null || userid.length() == 0) {
			userid = DdUtil.getUserId(this);
		}
		Intent it1 = new Intent(this, BadgeListItemActivity.class);
		it1.putExtra("isactive", "n");
		it1.putExtra("userid", userid);
		Intent it2 = new Intent(this, BadgeListItemActivity.class);
		it2.putExtra("isactive", "y");
		it2.putExtra("userid", userid);
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabWidget = mTabHost.getTabWidget();

		tabIndicator1 = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.tab_mytopic_title, tabWidget, false);
		// The label is taken as the second child of the inflated tab_mytopic_title layout, so
		// reordering that layout's children breaks this cast.
		tvTab1 = (TextView) tabIndicator1.getChildAt(1);
		tvTab1.setText("个性徽章");
		tvTab1.setTextColor(Color.WHITE);

		tabIndicator2 = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.tab_mytopic_title, tabWidget, false);
		tvTab2 = (TextView) tabIndicator2.getChildAt(1);
		tvTab2.setText("活动徽章");
		tvTab2.setTextColor(Color.WHITE);

		mTabHost.addTab(mTabHost.newTabSpec("tab1").setIndicator(tabIndicator1)
				.setContent(it1));
		mTabHost.addTab(mTabHost.newTabSpec("tab2").setIndicator(tabIndicator2)
				.setContent(it2));

		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				onTabSelected(tabId);
			}
		});

		// Tab numbers are 1-based: the extra "2" selects index 1 and highlights "tab2". A
		// non-numeric value makes parseInt throw NumberFormatException, and without the extra the
		// first tab stays current.
		String tab = "1";
		if (this.getIntent().getStringExtra("tab") != null) {
			tab = this.getIntent().getStringExtra("tab");
			mTabHost.setCurrentTab(Integer.parseInt(tab) - 1);
		}
		// Called directly so that the highlight is set at start even when no tab change is
		// reported.
		onTabSelected("tab" + tab);
		
		// The shared static MESSAGE_INFO is cleared every time this screen is created.
		Preferences.MESSAGE_INFO = "";

	}

	/**
	 * 选中切换事件
	 */
	private void onTabSelected(String tabId) {
		// The second if/else overrides the first, so the net result is that "tab2" highlights the
		// second label and any other id highlights the first.
		if ("tab1".equals(tabId)) {
			tvTab1.setBackgroundDrawable(this.getResources().getDrawable(
					R.drawable.red_bg));
			tvTab2.setBackgroundDrawable(null);
		} else {
			tvTab2.setBackgroundDrawable(this.getResources().getDrawable(
					R.drawable.red_bg));
			tvTab1.setBackgroundDrawable(null);
		}
		if ("tab2".equals(tabId)) {
			tvTab2.setBackgroundDrawable(this.getResources().getDrawable(
					R.drawable.red_bg));
			tvTab1.setBackgroundDrawable(null);
		} else {
			tvTab1.setBackgroundDrawable(this.getResources().getDrawable(
					R.drawable.red_bg));
			tvTab2.setBackgroundDrawable(null);
		}
	}
}
