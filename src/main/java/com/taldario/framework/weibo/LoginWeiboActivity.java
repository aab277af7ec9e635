/*
 * Settings screen whose three checkboxes turn posting sync with Sina, Tencent and Renren on or
 * off. Sina and Tencent state is kept as token and secret pairs in the "taldario_life"
 * preferences. Ticking one of those boxes clears its pair and starts that site's login through
 * DdUtil; unticking just clears the pair. onRestart re-reads the pairs so the boxes reflect a
 * login finished on another screen, while Renren state is read and changed only through DdUtil.
 * LoginSinaAsyncTask fetches an OAuth request token and opens the site's authorize page in
 * WebViewActivty.
 */
package com.taldario.framework.weibo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.taldario.android.compatible.R;
import com.taldario.framework.activity.TaldarioActivity;
import com.taldario.framework.activity.WebViewActivty;
import com.taldario.framework.util.DdUtil;

import java.net.URLEncoder;

public class LoginWeiboActivity extends TaldarioActivity {
	public static String TAG = "LoginWeiboActivity";
	String url;
	CheckBox cb_sinaSyncBox;
	CheckBox cb_tencent_SyncBox;
	CheckBox cb_renren_SyncBox;
	private Activity mActivity;
	String content;
	String needback;
	/**
	 * Cancelled in onDestroy when set.
	 */
	private LoginSinaAsyncTask task;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DdUtil.hideInput(mthis);
		setContentView(R.layout.loginweibo);
		mActivity = this;
		DdUtil.setTitle(mthis,"同步设置",null);
		// 腾讯登陆
		cb_tencent_SyncBox = (CheckBox) findViewById(R.id.cb_tenect_sync);
		// 新浪登陆
		cb_sinaSyncBox = (CheckBox) findViewById(R.id.cb_sina_sync);
		// 人人登陆
		cb_renren_SyncBox = (CheckBox) findViewById(R.id.cb_renren_sync);

		SharedPreferences preferences = getSharedPreferences("taldario_life",
				Context.MODE_PRIVATE);
		// A box shows checked only when both token and secret are non-empty.
		if (preferences.getString("sina_accessToken", "").equals("")
				|| preferences.getString("sina_accessTokenSecret", "").equals(
						"")) {
			cb_sinaSyncBox.setChecked(false);
		} else {
			cb_sinaSyncBox.setChecked(true);
		}

		if (preferences.getString("tencent_accessToken", "").equals("")
				|| preferences.getString("tencent_accessTokenSecret", "")
						.equals("")) {
			cb_tencent_SyncBox.setChecked(false);
		} else {
			cb_tencent_SyncBox.setChecked(true);
		}
		
		if (DdUtil.renrenIsLogin(mActivity)) {
			cb_renren_SyncBox.setChecked(true);
		} else {
			cb_renren_SyncBox.setChecked(false);
		}
		
		// 新浪登陆
		cb_sinaSyncBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (cb_sinaSyncBox.isChecked()) {
					SharedPreferences preferences = LoginWeiboActivity.this
							.getSharedPreferences("taldario_life",
									Context.MODE_PRIVATE);
					/*
					 * 每次点击都清空数据
					 */
					SharedPreferences.Editor editor = preferences.edit();
					// Removing the old pair first means that if the new login stores nothing,
					// onRestart shows the box unchecked.
					editor.remove("sina_accessToken");
					editor.remove("sina_accessTokenSecret");
					editor.commit();
					
					DdUtil.sinaLogin(mthis);
				} else {
					// Unticking Sina also blanks the stored Sina password through DdUtil.
					DdUtil.writePreferences(mthis, "sina_password", "");
					SharedPreferences preferences = LoginWeiboActivity.this
							.getSharedPreferences("taldario_life",
									Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					editor.remove("sina_accessToken");
					editor.remove("sina_accessTokenSecret");
					editor.commit();
				}
			}
		});
		
		// 腾迅登陆 删除原有腾讯认证信息
		cb_tencent_SyncBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (cb_tencent_SyncBox.isChecked()) {
					SharedPreferences preferences = LoginWeiboActivity.this
							.getSharedPreferences("taldario_life",
									Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					editor.remove("tencent_accessToken");
					editor.remove("tencent_accessTokenSecret");
					editor.commit();
					DdUtil.tencentLogin(mthis);
				} else {
					SharedPreferences preferences = LoginWeiboActivity.this
							.getSharedPreferences("taldario_life",
									Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					editor.remove("tencent_accessToken");
					editor.remove("tencent_accessTokenSecret");
					editor.commit();
				}
			}
		});
		
		cb_renren_SyncBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (cb_renren_SyncBox.isChecked()) {
					DdUtil.renrenLogin(mthis);
				} else {
					DdUtil.renrenLogout(mthis);
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (task != null) {
			task.cancel(true);
		}
	}

	@Override
	public void onRestart() {
		// Runs on return from the login screens started above, so the Sina and Tencent boxes show
		// whether a pair was saved meanwhile; the Renren box is not refreshed here.
		SharedPreferences preferences = getSharedPreferences(
				"taldario_life", Context.MODE_PRIVATE);
		if (preferences.getString("sina_accessToken", "").equals("")
				|| preferences.getString("sina_accessTokenSecret", "").equals("")) {
			cb_sinaSyncBox.setChecked(false);
		} else {
			cb_sinaSyncBox.setChecked(true);
		}

		if (preferences.getString("tencent_accessToken", "").equals("")
				|| preferences.getString("tencent_accessTokenSecret", "").equals("")) {
			cb_tencent_SyncBox.setChecked(false);
		} else {
			cb_tencent_SyncBox.setChecked(true);
		}
		super.onRestart();
	}
	
	/**
	 * Fetches a request token for the provider passed to execute. provider is set in
	 * doInBackground and read in onPostExecute, which AsyncTask runs afterwards on the main
	 * thread.
	 */
	public class LoginSinaAsyncTask extends
			AsyncTask<OAuth.WeiboProvider, Void, Token> {
		Token requestToken;
		OAuth.WeiboProvider provider;
		ProgressDialog mProgressDialog;

		/**
		 * Reads the activity's mActivity, so it must be built after onCreate has set that field.
		 */
		public LoginSinaAsyncTask() {
			super();
			mProgressDialog = new ProgressDialog(mActivity);
			mProgressDialog.setMessage("正在登录....");
		}

		/**
		 * Overwrites the enclosing activity's mActivity, which the progress dialog, the error
		 * dialog and the Tencent startActivityForResult then use.
		 */
		public LoginSinaAsyncTask(Activity activity) {
			super();
			mActivity = activity;
			mProgressDialog = new ProgressDialog(mActivity);
			mProgressDialog.setMessage("正在登录....");
		}

		protected void onPreExecute() {
			mProgressDialog.show();
		}

		protected void onPostExecute(Token result) {
			mProgressDialog.dismiss();
			if (result != null) {
				mProgressDialog.dismiss();
				String urlString;
				Intent intent;
				// Both branches pass the token and secret as "Token" and "TokenSecret" extras.
				// Sina opens the page from this activity with a URL-encoded callback. Tencent goes
				// through mActivity with request code 100, so its result returns to that
				// activity's onActivityResult.
				if (OAuth.WeiboProvider.SINA == provider) {
					String callback = "http://sinasuccess";
					urlString = "http://api.t.sina.com.cn/oauth/authorize?oauth_token="
							+ result.token
							+ "&oauth_callback="
							+ URLEncoder.encode(callback);

					intent = new Intent(mActivity, WebViewActivty.class);
					intent.putExtra("url", urlString);
					intent.putExtra("Token", result.token);
					intent.putExtra("TokenSecret", result.tokenSecret);
					startActivity(intent);
				} else if (OAuth.WeiboProvider.TENCENT == provider) {
					urlString = "http://open.t.qq.com/cgi-bin/authorize?oauth_token="
							+ result.token;
					intent = new Intent(mActivity, WebViewActivty.class);
					intent.putExtra("url", urlString);
					intent.putExtra("Token", result.token);
					intent.putExtra("TokenSecret", result.tokenSecret);
					mActivity.startActivityForResult(intent, 100);
				}
			} else {
				// A null result means doInBackground failed, so the boxes are reset from stored
				// preferences. If that throws, the Tencent box is unchecked and a network error
				// dialog shown.
				try {
					SharedPreferences preferences = getSharedPreferences(
							"taldario_life", Context.MODE_PRIVATE);
					if (preferences.getString("sina_accessToken", "").equals("")
							|| preferences
									.getString("sina_accessTokenSecret", "")
									.equals("")) {
						cb_sinaSyncBox.setChecked(false);
					} else {
						cb_sinaSyncBox.setChecked(true);
					}

					if (preferences.getString("tencent_accessToken", "")
							.equals("")
							|| preferences.getString(
									"tencent_accessTokenSecret", "").equals("")) {
						cb_tencent_SyncBox.setChecked(false);
					} else {
						cb_tencent_SyncBox.setChecked(true);
					}
				} catch (Exception e) {
					if (mActivity.findViewById(R.id.cb_tenect_sync) != null)
						((CheckBox) mActivity.findViewById(R.id.cb_tenect_sync))
								.setChecked(false);
					new AlertDialog.Builder(mActivity).setMessage("网络错误")
							.setPositiveButton("确定", null).create().show();
					e.printStackTrace();
				}
			}
		}

		@Override
		protected Token doInBackground(OAuth.WeiboProvider... arg0) {
			try {
				provider = arg0[0];
				requestToken = OAuth.getRequestToken(arg0[0]);
				return requestToken;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

	}
}
