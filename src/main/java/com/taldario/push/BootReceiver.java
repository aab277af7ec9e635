/*
 * Each broadcast this receiver gets is logged under TAG and, unless hasStarted is true, starts
 * PushService with false as its second argument and then AspirineService.
 */
package com.taldario.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.taldario.ddlife.activity.newedition.service.AspirineService;

/**
 * 开机广播启动
 */
public class BootReceiver extends BroadcastReceiver {
	boolean hasStarted = false;
	private String TAG = "BootReceiver";

	/**
	 * 开机广播启动push服务
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.w(TAG, "BootReceiver收到广播！");
		if (!hasStarted) {// 已经启动，就结束
			Log.w(TAG, "启动push！");
			PushService.start(context, false);
			AspirineService.start(context);
		}

	}
}
