/*
 * Sample BaseTabCust screen that adds two web-page tabs to BaseWebView. Both tabs use the same
 * indicator layout and ids and differ only in their URL and tab tag, 1 and 2.
 */
package com.taldario.framework.activity;

import android.content.Intent;
import android.os.Bundle;

import com.taldario.android.compatible.R;

/**
 * 测试BaseTab展现
 * 
 */
public class BaseTabTest extends BaseTabCust {

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent it1 = new Intent(this, BaseWebView.class);
		it1.putExtra("url", "http://www.google.cn");
		setIntent(it1, R.layout.tab_title_history, R.id.tablayout, R.id.tab1,1);
		final Intent it2 = new Intent(this, BaseWebView.class);
		it2.putExtra("url", "http://www.baidu.com");
		setIntent(it2, R.layout.tab_title_history, R.id.tablayout, R.id.tab1,2);

	}

}
