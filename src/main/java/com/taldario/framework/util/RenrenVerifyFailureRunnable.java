/*
 * Failure response to a Renren authorization: shows a short toast with fixed text and unchecks the
 * optional checkbox. RenrenVerifyListener posts it through a Handler, so it runs on that handler's
 * thread.
 */
package com.taldario.framework.util;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.Toast;

/**
 * 返回人人网失败
 */
class RenrenVerifyFailureRunnable implements Runnable{
	final RenrenVerifyListener owner;
	
	private final CheckBox checkBox;
	private final Activity activity;
	
	RenrenVerifyFailureRunnable(RenrenVerifyListener rl,Activity activityTemp,
			CheckBox checkBoxTemp){
		owner=rl;
		activity=activityTemp;
		checkBox=checkBoxTemp;
	}

	@Override
	public void run() {
		Toast.makeText(activity, "\u4eba\u4eba\u7f51\u9a8c\u8bc1\u5931\u8d25", Toast.LENGTH_SHORT).show();
		// The checkbox may be null when the caller has none to update.
		if(checkBox!=null)
			checkBox.setChecked(false);
	}
}
