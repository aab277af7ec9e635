package com.taldario.ddlife.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Holds a plain completion hook plus a bitmap hook that returns boolean.
 */
public interface INetCallBack
{

	/**
	 * 回调处理逻辑
	 */
	public void NetCallBack();
	
	
	/**
	 * 回调设置图片信息
	 * @param bitmap
	 * @param imageView
	 * @return
	 */
	public boolean createReflectedImages(Bitmap bitmap,ImageView imageView);
	
}
