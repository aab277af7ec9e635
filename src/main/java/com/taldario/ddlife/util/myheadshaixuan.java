/*
 * Drives a three-slot filter bar of left, center and right spinners on a search screen and turns
 * the chosen filters into a query URL for a service. The constructor picks default labels and
 * keywords by screen type, builds a first URL, hands it to the supplied MyUrlCallBack and then
 * wires click listeners on the bar. Each click opens a single-choice dialog (getDialogOne,
 * getDialogTwo or getDialogThree), often followed by a second-level dialog. The choice updates the
 * shared keyname1, keyname2, keyname3 and centerType fields, and then toComposeUrl rebuilds the
 * URL and calls geturl again. Row indexes kept in saveDistance, saveType and saveHot preselect
 * each dialog the next time it opens.
 */
package com.taldario.ddlife.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.Preferences;
import com.taldario.ddlife.dateconfig.DateConfigure;
import com.taldario.ddlife.service.DDService;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.UrlUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class myheadshaixuan implements MyUrlCallBack{
	
	/**
	 * Screen type codes compared with the constructor's thistype and stored in type; every dialog
	 * and toComposeUrl switch on them. DISN has no branch of its own in the constructor, so it
	 * falls into the final discount branch there, as does any unlisted value.
	 */
	private static final int NEAR = 1;
	private static final int LIFE = 2;
	private static final int COUP = 3;
	private static final int DISN = 4;
	private static final int SEAH = 5;
	private static final int SURR = 6;
	private static final int NEARCOUPON = 7;
	private static final int MYACTIVE = 8;
	
	/**
	 * Static, so every instance reads and writes the same last composed query URL.
	 */
	private static String url = "";
	/**
	 * Row index preselected in the left dialog; set to the chosen row in getDialogOne, or to the
	 * matching district index during LIFE setup.
	 */
	int saveDistance = 1; 
	/**
	 * Row index preselected in the right (sort) dialog.
	 */
	int saveHot = 0;
	/**
	 * Row index preselected in the center dialog.
	 */
	int saveType = 0; 

	/**
	 * keyname1 holds the center or distance label, keyname2 the keyword or category, and keyname3
	 * the sort label that getSort, getSortCoup and getSortDisct turn into an order code.
	 */
	String keyname1 = "";
	String keyname2 = "";
	String keyname3 = "";
	/**
	 * "1" when keyname1 is a top-level entry of list1 or the default, "2" when it is a showName
	 * picked from the second-level area list; sent as the centerType parameter.
	 */
	String centerType = "1";
	/**
	 * isNear is set only on SEAH screens and switches between nearby-distance search and area
	 * search; isFinal is set only on NEARCOUPON screens and means coordinates come from list4
	 * instead of the device.
	 */
	boolean isNear = false;
	boolean isHotel = false;
	boolean isGasStation = false;
	boolean isFinal = false;
	
	Activity mActivity;
	String nearsearch ;
	String lifesearch;
	String coupsearch;
	/**
	 * Four oil-filter values sent in order as brandName, oilType, matFac and payMode; starts as
	 * four empty strings and is replaced by the oil menu's result.
	 */
	ArrayList<String> gasList;
	
	/**
	 * Filled once from DdUtil.getXy at construction; index 0 is sent as x and index 1 as y.
	 */
	String[] xy;
	
	/**
	 * Rows for the left, center and right dialogs, in that order. list1 and list3 must hold
	 * strings because they are cast to String arrays; list2 holds strings or, on COUP and
	 * NEARCOUPON screens, maps with a "title" key.
	 */
	ArrayList  list1;
	ArrayList  list2;
	ArrayList  list3;
	TextView tv1;
	TextView tv2;
	TextView tv3;
	RelativeLayout rl_1;
	RelativeLayout rl_2;
	RelativeLayout rl_3;
	LinearLayout basell;
	String title_1;
	String title_2;
	String title_3;
	
	MyUrlCallBack callback;
	
	int type;
	/**
	 * Extra input that depends on the type. LIFE reads mode, label, hotel flag and gas flag at
	 * indexes 0 to 3. SURR and a non-empty NEARCOUPON list read x at 0 and y at 1, and SURR also
	 * reads a map id at 2.
	 */
	ArrayList list4;
	/**
	 * SURR's map id, used for the category lookups and the gas-station check in the center dialog.
	 */
	String mapid;
	
	/**
	 * The activity must already show a layout containing newspinnertext1 and newleftspinner,
	 * because both are used without a null check. The other bar views are optional, except rl_2 on
	 * SEAH screens and tv3 on LIFE screens. Every branch except SEAH sends its first URL to call
	 * before the click listeners are attached.
	 */
	public myheadshaixuan(ArrayList lis4,ArrayList lis1,ArrayList lis2,ArrayList lis3,Activity mthis,int thistype,MyUrlCallBack call){
		this.mActivity = mthis;
		
		this.nearsearch  =  UrlUtil.getServiceUrl(mActivity,R.string.searchnear);
		this.lifesearch  =  UrlUtil.getServiceUrl(mActivity,R.string.searchlife);
		this.coupsearch  =  UrlUtil.getServiceUrl(mActivity,R.string.firstcoupon);
		gasList = new ArrayList<String>();
		gasList.add("");gasList.add("");gasList.add("");gasList.add("");
		// Coordinates are read once here. NEAR URLs and SEAH nearby URLs fetch them again on each
		// build, while COUP, DISN and non-final NEARCOUPON reuse this copy.
		xy = DdUtil.getXy(mActivity);
		callback = call;
		
		
		if(thistype == NEAR ){
			   
				title_1 = "2000m";
				title_2 = "美食";
				title_3 = "按距离排序";
				keyname1 = "附近2000米";
				keyname2 = "美食";
				keyname3 = "按距离排行";
				
				// The starting scope of 2000 matches keyname1's label, and order 99 is what
				// getSort returns for the keyname3 label set above, so a rebuild with no changes
				// gives the same scope and order.
				url = nearsearch + "?keyname=" + "美食" +"&g_mapid="+DdUtil.getLocationCityId(mActivity) +
				"&y="+DdUtil.getXy(mActivity)[1] +"&x="+DdUtil.getXy(mActivity)[0]+
				"&scope="+"2000"+"&order="+"99";
				
				
				 callback.geturl(url);
			}else if(thistype == LIFE){
			   // Any exception in LIFE setup, such as a list4 shorter than four entries or a
			   // non-Boolean flag, is printed, and construction goes on with the fields set so
			   // far.
			   try{
				   
				   list4 = lis4;
				   list3 = lis3;
				   saveDistance = 0;
				   
				   if(list4!=null){
					   // Indexes 2 and 3 hold Boolean hotel and gas-station flags; a null entry
					   // leaves the flag false.
					   if(list4.get(2)!= null){
						 isHotel = (Boolean) list4.get(2);
					   }
					   
					   if(list4.get(3)!= null){
						   isGasStation =  (Boolean)list4.get(3);
					   }
					   // Index 0 selects the mode. "2" treats index 1 as a category, and "1" or
					   // any other value treats it as an area name.
					   String lifedata = list4.get(0).toString();
					   String data = list4.get(1).toString();
					   keyname3 = "按人气排行";
					   //判断城区或区域
					   if(lifedata.equals("1")){
						   title_1 = data;
						   keyname1 = data;
						   title_2 = "美食";
						   title_3 = "按人气排行";
						   keyname2 = "美食";
						   centerType = "2";
						   // Finds which district in lis1 lists the area name among its showName
						   // entries, so the left dialog opens on that district; k stops the outer
						   // loop at the first match. Example: a name found under lis1 entry 2
						   // sets saveDistance to 2, and no match leaves it at 0.
						   int k=0;
						   ArrayList<HashMap> temp = new ArrayList<HashMap>();
						   for(int i=0;i<lis1.size();i++){
							   temp = DateConfigure.getArea(DdUtil.getCurrentCityId(mActivity)+"", lis1.get(i).toString(), mActivity);
						   		for(int j=0;j<temp.size();j++){
						   		   if(data.equals(temp.get(j).get("showName"))){
						   			  saveDistance = i;
						   			  k++;
						   			  break;
						   		   }
						   		}
						   		if(k!=0){
						   			break;
						   		}
						    }
						   // getSort() returns "1" here, because keyname3 was set to the
						   // popularity label above.
						   url = lifesearch+"?g_mapid="+DdUtil.getCurrentCityId(mActivity)+"&keyname="+"美食"
							+"&center="+data+"&order="+getSort()+"&centerType="+"2";
					   }else if(lifedata.equals("2")){
						   title_1 = "全部区域";
						   title_2 = data;
						   title_3 = "按人气排行";
						   
						   keyname2 = data;
						   keyname3 = "按人气排行";
						   // Preselects the matching category row in the center dialog; an unknown
						   // name leaves saveType at 0.
						   for(int i=0;i<lis2.size();i++){
							   if(data.equals(lis2.get(i))){
								   saveType = i;
								   break;
							   }
						   }
						   //是否为加油站选项
						   if(isGasStation && "21".equals(DdUtil.getCurrentCityId(mActivity))){
							   keyname3 = "筛选";
							   title_3 = "筛选";
							   
							   
							   //加油站筛选
							   url = UrlUtil.getServiceUrl(mActivity,R.string.gasurl)+"?g_mapid="+DdUtil.getCurrentCityId(mActivity)
								+"&center="+keyname1+"&brandName="+gasList.get(0)+"&oilType="+gasList.get(1)
								+"&matFac="+gasList.get(2)+"&payMode="+gasList.get(3 )+"&order="+"99"+"&centerType="+centerType;
							   
						   }else{
							   url = lifesearch+"?g_mapid="+DdUtil.getCurrentCityId(mActivity)+"&keyname="+data
								+"&center="+""+"&order="+getSort()+"&centerType="+"1";
						   }
					   }else {
						   // Same district lookup as mode "1", but keyname1 is filled only when a
						   // district matches, so an unmatched name still reaches the title and
						   // this URL while keyname1 stays empty for later rebuilds.
						   title_1 = data;
						   title_2 = "美食";
						   title_3 = "按人气排行";
						   
						   keyname2 = "美食";
						   keyname3 = "按人气排行";
						   
						   centerType = "2";
						   int k=0;
						   ArrayList<HashMap> templist = new ArrayList<HashMap>();
						   for(int i=0;i<lis1.size();i++){
							   templist = DateConfigure.getArea(DdUtil.getCurrentCityId(mActivity)+"", lis1.get(i).toString(), mActivity);
						   		for(int j=0;j<templist.size();j++){
						   		   if(data.equals(templist.get(j).get("showName"))){
						   			  saveDistance = i;
						   			  k++;
						   			  keyname1 = data;
						   			  break;
						   		   }
						   		}
						   		if(k!=0){
						   			break;
						   		}
						    }
						   url = lifesearch+"?g_mapid="+DdUtil.getCurrentCityId(mActivity)+"&keyname="+"美食"
						    +"&center="+data+"&order="+getSort()+"&centerType="+"2";
					   }
					   // Appended to whichever URL the mode built, including the gas URL.
					   if(isHotel){
						   url = url + "&searchHotel=yes";
					   }
					  
					   callback.geturl(url);
				   }
			   }catch (Exception e){
				   e.printStackTrace();
			   }
		}else if(thistype == COUP){
				// COUP starts with an empty center, an empty keyword and hot order; keyname3 uses
				// the 排序 form of the label, which getSortCoup also accepts.
				saveDistance = 0;
				saveType = 0;
				title_1 = "全部区域";
				title_2 = "全部频道";
				title_3 = "按人气排序";
				keyname3 = "按人气排序";
				
				StringBuffer myUrl = new StringBuffer();
				myUrl.append("?x=").append(xy[0]);
				myUrl.append("&y=").append(xy[1]);
				myUrl.append("&searchtype=coupon");
				myUrl.append("&center=").append(""); 
				myUrl.append("&g_mapid=").append(DdUtil.getCurrentCityId(mActivity));
				myUrl.append("&keyname=").append("");
				myUrl.append("&order=").append("hot");
				myUrl.append("&centerType=").append(centerType);
				
				url =  coupsearch+myUrl.toString();
				
				callback.geturl(url);
				
			   
		}else if(thistype == SEAH){  //黄页搜索页面
			   // lis2 index 0 chooses nearby mode ("near") or area mode, and index 1 is the search
			   // keyword. No URL is sent here; the first one goes out after a filter is chosen.
			   String temp = lis2.get(0).toString();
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
			   keyname2 = lis2.get(1).toString();
			   
		}else if(thistype == SURR){
			 // Starts at the smallest radius, the first label toComposeUrl maps to 500;
			 // coordinates and map id come from list4 rather than from the device.
			 title_1 = "周边500米";
			 keyname1 = "周边500米";
			 saveDistance = 0;
			 list4 =  lis4;
			 mapid = list4.get(2).toString();
			 
			 title_2 = "全部频道";
   
			 url = nearsearch + "?keyname="+"" +"&g_mapid="+list4.get(2).toString()+
			"&y="+list4.get(1).toString() +"&x="+list4.get(0).toString()+
			"&order="+"99"+"&scope="+"500";
			
			 callback.geturl(url);
		}else if(thistype==NEARCOUPON){
			list4 = lis4;
			saveDistance = 1;
			
			 title_1 = "附近1000米";
			 keyname1 = "附近1000米";
			 keyname2 = "";
			 title_2 = "全部频道";
			 keyname3 = "按距离排行";
			 title_3 = "按距离排行";
			 StringBuffer myUrl = new StringBuffer();
			 String tempurl = UrlUtil.getServiceUrl(mthis,R.string.firstcoupon);
			 myUrl.append("?searchtype=coupon");
			 // An empty list4 means searching around the device with a scope of 1000. Otherwise
			 // the search is around list4's point in Preferences.MYCITYID with a scope of 500, and
			 // isFinal keeps that choice for later rebuilds and center lookups.
			 if(list4.size()==0){
				 myUrl.append("&x=").append(xy[0]);
				 myUrl.append("&y=").append(xy[1]);
				 myUrl.append("&g_mapid=").append(DdUtil.getLocationCityId(mthis));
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
			 myUrl.append("&keyname=").append("");
			 myUrl.append("&order=").append("distance");
			 url = tempurl + myUrl.toString();
			 
			 callback.geturl(url);
			
		}else if(thistype == MYACTIVE){
			// MYACTIVE fixes the keyword to the hotel category; its right dialog later changes
			// keyname2 rather than the sort label.
			list3 = lis3;
			keyname2 = "酒店";
			saveDistance = 0;
			title_1 = "全部区域";
			title_3 = "全部酒店";
			keyname3 = "本周热门";
			// getSort() returns "" here, because "本周热门" is not one of its labels, so order is sent
			// empty.
			url = lifesearch+"?g_mapid="+DdUtil.getCurrentCityId(mActivity)+"&keyname="+"酒店"
			+"&center="+"全部区域"+"&order="+getSort()+"&centerType="+"1";
			 callback.geturl(url);
		}else{ //折扣
			
			// Reached for DISN and any type code without its own branch; the label "本周热门" maps to
			// "hot" in getSortDisct, matching the fixed order in this URL.
			saveDistance = 0;
			saveHot = 0;
			title_1 = "全部区域";
			title_2 = "全部折扣";
			title_3 = "本周热门";
			keyname3 = "本周热门";
			
			   url = coupsearch + "?g_mapid="+DdUtil.getCurrentCityId(mActivity)+
				    "&x="+xy[0]+"&y="+xy[1]+"&searchtype=discount"
					+"&center="+""+"&order="+"hot"+"&centerType="+"1";
			    
			    callback.geturl(url);
		}
		
		// Stored after the switch, so the branches above read the parameters rather than these
		// fields.
		this.list1 = lis1;
		this.list2 = lis2;
		this.list3 = lis3;
		this.type = thistype;
		
		
		tv1 = (TextView)mthis.findViewById(R.id.newspinnertext1);
		// Titles longer than five characters are cut to their first four, except on SEAH, SURR and
		// NEARCOUPON screens; for example, a six-character area name shows its first four
		// characters.
		if(title_1.length()>5){
			if(thistype!=SEAH && thistype!=SURR && thistype !=NEARCOUPON){
				title_1 = title_1.substring(0, 4);
			}
		}
		tv1.setText(title_1);
		tv2 = (TextView)mthis.findViewById(R.id.newspinnertext2);
		if(tv2!=null){
		  tv2.setText(title_2);
		}
		if((mthis.findViewById(R.id.newspinnertext3)!=null)){
			tv3 = (TextView)mthis.findViewById(R.id.newspinnertext3);
			tv3.setText(title_3);
		}
		basell = (LinearLayout)mthis.findViewById(R.id.newtitlebar);
		
		rl_1 =(RelativeLayout)mthis.findViewById(R.id.newleftspinner);
		// The listeners read list1, list2, list3 and saveDistance at click time, so they see the
		// current field values.
		rl_1.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view){
				getDialogOne(list1,saveDistance);
			}
		});
		rl_2 = (RelativeLayout)mthis.findViewById(R.id.newcenterspinner);
		if(rl_2!=null){	
		    rl_2.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view){
				getDialogTwo(list2);
			}
		});
		}
		
		// SEAH hides the center slot, so its keyword from lis2 cannot be changed there; rl_2 must
		// exist on this screen.
		if(thistype ==SEAH){
			rl_2.setVisibility(View.GONE);
		}
		
		if(mthis.findViewById(R.id.newrightspinner)!=null){
			rl_3 = (RelativeLayout)mthis.findViewById(R.id.newrightspinner);
			rl_3.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view){
				getDialogThree(list3);
			 }   
		    });	
		}		
	}
	
	/**
	 * Opens the center (category) dialog preselected at saveType. The try covers only building the
	 * rows and showing the dialog; the click handler runs after this method has returned, so its
	 * exceptions fall outside this try, except in the SURR case, which has its own.
	 */
	protected void getDialogTwo(ArrayList list) {
		final String[] head1;
		try{
		 // Coupon screens pass maps, and their "title" entries become rows, with "全部商区" shown as
		 // "全部频道".
		 if(type==COUP || type == NEARCOUPON){
		   head1 = new String[list.size()];
		   for(int i=0;i<list.size();i++){
			   HashMap map = (HashMap)list.get(i);
			   String temptitle =  map.get("title").toString();
			   if("全部商区".equals(temptitle)){
				   head1[i] = "全部频道";
			   }else{
			     head1[i] = map.get("title").toString();
			   }
		   }
		}else{
		   // Other screens pass strings, and a first row of the form "A,B" is shown as "A".
		   head1 = (String[]) list.toArray(new String[list.size()]);
		   head1[0] =  head1[0].split(",")[0];
		}
		// Common pattern below: a null, empty or one-entry sub-list applies the top-level choice
		// at once. Otherwise a second dialog opens whose row 0 keeps the top-level keyword and
		// whose other rows replace it with that sub-category, and then toComposeUrl runs.
		final String[] ss = head1;
		new AlertDialog.Builder(mActivity).setSingleChoiceItems(head1, saveType, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				saveType = which;
				switch(type){
				   case NEAR:
					   final ArrayList listnear = DateConfigure.getNearPoiTypeNameForTwo(DdUtil.getLocationCityId(mActivity)+"", ss[which], mActivity);
					   String[] headnear ;
					   if(listnear == null){
						   headnear = null;
					   }else{
						   headnear = (String[])listnear.toArray(new String[listnear.size()]);
					   }
					   if(headnear != null){
						   headnear[0] = headnear[0].split(",")[0];
						   keyname2 = ss[which];
						   tv2.setText(keyname2);
					   }
					   dialog.dismiss();
					   
					   // With no sub-list, a choice containing "附近优惠券" only sets keyname2; neither
					   // the label nor the URL is updated.
					   if(listnear == null){
						   if(ss[which].contains("附近优惠券")){
							   keyname2 = "附近优惠券";
						   }else{
						      keyname2 = ss[which];
						      tv2.setText(keyname2);
						      toComposeUrl();
						   }
					   }else{
						   final String[] ss1 = headnear;
						   new AlertDialog.Builder(mActivity).setSingleChoiceItems(headnear, 0, new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									if(which ==0){
										tv2.setText(keyname2);
									}else{
										keyname2 = ss1[which].toString();
									  tv2.setText(keyname2);
									}
									dialog.dismiss();
									toComposeUrl();
								}
							   }).show();
									// Runs right after the second dialog is shown and before the
									// user picks, so the tip shows the top-level keyword and the
									// current centerType.
									DdUtil.showTip(mActivity, keyname2+":"+centerType);
								}
						
				   
				   
				   break;
				case LIFE:
					//判断是否为酒店，加油站
					if("酒店".equals(ss[which])){
						isHotel = true;
					}else{
						isHotel = false;
					}
					// Picking the gas station in city "21" switches the right slot to the filter
					// label so getDialogThree opens the oil menu. Any other choice restores the
					// popularity label if the filter label was showing, so getSort gives "1"
					// again. tv3 must exist on LIFE screens.
					if("加油站".equals(ss[which]) && "21".equals(DdUtil.getCurrentCityId(mActivity))){
						keyname2 = "加油站";
						tv2.setText(keyname2);
						isGasStation = true;
						keyname3 = "筛选";
						tv3.setText(keyname3);
					}else{
						isGasStation = false;
						if("筛选".equals(keyname3)){
							keyname3 = "按人气排行";
						}
						tv3.setText(keyname3);
					}
					
					final ArrayList listlife = DateConfigure.getPoiTypeNameForTwo(DdUtil.getCurrentCityId(mActivity)+"", ss[which], "5", mActivity);
					if(listlife == null){
						keyname2 = ss[which];
						tv2.setText(keyname2);
						dialog.dismiss();
						toComposeUrl();
					}else{
					   String[] headlife = (String[])listlife.toArray(new String[listlife.size()]);
					   if(headlife != null){
						   headlife[0] = headlife[0].split(",")[0];
					   }
					   dialog.dismiss();
					   // A one-entry sub-list applies the top-level category directly.
					   if(listlife.size()==1){
						   keyname2 = ss[which];
						   tv2.setText(keyname2);
						   toComposeUrl();
					   }else{   
					      keyname2 = ss[which];
					      tv2.setText(keyname2);
					      final String[] headlife1 = headlife;
					      new AlertDialog.Builder(mActivity).setSingleChoiceItems(headlife, 0, new android.content.DialogInterface.OnClickListener() {
						    public void onClick(DialogInterface dialog, int which) {;
							    if(which ==0){
								   tv2.setText(keyname2);
							    }else{
								    keyname2 = headlife1[which].toString();
								    tv2.setText(keyname2);
							    }
							    dialog.dismiss();
							    toComposeUrl();
						    }
						   }).show();
					    }
				   }
					break;
				case COUP:
					ArrayList listcoup = DateConfigure.getCouponDateFowType(mActivity, DdUtil.getCurrentCityId(mActivity), ss[which]); 
					
					String[] headcoup;
					
					headcoup = (String[])listcoup.toArray(new String[listcoup.size()]);
					dialog.dismiss();
					// An empty sub-list sets keyname2 to "全部", which toComposeUrl strips, so the
					// coupon URL gets an empty keyname.
					if(listcoup.size()==0){
						keyname2 = "全部";
						tv2.setText("全部频道");
						toComposeUrl();
					}else{
						keyname2 = ss[which];
						tv2.setText(keyname2);
						headcoup[0] = headcoup[0].split(",")[0];
						final String[] headcoup1 = headcoup;
						new AlertDialog.Builder(mActivity).setSingleChoiceItems(headcoup, 0, new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {;
								if(which ==0){
									tv2.setText(keyname2);
								}else{
									keyname2 = headcoup1[which].toString();
									tv2.setText(keyname2);
								}
									dialog.dismiss();
									toComposeUrl();
							}
					   }).show();
					 }
					break;
				case DISN:
					keyname2 = ss[which];
					tv2.setText(keyname2);
					dialog.dismiss();
					toComposeUrl();
					break;
				case SURR:		
						try{
							keyname2 = ss[which];
							// The gas station counts only when SURR's map id is "21"; toComposeUrl
							// then switches to the gas service with empty filters.
							if("加油站".equals(ss[which])  && "21".equals(mapid)){
							 	   keyname2 = "加油站";
							 	   tv2.setText(keyname2);
							 	   isGasStation = true; 
							 	   
							    }else{
							 	   isGasStation = false;
							    }
							
							
					 	   final ArrayList listlife2 = DateConfigure.getPoiTypeNameForTwo(mapid+"", ss[which], "5", mActivity);
								if(listlife2 != null){
									String[] headlife2 = (String[])listlife2.toArray(new String[listlife2.size()]);
									if(headlife2 != null){
										// An empty array clears the keyword and shows "全部频道"; the
										// break leaves the switch.
										if(headlife2.length<=0){
											dialog.dismiss();
											keyname2 = "";
											tv2.setText("全部频道");
											toComposeUrl();
											break;
										}
										headlife2[0] = headlife2[0].split(",")[0];
									}
									
									dialog.dismiss();
									// With one entry, keyname2 already holds the top-level choice
									// set at the top of this case.
									if(listlife2.size()==1){
										
									  tv2.setText(keyname2);
									  toComposeUrl();
									}else{
									   keyname2 = ss[which];
									   final String[] headlife3 = headlife2;
									   new AlertDialog.Builder(mActivity).setSingleChoiceItems(headlife2, 0, new android.content.DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {;
											if(which ==0){
												tv2.setText(keyname2);
											}else{
												keyname2 = headlife3[which].toString();
												tv2.setText(keyname2);
											}
											dialog.dismiss();
											toComposeUrl();
										}
									   }).show();
									}
								}else{
									// With no sub-list, the top-level choice set at the top of
									// this case is applied.
									tv2.setText(keyname2);
									dialog.dismiss();
									toComposeUrl();
								}
						}catch (Exception e) {
							e.printStackTrace();
						}
					
					break;
				case NEARCOUPON:
					
					String map;
					// The category lookup uses the same city the URL uses: Preferences.MYCITYID
					// for a point given in list4, otherwise the device's location city.
					if(isFinal){
						map = Preferences.MYCITYID;
					}else{
						map = DdUtil.getLocationCityId(mActivity);
					}
					
					final ArrayList listnearcoup= DateConfigure.getCouponDateFowType(mActivity,map, ss[which]);
					String[] headnearcoup;
					
					headnearcoup = (String[])listnearcoup.toArray(new String[listnearcoup.size()]);
					dialog.dismiss();
					
					// With no sub-categories, row 0 sends an empty keyname while its label still
					// shows, and the other rows use their label as the keyname.
					if(listnearcoup.size()==0){
						if(which == 0){
							keyname2 = "";
						}else{
							keyname2 = ss[which];
						}
						tv2.setText(ss[which]);
						toComposeUrl();
					}else{
						keyname2 = ss[which];
						tv2.setText(keyname2);
						
						headnearcoup[0] = headnearcoup[0].split(",")[0];
						
						final String[] headnearcoup1 = headnearcoup;
						new AlertDialog.Builder(mActivity).setSingleChoiceItems(headnearcoup, 0, new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {;
								if(which ==0){
									tv2.setText(keyname2);
								}else{
									keyname2 = headnearcoup1[which].toString();
									tv2.setText(keyname2);
								}
									dialog.dismiss();
									toComposeUrl();
							}
					   }).show();
					}
					
					break;

				default:
					break;
				}
			}
		}).show();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Opens the left (distance or area) dialog preselected at position, which is saveDistance at
	 * click time. Distance-style screens store the label directly for toComposeUrl to map to
	 * meters; area-style screens fetch the chosen district's areas through DateConfigure.getArea
	 * and may open a second dialog.
	 */
	protected void getDialogOne(ArrayList list,int position) {
		final String[] head1 = (String[]) list.toArray(new String[list.size()]);
	
		new AlertDialog.Builder(mActivity).setSingleChoiceItems(head1, position, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				saveDistance = which;
				switch(type){
				case NEAR:
					keyname1 = head1[which];
					tv1.setText(keyname1);
					dialog.dismiss();
					toComposeUrl();
					
					break;
				case LIFE:
					// Second-level rows are the "showName" values. A one-entry list applies the
					// district itself with centerType "1"; otherwise row 0 keeps the district
					// ("1") and any other row picks that area ("2").
					ArrayList listlife = DateConfigure.getArea(DdUtil.getCurrentCityId(mActivity), head1[which], mActivity);
					String[] headlife = new String[listlife.size()] ;
					for(int i=0;i<listlife.size();i++){
						headlife[i] = ((HashMap)listlife.get(i)).get("showName").toString();
					}
					centerType = "1";
					dialog.dismiss();
					if(listlife.size()==1){   
						keyname1 = head1[which];
						// The label shows at most five characters; for example, a seven-character
						// name shows its first five, while keyname1 keeps the full name for the
						// URL.
						if(keyname1.length()>5){
							tv1.setText(keyname1.substring(0,5));
						}else{
							tv1.setText(keyname1);
						}
						toComposeUrl();
					
					}else{
					    keyname1 = head1[which];
					    if(keyname1.length()>5){
						    keyname1.substring(0,5);
					    }
					    final String[] headlife1 = headlife;
						new AlertDialog.Builder(mActivity).setSingleChoiceItems(headlife, 0, new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {;
								if(which ==0){
									if(keyname1.length()>5){
										tv1.setText(keyname1.substring(0,5));
									}else{
									    tv1.setText(keyname1);
									}
									centerType = "1";
								}else{
									keyname1 = headlife1[which].toString();
									if(keyname1.length()>5){
										tv1.setText(keyname1.substring(0,5));
									}else{
									     tv1.setText(keyname1);
									}
									centerType = "2";
								}
								dialog.dismiss();
								toComposeUrl();
							}
					}).show();
				}
					break;
				case COUP:
					ArrayList listcoup = DateConfigure.getArea(DdUtil.getCurrentCityId(mActivity), head1[which], mActivity);
					String[] headcoup = new String[listcoup.size()] ;
					for(int i=0;i<listcoup.size();i++){
						headcoup[i] = ((HashMap)listcoup.get(i)).get("showName").toString();
					}
					centerType = "1";
					dialog.dismiss();
					// With a one-entry list, COUP clears keyname1, so the URL has an empty center
					// while the label still shows the district.
					if(listcoup.size()==1){   
						keyname1 = "";
						tv1.setText(head1[which]);
						toComposeUrl();
					}else{
					    keyname1 = head1[which];
					    final String[] headcoup1 = headcoup;
						new AlertDialog.Builder(mActivity).setSingleChoiceItems(headcoup, 0, new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {;
								if(which ==0){
									 tv1.setText(keyname1);
									centerType = "1";
								}else{
									keyname1 = headcoup1[which].toString();
									tv1.setText(keyname1);
									centerType = "2";
								}
								dialog.dismiss();
								toComposeUrl();
							}
					}).show();
				}
					break;
				case DISN:
					ArrayList listdisn= DateConfigure.getArea(DdUtil.getCurrentCityId(mActivity), head1[which], mActivity);
					String[] headdisn = new String[listdisn.size()] ;
					for(int i=0;i<listdisn.size();i++){
						headdisn[i] = ((HashMap)listdisn.get(i)).get("showName").toString();
					}
					centerType = "1";
					dialog.dismiss();
					if(listdisn.size()==1){
						keyname1 = head1[which];
						tv1.setText(keyname1);
						toComposeUrl();
					}else{
						keyname1 = head1[which];
						final String[] headdisn1=headdisn;
						new AlertDialog.Builder(mActivity).setSingleChoiceItems(headdisn, 0, new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {;
								if(which ==0){
									tv1.setText(keyname1);
									centerType = "1";
								}else{
									keyname1 = headdisn1[which].toString();
									tv1.setText(keyname1);
									centerType = "2";
								}
								dialog.dismiss();
								toComposeUrl();
							}
					}).show();
					}
					break;		
				case SEAH:
					// Nearby mode treats the row as a distance label, which toComposeUrl maps to
					// meters.
					if(isNear){   // 附近搜索
						   keyname1 = head1[which];
						   tv1.setText(keyname1);
						   dialog.dismiss();
						   toComposeUrl();
					   }else{
						   ArrayList searlife = DateConfigure.getArea(DdUtil.getCurrentCityId(mActivity), head1[which], mActivity);
							String[] searheadlife = new String[searlife.size()] ;
							for(int i=0;i<searlife.size();i++){
								searheadlife[i] = ((HashMap)searlife.get(i)).get("showName").toString();
							}
							centerType = "1";
							dialog.dismiss();
							if(searlife.size()==1){
								keyname1 = head1[which];
								tv1.setText(keyname1);
								toComposeUrl();
							}else{
								keyname1 = head1[which];
								final String[] searheadlife1 = searheadlife;
								 new AlertDialog.Builder(mActivity).setSingleChoiceItems(searheadlife, 0, new android.content.DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {;
										if(which ==0){
											tv1.setText(keyname1);
											centerType = "1";
										}else{
											keyname1 = searheadlife1[which].toString();
											tv1.setText(keyname1);
											centerType = "2";
										}
										dialog.dismiss();
										toComposeUrl();
									}
							}).show();
							}}
					   break;
				case SURR:
						// SURR's labels map to 500, 1000 or 2000 meters in toComposeUrl, and any
						// other label maps to 3000.
						keyname1 = head1[which];
						tv1.setText(keyname1);
						dialog.dismiss();
						toComposeUrl();
					   break;
				case NEARCOUPON:
						// NEARCOUPON labels map to 500, 1000, 2000 or 3000 meters, and any other
						// label maps to 5000.
						keyname1 = head1[which];
						tv1.setText(keyname1);
						dialog.dismiss();
						toComposeUrl();
					   break;
				case MYACTIVE:
					// Same district-then-area flow as LIFE, keyed on the current city.
					ArrayList listlife2 = DateConfigure.getArea(DdUtil.getCurrentCityId(mActivity), head1[which], mActivity);
					String[] headlife2 = new String[listlife2.size()] ;
						for(int i=0;i<listlife2.size();i++){
							headlife2[i] = ((HashMap)listlife2.get(i)).get("showName").toString();
						}
					centerType = "1";
					dialog.dismiss();
					if(listlife2.size()==1){   
						keyname1 = head1[which];
						if(keyname1.length()>5){
							keyname1.substring(0,5);
						}
						tv1.setText(keyname1);
						toComposeUrl();
					}else{
					    keyname1 = head1[which];
					    if(keyname1.length()>5){
						    keyname1.substring(0,5);
					    }
					    final String[] headlife5 = headlife2;
					    new AlertDialog.Builder(mActivity).setSingleChoiceItems(headlife2, 0, new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {;
							if(which ==0){
								if(keyname1.length()>5){
									tv1.setText(keyname1.substring(0,5));
								}else{
								    tv1.setText(keyname1);
								}
								centerType = "1";
							}else{
								keyname1 = headlife5[which].toString();
								if(keyname1.length()>5){
									tv1.setText(keyname1.substring(0,5));
								}else{
								     tv1.setText(keyname1);
								}
								centerType = "2";
							}
							dialog.dismiss();
							toComposeUrl();
						}
					   }).show();
					}
					
				default:
					break;
				}
			}
		}).show();
	}
	/**排序条件选择，加油站时为筛选菜单*/
	protected void getDialogThree(ArrayList list) {
		
		// The oil menu is used only while the gas flag is set and the current city is "21". Its
		// callback returns four strings that are stored in gasList in brandName, oilType, matFac,
		// payMode order; it then hides the no-data tip and rebuilds the URL.
		if(isGasStation && "21".equals(DdUtil.getCurrentCityId(mActivity))){
			DDService.showOilMenu(mActivity,new ICallBack() {
			public void OnCallBack(ArrayList<String> ps) {
			    gasList = ps;
			    keyname3 = "筛选";
				tv3.setText(keyname3);
				if(mActivity.findViewById(R.id.tip_nodata)!=null){
					(mActivity.findViewById(R.id.tip_nodata)).setVisibility(View.GONE);
				}
				toComposeUrl();
			}});
		}else{
			
		// Otherwise a sort dialog opens preselected at saveHot; the chosen label becomes keyname3,
		// and the getSort family turns it into an order code.
		final String[] head1 = (String[]) list.toArray(new String[list.size()]);
		new AlertDialog.Builder(mActivity).setSingleChoiceItems(head1, saveHot, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				saveHot = which;
				String head;
				switch(type){
				case NEAR:
					
					// NEAR updates keyname3 without changing the right label.
					keyname3 = head1[which];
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
				case NEARCOUPON:
					keyname3 = head1[which];
					tv3.setText(keyname3);
					dialog.dismiss();
					toComposeUrl();
					break;
				case MYACTIVE:
					// MYACTIVE's right menu sets the keyword instead of the sort label: row 0 of
					// the form "A,B" uses B, and any other row uses its whole text.
					head = head1[which];
					if(which==0){
						if(head.split(",").length>1){
							keyname2 = head.split(",")[1];
						}else{
							keyname2 = head;
						}
					}else{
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
	/**筛选条件组合 在选择条件时组合搜索条件,并接入接口*/
	private void toComposeUrl() {
		// Rebuilds the query from the keyname fields, centerType, the flags and the coordinate
		// source chosen at construction; each handled type ends by passing url to callback.geturl.
		switch (type) {
		case NEAR:
			// Example: "附近3000米" gives scope=3000. Coordinates and location city are read again on
			// each rebuild.
			String realDistance = "";
			// Maps the distance label to meters. Any other label, such as "全城", gives 5000.
			if(keyname1.equals("附近1000米")){
				realDistance = "1000";
			}else if(keyname1.equals("附近2000米")){
				realDistance = "2000";
			}else if(keyname1.equals("附近3000米")){
				realDistance = "3000";
			}else{
				realDistance = "5000";
			}
			
			url = nearsearch + "?keyname="+keyname2+"&g_mapid="+DdUtil.getLocationCityId(mActivity)+
			"&y="+DdUtil.getXy(mActivity)[1] +"&x="+DdUtil.getXy(mActivity)[0]+
			"&scope="+realDistance+"&order="+getSort();
			
			callback.geturl(url);
			 break;
		case LIFE:
			// Hotel takes precedence over the gas check, so a LIFE URL is never a gas URL while
			// isHotel is set; the gas URL uses a fixed order of 99.
			if(isHotel){
				url = lifesearch+"?g_mapid="+DdUtil.getCurrentCityId(mActivity)+"&keyname="+keyname2
				+"&center="+keyname1+"&order="+getSort()+"&centerType="+centerType+"&searchHotel=yes";
			}else
			 if(isGasStation && "21".equals(DdUtil.getCurrentCityId(mActivity))){
			   url = UrlUtil.getServiceUrl(mActivity,R.string.gasurl)+"?g_mapid="+DdUtil.getCurrentCityId(mActivity)
				+"&center="+keyname1+"&brandName="+gasList.get(0)+"&oilType="+gasList.get(1)
				+"&matFac="+gasList.get(2)+"&payMode="+gasList.get(3 )+"&order="+"99"+"&centerType="+centerType;
			}else{
				url = lifesearch+"?g_mapid="+DdUtil.getCurrentCityId(mActivity)+"&keyname="+keyname2
				+"&center="+keyname1+"&order="+getSort()+"&centerType="+centerType;
			}
			callback.geturl(url);
			break;		
		case COUP:
			
			StringBuffer myUrl = new StringBuffer();
			myUrl.append("?x=").append(xy[0]);
			myUrl.append("&y=").append(xy[1]);
			myUrl.append("&searchtype=coupon");
			myUrl.append("&center=").append(keyname1); 
			myUrl.append("&g_mapid=").append(DdUtil.getCurrentCityId(mActivity));
			// Every occurrence of "全部" is removed, so the "全部" set for an empty coupon sub-list
			// becomes an empty keyname.
			myUrl.append("&keyname=").append(keyname2.replaceAll("全部", ""));
			myUrl.append("&order=").append(getSortCoup());
			myUrl.append("&centerType=").append(centerType);
			
			url =  coupsearch+myUrl.toString();
			
			callback.geturl(url);
			break;
		case DISN:
			
			// The discount query carries center, centerType and the order from getSortDisct, with
			// coordinates from the copy read at construction.
			url = coupsearch + "?g_mapid="+DdUtil.getCurrentCityId(mActivity)+
				    "&x="+xy[0]+"&y="+xy[1]+"&searchtype=discount"
				    +"&center="+keyname1+"&order="+getSortDisct()+"&centerType="+centerType;
			    
			    callback.geturl(url);
			break;	
		case SEAH:
			if(!isNear){
			 
			 // Only SEAH encodes the keyword with Uri.encode; the other types insert keyname2 as
			 // it is.
			 url = lifesearch+"?g_mapid="+DdUtil.getCurrentCityId(mActivity)+"&keyname="+Uri.encode(keyname2)
				+"&center="+keyname1+"&order="+getSort()+"&centerType="+centerType;
			}else{
				// Same label-to-meter mapping as NEAR.
				String realDistance2 = "";
				if(keyname1.equals("附近1000米")){
					realDistance2 = "1000";
				}else if(keyname1.equals("附近2000米")){
					realDistance2 = "2000";
				}else if(keyname1.equals("附近3000米")){
					realDistance2 = "3000";
				}else{
					realDistance2 = "5000";
				}
				
				url = nearsearch + "?keyname="+Uri.encode(keyname2)+"&g_mapid="+DdUtil.getLocationCityId(mActivity)+
				"&y="+DdUtil.getXy(mActivity)[1] +"&x="+DdUtil.getXy(mActivity)[0]+
				"&scope="+realDistance2+"&order="+getSort();
				
				
			}
			 callback.geturl(url);
		    break;
		case NEARCOUPON:
			String realCouponDistance = "";
			// Adds the 500 label used when list4 supplied a point; order stays "distance" whatever
			// keyname3 holds.
			if(keyname1.equals("附近1000米")){
				realCouponDistance = "1000";
			}else if(keyname1.equals("附近500米")){
				realCouponDistance = "500";
			}else if(keyname1.equals("附近2000米")){
				realCouponDistance = "2000";
			}else if(keyname1.equals("附近3000米")){
				realCouponDistance = "3000";
			}else{
				realCouponDistance = "5000";
			}
			
			StringBuffer nearcouponUrl = new StringBuffer();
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
			nearcouponUrl.append("&keyname=").append(keyname2);
			nearcouponUrl.append("&order=").append("distance");
			 
			url =  coupsearch+nearcouponUrl;
			
			callback.geturl(url);
			break;
		case SURR:
			String surrDistance = "";
			// Example: "周边1000米" gives 1000, and any unmatched label gives 3000.
			if(keyname1.equals("周边500米")){
				surrDistance = "500";
			}else if(keyname1.equals("周边1000米")){
				surrDistance = "1000";
			}else if(keyname1.equals("周边2000米")){
				surrDistance = "2000";
			}else{
				surrDistance = "3000";
			}
			// SURR's gas query sends only the scope and list4's coordinates, with all four oil
			// filters empty and no map id.
			if(isGasStation){  
				url = UrlUtil.getServiceUrl(mActivity,R.string.gasurl)+"?scope="+surrDistance+
				"&y="+list4.get(1).toString() +"&x="+list4.get(0).toString()+
				"&brandName=&oilType=&matFac=&payMode=";
			}else{
			    url = nearsearch + "?keyname="+keyname2+"&g_mapid="+list4.get(2).toString()+
			    "&y="+list4.get(1).toString() +"&x="+list4.get(0).toString()+
				"&scope="+surrDistance+"&order="+"99";
			}
			
			callback.geturl(url);
			break;
		case MYACTIVE:
		// MYACTIVE always adds searchHotel=yes.
		url = lifesearch+"?g_mapid="+DdUtil.getCurrentCityId(mActivity)+"&keyname="+keyname2
		+"&center="+keyname1+"&order="+getSort()+"&centerType="+centerType+"&searchHotel=yes";
		callback.geturl(url);
		break;
		default:
			break;
		}

	}
	/**
	 * Maps the discount sort label to an order code: "本周热门" to hot, "最新折扣" to new and "按折扣率" to
	 * discount, and any other label gives an empty string. The checks are independent, but the
	 * labels differ, so at most one matches.
	 */
	private String getSortDisct(){
		String temp = "";
		if(keyname3.equals("本周热门")){
			temp = "hot";
		}
		if(keyname3.equals("最新折扣")){
			temp = "new";
		}
		if(keyname3.equals("按折扣率")){
			temp = "discount";
		}
		return temp;
	}
	/**
	 * Accepts both the 排序 and 排行 spellings for popularity and time, so the constructor's COUP
	 * label "按人气排序" gives "hot"; distance matches only the 排序 form, and an unmatched label gives
	 * "".
	 */
	private String getSortCoup(){
		String temp = "";
		if(keyname3.equals("按人气排序") || keyname3.equals("按人气排行")){
			temp = "hot";
		}
		if(keyname3.equals("按时间排序") || keyname3.equals("按时间排行")){
			temp = "new";
		}
		if(keyname3.equals("按距离排序")){
			temp = "distance";
		}
		return temp;
	}
	
	/**
	 * Example: "按距离排行" gives "99", the same code the fixed NEAR and SURR URLs use, while "本周热门" or
	 * "筛选" match nothing and give "".
	 */
	private String getSort(){
		String temp = "";
		if(keyname3.equals("按人气排行")){
			temp = "1";
		}
		if(keyname3.equals("按优惠排行")){
			temp = "2";
		}
		if(keyname3.equals("按距离排行")){
			temp = "99";
		}
		return temp;
	}

	/**
	 * Satisfies MyUrlCallBack; the argument is not read, and the static url is assigned to itself,
	 * so it keeps the last URL composed by this class.
	 */
	public void geturl(String myurl) {
		url = myheadshaixuan.url;
		return;
	}

}
