/*
 * Fills the empty space below the last row of a pull-to-refresh list with copies of a fixed bitmap
 * drawn at row height. In onDraw, the bitmap is decoded once in each constructor and reused
 * through the shared Rect.
 */
package com.taldario.framework.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.taldario.android.compatible.R;

public class ShelfPullToRefreshListView extends PullToRefreshListView {

	Bitmap bitmap;
	Rect r = new Rect();

	public ShelfPullToRefreshListView(Context context) {
		super(context);
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.more_app_2);
	}

	public ShelfPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.more_app_2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn when there are no children or when every child is a header or footer.
		View child = this.getChildAt(this.getChildCount() - 1);
		if (child == null) {
			return;
		}
		if (getHeaderViewsCount() + getFooterViewsCount() == getChildCount()) {
			return;
		}
		if (child.getBottom() < this.getBottom()) {
			r.set(child.getLeft(), child.getTop(), child.getRight(),
					child.getBottom());
			int extraHeight = this.getBottom() - child.getBottom();
			// Copies are counted by rounding up, so 250 pixels of space under 100-pixel rows gives
			// ceil(2.5) = 3 copies. The first copy starts directly below the last row, and each
			// later copy moves down one row height.
			int n = (int) Math.ceil((double) extraHeight / child.getHeight());
			while (n-- > 0) {
				r.offset(0, child.getHeight());
				canvas.drawBitmap(bitmap, null, r, null);
			}
		}
	}
}
