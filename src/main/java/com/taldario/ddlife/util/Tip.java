/*
 * Builds one-off hint popups for several screens. Each constructor targets one activity type and
 * wraps a Dialog around the shared tip layout, or the coupon layout for the coupon screen. Every
 * constructor creates mDialog, sizes and offsets its window, sets the content, finds the buttons
 * and attaches click listeners; nothing appears until show() is called. Each listener dismisses
 * the dialog, and many also record the user's choice in SharedPreferences or call back into the
 * owning activity. show(), isShow() and close() all act on the single mDialog, so one Tip instance
 * manages exactly one popup.
 */
package com.taldario.ddlife.util;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.activity.DiscntAndCouponMain;
import com.taldario.ddlife.activity.LifePoiActivity;
import com.taldario.ddlife.activity.NearFirstActivity;
import com.taldario.ddlife.activity.NearPoiActivity;
import com.taldario.ddlife.activity.PoiDetailActivity;
import com.taldario.framework.util.DdUtil;

public class Tip {
	/**
	 * Only the activity field matching the constructor used is assigned; the other activity
	 * references stay null for the life of the instance.
	 */
	LifePoiActivity lifePoiActivity;
	NearPoiActivity nearPoiActivity;
	PoiDetailActivity poiDetailActivity;
	DiscntAndCouponMain discntAndCouponMain;
	/**
	 * Every constructor assigns this before returning, so show(), isShow() and close() act on a
	 * dialog built for the screen that created the Tip.
	 */
	private Dialog mDialog;
	Button btnOk;
	Button btnCanel;
	Button btnKnow;
	TextView description;
	NearFirstActivity nearFirstActivity;

	public Tip(NearPoiActivity nearPoiActivity) {
		this.nearPoiActivity = nearPoiActivity;
		mDialog = new Dialog(nearPoiActivity, R.style.dialog3);
		Window window = mDialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		// Shifts the window 30 pixels horizontally and -80 pixels vertically from where the
		// window's gravity would place it.
		wl.x = 30;
		wl.y = -80;
		window.setAttributes(wl);
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		// The tip spans the full width, and its height fits its content.
		window.setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		mDialog.setContentView(R.layout.tip);
		btnOk = (Button) mDialog.findViewById(R.id.butOk);
		btnCanel = (Button) mDialog.findViewById(R.id.butCanel);
		btnOk.setBackgroundResource(R.drawable.button_b);
		btnCanel.setBackgroundResource(R.drawable.button_r);
		mDialog.setFeatureDrawableAlpha(0, 0);
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				// Accepting stores isshowadpic as "1" and leaves the list as it is.
				Editor edit = nearPoiActivity.preferences.edit();
				edit.putString("isshowadpic", "1");
				edit.commit();
				DdUtil.writePreferencesInt(nearPoiActivity, "isshowad", 1);

			}
		});
		btnCanel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				// Cancel reloads data and stores isshowadpic as "0". Both buttons write isshowad
				// as 1 through DdUtil, so only isshowadpic tells the two choices apart.
				nearPoiActivity.doGetJson();
				Editor edit = nearPoiActivity.preferences.edit();
				edit.putString("isshowadpic", "0");
				edit.commit();
				DdUtil.writePreferencesInt(nearPoiActivity, "isshowad", 1);
				nearPoiActivity.adapter.notifyDataSetChanged();
			}
		});
	}

	public Tip(LifePoiActivity lifePoiActivity) {
		this.lifePoiActivity = lifePoiActivity;
		DisplayMetrics dm = new DisplayMetrics();
		lifePoiActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenHeight = dm.heightPixels;

		mDialog = new Dialog(lifePoiActivity, R.style.dialog);
		Window window = mDialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 30;
		// The vertical offset depends on screen height in pixels, lifting the tip further on
		// taller displays. For example, a 1280-pixel screen gets -200, an 800-pixel screen gets
		// -150, and a 480-pixel screen gets -80.
		if (screenHeight > 900)
			wl.y = -200;
		else if (screenHeight > 700 && screenHeight < 900)
			wl.y = -150;
		else
			wl.y = -80;
		window.setAttributes(wl);
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		window.setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		mDialog.setContentView(R.layout.tip);
		btnOk = (Button) mDialog.findViewById(R.id.butOk);
		btnCanel = (Button) mDialog.findViewById(R.id.butCanel);
		btnOk.setBackgroundResource(R.drawable.button_b);
		btnCanel.setBackgroundResource(R.drawable.button_r);
		mDialog.setFeatureDrawableAlpha(0, 0);
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				Editor edit = lifePoiActivity.preferences.edit();
				edit.putString("isshowadpic", "1");
				edit.commit();
				DdUtil.writePreferencesInt(lifePoiActivity, "isshowad", 1);

			}
		});
		btnCanel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				// This follows the same accept/cancel split as the NearPoiActivity variant, except
				// that cancel reloads through getUrlandRequest.
				lifePoiActivity.getUrlandRequest();
				Editor edit = lifePoiActivity.preferences.edit();
				edit.putString("isshowadpic", "0");
				edit.commit();
				DdUtil.writePreferencesInt(lifePoiActivity, "isshowad", 1);
				lifePoiActivity.adapter.notifyDataSetChanged();
			}
		});
	}

	public Tip(PoiDetailActivity poiDetailActivity) {
		this.poiDetailActivity = poiDetailActivity;
		// Flags are stored in the private "taldario_life" preferences file.
		SharedPreferences preferences = poiDetailActivity.getSharedPreferences("taldario_life", poiDetailActivity.MODE_PRIVATE);
		mDialog = new Dialog(poiDetailActivity, R.style.dialog);
		Window window = mDialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		poiDetailActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenHeight = dm.heightPixels;
		if (screenHeight > 900)
			wl.y = -200;
		else if (screenHeight > 700 && screenHeight < 900)
			wl.y = -150;
		else
			wl.y = -80;
		// The detail-screen variants shift 20 pixels horizontally instead of 30, and they set no
		// window flags.
		wl.x = 20;
		window.setAttributes(wl);
		window.setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		mDialog.setContentView(R.layout.tip);
		btnOk = (Button) mDialog.findViewById(R.id.butOk);
		btnCanel = (Button) mDialog.findViewById(R.id.butCanel);
		btnKnow = (Button) mDialog.findViewById(R.id.butKnow);
		description = (TextView) mDialog.findViewById(R.id.description);

		// With both action buttons hidden, butKnow is the only visible button. All three listeners
		// still write isFirstDetail as "1" to the same preferences file.
		btnOk.setVisibility(View.GONE);
		btnCanel.setVisibility(View.GONE);
		description.setText("点击这里\n可以直接查看相册哦");
		btnKnow.setVisibility(View.VISIBLE);
		mDialog.setFeatureDrawableAlpha(0, 0);
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				Editor edit = preferences.edit();
				edit.putString("isFirstDetail", "1");
				edit.commit();
				poiDetailActivity.upPic();
			}
		});
		btnCanel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				Editor edit = preferences.edit();
				edit.putString("isFirstDetail", "1");
				edit.commit();
			}
		});
		btnKnow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				Editor edit = preferences.edit();
				edit.putString("isFirstDetail", "1");
				edit.commit();
			}
		});
	}

	public Tip(PoiDetailActivity poiDetailActivity, int flag) {
		this.poiDetailActivity = poiDetailActivity;
		SharedPreferences preferences = poiDetailActivity.getSharedPreferences("taldario_life", poiDetailActivity.MODE_PRIVATE);
		mDialog = new Dialog(poiDetailActivity, R.style.dialog);
		Window window = mDialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		poiDetailActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenHeight = dm.heightPixels;
		if (screenHeight > 900)
			wl.y = -200;
		else if (screenHeight > 700 && screenHeight < 900)
			wl.y = -150;
		else
			wl.y = -80;
		wl.x = 20;
		window.setAttributes(wl);
		window.setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		mDialog.setContentView(R.layout.tip);
		// This variant uses the same layout with a different background and repurposes the two
		// action buttons. butOk becomes "Got it", and butCanel becomes "Upload picture".
		RelativeLayout rl = (RelativeLayout) mDialog.findViewById(R.id.tiprl);
		rl.setBackgroundResource(R.drawable.eg_bg);
		btnOk = (Button) mDialog.findViewById(R.id.butOk);
		btnCanel = (Button) mDialog.findViewById(R.id.butCanel);
		btnKnow = (Button) mDialog.findViewById(R.id.butKnow);
		description = (TextView) mDialog.findViewById(R.id.description);
		// These params replace the ones description had from the layout and push it 50 pixels in
		// from the left.
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		p.setMargins(50, 0, 0, 0);
		description.setGravity(Gravity.CENTER_HORIZONTAL);
		// Adds 1.3 pixels of extra spacing and a 1.3 multiplier between the two lines of the
		// message.
		description.setLineSpacing((float) 1.3, (float) 1.3);
		description.setText("该商户暂无图片\n您可以上传哦");
		description.setLayoutParams(p);
		btnOk.setText("我知道了");
		btnOk.setBackgroundResource(R.drawable.button_b);
		btnOk.setVisibility(View.VISIBLE);
		btnCanel.setText("上传图片");
		btnCanel.setBackgroundResource(R.drawable.button_r);
		btnCanel.setVisibility(View.VISIBLE);
		btnKnow.setVisibility(View.GONE);
		mDialog.setFeatureDrawableAlpha(0, 0);
		// Every listener here writes isFirstDetailNopic, which is separate from isFirstDetail, so
		// the no-picture hint and the album hint are recorded independently.
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				Editor edit = preferences.edit();
				edit.putString("isFirstDetailNopic", "1");
				edit.commit();
			}
		});
		btnCanel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				Editor edit = preferences.edit();
				edit.putString("isFirstDetailNopic", "1");
				edit.commit();
				// The upload starts only after the dialog is closed and the flag is committed.
				poiDetailActivity.upPic();
			}
		});
		btnKnow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				Editor edit = preferences.edit();
				edit.putString("isFirstDetailNopic", "1");
				edit.commit();
			}
		});
	}

	public Tip(NearFirstActivity nearFirstActivity) {
		this.nearFirstActivity = nearFirstActivity;
		SharedPreferences preferences = nearFirstActivity.getSharedPreferences("taldario_life", nearFirstActivity.MODE_PRIVATE);
		mDialog = new Dialog(nearFirstActivity, R.style.dialog);
		Window window = mDialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		// This variant uses a fixed offset, with no screen-height scaling and no window flags.
		wl.y = -80;
		wl.x = 20;
		window.setAttributes(wl);
		window.setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		mDialog.setContentView(R.layout.tip);
		btnOk = (Button) mDialog.findViewById(R.id.butOk);
		btnCanel = (Button) mDialog.findViewById(R.id.butCanel);
		btnKnow = (Button) mDialog.findViewById(R.id.butKnow);
		description = (TextView) mDialog.findViewById(R.id.description);

		// Shows a location-failure message ("unable to locate, try again later") with butKnow as
		// the only visible button; this variant stores no preference.
		btnOk.setVisibility(View.GONE);
		btnCanel.setVisibility(View.GONE);
		description.setText("暂时无法定位\n请稍后再试！");
		btnKnow.setVisibility(View.VISIBLE);
		mDialog.setFeatureDrawableAlpha(0, 0);
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		btnCanel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		btnKnow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				// Acknowledging the message also finishes the activity, so the user leaves the
				// screen that needed a location.
				nearFirstActivity.finish();
			}
		});
	}

	public Tip(DiscntAndCouponMain discntAndCouponMain, final int sec) {
		this.discntAndCouponMain = discntAndCouponMain;
		mDialog = new Dialog(this.discntAndCouponMain, R.style.dialog2);
		Window window = mDialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.y = 60;
		// With BOTTOM gravity, y counts upward from the bottom edge, placing the popup 60 pixels
		// above it.
		wl.gravity = Gravity.BOTTOM;
		window.setAttributes(wl);
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		window.setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		mDialog.setContentView(R.layout.tip_newcoupon);
		// If the image cannot be found or wired, the exception is caught and logged. The dialog
		// then has no tap-to-close handler, but the timer below still closes it.
		try {
			ImageView iv = (ImageView) mDialog.findViewById(R.id.iv);
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mDialog != null)
						mDialog.dismiss();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		mDialog.setFeatureDrawableAlpha(0, 0);

		// Dismiss the tip automatically after the given number of seconds
		Thread th = new Thread() {
			@Override
			public void run() {
				try {
					// The countdown starts at construction, not at show(), so a tip shown later
					// stays up for less than sec seconds. For example, sec = 5 sleeps 5000 ms. If
					// the product is negative (sec below 0, or above 2147483 where sec * 1000
					// overflows int), sleep throws; the exception is caught, and the dialog never
					// auto-closes.
					Thread.sleep(sec * 1000);
					// Dismissal is posted back through the activity's UI thread because this code
					// runs on a worker thread.
					discntAndCouponMain.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (mDialog != null)
								mDialog.dismiss();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		th.start();
	}

	public void show() {
		mDialog.show();
	}

	/**
	 * Reflects the Dialog's own state, so it turns false once any listener, the timer or close()
	 * dismisses it.
	 */
	public boolean isShow() {
		return mDialog.isShowing();
	}

	public void close() {
		if (mDialog != null)
			mDialog.dismiss();
	}
}
