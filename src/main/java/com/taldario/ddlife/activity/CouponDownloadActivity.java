/*
 * Sends a coupon to a phone by SMS through a server request. onCreate fills the number field from
 * the saved "phonenumber" preference, falls back to the device number, and titles the screen with
 * the "couponName" extra. Tapping the image checks that the number is non-empty and 11 characters
 * long, then passes dis_id and mobileno to the smsurl address through DdUtil.getjson. A dialog
 * reports the outcome, and the number is saved only after a successful reply.
 */
package com.taldario.ddlife.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.util.ICommonAsyCallBack;
import com.taldario.framework.activity.TaldarioActivity;
import com.taldario.framework.util.DdUtil;

public class CouponDownloadActivity extends TaldarioActivity{
	private EditText edittext1;
	private ImageView image1;
	String title;
	private String diId;
	Intent intent;
	/**
	 * The store the number is written back to after a successful send.
	 */
	SharedPreferences settings;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_down);
		settings = getSharedPreferences("taldario_life", 0);
		intent = getIntent();
		edittext1 = (EditText)findViewById(R.id.edittext1);

		edittext1.setText(DdUtil.readPreferences(mthis, "phonenumber"));
		if(edittext1.getText()==null||edittext1.getText().length()==0){
			edittext1.setText(DdUtil.getPhoneNum(mthis));
		}
		// Assumes the caller always supplies "couponName"; it becomes the screen title.
		title = intent.getStringExtra("couponName").toString();
		DdUtil.setTitle(this, title, null);
		diId = intent.getStringExtra("diId");
	

		image1 = (ImageView)findViewById(R.id.image1);
		image1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				String urlstr = getResources().getString(R.string.smsurl);
				final String mobile = edittext1.getText().toString();

				if(mobile.equals("")){
					 Toast toast = Toast.makeText(
							 CouponDownloadActivity.this, "请输入手机号码", 0);
					 toast.show();
				}else if(mobile.length()!=11){
					 Toast toast = Toast.makeText(
							 CouponDownloadActivity.this, "您的手机号不正确", 0);
					 toast.show();
				}else{
			        StringBuilder sb=new StringBuilder();
			        sb.append(urlstr);
			        sb.append("?dis_id=").append(diId);
			        sb.append("&mobileno=").append(mobile);
			        // One builder serves the success, failure and exception dialogs.
			        final AlertDialog.Builder builder2 = new AlertDialog.Builder(CouponDownloadActivity.this);

			        try {
						DdUtil.getjson(sb.toString(),mthis, 2, new ICommonAsyCallBack(){

							@Override
							public void OnGetJson(String jsonbk, CommonBeanResult rs) {
								 // A null reply or one without "成功" counts as failure, and the
								 // saved number is left unchanged.
								 if (jsonbk == null
									 || jsonbk.indexOf("成功") == -1) {
									 		builder2.setTitle("提示：").setMessage("短信发送失败").setPositiveButton("确定", null).create().show();
								 }else{
									 SharedPreferences.Editor editor = settings.edit();
									 editor.putString("phonenumber", mobile);
									 editor.commit();
									 builder2.setTitle("提示：").setMessage("短信发送成功").setPositiveButton("确定",new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
									 }).create().show();
								 }
								
							}});
					} catch (Exception e) {
						e.printStackTrace();
						// Covers exceptions thrown by the getjson call itself and reports them as
						// a network failure.
						builder2.setTitle("提示：").setMessage("网络连接失败，稍候再试").setPositiveButton("确定", null).create().show();
					}		
			        
				}
			
			}
		});
	}

}
