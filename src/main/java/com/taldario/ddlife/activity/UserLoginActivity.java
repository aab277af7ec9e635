/*
 * Collects an account name and password and logs the user in on a background task. If a user is
 * already stored, onCreate and onActivityResult either finish the screen or, when the ISTAB extra
 * is true, start a fresh UserLoginActivity with request code 1000 and finish this one. The login
 * button checks both fields, shows a progress dialog and runs UserLoginTask. doPost turns the
 * task's string code into a toast or the success path.
 */
package com.taldario.ddlife.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.user.UserManager;
import com.taldario.framework.activity.TaldarioActivity;
import com.taldario.framework.util.DdUtil;

/**
 * 登陆用Activity
 *
 */
public class UserLoginActivity extends TaldarioActivity {
	EditText loginuseraccount;//用户名输入框
	EditText loginPassword;//密码输入框
	Button loginBut;//登陆按钮
	Button registerBut;
	Button setBut;
	UserManager userManger;//管理用户信息
	TextView change_register;
	ProgressDialog progressDialog;//进度条
	Animation shake; 
	Animation butanimation;//按钮动画
	Animation txtanimation;
	/**
	 * Set from the ISTAB extra; on success it chooses between relaunching this screen and simply
	 * finishing.
	 */
	boolean isTab;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The else belongs to the inner if, so nothing happens when no user is stored.
		if(UserManager.getInstance(mthis).getCurrentUser() != null)
		if(isTab){
			startActivityForResult(new Intent(mthis,UserLoginActivity.class), 1000);
			finish();
		}else{
			finish();
			}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isTab = getIntent().getBooleanExtra("ISTAB", false);
		// finish does not return from onCreate, so the layout and listeners below are still set
		// up.
		if(UserManager.getInstance(mthis).getCurrentUser() != null){
			if(isTab){
				startActivityForResult(new Intent(mthis,UserLoginActivity.class), 1000);
				finish();
			}else{
				finish();
			}
		}
		setContentView(R.layout.user_set);
		DdUtil.setTitle(mthis, "用户登录",null);
		butanimation = AnimationUtils.loadAnimation(mthis, R.anim.changealpha_but);
		txtanimation = AnimationUtils.loadAnimation(mthis, R.anim.changealpha_txt);
		loginuseraccount = (EditText) findViewById(R.id.loginuseraccount);
        change_register = (TextView) findViewById(R.id.change_register);
        change_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Registration returns through onActivityResult, which closes this screen if a
				// user is logged in by then.
				UserLoginActivity.this.startActivityForResult(new Intent(mthis,UserRegisterActivity.class), 100);
			}
		});
/**
 * 捕捉用户名输入框焦点捕捉方法
 */
		
		loginuseraccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				
			}
		});
		loginPassword = (EditText) findViewById(R.id.loginPassword);
/**
 * 密码输入框捕获焦点
 * v 密码输入框
 * hasFucus 是否获得焦点
 */
		loginPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFucus) {
				if(hasFucus)
					v.startAnimation(butanimation);
			}
		});
		
		
		loginBut = (Button) findViewById(R.id.login_new);
		
		// One progress dialog is reused for every login attempt and cancelled in doPost.
		progressDialog = new ProgressDialog(mthis);
		progressDialog.setMessage("正在登录,请稍候...");
		//设置晃动动画
		shake = AnimationUtils.loadAnimation(mthis, R.anim.shake);
		//GettingUserManger userManager
		userManger = UserManager.getInstance(mthis);
		regUser();
	}
/**
 * 给登陆按钮添加捕获触摸的方法
 */
	public void regUser(){
		loginBut.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				arg0.startAnimation(butanimation);
				// Names made only of spaces are rejected as empty because the text is trimmed
				// before the check.
				if(loginuseraccount.getText().toString() == null || "".equals(loginuseraccount.getText().toString().trim())){
					Toast.makeText(getApplicationContext(), "用户名不能为空", Toast.LENGTH_SHORT).show();
					loginuseraccount.startAnimation(shake);
				}else if(loginPassword.getText().toString() == null || "".equals(loginPassword.getText().toString().trim())){
					Toast.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_SHORT).show();
					loginPassword.startAnimation(shake);
				}else{
					progressDialog.show();
					//用户登录异步任务，去验证“账号/密码”是否正确
					UserLoginTask userLoginTask = new UserLoginTask();
					// A new task is created for each click because an AsyncTask can be executed
					// only once.
					userLoginTask.execute(null,null,null);
				}
			}
		});
		
	}
	
	class UserLoginTask extends AsyncTask<Object, Object, Object>{
		StringBuffer sb = null;
		@Override
		protected void onPostExecute(final Object result) {
			// onPostExecute already runs on the UI thread, so runOnUiThread runs doPost at once.
			runOnUiThread(new Runnable(){

				@Override
				public void run() {
					doPost(result.toString());
					}
				});
		}
		
		public void doPost(String result){
			progressDialog.cancel();
			// Codes: "2" empty name, "3" empty password, "-1" wrong credentials, "5" network
			// error, "6" general failure; any other value is treated as success.
			if(result.equals("2")){
				Toast.makeText(getApplicationContext(), "用户名不能为空", Toast.LENGTH_SHORT).show();
				loginuseraccount.startAnimation(shake);
			}else if(result.equals("5")){
				Toast.makeText(getApplicationContext(), "网络连接错误", Toast.LENGTH_SHORT).show();
			}else if(result.equals("3")){
				Toast.makeText(getApplicationContext(), "用密码不能为空", Toast.LENGTH_SHORT).show();
				loginPassword.startAnimation(shake);
			}else if(result.equals("-1")){
				Toast.makeText(getApplicationContext(), "用户名密码错误", Toast.LENGTH_SHORT).show();
				loginPassword.startAnimation(shake);
			}else if(result.equals("6")){
				Toast.makeText(getApplicationContext(), "登录失败,请稍后再试", Toast.LENGTH_SHORT).show();
			}else{
				DdUtil.showTip(mthis, "登录成功!");
				if(isTab){
					startActivityForResult(new Intent(mthis,UserLoginActivity.class), 1000);
					finish();
				}else{
					finish();
					// The shared login callback runs only on the non-tab path, after this screen
					// is finished.
					if(DdUtil.iLoginCallBack != null)
						DdUtil.iLoginCallBack.OnLogin();

					DdUtil.getUserName(mthis);
				}
			}
		}
		
		@Override
		protected Object doInBackground(Object... arg0) {
			Object isFail;
			// These values are not trimmed here; the click handler has already rejected blank
			// fields.
			String loginName=loginuseraccount.getText().toString();
			String password=loginPassword.getText().toString();
			if(loginName!= null && !loginName.equals("")){
				if(password!= null && !password.equals("")){
					 // The value returned by loginUser is passed unchanged to doPost, which
					 // decides success from it.
					 isFail = userManger.loginUser(loginName, password, mthis);
				}else{
					isFail = "3";
				}
			}else{
				isFail = "2";
			}
			return isFail;
		}
	}
}
