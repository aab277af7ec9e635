/*
 * Shows the step-by-step detail of one chosen route, either a transit plan or a taxi/driving
 * route, from JSON passed in the launching Intent. onCreate reads the Intent extras and hides
 * panels based on city and config. It parses the JSON with getLinList or getCarList into row maps
 * in mData, fills the summary text views, and hands the rows to the MuliItemList. The nearby-shop,
 * coupon and station/parking buttons launch other screens with gpsX/gpsY. Tapping a row starts a
 * LoadMapAsyncTask for that row's name and coordinates.
 */
package com.taldario.ddlife.activity.route;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.Preferences;
import com.taldario.ddlife.activity.FinalCarParking;
import com.taldario.ddlife.activity.NearCouponActivity;
import com.taldario.ddlife.activity.NearPoiActivity;
import com.taldario.ddlife.activity.near.NearStationActivity;
import com.taldario.ddlife.dateconfig.DateConfigure;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.framework.activity.TaldarioActivity;
import com.taldario.framework.controls.MuliItemList;
import com.taldario.framework.controls.OnMuliItemClickListener;
import com.taldario.framework.map.LoadMapAsyncTask;
import com.taldario.framework.util.DdUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

public class RouteSearchDetailAct extends TaldarioActivity{
	/**
	 * Static fields are overwritten by every onCreate, so they always hold the most recently
	 * opened route; getCarList reads them while building rows.
	 */
	public static String lineTitleStr; //线路名称 起点-》终点
	public static String mStart; //公交 出发地等
	public static String mStop; //公交 目的地等
	Button btnOrder; //叫车
	
	String gpsX;
	String gpsY;
	/**
	 * Read from the "mytype" extra and defaults to 3 when the extra is absent; only the value 2
	 * selects the taxi layout below.
	 */
	int lineType; //2. 打车 3. 公交
	private Activity mActivity;
	private MuliItemList mList;
	private ArrayList mData;
	private SimpleAdapter adapter;
	private int mapId;
	/**
	 * Starts at 13 and is raised to 15 only when a driving route is parsed.
	 */
	private int mZoom=13;
	private ArrayList fixlist;
	RelativeLayout  rlhis; //搜过的
	private LinearLayout ll1; //超过的容器
	private RelativeLayout rlshanghu;
	private RelativeLayout rlyouhui;
	private RelativeLayout rlchezhan;
	TextView tvchezhan;
	/**
	 * Set from the "isFav" extra; when true the history panel is hidden even in city "21".
	 */
	boolean isFav = false; //是收藏记录跳转过来的
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity=this;
		fixlist = new ArrayList();
		fixlist.add(0);fixlist.add(1);fixlist.add(2);
		 setContentView(R.layout.route_search_detail);
			rlhis = (RelativeLayout) findViewById(R.id.rlhis);
			ll1 = (LinearLayout) findViewById(R.id.ll1);
			
			if(!DdUtil.getCurrentCityId(mthis).equals("21")) {	
				rlhis.setVisibility(View.GONE);
				ll1.setVisibility(View.GONE);
			}
			 isFav = getIntent().getBooleanExtra("isFav", false);
		 if (isFav || !DdUtil.getLocationCityId(mthis).equals("21")) {
				rlhis.setVisibility(View.GONE);
			}
		 btnOrder = (Button) findViewById(R.id.btnOrder); 
		HashMap<String, Object> busLineCfg = DateConfigure.getBusLineCfg(mthis,DdUtil.getCurrentCityId(mthis));	
		try {			
			HashMap<String, Object> busCfg = busLineCfg;
			// The order button is hidden when the current city's config has no "taxi" key or it is
			// false. A null config or a non-Boolean value throws inside the try, and the exception
			// is only printed.
			if(busCfg.get("taxi") == null ? true : !((Boolean) busCfg.get("taxi"))) {
				btnOrder.setVisibility(View.GONE);
			}
		} catch (Exception e1) {			
			e1.printStackTrace();
		}
		 rlchezhan = (RelativeLayout) findViewById(R.id.rlchezhan);
		 rlyouhui = (RelativeLayout) findViewById(R.id.rlyouhui);
		 rlshanghu = (RelativeLayout) findViewById(R.id.rlshanghu);
		 tvchezhan = (TextView) findViewById(R.id.tvchezhan);

		mList = (MuliItemList) findViewById(R.id.mulilist1);
		mList.setType(2);
		mapId=Integer.parseInt(DdUtil.getCurrentCityId(mthis));
		mData = new ArrayList();
		
		String jsonStr=this.getIntent().getStringExtra("json");
		String type=this.getIntent().getStringExtra("type");
		lineType=this.getIntent().getIntExtra("mytype", 3);
		mStart =this.getIntent().getStringExtra("start");
		mStop = this.getIntent().getStringExtra("stop");
		lineTitleStr=this.getIntent().getStringExtra("lineTitle");
		this.getIntent().getIntExtra("reflash", 1); //线路由什么跳转过来的	
		int lineIndex = this.getIntent().getIntExtra("line", 0);
		this.getIntent().getIntExtra("pageCount", 1);
		this.getIntent().getBooleanExtra("isDB", false);				
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(
				  Context.LAYOUT_INFLATER_SERVICE);
				inflater.inflate(R.layout.route_search_footer, null);
				
		// The shop and coupon screens receive gpsY under "gpx" and gpsX under "gpy". The station
		// and parking screens get them in the other order. Both values stay null on the transit
		// branch, where they are never assigned.
		rlshanghu.setOnClickListener(new View.OnClickListener(){

			public void onClick(View arg0) {				
			Intent intent= new Intent(mthis, NearPoiActivity.class);
			intent.putExtra("gpx", gpsY);
			intent.putExtra("gpy", gpsX);
			intent.putExtra("isFinal", true);
	        startActivity(intent);
			}
			
		});
		rlyouhui.setOnClickListener(new View.OnClickListener(){

			public void onClick(View arg0) {		
				Intent intent= new Intent(mthis, NearCouponActivity.class);
				intent.putExtra("gpx", gpsY);
				intent.putExtra("gpy", gpsX);
				intent.putExtra("isFinal", true);
		        startActivity(intent);
			}
			
		});

		TextView tv1= (TextView) findViewById(R.id.tv1);
		TextView tv2= (TextView) findViewById(R.id.tv2);
		TextView tv3= (TextView) findViewById(R.id.tv3);
		if (lineType==2) { //打车 2
			tvchezhan.setText("车站");
			rlchezhan.setOnClickListener(new View.OnClickListener(){

				public void onClick(View v) {			
					  Intent intent= new Intent(mthis, NearStationActivity.class);
					  intent.putExtra("gpx", gpsX);
					  intent.putExtra("gpy", gpsY);
					  intent.putExtra("isFinal", true);
				      startActivity(intent);
				}
			
			});
			btnOrder.setOnClickListener( new View.OnClickListener(){

				public void onClick(View v) {			
				 Intent intent = new Intent(mthis, RouteTaxiPhoneAct.class);
				 startActivity(intent);
					
				}
				
			});
		} else {
			tvchezhan.setText("停车场");
			rlchezhan.setOnClickListener(new View.OnClickListener(){

				public void onClick(View v) {					
					Intent intent= new Intent(mthis, FinalCarParking.class);
					intent.putExtra("gpx", gpsX);
					intent.putExtra("gpy", gpsY);
			        startActivity(intent);
				}
			
			});	
		  tv2.setVisibility(View.GONE);
		  tv3.setVisibility(View.GONE);
		  btnOrder.setVisibility(View.GONE);
		}
		
		// "1" parses the JSON as a list of transit plans and shows the plan at index "line". Any
		// other value parses it as a single driving route. The index must be within the parsed
		// plans, or get throws.
		if (type.equals("1")) {
			HashMap<String,Object> line = (HashMap<String, Object>) getLinList(jsonStr).get(lineIndex);					
			ArrayList<HashMap> lineList = (ArrayList<HashMap>)line.get("lineList");
			for (int i = 0; i < lineList.size(); i++) {
				HashMap<String,Object> lineInfo = lineList.get(i);
				// Each step's icon comes from its text via showIcon, but step 0 is then
				// overwritten with the start-point icon. Each step must carry non-null lineName, x
				// and y, or toString throws.
				lineInfo.put("icon", showIcon(lineInfo.get("lineName").toString()));	
				      if (i == 0) {
							lineInfo.put("icon", R.drawable.icon_start_point);
					}
						lineInfo.put("lineName", lineInfo.get("lineName").toString());
						lineInfo.put("x", lineInfo.get("x").toString());
						lineInfo.put("y", lineInfo.get("y").toString());
						 // When no "lineTitle" extra was given, the title falls back to start and
						 // stop joined by "-->", for example "A-->B".
						 lineInfo.put("lineTitle", lineTitleStr == null ? mStart + "-->" + mStop : lineTitleStr);
						 mData.add(lineInfo);
				}			
			// Fare and description come from the plan map built by getLinList, where all three
			// were already turned into strings.
			tv1.setText("公交票价估算：约" +line.get("price_commom").toString()+"元");
			tv2.setText("持交通卡估算：约" +line.get("price_card").toString()+"元");
			String desc = line.get("desc").toString().trim().toString();
			tv3.setText(desc);
		} else {
			ArrayList<HashMap> lineList  = getCarList(jsonStr);
			mData.addAll(lineList);
			HashMap<String, Object> busCfg = DateConfigure.getBusLineCfg(mthis, Preferences.MYCITYID);				//公交配置
			String textprice ="";
			if (busCfg != null) { 
				
				ArrayList<HashMap> taxiCfg = (ArrayList<HashMap>)busCfg.get("taxi_price");       
				if (taxiCfg != null) {	
					for (HashMap rmap : taxiCfg) {
						String s = rmap.get("time") == null ? "" : rmap.get("time").toString();
				        textprice = textprice + s+" ";
					}
				}					
			}
			// The shop, coupon and station buttons use the last row's coordinates as the
			// destination point. Distance and price come from row 0, which works because
			// getCarList copies them into every row.
			gpsX = lineList.get(lineList.size()-1).get("gpsX").toString();
			gpsY = lineList.get(lineList.size()-1).get("gpsY").toString();
			tv1.setText("车程："+lineList.get(0).get("distance").toString()+"公里");
			tv2.setText(lineList.get(0).get("taxiPrice").toString());
				tv3.setText(textprice);
			mZoom = 15;
		}
		mList.addItem(mData );
	
		mList.setOnMuliItemClick(new OnMuliItemClickListener(){
			public void onMuliItemClick(RelativeLayout ll, int itemIdx) {				
				if(mData!=null){
					// A row is paired with the next row only when at least two rows follow it. In
					// a five-row list, indices 0–2 take this branch, and 3 and 4 take the else
					// branch, which treats the tapped row as the end and pairs it with the
					// previous one.
					if (itemIdx < mData.size()  && itemIdx + 2 < mData.size()) {
						try {
							HashMap tmpMap = (HashMap) mData.get(itemIdx);
					        String itemTitle1 = tmpMap.get("lineName").toString().trim(); //起点
					        String title1 = tmpMap.get("lineTitle").toString().trim(); //起点标题
					        if (itemIdx == 0) {
								// Row 0 is always labelled as the start, whatever its stored
								// lineTitle says.
								title1= "起点";
							}
					        String x1 = tmpMap.get("x").toString();
					        String y1 = tmpMap.get("y").toString();
					        String maps= x1+";"+y1+";"+title1+";"+itemTitle1+"@"; //第一个
					        HashMap nextMap = (HashMap)mData.get(itemIdx+1);
					        String itemTitle2 = nextMap.get("lineName").toString().trim(); //下一个
					        String title2 = nextMap.get("lineTitle").toString().trim(); //下一个标题
					        String x2 = nextMap.get("x").toString();
					        String y2 = nextMap.get("y").toString();	  
					        maps = maps +x2+";"+y2+";"+title2+";"+itemTitle2;			
						
					        String keyWord = tmpMap.get("lineName").toString().trim();
							String slat= tmpMap.get("x").toString();
							String slon= tmpMap.get("y").toString();						
							// The map task starts only when the row's name and both coordinates
							// are non-empty. It gets the city id, x, y and the city id again, and
							// the row name serves as the search keyword.
							if(keyWord.length()>0 && slat.length()>0 && slon.length()>0){
								LoadMapAsyncTask task = new LoadMapAsyncTask(mthis,false,keyWord);
								task.execute(Preferences.MYCITYID,slat, slon,Preferences.MYCITYID);
							}
						}catch(Exception e){
							e.printStackTrace();
						}	
					} else {
						// In a one-row list, tapping row 0 lands here. There get(-1) throws, and
						// the catch below only prints the exception.
						try {
							HashMap tmpMap = (HashMap) mData.get(itemIdx);
					        String itemTitle1 = tmpMap.get("lineName").toString().trim(); //终点
					        String title1 = "终点"; //终点标题
					        String x1 = tmpMap.get("x").toString();
					        String y1 = tmpMap.get("y").toString();
					        String maps= x1+";"+y1+";"+title1+";"+itemTitle1+"@"; //第一个
					        HashMap prevMap = (HashMap)mData.get(itemIdx-1);
					        String itemTitle2 = prevMap.get("lineName").toString().trim(); //上一个
					        String title2 = prevMap.get("lineTitle").toString().trim(); //上一个标题
					        String x2 = prevMap.get("x").toString();
					        String y2 = prevMap.get("y").toString();	  
					        maps = maps +x2+";"+y2+";"+title2+";"+itemTitle2;			
					        String keyWord = tmpMap.get("lineName").toString().trim();
							String slat= tmpMap.get("x").toString();
							String slon= tmpMap.get("y").toString();						
							if(keyWord.length()>0 && slat.length()>0 && slon.length()>0){
								LoadMapAsyncTask task = new LoadMapAsyncTask(mthis,false,keyWord);
								task.execute(Preferences.MYCITYID,slat, slon,Preferences.MYCITYID);
							}
						}catch(Exception e){
							e.printStackTrace();
						}	
					}
					
				}
			}			
		});
	}
/**
 * Turns the transit JSON into one map per plan and keeps each plan's step list as it is. A null or
 * empty result gives an empty list. Every plan must have transferLineName, desc, price_card and
 * price_commom, or the loop throws.
 */
private ArrayList getLinList(String jsonStr){
		
		ArrayList<Map<String,Object>> lineData = new ArrayList<Map<String,Object>>();
		CommonBeanResult<HashMap> rs = DdUtil.fromJson(jsonStr, new TypeReference<CommonBeanResult<HashMap>>(){});	
		if(rs != null && rs.getResultList().size() > 0) {
			for (HashMap<String,Object> list : rs.getResultList()) {
				ArrayList<HashMap> lineList = (ArrayList<HashMap>)list.get("lineList");
				ArrayList<String> transferLineName = (ArrayList<String>)list.get("transferLineName");
				StringBuffer lineName = new StringBuffer();
				// Joins the transfer line names with "-->", so ["A","B","C"] becomes "A-->B-->C";
				// an empty list gives "".
				for (int i = 0; i < transferLineName.size(); i++) {
					if (i > 0) {
						lineName.append("-->");
					}
					lineName.append(transferLineName.get(i));
				}
				HashMap<String,Object> map = new HashMap<String,Object>();
				map.put("transferLineName", lineName.toString());
				map.put("desc", list.get("desc").toString());
				map.put("price_card", list.get("price_card").toString());
				map.put("price_commom", list.get("price_commom").toString());
				map.put("lineList", lineList);
				lineData.add(map);						
			}
		}
		return lineData;
	}



/**
 * Picks a drawable id from keywords in the step text, and the first match wins. Text containing
 * both the subway keyword and a walking keyword gets the subway icon. Text that matches nothing
 * gets the bus icon.
 */
private int showIcon(String str) {
	int s=0;
	
	if (str.contains("地铁") ){
		s = R.drawable.icon_subway ;
	} else if( str.contains("下车")  || str.contains("步行") ) {
		s = R.drawable.icon_walkman;
	} else if (str.contains("左转")) {
		s = R.drawable.icon_turnleft;
	} else if (str.contains("右转")) {
		s = R.drawable.icon_turnright;
	} else if (str.contains("直行")) {
		s = R.drawable.icon_straight;
	} else if (str.contains("上高架")) {
		s = R.drawable.icon_uphighway;
	} else if (str.contains("下高架")) {
		s = R.drawable.icon_downhighway;
	} else{
		s = R.drawable.busicon;
	}	
	
	return s;	
}

/**
 * Builds one row per point of a driving route. The first and last points get no lineName or icon,
 * so with four points only indices 1 and 2 are named.
 */
private ArrayList<HashMap> getCarList(String jsonStr){
	
	ArrayList<HashMap> lineData = new ArrayList<HashMap>();
	CommonBeanResult<HashMap> rs = DdUtil.fromJson(jsonStr, new TypeReference<CommonBeanResult<HashMap>>(){});	
	if(rs != null && rs.getResultList().size() > 0) {
		for (int i = 0; i < rs.getResultList().size();i++) {
			HashMap list =   rs.getResultList().get(i);

				HashMap<String,Object> map = new HashMap<String,Object>();
				if (list.get("lineName") != null && i != 0 && i != (rs.getResultList().size() - 1)) {
					map.put("lineName", list.get("lineName").toString());
					map.put("icon", showIcon(list.get("lineName").toString()));	
				}
				// When a point has both "line" and "lineName", the "line" value replaces the one
				// set just above, and the icon is recomputed from it.
				if ( list.get("line")!= null && i != 0 && i != (rs.getResultList().size() - 1) ) {
					map.put("lineName", list.get("line").toString());
					map.put("icon", showIcon( list.get("line").toString()));	
				}
				// Every point, including the two ends, must have gpsX, gpsY, x and y, or toString
				// throws and the whole parse fails.
				map.put("gpsY", list.get("gpsY").toString());
				map.put("gpsX", list.get("gpsX").toString());
				map.put("x", list.get("x").toString());
				map.put("y", list.get("y").toString());
				// Fare and distance come from the result's info map, which is shared by the whole
				// route, so each row gets the same values.
				if ( rs.getInfoMap().get("taxiPrice") != null) {
					map.put("taxiPrice", rs.getInfoMap().get("taxiPrice").toString());
				}
				if ( rs.getInfoMap().get("distance") != null) {
					map.put("distance", rs.getInfoMap().get("distance").toString());
				}			
				 map.put("lineTitle",lineTitleStr == null ? mStart + "-->" + mStop : lineTitleStr);
				lineData.add(map);
			
		}
	}
	return lineData;
}

}
