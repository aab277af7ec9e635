/*
 * Runs DdUtil.weiboSinaXauth off the UI thread with the entered username and password. It then
 * hands the returned message to SinaLoginResultRunnable through runOnUiThread.
 */
package com.taldario.framework.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.EditText;

/**
* 登陆注册新浪线程
*/
class SinaLoginThread extends Thread {
	final SinaLoginClickListener owner;
	
	private final Activity activity;
	private final EditText username,password;
	private final ProgressDialog progressDialog;
	
	SinaLoginThread(SinaLoginClickListener gs,Activity activityTemp,
			EditText usernameTemp,EditText passwordTemp,ProgressDialog progressDialogTemp
			){
		owner=gs;
		activity=activityTemp;
		username=usernameTemp;
		password=passwordTemp;
		progressDialog=progressDialogTemp;
	}

	@Override
	public void run() {
		// This network call blocks, which is why it runs on this thread rather than the UI thread.
		String msg =DdUtil.weiboSinaXauth(activity,null,
				username.getText().toString(),
				password.getText().toString());
		// Views and the dialog may only be touched on the UI thread, so the result is posted
		// there.
		activity.runOnUiThread(new SinaLoginResultRunnable(this,activity,
				username,password,progressDialog,msg));
	}
}
