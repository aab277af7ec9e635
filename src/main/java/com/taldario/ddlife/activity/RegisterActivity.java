/*
 * Runs the sign-up screen: a gender toggle, a birthday picker and a register button that checks
 * the email, password and nickname before sending them to the register service as URL query
 * parameters. OnGetJson parses the inherited json response into rs, stores it in UserManager and
 * calls registerSuccess only when that yields a current user. registerSuccess then logs in with
 * the credentials from the response's userinfo map, saves the login JSON to private
 * SharedPreferences and closes the activity.
 */
package com.taldario.ddlife.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;

import com.taldario.android.compatible.R;
import com.taldario.android.locationa.LocationHandler;
import com.taldario.android.locationa.MyLocation;
import com.taldario.ddlife.Preferences;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.user.UserManager;
import com.taldario.ddlife.util.ICommonAsyCallBack;
import com.taldario.framework.activity.TaldarioActivity;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.StrUtil;
import com.taldario.framework.util.UrlUtil;
import com.widget.time.TimeWidgetGui;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

public class RegisterActivity extends TaldarioActivity {   
	ImageView manBtn = null;
	ImageView womenBtn = null;
	Button registerBtn = null;
	EditText unameEdit = null;
	EditText passwdEdit = null;
	EditText nickNameEdit = null;
	EditText birthSelect = null;
	private Calendar calendar = null;
	/**
	 * Holds "man" or "women" and is set only by ChooseSexListener; on submit "man" becomes sex=1
	 * and anything else becomes sex=0.
	 */
	String currentChoose = "man";	
	/**
	 * Built on first use by showDialog and reused after that, so the picker keeps its state
	 * between openings.
	 */
	Dialog dialog = null;
	UserManager userManager = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.register);
        userManager = UserManager.getInstance(this);
        manBtn = (ImageView) findViewById(R.id.manBtn);
        womenBtn = (ImageView) findViewById(R.id.womenBtn);
        unameEdit = (EditText) findViewById(R.id.unameEdit);
        birthSelect = (EditText) findViewById(R.id.birthSelect);
        nickNameEdit = (EditText) findViewById(R.id.nickNameEdit);
        passwdEdit = (EditText) findViewById(R.id.passwdEdit);
        ChooseSexListener listener = new ChooseSexListener();
        manBtn.setOnClickListener(listener);
        womenBtn.setOnClickListener(listener);   
        birthSelect.setText("1990-1-1");
        birthSelect = (EditText) findViewById(R.id.birthSelect);
        // Both focus and click open the picker: the first tap on an EditText usually just gives it
        // focus without firing onClick, and later taps fire onClick while focus stays put.
        birthSelect.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					showDialog();
				}				
			}
		});
        birthSelect.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				showDialog();
			}
		});
        registerBtn = (Button) findViewById(R.id.registerBtn);
        registerBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				String sex = "";
				if(currentChoose.equals("man")){
					sex = "1";
				}else{
					sex = "0";
				}
				String email = unameEdit.getText().toString();
				String passwdStr = passwdEdit.getText().toString();
				String nickName = nickNameEdit.getText().toString();
				String birthday = birthSelect.getText().toString();
				if(StrUtil.isNullOrEmpty(email)){
					DdUtil.showTip(mthis, "请输入您的用户名");
					return;
				}else{
					// This only checks that '@' and '.' both appear somewhere, so "a.b@c" passes
					// and "ab@c" fails.
					if (email.indexOf("@") == -1 || email.indexOf(".") == -1) {
						DdUtil.showTip(mthis, "请输入正确的邮箱");
						return;
					}
				}
				if(StrUtil.isNullOrEmpty(passwdStr)){
					DdUtil.showTip(mthis, "请输入您的密码");
					return;
				}else{
					// The length bounds are inclusive: 6 and 12 characters pass, 5 or 13 show a
					// tip and stop the submit.
					if(!(passwdStr.length() >= 6 && passwdStr.length() <= 12)){
						DdUtil.showTip(mthis, "密码须为6-12位");
						return;
					} 
				}
				if(StrUtil.isNullOrEmpty(nickName)){
					DdUtil.showTip(mthis, "请填写昵称");
					return;					
				}
				
				LocationHandler locationHandler = LocationHandler.instance(RegisterActivity.this);
				MyLocation lastestLocation = locationHandler.getLastestLocation();
				if(lastestLocation!=null){
					lastestLocation.getCity();
				}    		
				String url = UrlUtil.getServiceUrl(RegisterActivity.this, R.string.register_service);
				// Free-text values go through Uri.encode so characters like '&' or '@' can't break
				// the query. sex and g_mapid are appended as they are.
				getJson(
						url + "?email="					
								+ Uri.encode(email)
								+ "&password="
								+ Uri.encode(passwdStr)
								+ "&nickname="
								+ Uri.encode(nickName)
								+ "&g_mapid="
								+ DdUtil.getLocationCityId(mthis)
								+ "&sex="
								+ sex
								+ "&birthday=" 
								+ Uri.encode(birthday),true
						);
				// the password is masked so it does not end up in the log
				System.out.println(
						
						url + "?email="					
								+ email
								+ "&password="
								+ "******"
								+ "&nickname="
								+ nickName
								+ "&g_mapid="
								+ DdUtil.getLocationCityId(mthis)
								+ "&sex="
								+ sex
								+ "&birthday=" 
								+ birthday
						
				);
			}
		});        
    }    
    public void OnGetJson() {
		rs = DdUtil.fromJson(json, new TypeReference<CommonBeanResult<HashMap>>() {});		
		// registerSuccess runs inside this try, so anything it throws before its async login
		// starts, such as a missing userinfo map, ends in registerFailure.
		try{
			userManager.setUserLoginJson(json);
			Map currentUser = userManager.getCurrentUser();
			if(currentUser != null){
				registerSuccess();
			}else{
				// When no user came out of the response, the server's "result" entry, if present,
				// is shown as the tip.
				if(rs != null){
					if(rs.getInfoMap().get("result") != null){
						DdUtil.showTip(mthis,rs.getInfoMap().get("result").toString());
					}
				}
			}
		}catch(Exception e){
			registerFailure();
			e.printStackTrace();
		}
		// Runs after every branch, including the failure path.
		super.OnGetJson();
    }
    public void registerSuccess(){
    	// Reads the userinfo map from the register response. The username and password sent to the
    	// login service below come from this map, not from the form fields.
    	Map userMap = (Map) rs.getInfoMap().get("userinfo");
    	Preferences.LOGIN_USER_ID =(String) userMap.get("userid");
		String url = UrlUtil.getServiceUrl(mthis, R.string.login_service) ;
		DdUtil.userCommonAsyncTask(url+"?loginame="+Uri.encode((String) userMap.get("username")) + "&password="+ Uri.encode((String) userMap.get("password")), false,new ICommonAsyCallBack() {			
			public void OnGetJson(String json, CommonBeanResult rs) {
				userManager.initialUserByJson(json);
				Map currentUser = userManager.getCurrentUser();
				if(currentUser!=null ){
					// commit writes synchronously, so the saved login JSON is on disk before
					// finish() closes the screen. If the login gives no current user, nothing is
					// saved and the screen stays open.
					SharedPreferences loginjson = mthis.getSharedPreferences("DDLIFE_USER_LOGIN_JSON", Context.MODE_PRIVATE);		
	    			SharedPreferences.Editor editor = loginjson.edit();
	    			editor.putString("LOGIN_JSON", json);
	    			editor.commit();
					DdUtil.showTip(mthis,"注册成功");
					finish();
				}			
			}
		}, mthis);  
    }
    
    public void registerFailure(){
    	DdUtil.showTip(mthis,"注册失败，请与管理员联系");
    }
    
    class ChooseSexListener implements View.OnClickListener{

		public void onClick(View v) {
			// Both buttons are reset to their unselected images first, so exactly one shows as
			// selected after a click on either.
			manBtn.setBackgroundResource(R.drawable.man_w_b);
			womenBtn.setBackgroundResource(R.drawable.woman_w_b);			
			if(v.getId() == R.id.manBtn){				
				manBtn.setBackgroundResource(R.drawable.man_blue_b);
				currentChoose = "man";
			}else if(v.getId() == R.id.womenBtn){
				womenBtn.setBackgroundResource(R.drawable.woman_blue_b);
				currentChoose = "women";
			}
		}
    }


    
    public void showDialog() {		
		calendar = Calendar.getInstance();
		if(dialog == null){
			dialog = new TimeWidgetGui(birthSelect, this, null, "请选择生日").createDialog();
		}
		// Focus and click can both call this for the same tap, so the check stops a second show of
		// a dialog that is already visible.
		if(!dialog.isShowing())dialog.show();		
	}
}
