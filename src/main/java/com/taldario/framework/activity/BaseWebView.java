/*
 * Activity that shows a web page in a WebView. The URL and title come from init(title, url) when
 * it runs before onCreate; otherwise they come from the "url" and "title" intent extras. The page
 * is handed to Tools.setWebView only when the URL contains "http:" or "https:".
 */
package com.taldario.framework.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.taldario.android.compatible.R;
import com.taldario.framework.util.Tools;

/**
 * 网页浏览器
 * 
 */

public class BaseWebView extends TaldarioActivity {

	private String gUrl = null;
	private String gTitle = "Web页面";
	public WebView gWebView;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_webview);
		init();
		// 防止访问中出现空指针异常
		if ((gUrl != null) && (gUrl.contains("http:") || gUrl.contains("https:"))) {
			gWebView = (WebView) findViewById(R.id.webview);
			Tools.setWebView(mthis, gWebView, gUrl);
		}
	}

	public void init(final String title, final String url) {
		this.gTitle = title;
		this.gUrl = url;
	}

	private void init() {
		final Intent intent = getIntent();
		// Intent extras are read only when no URL was set through init(title, url), so a value set
		// earlier takes precedence.
		if (gUrl == null) {
			if (intent.getStringExtra("url") != null) {
			this.gUrl = intent.getStringExtra("url");
			}
			if (intent.getStringExtra("title") != null) {
				this.gTitle = intent.getStringExtra("title");
			}
		}
	}
}
