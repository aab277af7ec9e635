/*
 * Shows the transit route results for one trip in three ride modes (best, subway-first, bus-only)
 * and for the return trip, as a list of route summaries. onCreate reads the first result JSON and
 * the two base query URLs from the intent and renders them. Mode buttons and the return button go
 * through getRoute, which shows a list cached in SharedPreferences under the mode key or fetches
 * it through changeData and OnGetJson. All view changes are routed through mHandler by message
 * code. Each row's tap opens the detail screen with the JSON that produced the current list.
 */
package com.taldario.ddlife.activity.route;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.service.DDService;
import com.taldario.framework.activity.TaldarioActivity;
import com.taldario.framework.util.DdUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.codehaus.jackson.type.TypeReference;

//该类是最优推荐、地铁优先、公交优先的展示类及数据的处理类
/**功能说明：
 * 该类为公交查询导航功能的主界面类，
 *用来实现最优推荐、地铁优先、公交优先的显示，而且返程线路的信息也有显示
 */
public class RouteSearchResultActivity extends TaldarioActivity {
	private ListView mListView;
	/**
	 * Mode tabs: zuiyou selects ride type "1", ditie "2", gongjiao "3"; they are hidden unless
	 * cur_city_id is 21.
	 */
	private Button zuiyou, ditie, gongjiao;
	private MyAdapter myAdapter;

	/** 起始地 */
	private TextView fromAddr;
	/** 到达地 */
	private TextView toAddr;
	private TextView title;
	/** 临时数据存放 */
	private ArrayList<Map<String, String>> tDdata = new ArrayList<Map<String, String>>();

	private SharedPreferences sp;
	/**
	 * Only the value 1 shows the tip and registers the broadcast receiver in showMyTip; onCreate
	 * sets it to 0 before initView runs.
	 */
	private int isFirst;

	/** 刷新次数 */
	private int reflash = 1;

	/** 起点 */
	String mStart = "";
	/** 终点 */
	String mStop = "";
	/** url1转化后存储 */
	String url1New;
	/** url2转化后存储 */
	String url2New;
	/** 线路的个数 */
	private int lineNumber = 1;
	/** 当前是哪一种状态* */
	private String currentType = "";
	/** 保存城市代码 */
	private int cur_city_id = 21;
	private String errorInfo = "";
	private ImageView tip;
	/**
	 * 0 means the forward trip, using url1New and the plain cache keys; 1 means the return trip,
	 * using url2New and keys ending in "back".
	 */
	private int isRouteBack = 0; // 标示是否被查询回程数据
	private RelativeLayout truerl, errorrl;
	private TextView errorTv;
	/**
	 * Rows shown by MyAdapter, each a map with text1 (line names), text2 (fare and description)
	 * and text3 (route label); generateToArray may replace this list object, and the adapter reads
	 * the field on every call.
	 */
	private ArrayList<Map<String, String>> mData;
	private FrameLayout fl;
	private BroadcastReceiver myFrameLayoutBR;
	private Map<String, ArrayList<Map<String, String>>> tempData = new HashMap<String, ArrayList<Map<String, String>>>(); // 从SharePreferences中取数据的临时存放LIST
	private SoftReference<ArrayList<Map<String, String>>> mReference;
	Map<String, SoftReference<ArrayList<Map<String, String>>>> routeCache;
	private int pageCount;

	/**
	 * Runs on the main thread, so timer and receiver callbacks post here instead of touching views
	 * themselves: 1 hides the tip and unregisters the receiver, 2 hides the tip, 3 shows the error
	 * panel with errorInfo, 4 shows the list.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The receiver is unregistered only while the tip is still visible, so a second
				// message 1 after the tip is hidden does not unregister it again.
				if (null != myFrameLayoutBR && 1 == isFirst) {
					if (tip.getVisibility() == View.VISIBLE) {
						unregisterReceiver(myFrameLayoutBR);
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
				truerl.setVisibility(View.GONE);
				errorrl.setVisibility(View.VISIBLE);
				errorTv.setText(errorInfo);
				errorrl.invalidate();
				break;
			case 4:
				truerl.setVisibility(View.VISIBLE);
				errorrl.setVisibility(View.GONE);
				// The adapter is created on the first list display and reused;
				// notifyDataSetChanged makes it re-read mData after a reload.
				if (null == myAdapter)
					myAdapter = new MyAdapter();
				mListView.setAdapter(myAdapter);
				myAdapter.notifyDataSetChanged();
				mListView.invalidate();
				break;
			}
			super.handleMessage(msg);
		}

	};

	private String lineTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.route_search_result_list2);
		isRouteBack = 0;
		isFirst = 0;
		// The extra defaults to 100 when absent, which also hides the mode tabs below.
		cur_city_id = getIntent().getIntExtra("cur_city_id", 100);
		initView();
		changebut(1);

		jsonStr = getIntent().getStringExtra("json");

		mStart = getIntent().getStringExtra("start");
		mStop = getIntent().getStringExtra("stop");
		if (cur_city_id != 21) {
			zuiyou.setVisibility(View.GONE);
			ditie.setVisibility(View.GONE);
			gongjiao.setVisibility(View.GONE);
		}
		setFromAndStop();

		String url1 = getIntent().getStringExtra("url1");

		// Drops the last '&' parameter so changeData can append its own "&ridetype=". For example,
		// "a?x=1&ridetype=1" becomes "a?x=1", then "a?x=1&ridetype=3". Each URL must contain '&',
		// or substring(0, -1) throws.
		url1New = url1.substring(0, url1.lastIndexOf('&'));

		String url2 = getIntent().getStringExtra("url2");

		url2New = url2.substring(0, url2.lastIndexOf('&'));
		mRideType = getIntent().getStringExtra("mRideType");
		mData = new ArrayList<Map<String, String>>();
		routeCache = new HashMap<String, SoftReference<ArrayList<Map<String, String>>>>();

		// The initial mode decides which tab is drawn as selected and which label the empty-result
		// message uses; an unknown value shows nothing.
		if (mRideType.equals("1")) {
			bestResult();
			zuiyou.setBackgroundResource(R.drawable.sl_tab_manage11);

		} else if (mRideType.equals("2")) {
			subwayResult();
			ditie.setBackgroundResource(R.drawable.sl_tab_manage21);

		} else if (mRideType.equals("3")) {
			busResult();
			gongjiao.setBackgroundResource(R.drawable.sl_tab_manage41);
		}
		DDService.setHead(mthis, "公交地铁", "返程", new BackClickListener());
		title.setText(mStart + "-->" + mStop);
	}

	/** 存取第一次加载的数据 */
	private String jsonStr;// 存储意图传递过来的JSON串
	private String mRideType;

	private void bestResult() {
		getFistData("1");
		currentType = "1";
	}

	private void subwayResult() {
		getFistData("2");
		currentType = "2";
	}

	private void busResult() {
		getFistData("3");
		currentType = "3";
	}

	private ArrayList<Map<String, String>> singleTempData;

	/**
	 * Builds the rows from the JSON passed in the intent, with no request. It caches the rows'
	 * toString form under the ride type key and the raw JSON under that key plus "jsonStr", so
	 * switching back to this mode later reads the cache instead of fetching again.
	 */
	private void getFistData(String rideType) {
		CommonBeanResult<HashMap> rs = DdUtil.fromJson(jsonStr,
				new TypeReference<CommonBeanResult<HashMap>>() {
				});
		if (rs.getResultList() != null) {
			singleTempData = new ArrayList<Map<String, String>>();

			mData.clear();
			ArrayList<HashMap> rslist = (ArrayList<HashMap>) rs.getResultList();
			for (int i = 0; i < rslist.size(); i++) {
				ArrayList<String> transferLineName = (ArrayList<String>) rslist
						.get(i).get("transferLineName");
				String price = rslist.get(i).get("price_card").toString();
				String desc = "票价：约" + price + "元" + " / "
						+ rslist.get(i).get("desc").toString();
				StringBuffer lineName = new StringBuffer();
				// Joins transfer lines with " --> ", so ["A", "B"] becomes "A --> B".
				for (int j = 0; j < transferLineName.size(); j++) {
					if (j > 0) {
						lineName.append(" --> ");
					}
					lineName.append(transferLineName.get(j));
				}
				HashMap hasMap = new HashMap();
				hasMap.put("text1", lineName);
				hasMap.put("text2", desc);
				hasMap.put("text3", "线路" + (i + 1));
				mData.add(hasMap);
				singleTempData.add(hasMap);
			}

			DdUtil.writePreferences(mthis, rideType,
					singleTempData != null ? (singleTempData.toString()) : ""); // 将数据存到sp,第一次
																				// 参数代表公交模式

			DdUtil.writePreferences(mthis, rideType + "jsonStr", jsonStr);
			System.out.println("第一次往sp中写成功");
			// lineNumber is sent to the detail screen as the number of routes.
			if (mData != null && mData.size() > 0) {
				lineNumber = mData.size();
				sendMessageToUI(4);
			} else {
				showErrorView(mRideType);
			}
		}
	}

	/**
	 * Picks the empty-result message by ride type ("1", "2", "3"); any other value leaves
	 * errorInfo empty. The message is shown through handler code 3.
	 */
	private void showErrorView(String mRideType) {
		errorInfo = "";
		if (!"".equals(mRideType) && mRideType != null
				&& mRideType.equals("1")) {
			errorInfo = "抱歉，暂无最优推荐路线推荐";
		} else if (!"".equals(mRideType) && mRideType != null
				&& mRideType.equals("2")) {
			errorInfo = "抱歉，暂无地铁优先路线推荐";
		} else if (!"".equals(mRideType) && mRideType != null
				&& mRideType.equals("3")) {
			errorInfo = "抱歉，暂无只乘公交路线推荐";
		}
		sendMessageToUI(3);
	}

	private void setFromAndStop() { // 获取出发地和目的地,
		fromAddr.setText(mStart); // 设置出发地
		toAddr.setText(mStop); // 设置目的地
	}

	/**
	 * showMyTip runs here, after tip is looked up, because it may make tip visible.
	 */
	private void initView() {
		mListView = (ListView) findViewById(R.id.route_search_result_list2_lv);
		zuiyou = (Button) findViewById(R.id.zuiyou);
		ditie = (Button) findViewById(R.id.ditie);
		gongjiao = (Button) findViewById(R.id.gongjiao);

		zuiyou.setOnClickListener(new MyListener());
		ditie.setOnClickListener(new MyListener());
		gongjiao.setOnClickListener(new MyListener());

		fromAddr = (TextView) findViewById(R.id.g_head_top_bussub_from);
		toAddr = (TextView) findViewById(R.id.g_head_top_bussub_to);
		title = (TextView) findViewById(R.id.route_search_head_top_bus_title);

		// 初始化提示栏
		tip = (ImageView) findViewById(R.id.route_search_result_recommand_tip);
		// 判断提示栏是否应该显示
		showMyTip();
		truerl = (RelativeLayout) findViewById(R.id.route_search_result_truerl);
		errorrl = (RelativeLayout) findViewById(R.id.route_search_result_errorrl);
		errorTv = (TextView) findViewById(R.id.route_search_result_erroTv);
		mListView.setOnItemClickListener(new MyOnItemClickListener());
	}

	/**
	 * One listener instance per tab, told apart by view id. Each branch marks its tab as selected,
	 * deselects the other two, and reloads the current trip direction in the new mode.
	 */
	private class MyListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			switch (viewId) {
			case R.id.zuiyou:
				zuiyou.setBackgroundResource(R.drawable.sl_tab_manage11);
				ditie.setBackgroundResource(R.drawable.sl_tab_manage20);
				gongjiao.setBackgroundResource(R.drawable.sl_tab_manage40);
				mRideType = "1";
				getRoute(isRouteBack, mRideType);
				break;
			case R.id.ditie:
				zuiyou.setBackgroundResource(R.drawable.sl_tab_manage10);
				ditie.setBackgroundResource(R.drawable.sl_tab_manage21);
				gongjiao.setBackgroundResource(R.drawable.sl_tab_manage40);
				mRideType = "2";
				getRoute(isRouteBack, mRideType);
				break;
			case R.id.gongjiao:
				zuiyou.setBackgroundResource(R.drawable.sl_tab_manage10);
				ditie.setBackgroundResource(R.drawable.sl_tab_manage20);
				gongjiao.setBackgroundResource(R.drawable.sl_tab_manage41);
				mRideType = "3";
				getRoute(isRouteBack, mRideType);
				break;
			}
		}

	}

	/**
	 * Builds the query URL from the stripped base URL of the current direction plus the ride type,
	 * then passes it to getJson. The parsed result arrives in OnGetJson. An isRouteBack other than
	 * 0 or 1 passes an empty URL.
	 */
	private void changeData(int isRouteBack, String mRideType) {
		String url = "";
		if (isRouteBack == 0) {
			url = url1New + "&ridetype=" + mRideType;
		} else if (isRouteBack == 1) {
			url = url2New + "&ridetype=" + mRideType;
		}
		getJson(url, true);
	}

	@Override
	public void OnGetJson() {

		CommonBeanResult<HashMap> rs = DdUtil.fromJson(json,
				new TypeReference<CommonBeanResult<HashMap>>() {
				});
		if (rs != null && rs.getResultList() != null) {
			singleTempData = new ArrayList<Map<String, String>>(); // 存储的到sp中

			if (!"".equals(mData) && mData != null) { // 而mData只是存取解析后的数据,作为显示用
				mData.clear();
			}
			ArrayList<HashMap> rslist = (ArrayList<HashMap>) rs.getResultList();
			pageCount = rslist.size();

			for (int i = 0; i < rslist.size(); i++) {
				ArrayList<String> transferLineName = (ArrayList<String>) rslist
						.get(i).get("transferLineName");
				String price = rslist.get(i).get("price_card").toString();
				String desc = "票价：约" + price + "元" + " / "
						+ rslist.get(i).get("desc").toString();
				StringBuffer lineName = new StringBuffer();
				for (int j = 0; j < transferLineName.size(); j++) { // 组装lineName
					if (j > 0) {
						lineName.append("-->");
					}
					lineName.append(transferLineName.get(j));
				}
				HashMap hasMap = new HashMap();
				hasMap.put("text1", lineName);
				hasMap.put("text2", desc);
				hasMap.put("text3", "线路" + (i + 1));
				mData.add(hasMap);
				singleTempData.add(hasMap);
			}

			System.out.println("---------" + singleTempData.toString());
			if (isRouteBack == 0) {
				DdUtil.writePreferences(mthis, mRideType,
						singleTempData.toString());
				DdUtil.writePreferences(mthis, mRideType + "jsonStr", json);
			} else if (isRouteBack == 1) {
				DdUtil.writePreferences(mthis, mRideType + "back",
						singleTempData.toString());
				DdUtil.writePreferences(mthis, mRideType + "backjsonStr", json);
			}
			System.out.println("点击后数据已经存储");
			if (mData != null && mData.size() > 0) {
				lineNumber = mData.size();
				// Keeps the JSON that matches the displayed rows, so a tapped position indexes the
				// same route in the detail screen.
				jsonStr = json;
				sendMessageToUI(4);
			} else {
				showErrorView(mRideType);
			}

		}
		super.OnGetJson();
	}

	/**
	 * When active, it registers a receiver for the layout broadcast and stores isFirst 2 so the
	 * tip is marked as shown. It also schedules message 2 after 5 seconds to hide the tip. The
	 * timer cancels itself after its single run.
	 */
	private void showMyTip() {
		if (1 == isFirst) {
			if (cur_city_id == 21) {
				myFrameLayoutBR = new MyFrameLayoutReceiver();
				IntentFilter myFilter = new IntentFilter();
				myFilter.addAction("com.taldario.ddlife.activity.route.myFrameLayout");
				registerReceiver(myFrameLayoutBR, myFilter);

				tip.setVisibility(View.VISIBLE);

				SharedPreferences.Editor editor = sp.edit();
				editor.putInt("isFirst", 2);
				editor.commit();

				final Timer timer = new Timer();
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						sendMessageToUI(2);
						timer.cancel();
					}
				};
				timer.schedule(task, 5 * 1000); // 延时5秒后执行task
			}
		}
	}

	/**
	 * The only path from other threads and callbacks to the views; the message codes are handled
	 * in mHandler.
	 */
	private void sendMessageToUI(int what) {
		Message tipMsg = new Message();
		tipMsg.what = what;
		mHandler.sendMessage(tipMsg);
	}

	private class MyFrameLayoutReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (1 == isFirst) {
				sendMessageToUI(1);
			}
		}

	}

	private class MyOnItemClickListener implements AdapterView.OnItemClickListener {

		/**
		 * 功能说明：获取点击的路线信息，并把数据传递给下一个Activity
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent detailIntent = new Intent(mthis,
					RouteSearchResultDetailAct2.class);
			// The detail screen gets the full JSON plus the tapped position and route count, so it
			// can pick out the route itself.
			detailIntent.putExtra("json", jsonStr);
			detailIntent.putExtra("lineNumber", lineNumber);
			detailIntent.putExtra("line", position);
			detailIntent.putExtra("start", mStart);
			detailIntent.putExtra("stop", mStop);
			detailIntent.putExtra("reflash", reflash);
			detailIntent.putExtra("lineTitle", lineTitle);
			startActivity(detailIntent);
		}
	}

	private class MyAdapter extends BaseAdapter {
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

		/**
		 * 功能说明：根据需求在此设置文字内容
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(RouteSearchResultActivity.this)
					.inflate(R.layout.route_search_list_item_bus, null);
			TextView tv1 = (TextView) view.findViewById(R.id.text1);
			TextView tv2 = (TextView) view.findViewById(R.id.text2);
			TextView tv3 = (TextView) view.findViewById(R.id.text3);

			// 取值时按原始Map读取，text1中存放的是StringBuffer
			tv1.setText((CharSequence) ((Map) mData.get(position)).get("text1"));
			tv2.setText((CharSequence) ((Map) mData.get(position)).get("text2"));
			tv3.setText((CharSequence) ((Map) mData.get(position)).get("text3"));
			return view;
		}
	}

	@Override
	protected void onDestroy() {
		// Empties the cached row lists and the return-trip JSON, so the next time this screen
		// opens, the mode and return switches fetch fresh data instead of showing this trip's
		// routes.
		DdUtil.writePreferences(mthis, "1", "");
		DdUtil.writePreferences(mthis, "2", "");
		DdUtil.writePreferences(mthis, "3", "");
		DdUtil.writePreferences(mthis, "1back", "");
		DdUtil.writePreferences(mthis, "2back", "");
		DdUtil.writePreferences(mthis, "3back", "");
		DdUtil.writePreferences(mthis, "1backjsonStr", "");
		DdUtil.writePreferences(mthis, "2backjsonStr", "");
		DdUtil.writePreferences(mthis, "3backjsonStr", "");
		isRouteBack = 0;
		super.onDestroy();
	}

	/**
	 * Swaps the stored start and stop so the title, and the names later sent to the detail screen,
	 * follow the current direction.
	 */
	private void changeTitle() {
		String temp = mStart;
		mStart = mStop;
		mStop = temp;
		title.setText(mStart + "-->" + mStop);
	}

	private void getRoute(int isRouteBack, String mRideType) {
		if (isRouteBack == 0) {
			setNewData(mRideType);
		} else if (isRouteBack == 1) {
			setBackData(mRideType);
		}
	}

	/**
	 * Return-trip version of setNewData, reading the keys that end in "back".
	 */
	private void setBackData(String mRideType) {
		String newData = DdUtil.readPreferences(mthis, mRideType + "back", "");
		String newIntentInfo = DdUtil.readPreferences(mthis, mRideType
				+ "backjsonStr", "");
		if ("".equals(newData)) {
			sendMessageToUI(4);
			changeData(isRouteBack, mRideType);
		} else {
			if (newData.length() == 2) {
				showErrorView(mRideType);
			} else {
				generateNewIntentInfo(newIntentInfo);
				generateToArray(newData, mRideType);
				sendMessageToUI(4);
			}
		}
	}

	/**
	 * 功能说明：根据参数类型，从sp中获取数据，存到list中，然后再替换当前的mData的值，
	 */
	private void setNewData(String mRideType) {

		// An empty string means this mode has not been loaded. The stale list is shown at once
		// while changeData fetches, and OnGetJson later replaces it.
		String newData = DdUtil.readPreferences(mthis, mRideType, "");
		String newIntentInfo = DdUtil.readPreferences(mthis, mRideType
				+ "jsonStr", "");

		if ("".equals(newData)) {
			sendMessageToUI(4);
			changeData(isRouteBack, mRideType);
		} else {
			// A cached empty list is stored as "[]", which is exactly 2 characters; any longer
			// string is parsed back into rows.
			if (newData.length() == 2) { // 为"[]"代表这个没有数据
				showErrorView(mRideType);
			} else {
				// generateNewIntentInfo must run first: it resets lineNumber to 0, and
				// generateToArray then sets it to the parsed row count.
				generateNewIntentInfo(newIntentInfo);
				generateToArray(newData, mRideType);
				sendMessageToUI(4);
			}
		}
	}

	/**
	 * 功能说明：根据从sp中获取到的数据的值，来生成一个新的意图中所要存储的数据
	 */
	private void generateNewIntentInfo(String newIntentInfo) {
		jsonStr = newIntentInfo;
		lineNumber = 0;
	}

	/**
	 * 功能说明：这里传入从sp中获取到的字符串，进行拆分，获取map中的每组数据，完成后给MyData赋值
	 * 
	 * @param newData
	 */
	private void generateToArray(String newData, String mRideType) {
		tDdata = new ArrayList<Map<String, String>>();
		if (null != newData && !"".equals(newData)) {
			String str[] = newData.replace("}", "｝").split("｝");
			for (int i = 0; i < str.length - 1; i++) {
				Map<String, String> maps = new HashMap<String, String>();
				if (i == 0) {
					// The first piece starts with "[{", so two characters are cut. The following
					// pieces start with ", {", so three are cut.
					String strs[] = str[i].substring(2).split(",");
					for (int j = strs.length - 1; j >= 0; j--) {
						String m[] = strs[j].split("=");
						String s;
						if (j == 0) {
							s = m[0];
						} else {
							// Every entry after a comma starts with a space, which is cut from the
							// key. The value is the text after the first "=".
							s = m[0].substring(1);
						}
						maps.put(s, m[1]);
					}
					tDdata.add(maps);
				} else {
					String strs[] = str[i].substring(3).split(",");
					for (int j = strs.length - 1; j >= 0; j--) {
						String m[] = strs[j].split("=");
						String s;
						if (j == 0) {
							s = m[0];
						} else {
							s = m[0].substring(1);
						}
						maps.put(s, m[1]);
					}
					tDdata.add(maps);
				}
			}

			// The parsed list becomes mData, so rows restored from the cache hold Strings where
			// freshly built rows hold a StringBuffer in text1. The adapter casts both to
			// CharSequence.
			mData.clear();
			mData = tDdata;
			lineNumber = mData.size();

			if (mData.size() == 0) {
				showErrorView(mRideType);
			}
			System.out.println(tDdata);
		}
	}

	/**
	 * Toggles between the forward and return trip, reloads the current mode for the new direction,
	 * then swaps the names in the title.
	 */
	private class BackClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			System.out.println("返程");

			isRouteBack = isRouteBack == 0 ? 1 : 0;
			getRoute(isRouteBack, mRideType);
			changeTitle();

		}

	}

}
