/*
 * Builds a fixed-layout app identifier and a persistent device key, caching each. getAppId
 * concatenates OS type, version, app type, app version, channel, model and a reserved field once
 * into the static appId. getPrimaryKey reuses a stored key unless it is missing or under 5
 * characters; otherwise it derives one and saves it. It then always copies the key to
 * Preferences.PRIMARYKEY.
 */
package com.taldario.ddlife.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.taldario.ddlife.Preferences;
import com.taldario.framework.util.DdUtil;

public class AndroidUtil {
	/**
	 * A non-empty value short-circuits getAppId, so the parts are appended only once.
	 */
	static String appId="";
	private static String channel="";
	private static String TAG = "AndroidUtil";
	public static String getAppId(){
		try{ 
			if(appId!=null && !appId.equals("")){
				return appId;
			}
			//操作系统类型
			String sys="A";
			appId+=sys;
			//系统版本号，固定四位
			String sysname=Build.VERSION.RELEASE;
		     // "4.0.3" becomes "403", then "0403". Two digits first gain a trailing zero, so "2.2"
		     // becomes "0220". More than four digits keep the last four.
		     sysname=sysname.replaceAll("\\.","");
		     try{
			     if(sysname.length()>4)
			     {
			    	 sysname=sysname.substring(sysname.length()-4);
			     }else {
			    	 if(sysname.length()==2){
			    		 sysname = sysname+"0";
			    	 }
			    	 int l = 4 - sysname.length();
			    	 for(int i=0;i<l;i++){
			    		 sysname = "0"+sysname;
			    	 }
			     }		    	
		     }catch(Exception e){
		    	 sysname = "0000";
		     }
			appId+=sysname;
			//应用程序类型
			String apptype="AO";
			appId+=apptype;
			//app版本
			appId+="0"+DdUtil.appversion;
			setChannel("SUNG");
			appId+=getChannel();
			//机型，固定十三位
			String machineType = Build.MODEL;
			try{
				// The model is cut to 13 characters or left-padded with zeros, and a null model
				// throws and becomes thirteen zeros. "AB 12" ends as "00000000AB_12" after the
				// space replacement below.
				if(machineType!=null && machineType.length()>13){
					machineType = machineType.substring(0,13) ;
				}else{
					int ln = 13-machineType.length();
					for(int i=0;i<ln;i++){
						machineType = "0"+machineType;
					}
				}
			}catch(Exception e){
				machineType = "0000000000000";
			}
			appId+=machineType;
			//预留字段
			String preserver = "00";
			appId+=preserver;
			appId = appId.replaceAll(" ", "_");
			System.out.println(appId);
		}catch(Exception e){
			e.printStackTrace();
		}
		return appId;
	}

			/**
			 * 设备ID
			 */
			public static String getPrimaryKey(Context context) {
				return  getPrimaryKey(context,DdUtil.getPreferences(context));
			}
			/**
			 * 设备ID，首次获取后保存在settings中
			 * @param context
			 * @param settings
			 * @return
			 */
			public static String getPrimaryKey(Context context,
					SharedPreferences settings) {
				
				String tmDevice = ""; 
				
				 tmDevice = settings.getString("DEVICE_ID", "");
				 Log.w(TAG, "设备ID："+tmDevice);
				
				 // A derived value of 2 to 4 characters is saved but is still derived again on
				 // every later call.
				 if (tmDevice == null||tmDevice.equals("")||tmDevice.length()<5) {
					
				TelephonyManager tm = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
			
				// Device id, SIM serial and then Wi-Fi MAC are tried in turn, and a millisecond
				// timestamp is the last fallback.
				try{
					tmDevice = tm.getDeviceId(); 
					if(tmDevice==null||tmDevice.length()<=2){
						tmDevice = tm.getSimSerialNumber();
						}
					if(tmDevice==null||tmDevice.length()<2){//wifi-mac
						WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
						tmDevice = wifiManager.getConnectionInfo().getMacAddress();
						}
				}catch(Exception e){}
				if(tmDevice==null||tmDevice.length()<2){
						tmDevice = System.currentTimeMillis()+"";
					}  
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("DEVICE_ID", tmDevice);
				editor.commit();
				}
				Preferences.PRIMARYKEY = tmDevice;
				return tmDevice; 
			}
			
			public static String getChannel() {
				return channel;
			}

			public static void setChannel(String channel) {
				AndroidUtil.channel = channel;
			}
	
}
