/*
 * Picks the pressed-row highlight at touch-down so its rounded corners match where the row sits,
 * then lets ListView handle the touch as usual.
 */
package com.taldario.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.taldario.android.compatible.R;

/**
 * 圆角列表: 按下时按所在行(首行、末行、中间、唯一一行)换用相应圆角的选中背景
 */
public class CornerListView extends ListView {

	public CornerListView(Context context) {
		super(context);
	}

	public CornerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (position != INVALID_POSITION) {
				// Example with 3 rows: position 0 gets the top-rounded selector, 2 the bottom one
				// and 1 the square shape. A single row gets all corners rounded.
				int last = getAdapter().getCount() - 1;
				if (position == 0 && last == 0) {
					setSelector(R.drawable.app_list_corner_round);
				} else if (position == 0) {
					setSelector(R.drawable.app_list_corner_round_top);
				} else if (position == last) {
					setSelector(R.drawable.app_list_corner_round_bottom);
				} else {
					setSelector(R.drawable.app_list_corner_shape);
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}
}
