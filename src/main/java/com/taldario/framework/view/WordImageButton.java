/*
 * Draws the content description as centered white text over the normal ImageButton drawing. The
 * paint is set up once in the constructor, and only its text size changes on each draw.
 */
package com.taldario.framework.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * 无图时的按钮: 在背景和图片之上写出它的 contentDescription(如"出租车"), 白字带暗影, 字大不过按钮宽
 */
public class WordImageButton extends ImageButton {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WordImageButton(Context context) {
		this(context, null);
	}

	public WordImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setShadowLayer(2 * density, 0, 0, Color.DKGRAY);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		CharSequence word = getContentDescription();
		if (word == null || word.length() == 0) {
			return;
		}
		float scaled = getResources().getDisplayMetrics().scaledDensity;
		// Text is 14sp at most and shrinks to fit: a 100px-wide button with "出租车" (3 chars) allows
		// 100/3.5 ≈ 28.6px.
		paint.setTextSize(Math.min(14 * scaled, getWidth() / (word.length() + 0.5f)));
		// Ascent is negative, so this centers the glyphs' ascent-to-descent span on half the
		// height.
		float y = getHeight() / 2f - (paint.ascent() + paint.descent()) / 2f;
		canvas.drawText(word.toString(), getWidth() / 2f, y, paint);
	}
}
