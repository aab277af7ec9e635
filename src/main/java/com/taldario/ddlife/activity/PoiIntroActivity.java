/*
 * Shows the introduction text passed in the "desc" Intent extra, under a fixed "简介" title.
 */
package com.taldario.ddlife.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.framework.activity.TaldarioActivity;

public class PoiIntroActivity extends TaldarioActivity {

	TextView tvIntro,top_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_intro);

		tvIntro = (TextView) findViewById(R.id.tvIntro);
		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText("简介");

		Intent it = this.getIntent();
		// The extra is shown as given, with no null or empty check.
		tvIntro.setText(it.getStringExtra("desc"));
	}

}
