/*
 * Runs the self-drive route search screen. The user fills two text fields, one for the start and
 * one for the end. The start field gets the current-location text once a once-a-second timer sees
 * a valid position fix. A history picker sends its choice back through a broadcast caught by
 * MyReceiver. The search button checks the input and builds a request URL. OnGetJson then either
 * opens RouteSearchListActivity with the routes, or shows start and end candidate dialogs. Those
 * dialogs store coordinates in mStartXY and mEndXY and query again. The fields mStartStr, mEndStr,
 * url1 and url2 carry state between the button handler, the URL builders and OnGetJson.
 */
package com.taldario.ddlife.activity.route;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.android.locationa.LocationHandler;
import com.taldario.ddlife.Preferences;
import com.taldario.ddlife.activity.newedition.NewMainActivity;
import com.taldario.ddlife.dateconfig.DateConfigure;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.service.DDService;
import com.taldario.framework.activity.BaseActivity;
import com.taldario.framework.activity.TaldarioActivity;
import com.taldario.framework.controls.MuliItemList;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.UrlUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.codehaus.jackson.type.TypeReference;

/**
 * Implements the route-history callback so that DDService.showRouteHistory can report how many
 * history entries it found to showRouteHisCallBack.
 */
public class CarActivity extends TaldarioActivity  implements DDService.showRouteHistoryCallBack {

	EditText mStartEditText;
	EditText mEndEditText;
	private String mStartStr;
	private String mEndStr;
	/**
	 * Sent as the type parameter in every request URL. OnGetJson passes the line count as
	 * pageCount only when this is "1". With the value "2" set here, pageCount is 1.
	 */
	private String mType = "2";
	/**
	 * Handed to the result list screen as the "mytype" extra.
	 */
	private int lineType = 3;
	private String mStartXY, mEndXY;
	MuliItemList muliList;

	
	private ArrayList<Map<String, String>> mStartStop;
	private ArrayList<Map<String, String>> mEndStop;
	private SimpleAdapter mAdapter;
	private AlertDialog.Builder mBuilder;
	Button btn;
	TextView tvoil;
	
	RelativeLayout rloil,routeSearch_rl4;

	private LinearLayout trffcheck;
	/**
	 * Set to true on the UI thread once a valid fix has been handled. Each timer tick checks it
	 * before polling again.
	 */
	boolean isLocationfinish = false;

	ImageView endright, startright;
	
	/**
	 * Written by MyReceiver (1 for start, 2 for end) together with text. onResume copies text into
	 * the matching field when needPreference is 1, then resets both.
	 */
	private int flag = 0;
	String text = "";
	/**
	 * Names picked in the candidate dialogs. If both fields still show exactly these names at
	 * search time, the search reuses the stored coordinates instead of querying by name again.
	 */
	private String tmpStartStr;
	private String tmpEndStr;
	private BroadcastReceiver mHistoryReceiver;
	private Timer mLocationTimer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carview);
		// The extra defaults to true, so only an explicit false turns off the return to the main
		// page.
		if(!this.getIntent().getBooleanExtra("needbackmainpage", true)){
			setNeedbackMainPage(false);
		}
		DDService.setHead(mthis, "自驾车查询", null, null);
		if (needback) {
			needLoactioninit();
		}

		initAllControls();
		changebut(3);
		
		isCreateClazz = false;
		
		boolean carflag = false;
		// A missing "car" key leaves carflag false. A null config or a non-Boolean value throws,
		// and the catch shows the same not-supported dialog.
		HashMap<String, Object> busCfg = DateConfigure.getBusLineCfg(mthis,DdUtil.getCurrentCityId(mthis));
		try {
			if(busCfg.get("car") != null){
				carflag = (Boolean)busCfg.get("car");
			}
			if(!carflag){
				rloil.setVisibility(View.GONE);
				DdUtil.showDialog(mthis,"该城市不支持自驾路线查询",null);
			}else{				
				// When car search is supported, the oil price row stays visible only when the
				// current city id is "21".
				if(carflag && !"21".equals(DdUtil.getCurrentCityId(mthis))){
					rloil.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			DdUtil.showDialog(mthis,"该城市不支持自驾路线查询",null);
		}
	}

	/**
	 * Set to 1 only by the start picker's click handler. It tells onResume that a picker choice
	 * may be waiting in text.
	 */
	private int needPreference = 0;
	private Boolean needLocation = true;

	@Override
	public void onResume() {
		// onResume takes one of four branches: a start choice came back, an end choice came back,
		// the first normal resume loads history words, or a later resume restores temporary
		// addresses. In the last case, needLocation becomes false when the restored text is
		// non-empty and lacks the current-location marker.
		muliList.setType(1);
		DDService.showRouteHistory(mthis, muliList, 3, this);
		if (needPreference == 1 && this.flag==1) {
			mStartEditText.setText(text);// 刷新当前页面
			needPreference = 0;
			flag = 0;
		}else if (needPreference == 1 && this.flag==2) {
			mEndEditText.setText(text);// 刷新当前页面
			needPreference = 0;
			flag = 0;
		} else if (needPreference == 0 && readHistWord == 0) {
			DDService.setHisWord(mStartEditText, mEndEditText);
			readHistWord = 1;
		} else if (needPreference == 0 && readHistWord == 1) {
			  String needLocationStr = setTempAdd(mthis,mStartEditText,mEndEditText);
			  if(needLocationStr != null && needLocationStr.contains("当前位置") == false && needLocationStr.length() > 0){
				  needLocation  = false;
			  }
		}
		super.onResume();
		MobclickAgent.onPageStart("ddlife");
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onDestroy() {
		// The receiver is registered only once a picker has been opened, so it may still be null
		// here.
		if (mHistoryReceiver != null) {
			mthis.unregisterReceiver(mHistoryReceiver);
			mHistoryReceiver = null;
		}
		// Stops the location polling so the timer thread does not touch views after the screen is
		// gone.
		if (mLocationTimer != null) {
			mLocationTimer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Takes the picker's broadcast. The "flag" extra 1 fills the start field from "startAdd", and
	 * 2 fills the end field from "endAdd". Any other value is ignored.
	 */
	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && intent.getIntExtra("flag", 0) == 1) {
				text = intent.getStringExtra("startAdd");
				flag = 1;
				System.out.println("text-----"+text);
				mStartEditText.setText(text);
			
			}else if (intent != null && intent.getIntExtra("flag", 0) == 2) {
				text = intent.getStringExtra("endAdd");
				flag = 2;
				System.out.println("text-----"+text);
				mEndEditText.setText(text);
			
			}
			
		}
		
	}

	private void initAllControls() {
		routeSearch_rl4 = (RelativeLayout)findViewById(R.id.routeSearch_rl4);
		startright = (ImageView) findViewById(R.id.startright);
		endright = (ImageView) findViewById(R.id.endright);
		
		// Opens the history picker for the start field. The null check keeps the receiver from
		// being registered twice across repeated clicks.
		startright.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				needPreference = 1;
				int id = v.getId();
				Intent historyIntent = new Intent();
				historyIntent.putExtra("tranType", 3);
				historyIntent.putExtra("city_no", CarActivity.this.mapid());
				if (id == R.id.startright) {
					historyIntent.putExtra("whichPosition", "start");
				} else if (id == R.id.endright) {
					historyIntent.putExtra("whichPosition", "end");
				}
				historyIntent.setClass(mthis, RouteHistoryTab.class);
				
				IntentFilter filter = new IntentFilter();  //这里注册广播
				filter.addAction("com.taldario.activity.route.RouteSearchAct");        
				if (mHistoryReceiver == null) {
					mHistoryReceiver = new MyReceiver();
					mthis.registerReceiver(mHistoryReceiver, filter);
				}
				
				startActivityForResult(historyIntent,Preferences.REQUEST_CODE);
			}
		});

		// Same picker flow for the end field. It sends no city_no extra and does not set
		// needPreference, so onResume does not copy its result.
		endright.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int id = v.getId();
				Intent historyIntent = new Intent();
				historyIntent.putExtra("tranType", 3);
				if (id == R.id.startright) {
					historyIntent.putExtra("whichPosition", "start");
				} else if (id == R.id.endright) {
					historyIntent.putExtra("whichPosition", "end");
				}
				historyIntent.setClass(mthis, RouteHistoryTab.class);
				
				IntentFilter filter = new IntentFilter();  //这里注册广播
				filter.addAction("com.taldario.activity.route.RouteSearchAct");        
				if (mHistoryReceiver == null) {
					mHistoryReceiver = new MyReceiver();
					mthis.registerReceiver(mHistoryReceiver, filter);
				}
				
				startActivityForResult(historyIntent,Preferences.REQUEST_CODE);
			}
		});
		tvoil = ((TextView) findViewById(R.id.tvoil));
        // Joins the price_info of the first three oil_price entries, separated by full-width
        // commas. If the list holds only two entries, "A" and "B", get(2) throws after the text
        // has reached "A，B，". The catch keeps that partial text for the label. A missing list
        // gives an empty price.
        HashMap<String, Object> busCfg = DateConfigure.getBusLineCfg(mthis,DdUtil.getCurrentCityId(mthis));
        String oilTxt = "";
        if(busCfg != null){
        	try {
        		ArrayList<HashMap> oilCfg = (ArrayList<HashMap>)busCfg.get("oil_price");
        		if(oilCfg.get(0) != null){
        			if(oilCfg.get(0).get("price_info") != null){
        				oilTxt = oilCfg.get(0).get("price_info").toString().trim() + "，";
        			}
        			if(oilCfg.get(1).get("price_info") != null){
        				oilTxt += oilCfg.get(1).get("price_info").toString().trim() + "，";
        			}
        			if(oilCfg.get(2).get("price_info") != null){
        				oilTxt += oilCfg.get(2).get("price_info").toString().trim();
        			}
        		}
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
        tvoil.setText("最新油价：" + oilTxt);
		muliList = (MuliItemList) findViewById(R.id.mulilist1);
		muliList.setType(1);
		// Base URL that every query builder below extends.
		mUrl = UrlUtil.getServiceUrl(mthis, R.string.search_route_list);
		mStartEditText = (EditText) findViewById(R.id.etStart);
		mStartEditText.addTextChangedListener(new BaseActivity.MyTextWatcher(this,
				"start", mStartEditText, mEndEditText));
		// Gaining focus clears the start field. Losing focus while empty puts the current-location
		// text back, but only when the address is neither still locating nor starting with "null".
		mStartEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (mStartEditText.isFocused()) {
				    mStartEditText.setText("");
				} else {
					String addr = DdUtil.getLocaladdrname(mthis);
					if(addr != null && addr.indexOf("定位中") >= 0){
						if ((mStartEditText.getText() == null
								|| mStartEditText.getText().toString().length() == 0)) {
							mStartEditText.setText("");
						}
					}else{
						if ((mStartEditText.getText() == null 
								|| mStartEditText.getText().length() == 0)
								&& !mStartEditText.isFocused() && addr != null && addr.indexOf("null") != 0) {
							mStartEditText.setText("当前位置");
						}
					}
				}
			}
		});
		
		if(handler == null){
			handler = LocationHandler.instance(this);
		}
		// Kept in a field so onDestroy can cancel it.
		final Timer timer = new Timer();
		mLocationTimer = timer;
		// polls once a second until a valid location fix is available or the screen is destroyed
		TimerTask task = new TimerTask() {
		    public void run() {
			if(!isLocationfinish){
			    try {
			    	String[] xy = DdUtil.getXy(mthis);
			    	// A fix counts as valid when the first coordinate is neither "0" nor "-1" and
			    	// both parse to positive numbers. A non-numeric value throws, the catch prints
			    	// it, and the next tick tries again.
			    	if(!"0".equals(xy[0]) && !"-1".equals(xy[0]) && Double.parseDouble(xy[0]) > 0d && Double.parseDouble(xy[1]) > 0d){
				    mthis.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							isLocationfinish = true;
							String addr = DdUtil.getLocaladdrname(mthis);
							// While the address is still locating, an empty start field only gets
							// a hint. Otherwise the empty field gets the current-location text.
							// Either way the timer is cancelled.
							if(addr != null && addr.indexOf("定位中") >= 0){
								if (mStartEditText != null
										&& (mStartEditText.getText() == null
										|| mStartEditText.getText().toString().length() == 0)) {
									mStartEditText.setHint("正在定位...");
								}
							}else{
								if (mStartEditText != null
										&& (mStartEditText.getText() == null
										|| mStartEditText.getText().toString().length() == 0)) {
									mStartEditText.setText("当前位置");
								}
							}
							timer.cancel();
						}
					});
			    	}
			    } catch (Exception e) {
			    	e.printStackTrace();
			    }
			}
		    }
		};
		// Starts at once and repeats every 1000 ms until cancelled.
		timer.schedule(task, 0, 1000);
		
		mEndEditText = (EditText) findViewById(R.id.etEnd);
		mEndEditText.addTextChangedListener(new BaseActivity.MyTextWatcher(mthis,
				"end", mStartEditText, mEndEditText));
		mEndEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				// Gaining focus clears the end field. Unlike the start field, nothing is restored
				// when focus leaves.
				if (mEndEditText.isFocused()) {
					mEndEditText.setText("");
				}
			}
		});
		// One builder is shared by all validation messages. Each setMessage replaces the previous
		// text before a new dialog is created.
		mBuilder = new AlertDialog.Builder(this).setPositiveButton("确定",
				null);

		btn = (Button) findViewById(R.id.btn);
		// Checks car support again, then tests the input in order: empty start, empty end,
		// identical start and end. Only then does it pick a query builder.
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(DDService.butAnimation(mthis));
				boolean carflag = false;
				HashMap<String, Object> busCfg = DateConfigure.getBusLineCfg(mthis,DdUtil.getCurrentCityId(mthis));
				try {
					if(busCfg.get("car") != null){
						carflag = (Boolean)busCfg.get("car");
					}
					if(!carflag){
						DdUtil.showDialog(mthis,"该城市不支持自驾路线查询",null);
					}else{	
						mStartStr = mStartEditText.getText().toString().trim();
						mEndStr = mEndEditText.getText().toString().trim();
						// These static values are set before validation, so even rejected input
						// updates them. Start "A" and end "B" give MYSEARCH "A;B".
						Preferences.MYCITYID = mapid();
						Preferences.MYSEARCH = mStartStr + ";" + mEndStr;
						if (mStartStr == null || mStartStr.length() == 0) {
							mBuilder.setMessage("出发不能为空").create().show();
						} else if (mEndStr == null || mEndStr.length() == 0) {
							mBuilder.setMessage("终点不能为空").create().show();
						} else if (mStartStr.equals(mEndStr)) {
							mBuilder.setMessage("出发和终点不能相同").create()
									.show();
						} else {
							// A location city id of 0 only shows a tip. The checks below still
							// run.
							if (Integer.parseInt(DdUtil.getLocationCityId(mthis)) == 0){
								DdUtil.showTip(mthis,"没有获取到当前位置,请稍候");
							}
							// The current-location text is refused when the location city differs
							// from the selected city.
							if (Integer.parseInt(DdUtil.getLocationCityId(mthis)) != Integer.parseInt(DdUtil.getCurrentCityId(mthis)) && (mStartStr.startsWith("当前位置") || mEndStr.startsWith("当前位置"))) {
								mBuilder.setMessage("你不在当前选择的城市，不能使用当前位置").create().show();
							}else{
								if(!mStartStr.startsWith("当前位置") && !mEndStr.startsWith("当前位置")){
									 // Neither field uses the current-location text. If both
									 // fields still match the names picked from the candidate
									 // dialogs, the stored coordinates are queried directly.
									 if(tmpStartStr !=null && tmpEndStr !=null && tmpStartStr.equals(mStartEditText.getText().toString().trim()) && tmpEndStr.equals(mEndEditText.getText().toString().trim())){
						           	    	getJsonStartEnd( mStartXY , mEndXY );
						           	    }else{
									getJson();
						           	    }
								}else{
									// The start check comes first, so when both fields begin with
									// the current-location text, only the start is resolved from
									// the position. Coordinates must be longer than two
									// characters. getXy index 1 is passed as the y value and index
									// 0 as the x value.
									if(mStartStr.startsWith("当前位置") ){
										mStartStr=DdUtil.getLocaladdrname(mthis);
										if (Integer.parseInt(DdUtil.getLocationCityId(mthis))> 0 && DdUtil.getXy(mthis)[0].length()>2 && DdUtil.getXy(mthis)[1].length()>2) {
											getJsonFromXY(DdUtil.getXy(mthis)[1],DdUtil.getXy(mthis)[0]);
										} else {
												DdUtil.showTip(mthis,"没有获取到当前位置,请稍候");
									    }
									}else if (mEndStr.startsWith("当前位置")) {
										mEndStr=DdUtil.getLocaladdrname(mthis);
										if (Integer.parseInt(DdUtil.getLocationCityId(mthis)) > 0 && DdUtil.getXy(mthis)[0].length()>2 && DdUtil.getXy(mthis)[1].length()>2) {
											getJsonToXY(DdUtil.getXy(mthis)[1],DdUtil.getXy(mthis)[0]);
										} else {
												DdUtil.showTip(mthis,"没有获取到当前位置,请稍候");
										}
									}
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					DdUtil.showDialog(mthis,"该城市不支持自驾路线查询",null);
				}
			}
		});
		rloil = (RelativeLayout) findViewById(R.id.rloil);
		rloil.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				DDService.dialogOil(mthis);
			}
		});
		
		trffcheck = (LinearLayout) findViewById(R.id.triffica_top_trffcheck_ll);
		trffcheck.setOnClickListener(new BaseActivity.TrffcheckListener(mStartEditText,
				mEndEditText));
	}

	/**
	 * Returns the current city id in either branch, because the first branch runs only when the
	 * location city id equals it.
	 */
	private String mapid() {
		String mapid;
		if (DdUtil.getLocationCityId(mthis).equals(DdUtil.getCurrentCityId(mthis))) {
			mapid = DdUtil.getLocationCityId(mthis);
		} else {
			mapid = DdUtil.getCurrentCityId(mthis);
		}
		return mapid;
	}

	private String mUrl;
	private String url1, url2;

	/**
	 * url1 queries start to end. url2 swaps them, so from A to B gives url2 with from=B&to=A. Both
	 * go to the result list.
	 */
	private void getJson() {
		String url = mUrl + "?from=" + mStartStr + "&to=" + mEndStr
				+ "&g_mapid=" + mapid() + "&type=" + mType;
		url1 = url;
		url2 = mUrl + "?from=" + mEndStr + "&to=" + mStartStr + "&g_mapid="
				+ mapid() + "&type=" + mType;
		// The reply arrives in OnGetJson, or in OnGetJsonError when the request fails.
		getJson(url, true, true);
	}

	private void getJsonStartEnd(String start, String end) {
		String url = mUrl + "?from=" + start + "&to=" + end + "&g_mapid="
				+ mapid() + "&type=" + mType;
		url1 = url;
		url2 = mUrl + "?from=" + end + "&to=" + start + "&g_mapid=" + mapid()
				+ "&type=" + mType;
		getJson(url, true, true);
	}

	/**
	 * The start is sent as the current-location text plus y and x coordinates. The end is sent by
	 * name.
	 */
	private void getJsonFromXY(String log, String lat) {
		String url = mUrl + "?from=当前位置&to=" + mEndStr + "&g_mapid=" + mapid()
				+ "&y=" + log + "&x=" + lat + "&type=" + mType;
		url1 = url;
		url2 = mUrl + "?from=" + mEndStr + "&to=当前位置&g_mapid=" + mapid()
				+ "&y=" + log + "&x=" + lat + "&type=" + mType;
		getJson(url, true, true);
	}

	/**
	 * Mirror of getJsonFromXY: the start is sent by name, and the end as the current-location text
	 * plus coordinates.
	 */
	private void getJsonToXY(String log, String lat) {
		
		String url = mUrl + "?from=" + mStartStr + "&to=当前位置&g_mapid=" + mapid()
				+ "&y=" + log + "&x=" + lat + "&type=" + mType;
		url1 = url;
		url2 = mUrl + "?from=当前位置&to=" + mStartStr + "&g_mapid=" + mapid()
				+ "&y=" + log + "&x=" + lat + "&type=" + mType;
		getJson(url, true, true);
	}

	/**
	 * chooseStartEnd "no" means routes were found: the line count is saved to history and the list
	 * screen opens. "yes" means the names were ambiguous and candidates must be picked.
	 * errorMessage is checked on its own and may show a tip after either branch.
	 */
	@Override
	public void OnGetJson() {
		CommonBeanResult<HashMap> rs = DdUtil.fromJson(json,
				new TypeReference<CommonBeanResult<HashMap>>() {
				});
		if (rs != null) {
			String chooseStartEnd = "";
			if (rs.getInfoMap().get("chooseStartEnd") != null) {
				chooseStartEnd = rs.getInfoMap().get("chooseStartEnd").toString().trim();
			}
			if ("no".equals(chooseStartEnd)) {
				int lineCount = rs.getResultList().size();
				// History is saved only when both names are set.
				if (mStartStr != null && mEndStr != null)
					DDService.lineSave(mthis, 3, mStartStr, mEndStr, lineCount + "",
							json, mapid());
				Intent it = new Intent(mthis, RouteSearchListActivity.class);
				it.putExtra("json", json);
				if ("1".equals(mType)) {
					it.putExtra("pageCount", lineCount);
				} else {
					it.putExtra("pageCount", 1);
				}
				it.putExtra("mytype", lineType);
				it.putExtra("type", mType);
				it.putExtra("start", mStartStr);
				it.putExtra("stop", mEndStr);
				it.putExtra("url1", url1);
				it.putExtra("url2", url2);
				startActivity(it);
			} else if ("yes".equals(chooseStartEnd)) {
				if (rs.getInfoMap().get("startStop") != null) {
					mStartStop = (ArrayList<Map<String, String>>) rs.getInfoMap().get(
							"startStop");
				} else {
					// With no start candidates, mStartXY is cleared so that showEndList falls back
					// to a query by name.
					mStartStop = null;
					mStartXY = null;
				}
				if (rs.getInfoMap().get("endStop") != null) {
					mEndStop = (ArrayList<Map<String, String>>) rs.getInfoMap().get(
							"endStop");
				}
				// If the first start candidate is the current location, its coordinates are taken
				// directly. The start dialog is skipped and only the end list is shown.
				if (mStartStop != null) {
					HashMap tmp = (HashMap) mStartStop.get(0);
					if (tmp.get("stopname").equals("当前位置")) {
						mStartXY = "@" + tmp.get("x") + "," + tmp.get("y")
								+ ":1";
					    showEndList();
					}else{
						showStartList();
					}
				} else {
					showEndList();
				}
			}
			if (rs.getInfoMap().get("errorMessage") != null) {
				
				DdUtil.showTip(mthis,"暂无数据,建议您更改搜索条件!");
			}
		}
		super.OnGetJson();
	}

	@Override
	public void OnGetJsonError() {
		DdUtil.showTip(mthis, "对不起,网络连接失败,请稍后重试!");
		super.OnGetJsonError();
	}

	private void showStartList() {
		LayoutInflater inflater = LayoutInflater.from(mthis);
		final View startDialogView = inflater.inflate(
				R.layout.route_search_dalog_list, null);
		final Dialog dialog = new AlertDialog.Builder(mthis)
				.setTitle("选择起点").setIcon(R.drawable.routesearch_start)
				.setView(startDialogView)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create();
		// The dialog is shown only while the activity is not finishing. The list is still built in
		// both cases.
		if(mthis == null || mthis.isFinishing()){
		}else{
		    dialog.show();
		}
		ListView list1 = (ListView) startDialogView
				.findViewById(R.id.dalog_list1);
		// Each candidate's "stopname" is shown in text1.
		mAdapter = new SimpleAdapter(this, mStartStop,
				R.layout.route_search_dalog_item,
				new String[] { "stopname" }, new int[] { R.id.text1 });
		list1.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		list1.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The picked name goes into the field and into tmpStartStr. The current-location
				// text is swapped for the local address name for the query. The coordinates are
				// stored, and the end list always follows.
				mStartStr = mStartStop.get(position - 1).get("stopname").toString().trim();
				mStartEditText.setText(mStartStr);
				tmpStartStr=mStartStr;
				if(mStartStr.startsWith("当前位置") ){
					mStartStr=DdUtil.getLocaladdrname(mthis);
				}
				mStartXY = "@" + mStartStop.get(position - 1).get("x") + ","
						+ mStartStop.get(position - 1).get("y") + ":1";
				dialog.dismiss();
				showEndList();
			}
		});
	}

	private void showEndList() {
		LayoutInflater inflater = LayoutInflater.from(mthis);
		final View startDialogView = inflater.inflate(
				R.layout.route_search_dalog_list, null);
		final Dialog dialog = new AlertDialog.Builder(mthis)
				.setTitle("选择终点").setIcon(R.drawable.routesearch_end)
				.setView(startDialogView)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create();
		if(mthis == null || mthis.isFinishing()){
		}else{
		    dialog.show();
		}
		ListView list2 = (ListView) startDialogView
				.findViewById(R.id.dalog_list1);
		mAdapter = new SimpleAdapter(this, mEndStop,
				R.layout.route_search_dalog_item, new String[] { "stopname" },
				new int[] { R.id.text1 });
		list2.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		list2.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mEndStr = mEndStop.get(position - 1).get("stopname").toString().trim();
				mEndEditText.setText(mEndStr);
				tmpEndStr=mEndStr;
				if(mEndStr.startsWith("当前位置") ){
					mEndStr=DdUtil.getLocaladdrname(mthis);
				}
				mEndXY = "@" + mEndStop.get(position - 1).get("x") + ","
						+ mEndStop.get(position - 1).get("y") + ":1";
				dialog.dismiss();
				// Queries by coordinates when both ends have them. Otherwise it queries by name,
				// for example when there were no start candidates.
				if (mStartXY != null && mEndXY != null) {
					getJsonStartEnd(mStartXY, mEndXY);
				} else {
					getJson();
				}
			}
		});
	}

	/**
	 * When needback is set, a first Back press opens NewMainActivity and finishes this screen.
	 * Every key, not only Back, returns true without reaching super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (!needback) {
			return super.onKeyDown(keyCode, event);
		}
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent i = new Intent(mthis, NewMainActivity.class);
			startActivity(i);
			this.finish();
		}
		return true;
	}

	/**
	 * A positive history count shows the history area. Zero or a negative count hides it.
	 */
	@Override
	public void showRouteHisCallBack(int i) {
		if(i > 0){
			routeSearch_rl4.setVisibility(View.VISIBLE);
		}else{
			routeSearch_rl4.setVisibility(View.GONE);
		}
	}

}
