/*
 * On click, sends a registration SMS with DdUtil.sinaloginContent to DdUtil.sinaloginNumber. It
 * disables the button so the SMS is not sent twice, then shows a notice dialog whose only button
 * closes it.
 */
package com.taldario.framework.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;

/**
* 用户注册单击事件
*/
class SinaRegisterClickListener implements View.OnClickListener {
	private final Activity activity;
	private final Button button;
	
	SinaRegisterClickListener(Activity activityTemp,Button buttonTemp){
		activity=activityTemp;
		button=buttonTemp;
	}

	@Override
	public void onClick(View v) { //发送新浪注册短信
		DdUtil.sendSms(activity,DdUtil.sinaloginNumber,DdUtil.sinaloginContent);
		// Nothing here enables the button again.
		button.setEnabled(false);
		new AlertDialog.Builder(activity).setTitle("\u53cb\u60c5\u63d0\u793a")
		    .setMessage("\u6ce8\u518c\u8bf7\u6c42\u5df2\u53d1\u9001,\u8bf7\u7b49\u5f85\u77ed\u4fe1\u901a\u77e5")
			.setNegativeButton("\u786e\u5b9a", new SinaRegisterDialogCancelListener(this))
			.show();
	}
}
