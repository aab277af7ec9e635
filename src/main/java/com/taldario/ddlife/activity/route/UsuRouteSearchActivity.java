/*
 * Runs the transit route search screen: it takes a start and an end, sends a route query, and then
 * either opens the result screen or asks the user to pick among candidate stops. onCreate wires
 * the two input fields, fills the start with the current position from the px/py intent extras,
 * and sets up the ride-type radio group and the search button. The search button checks the input
 * and then calls one of four URL builders. Each builder sets url1 (forward) and url2 (reverse) and
 * then calls the inherited getJson, whose reply arrives in OnGetJson. A "yes" reply starts the
 * dialog chain showStartList → showEndList → coordinate query. History picks come back as a
 * broadcast that mHandler messages 3 and 4 write into the fields.
 */
package com.taldario.ddlife.activity.route;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.Preferences;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.service.DDService;
import com.taldario.framework.activity.BaseActivity;
import com.taldario.framework.activity.TaldarioActivity;
import com.taldario.framework.controls.MuliItemList;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.UrlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

import org.codehaus.jackson.type.TypeReference;

/**
 * 公交查询activity
 */
public class UsuRouteSearchActivity extends TaldarioActivity implements DDService.showRouteHistoryCallBack{
	/**
	 * mType is sent as the type parameter of every query. mRideType is set to "1", "2" or "3" by
	 * the radio group and is sent as ridetype.
	 */
	private String mType = "1";
	private String mRideType = "1";
	private EditText mEndEditText;
	private String mEndStr;
	private String mUrl;
	private EditText mStartEditText;
	private String mStartStr;
	private Button routeSearchBtn;
	/**
	 * Candidate stop lists from a "yes" reply. The dialogs read the stopname, x and y keys of each
	 * map.
	 */
	private ArrayList<Map<String, String>> mEndStop;
	private ArrayList<Map<String, String>> mStartStop;
	private AlertDialog.Builder mBuilder;
	private Activity mActivity;
	private SimpleAdapter mAdapter;
	private String address="";
	MuliItemList muliList;
	/**
	 * lineType is passed to muliList.setType, to showRouteHistory and to lineSave, so history and
	 * saved lines share one category.
	 */
	private int lineType = 1;
	private String mStartXY;
	private String mEndXY;
	private ImageView tip;
	private int isFirst;
	private SharedPreferences sp;
	private BroadcastReceiver br;
	private BroadcastReceiver myFrameLayoutBR;
	private LinearLayout trffcheck;
	private int needPreference = 0;
	private ImageView mImageView1;
	private ImageView mImageView2;
	/**
	 * These hold the names last picked from the dialogs. The search button compares them with the
	 * current field text to decide whether the stored coordinates still apply.
	 */
	private String tmpStartStr;
	private String tmpEndStr;
	private FrameLayout fl;
	private Intent intent;
	private int flag = 0;
	boolean isLocationfinish = true;
	boolean isFromPOI = false;
	private Boolean needLocation = true;
	private int firstRouteSearch = 2;
	RelativeLayout routeSearch_rl4;
	/**
	 * Defaults to 21 when the city id can't be parsed. The ride-type radio group stays visible
	 * only for 21.
	 */
	private int currentCityId = 21;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// text starts as a current-location label. The broadcast receiver overwrites it before
		// mHandler copies it into a field with message 3 or 4.
		text="当前位置(经度："+getIntent().getStringExtra("px")+"，纬度"+getIntent().getStringExtra("py")+")";
		setNeedbackMainPage(false);
		mActivity = this;
		setContentView(R.layout.route_search);
		firstRouteSearch=getIntent().getIntExtra("firstRouteSearch", 2);
		sp = getSharedPreferences("show_tip", 0);
		isFirst=sp.getInt("isFirst",0);
		routeSearch_rl4 = (RelativeLayout) findViewById(R.id.routeSearch_rl4);
		muliList= (MuliItemList) findViewById(R.id.mulilist1);
		trffcheck = (LinearLayout) findViewById(R.id.route_search_trffcheck);
		intent = getIntent();
		changebut(1);
		// A non-empty poiaddress extra goes into the end field and sets isFromPOI, so onResume
		// stores it once under application_stopAdd.
		address= (intent.getStringExtra("poiaddress")==null)?"":intent.getStringExtra("poiaddress");
		if(!address.equals("")){
			isFromPOI=true;
		}
		
		mEndStop = new ArrayList<Map<String, String>>();
		mStartStop = new ArrayList<Map<String, String>>();
		tip = (ImageView) findViewById(R.id.common_bottom_trans_type);
		mStartEditText = (EditText) findViewById(R.id.route_search_input1);

		mStartEditText.addTextChangedListener(new BaseActivity.MyTextWatcher(this,"start", mStartEditText, mEndEditText));
		
		mStartEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				// When the field gains focus it is cleared. When focus leaves an empty field, the
				// current-location label is put back, unless a px/py extra was absent; string
				// concatenation turns an absent extra into "null", so the label would contain
				// "null".
				if (mStartEditText.isFocused()) {
					mStartEditText.setText("");
				}else {
					String addr="经度："+ getIntent().getStringExtra("px")+"，纬度"+getIntent().getStringExtra("py");
					
					if(addr!=null&&addr.indexOf("定位中")>=0){
						if(mStartEditText.getText()==null || mStartEditText.getText().toString().length()==0){
							mStartEditText.setText("");
						}
					}else{
						if((mStartEditText.getText()==null ||mStartEditText.getText().length()==0) 
							&& !mStartEditText.isFocused()&&addr.indexOf("null")<0){
							mStartEditText.setText("当前位置("+addr+")");						
						}
					}
					
				}
				
			}
		});

		//获取显示默认当前位置并获取起点x,y坐标
		DDService.setHead(mthis, "公交地铁查询",null, null);
		// run() is called directly below, so this executes at once on the UI thread. Example:
		// py="39.9" and px="116.4" pass the checks, and the start field becomes
		// "当前位置(经度：116.4，纬度39.9)". A null or non-numeric extra throws inside parseDouble and is
		// caught.
		TimerTask task = new TimerTask(){
			@Override
			public void run() {
				try{
					String[] xy=new String[]{getIntent().getStringExtra("py"),getIntent().getStringExtra("px")};
					Log.w(TAG+"*传入坐标：****","x:"+getIntent().getStringExtra("py")+",y:"+getIntent().getStringExtra("px"));
					// xy[0] is py and xy[1] is px. The start label is written only when py is not
					// "0" or "-1" and both values are positive.
					if(!"0".equals(xy[0])&&!"-1".equals(xy[0])&&Double.parseDouble(xy[0])>0&&Double.parseDouble(xy[1])>0){
						// 首次定位后将结果显示
						mthis.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								isLocationfinish=true;
								String addr="经度："+ getIntent().getStringExtra("px")+"，纬度"+getIntent().getStringExtra("py");
								mStartEditText.setText("当前位置("+addr+")");
								
							}
							
						});
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				
			}
			
		};
		task.run();
		
		mUrl = UrlUtil.getServiceUrl(mthis, R.string.search_route_list_new);
		mEndEditText = (EditText) findViewById(R.id.route_search_input2);
		mEndEditText.setText(address);
		mEndEditText.addTextChangedListener(new BaseActivity.MyTextWatcher(mthis,"end",mStartEditText, mEndEditText));
		mEndEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (mEndEditText.isFocused()) {
					mEndEditText.setText("");
				}
			}
		});
		
		routeSearchBtn = (Button) findViewById(R.id.routeSearchBtn);
		mImageView1 = (ImageView) findViewById(R.id.img_list_start);
		mImageView2 = (ImageView) findViewById(R.id.img_list_end);
		mImageView1.setOnClickListener(new ImageViewClickListener());
		mImageView2.setOnClickListener(new ImageViewClickListener());
		try{
		currentCityId = Integer.parseInt(DdUtil.getCurrentCityId(mthis));
		}catch(Exception e){
			currentCityId = 21;
		}
		RadioGroup rg = (RadioGroup) findViewById(R.id.routeSearch_rg);
		RadioButton rb1 = (RadioButton) findViewById(R.id.rb1);
		RadioButton rb2 = (RadioButton) findViewById(R.id.rb2);
		RadioButton rb3 = (RadioButton) findViewById(R.id.rb3);
		
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == rb1.getId()){
					mRideType = "1";
				}
				if(checkedId == rb2.getId()){
					mRideType = "2";
				}
				if(checkedId == rb3.getId()){
					mRideType = "3";
				}
				
			}
		});
		if(21!=currentCityId){
			rg.setVisibility(View.GONE);
		}
		// A single builder serves every validation message. Each setMessage replaces the previous
		// text before create().show().
		mBuilder = new AlertDialog.Builder(this).setPositiveButton("确定", null);
		routeSearchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(DDService.butAnimation(mthis));
				mStartStr = mStartEditText.getText().toString().trim();
				mEndStr = mEndEditText.getText().toString().trim();
				// MYSEARCH and MYCITYID are written before validation, so they hold the input even
				// when the search is rejected.
				Preferences.MYSEARCH = mStartStr+";"+mEndStr;
				Preferences.MYCITYID = mapid();
				// The checks run in this order: empty start, empty end, identical start and end,
				// then a current-location field used while the chosen city differs from the
				// located city. Only the first failing check shows its message.
				if (mStartStr == null || mStartStr.length() == 0) {
					mBuilder.setMessage("起点不能为空").create().show();
				}else if (mEndStr == null || mEndStr.length() == 0) {
					mBuilder.setMessage("终点不能为空").create().show();
				}else if (mStartStr.equals(mEndStr)) {
					mBuilder.setMessage("起点和终点不能相同").create().show();
				}else if(Integer.parseInt(DdUtil.getLocationCityId(mthis)) != (Integer.parseInt(DdUtil.getCurrentCityId(mthis))) && (mStartStr.startsWith("当前位置") || mEndStr.startsWith("当前位置"))){
					mBuilder.setMessage("你不在当前选择的城市，不能使用当前位置").create().show();
				}else {
					
					// When neither field is the current location and both texts still equal the
					// names picked from the dialogs, the stored coordinates are queried. Otherwise
					// the raw names are sent. A current-location start is checked before a
					// current-location end.
					if((!mStartStr.startsWith("当前位置")) && (!mEndStr.startsWith("当前位置"))){
						if(tmpStartStr != null && tmpEndStr != null && tmpStartStr.equals(mStartEditText.getText().toString().trim()) && tmpEndStr.equals(mEndEditText.getText().toString().trim())){
							getJsonStartEnd(mStartXY,mEndXY);
						}else{
							getJson();
						}
					}else if(mStartStr.startsWith("当前位置")){
						// py is passed as the log parameter and px as lat, so the URL carries y=py
						// and x=px.
						getJsonFromXY(getIntent().getStringExtra("py"), getIntent().getStringExtra("px"));
					}else if(mEndStr.startsWith("当前位置")){
						getJsonToXY(getIntent().getStringExtra("py"), getIntent().getStringExtra("px"));
					}
					// Runs after the request is dispatched. It blanks the cached preference keys
					// listed in clearPreference.
					clearPreference();
				}
			}
		});

		trffcheck.setOnClickListener(new BaseActivity.TrffcheckListener(mStartEditText, mEndEditText));
		showMyTip();
		isCreateClazz=false;
		
	}
	@Override
	public void onResume() {
		// The POI address is written once per launch and then the flag is dropped. The history
		// list is reloaded on every resume, and showRouteHisCallBack shows or hides its panel.
		if(isFromPOI){
			DdUtil.writePreferences(mthis, "application_stopAdd",address);
			isFromPOI=false;
		}
		muliList.setType(lineType);
		DDService.showRouteHistory(mthis, muliList,lineType,this);
		
		super.onResume();
	}
	
	private class ImageViewClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Opens RouteHistoryTab with flag 0 for start or 1 for end. The pick comes back
			// through the broadcast receiver, not through onActivityResult.
			needPreference = 1;
			int id = v.getId();
			Intent intent  = new Intent();
			intent.putExtra("tranType", 1);
			intent.putExtra("city_no", mapid());
			if(id == R.id.img_list_start){
				intent.putExtra("whichPosition", "start");
				intent.putExtra("flag", 0);
				
			}else if(id == R.id.img_list_end){
				intent.putExtra("whichPosition", "end");
				intent.putExtra("flag", 1);
			}
			intent.setClass(UsuRouteSearchActivity.this, RouteHistoryTab.class);
			IntentFilter filter = new IntentFilter();  
			filter.addAction("com.taldario.activity.route.RouteSearchAct");
			// One receiver serves both image buttons, so a later tap reuses it rather than
			// registering a second one.
			if (br == null) {
				// RouteHistoryAct broadcasts the pick: flag 1 carries startAdd, 2 endAdd
				br = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent data) {
						int which = data.getIntExtra("flag", 0);
						if (which == 1 || which == 2) {
							// Flag 1 fills the start field through message 3, and flag 2 fills the
							// end field through message 4. The value travels in the shared text
							// field.
							text = data.getStringExtra(which == 1 ? "startAdd" : "endAdd");
							mHandler.sendEmptyMessage(which == 1 ? 3 : 4);
						}
					}
				};
				// br is registered once, on the first tap, and released in onDestroy.
				UsuRouteSearchActivity.this.registerReceiver(br,filter);  
			}
			UsuRouteSearchActivity.this.startActivityForResult(intent, Preferences.REQUEST_CODE);
			
		}

	}

	@Override
	public void onDestroy() {
		if (br != null) {
			unregisterReceiver(br);
			br = null;
		}
		super.onDestroy();
	}

	private void showMyTip() {
	}
	@Override
	public void OnGetJson() {
		// Parses the inherited json string. If chooseStartEnd is absent, it stays "" and matches
		// neither branch, so only the errorMessage check applies.
		CommonBeanResult<HashMap> rs=DdUtil.fromJson(json,new TypeReference<CommonBeanResult<HashMap>>() {});
		if(rs!=null){
			try{
				String chooseStartEnd="";
				if(rs.getInfoMap().get("chooseStartEnd")!=null)
				chooseStartEnd=rs.getInfoMap().get("chooseStartEnd").toString().trim();
				if("no".equals(chooseStartEnd)){
					// The result count is stored as a string with the saved history line. The line
					// is saved only when both names are set.
					int lineCount=rs.getResultList().size();
					if(mStartStr!=null&&mEndStr!=null)
					DDService.lineSave(mthis, lineType, mStartStr, mEndStr, new StringBuilder(String.valueOf(lineCount)).toString(), json,mapid());
					// url1 and url2 go to the result screen, presumably so it can switch between
					// the forward and reverse queries.
					Intent it=new Intent(mActivity,RouteSearchResultActivity.class);
					it.putExtra("json", json);
					it.putExtra("mRideType",mRideType);
					it.putExtra("type",mType);
					it.putExtra("start", mStartStr);
					it.putExtra("stop", mEndStr);
					it.putExtra("cur_city_id", currentCityId);
					it.putExtra("url1", url1);
					it.putExtra("url2", url2);
					startActivity(it);
				}else if("yes".equals(chooseStartEnd)){
					if(rs.getInfoMap().get("startStop")!=null){
						// When startStop is absent, mStartStop and mStartXY are cleared, so only
						// the end list can be shown. An absent endStop leaves mEndStop as it was
						// from the previous reply.
						mStartStop = (ArrayList)rs.getInfoMap().get("startStop");
					}else{
						mStartStop = null;
						mStartXY = null;
					}
					if(rs.getInfoMap().get("endStop")!=null){
						mEndStop = (ArrayList)rs.getInfoMap().get("endStop");
					}
					// An empty start list only shows a tip. The checks below still run and may
					// open the end list.
					if(mStartStop!=null&&mStartStop.size()== 0){
						DdUtil.showTip(mthis,"请更改您的搜索条件");
					}
					if (mStartStop!=null&&mStartStop.size()>0&&(mEndStop != null && mEndStop.size()>0)) {
						HashMap tmp=(HashMap)mStartStop.get(0);
						// If the first start candidate is "当前位置", its coordinates become mStartXY
						// directly and the start dialog is skipped.
						if(tmp.get("stopname").equals("当前位置")){
							mStartXY="@"+tmp.get("x")+","+tmp.get("y")+":1";
							showEndList();
						}else{
							showStartList();
						}
						
					}else if(mEndStop != null && mEndStop.size()>0){
						showEndList();
					}else{
						DdUtil.showTip(mthis,"请更改您的搜索终点");
					}
				}
				// Checked after either branch, so this tip can appear together with a dialog or
				// other tips.
				if(rs.getInfoMap().get("errorMessage")!=null){
					DdUtil.showTip(mthis,"未找到对应的交通路线，建议修改地址后再次查询");
				}
				
			}catch(Exception e){
				e.printStackTrace();
				DdUtil.showTip(mthis,"请更改您的搜索条件");
			}
		}
		// The superclass is notified whether or not parsing succeeded.
		super.OnGetJson();
	}
	@Override
	public void OnGetJsonError() {
		DdUtil.showTip(mthis, "对不起,网络连接失败,请稍后重试!");		
		super.OnGetJsonError();
	}
	private String url1;
	private String url2;
	/**
	 * Both branches yield the current city id: when the two ids are equal, the location id is that
	 * same value.
	 */
	private String mapid(){
		String mapid;
		if (DdUtil.getLocationCityId(mthis).equals(DdUtil.getCurrentCityId(mthis))) {
			mapid=DdUtil.getLocationCityId(mthis);
		}else{
			mapid=DdUtil.getCurrentCityId(mthis);
		}
		return mapid;
	}
	private void getJson() {
		// Example: start "A", end "B", city 21 and default types give
		// "?from=A&to=B&g_mapid=21&type=1&ridetype=1" after mUrl. url2 swaps from and to.
		String url=mUrl+"?from=" + mStartStr + "&to=" + mEndStr + "&g_mapid="+mapid()+"&type="+mType+"&ridetype="+mRideType;
		url1 = url;
		url2 = mUrl+"?from=" + mEndStr + "&to=" + mStartStr + "&g_mapid="+mapid()+"&type="+mType+"&ridetype="+mRideType;
		// The reply is delivered later to OnGetJson or OnGetJsonError.
		getJson(url,true,true);
	}
	/**
	 * @param start
	 *            起点坐标，格式 @x,y:1
	 * @param end
	 *            终点坐标，格式 @x,y:1
	 */
	private void getJsonStartEnd(String start,String end) {
		// start and end are coordinate strings such as "@116.4,39.9:1", built in OnGetJson or the
		// dialog click handlers.
		String url=mUrl+"?from=" + start + "&to=" + end + "&g_mapid="+mapid()+"&type="+mType+"&ridetype="+mRideType;
		System.out.println("查询路径-->"+url);
		url1 = url;
		url2 = mUrl+"?from=" + end + "&to=" + start + "&g_mapid="+mapid()+"&type="+mType+"&ridetype="+mRideType;

		getJson(url,true,true);
	}

	/**
	 * @param log
	 *            当前位置坐标y
	 * @param lat
	 *            当前位置坐标x
	 */
	private void getJsonFromXY(String log, String lat) {
		// The server receives the literal "当前位置" as from, with the coordinates in the separate y
		// and x parameters.
		String url = mUrl + "?from=当前位置&to=" + mEndStr + "&g_mapid="+mapid()+"&y=" + log+ "&x=" + lat + "&type="
				+ mType+"&ridetype="+mRideType;
		url1 = url;
		url2 = mUrl + "?from="+mEndStr+"&to=当前位置"+"&g_mapid="+mapid()+"&y=" + log+ "&x=" + lat + "&type="
			+ mType+"&ridetype="+mRideType;

		getJson(url,true,true);
	}

	/**
	 * @param log
	 *            当前位置坐标y
	 * @param lat
	 *            当前位置坐标x
	 */
	private void getJsonToXY(String log, String lat) {
		// The same scheme as getJsonFromXY, but the current position is the destination.
		String url = mUrl + "?from=" + mStartStr + "&to=当前位置&g_mapid="+mapid()+"&y=" + log + "&x=" + lat + "&type="
				+ mType+"&ridetype="+mRideType;
		url1 = url;
		url2 = mUrl + "?from=当前位置&to=" + mStartStr + "&g_mapid="+mapid()+"&y=" + log + "&x=" + lat + "&type="
			+ mType+"&ridetype="+mRideType;

		getJson(url,true,true);
	}

	private void showStartList() {
		View startDialogView = LayoutInflater.from(mActivity).inflate(R.layout.route_search_dalog_list, null);
		Dialog dialog = new android.app.AlertDialog.Builder(mActivity).setTitle("选择起点").setIcon(R.drawable.routesearch_start).setView(startDialogView)
				.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		// The dialog is shown only while the activity is not finishing. The list below is wired
		// either way.
		if(mActivity!=null&&!mActivity.isFinishing())dialog.show();
		
		ListView list1 = (ListView) startDialogView.findViewById(R.id.dalog_list1);
		mAdapter = new SimpleAdapter(this, mStartStop, R.layout.route_search_dalog_item, new String[] { "stopname" }, new int[] { R.id.text1 });
		list1.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		list1.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked position is reduced by one before indexing mStartStop, so position 1
				// selects the first candidate.
				mStartStr = mStartStop.get(position - 1).get("stopname").toString().trim();
				mStartEditText.setText(mStartStr);
				tmpStartStr = mStartStr;
				if(mStartStr.startsWith("当前位置")){
					// The field and tmpStartStr keep the displayed name. mStartStr is then
					// replaced by the local address name, so history and the result screen get
					// that name instead of the label.
					mStartStr=DdUtil.getLocaladdrname(mthis);
				}
				mStartXY = "@" + mStartStop.get(position - 1).get("x") + "," + mStartStop.get(position - 1).get("y") + ":1";
				dialog.dismiss();
				// Picking a start always leads on to choosing the end.
				showEndList();
			}
		});

	}

	private void showEndList() {
		View startDialogView = LayoutInflater.from(mActivity).inflate(R.layout.route_search_dalog_list, null);
		Dialog dialog = new android.app.AlertDialog.Builder(mActivity).setTitle("选择终点").setIcon(R.drawable.routesearch_end).setView(startDialogView)
				.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		if(mActivity!=null&&!mActivity.isFinishing())dialog.show();
		ListView list2 = (ListView) startDialogView.findViewById(R.id.dalog_list1);
		mAdapter = new SimpleAdapter(this, mEndStop, R.layout.route_search_dalog_item, new String[] { "stopname" }, new int[] { R.id.text1 });
		list2.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		list2.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Mirrors the start handler: position 1 selects mEndStop's first entry, and a
				// current-location label is replaced by the local address name.
				mEndStr = mEndStop.get(position - 1).get("stopname").toString().trim();
				mEndEditText.setText(mEndStr);
				tmpEndStr = mEndStr;
				if(mEndStr.startsWith("当前位置")){
					mEndStr=DdUtil.getLocaladdrname(mthis);
				}
				mEndXY = "@" + mEndStop.get(position - 1).get("x") + "," + mEndStop.get(position - 1).get("y") + ":1";
				dialog.dismiss();
				
				// Uses coordinates only when both ends have them. mStartXY is null after a reply
				// without startStop, so that case falls back to a name query.
				if(mStartXY!=null&&mEndXY!=null)
				{	
					getJsonStartEnd(mStartXY,mEndXY);
				}else{
					getJson();
				}
				
			}
		});
		

	}
	
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Message 1 hides the tip and may unregister myFrameLayoutBR, message 2 hides the tip
			// if visible, and messages 3 and 4 copy text into the start or end field and reset
			// needPreference.
			switch (msg.what) {
			case 1:
				if(myFrameLayoutBR!=null){
					if (isFirst == 0) {
						if (tip.getVisibility() == View.VISIBLE) {
				        	unregisterReceiver(myFrameLayoutBR);
						}
		        	}
				}
				tip.setVisibility(View.GONE);							
				break;
			case 2:
				if (tip.getVisibility() == View.VISIBLE) {
		        	tip.setVisibility(View.GONE);
				}
				break;
			case 3:
				System.out.println("设置start--"+text);
				mStartEditText.setText(text);
				mStartEditText.invalidate();
				needPreference = 0;
				break;
			case 4:
				mEndEditText.setText(text);
				mEndEditText.invalidate();
				needPreference = 0;
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	private String text;
	protected String TAG = "UsuRouteSearchAct";

	/**
	 * Posts message 1 so the tip is hidden on the handler's thread.
	 */
	private void sendMessageToUI(){ 
        Message msg = new Message(); 
        msg.what = 1; 
        mHandler.sendMessage(msg); 
    } 

	/**
	 * Blanks three keys and their matching jsonStr keys.
	 */
	private void clearPreference() {
		DdUtil.writePreferences(mthis, "1", "");
		DdUtil.writePreferences(mthis, "2", "");
		DdUtil.writePreferences(mthis, "3", "");
		DdUtil.writePreferences(mthis, "1jsonStr" , "");
		DdUtil.writePreferences(mthis, "2jsonStr" , "");
		DdUtil.writePreferences(mthis, "3jsonStr" , "");
	}
	
	@Override
	public void showRouteHisCallBack(int i) {
		// The count comes from DDService.showRouteHistory. Any positive count shows the history
		// panel, and zero or less hides it.
		if(i>0){
			routeSearch_rl4.setVisibility(View.VISIBLE);
		}else{
			routeSearch_rl4.setVisibility(View.GONE);
		}
	}
}
