/*
 * Taxi route query screen: the user fills in a start and an end, and the button validates them and
 * sends a route query. The query goes to the inherited getJson, and OnGetJson either opens the
 * result list or asks the user to pick among candidate stops. When the user picks a stop, the
 * stored coordinates are used for the next query instead of the names. A one-second timer polls
 * the device location and puts "当前位置" into an empty start field. A lazily registered receiver and
 * onResume together apply addresses chosen in the history picker.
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
import android.util.Log;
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

import com.taldario.android.compatible.R;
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
 * 出租车查询界面
 *
 */
public class TexiActivity extends TaldarioActivity implements DDService.showRouteHistoryCallBack {
    /**
     * History list, refreshed on every onResume through DDService.showRouteHistory. It is set to
     * type 1 both at init and before each refresh.
     */
    MuliItemList muliList;
    private String mStartStr;
    private String mEndStr;
    private AlertDialog.Builder mBuilder;
    private String mUrl;
    EditText mStartEditText;
    EditText mEndEditText;
    /**
     * Sent as "type" in every query URL. It is private and never reassigned, so OnGetJson always
     * sends pageCount 1.
     */
    private String mType = "2";
    private int lineType = 2;
    private String mStartXY, mEndXY;
    private ArrayList<Map<String, String>> mStartStop;
    private ArrayList<Map<String, String>> mEndStop;
    private SimpleAdapter mAdapter;
    /**
     * Stop names as picked in the dialogs, before any "当前位置" substitution. The button compares
     * them with the field text to decide whether the stored coordinates still apply.
     */
    private String tmpStartStr, tmpEndStr;
    private LinearLayout trffcheck;
    /**
     * Forward and reverse query URLs, rebuilt by every getJson* builder and handed to
     * RouteSearchListActivity.
     */
    private String url1;
    private String url2;
    ImageView startright;
    ImageView endright;
    RelativeLayout rlTelOrder;
    RelativeLayout rlTextPrice;
    /**
     * Written by MyReceiver: 1 means text goes to the start field, 2 means it goes to the end
     * field. onResume reads it and resets it to 0.
     */
    private int flag = 0;
    String text = "";
    private int needPreference = 0;// 1需要from历史偏好
    boolean isLocationfinish = false;// 是否定位完成
    private Boolean needLocation = true;//若不用设置起点终点值则需要定位
    private boolean targetPoint = false;//是否带有地址
    private String address = "";//目标点地名
    Button btn;
    RelativeLayout routeSearch_rl4;
    private String TAG="TexiActivity";
    /**
     * Created and registered on the first picker click only, so repeated clicks do not register
     * twice. onDestroy unregisters it and nulls it.
     */
    private BroadcastReceiver mHistoryReceiver;
    /**
     * Kept so that onDestroy can stop polling if a location never arrives.
     */
    private Timer mLocationTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// A "title" extra marks a target point. It is only stored here and read nowhere else in
    	// this class.
    	if(getIntent().getStringExtra("title")!=null){
    		targetPoint=true;
    		address=getIntent().getStringExtra("title");
    		Log.w(TAG, "addr:"+address);
    	}else{
    		targetPoint=false;
		}
    	setContentView(R.layout.texiview);
    	// The extra defaults to true, so setNeedbackMainPage(false) runs only when the caller
    	// explicitly passes false.
    	if(!getIntent().getBooleanExtra("needbackmainpage", true)){
    		setNeedbackMainPage(false);
    	}
    	DDService.setHead(mthis, "出租车查询", null, null);
    	if(needback){//如果需要设置关掉程序（用在activity的最顶级部分）
    		needLoactioninit();
    	}
    	initAllControls();
    	changebut(2);
    	isCreateClazz = false;
        boolean taxiflag = false;
        // A missing "taxi" key counts as unsupported. A null config or a non-Boolean value throws,
        // and the catch shows the same dialog. For any city id other than "21", the phone-order
        // and price rows are hidden even when taxi is supported.
        HashMap<String, Object> busCfg = DateConfigure.getBusLineCfg(mthis, DdUtil.getCurrentCityId(mthis));
    	try {
    		if( busCfg.get("taxi")!=null){
    			taxiflag = (Boolean) busCfg.get("taxi");
    		}
    		if( taxiflag == false){
    			rlTelOrder.setVisibility(View.GONE);
    			rlTextPrice.setVisibility(View.GONE);
    			DdUtil.showDialog(mthis, "您当前城市不支持出租车查询，尽请期待", null);
    		}else if(taxiflag == true && !"21".equals(DdUtil.getCurrentCityId(mthis))){
    			rlTelOrder.setVisibility(View.GONE);
    			rlTextPrice.setVisibility(View.GONE);
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    		DdUtil.showDialog(mthis, "您当前城市不支持出租车查询，尽请期待", null);
		}
    }

    @Override
    public void onResume() {
    	// Runs on every resume, so the history block is re-queried after returning from any
    	// screen. showRouteHisCallBack then shows or hides it.
    	muliList.setType(1);
    	DDService.showRouteHistory(mthis, muliList, 2,this);
    	// needPreference is set to 1 by the start and end pickers, and flag is set to 1 or 2 by MyReceiver.
    	// The broadcast text is written again here because returning from the picker runs onResume
    	// after the receiver fires. Both values are then reset so this happens once.
    	if (needPreference == 1 && flag == 1) {
    		mStartEditText.setText(text);
    		needPreference = 0;
    		flag = 0;
    	} else if (needPreference == 1 && flag == 2) {
    		mEndEditText.setText(text);
    		needPreference = 0;
    		flag = 0;
    	} else if (needPreference == 0 && readHistWord == 0) {
    		DDService.setHisWord(mStartEditText, mEndEditText);
    		readHistWord = 1;
    	} else if (needPreference == 0 && readHistWord == 1) {
    		String needLocationStr = setTempAdd(mthis, mStartEditText, mEndEditText);
    		if (needLocationStr != null && !needLocationStr.contains("当前位置") && needLocationStr.length() > 0) {
    			needLocation = false;
    		}
    	}
    	// The base class resumes only after the fields have been filled.
    	super.onResume();
    	MobclickAgent.onPageStart("ddlife"); //统计页面
    	MobclickAgent.onResume(this); 
    	
    }

    @Override
    public void onDestroy() {
    	if (mHistoryReceiver != null) {
    		mthis.unregisterReceiver(mHistoryReceiver);
    		mHistoryReceiver = null;
    	}
    	if (mLocationTimer != null) {
    		mLocationTimer.cancel();
    	}
    	super.onDestroy();
    }

    private void initAllControls() {
    	routeSearch_rl4=(RelativeLayout)findViewById(R.id.routeSearch_rl4);
    	startright = (ImageView) findViewById(R.id.startright);
    	// Sets needPreference so that onResume re-applies the text the picker broadcasts. This
    	// listener is attached only to startright, so the id test always takes the "start" branch
    	// with flag 0.
    	startright.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			needPreference = 1;
    			int id = v.getId();
    			Intent historyIntent = new Intent();
    			historyIntent.putExtra("tranType", 2);
    			historyIntent.putExtra("city_no", mapid());
    			if (id == R.id.startright) {
    				historyIntent.putExtra("whichPosition", "start");
    				historyIntent.putExtra("flag", 0);
    			} else if (id == R.id.endright) {
    				historyIntent.putExtra("whichPosition", "end");
    				historyIntent.putExtra("flag", 1);
    			}
    			historyIntent.setClass(mthis, RouteHistoryTab.class);

    			// The picker reports its choice through this broadcast action rather than only
    			// through the activity result, so the receiver must be in place before the picker
    			// starts.
    			IntentFilter filter = new IntentFilter();
    			filter.addAction("com.taldario.activity.route.RouteSearchAct");
    			if (mHistoryReceiver == null) {
    				mHistoryReceiver = new MyReceiver();
    				mthis.registerReceiver(mHistoryReceiver, filter);
    			}
    			startActivityForResult(historyIntent, Preferences.REQUEST_CODE);
    		}
    	});
    	endright = (ImageView) findViewById(R.id.endright);
    	// Same flow as the start picker, but it sends "end" and no "flag" extra.
    	endright.setOnClickListener(new View.OnClickListener() {

    		public void onClick(View v) {
    			needPreference = 1;
    			int id = v.getId();
    			Intent historyIntent = new Intent();
    			historyIntent.putExtra("tranType", 2);
    			historyIntent.putExtra("city_no", mapid());
    			if (id == R.id.startright) {
    				historyIntent.putExtra("whichPosition", "start");
    			} else if (id == R.id.endright) {
    				historyIntent.putExtra("whichPosition", "end");
    			}
    			historyIntent.setClass(mthis, RouteHistoryTab.class);
    			IntentFilter filter = new IntentFilter();
    			filter.addAction("com.taldario.activity.route.RouteSearchAct");
    			if (mHistoryReceiver == null) {
    				mHistoryReceiver = new MyReceiver();
    				mthis.registerReceiver(mHistoryReceiver, filter);
    			}
    			startActivityForResult(historyIntent, Preferences.REQUEST_CODE);
    		}
    	});
        muliList=(MuliItemList)findViewById(R.id.mulilist1);
        muliList.setType(1);
        mUrl=UrlUtil.getServiceUrl(mthis, R.string.search_route_list);
        mStartEditText = (EditText) findViewById(R.id.etStart);
		mStartEditText.addTextChangedListener(new BaseActivity.MyTextWatcher(this, "start",
				mStartEditText, mEndEditText));
		// 设置当前位置
		mStartEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				// Gaining focus clears the field. Losing focus while the address still contains
				// "定位中" leaves an empty field empty. Otherwise an empty field gets "当前位置", but
				// only when the address does not start with "null".
				if (mStartEditText.isFocused()) {
					mStartEditText.setText("");
				} else {
					String addr = DdUtil
							.getLocaladdrname(mthis);
					if (addr != null && addr.indexOf("定位中") >= 0) {
						if (mStartEditText.getText() == null
								|| mStartEditText.getText().toString()
										.length() == 0) {
							mStartEditText.setText("");
						}
					} else if (mStartEditText.getText() == null
							|| mStartEditText.getText().length() == 0) {
						if (!mStartEditText.isFocused()
								&& addr != null && addr.indexOf("null") != 0) {
							mStartEditText.setText("当前位置");
						}
					}
				}
			}
		});

		// Ticks start at once and repeat every second on the timer thread. UI changes are posted
		// with runOnUiThread because views cannot be touched from that thread.
		final Timer timer = new Timer();
		mLocationTimer = timer;
		TimerTask task = new TimerTask() {
			public void run() {
				if (!isLocationfinish) {
					try {
						String[] xy = DdUtil.getXy(mthis);
						// The coordinates must not be "0" or "-1" and both must parse as positive.
						// For example, {"12.5","3.1"} passes, while {"0","3.1"} waits for the next
						// tick. A parse failure is caught and retried on the next tick.
						if (!"0".equals(xy[0]) && !"-1".equals(xy[0])
								&& Double.parseDouble(xy[0]) > 0
								&& Double.parseDouble(xy[1]) > 0) {
							mthis.runOnUiThread(new Runnable() {
								public void run() {
									// UI代码
									isLocationfinish = true;
									// 定位完成
									String addr = DdUtil
											.getLocaladdrname(mthis);
									if (addr != null && addr.indexOf("定位中") >= 0) {
										if (mStartEditText != null
												&& (mStartEditText.getText() == null || mStartEditText
														.getText().toString()
														.length() == 0)) {
											mStartEditText
													.setHint("正在定位...");
										}
									} else {
										if (mStartEditText != null
												&& (mStartEditText.getText() == null || mStartEditText
														.getText().toString()
														.length() == 0)) {
											mStartEditText.setText("当前位置");
										}
									}
									// Cancelling here ends polling after the first successful fix,
									// so later edits to the field are not overwritten.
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
		timer.schedule(task, 0, 1000);
        mEndEditText = (EditText) findViewById(R.id.etEnd);
		mEndEditText.addTextChangedListener(new BaseActivity.MyTextWatcher(mthis, "end",
				mStartEditText, mEndEditText));
		// The end field only clears on focus. Unlike the start field, it never gets "当前位置" back on
		// blur.
		mEndEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View arg0, boolean arg1) {
				if (mEndEditText.isFocused()) {
					mEndEditText.setText("");
				}
			}
		});
        // One builder is shared by all validation messages. Each setMessage replaces the previous
        // text before create().show().
        mBuilder = new AlertDialog.Builder(this).setPositiveButton("确定", null);
        btn = (Button) findViewById(R.id.btn);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
            	v.startAnimation(DDService.butAnimation(mthis));
            	//判断是否有出租车服务
            boolean taxiflag = false;
            HashMap<String, Object> busCfg = DateConfigure.getBusLineCfg(mthis, DdUtil.getCurrentCityId(mthis));
            try {
                if( busCfg.get("taxi")!=null){
        			 taxiflag = (Boolean) busCfg.get("taxi");
        		}
        		if( taxiflag == false){
        			DdUtil.showDialog(mthis, "您当前城市不支持出租车查询，尽请期待", null);
        		}else{
                	mStartStr = mStartEditText.getText().toString().trim();
                	mEndStr = mEndEditText.getText().toString().trim();
                	// These globals are written before validation, so even a rejected search
                	// stores its "start;end" pair.
                	Preferences.MYCITYID = mapid();
                	Preferences.MYSEARCH = mStartStr + ";" + mEndStr;
                	// Checks run in this order: empty start, then empty end, then equal texts.
                	// Only the first failure is shown.
                	if (mStartStr == null || mStartStr.length() == 0) {
                		mBuilder.setMessage("出发不能为空").create().show();
                	} else if (mEndStr == null || mEndStr.length() == 0) {
                		mBuilder.setMessage("终点不能为空").create().show();
                	} else if (mStartStr.equals(mEndStr)) {
                		mBuilder.setMessage("出发和终点不能相同").create().show();
                	} else {//此处是为了判断当前位置
                		// A location city id of 0 only shows a tip and does not stop the search. A
                		// non-numeric id makes parseInt throw, and the catch below then shows the
                		// "unsupported city" dialog.
                		if (Integer.parseInt(DdUtil.getLocationCityId(mthis)) == 0) {
                			DdUtil.showTip(mthis, "没有获取到当前位置,请稍候");
                		}
                		// "当前位置" is refused when the located city differs from the selected city,
                		// whichever field uses it.
                		if (Integer.parseInt(DdUtil.getLocationCityId(mthis)) != Integer.parseInt(DdUtil.getCurrentCityId(mthis))
                				&& (mStartStr.startsWith("当前位置") || mEndStr.startsWith("当前位置"))) {
                			mBuilder.setMessage("你不在当前选择的城市，不能使用当前位置").create().show();
                		} else {
                			if (!mStartStr.startsWith("当前位置") && !mEndStr.startsWith("当前位置")) {//避免二次点击浪费流量
                				// If both texts still equal the names last picked in the dialogs,
                				// the stored coordinates are queried directly. For example,
                				// picking "A" and "B" and pressing the button again calls
                				// getJsonStartEnd without a second name lookup.
                				if (tmpStartStr != null && tmpEndStr != null
                						&& tmpStartStr.equals(mStartEditText.getText().toString().trim())
                						&& tmpEndStr.equals(mEndEditText.getText().toString().trim())) {
                					getJsonStartEnd(mStartXY, mEndXY);
                				} else {
                					getJson();
                				}
                			} else if (mStartStr.startsWith("当前位置")) {// 起点为当前位置
                				// The display name is replaced by the local address name for
                				// history and the result screen. The query itself sends "当前位置"
                				// plus coordinates.
                				mStartStr = DdUtil
                						.getLocaladdrname(mthis);
                				// The location city id must be positive, and both coordinate
                				// strings must be longer than 2 characters. xy[1] is passed as log
                				// and xy[0] as lat, so xy = {"12.34","56.78"} yields
                				// "&y=56.78&x=12.34".
                				if (Integer.parseInt(
                						DdUtil.getLocationCityId(mthis)) > 0
                						&& DdUtil.getXy(mthis)[0]
                								.length() > 2
                								&& DdUtil.getXy(mthis)[1]
                										.length() > 2) {
                					getJsonFromXY(
                							DdUtil.getXy(mthis)[1],
                							DdUtil.getXy(mthis)[0]);
                				} else {
                					DdUtil.showTip(mthis, "没有获取到当前位置,请稍候");
                				}
                			} else if (mEndStr.startsWith("当前位置")) {// 终点为当前位置
                				mEndStr = DdUtil.getLocaladdrname(mthis);
                				if (Integer.parseInt(
                						DdUtil.getLocationCityId(mthis)) > 0
                						&& DdUtil.getXy(mthis)[0]
                								.length() > 2
                								&& DdUtil.getXy(mthis)[1]
                										.length() > 2) {
                					getJsonToXY(DdUtil.getXy(mthis)[1],
                							DdUtil.getXy(mthis)[0]);
                				} else {
                					DdUtil.showTip(mthis, "没有获取到当前位置,请稍候");
                				}
                			}
                		}
                	}
        		}	
			} catch (Exception e) {
				e.printStackTrace();
	            DdUtil.showDialog(mthis, "您当前城市不支持出租车查询，尽请期待", null);
			}
            }
        });
        // Unlike the search button, a failure here shows a short tip instead of a dialog.
        rlTelOrder = (RelativeLayout) findViewById(R.id.rltelOrder);
        rlTextPrice = (RelativeLayout) findViewById(R.id.rlTexiPrice);
        rlTelOrder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
                //判断是否有出租车服务
                try {
                    boolean taxiflag = false;
					HashMap<String, Object> busCfg = DateConfigure.getBusLineCfg(mthis, DdUtil.getCurrentCityId(mthis));
					if( busCfg.get("taxi")==null){
						taxiflag = false;
					}else{
	                    taxiflag = (Boolean) busCfg.get("taxi");
					}
            		if( taxiflag == false){
            			DdUtil.showDialog(mthis, "您当前城市不支持出租车查询，尽请期待", null);
            		}else{
            			
            			Intent i = new Intent(mthis, RouteTaxiPhoneAct.class);
    					startActivity(i);
            			
            		}	
				} catch (Exception e) {
					DdUtil.showTip(mthis, "暂无当地出租车信息");
					e.printStackTrace();
				}
			}
		});
        rlTextPrice.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				DDService.dialogTaxi(mthis);
			}
		});
        trffcheck = (LinearLayout) findViewById(R.id.triffica_top_trffcheck_ll);
        trffcheck.setOnClickListener(new BaseActivity.TrffcheckListener(mStartEditText,
        		mEndEditText));
    }
    /**
     * The first branch runs only when the two ids are equal, so both branches return the current
     * city id.
     */
    private String mapid() {
    	String mapid = "";
    	if (DdUtil.getLocationCityId(mthis).equals(
    			DdUtil.getCurrentCityId(mthis))) {
    		mapid = DdUtil.getLocationCityId(mthis);
    	} else {
    		mapid = DdUtil.getCurrentCityId(mthis);
    	}
    	return mapid;
    }

    /**
     * Builds the forward query as url1 and the same query with from and to swapped as url2. The
     * result arrives in OnGetJson, or in OnGetJsonError on network failure.
     */
    private void getJson() {

    	String url = mUrl + "?from=" + this.mStartStr + "&to=" + this.mEndStr
    			+"&g_mapid=" +mapid() + "&type=" + mType;
    	url1 = url;
    	url2 = mUrl + "?from=" + this.mEndStr + "&to=" + this.mStartStr
    			+"&g_mapid=" +mapid() + "&type=" + mType;
    	getJson(url, true, true);
    }

    // 根据起点与终点的x,y坐标查询路线
    private void getJsonStartEnd(String startXY, String endXY) {
    	
    	// startXY and endXY are in the "@x,y:1" form, and the server receives them in place of
    	// stop names.
    	String url = mUrl + "?from=" + startXY + "&to=" + endXY
    			+"&g_mapid=" + mapid() + "&type=" + mType;
    	url1 = url;
    	url2 = mUrl + "?from=" + endXY + "&to=" + startXY
    			+"&g_mapid=" + mapid() + "&type=" + mType;
    	getJson(url, true, true);
    }

    // 起点为当前位置，根据GPS坐标查询线路
    private void getJsonFromXY(String log, String lat) {
    	// "from" is the literal "当前位置", while the GPS values travel separately as y (log) and x
    	// (lat). The reverse URL keeps the same coordinates.
    	String url = mUrl + "?from=当前位置" + "&to=" + this.mEndStr + "&g_mapid="
    			+ mapid() + "&y=" + log + "&x=" + lat + "&type=" + mType;
    	url1 = url;
    	url2 = mUrl + "?from=" + this.mEndStr + "&to=" + "当前位置" + "&g_mapid="
    			+ mapid() + "&y=" + log + "&x=" + lat + "&type=" + mType;
    	getJson(url, true, true);
    }

    // 终点为当前位置，根据GPS坐标查询线路
    private void getJsonToXY(String log, String lat) {
    	// This mirrors getJsonFromXY with the current location as the destination, so url2 starts
    	// from "当前位置".
    	String url = mUrl + "?from=" + this.mStartStr + "&to=" + "当前位置"
    			+"&g_mapid=" + mapid() + "&y=" + log + "&x=" + lat + "&type="
    			+ mType;
    	url1 = url;
    	url2 = mUrl + "?from=" + "当前位置" + "&to=" + this.mStartStr + "&g_mapid="
    			+ mapid() + "&y=" + log + "&x=" + lat + "&type=" + mType;
    	getJson(url, true, true);
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
    public void OnGetJson() {
    	// If the response does not parse, nothing happens except the base call at the end. A
    	// "chooseStartEnd" value other than "no" or "yes" only reaches the errorMessage check.
    	String chooseStartEnd = "";
    	CommonBeanResult<HashMap> rs = DdUtil
    			.fromJson(this.json, new TypeReference<CommonBeanResult<HashMap>>() {
    			});
    	if (rs != null) {
    		if (rs.getInfoMap().get("chooseStartEnd") != null) {
    			chooseStartEnd = rs.getInfoMap().get("chooseStartEnd").toString()
    					.trim();
    		} else {
    			chooseStartEnd = "";
    		}
    		if ("no".equals(chooseStartEnd)) {
    			// The result count is saved with the query in route history, and the raw json is
    			// saved too so that it can be reopened.
    			int lineCount = rs.getResultList().size();
    			if (mStartStr != null && mEndStr != null) {
    				DDService.lineSave(mthis, 2, mStartStr, mEndStr, lineCount + "", json, mapid());
    			}
    			Intent it = new Intent(mthis, RouteSearchListActivity.class);
    			it.putExtra("json", this.json);
    			if ("1".equals(mType)) {
    				it.putExtra("pageCount", lineCount);
    			} else {
    				it.putExtra("pageCount", 1);
    			}
    			it.putExtra("mapid", mapid());
    			it.putExtra("mytype", lineType);
    			it.putExtra("type", mType);
    			it.putExtra("start", mStartStr);
    			it.putExtra("stop", mEndStr);
    			it.putExtra("url1", url1);
    			it.putExtra("url2", url2);
    			startActivity(it);
    		} else if ("yes".equals(chooseStartEnd)) {
    			// A missing startStop clears both the list and mStartXY. A missing endStop leaves
    			// the previous mEndStop in place.
    			if (rs.getInfoMap().get("startStop") != null) {
    				mStartStop = (ArrayList<Map<String, String>>) rs.getInfoMap().get(
    						"startStop");
    			} else {
    				mStartStop = null;
    				mStartXY = null;
    			}
    			if (rs.getInfoMap().get("endStop") != null) {
    				mEndStop = (ArrayList<Map<String, String>>) rs.getInfoMap().get(
    						"endStop");
    			}
    			// When the first start candidate is "当前位置", its x and y become mStartXY directly
    			// and the start dialog is skipped. For example, {stopname:"当前位置", x:"1", y:"2"}
    			// gives "@1,2:1".
    			if (mStartStop != null) {
    				HashMap tmp = (HashMap) mStartStop.get(0);
    				if (tmp.get("stopname").equals("当前位置")) {
    					mStartXY = "@" + tmp.get("x") + "," + tmp.get("y") + ":1";
    					showEndList();
    				} else {
    					showStartList();
    				}
    			} else {
    				showEndList();
    			}
    		}
    		// This check is independent of chooseStartEnd, so the tip can appear alongside the
    		// result screen.
    		if (rs.getInfoMap().get("errorMessage") != null) {
    			DdUtil.showTip(mthis, "暂无数据,建议您更改搜索条件!");
    		}
    	}
    	super.OnGetJson();
    }

    @Override
    public void OnGetJsonError() {
    	DdUtil.showTip(mthis, "对不起,网络连接失败,请稍后重试!");
    	super.OnGetJsonError();
    }

    // 显示出发地选择项
    private void showStartList() {
    	View startDialogView = LayoutInflater.from(mthis).inflate(
    			R.layout.route_search_dalog_list, null);
    	// The cancel button only dismisses the dialog, which ends the flow without a query.
    	final Dialog dialog = new AlertDialog.Builder(mthis).setTitle("选择起点")
    			.setIcon(R.drawable.routesearch_start).setView(startDialogView)
    			.setNegativeButton("取消", new DialogInterface.OnClickListener() {

    				public void onClick(DialogInterface dialog, int which) {

    				}
    			}).create();
        // The dialog is not shown once the activity is finishing. The list below is still built
        // either way.
        if (mthis != null && !mthis.isFinishing()) 
        {
            dialog.show();
        }
    	ListView list1 = (ListView) startDialogView.findViewById(R.id.dalog_list1);
    	mAdapter = new SimpleAdapter(this, mStartStop,
    			R.layout.route_search_dalog_item, new String[] { "stopname" },
    			new int[] { R.id.text1 });
    	list1.setAdapter(mAdapter);
    	mAdapter.notifyDataSetChanged();
    	list1.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    	list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

    		public void onItemClick(AdapterView<?> parent, View view, int position,
    				long id) {
    			mStartStr = mStartStop.get(position - 1).get("stopname")
    					.toString().trim();
    			mStartEditText.setText(mStartStr);
    			// The name is kept before the "当前位置" substitution so that it matches the field
    			// text in the button's reuse check.
    			tmpStartStr = mStartStr;
    			if (mStartStr.startsWith("当前位置")) {
    				mStartStr = DdUtil.getLocaladdrname(mthis);
    			}
    			mStartXY = "@" + mStartStop.get(position - 1).get("x") + ","
    					+ mStartStop.get(position - 1).get("y") + ":1";
    			dialog.dismiss();
    			// Picking a start always leads straight into the end choice.
    			showEndList();
    		}
    	});
    }

    // 显示目的地选择项
    private void showEndList() {
    	View startDialogView = LayoutInflater.from(mthis).inflate(
    			R.layout.route_search_dalog_list, null);
    	final Dialog dialog = new AlertDialog.Builder(mthis).setTitle("选择终点")
    			.setIcon(R.drawable.routesearch_end).setView(startDialogView)
    			.setNegativeButton("取消", new DialogInterface.OnClickListener() {

    				public void onClick(DialogInterface dialog, int which) {
    				}
    			}).create();
        if (mthis != null && !mthis.isFinishing()) 
        {
            dialog.show();
        }
    	ListView list2 = (ListView) startDialogView.findViewById(R.id.dalog_list1);
    	mAdapter = new SimpleAdapter(this, mEndStop,
    			R.layout.route_search_dalog_item, new String[] { "stopname" },
    			new int[] { R.id.text1 });
    	list2.setAdapter(mAdapter);
    	mAdapter.notifyDataSetChanged();
    	list2.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    	list2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

    		public void onItemClick(AdapterView<?> parent, View view, int position,
    				long id) {
    			mEndStr = mEndStop.get(position - 1).get("stopname").toString()
    					.trim();
    			mEndEditText.setText(mEndStr);
    			tmpEndStr = mEndStr;
    			if (mEndStr.startsWith("当前位置")) {
    				mEndStr = DdUtil.getLocaladdrname(mthis);
    			}
    			mEndXY = "@" + mEndStop.get(position - 1).get("x") + ","
    					+ mEndStop.get(position - 1).get("y") + ":1";
    			dialog.dismiss();
    			// 显示目录选择后，如果起点有值，则直接进行查询，如果没有，查询所有线路
    			if (!(mStartXY == null || mEndXY == null)) {
    				getJsonStartEnd(mStartXY, mEndXY);
    			} else {
    				getJson();
    			}
    		}
    	});
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
    	// When needback is set, every key is consumed by returning true. Only a first,
    	// non-repeated Back press opens NewMainActivity and finishes this screen.
    	if(!needback){//是否关闭程序
    		return super.onKeyDown(keyCode, event);
    	}else if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) 
		{// 点击了返回键
			Intent i = new Intent(mthis, NewMainActivity.class);
			startActivity(i);
			finish();
		}
		return true;

    }

	@Override
	public void showRouteHisCallBack(int i) {
		 if(i>0) {
			    routeSearch_rl4.setVisibility(View.VISIBLE);
			}
			else {
				routeSearch_rl4.setVisibility(View.GONE);
			}
	}

    // 接收广播事件
    private class MyReceiver extends BroadcastReceiver {

    	/**
    	 * Flag 1 fills the start field from "startAdd" and flag 2 fills the end field from
    	 * "endAdd"; any other flag is ignored. The text and flag are also stored so that onResume
    	 * can write them again after the picker closes.
    	 */
    	public void onReceive(Context context, Intent intent) {
    		if (intent != null && intent.getIntExtra("flag", 0) == 1) {
    			text = intent.getStringExtra("startAdd");
    			flag = 1;
    			System.out.println("text-----" + text);
    			mStartEditText.setText(text);
    		} else if (intent != null && intent.getIntExtra("flag", 0) == 2) {
    			text = intent.getStringExtra("endAdd");
    			flag = 2;
    			System.out.println("text-----" + text);
    			mEndEditText.setText(text);
    		}
    	}
    }
}
