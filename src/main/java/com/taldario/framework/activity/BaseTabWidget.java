/*
 * Tab screen built on TabActivity, with text indicators. setIntent adds each tab and keeps its
 * TextView in gListTab, and onTabSelected paints the selected tab's text red and clears the rest.
 * The "tab" intent extra picks the tab to open once enough tabs exist.
 */
package com.taldario.framework.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.taldario.android.compatible.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页Tab
 * 
 */
public class BaseTabWidget extends TabActivity {

	private TabWidget gTabWidget; // Tab标签主控件
	private TabHost gTabHost;
	private List<TextView> gListTab; // 分页标签容器，用于显示效果
	/**
	 * Tag for the next tab; it starts at 0 and goes up by one on each add, so each tag equals the
	 * tab's index.
	 */
	private int tabId = 0; // 底部分页标签ID
	/**
	 * Index of the tab to open first, from the "tab" extra, defaulting to 0.
	 */
	private int openId = 0; // 底部分页默认选中Tab

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_mytopic);

		gListTab = new ArrayList<TextView>();
		// 获取默认选中Tab
		openId = getIntent().getIntExtra("tab", 0);

		this.gTabHost = (TabHost) findViewById(android.R.id.tabhost);
		this.gTabWidget = gTabHost.getTabWidget();

		this.gTabHost
				.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
					@Override
					public void onTabChanged(final String tabId) {
						// The new tab's tag is its index, which onTabSelected matches against
						// gListTab.
						onTabSelected(tabId); // 设置选中状态
					}
				});
		// No tabs exist yet at this point. setIntent selects the openId tab once it is added
		// and re-applies the highlight for openId after each tab is added.
		this.gTabHost.setCurrentTab(openId);

	}

	/**
	 * With openId 2, the third call raises tabId to 3, so 3-1 == 2 and that tab is selected. Each
	 * add also repaints the highlight for openId until the user changes tabs.
	 */
	public void setIntent(final Intent it, final String tabTitle) {
		final RelativeLayout tabIndicator = (RelativeLayout) LayoutInflater
				.from(this).inflate(R.layout.tab_indicator, gTabWidget, false);

		// The title TextView is expected as the second child (index 1) of the tab_indicator
		// layout.
		final TextView tvTab = (TextView) tabIndicator.getChildAt(1);
		tvTab.setTextColor(Color.WHITE);
		tvTab.setText(tabTitle);

		gListTab.add(tvTab);

		this.gTabHost.addTab(this.gTabHost.newTabSpec(tabId + "").setIndicator(
				tabIndicator).setContent(it));
		tabId++;
		if (tabId - 1 == openId) {
			this.gTabHost.setCurrentTab(openId);
		}
		onTabSelected(openId + "");
	}

	/**
	 * The entry whose index equals the tag gets red_bg; every other entry loses its background.
	 */
	private void onTabSelected(final String tabId) {

		for (int i = 0; i < gListTab.size(); i++) {
			if (tabId.equals(String.valueOf(i))) {
				gListTab.get(i).setBackgroundDrawable(
						this.getResources().getDrawable(R.drawable.red_bg));
			} else {
				if (gListTab.get(i) != null) {
					gListTab.get(i).setBackgroundDrawable(null);
				}
			}
		}

	}
}
