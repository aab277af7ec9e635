/*
 * Runs a public-transport route search between a start and an end text field, filling the start
 * with a current-position marker once location is known. onCreate wires the inputs, a one-second
 * location poll and the search button. The button validates the texts and picks one of four URL
 * builders, and the inherited getJson fetches the result. OnGetJson then either saves the search
 * and opens the result screen, or asks the user to choose candidate stops, which re-queries with
 * their coordinates. Picks made on the history screen come back through MyReceiver as text plus
 * flag, and onResume writes them into the matching field.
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
import android.view.KeyEvent;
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
import com.taldario.android.locationa.MyLocation;
import com.taldario.android.locationa.OnGetRealAddressListener;
import com.taldario.ddlife.Preferences;
import com.taldario.ddlife.activity.newedition.NewMainActivity;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.service.DDService;
import com.taldario.framework.activity.BaseActivity;
import com.taldario.framework.activity.TaldarioActivity;
import com.taldario.framework.controls.MuliItemList;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.StrUtil;
import com.taldario.framework.util.UrlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.codehaus.jackson.type.TypeReference;

/**
 * Implements the route-history callback so that showRouteHisCallBack can show or hide the history
 * row after DDService.showRouteHistory runs.
 */
public class RouteSearchAct extends TaldarioActivity implements DDService.showRouteHistoryCallBack {
	private String mUrl;
	private String mStartStr, mEndStr;
	/**
	 * Texts picked in the stop dialogs; while both fields still equal them, a search reuses
	 * mStartXY and mEndXY instead of sending the plain texts.
	 */
	private String tmpEndStr, tmpStartStr;
	/**
	 * Sent as the type parameter in every query URL built below.
	 */
	private String mType = "1";
	/**
	 * Set from the radio group to "1", "2" or "3", and sent as ridetype in every query.
	 */
	private String mRideType = "1";
	private String address = "";
	private EditText mStartEditText, mEndEditText;
	private ImageView mImageView1, mImageView2;
	private ArrayList<Map<String, String>> mEndStop, mStartStop;
	private String mStartXY, mEndXY;
	private ImageView tip;
	private int lineType = 1;
	private int needPreference = 0;// 是否需要从偏好设置获取 起点和终点的地址
	/**
	 * 1 means MyReceiver delivered a start text and 2 an end text; onResume resets it to 0 after
	 * applying the text.
	 */
	private int flag = 0;
	private Activity mActivity;
	private SimpleAdapter mAdapter;
	private Button routeSearchBtn;
	private AlertDialog.Builder mBuilder;
	private LinearLayout trffcheck;
	RelativeLayout routeSearch_rl4;
	/**
	 * Forward and reversed query URLs from the last search, passed to the result activity.
	 */
	private String url1, url2;
	MuliItemList muliList;
	private Intent intent;
	private String px;
	private String py;
	/**
	 * Read from the "show_tip" preferences; MyFrameLayoutReceiver and mHandler only act on the tip
	 * while it is 0.
	 */
	private int isFirst;
	private BroadcastReceiver br;
	private SharedPreferences sp;
	private BroadcastReceiver myFrameLayoutBR;
	private FrameLayout fl;
	/**
	 * Set once the location poll sees valid coordinates, after which later timer ticks do nothing.
	 */
	boolean isLocationfinish = false;
	boolean isFromPOI = false;
	private Boolean needLocation = true;
	private int firstRouteSearch=2;//默认的是选择对应的
	/**
	 * Falls back to 21 when the city id cannot be parsed; the ride-type radio group stays visible
	 * only for this value.
	 */
	private int currentCityId = 21;
	boolean targetPoint = false;
	/**
	 * Kept so onDestroy can cancel the location poll if it never found a position.
	 */
	private Timer mLocTimer;

	/**
	 * Reads the launch extras, builds the listeners, starts the location poll and sets the initial
	 * end text; the order matters because the focus and search listeners read fields assigned
	 * here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		// needback is what onKeyDown checks before redirecting Back to the main page.
		if (getIntent().getBooleanExtra("neednotback", false)) {
			needback = false;
		}

		// A "title" extra marks a fixed destination, and onResume keeps writing it back into the
		// end field.
		if (getIntent().getStringExtra("title") != null) {
			targetPoint = true;
			address = getIntent().getStringExtra("title");
			Log.w(TAG, "addr:" + address);
		} else {
			targetPoint = false;
		}
		Log.w(TAG, "targetpoint:" + targetPoint);
		setContentView(R.layout.route_search);
		if(!getIntent().getBooleanExtra("needbackmainpage", true)){
			setNeedbackMainPage(false);
		}
		
		// 由主页面传入，默认值2
		firstRouteSearch = getIntent().getIntExtra("firstRouteSearch", 2);

		sp = getSharedPreferences("show_tip", Context.MODE_PRIVATE);
		isFirst = sp.getInt("isFirst", 0);
		routeSearch_rl4 = (RelativeLayout) findViewById(R.id.routeSearch_rl4);
		muliList = (MuliItemList) findViewById(R.id.mulilist1);
		trffcheck = (LinearLayout) findViewById(R.id.route_search_trffcheck);
		intent = getIntent();
		changebut(1);

		// Without a fixed destination, a non-empty "poiaddress" extra sets isFromPOI so that
		// onResume stores it as the saved end stop.
		if (!targetPoint) {
			address = intent.getStringExtra("poiaddress") == null ? "" : intent
					.getStringExtra("poiaddress");
			// 添加从Poi得到的地址到历史记录
			if (!address.equals(""))
				isFromPOI = true;
		}

		needLoactioninit();

		mEndStop = new ArrayList<Map<String, String>>();
		mStartStop = new ArrayList<Map<String, String>>();
		tip = (ImageView) findViewById(R.id.common_bottom_trans_type);

		mStartEditText = (EditText) findViewById(R.id.route_search_input1);
		mStartEditText.addTextChangedListener(new MyTextWatcher(this, "start",
				mStartEditText, mEndEditText));
		// Gaining focus clears the start field. Losing focus with an empty field puts the
		// current-position marker back, unless the located name still reports that locating is in
		// progress.
		mStartEditText
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View arg0, boolean arg1) {
						if (mStartEditText.isFocused()) {
							mStartEditText.setText("");
						} else {
							String addr =DdUtil.getLocaladdrname(mthis);
							if (addr != null && addr.indexOf("定位中") >= 0) {
								if (mStartEditText.getText() == null
										|| mStartEditText.getText().toString()
												.length() == 0) {
									mStartEditText.setText("");
								}
							} else {
								if ((mStartEditText.getText() == null || mStartEditText
										.getText().length() == 0)
										&& !mStartEditText.isFocused() && addr.indexOf("null") != 0) {
									if (addr.equals("当前位置")) {
										mStartEditText.setText("当前位置");
									} else {
										mStartEditText.setText("当前位置");
									}
								}
							}
						}

					}
				});
		DDService.setHead(mthis, "公交地铁查询", null, null);
		// TimerTask每秒检查一次定位结果
		final Timer timer = new Timer();
		mLocTimer = timer;
		TimerTask task = new TimerTask() {
			public void run() {
				Log.w(TAG, "定位TimerTask执行了一次！");
				if (!isLocationfinish) {
					try {
						String[] xy = DdUtil.getXy(mthis);
						if (!"0".equals(xy[0]) && !"-1".equals(xy[0])
								&& Double.parseDouble(xy[0]) > 0
								&& Double.parseDouble(xy[1]) > 0) {
							mthis.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									isLocationfinish = true;
									String addr =DdUtil.getLocaladdrname(mthis);
									if (addr != null && addr.indexOf("定位中") >= 0) {
										if (mStartEditText != null) {
											if (mStartEditText.getText() == null
													|| mStartEditText.getText()
															.toString().length() == 0)
												mStartEditText.setHint("正在定位...");
										}
									} else {
										if (mStartEditText != null) {
											if (mStartEditText.getText() == null
													|| mStartEditText.getText()
															.toString().length() == 0) {
												mStartEditText.setText("当前位置");
											}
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

		timer.schedule(task, 0, 1000);
		// Called when the base handler resolves a street address. It leaves the start field empty
		// while the address reports locating in progress or begins with "null". Otherwise it puts
		// in the marker if the field is empty and unfocused.
		handler.setOnGetRealAddressListener(new OnGetRealAddressListener() {
			public void onGetRealAddress(MyLocation location) {
				// Returns early on a null or empty address, so the field is left as it is.
				if (StrUtil.isNullOrEmpty(location.getRealAddress())
						|| location.getRealAddress() == null)
					return;
				try {
					String addr = location.getRealAddress();

					if ((addr != null && addr.indexOf("定位中") >= 0) || addr.indexOf("null")==0) {
						if (mStartEditText.getText() == null
								|| mStartEditText.getText().toString().length() == 0)
							mStartEditText.setText("");
					} else if ((mStartEditText.getText() == null || mStartEditText
							.getText().length() == 0)
							&& !mStartEditText.isFocused() && addr.indexOf("null")!=0) {
						mStartEditText.setText("当前位置");
					}
					
					// 页面刷新起始点的地址
					if(isLocationRefresh){
						isLocationRefresh = false;
						reloadandInti();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Base URL shared by getJson, getJsonStartEnd, getJsonFromXY and getJsonToXY.
		mUrl = UrlUtil.getServiceUrl(mthis,R.string.search_route_list_new); 

		mEndEditText = (EditText) findViewById(R.id.route_search_input2);
		// address holds the title, the POI address or "", so the end field can start empty.
		mEndEditText.setText(address);
		Log.w(TAG, "设置终点mEndEditText：" + address);
		mEndEditText.addTextChangedListener(new MyTextWatcher(mthis, "end",
				mStartEditText, mEndEditText));
		// The end field is cleared every time it gains focus, which discards any text set earlier.
		mEndEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (mEndEditText.isFocused()) {
					Log.w(TAG, "mEndEditText获得焦点！");
					mEndEditText.setText("");
				}
			}
		});

		routeSearchBtn = (Button) findViewById(R.id.routeSearchBtn);
		mImageView1 = (ImageView) findViewById(R.id.img_list_start);
		mImageView2 = (ImageView) findViewById(R.id.img_list_end);
		mImageView1.setOnClickListener(new ImageViewClickListener());
		mImageView2.setOnClickListener(new ImageViewClickListener());

		try {
			currentCityId = Integer.parseInt(DdUtil.getCurrentCityId(mthis));
		} catch (Exception e1) {
			currentCityId = 21;
		}
		final RadioGroup rg = (RadioGroup) findViewById(R.id.routeSearch_rg);
		final RadioButton rb1 = (RadioButton) findViewById(R.id.rb1);
		final RadioButton rb2 = (RadioButton) findViewById(R.id.rb2);
		final RadioButton rb3 = (RadioButton) findViewById(R.id.rb3);
		// Each checked button maps to its ride type; a checked id matching none of them leaves
		// mRideType unchanged.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				if (arg1 == rb1.getId()) {
					mRideType = "1";
				}
				if (arg1 == rb2.getId()) {
					mRideType = "2";
				}
				if (arg1 == rb3.getId()) {
					mRideType = "3";
				}
			}
		});
		if (21 != currentCityId) {
			rg.setVisibility(View.GONE);
		}
		// One builder is shared by all validation alerts; each setMessage replaces the previous
		// text before create().
		mBuilder = new AlertDialog.Builder(this).setPositiveButton("确定",
				null);
		routeSearchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.startAnimation(DDService.butAnimation(mthis));
				mStartStr = mStartEditText.getText().toString().trim();
				mEndStr = mEndEditText.getText().toString().trim();

				// The search pair and city id are stored before validation, so even an input that
				// is then rejected is recorded.
				Preferences.MYSEARCH = mStartStr + ";" + mEndStr;
				Preferences.MYCITYID = mapid();

				// Checks run in order: empty start, empty end, then start equal to end; only the
				// first failing check shows an alert.
				if (mStartStr == null || mStartStr.length() == 0) {
					mBuilder.setMessage("起点不能为空").create().show();
				} else if (mEndStr == null || mEndStr.length() == 0) {
					mBuilder.setMessage("终点不能为空").create().show();
				} else if (mStartStr.equals(mEndStr)) {
					mBuilder.setMessage("起点和终点不能相同").create().show();
				} else {
					// A location city id of 0 only shows a tip; the search still goes on below.
					if (Integer.parseInt(DdUtil.getLocationCityId(mthis)) == 0) {
						DdUtil.showTip(mActivity, "没有获取到当前位置,请稍候");
					}
					// The current-position marker is refused when the located city differs from
					// the selected one.
					if (Integer.parseInt(DdUtil.getLocationCityId(mthis)) != Integer
							.parseInt(DdUtil.getCurrentCityId(mthis))
							&& (mStartStr.startsWith("当前位置") || mEndStr
									.startsWith("当前位置"))) {
						mBuilder.setMessage("你不在当前选择的城市，不能使用当前位置").create().show();
					} else if (mStartStr.startsWith("当前位置")
							|| mEndStr.startsWith("当前位置")) {

						// Only one side is resolved from coordinates; if both texts start with the
						// marker, the start branch wins.
						if (mStartStr.startsWith("当前位置")) {
							mStartStr = DdUtil.getLocaladdrname(mthis);
							if (Integer.parseInt(DdUtil.getLocationCityId(mthis)) > 0
									&& DdUtil.getXy(mthis)[0].length() > 2
									&& DdUtil.getXy(mthis)[1].length() > 2) {
								// getXy index 1 is passed as log and index 0 as lat; the builders
								// send them as y and x. Each must be longer than two characters,
								// so values such as "0" or "-1" only show the tip.
								getJsonFromXY(DdUtil.getXy(mthis)[1], DdUtil.getXy(mthis)[0]);
							} else {
								DdUtil.showTip(mActivity, "没有获取到当前位置,请稍候");
							}
						} else if (mEndStr.startsWith("当前位置")) {
							mEndStr = DdUtil.getLocaladdrname(mthis);
							if (Integer.parseInt(DdUtil.getLocationCityId(mthis)) > 0
									&& DdUtil.getXy(mthis)[0].length() > 2
									&& DdUtil.getXy(mthis)[1].length() > 2) {
								getJsonToXY(DdUtil.getXy(mthis)[1], DdUtil.getXy(mthis)[0]);
							} else {
								DdUtil.showTip(mActivity, "没有获取到当前位置,请稍候");
							}
						}
						clearPreference();
					} else {
						// If both fields still equal the texts picked from the stop dialogs, the
						// stored coordinates are queried; otherwise the plain texts are sent.
						if (tmpStartStr != null
								&& tmpEndStr != null
								&& tmpStartStr
										.equals(mStartEditText.getText().toString()
												.trim())
								&& tmpEndStr.equals(mEndEditText.getText()
										.toString().trim())) {
							getJsonStartEnd(mStartXY, mEndXY);
						} else {
							getJson();
						}
						clearPreference();
					}
				}
			}
		});

		trffcheck.setOnClickListener(new TrffcheckListener(mStartEditText,
				mEndEditText));
		showMyTip();
		isCreateClazz = false;
		// needPreference没有从偏好设置
		if (needPreference == 0 && readHistWord == 1 && firstRouteSearch == 1) {
			DdUtil.readPreferences(mthis,
					"application_stopAdd", "");
			if (!targetPoint) {
				mEndEditText.setText("");
			} else {
				mEndEditText.setText(address);
				Log.w(TAG + "477", "mEndEditText设为：" + address);
			}
		}

	}

	/**
	 * Applies pending field values before super.onResume. These are a POI address to persist, a
	 * text delivered by MyReceiver, or saved start and stop texts when firstRouteSearch is 2.
	 */
	@Override
	public void onResume() {
		// The POI address is written once, as the saved end stop, on the first resume after it
		// arrived.
		if (isFromPOI) {
			DdUtil.writePreferences(mthis,
					"application_stopAdd", address);
			isFromPOI = false;
		}
		// 预设值
		muliList.setType(1);
		DDService.showRouteHistory(mthis, muliList, 1, this);
		// A text arrives only after a history-button click set needPreference and MyReceiver set
		// flag; both are reset so the text is applied once.
		if (needPreference == 1 && flag == 1) {
			mStartEditText.setText(text);
			Log.w(TAG + "506", "mStartEditText设为：" + text);
			needPreference = 0;
			flag = 0;
		} else if (needPreference == 1 && flag == 2) {
			mEndEditText.setText(text);
			Log.w(TAG + "511", "mEndEditText设为：" + text);
			needPreference = 0;
			flag = 0;
		} else if (needPreference != 0 || readHistWord != 0) {
			if (targetPoint) {
				mEndEditText.setText(address);
			} else if (needPreference == 0 && readHistWord == 1 && firstRouteSearch == 2) {
				String tempStartAdd = DdUtil.readPreferences(
						mthis, "application_startAdd", "");
				String tempEndAdd = DdUtil.readPreferences(mthis,
						"application_stopAdd", "");

				mStartEditText.setText(tempStartAdd);
				Log.w(TAG + "518", "mStartEditText设为：" + tempStartAdd);
				mEndEditText.setText(tempEndAdd);
				Log.w(TAG + "524", "mEndEditText设为：" + tempEndAdd);
			}
		}
		super.onResume();
	}

	/**
	 * Opens RouteHistoryTab for the start or the end and listens for its broadcast. Request code
	 * Preferences.REQUEST_CODE is matched in onActivityResultDD together with response code
	 * Preferences.RESPONE_CODE.
	 */
	private class ImageViewClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Makes the next onResume look at flag and text from MyReceiver.
			needPreference = 1;// 从偏好设置中获得起始点
			int id = v.getId();
			Intent it = new Intent();
			it.putExtra("tranType", 1);// 偏好设置切换到1-->公交地铁
			it.putExtra("city_no", mapid());
			// The start button sends flag 0 and the end button flag 1.
			if (id == R.id.img_list_start) {
				it.putExtra("whichPosition", "start");
				it.putExtra("flag", 0);
			} else if (id == R.id.img_list_end) {
				it.putExtra("whichPosition", "end");
				it.putExtra("flag", 1);
			}
			it.setClass(RouteSearchAct.this, RouteHistoryTab.class);
			IntentFilter intentfilter = new IntentFilter();
			intentfilter.addAction("com.taldario.activity.route.RouteSearchAct");
			// Registered at most once and kept until onDestroy unregisters it; the action string
			// must match the one the history screen broadcasts.
			if (br == null) {
				br = new MyReceiver();
				registerReceiver(br, intentfilter);
			}
			startActivityForResult(it, Preferences.REQUEST_CODE);
		}
	}

	/**
	 * Last history text, shared by MyReceiver, onResume and mHandler cases 3 and 4.
	 */
	private String text;

	/**
	 * Flag 1 stores the "startAdd" extra and flag 2 the "endAdd" extra; any other flag leaves text
	 * and flag unchanged.
	 */
	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && intent.getIntExtra("flag", 0) == 1) {
				text = intent.getStringExtra("startAdd");
				flag = 1;
				System.out.println("---start--text--00--" + text);
			} else if (intent != null && intent.getIntExtra("flag", 0) == 2) {
				flag = 2;
				text = intent.getStringExtra("endAdd");
				System.out.println("---end--text--00--" + text);
			}
		}
	}

	private void showMyTip() {
	}

	/**
	 * Parses the inherited json. "chooseStartEnd" equal to "no" saves the search and opens the
	 * results, and "yes" offers candidate stops. errorMessage is checked after either branch. Any
	 * exception shows the change-criteria tip, and super runs even when parsing gives null.
	 */
	@Override
	public void OnGetJson() {
		CommonBeanResult<HashMap> rs = DdUtil.fromJson(json,
				new TypeReference<CommonBeanResult<HashMap>>() {
				});
		// 更改起点还是更改终点的标记
		if (rs != null) {
			try {
				String sChooseStartEnd = "";
				if (rs.getInfoMap().get("chooseStartEnd") != null) {
					sChooseStartEnd = rs.getInfoMap().get("chooseStartEnd")
							.toString().trim();// "no"代表可以不用更改，"yes"则需要更改查询条件
				}
				if ("no".equals(sChooseStartEnd)) {
					// The plan count is saved as text; three plans are stored as "3", together
					// with the raw json and city id.
					int lineCount = rs.getResultList().size();// 获取方案总数
					if (mStartStr != null && mEndStr != null)
						DDService.lineSave(mthis, lineType, mStartStr, mEndStr,
								new StringBuilder(String.valueOf(lineCount))
										.toString(), json, mapid());
					Intent it = new Intent(mActivity, RouteSearchResultActivity.class);
					it.putExtra("json", json);
					it.putExtra("mRideType", mRideType);
					it.putExtra("type", mType);
					it.putExtra("start", mStartStr);
					it.putExtra("stop", mEndStr);
					it.putExtra("cur_city_id", currentCityId);
					it.putExtra("url1", url1);
					it.putExtra("url2", url2);
					startActivity(it);
				} else if ("yes".equals(sChooseStartEnd)) {
					// 判断是否需要更改起点还是终点
					if (rs.getInfoMap().get("startStop") != null) {
						// A missing start list clears mStartXY too, so a later end pick falls back
						// to the text query in showEndList.
						mStartStop = (ArrayList<Map<String, String>>) rs
								.getInfoMap().get("startStop");
					} else {
						mStartStop = null;
						mStartXY = null;
					}
					// A missing end list leaves mEndStop as it was, which is the empty list from
					// onCreate or the previous result.
					if (rs.getInfoMap().get("endStop") != null) {
						mEndStop = (ArrayList<Map<String, String>>) rs
								.getInfoMap().get("endStop");
					}
					// 起点列表为空，则提示“请更改您的搜索条件”
					if (mStartStop != null && mStartStop.size() == 0) {
						DdUtil.showTip(mthis, "请更改您的搜索条件");
					}
					// 起点为“当前位置”时直接选择终点，否则先选择起点
					if (mStartStop != null && mEndStop != null
							&& mEndStop.size() > 0) {
						HashMap tmp = (HashMap) mStartStop.get(0);
						if (tmp.get("stopname").equals("当前位置")) {
							mStartXY = "@" + tmp.get("x") + "," + tmp.get("y")
									+ ":1";
							showEndList();// 起点已确定，弹出终点让用户选择
						} else
							showStartList();
					} else if (mEndStop != null && mEndStop.size() > 0) {
						showEndList();
					} else {
						DdUtil.showTip(mthis, "请更改您的搜索终点");
					}
				}

				if (rs.getInfoMap().get("errorMessage") != null) {
					DdUtil.showTip(mthis,
							"未找到对应的交通路线，建议修改地址后再次查询");
				}

			} catch (Exception e) {
				e.printStackTrace();
				DdUtil.showTip(mthis, "请更改您的搜索条件");
			}
		}
		super.OnGetJson();
	}

	@Override
	public void OnGetJsonError() {
		DdUtil.showTip(mthis, "对不起,网络连接失败,请稍后重试!");
		super.OnGetJsonError();
	}

	/**
	 * Stops the location poll and unregisters the history receiver before the activity is
	 * destroyed.
	 */
	@Override
	public void onDestroy() {
		if (mLocTimer != null) {
			mLocTimer.cancel();
		}
		if (br != null) {
			unregisterReceiver(br);
			br = null;
		}
		super.onDestroy();
	}

	/**
	 * Both branches yield the current city id string; for example location 5 and current 21 give
	 * "21", and location 21 and current 21 also give "21".
	 */
	private String mapid() {
		String mapid = "";
		if (DdUtil.getLocationCityId(mthis).equals(DdUtil.getCurrentCityId(mthis))) {
			mapid = DdUtil.getLocationCityId(mthis);
		} else {
			mapid = DdUtil.getCurrentCityId(mthis);
		}
		return mapid;
	}

	/**
	 * Builds the forward query from the texts and a reversed one with from and to swapped. Only
	 * url1 is fetched; both are passed on to the result activity.
	 */
	private void getJson() {
		String url = mUrl + "?from=" + mStartStr + "&to=" + mEndStr
				+ "&g_mapid=" + mapid() + "&type=" + mType + "&ridetype="
				+ mRideType;
		url1 = url;
		url2 = mUrl + "?from=" + mEndStr + "&to=" + mStartStr + "&g_mapid="
				+ mapid() + "&type=" + mType + "&ridetype=" + mRideType;
		getJson(url, true, true);
	}

	private void getJsonStartEnd(String start, String end) {
		String url = mUrl + "?from=" + start + "&to=" + end + "&g_mapid="
				+ mapid() + "&type=" + mType + "&ridetype=" + mRideType;
		System.out.println("查询路径-->" + url);
		url1 = url;
		url2 = mUrl + "?from=" + end + "&to=" + start + "&g_mapid=" + mapid()
				+ "&type=" + mType + "&ridetype=" + mRideType;
		getJson(url, true, true);

	}

	/**
	 * The start is sent as the current-position literal, and the device coordinates go in y and x.
	 * Because the caller passes getXy index 1 then index 0, x receives index 0.
	 */
	private void getJsonFromXY(String log, String lat) {

		String url = mUrl + "?from=当前位置&to=" + mEndStr + "&g_mapid=" + mapid()
				+ "&y=" + log + "&x=" + lat + "&type=" + mType + "&ridetype="
				+ mRideType;
		url1 = url;
		url2 = mUrl + "?from=" + mEndStr + "&to=当前位置" + "&g_mapid=" + mapid()
				+ "&y=" + log + "&x=" + lat + "&type=" + mType + "&ridetype="
				+ mRideType;
		Log.w(TAG, "请求搜索：" + url);

		getJson(url, true, true);
	}

	/**
	 * Mirror of getJsonFromXY, with the current position as the destination and the typed start
	 * text as the origin.
	 */
	private void getJsonToXY(String log, String lat) {
		String url = mUrl + "?from=" + mStartStr + "&to=当前位置&g_mapid="
				+ mapid() + "&y=" + log + "&x=" + lat + "&type=" + mType
				+ "&ridetype=" + mRideType;
		url1 = url;
		url2 = mUrl + "?from=当前位置&to=" + mStartStr + "&g_mapid=" + mapid()
				+ "&y=" + log + "&x=" + lat + "&type=" + mType + "&ridetype="
				+ mRideType;

		Log.w(TAG, "请求搜索：" + url);
		getJson(url, true, true);
	}

	// 显示起点列表
	private void showStartList() {
		View v = LayoutInflater.from(mActivity).inflate(
				R.layout.route_search_dalog_list, null);
		final Dialog dialog = new AlertDialog.Builder(mActivity)
				.setTitle("选择起点")
				.setIcon(R.drawable.routesearch_start).setView(v)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		// The dialog is shown only while the activity is not finishing, but the list is still
		// wired either way.
		if (mActivity != null && !mActivity.isFinishing())
			dialog.show();
		ListView list1 = (ListView) v.findViewById(R.id.dalog_list1);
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
				// The clicked row is read from mStartStop at position minus one. The shown name
				// goes to the field and tmpStartStr, and a marker name is replaced by the located
				// address for the query text only.
				mStartStr = mStartStop.get(position - 1).get("stopname")
						.toString().trim();
				mStartEditText.setText(mStartStr);
				tmpStartStr = mStartStr;
				if (mStartStr.startsWith("当前位置")) {
					mStartStr = DdUtil.getLocaladdrname(mthis);
				}
				mStartXY = "@" + mStartStop.get(position - 1).get("x") + ","
						+ mStartStop.get(position - 1).get("y") + ":1";
				dialog.dismiss();
				showEndList();
			}
		});
	}

	// 显示终点列表
	private void showEndList() {
		View v = LayoutInflater.from(mActivity).inflate(
				R.layout.route_search_dalog_list, null);
		final Dialog dialog = new AlertDialog.Builder(mActivity)
				.setTitle("选择终点").setIcon(R.drawable.routesearch_end).setView(v)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		if (mActivity != null && !mActivity.isFinishing())
			dialog.show();
		ListView list2 = (ListView) v.findViewById(R.id.dalog_list1);
		mAdapter = new SimpleAdapter(this, mEndStop,
				R.layout.route_search_dalog_item,
				new String[] { "stopname" }, new int[] { R.id.text1 });
		list2.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		list2.setChoiceMode(ListView.CHOICE_MODE_SINGLE);// 设置单选
		list2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mEndStr = mEndStop.get(position - 1).get("stopname").toString()
						.trim();
				mEndEditText.setText(mEndStr);
				Log.w(TAG + "769", "mEndEditText设为：" + mEndStr);
				tmpEndStr = mEndStr;
				if (mEndStr.startsWith("当前位置")) {
					mEndStr = DdUtil.getLocaladdrname(mthis);
				}
				mEndXY = "@" + mEndStop.get(position - 1).get("x") + ","
						+ mEndStop.get(position - 1).get("y") + ":1";
				dialog.dismiss();
				// Queries by coordinates only when both sides have them; otherwise it falls back
				// to the text query.
				if (mStartXY != null && mEndXY != null) {
					getJsonStartEnd(mStartXY, mEndXY);
				} else {
					getJson();
				}
			}
		});
	}

	/**
	 * Uses default key handling when the "neednotback" extra is set or needback is false.
	 * Otherwise a non-repeated Back brings the main activity to the front and finishes this one,
	 * and every key is consumed by returning true.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (this.getIntent().getBooleanExtra("neednotback", false)) {
			return super.onKeyDown(keyCode, event);
		} else if (!needback) {
			return super.onKeyDown(keyCode, event);
		} else {
			if ((keyCode == KeyEvent.KEYCODE_BACK) // 按下的如果是BACK，同时没有重复
					&& event.getRepeatCount() == 0) {
				Intent i = new Intent(mthis, NewMainActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(i);
				finish();
			}
			return true;
		}
	}

	/**
	 * Only a result with data, REQUEST_CODE and RESPONE_CODE sets the start field from "startAdd";
	 * other results are only logged.
	 */
	@Override
	protected void onActivityResultDD(int requestCode, int responseCode,
			Intent data) {
		super.onActivityResultDD(requestCode, responseCode, data);
		if (data != null) {
			System.out.println("-------"
					+ data.getStringExtra("startAdd") + ",requestCode=="
					+ requestCode + ",responseCode==" + responseCode);
		}
		if (data != null && requestCode == Preferences.REQUEST_CODE && responseCode == Preferences.RESPONE_CODE) {
			mStartEditText.setText(data.getStringExtra("startAdd"));
		}
	}

	/**
	 * Posts message 1 to hide the tip, and only while isFirst is 0.
	 */
	private class MyFrameLayoutReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			if (isFirst == 0) {
				sendMessageToUI();
			}
		}
	}

	private void sendMessageToUI() {
		Message tipMsg = new Message();
		tipMsg.what = 1;
		mHandler.sendMessage(tipMsg);
	}

	/**
	 * Blanks six preference keys: "1", "2" and "3" and their "jsonStr" counterparts.
	 */
	private void clearPreference() {
		DdUtil.writePreferences(mthis, "1", "");
		DdUtil.writePreferences(mthis, "2", "");
		DdUtil.writePreferences(mthis, "3", "");
		DdUtil.writePreferences(mthis, "1jsonStr", "");
		DdUtil.writePreferences(mthis, "2jsonStr", "");
		DdUtil.writePreferences(mthis, "3jsonStr", "");
	}

	/**
	 * The history row is shown only for a positive count; zero or negative hides it.
	 */
	public void showRouteHisCallBack(int count) {
		if (count > 0) {
			routeSearch_rl4.setVisibility(View.VISIBLE);
		} else {
			routeSearch_rl4.setVisibility(View.GONE);
		}
	}

	/**
	 * Case 1 unregisters myFrameLayoutBR when it exists on a first visit with the tip visible,
	 * then hides the tip. Case 2 only hides the tip. Cases 3 and 4 write text into the start or
	 * end field and reset needPreference.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				if (myFrameLayoutBR != null && isFirst == 0
						&& tip.getVisibility() == View.VISIBLE) {
					unregisterReceiver(myFrameLayoutBR);
				}
				tip.setVisibility(View.GONE);
				break;
			case 2:// 通知主线程的消息
				if (tip.getVisibility() == View.VISIBLE)
					tip.setVisibility(View.GONE);
				break;
			case 3:// 设置起点,从某个历史记录点击设定
				System.out.println("设置start--" + text);
				mStartEditText.setText(text);
				mStartEditText.invalidate();
				needPreference = 0;
				break;
			case 4:// 设置终点，从某个历史记录点击设定
					Log.w(TAG, "设置mEndEditText：" + text);
					System.out.println("设置end--" + text);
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
	protected String TAG = "RouteSearchAct";
	boolean first = true;
}
