/*
 * Drives a three-part filter bar at the top of an Android screen and turns the user's choices into
 * search URLs that it hands to a MyUrlCallBack. The constructor picks default labels and filter
 * values from the integer type, sends a first URL for most types, writes the labels into the bar's
 * TextViews and attaches click listeners to the three bar sections. Each section opens a
 * single-choice AlertDialog (getDialogOne, getDialogTwo, getDialogThree), which may open a
 * second-level dialog; each final pick updates the shared keyname1/keyname2/keyname3, centertype
 * and flag fields, then calls toComposeUrl. toComposeUrl rebuilds the URL for the current type
 * from those fields and the sort helpers and sends it through the callback again.
 */
package com.taldario.ddlife.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.Preferences;
import com.taldario.ddlife.activity.CouponsActivity;
import com.taldario.ddlife.activity.NearCouponActivity;
import com.taldario.ddlife.dateconfig.DateConfigure;
import com.taldario.ddlife.service.DDService;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.UrlUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class myheadshaixuanForDDcoupon implements MyUrlCallBack{
	
	
	/**
	 * Static, so every instance of this class writes the same slot; it holds the most recent URL
	 * built by the constructor or toComposeUrl.
	 */
	private static String url="";
	
	/**
	 * Values the constructor's type argument is compared against; the title truncation check in
	 * the constructor uses the raw numbers 5, 6 and 7, which are SEAH, SURR and NEARCOUPON.
	 */
	private	static final int NEAR = 1;
	private	static final int LIFE = 2;
	private	static final int COUP = 3;
	private	static final int DISN = 4;
	private	static final int SEAH = 5;
	private	static final int SURR = 6;
	private	static final int NEARCOUPON = 7;
	private	static final int MYACTIVE = 8;
	
	
	//初始化点击第几个item的参数
	int saveDistance = 1;
	/**
	 * Preselected index for the third dialog, updated to the user's pick; saveDistance and
	 * saveType play the same role for the first and second dialogs.
	 */
	int saveHot = 0;	
	int saveType = 0;
	
	/**
	 * Current filter values: keyname1 is the area or distance label, keyname2 the keyword or
	 * channel, keyname3 the sort label that getSort, getSortCoup and getSortDisct map to an order
	 * parameter.
	 */
	String keyname1 = "";
	String keyname2 ="";
	String keyname3  ="";
	
	/**
	 * "1" when the centre is a whole district, "2" when a sub-area inside it was picked; sent as
	 * the centertype query parameter.
	 */
	String centertype = "1";
	
	/**
	 * Only used for SEAH: true when list2's first entry was "near", which switches toComposeUrl to
	 * the distance-based near search.
	 */
	boolean isNear = false;
	
	/**
	 * When true for LIFE, toComposeUrl adds "&searchHotel=yes" to the life search URL and skips
	 * the gas branch.
	 */
	boolean isHotel = false;
	
	/**
	 * Set only when the gas station category is chosen; for LIFE the gas URL and oil menu are also
	 * gated on the current city id equalling "21", for SURR on mapid equalling "21".
	 */
	boolean isGasStation = false;
	
	/**
	 * True for NEARCOUPON when explicit coordinates were passed in; toComposeUrl and getDialogTwo
	 * then use those coordinates and Preferences.MYCITYID instead of the device location.
	 */
	boolean isFinal = false;
	
	/**
	 * Activity whose views are looked up and which hosts every dialog.
	 */
	Activity mActivity;
	
	/**
	 * Base URLs from string resources; the constructor replaces coupsearch or nearsearch with the
	 * hosting activity's stringurl when it is a CouponsActivity or NearCouponActivity.
	 */
	String nearsearch;
	String lifesearch;
	String coupsearch;
	
	/**
	 * Four gas filter values read by index 0 to 3 as brandName, oilType, matFac and payMode;
	 * starts as four empty strings so the first gas URL can index them, and is replaced by the oil
	 * menu result.
	 */
	ArrayList<String> gasList;
	
	
	/**
	 * Coordinates from DdUtil.getXy; index 0 is sent as x and index 1 as y in every URL that uses
	 * it.
	 */
	String[] xy;
	/**
	 * Receives every URL this class builds through geturl.
	 */
	MyUrlCallBack callback;
	//第一个spinner名称必填	
	String title_1;
	//第二个spinner名称可以不填
	String title_2;
	//第三个spinner名称可以不填
	String title_3;
	
	/**
	 * Option lists for the first, second and third dialogs; their element types depend on type
	 * (plain strings, or HashMaps with "title" for the COUP and NEARCOUPON second dialog).
	 */
	ArrayList list1;
	ArrayList list2;
	ArrayList list3;
	
	/**
	 * One of the constants above; selects the branch in every dialog handler and in toComposeUrl.
	 */
	int type;
	
	/**
	 * Labels inside the bar; tv1 must exist, tv2 and tv3 are looked up only if present.
	 */
	TextView tv1;
	TextView tv2;
	TextView tv3;
	
	LinearLayout basell;
	RelativeLayout rl_1;
	RelativeLayout rl_2;
	RelativeLayout rl_3;
	/**
	 * The constructor's first argument kept as-is; its layout depends on type: LIFE reads mode,
	 * value, hotel flag and gas flag at indices 0 to 3, SURR reads x, y and map id at 0 to 2,
	 * NEARCOUPON reads x and y at 0 and 1 when it is non-empty.
	 */
	ArrayList list4;
	/**
	 * Map id taken from list4 index 2 for SURR; used instead of the current city for category
	 * lookups and the SURR search URL.
	 */
	String mapid;
	
	/**
	 * list1	第一个dialog中的内容
	 * list2	第二个dialog中的内容
	 * list3	第三个dialog中的内容
	 * type	 1、附近
	 *	2、生活
	 *	3、优惠券
	 *	4、折扣
	 *	5、搜索
	 *	6、周边
	 *	7、附近优惠券
	 */
	public myheadshaixuanForDDcoupon(ArrayList xy,ArrayList list1,ArrayList list2,ArrayList list3
			,Activity mActivity,int type,MyUrlCallBack callback)
	{
		// The type branches below run before list1, list2, list3 and type are stored at the end,
		// so the first URL is sent through the callback before any view is wired; SEAH sends no
		// URL here.
		this.mActivity = mActivity;
		nearsearch = UrlUtil.getServiceUrl(mActivity, R.string.searchnear);
	    lifesearch = UrlUtil.getServiceUrl(mActivity, R.string.searchlife);
	    coupsearch = UrlUtil.getServiceUrl(mActivity, R.string.firstcoupon);
	    // The activity's own stringurl overrides the resource URL, so the first request and later
	    // ones target the screen-specific endpoint.
	    if (mActivity instanceof CouponsActivity) {
			coupsearch = ((CouponsActivity) mActivity).stringurl;
		} else if (mActivity instanceof NearCouponActivity) {
			nearsearch = ((NearCouponActivity) mActivity).stringurl;
		}
	    
	    //初始化加油站筛选条件
	    gasList = new ArrayList<String>();
	    gasList.add("");
	    gasList.add("");
	    gasList.add("");
	    gasList.add("");
	    
		// getXy is read once here; the NEAR and SEAH URLs instead call DdUtil.getXy again each
		// time they are built.
		this.xy = DdUtil.getXy(mActivity);	//获取x、y值
		this.callback = callback;
		
		// NEAR starts at 2000 m, the food keyword and distance order "99"; keyname1 "附近2000米"
		// makes toComposeUrl keep scope 2000 until the user picks another distance.
		if(type == NEAR)		//附近
		{
			title_1 = "2000m";
			title_2 = "美食";
			title_3 = "按距离排序";
			keyname1 = "附近2000米";
			keyname2 = "美食";
			keyname3 = "按距离排行";
			//进去需要接口
			url = nearsearch + "?keyword=" + "美食" + "&g_mapid=" + 
			DdUtil.getLocationCityId(mActivity) + 
			"&y="+DdUtil.getXy(mActivity)[1] + 
			"&x="+DdUtil.getXy(mActivity)[0] + 
			"&scope="+"2000"+ 
			"&order="+"99"+
			"&j";
			
			
			callback.geturl(url);
		}else if(type == LIFE)	//生活
		{
			// Failures while reading list4 or looking up areas are caught and printed, so no first
			// URL is sent in that case.
			try{
				// For LIFE the first argument carries the launch state, not coordinates.
				list4 = xy;
				this.list3 = list3;

				// Default first-dialog selection; overwritten below if the passed area is found.
				saveDistance = 0;
				//附近按钮情况下
				if(list4!=null){
					if(list4.get(2)!=null){
						isHotel = (Boolean)list4.get(2);
					}
					
					if(list4.get(3)!=null){
                        isGasStation = (Boolean)list4.get(3);
					}
					String lifedata =list4.get(0).toString();
					String data = list4.get(1).toString();
					keyname3 = "按人气排行";
				
					// Mode "1" means list4 index 1 is an area name: it becomes the centre with
					// centertype "2" and the keyword defaults to food.
					if(lifedata.equals("1"))
					{
						title_1 = data;
						keyname1  = data;
						title_2 = "美食";
						title_3 = "按人气排行";
						keyname2 = "美食";
						centertype = "2";
						
						//从list1中获取数据换取currentposition
						int k = 0;
						ArrayList aa = new ArrayList();
						for(int i = 0; i < list1.size(); i++)
						{
							aa = DateConfigure.getArea(String.valueOf(DdUtil.getCurrentCityId (mActivity)), list1.get(i).toString(), mActivity);
                              for(int j = 0; j < aa.size(); j++)
                              {
                            	  if(data.equals(((HashMap)aa.get(j)).get("showName")))
                            	  {
                            		  saveDistance = i;    
                            		  k++;
                            		  break;
                            	  }
                              }
                              if(k != 0)
                            	  break;
						}
						
						//需要接口
						url = lifesearch + "?g_mapid=" + 
						DdUtil.getCurrentCityId (mActivity) + 
						"&keyword="+"美食"+
						"&center=" + data + 
						"&order="+ getSort()+
						"&centertype="+"2";
					}else if(lifedata.equals("2"))
					{
						title_1 = "全部区域";
						title_2 = data;
						title_3 = "按人气排行";
						keyname2 = data;
						keyname3 = "按人气排行";
						for(int i = 0;i < list2.size();i++){
							if(data.equals(list2.get(i))){
								saveType = i;
								break;
							}
						}
						//需要接口
						if(isGasStation && "21".equals(DdUtil.getCurrentCityId (mActivity))){
                             keyname3 = "筛选";
                             title_3 = "筛选";
                             url = UrlUtil.getServiceUrl(mActivity, R.string.gasurl) + "?g_mapid="+DdUtil.getCurrentCityId(mActivity)+
 							"&center="+keyname1+
 							"&brandName="+gasList.get(0)+
 							"&oilType="+gasList.get(1)+
 							"&matFac="+gasList.get(2)+
 							"&payMode="+gasList.get(3)+		
 							"&order="+"99"+"&centertype="+centertype;
						}else{
							url = lifesearch + "?g_mapid=" + 
							DdUtil.getCurrentCityId (mActivity) + 
							"&keyword="+data+
							"&center=" + 
							"&order="+ getSort()+
							"&centertype="+"1";
						}
						
					}else{
						title_1 = data;
						title_2 = "美食";
						title_3 = "按人气排行";
						keyname2 = data;
						keyname3 = "按人气排行";
						centertype = "2";
						
						//从list1中获取数据换取currentposition
						int k = 0;
						ArrayList aa = new ArrayList();
						for(int i = 0; i < list1.size(); i++)
						{
							aa = DateConfigure.getArea(String.valueOf(DdUtil.getCurrentCityId (mActivity)), list1.get(i).toString(), mActivity);
                              for(int j = 0; j < aa.size(); j++)
                              {
                            	  if(data.equals(((HashMap)aa.get(j)).get("showName")))
                            	  {
                            		  saveDistance = i;       
                            		  k++;
                            		  break;
                            	  }
                              }
                              if(k != 0)
                            	  break;
						}
						//需要接口
						url = lifesearch + "?g_mapid=" + 
						DdUtil.getCurrentCityId (mActivity) + 
						"&keyword="+"美食"+
						"&center=" + data + 
						"&order="+ getSort()+
						"&centertype="+"2";
					}
				    // Applied after whichever URL was chosen, including the gas one.
				    if(isHotel){
				        //需要接口
				        url += "&searchHotel=yes";
				    }
				   
					callback.geturl(url);
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}else	if(type == COUP)	//优惠券
		{
			saveDistance = 0;
			saveType = 0;
			title_1 = "全部区域";
			title_2 = "全部频道";
			title_3 = "按人气排序";
			keyname3 = "按人气排序";
			//进去需要接口	(coup)
			StringBuffer myUrl = new StringBuffer();
			myUrl.append(coupsearch);
			myUrl.append("?x=").append(this.xy[0]);
			myUrl.append("&y=").append(this.xy[1]);
			myUrl.append("&searchtype=coupon");
			myUrl.append("&center=").append("");
			myUrl.append("&g_mapid=").append(
					DdUtil.getCurrentCityId (mActivity));
			myUrl.append("&keyname=").append("");
			myUrl.append("&order=").append("hot");//hot人气排行,new时间排行，distance距离排行
			myUrl.append("&centertype=").append(centertype);
			myUrl.append("&j");
			url =  myUrl.toString();
			callback.geturl(url);
		}else if(type == SEAH){
			String temp = list2.get(0).toString();
			saveDistance = 0;
			if(temp.equals("near")){
				isNear = true;
				title_1 = "附近2000米";
				title_2 = "美食";
				title_3 = "按距离排行";
				keyname3 = "按距离排行";
			}else{
				isNear = false;
				title_1 = "全部区域";
				title_2 = "美食";
				title_3 = "按人气排行";
				keyname3 = "按人气排行";
			}
			keyname2 = list2.get(1).toString();
		}else if(type == SURR){
			keyname1 = "周边500米";
			saveDistance = 0;
			list4 = xy;
			mapid =list4.get(2).toString();
			title_1 = "周边500米";
			title_2 = "全部频道";
			//需要接口
			url = nearsearch + "?keyword=" + "" + "&g_mapid="+ 
			list4.get(2).toString() + 
			"&y="+list4.get(1).toString() + 
			"&x="+list4.get(0).toString() + 
			"&order="+"99"				+
			"&scope="+"500"+"&j";
			
			callback.geturl(url);
		}else if(type == NEARCOUPON )			//附近优惠券
		{
			list4=xy;
			saveDistance = 1;
			keyname1 = "附近1000米";
			title_1 = "附近1000米";
			keyname2 = "";
			title_2 = "全部频道";
			keyname3 = "按距离排行";
			title_3 = "按距离排行";
			
			StringBuffer myUrl = new StringBuffer();
			myUrl.append(nearsearch);
			myUrl.append("?searchtype=coupon");
			if(list4.size() == 0){
				myUrl.append("&x=").append(this.xy[0]);
				myUrl.append("&y=").append(this.xy[1]);
				myUrl.append("&g_mapid=").append(DdUtil.getLocationCityId(mActivity));
				isFinal = false;
				myUrl.append("&scope=").append("1000");
			}else{
				myUrl.append("&x=").append(list4.get(0));
				myUrl.append("&y=").append(list4.get(1));
				myUrl.append("&g_mapid=").append(Preferences.MYCITYID);
				isFinal = true;
				saveDistance = 0;
				keyname1 = "附近500米";
				title_1 = "附近500米";
				myUrl.append("&scope=").append("500");
			}
			myUrl.append("&keyword=").append("");
			myUrl.append("&order=").append("distance");
			myUrl.append("&j");		
			url = myUrl.toString();
			callback.geturl(url);
		}else if(type == MYACTIVE){
			// MYACTIVE searches hotels with the keyword "酒店"; keyname3 "本周热门" matches none of
			// getSort's labels, so the order parameter is empty.
			this.list3 = list3;
			keyname2 = "酒店";
			saveDistance = 0;
			title_1 = "全部区域";
			title_3 = "全部酒店";
			keyname3 = "本周热门";
			//需要接口
			url = lifesearch + "?g_mapid="+ 
			DdUtil.getCurrentCityId (mActivity) + 
			"&keyword="+"酒店"+"&center="+"全部区域"+"&order="+getSort()+
			"&centertype="+"1";
			callback.geturl(url);
		}else{
			saveDistance = 0;
			saveHot = 0;
			title_1 = "全部区域";
			title_2 = "全部折扣";
			title_3 = "本周热门";
			keyname3 = "本周热门";
			//进去菜单
            url = coupsearch + "?g_mapid="+
			      DdUtil.getCurrentCityId (mActivity)+"&j"+
			      "&x="+this.xy[0]+"&y="+this.xy[1]+
			      "&searchtype=discount"+"&center="+
			      "&order=hot"+"&centertype=1";
			callback.geturl(url);
		}	
		
		
		this.list1 = list1;
		this.list2 = list2;
		this.list3 = list3;
		this.type = type;
		
		tv1 = (TextView)mActivity.findViewById(R.id.newspinnertext1);
		// Long first titles are cut to 4 characters except for SEAH, SURR and NEARCOUPON; a
		// 6-character area name shows only its first 4 characters, while "全部区域" (4) is left as is.
		if(title_1.length() > 5 && type!=5 && type!=6&&type!=7)
			title_1 = title_1.substring(0, 4);
		tv1.setText(title_1);
		
		tv2 =(TextView)mActivity.findViewById(R.id.newspinnertext2);
		if(tv2!=null)
			tv2.setText(title_2);
		
		if(mActivity.findViewById(R.id.newspinnertext3)!=null){
			tv3 = (TextView) mActivity.findViewById(R.id.newspinnertext3);
			tv3.setText(title_3);
		}
		
		// The left section must be in the layout because its listener is attached without a null
		// check; the center and right sections are optional.
		basell = (LinearLayout)mActivity.findViewById(R.id.newtitlebar);
		
		rl_1 = (RelativeLayout)mActivity.findViewById(R.id.newleftspinner);
		rl_1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Reads saveDistance at click time, so the dialog opens on the last picked index.
				getDialogOne(myheadshaixuanForDDcoupon.this.list1,saveDistance);
			}
		});
		
		rl_2 = (RelativeLayout)mActivity.findViewById(R.id.newcenterspinner);
		
		if(rl_2!=null)
		rl_2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				getDialogTwo(myheadshaixuanForDDcoupon.this.list2);
			}
		});
		
		// SEAH hides the center section, so for that type the center view must exist.
		if(type == SEAH)
			rl_2.setVisibility(View.GONE);
		
		if(mActivity.findViewById(R.id.newrightspinner)!= null)
		{
			rl_3 = (RelativeLayout)mActivity.findViewById(R.id.newrightspinner);
			rl_3.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					getDialogThree(myheadshaixuanForDDcoupon.this.list3);
				}
			});
		}
		
	}
	
	/**
	 * Shows the channel/category dialog; a pick either finalises keyname2 or opens a second list
	 * of subcategories, then refreshes the URL.
	 */
	protected void getDialogTwo(ArrayList list) {
		    try{
		    	String[] head1;
	    	// Coupon types hold HashMaps whose "title" is shown, with "全部商区" relabeled "全部频道";
	    	// other types hold strings, and the first is cut at its first comma, so "全部,x" shows
	    	// as "全部".
	    	if(type == COUP||type == NEARCOUPON){
	    		head1 = new String[list.size()];
	    		for(int i = 0; i < list.size();i++){
	    			HashMap map = (HashMap)list.get(i);
	    			String temptitle = map.get("title").toString();
	    			if("全部商区".equals(temptitle)){
	    				head1[i] = "全部频道";
	    			}else{
	    				head1[i] = map.get("title").toString();
	    			}
	    		}
	    	}else{
	    		head1 = (String[]) list.toArray(new String[list.size()]);
	    		head1[0] = head1[0].split(",")[0];
	    	}
	    	// Final copy so the click listeners can read the shown labels.
	    	final String[] ss = head1;
				
		    new AlertDialog.Builder(mActivity)
			.setSingleChoiceItems(head1,saveType,new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog,int which){
					saveType = which;
					//更新
					switch (type) {
					case NEAR:
						// Subcategories of the picked category for the location city; a null
						// result means there is no second level.
						ArrayList listnear = DateConfigure.getNearPoiTypeNameForTwo(String.valueOf(DdUtil.getLocationCityId(mActivity)), ss[which], mActivity);
						String[] headnear;
						if(listnear == null){
							headnear = null;
						}else{
							headnear = (String[]) listnear.toArray(new String[listnear.size()]);
							
						}
						if(headnear!=null){
							headnear[0] = headnear[0].split(",")[0];
							keyname2 = ss[which];
						}
						
						dialog.dismiss();
						//增加如果没有下级数据则直接显示在第二个框上
						if(listnear == null){
							// A label containing "附近优惠券" only stores keyname2 and returns without
							// updating the label or sending a URL.
							if(ss[which].contains("附近优惠券")){
								keyname2 = "附近优惠券";
								return;
							}else{
								keyname2 = ss[which];
								tv2.setText(keyname2);
								toComposeUrl();
								return;
							}
						}else{
							String[] ss1 = headnear;
							new AlertDialog.Builder(mActivity)
							   .setSingleChoiceItems(headnear, 0, new DialogInterface.OnClickListener(){
								   
							    public void onClick(DialogInterface dialog,int which){
								    // In every second-level dialog of this method, index 0 keeps
								    // the parent category already stored in keyname2; any other
								    // index replaces it with the subcategory.
								    if(which==0){
								    	tv2.setText(keyname2);
								    }else{
								        keyname2 = ss1[which].toString();
								        tv2.setText(keyname2);
								    }
								    dialog.dismiss();
						            toComposeUrl();
								}
							}).show();
						}
						// show() returns without waiting, so this tip shows the parent category
						// before the user picks in the second dialog.
						DdUtil.showTip(mActivity, keyname2+":"+centertype);
						break;
					case LIFE:
						// Hotel flag follows the latest category pick, so choosing another
						// category clears hotel search.
						if("酒店".equals(ss[which])){
							isHotel = true;
						}else{
							isHotel = false;
						}
						// Leaving the gas category resets a "筛选" sort label to "按人气排行" so getSort
						// yields "1" again instead of an empty order.
						if("加油站".equals(ss[which]) && "21".equals(DdUtil.getCurrentCityId(mActivity))){
							keyname2 = "加油站";
							isGasStation = true;
							keyname3 = "筛选";
						}else{
							isGasStation = false;
							if("筛选".equals(keyname3)){
								keyname3 = "按人气排行";
							}
						}
						
						ArrayList listlife = DateConfigure.getPoiTypeNameForTwo(String.valueOf(DdUtil.getCurrentCityId(mActivity)), ss[which], "5", mActivity);
						if(listlife != null){
							String[] headlife = (String[]) listlife.toArray(new String[listlife.size()]);
							if(headlife.length > 0){
								headlife[0] = headlife[0].split(",")[0];
							}
							
							dialog.dismiss();
							//增加如果没有下级数据则直接显示在第二个框上
							if(listlife.size() == 1){
								keyname2 = ss[which];
								tv2.setText(keyname2);
								toComposeUrl();
								return;
							}
							keyname2 = ss[which];
							new AlertDialog.Builder(mActivity)
							   .setSingleChoiceItems(headlife, 0, new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog,int which){		//自己将数值存入，便于查询							    
								    if(which==0){
								    	tv2.setText(keyname2);
								    }else{
								        keyname2 =headlife[which].toString(); 
								        tv2.setText(keyname2);
								    }	
								    dialog.dismiss();
						            toComposeUrl();
								}
							}).show();
							break;
						}
						// Reached when the lookup returned null: the category is used directly.
						keyname2 = ss[which];
						tv2.setText(keyname2);
						dialog.dismiss();
						toComposeUrl();
						break;
					case SURR:
						try{
							// SURR checks the gas station case against the map id it was given
							// instead of the current city.
							if("加油站".equals(ss[which]) && "21".equals(mapid)){
								keyname2 = "加油站";
								isGasStation = true;
							}else{
								isGasStation = false;
							}
							
							ArrayList listlife2 = DateConfigure.getPoiTypeNameForTwo(String.valueOf(mapid), ss[which], "5", mActivity);
							if(listlife2 != null){
								String[] headlife2 = (String[]) listlife2.toArray(new String[listlife2.size()]);
								if(headlife2!=null){
									// No subcategories at all means no channel filter: the keyword
									// is cleared and the label shows "全部频道".
									if(headlife2.length<=0){
										dialog.dismiss();
										keyname2 = "";
										tv2.setText("全部频道");
										toComposeUrl();
										return;
									}
									headlife2[0] = headlife2[0].split(",")[0];
								}
								
								dialog.dismiss();
								//增加如果没有下级数据则直接显示在第二个框上
								if(listlife2.size() == 1){
									keyname2 = ss[which];
									tv2.setText(keyname2);
									toComposeUrl();
									return;
								}
								keyname2 = ss[which];
								new AlertDialog.Builder(mActivity)
								   .setSingleChoiceItems(headlife2, 0, new DialogInterface.OnClickListener(){
									public void onClick(DialogInterface dialog,int which){		//自己将数值存入，便于查询							    
									    if(which==0){
									    	tv2.setText(keyname2);
									    }else{
									        keyname2 =headlife2[which].toString(); 
									        tv2.setText(keyname2);
									    }	
									    dialog.dismiss();
							            toComposeUrl();
									}
								}).show();
								break;
							}
							keyname2 = ss[which];
							tv2.setText(keyname2);
							dialog.dismiss();
							toComposeUrl();
						}catch(Exception e){
							e.printStackTrace();
						}
						break;
					case COUP:	
						// Coupon subchannels of the picked channel in the current city.
						ArrayList listcoup = DateConfigure.getCouponDateFowType(mActivity, DdUtil.getCurrentCityId(mActivity), ss[which]);
						String[] headcoup = (String[]) listcoup.toArray(new String[listcoup.size()]);
						dialog.dismiss();
						 //判断优惠券频道是否为空
						if(listcoup.size()==0){
							keyname2 = "全部";
							tv2.setText("全部频道");
							toComposeUrl();
							return;
						}
						keyname2 = ss[which];
						
						headcoup[0] = headcoup[0].split(",")[0];
						new AlertDialog.Builder(mActivity)
						   .setSingleChoiceItems(headcoup, 0, new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog,int which){		//自己将数值存入，便于查询							    
							    if(which==0){
							    	tv2.setText(keyname2);
							    }else{
							        keyname2 =headcoup[which].toString(); 
							        tv2.setText(keyname2);
							    }	
							    dialog.dismiss();
					            toComposeUrl();
							}
						}).show();
						
						break;
					case NEARCOUPON:
						String map;
						// Same city choice as the NEARCOUPON URL: the stored city when explicit
						// coordinates are in use, otherwise the location city.
						if(isFinal){
							map = Preferences.MYCITYID;
						}else{
							map = DdUtil.getLocationCityId(mActivity);
						}
						ArrayList listnearcoup = DateConfigure.getCouponDateFowType(mActivity,map,
								ss[which]);
						String[] headnearcoup = (String[]) listnearcoup.toArray(new String[listnearcoup.size()]);
						dialog.dismiss();
                        //判断优惠券频道是否为空
						if(listnearcoup.size()==0){
							// With no subchannels, the first option means no keyword; the label
							// still shows the option's text.
							if(which == 0){
								keyname2 = "";
							}else
								keyname2 = ss[which];
							
							tv2.setText(ss[which]);
							toComposeUrl();
							return;
						}
						
						keyname2 = ss[which];
						headnearcoup[0] = headnearcoup[0].split(",")[0];
						new AlertDialog.Builder(mActivity)
						   .setSingleChoiceItems(headnearcoup, 0, new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog,int which){		//自己将数值存入，便于查询							    
							    if(which==0){
							    	tv2.setText(keyname2);
							    }else{
							        keyname2 =headnearcoup[which].toString(); 
							        tv2.setText(keyname2);
							    }	
							    dialog.dismiss();
							    toComposeUrl();
							}
						}).show();
						break;
					// Discount types have no second level; the pick is the keyword directly.
					case DISN:
						keyname2 = ss[which];
						tv2.setText(keyname2);
						dialog.dismiss();
				        toComposeUrl();
						break;

					default:
						break;
					}			
				
				}
			}).show(); //显示对话框
		    }catch(Exception e){
		    	e.printStackTrace();
		    }
		
	}

	/**
	 * Shows the area/distance dialog with position preselected; distance-only types finalise at
	 * once, district types may open a sub-area dialog that sets centertype.
	 */
	protected void getDialogOne(ArrayList list,int position) {
		String[] head1 = (String[]) list.toArray(new String[list.size()]);
		
		new AlertDialog.Builder(mActivity)
		.setSingleChoiceItems(head1,position,new DialogInterface.OnClickListener(){
			
			public void onClick(DialogInterface dialog,int which){
				// Remembered so the next opening preselects the same row.
				saveDistance= which;
				
				switch (type) {
				case NEAR:
					keyname1 = head1[which];
					tv1.setText(keyname1);
					dialog.dismiss();
					toComposeUrl();
					break;
				case LIFE:
					// Areas inside the chosen district, each a HashMap whose "showName" is listed
					// in the second dialog.
					ArrayList listlife = DateConfigure.getArea(DdUtil.getCurrentCityId (mActivity),head1[which],mActivity);
					String[] headlife = new String[listlife.size()]; 
					for(int i = 0; i < listlife.size();i++)
					{
						headlife[i] = ((HashMap)listlife.get(i)).get("showName").toString();
					}
					// Reset to whole-district mode before any sub-area pick.
					centertype = "1";
					//下拉框点击选择的第一个条件选择后的下拉框的显示数据
					dialog.dismiss();
					//增加如果没有下级数据则直接显示在第二个框上
					if(listlife.size() == 1){
						keyname1 = (head1[which]).toString();
						if(keyname1.length() > 5)
							keyname1.substring(0,5);
						tv1.setText(keyname1);
						toComposeUrl();
						return;
					}else{
						keyname1 = (head1[which]).toString();
						if(keyname1.length() > 5)
							keyname1.substring(0,5);
					    new AlertDialog.Builder(mActivity)		//第二个框体
						   .setSingleChoiceItems(headlife, 0, new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog,int which){		//自己将数值存入，便于查询							    
							    // Index 0 keeps the district with centertype "1"; another index
							    // makes the sub-area the centre with centertype "2". The label
							    // shows at most 5 characters, so a 7-character name shows its
							    // first 5.
							    if(which==0){
							    	if(keyname1.length() > 5)
										tv1.setText(keyname1.substring(0,5));
								    else
										tv1.setText(keyname1);
							    	centertype = "1";
							    }else{
							        keyname1 = headlife[which].toString(); 
							        if(keyname1.length() > 5)
										tv1.setText(keyname1.substring(0,5));
								    else
										tv1.setText(keyname1);
								    centertype = "2";
							    }
								
							       dialog.dismiss();
						           toComposeUrl();
							}
						}).show();
					}
					break;
				case COUP:	
					ArrayList listcoup = DateConfigure.getArea(DdUtil.getCurrentCityId (mActivity),head1[which],mActivity);
					String[] headcoup = new String[listcoup.size()]; 
					for(int i = 0; i < listcoup.size();i++)
					{
						headcoup[i] = ((HashMap)listcoup.get(i)).get("showName").toString();
					}
					centertype = "1";
					//下拉框点击选择的第一个条件选择后的下拉框的显示数据
					dialog.dismiss();
					//增加如果没有下级数据则直接显示在第二个框上
					if(listcoup.size() == 1){
						// With a single area the coupon centre is left empty while the label still
						// shows the district name.
						keyname1 = "";
						tv1.setText(head1[which]);
						toComposeUrl();
						return;
					}else{
						 keyname1 =head1[which];
					    new AlertDialog.Builder(mActivity)
						   .setSingleChoiceItems(headcoup, 0, new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog,int which){		//自己将数值存入，便于查询							    
							    if(which==0){
							    	tv1.setText(keyname1);
							    	centertype = "1";
							    }else{
							        keyname1 =headcoup[which].toString(); 
							        tv1.setText(keyname1);
							        centertype = "2";
							    }	
							       dialog.dismiss();
						           toComposeUrl();
							}
						}).show();
					}
					break;
				case NEARCOUPON:
					keyname1 = head1[which];
					tv1.setText(keyname1);
					dialog.dismiss();
					toComposeUrl();
					break;
				case SEAH:	
					// Near searches use the pick as a distance label, mapped to a scope in
					// toComposeUrl; district searches use the same sub-area flow as LIFE.
					if(isNear){
					keyname1 = head1[which];
					tv1.setText(keyname1);
					dialog.dismiss();
					toComposeUrl();
						
					}else{
					ArrayList searlife = DateConfigure.getArea(DdUtil.getCurrentCityId(mActivity),head1[which],mActivity);
					String[] searheadlife = new String[searlife.size()]; 
					for(int i = 0; i < searlife.size();i++)
					{
						searheadlife[i] = ((HashMap)searlife.get(i)).get("showName").toString();
					}
				    centertype = "1";
					//下拉框点击选择的第一个条件选择后的下拉框的显示数据
					dialog.dismiss();
					//增加如果没有下级数据则直接显示在第二个框上
                    if(searlife.size() == 1){
                    	keyname1 = head1[which];
                    	tv1.setText(keyname1);
                    	toComposeUrl();
						return;
					}else{
						keyname1 = head1[which];
					new AlertDialog.Builder(mActivity)		//第二个框体
					   .setSingleChoiceItems(searheadlife, 0, new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog,int which){		//自己将数值存入，便于查询							    
						    if(which==0){
						    	tv1.setText(keyname1);
						    	centertype = "1";
						    }else{
						        keyname1 =searheadlife[which].toString(); 
						        tv1.setText(keyname1);
						        centertype = "2";
						    }	
						       dialog.dismiss();
					           toComposeUrl();
							}
						}).show();
					}
				}
					break;
				case MYACTIVE:
					ArrayList listlife2 = DateConfigure.getArea(DdUtil.getCurrentCityId (mActivity),head1[which],mActivity);
					String[] headlife2 = new String[listlife2.size()]; 
					for(int i = 0; i < listlife2.size();i++)
					{
						headlife2[i] = ((HashMap)listlife2.get(i)).get("showName").toString();
					}
					centertype = "1";
					//下拉框点击选择的第一个条件选择后的下拉框的显示数据
					dialog.dismiss();
					//增加如果没有下级数据则直接显示在第二个框上
					if(listlife2.size() == 1){
						keyname1 = (head1[which]).toString();
						if(keyname1.length() > 5)
							keyname1.substring(0,5);
						tv1.setText(keyname1);
						toComposeUrl();
						return;
					}else{
						keyname1 = (head1[which]).toString();
						if(keyname1.length() > 5)
							keyname1.substring(0,5);
					    new AlertDialog.Builder(mActivity)		//第二个框体
						   .setSingleChoiceItems(headlife2, 0, new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog,int which){		//自己将数值存入，便于查询							    
							    if(which==0){
							    	if(keyname1.length() > 5)
										tv1.setText(keyname1.substring(0,5));
								    else
										tv1.setText(keyname1);
							    	centertype = "1";
							    }else{
							        keyname1 = headlife2[which].toString(); 
							        if(keyname1.length() > 5)
										tv1.setText(keyname1.substring(0,5));
								    else
										tv1.setText(keyname1);
								    centertype = "2";
							    }	
							       dialog.dismiss();
						           toComposeUrl();
							}
						}).show();
					}
					break;
				case DISN:
					// Discounts use the same district/sub-area flow; centertype "1" means the
					// whole district, "2" a sub-area.
					ArrayList listdisn = DateConfigure.getArea(DdUtil.getCurrentCityId(mActivity), head1[which]
					                          ,mActivity);
					String[] headdisn = new String[listdisn.size()];
					for(int i = 0;i < listdisn.size();i++){
						headdisn[i] = ((HashMap)listdisn.get(i)).get("showName").toString();
					}
					centertype = "1";
					dialog.dismiss();
					if(listdisn.size() == 1){
						keyname1 = head1[which];
						tv1.setText(keyname1);
						toComposeUrl();
						return;
					}else{
						keyname1 = head1[which];
						new AlertDialog.Builder(mActivity)
						   .setSingleChoiceItems(headdisn, 0, new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog,int which){
							    if(which==0){
							    	tv1.setText(keyname1);
							    	centertype = "1";
							    }else{
							        keyname1 =headdisn[which].toString(); 
							        tv1.setText(keyname1);
							        centertype = "2";
							    }	
							    dialog.dismiss();
					            toComposeUrl();
						}
					}).show();
					}
					
					break;
				case SURR:
					keyname1 = head1[which];
					tv1.setText(keyname1);
					dialog.dismiss();
					toComposeUrl();
					break;

				default:
					break;
				}		
			} 
		}).show();	

	}

	/**
	 * Shows the sort dialog, or for a gas station search in city "21" the oil filter menu instead.
	 */
	protected void getDialogThree(ArrayList list) {
		//对于加油站的筛选做特殊筛选
		if(isGasStation && "21".equals(DdUtil.getCurrentCityId(mActivity))){
			// The menu's result list replaces gasList; toComposeUrl reads its indices 0 to 3, so
			// it needs at least four entries.
			DDService.showOilMenu(mActivity,  new ICallBack() {
				public void OnCallBack(ArrayList<String> ps) {
				    gasList=ps;
				    keyname3 = "筛选";
				    tv3.setText(keyname3);
		            // Hides the no-data tip, if the layout has one, before the filtered request is
		            // sent.
		            if(mActivity.findViewById(R.id.tip_nodata)!=null){
			        	mActivity.findViewById(R.id.tip_nodata).setVisibility(View.GONE);
			        }
					toComposeUrl();
				}
			
			});
		}else{
			// Options are the sort labels, preselected at saveHot; SURR has no case here, so a
			// pick only updates saveHot.
			String[] head1 = (String[]) list.toArray(new String[list.size()]);
		
			new AlertDialog.Builder(mActivity)
			.setSingleChoiceItems(head1,saveHot,new DialogInterface.OnClickListener(){
				
				public void onClick(DialogInterface dialog,int which){
					saveHot = which;
					
					switch (type) {
					case NEAR:
						// The chosen label itself is stored; the sort helpers turn it into the
						// order value when the URL is rebuilt.
						keyname3 = head1[which];
						tv3.setText(keyname3);
						dialog.dismiss();
						toComposeUrl();
						break;
					case LIFE:
						keyname3 = head1[which];
						tv3.setText(keyname3);
						dialog.dismiss();
						toComposeUrl();
						break;
					case COUP:	
						keyname3 = head1[which];
						tv3.setText(keyname3);
						dialog.dismiss();
						toComposeUrl();
						break;
					case NEARCOUPON:
						keyname3 = head1[which];
						tv3.setText(keyname3);
						dialog.dismiss();
						toComposeUrl();
						break;
					case DISN:
						keyname3 = head1[which];
						tv3.setText(keyname3);
						dialog.dismiss();
						toComposeUrl();
						break;
					case SEAH:
						keyname3 = head1[which];
						tv3.setText(keyname3);
						dialog.dismiss();
						toComposeUrl();
						break;
					case MYACTIVE:
						// For MYACTIVE the third section chooses the hotel keyword, not the order:
						// the first option's text after its first comma becomes keyname2, so "a,b"
						// sends "b" while the label shows "a,b"; other options are used whole.
						String head = head1[which];
						if(which == 0)
						{
							if(head.split(",").length > 1)
								keyname2 = head.split(",")[1];
							else
								keyname2 = head;
							tv3.setText(head);
						}else{
							tv3.setText(head);
							keyname2 = head;
						}
						dialog.dismiss();
						toComposeUrl();
						break;
					default:
						break;
					}			
				}
			}).show();	
		}
		
	}

	/**
	 * Rebuilds the URL for the current type from keyname1/2/3, centertype and the flags, then
	 * hands it to the callback; types without a case send nothing.
	 */
	private void toComposeUrl(){
		switch (type) {
		case NEAR:
			String realDistance;
			// Distance labels map to scopes; any unmatched label falls to 5000, e.g. "附近3000米"
			// gives 3000 and "附近500米" gives 5000.
			if(keyname1.equals("附近1000米"))
			{
				realDistance = "1000";
			}else if(keyname1.equals("附近2000米"))
			{
				realDistance = "2000";
			}else if(keyname1.equals("附近3000米"))
			{
				realDistance = "3000";
			}else{
				realDistance = "5000";
			}
			
			url = nearsearch + "?keyword=" + keyname2 + "&j" + 
				"&g_mapid=" + DdUtil.getLocationCityId(mActivity)+
				"&y="+DdUtil.getXy(mActivity)[1] + 
				"&x="+DdUtil.getXy(mActivity)[0] + 
				"&scope="+realDistance+ 
				"&order="+getSort();
			callback.geturl(url);
			break;
		case LIFE:
			// Hotel mode takes precedence over the gas endpoint when both flags are set.
			if(isHotel){
				url = lifesearch + "?g_mapid=" + 
				DdUtil.getCurrentCityId (mActivity) + 
				"&keyword="+keyname2+
				"&center=" + keyname1  + 
				"&order="+getSort()+
				"&centertype="+centertype+"&searchHotel=yes";
			}else if(isGasStation && "21".equals(DdUtil.getCurrentCityId (mActivity))){
				url = UrlUtil.getServiceUrl(mActivity, R.string.gasurl)+ "?g_mapid="+DdUtil.getCurrentCityId (mActivity)+
				"&center="+keyname1+
				"&brandName="+gasList.get(0)+
				"&oilType="+gasList.get(1)+
				"&matFac="+gasList.get(2)+
				"&payMode="+gasList.get(3)+		
				"&order="+"99"+"&centertype="+centertype;
			}else{
				//需要接口
				url = lifesearch + "?g_mapid=" + 
				DdUtil.getCurrentCityId (mActivity) + 
				"&keyword="+keyname2+
				"&center=" + keyname1  + 
				"&order="+getSort()+
				"&centertype="+centertype;
			}
			callback.geturl(url);
			break;
		case COUP:	
			//需要接口
			StringBuffer myUrl = new StringBuffer();
			myUrl.append("?x=").append(xy[0]);
			myUrl.append("&y=").append(xy[1]);
			myUrl.append("&searchtype=coupon");
			myUrl.append("&center=").append(keyname1);
			myUrl.append("&g_mapid=").append(
					DdUtil.getCurrentCityId (mActivity));
			// Every "全部" is removed, so "全部" becomes empty and "全部频道" becomes "频道".
			myUrl.append("&keyname=").append(keyname2.replaceAll("全部", ""));
			myUrl.append("&order=").append(getSortCoup());
			myUrl.append("&centertype=").append(centertype);
			myUrl.append("&j");
			url =  coupsearch + myUrl.toString();
			callback.geturl(url);
			break;
		case DISN:
			url  = coupsearch + "?g_mapid="+
			       DdUtil.getCurrentCityId (mActivity)+"&j"+
			       "&x="+xy[0]+"&y="+xy[1]+
			       "&searchtype=discount"+"&center="+
			       keyname1+
			       "&order="+getSortDisct()+
			       "&centertype="+centertype;
			callback.geturl(url);
			break;
		case SEAH:
			// District mode uses the life search with centre and centertype; near mode maps the
			// distance label to a scope like NEAR.
			if(!isNear){
				url = lifesearch + "?g_mapid=" + 
				DdUtil.getCurrentCityId (mActivity) + "&keyword="+
				keyname2+
				"&center=" + keyname1  +
				"&order="+getSort()+
				"&centertype="+centertype;
			}else{
				 String realDistance2;
					if(keyname1.equals("附近1000米"))
					{
						realDistance2 = "1000";
					}else if(keyname1.equals("附近2000米"))
					{
						realDistance2 = "2000";
					}else if(keyname1.equals("附近3000米"))
					{
						realDistance2 = "3000";
					}else{
						realDistance2 = "5000";
					}
					
					url = nearsearch + "?keyword=" + keyname2+ "&g_mapid=" + 
					DdUtil.getLocationCityId(mActivity)+ 
					"&y="+DdUtil.getXy(mActivity)[1] + 
					"&x="+DdUtil.getXy(mActivity)[0] + 
					"&scope="+realDistance2+ 
					"&order="+getSort()+
					"&j";
			}
			callback.geturl(url);
			break;
		case MYACTIVE:
			// Always a hotel search; keyname2 comes from the third dialog for this type.
			url = lifesearch + "?g_mapid=" + 
			DdUtil.getCurrentCityId (mActivity) +
			"&keyword="+keyname2+
			"&center=" + keyname1  + 
			"&order="+getSort()+
			"&centertype="+centertype+
			"&searchHotel=yes";
			callback.geturl(url);
			break;
		case SURR:
			String surrDistance;
			// Surround labels map to 500, 1000 or 2000; anything else becomes 3000.
			if(keyname1.equals("周边500米"))
				surrDistance = "500";
			else if(keyname1.equals("周边1000米")){
				surrDistance = "1000";
			}else if(keyname1.equals("周边2000米")){
				surrDistance = "2000";
			}else{
				surrDistance = "3000";
			}
			
			// The gas URL for SURR sends empty filter values and no map id, and ignores the
			// keyword.
			if(isGasStation){
				url = UrlUtil.getServiceUrl(mActivity, R.string.gasurl)+ "?scope="+surrDistance+
				 "&y="+list4.get(1).toString()+ 
				 "&x="+list4.get(0).toString()+ 
				 "&brandName="+
				 "&oilType="+
				 "&matFac="+
				 "&payMode=";
			}else{
				url = nearsearch + "?keyword=" + keyname2+ "&g_mapid=" + 
				list4.get(2).toString()+ 
				"&y="+list4.get(1).toString() + 
				"&x="+list4.get(0).toString() + 
				"&scope="+surrDistance+ 
				"&order="+"99"
				+"&j";
			}

			callback.geturl(url);
			break;
		case NEARCOUPON:
			StringBuffer nearcouponUrl = new StringBuffer();
			String realCouponDistance;
			// Unlike NEAR, "附近500米" is recognised here, so the 500 m default from explicit
			// coordinates keeps scope 500.
			if(keyname1.equals("附近1000米"))
			{
				realCouponDistance = "1000";
			}else if(keyname1.equals("附近500米")){
				realCouponDistance = "500";
			}else if(keyname1.equals("附近2000米"))
			{
				realCouponDistance = "2000";
			}else if(keyname1.equals("附近3000米"))
			{
				realCouponDistance = "3000";
			}else{
				realCouponDistance = "5000";
			}
			nearcouponUrl.append("?searchtype=coupon");
			nearcouponUrl.append("&scope=").append(realCouponDistance);
			if(isFinal){
				nearcouponUrl.append("&x=").append(list4.get(0));
				nearcouponUrl.append("&y=").append(list4.get(1));
				nearcouponUrl.append("&g_mapid=").append(Preferences.MYCITYID);
			}else{
				nearcouponUrl.append("&x=").append(xy[0]);
				nearcouponUrl.append("&y=").append(xy[1]);
				nearcouponUrl.append("&g_mapid=").append(DdUtil.getLocationCityId(mActivity));	
			}
			nearcouponUrl.append("&keyword=").append(keyname2);
			nearcouponUrl.append("&order=").append("distance");
			nearcouponUrl.append("&j");		
			url = nearsearch + nearcouponUrl;
			callback.geturl(url);
			break;
		default:
			break;
		}	
	}
	
	/**
	 * Maps the discount sort label to "hot", "new" or "discount"; any other label gives an empty
	 * order.
	 */
	private String getSortDisct(){
		String temp = "";
		if(keyname3.equals("本周热门"))
			temp = "hot";
		if(keyname3.equals("最新折扣"))
			temp = "new";
		if(keyname3.equals("按折扣率"))
			temp = "discount";
		return temp;
	}
	
	/**
	 * Accepts both the 排序 and 排行 spellings; e.g. the constructor's "按人气排序" gives "hot". Unmatched
	 * labels give an empty string.
	 */
	private String getSortCoup(){
		String temp = "";
		if(keyname3.equals("按人气排序")||keyname3.equals("按人气排行")){
			temp = "hot";
		}
		if(keyname3.equals("按时间排序")||keyname3.equals("按时间排行")){
			temp = "new";
		}
		if(keyname3.equals("按距离排序")){
			temp = "distance";
		}
		
		return temp;
	}
	
	/**
	 * Maps "按人气排行" to "1", "按优惠排行" to "2" and "按距离排行" to "99"; anything else, such as "本周热门" or
	 * "筛选", gives an empty order.
	 */
	private String getSort(){
		String temp = "";
		if(keyname3.equals("按人气排行"))
		{
			temp = "1";
		}
		if(keyname3.equals("按优惠排行"))
		{
			temp = "2";
		}
		
		if(keyname3.equals("按距离排行"))
		{
			temp = "99";
		}
		
		return temp;
	}

	@Override
	public void geturl(String myurl) {
		myurl =myheadshaixuanForDDcoupon.url;
		
	}
	
}
