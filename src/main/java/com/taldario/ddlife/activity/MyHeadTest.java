/*
 * Test screen for a filter header. onCreate fills fixed label lists and city-dependent lists from
 * DateConfigure, then builds myheadshaixuan from four of those lists, this activity and a
 * callback. Each URL the header passes to that callback is shown as a tip and then loaded through
 * the inherited getJson.
 */
package com.taldario.ddlife.activity;

import android.os.Bundle;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.dateconfig.DateConfigure;
import com.taldario.ddlife.util.MyUrlCallBack;
import com.taldario.ddlife.util.myheadshaixuan;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.PageingListViewActivity;

import java.util.ArrayList;

public class MyHeadTest extends PageingListViewActivity  {
	myheadshaixuan dd;
	ArrayList discont;
	ArrayList disnRight;
	ArrayList disnMiddle;
	ArrayList coupRight;
	ArrayList life;
	ArrayList nearThree; 
	ArrayList nearList;
	ArrayList allDis;
	ArrayList lifeArea;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myhead_list);
		//附近
		discont = new ArrayList ();
		discont.add("附近1000米");
		discont.add("附近2000米");
		discont.add("附近3000米");
		discont.add("全城");
		//优惠
		disnMiddle = new ArrayList ();
		disnMiddle.add("全部折扣");
		disnRight = new ArrayList ();
		disnRight.add("本周热门");
		disnRight.add("最新折扣");
		//生活
		life = new ArrayList ();
		life.add("1");
		life.add("新天地");
		coupRight = new ArrayList ();
		coupRight.add("按时间排序");
		coupRight.add("按人气排序");
		//附近3个排序
		nearThree = new ArrayList ();
		nearThree.add("按距离排序");
		nearThree.add("按热门排序");
		nearThree.add("按时间排序");
		// Nearby types use the located city id, while the two lists below use the current city id;
		// appending "" turns each id into a string.
		nearList = DateConfigure.getNearPoiTypeName(DdUtil.getLocationCityId(mthis)+"",mthis);//附近数据
		allDis = DateConfigure.getPoiTypeName(DdUtil.getCurrentCityId(mthis)+"","5",mthis);//展业分类
		lifeArea = DateConfigure.getAllDistrict(DdUtil.getCurrentCityId(mthis)+"",mthis);//生活区域
		
		DdUtil.setTitle(mthis,"测试","测试");
		
		// Argument order is life, discont, nearList, then nearThree, followed by this activity and
		// 1.
		dd = new myheadshaixuan(life,discont,nearList,nearThree,this, 1,new MyUrlCallBack() {
			
			@Override
			public void geturl(String url) {
				DdUtil.showTip(mthis,url);
				// Passes true, the same flag MyInfoActivity passes when it loads its page JSON.
				getJson(url, true);
			}
		});
		
	}
}
