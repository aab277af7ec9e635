/*
 * Receives Renren authorization outcomes and keeps an optional checkbox in step. Success shows a
 * toast and checks it, and a cancelled login unchecks it. An error is handed to
 * RenrenVerifyFailureRunnable through the handler. A cancelled authorization does nothing, so the
 * box keeps its state.
 */
package com.taldario.framework.util;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.CheckBox;
import android.widget.Toast;

import com.renren.api.connect.android.exception.RenrenAuthError;
import com.renren.api.connect.android.view.RenrenAuthListener;

/**
 * 人人网验证回调
 */
class RenrenVerifyListener implements RenrenAuthListener{
	
	private final Activity activity;
	private final CheckBox checkBox;
	private final Handler handler;
	
	RenrenVerifyListener(Activity activityTemp,CheckBox checkBoxTemp,Handler handlerTemp){
       	activity = activityTemp;
       	checkBox = checkBoxTemp;
       	handler = handlerTemp;
	}

	@Override
	public void onComplete(Bundle values) {
		// 验证成功 提示用户 正常操作
		Toast.makeText(activity, "\u4eba\u4eba\u7f51\u9a8c\u8bc1\u6210\u529f!", Toast.LENGTH_SHORT).show();
		// A null checkbox lets callers without a sync box use this listener.
		if(checkBox!=null)
			checkBox.setChecked(true);
	}

	@Override
	public void onRenrenAuthError(RenrenAuthError renrenAuthError) {  
		// The error path goes through the handler, so the toast and checkbox change run on its
		// thread; handler must not be null.
		handler.post(new RenrenVerifyFailureRunnable(this,activity,checkBox));
	}

	@Override
	public void onCancelLogin() {
		if(checkBox!=null)
			checkBox.setChecked(false);
	}

	@Override
	public void onCancelAuth(Bundle values) {
	}
}
