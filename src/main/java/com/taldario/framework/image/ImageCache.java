/*
 * Process-wide access point to BitmapCacheManager's shared instance, keyed by image address. Each
 * get and put made through this class locks that instance, so these calls run one at a time.
 */
package com.taldario.framework.image;

import android.graphics.Bitmap;

/**
 * 图片内存缓存(以图片地址为键),存放在共用的 BitmapCacheManager 中
 */
public class ImageCache {
	private static ImageCache instance;

	public static synchronized ImageCache getInstance() {
		if (instance == null) {
			instance = new ImageCache();
		}
		return instance;
	}

	public Bitmap getBitmapFromCache(String url) {
		BitmapCacheManager cache = BitmapCacheManager.instance();
		synchronized (cache) {
			return cache.get(url);
		}
	}

	public void addBitmapToCache(String url, Bitmap bitmap) {
		// A null key or null bitmap is dropped rather than stored.
		if (url != null && bitmap != null) {
			BitmapCacheManager cache = BitmapCacheManager.instance();
			synchronized (cache) {
				cache.put(url, bitmap);
			}
		}
	}
}
