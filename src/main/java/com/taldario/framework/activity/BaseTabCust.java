/*
 * Tab container built on ActivityGroup. onCreate loads g_tab_top and binds its TabHost to the
 * local activity manager, which must happen before setIntent adds any tab. Each setIntent call
 * adds one tab whose content is the given intent and whose indicator is a view taken from an
 * inflated layout.
 */
package com.taldario.framework.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.taldario.android.compatible.R;

/**
 * 多tab父类
 */
public class BaseTabCust extends ActivityGroup {
	public TabHost gTabHost;
	public final BaseTabCust mthis = this;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g_tab_top);
		this.gTabHost = (TabHost) findViewById(android.R.id.tabhost);
		this.gTabHost.setup(this.getLocalActivityManager());
		this.gTabHost.setPadding(0, 0, 0, 0);
		this.gTabHost.getTabWidget();
	}

	public void setIntent(final Intent it, final int layout,
			final int layoutId, final int tabId, final int id) {
		// Emptying the container detaches its children. A tab view that sat inside it then has no
		// parent when passed to setIndicator, since a view that still had a parent could not be
		// added to the tab widget.
		final View view = LayoutInflater.from(this).inflate(layout, null);
		final LinearLayout ll = ((LinearLayout) view.findViewById(layoutId));
		final View tab = view.findViewById(tabId);
		ll.removeAllViews();
		// The tab tag is id as text, so id 1 gives "1".
		this.gTabHost.addTab(this.gTabHost.newTabSpec(id + "").setIndicator(tab)
				.setContent(it));
	}
}
