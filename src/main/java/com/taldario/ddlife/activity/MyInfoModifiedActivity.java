/*
 * Lets the logged-in user edit their profile: nickname, sex, birthday, city, job, self description
 * and avatar. onCreate fills the views from the current user map held by UserManager and wires
 * click listeners that keep the chosen sex and the photo state in fields. Submitting checks field
 * lengths, copies the view values into the inherited values map and hands off to the parent's
 * doSubmit, using the update-userinfo URL set in onCreate. When the parent reports completion,
 * submitFinishCallback feeds the response to OnGetJson, which stores it as the login JSON, shows
 * the outcome, returns it to the caller and finishes.
 */
package com.taldario.ddlife.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.android.locationa.LocationHandler;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.user.UserManager;
import com.taldario.framework.analytics.ClassIndex;
import com.taldario.framework.image.CameraActivity;
import com.taldario.framework.image.ImageDownloader;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.UrlUtil;
import com.widget.time.TimeWidgetGui;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

public class MyInfoModifiedActivity extends CameraActivity{
	// 我的资料_修改
	
	int sex;
	TextView birthday,male,female,txtusername,change;
	Button button_commont;
	EditText introduce_edit,job_edit,name,txtcity,changeeditpassword;
	HashMap user;
	UserManager userManger;
	ImageDownloader mImageSDownloader;
	/**
	 * Avatar file name read from the user map; doSubmit sends it back as is, or null when the map
	 * had none.
	 */
	String bbshead;
	LocationHandler handler = null; //获取用户的城市
	ImageView crphoto;	//头像
	/**
	 * Set once selPicCallback shows a picked image; dealPhoto then asks whether to replace it
	 * instead of offering picture sources.
	 */
	boolean isselimg = false;
	
	/*
	 * 初始化控件
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myinfomodified);	// 设置当前layout
		
		isNeedCut = true;
		
		// Must be set before any submit, because the inherited upload sends to this URL.
		setUploadUrl(UrlUtil.getServiceUrl(mthis,R.string.update_userinfo));
		
		DdUtil.setTitle(mthis,"修改资料",null);
		DdUtil.KeyboardOff(mthis);
		male = (TextView)findViewById(R.id.male);
		female = (TextView)findViewById(R.id.female);
		birthday = (TextView)findViewById(R.id.birthday);
		txtusername = (TextView)findViewById(R.id.txtusername);
		button_commont = (Button)findViewById(R.id.button_commont);
		introduce_edit = (EditText)findViewById(R.id.introduce_edit);
		job_edit = (EditText)findViewById(R.id.job_edit);
		name = (EditText)findViewById(R.id.name);
		txtcity=(EditText)findViewById(R.id.txtcity);
		change=(TextView)findViewById(R.id.changepwd);
		crphoto=(ImageView)findViewById(R.id.imgphoto);

		handler = LocationHandler.instance(this); 
		change.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MyInfoModifiedActivity.this,ChangePasswordActivity.class);
				startActivity(intent);
				
			}
		});
		
		userManger = UserManager.getInstance(this);
		// With no logged-in user the fill block below is skipped, so sex keeps its default 0 and
		// the male option starts highlighted.
		user = (HashMap) userManger.getCurrentUser();
				
		try {
			if(user != null){	// 判断当前登录用户是否存在
				
				String username = (String) user.get("username");
				txtusername.setText(username);
				
				String s = (String) user.get("password");
				String s1 = (String) user.get("userid");
				String s2 = (String) user.get("email");
				String s3;
				
				
				// A missing or blank value defaults to "1". A non-numeric value throws here, and
				// the outer catch then skips the rest of setup, including every click listener.
				sex = Integer.parseInt(user.get("sex") != null && !user.get("sex").toString().trim().equals("")? user.get("sex").toString() : "1");
				if (user.get("birthday") != null){
					 StringBuffer buffer= new StringBuffer();
					 // The birthday is stored as epoch milliseconds; for example, 86400000 formats
					 // as 1970-01-02 in a UTC time zone.
					 Date ageDdate = new Date(Long.parseLong(user.get("birthday").toString().trim()));
					 String birthdays=new SimpleDateFormat("yyyy-MM-dd").format(ageDdate);
					 birthday.setText(birthdays);
				}
				String nickname = (String) user.get("nickname");
				name.setText(nickname);
				mImageSDownloader = DdUtil.getImageDownloader(mthis,"/taldario/cache/userhead/images/");
				if(user.get("bbshead") != null){ 
					
					bbshead = (String) user.get("bbshead");
					
					// The avatar URL is the user_bbs_pic string resource followed by the trimmed
					// file name. It is loaded asynchronously into crphoto.
					String headImg = this.getResources().getString(R.string.user_bbs_pic) + user.get("bbshead").toString().trim();
					mImageSDownloader.downloadAsync(headImg, crphoto);
				}
				
				s3 = (String) user.get("phone");
				
				
				String job = (String) user.get("job");
				if(job != null && !job.equals("")){
					// Line breaks are stripped so the job fits the single edit field.
					job = job.replaceAll("\n", "");
					job_edit.setText(job);
				}
				
				String selfdesc = (String) user.get("selfdesc");
				introduce_edit.setText(selfdesc);
				
				String citydesc = (String) user.get("citydesc");
				// The literal text "null" counts as no city and is replaced by the city name
				// DdUtil reports for the device location.
				if("null".equals(citydesc))
					citydesc = DdUtil.getLocationCityName(mthis);
				
				try {
					if(citydesc != null && !citydesc.equals("")){
						txtcity.setText(citydesc);
					}else{
						// With no city, a location request is started and the field takes the city
						// name DdUtil currently reports. Exceptions are caught here so the
						// remaining setup still runs.
						handler.getLastestLocation(); 
						txtcity.setText(DdUtil.getLocationCityName(mthis));
					}		
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
				
			// Shows the loaded sex before either option is tapped.
			if(sex == 1){
				female.setBackgroundDrawable(getResources().getDrawable(R.color.darkred));
				female.setTextColor(Color.WHITE);
				male.setBackgroundDrawable(getResources().getDrawable(R.color.white));
				male.setTextColor(Color.BLACK);
			}else{
				male.setBackgroundDrawable(getResources().getDrawable(R.color.darkred));
				male.setTextColor(Color.WHITE);
				female.setBackgroundDrawable(getResources().getDrawable(R.color.white));
				female.setTextColor(Color.BLACK);
			}
			
			
			male.setOnClickListener(new View.OnClickListener(){
	
				@Override
				public void onClick(View v) {
					male.setBackgroundDrawable(getResources().getDrawable(R.color.darkred));
					male.setTextColor(Color.WHITE);
					female.setBackgroundDrawable(getResources().getDrawable(R.color.white));
					female.setTextColor(Color.BLACK);
					sex = 0;
				}
			});
			
			female.setOnClickListener(new View.OnClickListener(){
	
				@Override
				public void onClick(View v) {
					female.setBackgroundDrawable(getResources().getDrawable(R.color.darkred));
					female.setTextColor(Color.WHITE);
					male.setBackgroundDrawable(getResources().getDrawable(R.color.white));
					male.setTextColor(Color.BLACK);
					sex = 1;
				}			
			});
			
			/////////////////////////////////给出生日期出来日历选项
			TimeWidgetGui timeWidgetGui=new TimeWidgetGui(birthday,this,"", "请选择生日");
			// Binds the date picker to the birthday view, whose text doSubmit later sends.
			timeWidgetGui.initTimeWidgetGui(null);
			
			crphoto.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dealPhoto();
				}
			});
			
			// 点击提交按钮的单击事件监听器
			button_commont.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {	
					// Request code 11 is passed to the parent and comes back in
					// submitFinishCallback.
					doSubmit(11,"this");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 *  说明：在后台传值的时候将值再次读进map 然后在submit()进行上传
	 */
	@Override
	protected void doSubmit(int requestCode, String type) {		
		// More than 20 characters shows a tip and returns without sending anything.
		if(job_edit!=null&&job_edit.getText().toString().length()>20){
			DdUtil.showTip(mthis, "职业字数过多,请控制在10字以内");
			job_edit.setFocusable(true);
			return;
		}
		if(txtcity!=null&&txtcity.getText().toString().length()>20){
			txtcity.setFocusable(true);
			DdUtil.showTip(mthis, "城市字数过多,请控制在10字以内");
			return;
		}
		
		String userid = (String) user.get("userid");
		String userName = (String)user.get("username");		
		DdUtil.getXy(mthis);
		values.put("userid", userid);
		values.put("username", userName);	
		values.put("nickname", name.getText() != null && !name.getText().equals("") ? name.getText().toString():name.getHint().toString());// 客户端输入的昵称
		values.put("sex", String.valueOf(sex));// sex 为int 的参数
		values.put("birthday", birthday.getText() != null && !birthday.getText().equals("")? birthday.getText().toString():birthday.getHint().toString());// 客户端输入的生日
		values.put("citydesc", txtcity.getText() != null && !txtcity.getText().equals("") ? txtcity.getText().toString():txtcity.getHint().toString());// 客户端输入的城市
		values.put("jobdesc", job_edit.getText() != null && !job_edit.getText().equals("") ? job_edit.getText().toString():job_edit.getHint().toString());// 客户端输入的职业
		values.put("selfdesc", introduce_edit.getText() == null ? introduce_edit
				.getHint().toString() : introduce_edit.getText().toString());// 客户端输入的个人描述
		values.put("bbshead",bbshead);
		
		// The parent performs the upload with the values map filled above.
		super.doSubmit(requestCode, type);
	}
	
	/**
	 * The first tap offers album or camera. Once an image is chosen, a tap instead offers to clear
	 * it. imgpath is set before albumGet or cameraGet because both read it.
	 */
	private void dealPhoto() {
		if (!isselimg) {
			String[] menu = { "从相册选择", "拍照上传" };
			AlertDialog.Builder build = new AlertDialog.Builder(mthis)
					.setTitle("请选择上传方式").setItems(menu,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (which == 0) {
										// 去作相册逻辑
										imgpath = DdUtil.SIGNUPFILEPATH
												+ "upload.jpg";
										albumGet();
									} else if (which == 1) {
										// 拍照获取
										if (DdUtil.hasSdCard()) {
											// Taking a photo needs an SD card; without one only a
											// dialog is shown.
											imgpath = DdUtil.SIGNUPFILEPATH_CAMERA
													+ "upload.jpg";
											cameraGet();
										} else {
											DdUtil.systemDialog(mthis,
													"请插入SD卡");
										}
									}
								}
							});
			build.create().show();
		} else {
			new AlertDialog.Builder(mthis).setMessage("确定要更换图片吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// Clears the flag and restores the placeholder, so the next tap offers
							// picture sources again.
							isselimg = false;
							crphoto.setImageResource(R.drawable.photo);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.dismiss();
						}				
					}).create().show();
		}
	}
	
	
	/**
	 * 获取服务端json对象，并解析具体内容
	 */

	@Override
	public void OnGetJson() {
		// 解析result
		rs = DdUtil.fromJson(json, new TypeReference<CommonBeanResult<Map>>() {});	
			
		if(rs != null){
			// A non-empty errorMessage is shown as is. Otherwise the result field is used, where
			// "1" means success.
			String s = rs.getInfoMap().get("errorMessage") != null ? (String)rs.getInfoMap().get("errorMessage") : "";
			if(s.equals("")){
				s = (String)rs.getInfoMap().get("result");
			}
			
			
			// The whole response is stored as the login JSON, whatever the outcome.
			userManger.setUserLoginJson(json);
			
			if("1".equals(s)){
				s = "修改成功!";
				DdUtil.showTip(mthis,s);
			}else{
				DdUtil.showTip(mthis, s);
			}
			
			// 用来从activity 传送值到其他的activity中
			Intent it = new Intent();
			it.putExtra("json", json);	//Json
			// The caller gets result code 10 with the raw JSON in the "json" extra.
			setResult(10, it);
			
			ClassIndex.getIndex(DdUtil.getClassName(mthis));
			finish();
		}
		
		// The parent's handler still runs after finish has been requested.
		super.OnGetJson();
	}

	/**
	 *	调用服务失败执行的逻辑，一般是显示超时等
	 */
	@Override
	public void OnGetJsonError() {
		// Any failure of the service call shows the same timeout tip, and the screen stays open
		// for a retry.
		DdUtil.showTip(mthis, "网络超时,请重试");
	}

	// 选择图片回调函数
	@Override
	public void selPicCallback() {
		// Shows the bitmap the parent produced from the album or camera pick.
		crphoto.setImageBitmap(getB());
		isselimg = true;
	}
	
	/*
	 * 提交成功后的回调
	 */
	@Override
	public void submitFinishCallback(int requestCode) {
		System.out.println(result);
		// The parent's response string is copied into json so that OnGetJson parses it.
		json = result;
		OnGetJson();
	}	
}
