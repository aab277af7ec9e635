/*
 * Sends the device id and current city id to the push server once, using an asynchronous HTTP
 * request. A preference flag set after the server replies with flag "1" stops later calls from
 * sending again.
 */
package com.taldario.push;

import android.content.Context;
import android.util.Log;

import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.util.ICommonAsyCallBack;
import com.taldario.framework.util.DdUtil;

public class TiJaoDeviceId {
	
	private static final String TAG = "TiJaoDeviceId";

	Context context;
	public void tijiao(Context ctx, String dev) {
		try {
			this.context = ctx;
			String url = "http://api.push.example/rest/push/add_device_token.do";
			url  += "?";
			//设备ID
			url +="deviceid="+dev;
			//地图ID
			url +="&mapid="+DdUtil.getCurrentCityId(ctx);
			
			// While the flag is not 1, every call sends the request again, so an attempt that
			// failed or was never answered is retried on a later START.
			int isTijiao = DdUtil.readPreferencesInt(ctx, "tijaoSuccess", 0); 
			if(isTijiao != 1){
				ICommonAsyCallBack iCommonAsyCallBack = new ICommonAsyCallBack() {
					
					@Override
					public void OnGetJson(String jsonbk, CommonBeanResult rs) {
						try{
							Log.w(TAG, "向服务器传送设备ID返回json："+jsonbk);
							String flag = DdUtil.getJsonData(rs.getInfoMap(), "flag");
							// A reply whose info map has no flag, or any error while parsing it,
							// is caught and ignored, leaving the flag unset.
							if(flag.equals("1")){//说明提交成功
								//保存写入成功的标示
								DdUtil.writePreferencesInt(context, "tijaoSuccess", 1); 
							}
						}catch(Exception e){
						}
					}
				};
				DdUtil.DdutilAsyncTask dd = new DdUtil.DdutilAsyncTask(url,false,iCommonAsyCallBack,ctx);
				dd.execute();
				
				Log.w(TAG, "向服务器传送设备ID："+url);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
