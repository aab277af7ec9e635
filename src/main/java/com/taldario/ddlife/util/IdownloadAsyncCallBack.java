package com.taldario.ddlife.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Delivers a loaded bitmap together with the ImageView it targets.
 */
public interface IdownloadAsyncCallBack {
	
	/**
	 * 图片异步加载
	 * @param bitmap
	 * @param imageView
	 */
	public void getCallBackImage(Bitmap bitmap,ImageView imageView);

}
