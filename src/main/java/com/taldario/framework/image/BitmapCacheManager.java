/*
 * Keeps one lazily created, process-wide map from string keys to Bitmaps; put, get and remove go
 * straight to that map.
 */
package com.taldario.framework.image;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class BitmapCacheManager {
	public Map bitMapHash = new HashMap();
	private static BitmapCacheManager instance;

	public static BitmapCacheManager instance() {
		if (instance == null) {
			instance = new BitmapCacheManager();
		}
		return instance;
	}

	public synchronized void clear() {
		bitMapHash.clear();
		// After emptying the old map, clear installs a new one.
		bitMapHash = new HashMap();
	}

	public void remove(String key) {
		bitMapHash.remove(key);
	}

	public void put(String key, Bitmap t) {
		bitMapHash.put(key, t);
	}

	public Bitmap get(String key) {
		return (Bitmap) bitMapHash.get(key);
	}

}
