/*
 * Posts and removes status-bar notifications through the system NotificationManager, fetched once
 * in the constructor. messageNotification keys both the notification and its PendingIntent by mid.
 * A later call with the same mid replaces the earlier notification, and deleteNotification(mid)
 * removes it.
 */
package com.taldario.framework.sys;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.taldario.android.compatible.R;

public class ShowNotification {

	private NotificationManager mNM; //状态栏显示的通知对象
	private Context mContext;

	public ShowNotification(Context mContext){
		mNM = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);	
		this.mContext = mContext;
	}
	/** 
     * 显示Notification 
     * 相同id的通知会被更新，不同id的通知分别显示
     * */  
	public void messageNotification(Intent mintent, String titleStr,
			String contextStr, int mid) {

		// 设置点击Notification后启动Activity(请求码取mid,各通知打开各自的消息)
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, mid, mintent, PendingIntent.FLAG_UPDATE_CURRENT);
		// App icon, a fixed ticker text and the current time as the event time.
		Notification notif = new Notification(R.drawable.icon,
				"\u4e01\u4e01\u751f\u6d3b\u65b0\u6d88\u606f", System.currentTimeMillis());
		// Sets the expanded title and text, and makes a tap fire contentIntent.
		notif.setLatestEventInfo(mContext, titleStr, contextStr, contentIntent);
		// 点击通知时启动的Intent
		notif.contentIntent = contentIntent;
		// 发送通知,
		mNM.notify(mid, notif);
	}
	 /**
     * 删除通知
     * @param mid	通知id
     */
    public void deleteNotification(int mid){
        // Removes only the notification this app posted under that same id; an unknown id does
        // nothing.
        mNM.cancel(mid);  
    }
		

}
