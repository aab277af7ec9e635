/*
 * Runs a four-page intro where each page is a new instance of this activity, chosen by the "num"
 * extra (default 1). A page sets its own background and clears the "isFirstIn" flag in the
 * "first_pref" preferences. Touches on the body go through a GestureDetector. A left fling opens
 * the next page and a right fling opens the previous one, finishing the current instance each
 * time. Page 4 shows a button that leaves the intro for FirstChangeCityActivty.
 */
package com.taldario.ddlife.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.taldario.android.compatible.R;
import com.taldario.framework.activity.TaldarioActivity;
import com.taldario.framework.util.DdUtil;

public class GuideActivity extends TaldarioActivity implements View.OnTouchListener,GestureDetector.OnGestureListener{
	Button button_yd;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.yindaopage);
		rightIn = AnimationUtils.loadAnimation(mthis, R.anim.slide_right_in);
		num=getIntent().getIntExtra("num", 1);
		button_yd=(Button)findViewById(R.id.button_yd);
		RelativeLayout body=(RelativeLayout)findViewById(R.id.body);
		getSharedPreferences("first_pref", MODE_PRIVATE).edit().putBoolean("isFirstIn", false).commit();
		// A num outside 1 to 4 leaves the layout's default background, and the button keeps the
		// visibility set in the layout.
		switch(num){
		case 1:
			body.setBackgroundResource(R.drawable.im1);
			break;
		case 2:
			body.setBackgroundResource(R.drawable.im2);
			break;
		case 3:
			body.setBackgroundResource(R.drawable.im3);
			break;
		case 4:
			body.setBackgroundResource(R.drawable.im4);
			button_yd.setVisibility(View.VISIBLE);
			button_yd.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent it=new Intent(mthis,FirstChangeCityActivty.class);
					startActivity(it);
					finish();
				}
			});
			break;
		}
		
		body.setOnTouchListener(this);
		// onDown returns false, so the detector does not claim ACTION_DOWN; being long-clickable
		// makes the body consume it, so the later move and up events still reach onTouch and
		// onFling can fire.
		body.setLongClickable(true);
		detector = new GestureDetector(this);
		
	}
	int num;
	Animation rightIn;
	/**
	 * Distances are in pixels. Any nonzero horizontal velocity passes, so a drag of just over 5
	 * pixels counts as a fling.
	 */
	int FLING_MIN_DISTANCE = 5, FLING_MIN_VELOCITY = 0;
	GestureDetector detector;
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		return detector.onTouchEvent(event);
	}
	@Override
	public boolean onDown(MotionEvent e) {
		
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}
	@Override
	public void onLongPress(MotionEvent e) {
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A leftward fling (start x greater than end x) moves forward. On page 2 it opens page 3;
		// on page 4 it is null and nothing happens.
		if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			Intent it=null;
			if(num<4){
				num++;
				it = new Intent(mthis, GuideActivity.class);
				it.putExtra("num", num);
			}
			if(it!=null){
				startActivity(it);
				this.overridePendingTransition(R.anim.in_from_right,R.anim.out_from_left);
				finish();
			}
			
		} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {

			// A rightward fling moves back only from pages 2 to 4, so page 1 ignores it.
			if(num>1&&num<5){
				num--;
				Intent it = new Intent(mthis, GuideActivity.class);
				it.putExtra("num", num);
				startActivity(it);
				this.overridePendingTransition(R.anim.in_from_left,R.anim.out_from_right);
				finish();
			}
			
		}
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key on its first press calls DdUtil.isExit. The method always returns false, so
		// the key is not reported as handled.
		if(keyCode==KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) 
		{  
			DdUtil.isExit(mthis);
		}
		return false;
	}
}
