/*
 * Shows one transit plan, picked from a JSON list of plans between a start and a stop. The screen
 * lists the plan's steps, its walking summary and fares, and a row of dots marking which plan is
 * shown; a horizontal swipe moves to the neighbouring plan. onCreate reads the JSON and indices
 * from the intent, firstSetData turns the chosen plan into mData and the SMS text, and initView
 * binds the views and draws the first dots. After a fling, lineIndex and currScreeen change, the
 * data is rebuilt, and message 1 is posted so the handler redraws the dots, texts, list and
 * favorite state on the main thread.
 */
package com.taldario.ddlife.activity.route;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.Preferences;
import com.taldario.ddlife.activity.NearCouponActivity;
import com.taldario.ddlife.activity.NearPoiActivity;
import com.taldario.ddlife.activity.near.NearStationActivity;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.service.DBService;
import com.taldario.ddlife.service.DDService;
import com.taldario.framework.activity.TaldarioActivity;
import com.taldario.framework.controls.MuliItemList2;
import com.taldario.framework.controls.OnMuliItemClickListener;
import com.taldario.framework.map.LoadMapAsyncTask;
import com.taldario.framework.util.DdUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

/**
 * 详细方案页面
 */
public class RouteSearchResultDetailAct2 extends TaldarioActivity implements
		GestureDetector.OnGestureListener {
	private Activity mActivity;

	private ScrollView mScrollView;

	private SimpleAdapter adapter;
	private ListView mListView1, mListView2;// 上、下列表

	/**
	 * Step maps of the plan on screen; firstSetData clears and refills this same list, and mList
	 * is handed it again after each swipe.
	 */
	private ArrayList mData;// 上下列表数据源
	private ArrayList<Map<String, Object>> aroundEnd;
	private ArrayList<Map<String, Object>> lineData;

	/**
	 * Scratch reference to the step being processed; firstSetData and the adapter both overwrite
	 * it.
	 */
	private HashMap<String, Object> lineInfo;// 上空间数据源对象

	private float mLastMotionX;
	private String mStart, mStop;

	// 底部搜索文本
	private TextView startAdd;
	private TextView stopAdd;
	private TextView title;

	private String jsonStr;
	private String lineTitleStr;
	private String transferLineName;// 方案标题

	private RelativeLayout rlyouhui;
	private RelativeLayout rlshanghu;
	private RelativeLayout rlchezhan;
	Button btnColl;
	Button btnsend;

	String gpsX;
	String gpsY;
	public HashMap<String, Object> line = null;
	public ArrayList<HashMap> lineList = null;
	/**
	 * Index of the shown plan inside the parsed list; it also picks the dot from allButton, whose
	 * order matches it.
	 */
	private int lineIndex;
	/**
	 * Dot index before the last swipe, used by changeDotAgain to grey the old dot; onFling sets it
	 * before changing lineIndex.
	 */
	private int preLineIndex;
	/**
	 * Plan count from the intent; when the intent gives 0, getLinList fills it with the parsed
	 * count, so it bounds forward swipes.
	 */
	private int lineNumber;
	private StringBuilder sendMessageInfo = new StringBuilder();
	// 公交+地铁
	private ViewFlipper mViewFlipper;

	private Button mButton1;
	private Button mButton2;
	private Button mButton3;
	private Button mButton4;
	private Button mButton5;
	private Button mButton6;

	/**
	 * isFirst lets only the first firstSetData call leave flag true; later rebuilds set it false
	 * so the next step tap is swallowed.
	 */
	private boolean isFirst = true;
	private boolean flag = true;
	private ArrayList<Button> allButton = new ArrayList<Button>();

	private TextView walkInfo;
	private TextView priceCommon;
	private TextView priceCard;

	private String walk_info = "";
	private String price_common = "";
	private String price_card = "";
	private String[] desc_detailString = null;
	boolean isFav = false;
	boolean needCheckAgain = false;

	int pageCount = 1;// 当前第几页
	/**
	 * Moves in step with lineIndex; onFling bounds it to 0..lineNumber-1.
	 */
	private int currScreeen;// 当前多少屏
	int lineType = 1;

	private RelativeLayout rlhis;
	private int detailX;
	/**
	 * 1 keeps start and stop in the given order for saving and duplicate lookup; any other value
	 * swaps them.
	 */
	int reflash = 1;

	private int mapId;
	private int mZoom = 13;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.route_search_detail_bus_subway);
		rlhis = (RelativeLayout) findViewById(R.id.rlhis);
		// The history panel stays visible only when the current city id equals "21"; the next
		// check also hides it for favorites or when the location city id differs.
		if (!DdUtil.getCurrentCityId(mthis).equals("21")) {
			rlhis.setVisibility(View.GONE);
		}

		isFav = getIntent().getBooleanExtra("isFav", false);
		if (isFav || (!DdUtil.getLocationCityId(mthis).equals("21"))) {
			rlhis.setVisibility(View.GONE);
		}

		// Integer.parseInt throws NumberFormatException if the current city id is not numeric.
		mapId = Integer.parseInt(DdUtil.getCurrentCityId(mthis));

		mData = new ArrayList();
		jsonStr = getIntent().getStringExtra("json");
		mStart = getIntent().getStringExtra("start");
		mStop = getIntent().getStringExtra("stop");
		// 当前第几屏
		pageCount = getIntent().getIntExtra("pageCount", 1);
		// 顺向逆向1
		reflash = getIntent().getIntExtra("reflash", 1);

		// 显示第几个路线
		lineIndex = getIntent().getIntExtra("line", 0);
		// currScreeen starts at the plan index passed in, so swipe bounds are counted from that
		// plan.
		currScreeen = lineIndex;
		// 方案数
		lineNumber = getIntent().getIntExtra("lineNumber", 0);

		System.out.println("显示第几条路线的值--" + lineIndex);

		// 界面数据处理
		getIntent().getBooleanExtra("isDB", false);

		// firstSetData must run before initView, because initView's setWalkInfo and changeDotFirst
		// read walk_info, prices, lineNumber and lineIndex that it fills.
		firstSetData();
		initView();

		DDService.setHead(mthis, "公交地铁方案", null, null);

		startAdd.setText(mStart);
		stopAdd.setText(mStop);
		title.setText(transferLineName);

		if (mData != null) {
			mList.addItem(mData);
			// Returning false after feeding the detector lets the list still handle the touch
			// itself, so taps reach it while flings switch plans.
			mList.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					mDetector.onTouchEvent(event);
					return false;
				}
			});

			mList.setOnMuliItemClick(new MyOnMuliItemClickListener());
		}

		// Installs the real favorite handler, takes the destination coordinates and sets the
		// button from the database check.
		checkColl();
	}

	/**
	 * 换点
	 */

	private void changeDotAgain() {

		// allButton.get throws if either index is 6 or more, since only six dots exist.
		Button b1 = allButton.get(preLineIndex);
		b1.setBackgroundResource(R.drawable.dot_grey);
		b1.setTextSize(10);

		Button b2 = allButton.get(lineIndex);
		b2.setBackgroundResource(R.drawable.dot_green_bus);
		b2.setTextSize(15);
	}

	private MuliItemList2 mList;

	private void changeDotFirst() {
		changeDot();
	}

	private void setMyViewParams(Button btn) {
		btn.setBackgroundResource(R.drawable.dot_green_bus);
		btn.setTextSize(15);
	}

	private void changeDot() {
		// Shows the first lineNumber dots and highlights the one at lineIndex; for example
		// lineNumber 3 and lineIndex 1 make dots 1 to 3 visible and enlarge dot 2. Counts outside
		// 1..6 change nothing.
		if (lineNumber == 1) {
			mButton1.setVisibility(View.VISIBLE);
			setMyViewParams(mButton1);
		} else if (lineNumber == 2) {

			mButton1.setVisibility(View.VISIBLE);
			mButton2.setVisibility(View.VISIBLE);

			switch (lineIndex) {
			case 0:
				setMyViewParams(mButton1);
				break;
			case 1:
				setMyViewParams(mButton2);
				break;
			}
		} else if (lineNumber == 3) {

			mButton1.setVisibility(View.VISIBLE);
			mButton2.setVisibility(View.VISIBLE);
			mButton3.setVisibility(View.VISIBLE);

			switch (lineIndex) {
			case 0:
				setMyViewParams(mButton1);
				break;
			case 1:
				setMyViewParams(mButton2);
				break;
			case 2:
				setMyViewParams(mButton3);
				break;
			}

		} else if (lineNumber == 4) {

			mButton1.setVisibility(View.VISIBLE);
			mButton2.setVisibility(View.VISIBLE);
			mButton3.setVisibility(View.VISIBLE);
			mButton4.setVisibility(View.VISIBLE);

			switch (lineIndex) {
			case 0:
				setMyViewParams(mButton1);
				break;
			case 1:
				setMyViewParams(mButton2);
				break;
			case 2:
				setMyViewParams(mButton3);
				break;
			case 3:
				setMyViewParams(mButton4);
				break;
			}

		} else if (lineNumber == 5) {

			mButton1.setVisibility(View.VISIBLE);
			mButton2.setVisibility(View.VISIBLE);
			mButton3.setVisibility(View.VISIBLE);
			mButton4.setVisibility(View.VISIBLE);
			mButton5.setVisibility(View.VISIBLE);

			switch (lineIndex) {
			case 0:
				setMyViewParams(mButton1);
				break;
			case 1:
				setMyViewParams(mButton2);
				break;
			case 2:
				setMyViewParams(mButton3);
				break;
			case 3:
				setMyViewParams(mButton4);
				break;
			case 4:
				setMyViewParams(mButton5);
				break;
			}
		} else if (lineNumber == 6) {

			mButton1.setVisibility(View.VISIBLE);
			mButton2.setVisibility(View.VISIBLE);
			mButton3.setVisibility(View.VISIBLE);
			mButton4.setVisibility(View.VISIBLE);
			mButton5.setVisibility(View.VISIBLE);
			mButton6.setVisibility(View.VISIBLE);

			switch (lineIndex) {
			case 0:
				setMyViewParams(mButton1);
				break;
			case 1:
				setMyViewParams(mButton2);
				break;
			case 2:
				setMyViewParams(mButton3);
				break;
			case 3:
				setMyViewParams(mButton4);
				break;
			case 4:
				setMyViewParams(mButton5);
				break;
			case 5:
				setMyViewParams(mButton6);
				break;
			}
		}

	}

	/**
	 * 初始化显示绘制的公交站点
	 */
	private void firstSetData() {
		try {
			// The whole JSON is parsed again on every call and the plan at lineIndex is taken; an
			// empty result or bad index throws into the outer catch, which ends the method without
			// posting the title message.
			line = (HashMap) getLinList(jsonStr).get(lineIndex);
			lineList = (ArrayList<HashMap>) line.get("lineList");
			walk_info = (String) line.get("desc");
			try {
				desc_detailString = walk_info.split(",");
			} catch (Exception e) {
				// do nothing
			}

			price_common = (String) line.get("price_commom");// 公交价格
			price_card = (String) line.get("price_card");// 公交卡价格
			mData.clear();

			// The SMS text is reset before each rebuild, so it always describes only the plan now
			// shown.
			sendMessageInfo.delete(0, sendMessageInfo.length());
			sendMessageInfo
					.append("用手机查交通 http://link.example/app ");

			transferLineName = (String) line.get("transferLineName");

			for (int i = 0; i < lineList.size(); i++) {
				lineInfo = lineList.get(i);
				// The first step gets the start marker; every later step gets an icon chosen from
				// its own text by showIcon.
				if (i == 0) {
					lineInfo.put("icon", R.drawable.icon_start_point);
				} else {
					lineInfo.put("icon",
							showIcon(lineInfo.get("lineName").toString()));
				}

				// Step names are joined with full-width commas and closed by a full stop, e.g.
				// names A, B, C give "A，B，C。" after the prefix.
				if (i == lineList.size() - 1) {
					sendMessageInfo.append(lineInfo.get("lineName") + "。");
				} else
					sendMessageInfo.append(lineInfo.get("lineName") + "，");
				// These toString calls turn the values into strings and throw on a missing key,
				// which the outer catch absorbs, leaving mData partly filled.
				lineInfo.put("lineName", lineInfo.get("lineName").toString());
				lineInfo.put("gpsX", lineInfo.get("gpsX").toString());
				lineInfo.put("gpsY", lineInfo.get("gpsY").toString());
				lineInfo.put("x", lineInfo.get("x").toString());
				lineInfo.put("y", lineInfo.get("y").toString());
				// When lineTitleStr is null each step carries "start-->stop" as its title.
				lineInfo.put("lineTitle",
						lineTitleStr == null ? (mStart + "-->" + mStop)
								: lineTitleStr);

				mData.add(lineInfo);
			}

			if (isFirst) {

				flag = true;
				isFirst = false;
			} else {
				flag = false;
			}

			System.out.println("mData-->" + mData);

			// 界面线程通知
			Message headMsg = new Message();
			// Message 2 makes the handler set the title to transferLineName on the main thread
			// once the current callback returns.
			headMsg.what = 2;
			handler.sendMessage(headMsg);

		} catch (Exception e) {
		}
	}

	private void checkToShowMap(int position) {
		// Positions outside mData are ignored; a step opens a map only when its name, x and y are
		// all non-empty after the name is trimmed.
		if (position >= 0 && position < mData.size()) {
			try {
				HashMap tmp1 = (HashMap) mData.get(position);
				String name = tmp1.get("lineName").toString().trim();
				String px = tmp1.get("x").toString();
				String py = tmp1.get("y").toString();
				if (name.length() > 0 && px.length() > 0 && py.length() > 0) {
					LoadMapAsyncTask task = new LoadMapAsyncTask(mthis, false,
							name);
					// The task gets the map stored for Preferences.MYCITYID, the step's x and y,
					// then the city id, using x/y and not gpsX/gpsY.
					task.execute(Preferences.cityMap.get(Integer.valueOf(Preferences.MYCITYID)),
							px, py, Preferences.MYCITYID);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 点击图标弹出地图
	 *
	 */

	private class MyOnMuliItemClickListener implements OnMuliItemClickListener {

		@Override
		public void onMuliItemClick(RelativeLayout ll, int position) {
			System.out.println("--------onMuliItemClick--------");
			// flag is false right after a swipe, so the tap that may follow the fling does not
			// open a map; resetting it to true lets the next tap through.
			if (flag && mData != null) {
				checkToShowMap(position);
			}
			flag = true;
		}
	}

	private void initView() {

		rlchezhan = (RelativeLayout) findViewById(R.id.rlchezhan);
		rlyouhui = (RelativeLayout) findViewById(R.id.rlyouhui);
		rlshanghu = (RelativeLayout) findViewById(R.id.rlshanghu);
		walkInfo = (TextView) findViewById(R.id.route_search_detail_walk_tv);
		priceCommon = (TextView) findViewById(R.id.route_search_detail_price_tv);
		priceCard = (TextView) findViewById(R.id.route_search_detail_price_card_tv);
		title = (TextView) findViewById(R.id.route_search_detail_title);

		rlshanghu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(mthis, NearPoiActivity.class);
				// The shop and coupon panels pass gpsY under "gpx" and gpsX under "gpy", while the
				// station panel passes them straight; all three use the last step's coordinates
				// set in checkColl.
				i.putExtra("gpx", gpsY);
				i.putExtra("gpy", gpsX);
				i.putExtra("isFinal", true);
				startActivity(i);

			}
		});

		rlyouhui.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent i = new Intent(mthis, NearCouponActivity.class);
				i.putExtra("gpx", gpsY);
				i.putExtra("gpy", gpsX);
				i.putExtra("isFinal", true);
				startActivity(i);

			}
		});

		rlchezhan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(mthis, NearStationActivity.class);
				i.putExtra("gpx", gpsX);
				i.putExtra("gpy", gpsY);
				i.putExtra("isFinal", true);
				startActivity(i);

			}
		});

		// checkColl later replaces this empty listener with the one that saves the route.
		btnColl = (Button) findViewById(R.id.btnColl);

		btnColl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

			}
		});

		btnsend = (Button) findViewById(R.id.btnsend);
		btnsend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					// Opens the system SMS composer with sendMessageInfo as the body; if no app
					// accepts the intent, the exception ends in a failure tip.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.putExtra("sms_body",
							sendMessageInfo.toString());
					intent.setType("vnd.android-dir/mms-sms");
					startActivity(intent);
				} catch (Exception e) {
					DdUtil.showTip(mthis, "发送短信失败");
				}
			}
		});

		startAdd = (TextView) findViewById(R.id.route_search_result_tv1);
		stopAdd = (TextView) findViewById(R.id.route_search_result_tv2);

		mList = (MuliItemList2) findViewById(R.id.mulilist1);
		mList.setType(2);

		mViewFlipper = (ViewFlipper) findViewById(R.id.route_search_detail_vf);
		mButton1 = (Button) findViewById(R.id.route_search_detail_bus_iv1);
		mButton2 = (Button) findViewById(R.id.route_search_detail_bus_iv2);
		mButton3 = (Button) findViewById(R.id.route_search_detail_bus_iv3);
		mButton4 = (Button) findViewById(R.id.route_search_detail_bus_iv4);
		mButton5 = (Button) findViewById(R.id.route_search_detail_bus_iv5);
		mButton6 = (Button) findViewById(R.id.route_search_detail_bus_iv6);

		// Insertion order puts dot N at index N-1, which lineIndex and preLineIndex rely on.
		allButton.add(mButton1);
		allButton.add(mButton2);
		allButton.add(mButton3);
		allButton.add(mButton4);
		allButton.add(mButton5);
		allButton.add(mButton6);

		// Mode 2 leaves the three bottom texts at their layout visibility and only shows those
		// with data.
		setWalkInfo(2);
		changeDotFirst();
	}

	/**
	 * 把所有的公交路线获得
	 */
	private ArrayList getLinList(String jsonStr) {
		lineData = new ArrayList();
		// Each result entry becomes a map holding the joined title, the description, both fares as
		// strings ("" when absent) and the raw step list.
		CommonBeanResult<HashMap> rs = DdUtil.fromJson(jsonStr,
				new TypeReference<CommonBeanResult<HashMap>>() {
				});

		if (rs != null && rs.getResultList().size() > 0) {
			for (HashMap list : rs.getResultList()) {
				ArrayList<HashMap> lineList = (ArrayList<HashMap>) list
						.get("lineList");
				ArrayList<String> transferLineName = (ArrayList<String>) list
						.get("transferLineName");
				StringBuffer lineName = new StringBuffer();
				// The line names are joined with " - ", e.g. ["1路", "2路"] gives "1路 - 2路"; a
				// missing transferLineName list throws to the caller's catch.
				for (int i = 0; i < transferLineName.size(); i++) {
					if (i > 0)
						lineName.append(" - ");
					lineName.append(transferLineName.get(i));
				}

				HashMap map = new HashMap();

				map.put("transferLineName", lineName != null ? lineName.toString() : "");
				map.put("desc",list.get("detail_desc")!=null?list.get("detail_desc").toString():"");
				map.put("price_card",list.get("price_card")!=null?list.get("price_card").toString():"");
				map.put("price_commom",list.get("price_commom")!=null?list.get("price_commom").toString():"");
				map.put("lineList", lineList);

				lineData.add(map);
			}

			// A non-zero count from the intent is kept even if the parsed list is longer.
			if (lineNumber == 0)
				lineNumber = lineData.size();
		}
		System.out.println("lineData-->" + lineData);
		return lineData;
	}

	private int showIcon(String str) {
		// The first match wins, so a text with both "地铁" and "步行" gets the subway icon; text
		// matching none gets the bus icon.
		if (str.contains("地铁")) {
			return R.drawable.icon_subway;
		} else if (str.contains("下车") || str.contains("步行")) {
			return R.drawable.icon_walkman;
		} else if (str.contains("左转")) {
			return R.drawable.icon_turnleft;
		} else if (str.contains("右转")) {
			return R.drawable.icon_turnright;
		} else if (str.contains("直行")) {
			return R.drawable.icon_straight;
		} else if (str.contains("上高架")) {
			return R.drawable.icon_uphighway;
		} else if (str.contains("下高架")) {
			return R.drawable.icon_downhighway;
		} else
			return R.drawable.busicon;
	}

	private String mapid() {
		String mapid;
		// Both branches return the current city id, because when the two ids match the location id
		// is the same string.
		if (DdUtil.getLocationCityId(mthis).equals(
				DdUtil.getCurrentCityId(mthis))) {
			mapid = DdUtil.getLocationCityId(mthis);
		} else {
			mapid = DdUtil.getCurrentCityId(mthis);
		}
		return mapid;
	}

	private void setWalkInfo(int setBottomInfo) {

		// Mode 1 hides all three texts first, so a plan without fares shows none rather than the
		// previous plan's values.
		if (setBottomInfo == 1) {
			walkInfo.setVisibility(View.GONE);
			priceCommon.setVisibility(View.GONE);
			priceCard.setVisibility(View.GONE);
		}

		if (!"".equals(walk_info)) {

			walkInfo.setVisibility(View.VISIBLE);
			String walkString = "";

			try {
				if (desc_detailString.length > 0) {
					// Shows the first three comma parts, the third cut at its first "公里" and
					// suffixed with it again, e.g. "a,b,约3.5公里步行" gives "a\nb\n约3.5公里"; fewer than
					// three parts throw and leave the text empty.
					walkString = walkString + desc_detailString[0] + "\n"
							+ desc_detailString[1] + "\n"
							+ desc_detailString[2].split("公里")[0] + "公里";
				}

			} catch (Exception e) {
			}
			walkInfo.setText(walkString);
		}
		if (!"".equals(price_common)) {
			priceCommon.setVisibility(View.VISIBLE);
			priceCommon.setText("公交票价：约" + price_common + "元");
		}
		if (!"".equals(price_card)) {
			priceCard.setVisibility(View.VISIBLE);
			priceCard.setText("持公交卡票价：约" + price_card + "元");
		}
	}

	/**
	 * 上面是处理公交line和站点station的list的类，效果是列表 同一条下面对应很多的station
	 *
	 */
	private class MyAdapter1 extends BaseAdapter {

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(RouteSearchResultDetailAct2.this)
					.inflate(R.layout.route_search_result_detail, null);
			ImageView iv1 = (ImageView) view
					.findViewById(R.id.route_search_result_det_image1);
			TextView tv3 = (TextView) view
					.findViewById(R.id.route_search_result_det_text1);

			lineInfo = (HashMap) mData.get(position);

			System.out
					.println("position-->" + position + ",lineInfo-->"
							+ lineInfo.toString());

			// The icon cast relies on firstSetData having stored an Integer drawable id for every
			// step.
			int id = (Integer) lineInfo.get("icon");
			iv1.setBackgroundResource(id);
			tv3.setText((String) lineInfo.get("lineName"));
			return view;
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mDetector.onTouchEvent(event);
		return false;
	}

	private GestureDetector mDetector = new GestureDetector(this);
	private static final int SNAP_VELOCITY = 300;
	private VelocityTracker tracker;
	private Scroller scroller;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every event reaches the gesture detector before the children, so a swipe over the list
		// or scroll area still reaches onFling; the result is always false.
		mDetector.onTouchEvent(ev);
		super.dispatchTouchEvent(ev);
		return false;
	}

	private void checkColl() {

		btnColl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The saved route and its direction follow reflash, using type 4, the page number,
				// the full JSON and the city id.
				if (reflash == 1) {
					DDService.lineSave(mthis, 4, mStart,
							mStop, String.valueOf(pageCount), jsonStr, mapid());
				} else {
					DDService.lineSave(mthis, 4, mStop,
							mStart, String.valueOf(pageCount), jsonStr, mapid());
				}
				DdUtil.showTip(mthis, "收藏成功！");
				btnColl.setText("已收藏过");
				btnColl.setEnabled(false);
			}
		});

		if (lineList != null && lineList.size() > 0) {
			// The last step supplies the destination coordinates used by the nearby panels.
			gpsX = lineList.get(lineList.size() - 1) != null ? (String) lineList
					.get(lineList.size() - 1).get("gpsX") : "";
			gpsY = lineList.get(lineList.size() - 1) != null ? (String) lineList
					.get(lineList.size() - 1).get("gpsY") : "";
		}

		int dbCheck = 0;
		// The duplicate key is "start;stop" after trimming, in the same order rule as saving; e.g.
		// start "A", stop "B" with reflash 2 give "B;A". The key ignores lineIndex, so every plan
		// of one trip shares one favorite state.
		if (reflash == 1) {
			dbCheck = DBService.getInstance(mthis).searchRepeat("search_list",
					"address", mStart.trim() + ";" + mStop.trim(),
					4);
		} else {
			dbCheck = DBService.getInstance(mthis).searchRepeat("search_list",
					"address", mStop.trim() + ";" + mStart.trim(),
					4);
		}
		// Any positive count marks the route as saved and disables the button.
		if (dbCheck > 0) {
			btnColl.setText("已收藏过");
			btnColl.setEnabled(false);
		} else {
			btnColl.setText("收藏");
			btnColl.setEnabled(true);
		}

	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean handled = true;
		System.out.println("e1.y==" + e1.getY() + ",e2.y==" + e2.getY());
		// A forward swipe needs more than 100 px leftward, horizontal speed above 50, a next plan
		// to exist, and downward drift under 100 px; upward drift is not limited.
		if (e1.getX() - e2.getX() > 100 && Math.abs(velocityX) > 50
				&& currScreeen < lineNumber - 1
				&& e2.getY() - e1.getY() < 100)
		{
			this.mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
							 R.anim.slide_left_in));
			this.mViewFlipper.setOutAnimation(AnimationUtils
					.loadAnimation(this, R.anim.slide_right_out));

			// preLineIndex must be saved before lineIndex changes so the handler can grey the old
			// dot.
			preLineIndex = lineIndex;

			lineIndex = currScreeen + 1;
			currScreeen = currScreeen + 1;
			// firstSetData posts message 2 before message 1 is posted below, so the title updates
			// before the dots and list.
			firstSetData();
			Message m = new Message();
			m.what = 1;
			// Message 1 makes the handler redraw dots, bottom texts, list and favorite state after
			// this callback returns.
			handler.sendMessage(m);
			this.mViewFlipper.showNext();
			// Blocks the step tap that can follow this fling from opening a map.
			flag = false;
		} else if (e2.getX() - e1.getX() > 100 && Math.abs(velocityX) > 50
				&& currScreeen > 0 && e1.getY() - e2.getY() < 100)
		{
			// Mirrors the forward case: more than 100 px rightward, speed above 50, a previous
			// plan, and upward drift under 100 px.
			this.mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
						 R.anim.slide_right_in));
			this.mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
							 R.anim.slide_left_out));
			preLineIndex = lineIndex;

			lineIndex = currScreeen - 1;
			currScreeen = currScreeen - 1;
			firstSetData();

			Message m = new Message();
			m.what = 1;
			handler.sendMessage(m);
			mViewFlipper.showPrevious();

			flag = false;
		} else {
			handled = false;
		}
		return handled;
	}

	/**
	 * 主线程
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The handler is created on the main thread with the activity, so every case runs
			// there after the posting code returns.
			switch (msg.what) {
			case 1:
				// Swaps dot highlight, hides stale bottom texts and refills the list with the
				// rebuilt mData before re-registering the click listener.
				changeDotAgain();
				setWalkInfo(1);
				mList.clear();
				mList.addItem(mData);
				mList.invalidate();
				mList.setOnMuliItemClick(new MyOnMuliItemClickListener());
				// Rerun so the destination coordinates come from the new plan's last step.
				checkColl();
				break;
			case 2:
				// 修改title
				title.setText(transferLineName);
				break;
			case 3:
				// 修改title
				title.setText(transferLineName);
				break;

			}
		}
	};
}
