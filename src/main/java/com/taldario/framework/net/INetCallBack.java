package com.taldario.framework.net;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface INetCallBack {
	/**
	 * 获取结果回调
	 */
	public void NetCallBack( );
	
	
	/**
	 * 可以不提供
	 * 如果提供,自已实现本信息就从网络下载图片了。
	 * *
	 * @param bitmap 图片
	 * @param iv 控件
	 * @return 如果不处理图片，就返回false
	 */
	public boolean createReflectedImages(Bitmap bitmap, ImageView iv);
	
}
