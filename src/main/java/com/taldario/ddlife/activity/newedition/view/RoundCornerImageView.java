/*
 * Draws an ImageView clipped to rounded corners and, once, resizes itself so that its height is
 * its width times a set ratio. setBitmapParam and setNeedResize must be called before the first
 * draw with a non-zero width for the resize to take effect.
 */
package com.taldario.ddlife.activity.newedition.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 圆角图片
 */
public class RoundCornerImageView extends ImageView {
	private static final String TAG = "RoundCornerImageView";
	public  RoundCornerImageView(Context context) {
		super(context);
	}
	public RoundCornerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public RoundCornerImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	/**
	 * Width used for the one-time resize; a non-zero value means the resize is done.
	 */
	int minW = 0;
	private float bmpParam = 1;//默认图片为正方形
	private boolean needResize = true;//默认需要进行重置尺寸
	PaintFlagsDrawFilter pantDrawF = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG| Paint.FILTER_BITMAP_FLAG);
	@Override
	protected void onDraw(Canvas canvas) {
		Path clipPath = new Path();
		int w = this.getWidth();
		int h = this.getHeight();
		//渲染出圆角
		clipPath.addRoundRect(new RectF(0, 0, w,h), 10, 10, Path.Direction.CW);
		canvas.clipPath(clipPath);
		canvas.setDrawFilter(pantDrawF);
		
		//重新规定图片的高度
		try {
			// For example, with w=200 and bmpParam 1.5 the layout becomes 200x300. That frame
			// returns without drawing, invalidate requests a redraw, and later frames draw
			// normally because minW is 200.
			if(minW==0&&needResize){
				//宽度尚未确定时不重置
				if(w==0)throw new IllegalArgumentException();
				minW = w;
				Log.w(TAG,"图片最小高度:"+w*bmpParam);
				ViewGroup.LayoutParams params = this.getLayoutParams();
				params.width = w;
				params.height = (int)(w*bmpParam);
				this.setLayoutParams(params);
				this.invalidate();
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDraw(canvas);
	}
	
	/**
	 * 设置图片长宽比（用于重设相框的尺寸）
	 * @param param
	 */
	public void setBitmapParam(float param){
		// A zero ratio is ignored, since it would give a zero height.
		if(param==0)return;
		bmpParam = param;
	}
	/**
	 * 是否需要根据图片比例重置尺寸
	 */
	public void setNeedResize(boolean need){
		this.needResize = need;
	}
}
