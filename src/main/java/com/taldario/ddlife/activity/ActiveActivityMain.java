/*
 * Hosts two tabs inside one ActivityGroup, showing either ActiveActivity or MyActiveActivity in
 * the rlcontent container. isActivity records which tab is showing: false for ActiveActivity, true
 * for MyActiveActivity. Each button acts only when its tab is not already showing; it then swaps
 * the two button images, clears the container and adds the decor view of the activity started by
 * the local activity manager.
 */
package com.taldario.ddlife.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.taldario.android.compatible.R;
import com.taldario.framework.util.DdUtil;

public class ActiveActivityMain extends ActivityGroup {
	ImageView btnModule1;
	private RelativeLayout container = null;
	ImageView btnModule2;
	SharedPreferences preferences;
	boolean isActivity = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		preferences = DdUtil.getPreferences(this);
		setContentView(R.layout.activelist);
		container = (RelativeLayout) findViewById(R.id.rlcontent);
		// The first tab is shown on start, matching isActivity's initial false and the checked
		// image set on btnModule1.
		container.addView(getLocalActivityManager()
				.startActivity(
						"Module1",
						new Intent(this, ActiveActivity.class)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
				.getDecorView());
		btnModule1 = (ImageView) findViewById(R.id.btnModule1);
		btnModule2 = (ImageView) findViewById(R.id.btnModule2);
		btnModule1.setBackgroundResource(R.drawable.allactchecked);
		btnModule1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isActivity ) {
					isActivity = false;
					btnModule1.setBackgroundResource(R.drawable.allactchecked);
					btnModule2.setBackgroundResource(R.drawable.myincheck);
					container.removeAllViews();
					// Each switch starts its target under a fixed id, Module1 or Module2, and the
					// container then holds only that activity's window.
					container.addView(getLocalActivityManager()
							.startActivity(
									"Module1",
									new Intent(ActiveActivityMain.this,
											ActiveActivity.class)
											.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
							.getDecorView());
				}
			}
		});
		btnModule2 = (ImageView) findViewById(R.id.btnModule2);
		btnModule2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isActivity) {
					isActivity = true;
					btnModule1.setBackgroundResource(R.drawable.allactcheck);
					btnModule2.setBackgroundResource(R.drawable.myinchecked);
					container.removeAllViews();
					container.addView(getLocalActivityManager()
							.startActivity(
									"Module2",
									new Intent(ActiveActivityMain.this,
											MyActiveActivity.class)
											.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
							.getDecorView());
				}
			}
		});

	}
}
