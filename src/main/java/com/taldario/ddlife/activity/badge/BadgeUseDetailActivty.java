/*
 * Shows a badge that has just been used, with its title, content, icon and the serial sid passed
 * in by BadgeUseActivty. The button asks the user to confirm that staff recorded the serial.
 * Confirming sets result code 1 and finishes, which makes the caller lower its remaining count.
 * Cancelling keeps the page open.
 */
package com.taldario.ddlife.activity.badge;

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

public class BadgeUseDetailActivty extends TaldarioActivity {
	private String mTitle;
	private String mContent;
	private ImageDownloader mImageSDownloader;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.badge_use_detail);
		mTitle = getIntent().getStringExtra("title");
		String imgUrl = getIntent().getStringExtra("imgurl");
		mContent = getIntent().getStringExtra("content");
		String sid = getIntent().getStringExtra("sid");
		TextView gTitleText = (TextView) findViewById(R.id.top_title);
		gTitleText.setText(mTitle);	
		TextView nameView = (TextView)findViewById(R.id.mybadge_use_detail_tv1);
		nameView.setText(mTitle);
		TextView contentView = (TextView)findViewById(R.id.mybadge_use_detail_tv2);
		contentView.setText(mContent);
		TextView sidView = (TextView)findViewById(R.id.mybadge_use_detail_tv4);
		sidView.setText(sid);
		ImageView badgeImg = (ImageView)findViewById(R.id.mybadge_use_detail_ico);
		// The cache folder differs from the one BadgeUseActivty uses for the same icon.
		mImageSDownloader = DdUtil.getImageDownloader(mthis, "/taldario/cache/pic/");
		// Same rule as the caller: URLs shorter than two characters are not loaded.
		if (imgUrl != null && imgUrl.length() > 1) {
			mImageSDownloader.downloadAsync(imgUrl, badgeImg,
					null);
		}
		Button imgBut = (Button)findViewById(R.id.mybadge_use_detail_but);
		imgBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				badgeDialog();
			}
		});
	}
	private void badgeDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	     builder.setIcon(android.R.drawable.ic_dialog_alert);
	     builder.setTitle(mTitle);
	     builder.setMessage("离开此页面确认徽章使用完成，确认是否已提交店员记录序列号");
	     builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {   
	         @Override
	         public void onClick(DialogInterface dialog, int which) {   
	        	 // The target class here plays no part in returning. The intent carries no extras,
	        	 // and the caller reads only result code 1.
	        	 Intent intent  = new Intent(BadgeUseDetailActivty.this,
	        			 BadgeUseActivty.class);
	        	 // 设置result数据
	        	 setResult(1, intent);
	        	 //分析叠加
					ClassIndex.getIndex(DdUtil.getClassName(mthis));
	        	 // Without the setResult above, finishing would return RESULT_CANCELED and the
	        	 // caller's count would stay as it was.
	        	 finish();	
	         }
	       
	     });
	     builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {   
	         @Override
	         public void onClick(DialogInterface dialog, int which) {   
	        	 dialog.dismiss();
	         }   
	     });
	     builder.create().show();
	}
}
