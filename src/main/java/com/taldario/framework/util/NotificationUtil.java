/*
 * Shows a status-bar notification by passing the intent, title, text and id to a new
 * ShowNotification.
 */
package com.taldario.framework.util;

import android.content.Context;
import android.content.Intent;

import com.taldario.framework.sys.ShowNotification;

/**
 * 状态栏通知
 */
public class NotificationUtil {

	/**
	 * 显示通知,点击时打开 intent;相同 mid 的通知会被更新
	 */
	public static void newNotification(Context context, Intent intent, String title, String content, int mid) {
		new ShowNotification(context).messageNotification(intent, title, content, mid);
	}
}
