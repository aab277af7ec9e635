/*
 * Lists the bus and subway stops around either the device's current location or a destination
 * point passed in the intent, and opens a map for a tapped stop. onCreate builds the search URL,
 * directly from the intent's coordinates or from a location-lookup callback, and calls getJson;
 * the base class then calls OnGetJson with the response in json. OnGetJson turns each result into
 * a row map, groups subway rows ahead of bus rows, and attaches a ListAdapter that caches one
 * inflated view per position.
 */
package com.taldario.ddlife.activity.near;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.Preferences;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.service.DDService;
import com.taldario.ddlife.util.ViewOptimizeUtil;
import com.taldario.framework.activity.PullToRefreshListView;
import com.taldario.framework.map.LoadMapAsyncTask;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.PageingListViewActivity;
import com.taldario.framework.util.StrUtil;
import com.taldario.framework.util.UrlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

/**
 * 附近公交站
 * 附近地铁站
 */
public class NearStationActivity extends PageingListViewActivity {
	protected static final String TAG = "NearStationActivity";
	private NearStationActivity mActivity;
	/**
	 * Set from the subway and bus row counts on each successful response.
	 */
	private int subwayCount;
	private int busCount;
	/**
	 * Entries have the form "gpsX;gpsY;name;lines" and are joined by "@", with subway entries
	 * ahead of bus entries.
	 */
	private String mapStr = "";// 传递给地图的参数字符串
	boolean isFinal = false;// 是否是终点周边车站

	@Override
	public void onDestroy() {
		// Sets result code 1001 for the calling activity before this one is destroyed.
		setResult(1001);
		// Any exception is caught, which covers the case where no response ever arrived and
		// adapter is still null.
		try {
			((ListAdapter) adapter).clearViewCache();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.near_station);
		DdUtil.initUsuTitleBar(this, "附近车站");
		mActivity = this;
		needRe = false;
		listView = (PullToRefreshListView) findViewById(R.id.near_station_list);
		list = new ArrayList<>();
		txt_location = (TextView) findViewById(R.id.txt_location);

		// When true, coordinates come from the intent; otherwise they come from the location
		// lookup.
		isFinal = getIntent().getBooleanExtra("isFinal", false);

		if (findViewById(R.id.btn_reloadaddress) != null) {
			ImageView btn_reloadaddress = (ImageView) findViewById(R.id.btn_reloadaddress);

			btn_reloadaddress.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Reload repeats the location lookup; the callback rebuilds url from the new
					// coordinates and reloads only if the network check passes, otherwise the
					// dialog closes the screen.
					needLoactioninit();
					needShowLocalAddr(mthis);
					DDService.setLocalAddr(mthis, txt_location, new DDService.addrinterface() {
						public void OnCallback() {
							if (DdUtil.CheckNetwork(mthis)) {
								url = UrlUtil.getServiceUrl(mthis, R.string.near_bus_stop_search) + "?g_mapid=" + DdUtil.getLocationCityId(mthis)
										+ "&y=" + DdUtil.getXy(mthis)[1] + "&x=" + DdUtil.getXy(mthis)[0];
								reloadandInti();
							} else {
								DdUtil.showDialog(mthis, "请检查你的网络", new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog, int which) {
										finish();
									}

								});
							}
						}
					});
				}
			});
		}

		if (isFinal) {// 如果是终点周边站，就传入进来的经纬度调用服务
			if (findViewById(R.id.location_address) != null)
				findViewById(R.id.location_address).setVisibility(View.GONE);
			DDService.setHead(mthis, "终点周边车站", null, null);
			String gpx = "";
			String gpy = "";
			// A missing extra becomes an empty string, so the URL gets an empty parameter rather
			// than "null".
			gpx = getIntent().getStringExtra("gpx") == null ? "" : getIntent().getStringExtra("gpx");
			gpy = getIntent().getStringExtra("gpy") == null ? "" : getIntent().getStringExtra("gpy");
			// "gpx" 作为 y 坐标，"gpy" 作为 x 坐标传给服务
			Log.w(TAG, "NearStationActivity传入的参数,x:" + gpy + ",y:" + gpx);
			// Same city uses the location city id; otherwise the stored Preferences.MYCITYID is
			// sent with the same coordinates.
			if (DdUtil.equalCity(mActivity)) {// 如果城市相同
				url = UrlUtil.getServiceUrl(mthis, R.string.near_bus_stop_search) + "?g_mapid=" + DdUtil.getLocationCityId(mthis) + "&y=" + gpx
						+ "&x=" + gpy;
			} else {// 如果不同，就调用你所在的城市
				url = UrlUtil.getServiceUrl(mthis, R.string.near_bus_stop_search) + "?g_mapid=" + Preferences.MYCITYID + "&y=" + gpx + "&x="
						+ gpy;
			}
			setNeedurl(false);
			getJson(url, true);
		} else {
			DDService.setHead(mthis, "附近车站", null, null);
			setNeedurl(false);
			needLoactioninit();
			needShowLocalAddr(mthis);
			// The request is sent only from this callback, once the location lookup has supplied
			// coordinates.
			DDService.setLocalAddr(mthis, txt_location, new DDService.addrinterface() {
				public void OnCallback() {
					url = UrlUtil.getServiceUrl(mthis, R.string.near_bus_stop_search) + "?g_mapid=" + DdUtil.getLocationCityId(mthis) + "&y="
							+ DdUtil.getXy(mthis)[1] + "&x=" + DdUtil.getXy(mthis)[0];
					Log.w(TAG, url);
					getJson(url, true);
				}
			});
		}
		// The base class onCreate runs only after listView, list, txt_location and, on the
		// destination path, url have been assigned.
		super.onCreate(savedInstanceState);
	}

	@Override
	public void OnGetJson() {
		try {
			Log.w("NearStationActivity***附近车站搜索url***", url);
			Log.w("NearStationActivity***附近车站搜索***", json);
		} catch (Exception e) {
		}
		CommonBeanResult<HashMap> rs = DdUtil.fromJson(json, new TypeReference<CommonBeanResult<HashMap>>() {
		});
		// An empty or unparsable response leaves the current list and adapter untouched, but the
		// base handler still runs.
		if (rs != null && rs.getResultList().size() > 0) {
			list.clear();
			mapStr = "";
			String subwayMapStr = "";
			int showTitle1 = 0;
			int showTitle2 = 0;
			ArrayList tmpList = new ArrayList();
			for (int i = 0; i < rs.getResultList().size(); i++) {
				HashMap line = rs.getResultList().get(i);
				ArrayList<String> busList = (ArrayList<String>) line.get("busList");

				StringBuffer sb = new StringBuffer();
				String lines = "";
				// Builds ", a, b" and then drops the leading comma and space; for busList ["1",
				// "2"] lines becomes "1, 2", and an empty busList gives "".
				for (String bl : busList) {
					sb.append(", " + bl.trim());
				}
				if (sb.length() > 0)
					lines = sb.substring(1).toString().trim();
				HashMap hashMap = new HashMap();
				hashMap.put("title", line.get("name").toString().trim());
				hashMap.put("text2", "");
				hashMap.put("distance", StrUtil.getDistance(line.get("distance").toString().trim()));
				hashMap.put("linesInfo", lines.trim());
				hashMap.put("text5", line.get("id").toString().trim());
				hashMap.put("x", line.get("x").toString().trim());
				hashMap.put("y", line.get("y").toString().trim());

				// isB marks the first subway row with "d" and the first bus row with "s"; every
				// other row gets "n". The adapter uses this flag to decide whether a row shows a
				// section header.
				if (lines.trim().contains("地铁")) {
					if (showTitle1 == 0) {
						hashMap.put("isB", "d");
						showTitle1 = 1;
					} else
						hashMap.put("isB", "n");
				} else {
					if (showTitle2 == 0) {
						hashMap.put("isB", "s");
						showTitle2 = 1;
					} else
						hashMap.put("isB", "n");
				}
				if (lines.contains("地铁")) {
					hashMap.put("icon", R.drawable.list_subway_ico);// 地铁
					String mapTitle2 = lines.trim();
					// The "@" separator is added only after an entry already exists, so the first
					// entry gets no leading separator.
					if (i > 0 && subwayMapStr.length() > 1)
						subwayMapStr += "@";
					subwayMapStr += line.get("gpsX").toString().trim() + ";" + line.get("gpsY").toString().trim() + ";";
					subwayMapStr += line.get("name").toString().trim() + ";" + mapTitle2;
					tmpList.add(hashMap);
				} else {
					hashMap.put("icon", R.drawable.list_bus_ico);// 公交
					String mapTitle = lines.trim();
					if (i > 0 && mapStr.length() > 1)
						mapStr += "@";
					mapStr += line.get("gpsX").toString().trim() + ";" + line.get("gpsY").toString().trim() + ";";
					mapStr += line.get("name").toString().trim() + ";" + mapTitle;
					list.add(hashMap);
				}
			}
			busCount = list.size();
			subwayCount = tmpList.size();

			// 将tmpList集合添加到list集合前面
			list.addAll(0, tmpList);
			// With both kinds present the result is "subwayEntries@busEntries".
			if (subwayMapStr.length() > 3) {
				mapStr = subwayMapStr + "@" + mapStr;
			}

			adapter = new ListAdapter(mActivity, list, R.layout.singlebusline_item, new String[] { "icon", "title", "text2", "distance",
					"linesInfo", "text5" }, new int[] { R.id.img_icon_singlebusline, R.id.text1, R.id.text2, R.id.text3, R.id.text4, R.id.text5 });
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// 点击了单个的站的线路
					HashMap hm = (HashMap) list.get(position - 1);// 去掉头
					String name = hm.get("title").toString();
					String px = hm.get("x").toString();
					String py = hm.get("y").toString();
					String linesInfo = hm.get("linesInfo") == null ? "" : hm.get("linesInfo").toString();
					// Rewrites the round-bracket tag to angle brackets in the title handed to the
					// map task.
					if (name.contains("(未开通)")) {
						name = name.replace("(未开通)", "<未开通>");
					}
					Log.w(TAG, "x:" + px + ",y:" + py + ",name:" + name);

					// When the mapselect resource is "baidu", the map gets only the stop name; any
					// other value gets the name, a line break and the line list.
					if (getResources().getString(R.string.mapselect).equals("baidu")) {
						LoadMapAsyncTask task = new LoadMapAsyncTask(mthis, false, name, true);
						task.execute("", px, py);
					} else {// 其它地图
						LoadMapAsyncTask task = new LoadMapAsyncTask(mthis, false, name + "：\r\n" + linesInfo, true);
						task.execute("", px, py);
					}
				}
			});
		}
		super.OnGetJson();
	}

	@Override
	public void OnGetJsonError() {
		super.OnGetJsonError();
	}

	/**
	 * Views are cached by position and the recycled convertView is ignored, so each row is
	 * inflated only once until the cache is cleared.
	 */
	public class ListAdapter extends BaseAdapter {
		Context context;
		List<? extends Map<String, ?>> data;
		private LayoutInflater mInflater;
		HashMap<Integer, View> viewCache = new HashMap<Integer, View>();

		public void clearViewCache() {
			viewCache.clear();
			Log.w(TAG, "视图缓存已经清空!");
		}

		@Override
		public void notifyDataSetChanged() {
			// Clears cached rows so they are rebuilt from the current list contents.
			viewCache.clear();
			super.notifyDataSetChanged();
		}

		public ListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			this.context = context;
			this.data = data;
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * The row count comes from data, while getView reads the activity's list; OnGetJson passes
		 * that same list object in, so the two agree.
		 */
		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = viewCache.get(position);
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.singlebusline_item, null);
				ViewHolder holder = new ViewHolder();
				holder.tipView = (TextView) convertView.findViewById(R.id.text6);
				holder.titleView = (TextView) convertView.findViewById(R.id.text1);
				holder.distanceView = (TextView) convertView.findViewById(R.id.text3);
				holder.linesInfoView = (TextView) convertView.findViewById(R.id.text4);
				holder.rl = (RelativeLayout) convertView.findViewById(R.id.singlebusline_rl1);

				holder.iconView = (ImageView) convertView.findViewById(R.id.img_icon_singlebusline);
				// Every row map has isB set in OnGetJson, so the equals calls below always have a
				// value to compare.
				HashMap itemData = (HashMap) list.get(position);
				String titleTx = itemData.get("title").toString();
				if (itemData.get("title") != null)
					holder.titleView.setText(titleTx);
				if (titleTx.contains("未开通"))
					holder.titleView.setTextColor(Color.parseColor("#7F7F7F"));

				if (itemData.get("distance") != null)
					holder.distanceView.setText(itemData.get("distance").toString());
				if (itemData.get("linesInfo") != null) {
					String linesInfo = itemData.get("linesInfo").toString();
					holder.linesInfoView.setText(linesInfo);
				}
				if (itemData.get("icon") != null)
					holder.iconView.setImageResource(Integer.parseInt(itemData.get("icon").toString()));
				// A stop whose title contains the "not yet open" marker has a greyed title and
				// lines, and its icon alpha is set to 100 out of 255.
				if (titleTx.contains("未开通")) {
					holder.iconView.setAlpha(100);
					try {
						holder.linesInfoView.setTextColor(Color.parseColor("#BFBFBF"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				String isB = (String) itemData.get("isB");
				if (isB.equals("d")) {
					holder.tipView.setText("附近地铁站");
					holder.rl.setVisibility(View.VISIBLE);
				} else if (isB.equals("s")) {
					holder.tipView.setText("附近公交站");
					holder.rl.setVisibility(View.VISIBLE);
				} else {
					holder.rl.setVisibility(View.GONE);
				}
				convertView.setTag(holder);
				ViewOptimizeUtil.optimizeView(convertView);
				// The cached view is returned unchanged on later calls for this position.
				viewCache.put(position, convertView);
			}
			return convertView;
		}

		private class ViewHolder {
			TextView tipView;
			TextView titleView;
			TextView distanceView;
			TextView linesInfoView;
			ImageView iconView;
			RelativeLayout rl;
		}
	}
}
