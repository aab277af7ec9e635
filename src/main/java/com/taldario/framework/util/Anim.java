/*
 * Loads one button-press animation on first request and keeps it in a static field, so every
 * caller gets the same Animation object.
 */
package com.taldario.framework.util;

import android.app.Activity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.taldario.android.compatible.R;

/**
 * 动画通用类
 * 
 *
 */
public class Anim {

	public static Animation GetButanimation(Activity activity){
		// The first caller's activity is used to load it; later activities receive the cached
		// instance.
		if (butanimation == null) {
			butanimation = AnimationUtils.loadAnimation(activity,
					R.anim.changealpha_but);
		}
		return butanimation;
	}
	
	
	/**
	 * 单击攀提效果
	 */
	public static Animation butanimation;
	
}
