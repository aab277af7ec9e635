/*
 * Shows the About Us screen: it sets the layout and title bar, then writes the app version from
 * DdUtil into the version text view before calling the superclass onCreate.
 */
package com.taldario.ddlife.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.framework.image.ImageDownloader;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.PageingListViewActivity;

public class AboutUsActivity extends PageingListViewActivity {
	LayoutInflater inflater;
	TextView guanyu_id,top_title;
	ImageDownloader imageSDownloader;
	ImageView imageView1,imageView2;
	View guanyuwomenList;
	RelativeLayout rl_moreApp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.guanyuwomena);
		DdUtil.initUsuTitleBar(this, "关于我们");
		DdUtil.setTitle(mthis, "关于我们", null);
		TextView guanyu_id=(TextView) this.findViewById(R.id.guanyu_id);
		guanyu_id.setText("软件版本："+DdUtil.appversionStr);
		// Runs after the layout and its views are set up, so the superclass starts with the
		// content already in place.
		super.onCreate(savedInstanceState);
	}
}
