/*
 * Fetches a tip text and shows it in the notification bar, or hides the bar when there is none.
 * getNotify runs the async request with this object as callback. OnGetJson reads "tips" from the
 * info map and then always calls fillUi.
 */
package com.taldario.ddlife.activity.newedition.business;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.util.ICommonAsyCallBack;
import com.taldario.framework.activity.BaseActivity;
import com.taldario.framework.util.DdUtil;

import java.util.Map;

public class NotifyObserver implements ICommonAsyCallBack {

	BaseActivity activity;

	public NotifyObserver(BaseActivity activity) {
		this.activity = activity;
	}
	/**
	 * Keeps its last value, so a null reply leaves the earlier tip on screen.
	 */
	String tips = "";

	public void getNotify() {
		String url = "http://mapi.citylife.example/v4/fubao/getFubaoDituTips.do";
		DdUtil.DdutilAsyncTask fukaAsyncTask = new DdUtil.DdutilAsyncTask(
				url, false, this, activity);
		fukaAsyncTask.execute();
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void OnGetJson(String jsonbk, CommonBeanResult rs) {
		if (rs != null) {
			Map map = rs.getInfoMap();
			tips = getJsonData(map, "tips");
		}
		// Runs even when rs is null, so the bar reflects whatever tip is currently stored.
		fillUi();
	}

	private void fillUi(){
		RelativeLayout notify_rela = (RelativeLayout)activity.findViewById(R.id.notify_rela);
		// A missing or blank tip hides the bar; getJsonData returns "" for an absent key and trims
		// whitespace.
		if(tips == null || tips.equals("")){
			notify_rela.setVisibility(View.GONE);
		}else{
			notify_rela.setVisibility(View.VISIBLE);
			TextView notify_tx = (TextView)activity.findViewById(R.id.notify_tx);
			notify_tx.setText(tips);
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
}
