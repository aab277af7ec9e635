/*
 * Applies a Sina login result on the UI thread. It saves the entered username to preferences,
 * dismisses the progress dialog, shows msg and sets the sync checkbox from the result.
 */
package com.taldario.framework.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.CheckBox;
import android.widget.EditText;

import com.taldario.android.compatible.R;

/**
* 登陆注册新浪线程返回结果
*/
class SinaLoginResultRunnable implements Runnable {
	final SinaLoginThread owner;
	
	private final Activity activity;
	private final String msg;
	private final EditText username,password;
	private final ProgressDialog progressDialog;
	
	SinaLoginResultRunnable(SinaLoginThread st,Activity activityTemp,
			EditText usernameTemp,EditText passwordTemp,ProgressDialog progressDialogTemp,
			String msgTemp){
		owner=st;
		activity=activityTemp;
		username=usernameTemp;
		password=passwordTemp;
		progressDialog=progressDialogTemp;
		msg=msgTemp;
	}

	@Override
	public void run() {
		CheckBox cb_sinaSyncBox = null;
		// The box is unchecked first and is checked again only on the success text below.
		if(activity.findViewById(R.id.cb_sina_sync)!=null){
			cb_sinaSyncBox = (CheckBox) activity.findViewById(R.id.cb_sina_sync);
			cb_sinaSyncBox.setChecked(false);
		}
		//保存用户信息
		DdUtil.writePreferences(activity, "sina_username",
				username.getText().toString());
		
		// Dismissed before the tip so the message is not hidden behind the dialog.
		progressDialog.dismiss();//关闭进度条
		DdUtil.showTip(activity, msg);
		// The result is judged by matching msg to a fixed text; any other message counts as
		// failure.
		if("\u767b\u5f55\u6210\u529f!".equals(msg)){
			if(cb_sinaSyncBox!=null){
				cb_sinaSyncBox.setChecked(true);
			}
			
		}else{
			// On failure, login is started again only when the activity has the sync checkbox.
			if(cb_sinaSyncBox != null)
				DdUtil.sinaLogin(activity);	//登陆新浪
		}
	}
}
