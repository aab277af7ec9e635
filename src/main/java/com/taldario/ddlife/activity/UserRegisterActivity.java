/*
 * Collects an account name and a password entered twice, checks them on the UI thread, and
 * registers the user through UserManager in a background task. onCreate binds the views, loads
 * both animations and then calls regUser, which installs the click handler. That handler starts
 * UserSetAsycnTask only when all three fields are non-blank and both passwords match. The task
 * returns "-1" with an error text left in sb, or "1" on success. onPostExecute then closes the
 * progress dialog and shows either a toast or a success dialog, and the ISTAB extra decides where
 * that dialog leads.
 */
package com.taldario.ddlife.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import com.taldario.ddlife.user.UserInfo;
import com.taldario.ddlife.user.UserManager;
import com.taldario.framework.activity.TaldarioActivity;
import com.taldario.framework.util.DdUtil;

/**
 * 用户注册界面
 *
 */
public class UserRegisterActivity extends TaldarioActivity {
	/**
	 * Tapping this text only finishes this screen.
	 */
	TextView change_login;//切换登录显示
	/**
	 * Both loginBut and registerBut are bound to the register_new button; regUser attaches its
	 * click handler through loginBut.
	 */
	Button loginBut; 
	EditText loginuseraccount;
	EditText loginPassword;
	EditText loginPassword_sure;
	Animation shake; //抖动动画
	Animation butanimation; //按钮透明度动画
	Button setBut; 
	Button registerBut;
	
	ProgressDialog progressDialog;
	UserManager userManger;
	/**
	 * Read from the ISTAB extra, defaulting to false when it is absent; after a successful
	 * registration it decides whether MyInfoActivity is opened.
	 */
	boolean isTab;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_registe);
		//设置标题
		DdUtil.setTitle(mthis, "用户登录", null);
		//控件初始化
		change_login = (TextView) findViewById(R.id.change_login);
		//注册登录切换
		change_login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		loginuseraccount = (EditText) findViewById(R.id.loginuseraccount);
		loginPassword=(EditText)findViewById(R.id.loginPassword);
		loginPassword_sure=(EditText)findViewById(R.id.loginPassword_sure);
		loginBut=((Button)findViewById(R.id.register_new));
		registerBut=((Button)findViewById(R.id.register_new));
		progressDialog = new ProgressDialog(mthis);
		isTab = this.getIntent().getBooleanExtra("ISTAB", false);
		progressDialog.setMessage("正在注册,请稍候...");
		
		shake=AnimationUtils.loadAnimation(mthis, R.anim.shake);
		butanimation=AnimationUtils.loadAnimation(mthis, R.anim.changealpha_but);
		userManger= UserManager.getInstance(mthis);
		// Called last, after every field it reads at click time has been assigned.
		regUser();
		
	}
	/**
	 * 注册
	 */
	public void regUser(){
		loginBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button animation plays on every click, including clicks that fail
				// validation.
				v.startAnimation(butanimation);
				//用户名验证
				if(loginuseraccount.getText().toString()==null||"".equals(loginuseraccount.getText().toString().trim())){
					Toast.makeText(getApplicationContext(), "用户名不能为空", Toast.LENGTH_SHORT).show();
					loginuseraccount.startAnimation(shake);
				}else if(loginPassword.getText().toString()==null||"".equals(loginPassword.getText().toString().trim())){
					Toast.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_SHORT).show();
					loginPassword.startAnimation(shake);
				}else if(loginPassword_sure.getText().toString()==null||"".equals(loginPassword_sure.getText().toString().trim())){
					Toast.makeText(getApplicationContext(), "确认密码不能为空", Toast.LENGTH_SHORT).show();
					loginPassword_sure.startAnimation(shake);
				}else if(!loginPassword.getText().toString().equals(loginPassword_sure.getText().toString())){
					//两次密码的验证
					Toast.makeText(getApplicationContext(), "两次密码输入不一样", Toast.LENGTH_SHORT).show();
					loginPassword_sure.startAnimation(shake);
				}else{ 
					// Shown before the task starts; onPostExecute cancels it on both outcomes.
					progressDialog.show();
					
					UserSetAsycnTask ult = new UserSetAsycnTask();
					ult.execute(null, null, null);
				}
			}
		});
	}
	class UserSetAsycnTask extends AsyncTask<Object, Object, Object> {
		/**
		 * Assigned only on failure, so onPostExecute reads it only in the "-1" branch.
		 */
		StringBuffer sb = null;
		@Override
		protected void onPostExecute(Object result) {
			progressDialog.cancel();
			if (result.toString().equals("-1")) {
				Toast.makeText(getApplicationContext(), sb.toString(),Toast.LENGTH_SHORT).show();
			} else {
				new AlertDialog.Builder(mthis)
				.setTitle("提示")
				.setMessage("注册成功!")
				.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// In the tab case the screen just closes; otherwise MyInfoActivity
								// opens first and this screen finishes behind it.
								if(isTab){
									mthis.finish();
								}else{
									startActivity(new Intent(mthis,MyInfoActivity.class));
									mthis.finish();
								}
							}
						}).create().show();
			}
		}

		@Override
		protected Object doInBackground(Object... param) {

			// The field texts are read on the background thread; the confirmation password is
			// passed as the last argument, after an empty string.
			UserInfo userDD= userManger.rigisterUser(mthis, loginuseraccount.getText().toString(), loginPassword.getText().toString(),"",loginPassword_sure.getText().toString());
			// A null UserInfo means failure, and rigistgetError then supplies the reasons.
			if (userDD == null) {
				String[] error = userManger.rigistgetError();
				sb = new StringBuffer();
				if (error != null) {
					// Joins the reasons with commas and no trailing comma, e.g. {"A","B"} gives
					// "A,B"; a null array gives the fixed network-error text instead.
					int length = error.length;
					for (int i = 0; i < length; i++) {
						sb.append(error[i]);
						if (i != length - 1) {
							sb.append(",");
						}
					}
				} else {
					sb.append("网络异常");
				}
				return "-1";
			}
			return "1";
		}
}
}
