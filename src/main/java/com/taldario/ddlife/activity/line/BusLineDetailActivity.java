/*
 * Shows the detail page for one bus line, whose name arrives in the starting intent under
 * "searchStr". onCreate reads that name, binds the views and the favourite-toggle button, marks
 * the button from the local LineCollection table, then requests the line detail, which comes back
 * through OnGetJson. That callback fills the ticket, hours and interval texts, numbers the
 * stations of both directions, and calls listRefresh. listRefresh shows one direction in the list,
 * and mRefreshID picks which one and flips on each call.
 */
package com.taldario.ddlife.activity.line;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.Preferences;
import com.taldario.ddlife.activity.line.bean.LineCollection;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.framework.activity.TaldarioActivity;
import com.taldario.framework.db.CURDHelper;
import com.taldario.framework.map.LoadMapAsyncTask;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.UrlUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

/**
 * Title:BusLineDetailActivity Description: 公交线路查询结果信息明细
 */
public class BusLineDetailActivity extends TaldarioActivity {

	/**
	 * text2 shows the ticket type and price, text3 the working hours and text4 the departure
	 * interval, all filled in OnGetJson.
	 */
	private TextView text2, text3, text4, lineTitle, mStationNum;
	private ImageButton coll_btn;
	private SimpleAdapter mAdapter;
	private ListView mList;
	/**
	 * Direction that the next listRefresh call shows: 0 for downline, 1 for upline. Each call
	 * flips it.
	 */
	private int mRefreshID;
	/**
	 * Station lists for the two directions, each entry given an "id" numbering key by OnGetJson.
	 */
	private ArrayList<Map<String, String>> mDownline, mUpline;
	private String mSearchStr;
	private HashMap<String, String> mLineInfo;
	/**
	 * Created when the activity is constructed, so posted tasks run on that thread and may touch
	 * views.
	 */
	private Handler handler = new Handler();

	/**
	 * The intent is read before the views are bound, because the title is set from mSearchStr. The
	 * button icon is loaded only after coll_btn exists.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.busline_detail);
		getIntentData();
		initCommonCtrler();
		// A database failure here only leaves the favourite icon unset; the page still loads.
		try {
			loadLocalData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		refreshPageData();
	}

	/**
	 * 判断该数据是否为收藏过的
	 *
	 * @throws SQLException
	 */
	private void loadLocalData() throws SQLException {
		CURDHelper<LineCollection> helper = new CURDHelper<>(this);
		HashMap<String, String> whereList = new HashMap<>();
		whereList.put("LineName", mSearchStr);
		List<LineCollection> lineCollections = helper.queryWhere(LineCollection.class, whereList);
		if (lineCollections.size() != 0) {
			coll_btn.setImageResource(R.drawable.colled_on);
		} else {
			coll_btn.setImageResource(R.drawable.colled_off);
		}
	}

	private void getIntentData() {
		mSearchStr = getIntent().getStringExtra("searchStr");
	}

	private void refreshPageData() {
		getSearchDetail(mSearchStr);
	}

	/**
	 * 控件初始化
	 */
	private void initCommonCtrler() {
		text2 = (TextView) findViewById(R.id.text2);
		text3 = (TextView) findViewById(R.id.text3);
		text4 = (TextView) findViewById(R.id.text4);
		lineTitle = (TextView) findViewById(R.id.busline_detail_lineTitle);
		mStationNum = (TextView) findViewById(R.id.stationNum);
		mList = (ListView) findViewById(R.id.buslineDetailList);
		setTitle(mSearchStr);

		TextView title = (TextView) findViewById(R.id.g_head_top_tv);
		title.setText(mSearchStr);
		coll_btn = (ImageButton) findViewById(R.id.coll_btn);
		coll_btn.setVisibility(View.VISIBLE);

		// Toggles the favourite: it deletes every matching row if any exist, otherwise it inserts
		// one. It then re-reads the table after 200 ms to redraw the icon.
		coll_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				try {
					CURDHelper<LineCollection> helper = new CURDHelper<>(BusLineDetailActivity.this);
					HashMap<String, String> whereList = new HashMap<>();
					whereList.put("LineName", mSearchStr);
					List<LineCollection> lineCollections = helper.queryWhere(LineCollection.class, whereList);
					if (lineCollections.size() != 0) {
						helper.deleteWhere(LineCollection.class, whereList);
						DdUtil.showTip(BusLineDetailActivity.this, "已取消收藏。");
					} else {
						LineCollection lineCollection = new LineCollection();
						lineCollection.setLineName(mSearchStr);
						helper.create(lineCollection, LineCollection.class);
						DdUtil.showTip(BusLineDetailActivity.this, "已收藏。");
					}
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								loadLocalData();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, 200);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * 公交线路详情查询接口
	 *
	 * @param strName
	 */
	private void getSearchDetail(String strName) {
		StringBuffer url = new StringBuffer();
		url.append(UrlUtil.getServiceUrl(mthis, R.string.search_line_detail));
		url.append("?keyname=").append(strName);
		url.append("&g_mapid=").append(DdUtil.getCurrentCityId(mthis));
		getJson(url.toString(), true);
	}

	/**
	 * 接收公交线路详情数据并刷新其列表显示 接收到数据为JSON
	 */
	@Override
	public void OnGetJson() {
		CommonBeanResult<HashMap> rs = DdUtil.fromJson(json, new TypeReference<CommonBeanResult<HashMap>>() {
		});
		if (rs != null) {
			if (rs.getInfoMap().size() > 0) {
				ArrayList<Map<String, String>> downline = (ArrayList<Map<String, String>>) rs.getInfoMap().get("downline");
				ArrayList<Map<String, String>> upline = (ArrayList<Map<String, String>>) rs.getInfoMap().get("upline");
				if (downline == null || upline == null || (downline.size() <= 0 && upline.size() <= 0)) {
					DdUtil.showTip(mthis, "没有相线路关线路信息");
					finish();
					return;
				}
				// Only the five keys that are present are copied as strings, so missing fields
				// stay absent rather than "null".
				mLineInfo = new HashMap<String, String>();
				mDownline = new ArrayList<Map<String, String>>();
				mUpline = new ArrayList<Map<String, String>>();
				if (rs.getInfoMap().get("bname") != null)
					mLineInfo.put("bname", rs.getInfoMap().get("bname").toString());
				if (rs.getInfoMap().get("timeinterval") != null)
					mLineInfo.put("timeinterval", rs.getInfoMap().get("timeinterval").toString());
				if (rs.getInfoMap().get("price") != null)
					mLineInfo.put("price", rs.getInfoMap().get("price").toString());
				if (rs.getInfoMap().get("saletype") != null)
					mLineInfo.put("saletype", rs.getInfoMap().get("saletype").toString());
				if (rs.getInfoMap().get("worktime") != null)
					mLineInfo.put("worktime", rs.getInfoMap().get("worktime").toString());
				if (mLineInfo != null) {
					// If saletype contains the label, a colon follows its first occurrence. If
					// not, only the bare label is kept. The price is appended after a space.
					// Example: saletype "售票方式无人售票" with price "2元" gives "售票方式: 无人售票 2元".
					String spfs = "售票方式: ";
					if (mLineInfo.get("saletype") != null) {
						spfs = mLineInfo.get("saletype").toString().trim();
						if (spfs.contains("售票方式")) {
							spfs = spfs.replaceFirst("售票方式", "售票方式: ");
						} else {
							spfs = "售票方式: ";
						}
					}
					if (mLineInfo.get("price") != null) {
						spfs += " " + mLineInfo.get("price").toString().trim();
					}
					text2.setText(spfs);

					if (mLineInfo.get("worktime") != null) {
						String time = mLineInfo.get("worktime").toString().trim();
						text3.setText(time);
					}
					if (mLineInfo.get("timeinterval") != null) {
						String fcsj = mLineInfo.get("timeinterval").toString().trim();
						text4.setText(fcsj);
					}
				}
				// 给每个站点添加元素id，对应列表上显示的序号
				int i = 1;
				String id;
				if (downline.size() > 0) {
					for (Map<String, String> list : downline) {
						if (i < 10) {
							id = "0" + i + ".";
						} else {
							id = i + ".";
						}
						list.put("id", id);
						mDownline.add(list);
						i++;
					}
				} else {
					// With no downline stations, this forces the first listRefresh onto the
					// upline.
					mRefreshID = 1;
				}

				// Numbering restarts at 1 for the other direction.
				i = 1;
				if (upline.size() > 0) {
					for (Map<String, String> list : upline) {
						if (i < 10) {
							id = "0" + i + ".";
						} else {
							id = i + ".";
						}
						list.put("id", id);
						mUpline.add(list);
						i++;
					}
				} else {
					// With no upline stations, this forces the first listRefresh onto the
					// downline. When both lists are filled, mRefreshID keeps its value, which
					// starts at 0, so the downline shows first.
					mRefreshID = 0;
				}
				listRefresh();
				// The switch-direction button is bound only when both directions have stations.
				// Each tap calls listRefresh, which flips the shown direction.
				if (upline.size() > 0 && downline.size() > 0) {
					ImageView butBack = (ImageView) findViewById(R.id.busline_detail_butBack);
					butBack.setBackgroundResource(R.drawable.but_back);
					butBack.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							listRefresh();
						}
					});
				}
			} else {
				DdUtil.showTip(mthis, "没有相线路关线路信息");
				finish();
			}
		} else {
			DdUtil.showTip(mthis, "没有相线路关线路信息");
			finish();
		}
	}

	/**
	 * 接口请求失败
	 */
	@Override
	public void OnGetJsonError() {
		// The base handler runs after the tip.
		DdUtil.showTip(mthis, "对不起,网络连接失败,请稍后重试!");
		super.OnGetJsonError();
	}

	/**
	 *上下行的切换和列表的点击事件
	 */
	private void listRefresh() {
		String lineTitleStr = "";
		if (mRefreshID == 0) {
			mAdapter = new SimpleAdapter(this, mDownline, R.layout.busline_detail_item, new String[] { "id", "bsname" }, new int[] {
					R.id.text1, R.id.text2 });
			mList.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
			mStationNum.setText("途经" + mDownline.size() + "站");
			// A click at position p reads station p-1. It then starts LoadMapAsyncTask with the
			// city map from Preferences.cityMap, keyed by the current city id, plus the station's
			// x and y and the city name.
			mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					String x = mDownline.get(position - 1).get("gpsX");
					String y = mDownline.get(position - 1).get("gpsY");
					String px = mDownline.get(position - 1).get("x");
					String py = mDownline.get(position - 1).get("y");
					String name = mDownline.get(position - 1).get("bsname").toString();
					String kparg = x + ";" + y + ";" + name + ";" + mSearchStr;
					LoadMapAsyncTask task = new LoadMapAsyncTask(mthis, false, name);
					task.execute(Preferences.cityMap.get(Integer.valueOf(DdUtil.getCurrentCityId(mthis))), px, py,DdUtil.getCurrentCityName(mthis));
				}
			});
			if (mDownline != null && mDownline.size() > 0) {
				lineTitleStr = mSearchStr + " (" + mDownline.get(mDownline.size() - 1).get("bsname") + "方向)";
			}
			mRefreshID = 1;
		} else {
			// Mirrors the downline branch for the upline list and resets mRefreshID to 0.
			mAdapter = new SimpleAdapter(this, mUpline, R.layout.busline_detail_item, new String[] { "id", "bsname" }, new int[] {
					R.id.text1, R.id.text2 });
			mList.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
			mStationNum.setText("途经" + mUpline.size() + "站");
			mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					String x = mUpline.get(position - 1).get("gpsX");
					String y = mUpline.get(position - 1).get("gpsY");
					String px = mUpline.get(position - 1).get("x");
					String py = mUpline.get(position - 1).get("y");
					String name = mUpline.get(position - 1).get("bsname").toString();
					String kparg = x + ";" + y + ";" + name + ";" + mSearchStr;
					LoadMapAsyncTask task = new LoadMapAsyncTask(mthis, false, name);
					task.execute(Preferences.cityMap.get(Integer.valueOf(DdUtil.getCurrentCityId(mthis))), px, py, DdUtil.getCurrentCityName(mthis));
				}
			});
			if (mUpline != null && mUpline.size() > 0) {
				lineTitleStr = mSearchStr + " (" + mUpline.get(mUpline.size() - 1).get("bsname") + "方向)";
			}
			mRefreshID = 0;
		}
		// Stays empty when the shown list has no stations.
		lineTitle.setText(lineTitleStr);
	}
}
