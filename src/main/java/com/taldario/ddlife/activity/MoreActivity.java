/*
 * Settings-style screen that lets the user log in or out, pick a city, toggle whether merchant
 * images are shown, check for updates and clear cached data. It also opens the feedback, about,
 * collection, recommendation and Weibo login screens. onCreate wires every row to the single
 * onClick switch, hides either the login row or the profile row depending on the stored user id,
 * and shows a tip dialog until it has been answered. getView re-reads the image preference and the
 * current city name on creation and on each resume, so changes made on other screens appear on
 * return. Child screens are started for result with request code 100, and a child returning 100
 * makes this screen return 100 and close too.
 */
package com.taldario.ddlife.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.Preferences;
import com.taldario.ddlife.activity.my.MyCollectionActivity;
import com.taldario.ddlife.activity.newedition.NewMainActivity;
import com.taldario.ddlife.service.DBService;
import com.taldario.ddlife.service.DDService;
import com.taldario.ddlife.user.UserManager;
import com.taldario.ddlife.util.AndroidUtil;
import com.taldario.ddlife.util.ILoginCallBack;
import com.taldario.framework.activity.TaldarioActivity;
import com.taldario.framework.activity.WebViewActivty;
import com.taldario.framework.analytics.ClassIndex;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.DownloadFileUtil;
import com.taldario.framework.util.UrlUtil;
import com.taldario.framework.weibo.LoginWeiboActivity;
import com.umeng.analytics.MobclickAgent;

public class MoreActivity extends TaldarioActivity implements
		View.OnClickListener {

	Button titBtn;
	RelativeLayout moreChangeUser;
	RelativeLayout moreChangeCity;
	RelativeLayout moreChangeProfile;
	RelativeLayout moreTongBu;
	RelativeLayout moreNewVersion;
	RelativeLayout moreGoPing;
	RelativeLayout moreMyFeed;
	RelativeLayout moreAboutUs;
	RelativeLayout moretuijian;
	String curCityName;
	TextView moreTxtShowPic;
	TextView moreTxtChangeCity;
	TextView moreTxtChangeUser;
	ImageView imageSpecial;
	SharedPreferences preferences;
	CheckBox showPic;
	String userName;
	TextView top_title;
	RelativeLayout myfav;
	TextView txt_moreNewVersion;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		initAllControls();
		// A user id of "-1" means nobody is logged in, so only the login row is shown. Otherwise
		// only the profile row is shown.
		if ("-1".equals(DdUtil.getUserId(mthis))) {
			moreChangeProfile.setVisibility(View.GONE);
			DdUtil.setTitle(mthis, "更多", null);
		} else {
			moreChangeUser.setVisibility(View.GONE);
		}
		getData();
		getView();
		
	    
	        // The tip about using the collection without a network keeps appearing until either
	        // button is pressed; both buttons store tipflag as true, and the collection button
	        // also opens MyCollectionActivity. Closing the dialog any other way leaves the flag
	        // false, so the tip appears again the next time this screen is created.
	        Boolean tipflag = 	DdUtil.readPreferencesBoolean(mthis, "tipflag",  false);
	        if (!tipflag) {
	        	AlertDialog.Builder b = new AlertDialog.Builder(mthis)
				.setTitle("提示：").setMessage("无网络时,可使用我的收藏\n更多功能连接网络后使用");
	     b.setPositiveButton("收藏",
			new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
                    DdUtil.writePreferences(mthis, "tipflag", true);
					Intent i=new Intent(mthis,MyCollectionActivity.class);
					startActivity(i);
					
				}
			})
	.setNegativeButton("我知道了",
			new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					DdUtil.writePreferences(mthis, "tipflag", true);
					dialog.dismiss();
				}
			}).create();
				
				    b.show();		
				        }

		

	}

	/**
	 * Syncs the checkbox and its label with the isshowadpic preference, which defaults to "1"
	 * (shown) when it has never been written, and refreshes the city label. The checkbox listener
	 * is registered earlier in initAllControls, so setChecked here can fire it, which only writes
	 * back the value just read. initAllControls must run first, since this reads showPic and
	 * moreTxtShowPic.
	 */
	private void getView() {
		preferences = DdUtil.getPreferences(mthis);
		if (preferences.getString("isshowadpic", "1").equals("1")) {
			showPic.setChecked(true);
			moreTxtShowPic.setText("商户图片（显示）");
		} else {
			DdUtil.log("fuck e");
			showPic.setChecked(false);
			moreTxtShowPic.setText("商户图片（隐藏）");
			DdUtil.log("fuck f");
		}
		TextView select_cityName = (TextView) findViewById(R.id.txt_sel_city);
		select_cityName.setText(DdUtil.getCurrentCityName(mthis));

	}

	/**
	 * Re-reads the preference and the city on every return, for example after
	 * FirstChangeCityActivty closes, before passing on to the superclass and the Umeng page
	 * tracking.
	 */
	@Override
	public void onResume() {
		getView();
		getData();
		super.onResume();
		MobclickAgent.onPageStart("ddlife"); // 统计页面
		MobclickAgent.onResume(this);
	}

	private void getData() {
		

	}

	/**
	 * Looks up every row and makes this activity the click listener of each, so all taps reach
	 * onClick's switch on the view id. The logout button in the title bar is made visible here
	 * even for a user who is not logged in.
	 */
	private void initAllControls() {

		titBtn = (Button) findViewById(R.id.titBtn);
		titBtn.setVisibility(View.VISIBLE);
		titBtn.setText("退出登录");
		top_title = (TextView) findViewById(R.id.top_title);
		moreTxtChangeUser = (TextView) findViewById(R.id.moreTxtChangeUser);
		moreTxtChangeCity = (TextView) findViewById(R.id.moreTxtChangeCity);
		moreTxtShowPic = (TextView) findViewById(R.id.moreTxtShowPic);
		moreChangeUser = (RelativeLayout) findViewById(R.id.moreChangeUser);
		moreChangeCity = (RelativeLayout) findViewById(R.id.moreChangeCity);
		moreTongBu = (RelativeLayout) findViewById(R.id.moreTongBu);
		moreNewVersion = (RelativeLayout) findViewById(R.id.moreNewVersion);
		moreGoPing = (RelativeLayout) findViewById(R.id.moreGoPing);
		moreMyFeed = (RelativeLayout) findViewById(R.id.moreMyFeed);
		moreAboutUs = (RelativeLayout) findViewById(R.id.moreAboutUs);
		moretuijian = (RelativeLayout) findViewById(R.id.moretuijian);
		// 安智渠道不显示软件推荐
		if ("ANZH".equals(AndroidUtil.getChannel())) {
			moretuijian.setVisibility(View.GONE);
			findViewById(R.id.hotline10).setVisibility(View.GONE);
		}
		moreChangeProfile = (RelativeLayout) findViewById(R.id.moreChangeProfile);
		myfav = (RelativeLayout)findViewById(R.id.myfav);
		top_title.setText("更多");
		showPic = (CheckBox) findViewById(R.id.morePicButton);
		imageSpecial = (ImageView) findViewById(R.id.hotlinespecial);
		
		// Debug builds relabel the version row, because onClick then fetches a fixed test package
		// instead of asking the server for an update.
		if (Preferences.DEBUG) 
		{
			
			txt_moreNewVersion = (TextView)findViewById(R.id.txt_moreNewVersion);
			txt_moreNewVersion.setText("升级到最新测试版(如果覆盖安装失败,请先卸载再安装)");
		}
	
		 
		moreChangeProfile.setOnClickListener(this);
		moreChangeUser.setOnClickListener(this);
		moreChangeCity.setOnClickListener(this);
	    moretuijian.setOnClickListener(this);
		moreTongBu.setOnClickListener(this);
		moreNewVersion.setOnClickListener(this);
		moreGoPing.setOnClickListener(this);
		moreMyFeed.setOnClickListener(this);
		moreAboutUs.setOnClickListener(this);
		titBtn.setOnClickListener(this);
        myfav.setOnClickListener(this);
		// Saves the toggle as "1" or "0" under isshowadpic and commits it at once;
		// MyActiveActivity's adapter reads the same key to decide whether to load item images.
		showPic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SharedPreferences.Editor edit = DdUtil
						.getPreferences(mthis)
						.edit();
				if (isChecked) {
					edit.putString("isshowadpic", "1");
					edit.commit();
					moreTxtShowPic.setText("商户图片（显示）");
				} else {
					edit.putString("isshowadpic", "0");
					edit.commit();
					moreTxtShowPic.setText("商户图片（隐藏）");
				}

			}
		});

	}

	/**
	 * Any child started from onClick that finishes with result 100 makes this screen set 100 and
	 * finish as well, passing the code one level further up. The city label is refreshed for every
	 * result, since FirstChangeCityActivty may have changed the city.
	 */
	@Override
	protected void onActivityResult(int requestCode, int responseCode,
			Intent data) {
		if (responseCode == 100) {
			setResult(100);
			ClassIndex.getIndex(DdUtil.getClassName(mthis));
			this.finish();
		}
		TextView select_cityName = (TextView) findViewById(R.id.txt_sel_city);
		select_cityName.setText(DdUtil.getCurrentCityName(mthis));

		super.onActivityResult(requestCode, responseCode, data);
	}

	/**
	 * Rows that only open another screen set it, and all of them are launched at the end with
	 * startActivityForResult and request code 100; logout, login, the version check and cache
	 * clearing handle themselves and leave it null.
	 */
	@Override
	public void onClick(View v) {
		Intent it = null;
		switch (v.getId()) {
		case R.id.titBtn:
			loginOff();
			break;

		case R.id.moreChangeProfile:
			it = new Intent(mthis, MyInfoModifiedActivity.class);
			break;

		case R.id.moreChangeUser:
			// Login goes through DdUtil.userLogin; only when the callback reports a login does
			// this open MyInfoActivity with frommain set and close this screen.
			DdUtil.userLogin(mthis,new ILoginCallBack(){

				@Override
				public void OnLogin() {
					Intent it = new Intent(mthis, MyInfoActivity.class);
					it.putExtra("frommain", "true");
					startActivity(it);
					finish();
				}
				
			});

			break;

		case R.id.moreChangeCity:
			it = new Intent(mthis, FirstChangeCityActivty.class);
			it.putExtra("frommain", "true");

			break;

		case R.id.moreTongBu:
			it = new Intent(mthis, LoginWeiboActivity.class);
			break;
		case R.id.myfav:
			it = new Intent(mthis, MyCollectionActivity.class);	
			break;
		case R.id.moreNewVersion:
	
		// Debug builds fetch a fixed test package: with an SD card it is downloaded to
		// DdUtil.SIGNUPFILEPATH_CAMERA, otherwise the download page opens in WebViewActivty.
		if (Preferences.DEBUG) 
		{
			 if(DdUtil.hasSdCard())
			 {
			 DownloadFileUtil.download(mthis, "http://mobile.citymap.example/download.jsp?filename=taldario_a4.2.8.apk ",
					 DdUtil.SIGNUPFILEPATH_CAMERA, "taldario_a4.2.8.apk", true);
			 }else
			 {
    				Intent it1 = new Intent(mthis, WebViewActivty.class);
				String turl="http://mobile.citymap.example/download.jsp?filename=taldario_a4.2.8.apk";
			    	it1.putExtra("url", turl);
			    	startActivity(it1);	 
			 }
		}
	
		
			else
			{
			// Release builds query the version service, passing the client type and the installed
			// version name, and let DdUtil.checkAppUpdate handle the answer.
			String upUrl = UrlUtil
					.getServiceUrl(mthis, R.string.app_version)
					+ "?clienttype=android&appversion="
					+ DdUtil.getLocalVerName(mthis);
			Log.w("检查版本url", upUrl);
			DdUtil.checkAppUpdate(mthis, true, upUrl);
			 } 
			break;

		case R.id.moreGoPing:
			
			 ClearMemory();
			break;

		case R.id.moreMyFeed:
			it = new Intent(mthis, FeedBackActivity.class);
			
			break;

		case R.id.moreAboutUs:
			it = new Intent(mthis, AboutUsActivity.class);
			break;
		case R.id.moretuijian:
			it = new Intent(mthis, SoftActivity.class);
			break;
		}
		if (it != null) {
			startActivityForResult(it, 100);
		}
	}

	/**
	 * Asks for confirmation first; on confirm the user is signed out through UserManager,
	 * NewMainActivity is started and this screen finishes. Cancel only closes the dialog.
	 */
	private void loginOff() {
		new AlertDialog.Builder(mthis).setMessage("确定要注销吗？")
				.setTitle("友情提示")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent it = new Intent(mthis,
								NewMainActivity.class);
						UserManager user = UserManager.getInstance(mthis);
						user.userQuit(MoreActivity.this);
						startActivity(it);
						finish();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
					}
				}).create().show();
	}
	/**
	 * After confirmation, deletes the JSON cache held by DBService and then clears DDService's
	 * buffer. An exception from either call is printed and swallowed, so a failure shows no
	 * message, and a DBService failure also skips the buffer clear.
	 */
	private void ClearMemory() {
		new AlertDialog.Builder(mthis).setMessage("确定要清空缓存吗？")
				.setTitle("友情提示")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							DBService.getInstance(mthis).delJsonCache();
							DDService.ClearBuff(mthis);
						} catch (Exception e) {
							e.printStackTrace();
						}
					
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
					}
				}).create().show();
	}

}
