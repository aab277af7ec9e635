/*
 * Hosts three list screens as tabs of one TabHost, switched by three image buttons in a custom bar
 * rather than by the tab indicators. The change tab runs CouponsActivity, near runs
 * NearCouponActivity and query runs DiscntActivity. onCreate reads the isNearCoupon and hasCou
 * extras, resets the button images, adds the tabs, then picks the starting tab and hides the bar
 * if asked to. Every click resets all three images before marking the clicked one and switching
 * tabs.
 */
package com.taldario.ddlife.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.taldario.android.compatible.R;
import com.taldario.framework.activity.TaldarioTabActivity;
import com.taldario.framework.util.DdUtil;

public class DiscntAndCouponMain extends TaldarioTabActivity implements
		View.OnClickListener {

	private TabHost mHost;
	private Intent couponIntent;
	boolean isNearCoupon = false;
	boolean hasCou = true;

	LinearLayout ll;
	LinearLayout main_radio;

	private Intent nearCouponIntent;
	private Intent disntIntent;
	SharedPreferences preferences;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		preferences = DdUtil.getPreferences(this);
		setContentView(R.layout.couponmainlist);

		ll = (LinearLayout) findViewById(R.id.main_radio);
		// getExtras returns null when the intent carries no extras, so callers must pass at least
		// one; missing keys default to false and true.
		isNearCoupon = getIntent().getExtras().getBoolean("isNearCoupon", false);
		hasCou = getIntent().getExtras().getBoolean("hasCou", true);
		couponIntent = new Intent(this, CouponsActivity.class);
		nearCouponIntent = new Intent(this, NearCouponActivity.class);
		disntIntent = new Intent(this, DiscntActivity.class);

		// initRadios must run before setupIntent, which overwrites btn1's image when the start tab
		// is change; mHost is only set inside setupIntent, so both calls must precede the tab
		// selection below.
		initRadios();
		setupIntent();
		if (isNearCoupon) {
			((ImageView) findViewById(R.id.btn2))
					.setImageResource(R.drawable.ncouchecked);
			mHost.setCurrentTabByTag("near");
		}
		if (!hasCou) {
			// Hides only the button bar; the tabs and the current tab are unchanged.
			ll.setVisibility(View.GONE);
		}
	}

	private void initRadios() {
		((ImageView) findViewById(R.id.btn1)).setOnClickListener(this);
		((ImageView) findViewById(R.id.btn2)).setOnClickListener(this);
		((ImageView) findViewById(R.id.btn3)).setOnClickListener(this);

		((ImageView) findViewById(R.id.btn1))
				.setImageResource(R.drawable.coucheck);
		((ImageView) findViewById(R.id.btn2))
				.setImageResource(R.drawable.ncoucheck);
		((ImageView) findViewById(R.id.btn3))
				.setImageResource(R.drawable.discheck);
	}

	private void setupIntent() {
		// The first tab added, change, becomes the current tab; these tags must match the ones
		// used in onCreate and onClick.
		this.mHost = this.getTabHost();
		TabHost localTabHost = this.mHost;

		// 最新优惠
		localTabHost.addTab(buildTabSpec("change", R.drawable.couchecked,
				couponIntent));
		// 附近的优惠
		localTabHost.addTab(buildTabSpec("near", R.drawable.ncoucheck,
				nearCouponIntent));
		// 折扣优惠
		localTabHost.addTab(buildTabSpec("query", R.drawable.discheck,
				disntIntent));

		// 默认第一列表
		if (!isNearCoupon)
			((ImageView) findViewById(R.id.btn1))
					.setImageResource(R.drawable.couchecked);
	}

	/**
	 * Each tab gets an empty label with the given icon and runs the given activity intent as its
	 * content.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resIcon,
			final Intent content) {
		return this.mHost.newTabSpec(tag)
				.setIndicator("", getResources().getDrawable(resIcon))
				.setContent(content);

	}

	@Override
	public void onClick(View v) {
		((ImageView) findViewById(R.id.btn1))
				.setImageResource(R.drawable.coucheck);
		((ImageView) findViewById(R.id.btn2))
				.setImageResource(R.drawable.ncoucheck);
		((ImageView) findViewById(R.id.btn3))
				.setImageResource(R.drawable.discheck);

		// All three images were reset to unchecked just above, so only the clicked button ends up
		// checked.
		switch (v.getId()) {
		case R.id.btn1:
			((ImageView) findViewById(R.id.btn1))
					.setImageResource(R.drawable.couchecked);
			mHost.setCurrentTabByTag("change");
			break;
		case R.id.btn2:
			((ImageView) findViewById(R.id.btn2))
					.setImageResource(R.drawable.ncouchecked);
			mHost.setCurrentTabByTag("near");
			break;
		case R.id.btn3:
			((ImageView) findViewById(R.id.btn3))
					.setImageResource(R.drawable.dischecked);
			mHost.setCurrentTabByTag("query");
			break;
		default:
			break;
		}
	}

}
