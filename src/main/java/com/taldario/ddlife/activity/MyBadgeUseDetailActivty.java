/*
 * Shows one badge's name, description, serial number and icon, all taken from extras of the
 * launching intent, and lets the user confirm that the badge has been used. The button opens a
 * confirmation dialog. Confirming returns result code 1 to the caller and closes this screen,
 * while cancelling only closes the dialog.
 */
package com.taldario.ddlife.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.framework.activity.TaldarioActivity;
import com.taldario.framework.analytics.ClassIndex;
import com.taldario.framework.image.ImageDownloader;
import com.taldario.framework.util.DdUtil;

//我的勋章 勋章使用详情
public class MyBadgeUseDetailActivty extends TaldarioActivity {

	private String url;
	private String mTitle;
	private String mContent;
	private ImageDownloader mImageSDownloader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mybadge_use_detail);
		// The title extra fills both the top bar and the badge name line below it.
		mTitle = getIntent().getStringExtra("title");
		String imgUrl = getIntent().getStringExtra("imgurl");
		mContent = getIntent().getStringExtra("content");
		String sid = getIntent().getStringExtra("sid");
		TextView gTitleText = (TextView) findViewById(R.id.top_title);
		gTitleText.setText(mTitle);
		// 勋章名称
		TextView name = (TextView) findViewById(R.id.mybadge_use_detail_tv1);
		name.setText(mTitle);
		// 勋章内容
		TextView content = (TextView) findViewById(R.id.mybadge_use_detail_tv2);
		content.setText(mContent);
		//勋章序列号
		TextView tvId = (TextView) findViewById(R.id.mybadge_use_detail_tv4);
		tvId.setText(sid);
		// 图片
		ImageView img = (ImageView) findViewById(R.id.mybadge_use_detail_ico);
		mImageSDownloader = DdUtil.getImageDownloader(mthis, "/taldario/cache/userhead/images/");
		// The download starts only when the URL has at least two characters, so an empty value
		// keeps the layout's own icon.
		if (imgUrl.length() > 1) {
			mImageSDownloader.downloadAsync(imgUrl, img);
		}
		// 按钮
		Button imgBut = (Button) findViewById(R.id.mybadge_use_detail_but);
		imgBut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				badgeDialog();
			}
		});
	}

	//使用完成alterdialog
	private void badgeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(mTitle);
		builder.setMessage("离开此页面确认徽章使用完成，确认是否已提交店员记录序列号");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(MyBadgeUseDetailActivty.this,
						MyBadgeUseActivty.class);
				// The launching activity receives result code 1, with this intent as data, in its
				// onActivityResult; the intent itself is not started here.
				setResult(1, intent);
				// Passes this activity's class name to ClassIndex.getIndex before finishing, the
				// same step MyInfoActivity takes when it closes.
				ClassIndex.getIndex(DdUtil.getClassName(mthis));
				finish();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog ad = builder.create();
		ad.show();
	}

}
