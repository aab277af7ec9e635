/*
 * Turns each direct TextView child of this layout into a clickable item: once inflation finishes,
 * init attaches a click handler that reads the tapped TextView's text and passes it to the
 * listener set through setOnCeBianItemClickListener, if there is one.
 */
package com.taldario.ddlife.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CebianView extends LinearLayout {
	protected static final String TAG = "CebianView";
	private LayoutInflater inflater;
	  /**
	   * The field is read at click time, so a listener set after inflation still gets clicks;
	   * while it is null, taps are only logged.
	   */
	  OnCeBianItemClickListener onCeBianItemClickListener;
	   
	 public interface OnCeBianItemClickListener {
	  public void onCebianItemClick(String str);
	 }
	public CebianView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflater = LayoutInflater.from(context);
		
	}
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		init();
	}
	/**
	 * Only direct children are scanned, so a TextView nested inside another group gets no handler;
	 * this has to run after inflation so that the children exist.
	 */
	private void init() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof TextView) {
				Log.w(TAG, "设置点击事件");
				child.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View child) {
						TextView txChild =(TextView) child;
						String text= txChild.getText().toString();
						Log.w(TAG, text);
						if (onCeBianItemClickListener!=null) {
							onCeBianItemClickListener.onCebianItemClick(text);
						}
					}});
			}

		}

	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// ACTION_UP is reported as handled without going through the LinearLayout default
		// handling; every other action goes to super.
		return event.getAction() != MotionEvent.ACTION_UP ? super
				.onTouchEvent(event) : true;
	}
	  public void setOnCeBianItemClickListener(OnCeBianItemClickListener onCeBianItemClickListener) {
		   this.onCeBianItemClickListener = onCeBianItemClickListener;
		  }
}
