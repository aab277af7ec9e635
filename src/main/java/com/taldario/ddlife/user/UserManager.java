/*
 * Tracks the logged-in user as a map of string values and keeps the raw login JSON in
 * SharedPreferences under LOGIN_JSON. A successful loginUser passes the response to
 * setUserLoginJson, which uses setUserData to rebuild currUser, stores the JSON and sets
 * Preferences.LOGIN_USER_ID. Later, getCurrentUser or getUserFromLocal rebuild currUser from that
 * stored JSON through initialUserByJson. rigisterUser keeps its raw response in a field, so
 * rigistgetError only returns a value after a registration call has completed. userQuit blanks the
 * stored JSON so that later reloads find no user.
 */
package com.taldario.ddlife.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.Preferences;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.framework.activity.BaseActivity;
import com.taldario.framework.net.JsonHelper;
import com.taldario.framework.net.NetUtil;
import com.taldario.framework.util.DdUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

public class UserManager {
	/**
	 * Created on the first getInstance call; the Context given then is kept for the life of the
	 * instance.
	 */
	private static UserManager instance;
	/**
	 * Null means no user is loaded. setUserData replaces it, and userQuit or a failed parse in
	 * initialUserByJson clears it.
	 */
	public Map currUser = null;
	Context context = null;
	public static final String DDLIFE_USER_LOGIN_JSON = "DDLIFE_USER_LOGIN_JSON";
	private String TAG = "UserManager";
	SharedPreferences preferences;
	private UserManager(Context context) {
		this.context = context;
		// Mode 0 is Context.MODE_PRIVATE.
		preferences = context.getSharedPreferences(DDLIFE_USER_LOGIN_JSON, 0);
	}

	/**
	 * There is no locking, and the context argument is ignored once the instance exists.
	 */
	public static UserManager getInstance(Context context) {
		if (instance == null) {
			instance = new UserManager(context);
		}
		return instance;
	}
	/**
	 * 登录，成功返回"1"，其余为不同错误码
	 */
	public String loginUser(String userName,String password,BaseActivity context){
		// Return codes: "1" means success, "6" means the server returned the specific failure text
		// checked below, "-1" means any other result, and "5" means no usable response or an
		// exception.
		String s ="5";
		try{
			String baseUrl="http://api.example/rest/v1.1/user/login.do";
			StringBuilder url = new StringBuilder(baseUrl);
			url.append("?loginame=");
			url.append(java.net.URLEncoder.encode(userName, "UTF-8"));
			url.append("&password=");
			url.append(java.net.URLEncoder.encode(password, "UTF-8"));			
			url.append("&g_mapid=");
			url.append(DdUtil.getLocationCityId(context));
			
			Log.v(TAG,"登录url："+baseUrl);
			// This local variable shadows the field of the same name, so a login response never
			// reaches rigistgetError.
			String jsondataVersion ;
			jsondataVersion = NetUtil.getSourceByGET(context, url.toString());
			
			   // This stores the parsed result in the instance field userInfoList, replacing the
			   // previous login's result.
			   userInfoList = getUserInfo(context, jsondataVersion);	
			   if(userInfoList == null ||userInfoList.getResultMap() == null){
			   		s="5";
			   }else{
			   		// If infoMap has no "result" entry, toString throws a NullPointerException,
			   		// which is caught and gives "5". On success the raw JSON is stored, which also
			   		// fills currUser.
			   		if("1".equals(userInfoList.getInfoMap().get("result").toString() )) {
			   		  	UserManager.getInstance(context).setUserLoginJson(jsondataVersion); 
			   			s="1";	
			   		}else{
			   			if("登录失败,请稍后再试".equals(userInfoList.getInfoMap().get("result").toString())){
			   				s = "6";
			   			}else{
			   				s = "-1";
			   			}
			   		}
			   }
		   }catch (Exception e) {
				e.printStackTrace();
				s="5";
		   }
		   return s;
	}
	/**
	 * 初始化用户信息
	 */
	public void initialUserByJson(String login_json) {
		// A null or empty string, such as the empty value userQuit writes, leaves no current user.
		if(login_json!=null&&login_json.length()!=0){
		try {
			JsonHelper<CommonBeanResult> jsonHelper = new JsonHelper<CommonBeanResult>();
			TypeReference<CommonBeanResult> tr = new TypeReference<CommonBeanResult>() {};
			CommonBeanResult result = jsonHelper.fromJsonByJskonType(login_json, tr);
			// If userinfo is present but has no userid, no branch runs and currUser keeps its
			// previous value.
			if(result!=null&&result.getInfoMap()!=null&&result.getInfoMap().get("userinfo")!=null){
				// A userinfo value that is not a HashMap throws ClassCastException; the catch
				// below then sets currUser to null.
				HashMap userinfo = (HashMap) result.getInfoMap().get("userinfo");
				if(userinfo!=null&&userinfo.get("userid")!=null){
					Map userMap = (Map) result.getInfoMap().get("userinfo");
					if (userMap != null) {
						setUserData(userMap);
						
						preferences = context.getSharedPreferences(DDLIFE_USER_LOGIN_JSON, 0);
						SharedPreferences.Editor editor = preferences.edit();
						// When the JSON came from preferences, the same string is written back.
						editor.putString("LOGIN_JSON", login_json);
						// A non-String userid throws here after setUserData has already run. The
						// catch then clears currUser, and commit is skipped.
						Preferences.LOGIN_USER_ID=(String)userMap.get("userid");
						editor.commit();			
					}else{
						currUser = null;
					}
				}
			}else{
				currUser = null;
			}
		} catch (Exception e) {
			currUser = null;
			e.printStackTrace();
		}
		}else{
			currUser = null;
		}
	}

	/**
	 * 将map转为当前用户数据
	 */
	public void setUserData(Map userMap) {
		if(userMap!=null){
			// Every raw key is first copied into currUser as it stands. The checks below then add
			// string forms under canonical keys.
			Map dataMap = new HashMap();
			currUser = new HashMap();
			Iterator iterator = userMap.keySet().iterator();
			Object object;
			while (iterator.hasNext()) {
				object = iterator.next();
				dataMap.put(object, userMap.get(object));
				currUser.put(object, userMap.get(object));
			}
			// Alias keys are checked after the primary key, so the alias wins. For example, with
			// userid 7 and userId 8, currUser ends with userid "8". A numeric value such as 12 is
			// stored as the string "12".
			if (dataMap.get("username") != null)// 用户名
				currUser.put("username", dataMap.get("username").toString());
			if (dataMap.get("password") != null)
				currUser.put("password", dataMap.get("password").toString());
			if (dataMap.get("userid") != null)
				currUser.put("userid", dataMap.get("userid").toString());
			if (dataMap.get("userId") != null)
				currUser.put("userid", dataMap.get("userId").toString());
			if (dataMap.get("email") != null)
				currUser.put("email", dataMap.get("email").toString());
			if (dataMap.get("mail") != null)
				currUser.put("email", dataMap.get("mail").toString());
			if (dataMap.get("sex") != null)
				currUser.put("sex", dataMap.get("sex").toString());
			if (dataMap.get("usersex") != null)
				currUser.put("sex", dataMap.get("usersex").toString());
			if (dataMap.get("birthday") != null)
				currUser.put("birthday", dataMap.get("birthday").toString());
			if (dataMap.get("nickname") != null)
				currUser.put("nickname", dataMap.get("nickname").toString());
			if (dataMap.get("bbshead") != null)
				currUser.put("bbshead", dataMap.get("bbshead").toString());
			if (dataMap.get("phone") != null)
				currUser.put("phone", dataMap.get("phone").toString());
			if (dataMap.get("job") != null)
				currUser.put("job", dataMap.get("job").toString());
			if (dataMap.get("selfdesc") != null)
				currUser.put("selfdesc", dataMap.get("selfdesc").toString());
			if (dataMap.get("citydesc") != null)
				currUser.put("citydesc", dataMap.get("citydesc").toString());
			if (dataMap.get("mapid") != null)
				currUser.put("mapid", dataMap.get("mapid").toString());

			// Counts are normalised the same way: new_mes_num overrides new_messagenums, fan_num
			// overrides fansnums, and so on down to land_num.
			if (dataMap.get("new_fannums") != null)
				currUser.put("new_fannums", dataMap.get("new_fannums").toString());

			if (dataMap.get("messagenums") != null)
				currUser.put("messagenums", dataMap.get("messagenums").toString());
			
			if (dataMap.get("new_messagenums") != null)
				currUser.put("new_messagenums", dataMap.get("new_messagenums").toString());
			if (dataMap.get("new_mes_num") != null)
				currUser.put("new_messagenums", dataMap.get("new_mes_num").toString());
			if (dataMap.get("new_signupcommentnums") != null)
				currUser.put("new_signupcommentnums", dataMap.get("new_signupcommentnums").toString());
			
			if (dataMap.get("fansnums") != null)
				currUser.put("fansnums", dataMap.get("fansnums").toString());
			if (dataMap.get("fan_num") != null)
				currUser.put("fansnums", dataMap.get("fan_num").toString());
			if (dataMap.get("focusnums") != null)
				currUser.put("focusnums", dataMap.get("focusnums").toString());
			if (dataMap.get("focus_num") != null)
				currUser.put("focusnums", dataMap.get("focus_num").toString());
			if (dataMap.get("signupnums") != null)
				currUser.put("signupnums", dataMap.get("signupnums").toString());
			if (dataMap.get("signup_num") != null)
				currUser.put("signupnums", dataMap.get("signup_num").toString());
			if (dataMap.get("badgenums") != null)
				currUser.put("badgenums", dataMap.get("badgenums").toString());
			if (dataMap.get("badge_num") != null)
				currUser.put("badgenums", dataMap.get("badge_num").toString());
			if (dataMap.get("landlordnums") != null)
				currUser.put("landlordnums", dataMap.get("landlordnums").toString());
			if (dataMap.get("land_num") != null)
				currUser.put("landlordnums", dataMap.get("land_num").toString());
			if (dataMap.get("fortune") != null)
				currUser.put("fortune", dataMap.get("fortune").toString());
			
			
			if (dataMap.get("topic_num") != null)
				currUser.put("topic_num", dataMap.get("topic_num").toString());
		}
	}

	/**
	 * This holds the parsed result of the most recent loginUser call.
	 */
	CommonBeanResult<UserInfo> userInfoList;
	/**
	 * This holds the raw response of the most recent rigisterUser call, which rigistgetError
	 * parses.
	 */
	private String jsondataVersion;
	/**
	 * Maps the JSON onto UserBean and returns its userInfo. It returns null if the mapping fails
	 * or no bean results.
	 */
	private  UserInfo fromJsonUserDD(String json){
		UserInfo userDD =null;
		try {
			 UserBean u = DdUtil.fromJson(json,new TypeReference< UserBean >() {});
			 if(u!= null) userDD = u.getUserInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userDD;
	}
	/**
	 * The four values are appended as given, with no URL encoding. On a parsed UserInfo, the
	 * method logs in with the same credentials and returns that UserInfo. In every other case it
	 * returns null.
	 */
	public UserInfo rigisterUser(BaseActivity context,String userName, String password, String phone, String cfmpassword) {
		
		StringBuffer url = new StringBuffer(context.getResources().getString(R.string.userregist));
		url.append("?");
		url.append("name");
		url.append("=");
		url.append(userName);
		url.append("&");
		url.append("password");
		url.append("=");
		url.append(password);
		url.append("&");
		url.append("phone");
		url.append("=");
		url.append(phone);
		url.append("&");
		url.append("password2");
		url.append("=");
		url.append(cfmpassword);
		
		try {
			Log.w(TAG, "注册url:" + context.getResources().getString(R.string.userregist));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			jsondataVersion = NetUtil.getSourceByGET(context, url.toString());
			try {
				Log.w(TAG, "注册返回:" + jsondataVersion);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// A null response drops through to the final return null.
			if (jsondataVersion != null) {
				UserInfo userInfo = fromJsonUserDD(jsondataVersion);
				if (userInfo != null){
					// The login result code is discarded, so callers get the UserInfo even if this
					// login fails.
					loginUser(userName, password, context);
				}else return null;
				return userInfo;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Reads the "errorlist" entry as a string array and returns null on any parse error.
	 */
	private  String[] fromJsonString(String json){
		String[] str = null;
		try {
			str = new JsonHelper<String>().fromJsonByString(json, "errorlist");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}
	/**
	 * This depends on jsondataVersion from the last rigisterUser call. Before any registration the
	 * field is null, and whatever fromJsonString does with null decides the result.
	 */
	public String[] rigistgetError(){
		String[] errorlist = null;
		try {
			errorlist = fromJsonString(jsondataVersion);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return errorlist;
	}
	/** 将josn保存到本地
	 * */
	public void setUserLoginJson(String json) {
		
		// If userinfo is missing, setUserData does nothing and userMap.get then throws before
		// commit. Nothing is persisted in that case, and LOGIN_USER_ID is left unchanged.
		try {
			JsonHelper<CommonBeanResult> jsonHelper = new JsonHelper<CommonBeanResult>();
			TypeReference<CommonBeanResult> tr = new TypeReference<CommonBeanResult>() {};
			CommonBeanResult result = jsonHelper.fromJsonByJskonType(json, tr);
			Map userMap = (Map) result.getInfoMap().get("userinfo");
			
			setUserData(userMap);
			
			preferences = context.getSharedPreferences(DDLIFE_USER_LOGIN_JSON, 0);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("LOGIN_JSON", json);
			Preferences.LOGIN_USER_ID=(String)userMap.get("userid");
			editor.commit();			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * This uses the caller's context rather than the stored one and always returns true.
	 */
	public Boolean userQuit(Context context) {
		preferences = context.getSharedPreferences(DDLIFE_USER_LOGIN_JSON, 0);
		SharedPreferences.Editor editor = preferences.edit();
		// An empty string, rather than a removed key, makes initialUserByJson take its empty-input
		// branch.
		editor.putString("LOGIN_JSON", "");
		editor.commit();		
		currUser = null;
		return true;
	}
	
	/**
	 * 将当前用户信息从本地中取出
	 * 
	 */
	public void initialUserInfoFromLocal() {
		preferences = context.getSharedPreferences(DDLIFE_USER_LOGIN_JSON, 0);
		// A missing key reads as "", which is treated as no user.
		String login_json = preferences.getString("LOGIN_JSON", "");
		initialUserByJson(login_json);
	}
	

	/**
	 * Unlike getCurrentUser, this reloads from preferences on every call and replaces any
	 * in-memory currUser.
	 */
	public Map getUserFromLocal() {		
		initialUserInfoFromLocal();
		return currUser;
	}
	public Map getCurrentUser() {
		// This reloads lazily, so a null currUser stays null if nothing usable is stored.
		if(currUser==null){
			initialUserInfoFromLocal();
		}
		return currUser;
	}
	/**
	 * Returns null whenever parsing throws; both catch branches behave the same way.
	 */
	private CommonBeanResult getUserInfo(Context context, String jsonObject) {
		CommonBeanResult dd = null;
		try {
			JsonHelper<CommonBeanResult<UserInfo>> jsonHelper = new JsonHelper<CommonBeanResult<UserInfo>>();
			TypeReference<CommonBeanResult<UserInfo>> tr = new TypeReference<CommonBeanResult<UserInfo>>() {};
			dd = jsonHelper.fromJsonByJskonType(jsonObject, tr);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dd;
	}

}
