/*
 * Builds a StateListDrawable from three drawable resource ids, so a view background changes when
 * pressed or focused.
 */
package com.taldario.framework.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * 按钮背景选择器
 */
public class SelButton {
	private Context mContext;

	public SelButton(Context context) {
		mContext = context;
	}

	/**
	 * @param mImageIds
	 *            {普通, 按下, 获得焦点} 的图片或颜色资源
	 */
	public StateListDrawable setbg(Integer[] mImageIds) {
		StateListDrawable bg = new StateListDrawable();
		Drawable normal = mContext.getResources().getDrawable(mImageIds[0]);
		Drawable pressed = mContext.getResources().getDrawable(mImageIds[1]);
		Drawable focused = mContext.getResources().getDrawable(mImageIds[2]);
		// The first matching state set wins, so pressed and focused must come before plain
		// enabled; the empty set catches disabled views, which show normal.
		bg.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, pressed);
		bg.addState(new int[] { android.R.attr.state_focused, android.R.attr.state_enabled }, focused);
		bg.addState(new int[] { android.R.attr.state_enabled }, normal);
		bg.addState(new int[] {}, normal);
		return bg;
	}
}
