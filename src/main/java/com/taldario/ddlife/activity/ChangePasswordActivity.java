/*
 * Lets the signed-in user change the password. The button handler validates the three fields and
 * then calls the change-password service; OnGetJson shows the service's result message and closes
 * the screen.
 */
package com.taldario.ddlife.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.user.UserManager;
import com.taldario.framework.activity.TaldarioActivity;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.StrUtil;
import com.taldario.framework.util.UrlUtil;

import java.util.Map;

public class ChangePasswordActivity extends TaldarioActivity {
	Button confirmModifyBtn = null;
	EditText oldPassword = null;
	EditText newPassword =null;
	EditText repeatPassword =null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changepassword);
		this.confirmModifyBtn = (Button) this.findViewById(R.id.confirmModifyBtn);
		confirmModifyBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				oldPassword = (EditText) findViewById(R.id.oldid);
				newPassword = (EditText) findViewById(R.id.newid);
				repeatPassword = (EditText) findViewById(R.id.repeatid);
				String oldPasswordStr=oldPassword.getText().toString();
				String newPasswordStr=newPassword.getText().toString();
				String repeatPasswordStr=repeatPassword.getText().toString();
				// Checks run in this order and stop at the first failure: old password empty, new
				// password empty, mismatch, then length under 6. E.g. new and repeat both abc pass
				// the match check and fail on length.
				if(StrUtil.isNullOrEmpty(oldPasswordStr)){
					DdUtil.showTip(mthis, "请输入原密码");
				}else if(StrUtil.isNullOrEmpty(newPasswordStr)){
					DdUtil.showTip(mthis, "请输入新密码");
				}else if(!newPasswordStr.equals(repeatPasswordStr)){
					DdUtil.showTip(mthis, "两次密码不一致");
				}else if(newPasswordStr.length()<6){
					DdUtil.showTip(mthis, "密码不能小于6位");
				}else{
					UserManager userManger = UserManager.getInstance(ChangePasswordActivity.this);
					Map userInfo = userManger.getCurrentUser();
					if(userInfo != null){
						// Both passwords are URI-encoded into the query string together with the
						// user id.
						String baseUrl = UrlUtil.getServiceUrl(ChangePasswordActivity.this, R.string.change_password_service);
						getJson(baseUrl+"?userid="+userInfo.get("userid")+
								"&oldpassword="+Uri.encode(oldPasswordStr)+
								"&newpassword="+Uri.encode(newPasswordStr), true);
					}else{
						DdUtil.showTip(mthis, "登录信息异常");
					}
				}
			}
		});
	}
	@Override
	  public void OnGetJsonError() {
	    DdUtil.showTip(this, "网络连接失败，请稍后再试!");
	  }
	@Override
	public void OnGetJson() {
		try {
			// Whatever the service puts in the result field is shown as the tip, and any parsable
			// reply closes the screen. A parse failure shows a generic tip and the screen stays
			// open.
			CommonBeanResult commonBeanResult = DdUtil.parseToCommonBean(json);
			String errorMessage = (String) commonBeanResult.getInfoMap().get("result");
			DdUtil.showTip(this, errorMessage);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
			DdUtil.showTip(this, "服务器返回数据异常，请稍后再试!");
		}
		super.OnGetJson();
	}
}
