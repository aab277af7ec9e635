package com.taldario.ddlife.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.Preferences;
import com.taldario.ddlife.activity.my.MessageListActivity;
import com.taldario.ddlife.service.SignService;
import com.taldario.framework.activity.TaldarioTabActivity;
import com.taldario.framework.util.DdUtil;

public class MessageTabAcitivity extends TaldarioTabActivity {

	private TabHost mTabHost;
	private TextView tvTab1, tvTab2, tvTab3;

	private TabWidget tabWidget;
	private RelativeLayout tabIndicator1, tabIndicator2, tabIndicator3;

	private Intent it1, it2, it3;
	private ImageView image1, image2, image3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_tab);
		SignService.delNewMessage(this, 100);
		DdUtil.setTitle(this, "消息", null);
		it1 = new Intent(this, SystemListActivity.class);
		it2 = new Intent(this, MessageListActivity.class);
		it3 = new Intent(this, CommentListActivity.class);

		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabWidget = this.mTabHost.getTabWidget();
		tabIndicator1 = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.tab_indicator, tabWidget, false);
		// Relies on tab_indicator holding the ImageView at child 0 and the TextView at child 1.
		tvTab1 = (TextView) tabIndicator1.getChildAt(1);
		tvTab1.setText("系统");
		tvTab1.setTextColor(Color.BLACK);
		image1 = (ImageView) tabIndicator1.getChildAt(0);

		tabIndicator2 = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.tab_indicator, tabWidget, false);
		tvTab2 = (TextView) tabIndicator2.getChildAt(1);
		tvTab2.setText("私信");
		image2 = (ImageView) tabIndicator2.getChildAt(0);

		tabIndicator3 = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.tab_indicator, tabWidget, false);
		tvTab3 = (TextView) tabIndicator3.getChildAt(1);
		tvTab3.setText("评论");
		image3 = (ImageView) tabIndicator3.getChildAt(0);

		mTabHost.addTab(mTabHost.newTabSpec("tab1").setIndicator(tabIndicator1)
				.setContent(it1));
		mTabHost.addTab(mTabHost.newTabSpec("tab2").setIndicator(tabIndicator2)
				.setContent(it2));
		mTabHost.addTab(mTabHost.newTabSpec("tab3").setIndicator(tabIndicator3)
				.setContent(it3));

		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				onTabSelected(tabId);
			}
		});

		// The tab extra is 1-based ("1" to "3"), while setCurrentTab is 0-based.
		String tab ="1";
		if (getIntent().getStringExtra("tab") != null)
		{
			tab = getIntent().getStringExtra("tab");
		    mTabHost.setCurrentTab(Integer.parseInt(tab) - 1);
		}
		// Styling is applied directly because the change listener does not fire for the tab
		// already current, such as the default first tab.
		onTabSelected("tab" + tab);
		
		// MESSAGE_INFO holds at least three comma-separated counts for system, private and
		// comment; "2,0,1" shows markers on tabs 1 and 3.
		if (Preferences.MESSAGE_INFO.length() > 0) {
			String messageNew[] = Preferences.MESSAGE_INFO.split(",");

			if (Integer.parseInt(messageNew[0]) > 0) {
				image1.setVisibility(View.VISIBLE);
			} else {
				image1.setVisibility(View.INVISIBLE);
			}

			if (Integer.parseInt(messageNew[1]) > 0) {
				image2.setVisibility(View.VISIBLE);
			} else {
				image2.setVisibility(View.INVISIBLE);
			}

			if (Integer.parseInt(messageNew[2]) > 0) {
				image3.setVisibility(View.VISIBLE);
			} else {
				image3.setVisibility(View.INVISIBLE);
			}
		}

		// Cleared so the same markers are not shown again on the next open.
		Preferences.MESSAGE_INFO = "";

	}

	/**
	 * The selected tab gets black text on white; the others get white text and no background.
	 */
	private void onTabSelected(String tabId) {

		if ("tab1".equals(tabId)) {
			tvTab1.setTextColor(Color.BLACK);
			tvTab2.setTextColor(Color.WHITE);
			tvTab3.setTextColor(Color.WHITE);
			tabIndicator1.setBackgroundColor(Color.WHITE);
		} else {
			tvTab1.setTextColor(Color.WHITE);
			tabIndicator1.setBackgroundDrawable(null);
		}
		if ("tab2".equals(tabId)) {
			tvTab2.setTextColor(Color.BLACK);
			tvTab1.setTextColor(Color.WHITE);
			tvTab3.setTextColor(Color.WHITE);

			tabIndicator2.setBackgroundColor(Color.WHITE);
		} else {
			tvTab2.setTextColor(Color.WHITE);
			tabIndicator2.setBackgroundDrawable(null);
		}
		if ("tab3".equals(tabId)) {
			tvTab3.setTextColor(Color.BLACK);
			tvTab1.setTextColor(Color.WHITE);
			tvTab2.setTextColor(Color.WHITE);
			tabIndicator3.setBackgroundColor(Color.WHITE);
		} else {
			tvTab3.setTextColor(Color.WHITE);
			tabIndicator3.setBackgroundDrawable(null);
		}
	}
}
