/*
 * A FrameLayout whose touches, including those meant for its children, each produce a broadcast
 * with a fixed action and extra, so components registered for that action learn the layout is
 * being touched. Touch handling itself is unchanged.
 */
package com.taldario.ddlife.activity.route;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MyFrameLayout extends FrameLayout{

	/**
	 * Kept from whichever constructor ran, so the broadcast can be sent from it.
	 */
	public Context context;
	
	public MyFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public MyFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public MyFrameLayout(Context context) {
		super(context);
		this.context = context;
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/* 每次分发触摸事件时发送广播通知 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Intent intent = new Intent();
		intent.setAction("com.taldario.ddlife.activity.route.myFrameLayout");
		intent.putExtra("myFrameLayout", "myFrameLayout");
		context.sendBroadcast(intent);
		// The broadcast goes out before the event is passed on, and the normal dispatch result is
		// returned as is.
		return super.dispatchTouchEvent(ev);
	}
}
