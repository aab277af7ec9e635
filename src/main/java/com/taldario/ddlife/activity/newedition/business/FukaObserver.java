/*
 * Requests the card points around a coordinate and passes them to a listener. getFukaSadian builds
 * the query URL and runs DdUtil's async task with this object as the callback. OnGetJson then
 * turns each map in the result list into a FukaPoint and hands the whole list to onGetSadian. One
 * list instance is reused for every response, so a listener that keeps the reference will see it
 * cleared and refilled by the next reply.
 */
package com.taldario.ddlife.activity.newedition.business;

import android.util.Log;

import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.util.ICommonAsyCallBack;
import com.taldario.framework.activity.BaseActivity;
import com.taldario.framework.util.DdUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *显示福卡撒点
 */
public class FukaObserver implements ICommonAsyCallBack {

	private String TAG = "FukaObserver";
	BaseActivity activity;
    OnGetFukaSadian onGetFukaSadian;
	/**
	 * Shared between responses; the same object is passed to the listener every time.
	 */
	ArrayList<FukaPoint> fukaPointList = new ArrayList<FukaPoint>();
	public FukaObserver(BaseActivity activity,OnGetFukaSadian onGetFukaSadian) {
		this.activity = activity;
		this.onGetFukaSadian = onGetFukaSadian;
	}

	/**
	 * The doubles are concatenated straight into the query, for example x=116.4 and y=39.9 give
	 * "?x=116.4&y=39.9".
	 */
	public void getFukaSadian(double x,double y){
		String url = "http://mapi.citylife.example/v4/fubao/getFukaListByXy.do";
		url = url + "?x="+x+"&y="+y;
		Log.w(TAG, "请求福卡撒点url:"+url);
		DdUtil.DdutilAsyncTask fukaAsyncTask = new DdUtil.DdutilAsyncTask(
				url, false, this, activity);
		fukaAsyncTask.execute();
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void OnGetJson(String jsonbk, CommonBeanResult rs) {
		// A null result leaves the list and the listener untouched.
		if (rs != null) {
			try {
				Log.w(TAG, "福卡撒点json:" + jsonbk);
			} catch (Exception e) {
			}
			List<HashMap<String, Object>> hauls = rs.getResultList();
			// Cleared before refilling so points from an earlier request never mix with the new
			// ones.
			fukaPointList.clear();
			for (Object haul : hauls) {
				HashMap map = (HashMap) haul;
				FukaPoint fukaPoint = new FukaPoint();
				DdUtil.autoFeedFieldsBySelfName(fukaPoint, map);
				fukaPointList.add(fukaPoint);
			}
			// An empty reply is not reported, so the listener is only called when at least one
			// point arrived.
			if (fukaPointList.size() == 0){
				return;
			}
			if(onGetFukaSadian != null){
				onGetFukaSadian.onGetSadian(fukaPointList);
			}
		}
	}

	@SuppressWarnings("rawtypes")
	public String getJsonData(Map map, String param) {
		String result = "";
		if (map.get(param) != null) {
			result = map.get(param).toString().trim();
		}
		return result;
	}
	
	/**
	 * Inner, non-static class, so each instance needs an enclosing FukaObserver. It has the same
	 * fields as UserFuka plus tag_code.
	 */
	public class FukaPoint{
		public String channel;
		public String city_num;
		public String cr_date;
		public String default_url;
		public String dsc;
		public String fk_type;
		public String fvalue;
		public String get_num;
		public String id;
		public String max_num;
		public String name;
		public String offline_time;
		public String online_time;
		public String per_dayLeaveNum;
		public String per_dayNum;
		public String pic_url;
		public String poi_id;
		public String poi_url;
		public String poi_x;
		public String poi_y;
		public String status;
		public String tag;
		public String tag_code;
	}
	
	public interface OnGetFukaSadian{
		void onGetSadian(ArrayList<FukaPoint> fukaPointList);
	}

}
