/*
 * Shows one badge loaded from a service and lets its owner spend the uses it has left. onCreate
 * reads the badge id and owner id from the intent and builds the show and use URLs from them. It
 * binds the views, then calls showBadge, which fills title, content and icon from the first result
 * row. When the server allows use and the viewer is the owner, tapping the icon opens a
 * confirmation dialog that calls useBadge. A success response opens BadgeUseDetailActivty for a
 * result, and result code 1 coming back lowers the local remaining count.
 */
package com.taldario.ddlife.activity.badge;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.util.ICommonAsyCallBack;
import com.taldario.framework.activity.TaldarioActivity;
import com.taldario.framework.image.ImageDownloader;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.UrlUtil;

import java.util.HashMap;

public class BadgeUseActivty extends TaldarioActivity{
	private ImageDownloader mImageSDownloader;	
	private String mTitle;
	private String mContent;
	private String mImgUrl;
	private TextView gTitleText;
	private TextView badgeUsText;
	private TextView contentText;
	private String showUrl;
	private String useUrl;
	private TextView mUseText;
	private ImageView badgeImg;
	/**
	 * Set true only in showBadge, when canuse is "y" and restUseTime is above 0. It is cleared
	 * after the last confirmed use, and the icon click checks it.
	 */
	boolean canUser = false;
	String userid;
	String mUid;
	private String mSid;
	/**
	 * Remaining uses as text from the server; count holds the same number as an int, lowered once
	 * per confirmed use.
	 */
	String usecount;
	int count ;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 is handled, which BadgeUseDetailActivty sets on confirm. Leaving that
		// page with back returns RESULT_CANCELED and leaves count unchanged.
		switch(resultCode){		
		case 1://点击图标，然后点击确认 回掉执行
			// The test reads the local count, which the label also uses. With restUseTime 3, one
			// confirmed use shows 2. Confirming the last use hides the label and stops further use.
			if(count > 1){
				count--;
				mUseText.setText("点击徽章使用  还有"+count+"次");
			}else{
				canUser = false;
				mUseText.setVisibility(View.GONE);
			}
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.badge_use);
		try{
			mTitle = getIntent().getStringExtra("name");
			mImgUrl = getIntent().getStringExtra("imgurl");
			userid = getIntent().getStringExtra("userid");
			// The signed-in user's id, compared in showBadge with the badge owner's userid before
			// use is offered.
			mUid = DdUtil.getUserId(mthis);
			String badgeid = getIntent().getStringExtra("badgeid");
			showUrl = UrlUtil.getServiceUrl(mthis,
					R.string.badge_show)+"?id="+badgeid+"&userid="+userid;
			useUrl = UrlUtil.getServiceUrl(mthis,
					R.string.badge_use)+"?userid="+userid+"&badgeid="+badgeid;
			gTitleText = (TextView) findViewById(R.id.top_title);	
			gTitleText.setText(mTitle);
			badgeUsText = (TextView) findViewById(R.id.mybadge_use_tv1);
			badgeUsText.setText(mTitle);
			mUseText = (TextView) findViewById(R.id.mybadge_use_tv2);
			contentText = (TextView) findViewById(R.id.mybadge_use_tv3);
			// This looks up the same view id as contentText; its text is replaced when showBadge
			// receives bcont.
			TextView badgeContent = (TextView) findViewById(R.id.mybadge_use_tv3);
			badgeContent.setText(mContent);
			badgeImg = (ImageView) findViewById(R.id.mybadge_use_ico);			
			mImageSDownloader = DdUtil.getImageDownloader(mthis, "/taldario/cache/pic//use/");			
		}catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after the try block even if a lookup above threw.
		showBadge();
	}
	private void showBadge(){
		DdUtil.userCommonAsyncTask(showUrl,
				true,new ICommonAsyCallBack(){
				@Override
				public void OnGetJson(String jsonStr,
						CommonBeanResult rs) {
				  try{
					// A null result list is reported as a network error. Otherwise only element 0
					// is read.
					if(rs.getResultList()!=null){
						HashMap<String,Object> infoList = (HashMap<String,Object>) rs.getResultList().get(0);
						if (infoList.get("bname") != null){
							mTitle = infoList.get("bname").toString().trim();
							gTitleText.setText(mTitle);
							badgeUsText.setText(mTitle);
						}
						if (infoList.get("bcont") != null){
							mContent = infoList.get("bcont").toString().trim();
							contentText.setText( mContent);
						}
						if (infoList.get("bicon") != null){
							mImgUrl = infoList.get("bicon").toString().trim();
							// Values of length 0 or 1 are skipped, so no download starts for an
							// empty icon.
							if (mImgUrl != null && mImgUrl.length() > 1) {
								mImageSDownloader.downloadAsync(mImgUrl, badgeImg,
										null);
							}
						}
						if (infoList.get("canuse") != null && infoList.get("canuse").toString().equals("y")) {	
								if (infoList.get("restUseTime") != null) {								
									// A non-numeric restUseTime throws here, outside the inner
									// try, so the outer catch skips the label and click setup
									// below.
									Integer currentusetime = Integer.parseInt(infoList.get("restUseTime").toString());// restUseTime要使用的次数
									try{
									if(currentusetime>0){																		
										usecount = ""+currentusetime;
										canUser = true; 
									}
									}catch (Exception e) {
										
									}
								}
							}	
						// Example: canuse "y", restUseTime "3" and the viewer is the owner, so the
						// label shows 3 uses, count becomes 3 and the icon becomes clickable. For
						// another viewer, the label keeps its layout default and no listener is
						// set.
						if (!canUser) {
							mUseText.setVisibility(View.GONE);	
						} else if(mUid.equals(userid)){	
							mUseText.setVisibility(View.VISIBLE);
							mUseText.setText("点击徽章使用  还有"+usecount+"次");
							count = Integer.parseInt(usecount);
							badgeImg.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
											// Checked again because the listener stays attached
											// after onActivityResult clears canUser on the last
											// use.
											if(canUser){
												useBadgeDialog();
											}
									}
								});	
							}
						}else {
								DdUtil.showTip(mthis, "网络错误");
						}			
				 }catch (Exception e) {
						e.printStackTrace();
				 }
			 }
		}, mthis);
	}
	private void useBadge(){
		DdUtil.userCommonAsyncTask(useUrl,
				true,new ICommonAsyCallBack(){
				@Override
				public void OnGetJson(String jsonStr,
						CommonBeanResult rs) {
				  try{
					 // A missing resultCode is shown as a network error. Codes other than "1" and
					 // "-1" change nothing.
					 if(rs.getInfoMap().get("resultCode")!=null){
						String reStr = rs.getInfoMap().get("resultCode").toString();
						if("1".equals(reStr)){												
							mSid = rs.getInfoMap().get("sid").toString();
							Intent it = new Intent(mthis,BadgeUseDetailActivty.class);
							it.putExtra("title",mTitle);
							it.putExtra("content",mContent);
							it.putExtra("sid",mSid);
							it.putExtra("imgurl",mImgUrl);
							// Request code 1; onActivityResult switches on the result code only.
							mthis.startActivityForResult(it, 1);							
						}
						if("-1".equals(reStr)){
							String error = rs.getInfoMap().get("error").toString();
							mUseText.setText(error);
						}						
				    }else{
						DdUtil.showTip(mthis, "网络错误");
				    }
				 }catch (Exception e) {
						e.printStackTrace();
				 }
			 }
		}, mthis);
	}
	/**
	 * Nothing is spent by opening this dialog. Only the positive button calls useBadge, and the
	 * count drops only after the detail page returns 1.
	 */
	private void useBadgeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	     builder.setIcon(android.R.drawable.ic_dialog_alert);
	     builder.setTitle(mTitle);
	     builder.setMessage("点击【立即使用】徽章即被使用，此操作不可被撤销。请交由工作人员或店员操作。");
	     builder.setPositiveButton("立即使用", new DialogInterface.OnClickListener() {   
	         @Override
	         public void onClick(DialogInterface dialog, int which) {   
	        	 useBadge();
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
