/*
 * Starts a Sina login when the dialog button is clicked. It shows a progress dialog, then launches
 * SinaLoginThread with the entered credentials. SinaLoginResultRunnable later dismisses that
 * dialog.
 */
package com.taldario.framework.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.EditText;

/**
* 用户登陆新浪单击事件
*/
class SinaLoginClickListener implements DialogInterface.OnClickListener {
	private final Activity activity;
	private final EditText username,password;
	
	SinaLoginClickListener(Activity activityTemp,EditText usernameTemp,
			EditText passwordTemp){
		activity=activityTemp;
		username=usernameTemp;
		password=passwordTemp;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) { //开始登录新浪
		// Created and shown here on the UI thread, then passed down so the result step can dismiss
		// it.
		ProgressDialog mProgressDialog = new ProgressDialog(activity);
		mProgressDialog.setMessage("\u52a0\u8f7d\u4e2d.....");
		mProgressDialog.show();
		
		new SinaLoginThread(this, activity,
				username,password,mProgressDialog).start();
	}
}
