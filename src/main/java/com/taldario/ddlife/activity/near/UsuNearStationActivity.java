/*
 * Shows the bus and subway stops near a point, fetched as JSON from the stop-search service.
 * onCreate builds the request URL from the intent's coordinates and a city id, then calls getJson;
 * the paging base class later calls OnGetJson, which reads the shared json field. OnGetJson turns
 * each result into a row map in the shared list, puts subway rows ahead of bus rows, marks the
 * first row of each group for a section header, and rebuilds mapStr. ListAdapter draws rows from
 * that same list, and a row tap opens the stop on a map.
 */
package com.taldario.ddlife.activity.near;

import android.content.Context;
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
 * 附近车站
 */
public class UsuNearStationActivity extends PageingListViewActivity {

	protected static final String TAG = "UsuNearStationActivity";

	private UsuNearStationActivity mActivity;

	// 地铁站数量
	private int subwayCount;
	// 公交站数量
	private int busCount;

	/**
	 * Entries of the form "gpsX;gpsY;name;lines" joined by '@', with subway entries first; it is
	 * rebuilt on every non-empty response.
	 */
	private String mapStr = "";
	/**
	 * Read from the "isFinal" extra; it chooses the page title, which extras hold the coordinates
	 * and how the city id is picked.
	 */
	boolean isFinal = false;

	@Override
	public void onDestroy() {
		// Result code 1001 is set on every destroy, so the caller gets it however the page is
		// left.
		setResult(1001);
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout, listView, list and url are set up before super.onCreate, which is called
		// last.
		setContentView(R.layout.near_station);
		mActivity = this;
		needRe = false;
		listView = (PullToRefreshListView) findViewById(R.id.near_station_list);
		list = new ArrayList<HashMap>();
		txt_location = (TextView) findViewById(R.id.txt_location);

		isFinal = getIntent().getBooleanExtra("isFinal", false);
		// When the layout has the reload button, it and the address bar are hidden in both modes.
		if (findViewById(R.id.btn_reloadaddress) != null) {
			ImageView btn_reloadaddress = (ImageView) findViewById(R.id.btn_reloadaddress);
			btn_reloadaddress.setVisibility(View.GONE);
			findViewById(R.id.location_address).setVisibility(View.GONE);
		}
		if (isFinal) {
			if (findViewById(R.id.location_address) != null) {
				findViewById(R.id.location_address).setVisibility(View.GONE);
			}
			DDService.setHead(mthis, "终点周边车站", null, null);
			// 服务端的 x/y 与传入的 gpx/gpy 互换
			String gps_y = getIntent().getStringExtra("gpx") == null ? "" : getIntent().getStringExtra("gpx");
			String gps_x = getIntent().getStringExtra("gpy") == null ? "" : getIntent().getStringExtra("gpy");
			Log.w("UsuNearStationActivity", "UsuNearStationActivity传入的参数,x:" + gps_x + ",y:" + gps_y);
			// The city id is the located city when equalCity is true; otherwise it is the value
			// stored in Preferences.MYCITYID.
			if (DdUtil.equalCity(mActivity)) {
				url = UrlUtil.getServiceUrl(mthis, R.string.near_bus_stop_search) + "?g_mapid=" + DdUtil.getLocationCityId(mthis) + "&y=" + gps_y + "&x=" + gps_x;
			} else {
				url = UrlUtil.getServiceUrl(mthis, R.string.near_bus_stop_search) + "?g_mapid=" + Preferences.MYCITYID + "&y=" + gps_y + "&x=" + gps_x;
			}
			setNeedurl(false);
			getJson(url, true);
		} else {
			DDService.setHead(mthis, "附近车站", null, null);
			setNeedurl(false);
			needLoactioninit();// 是否需要定位初始化
			needShowLocalAddr(mthis);
			String px = getIntent().getStringExtra("px");
			String py = getIntent().getStringExtra("py");
			try {
				// The located city id is always used here. A missing px or py extra is
				// concatenated as the text "null", because Java string concatenation turns null
				// into "null".
				url = UrlUtil.getServiceUrl(mthis, R.string.near_bus_stop_search) + "?g_mapid=" + DdUtil.getLocationCityId(mthis) + "&y=" + px + "&x=" + py;
				Log.w("UsuNearStationActivity", "传入附近车站页面,px:" + px + ",py:" + py);
				getJson(url, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void OnGetJson() {
		try {
			Log.w("UsuNearStationActivity***附近车站搜索***", json);
		} catch (Exception e) {

		}
		// When the result is null or has no rows, the previous rows and adapter stay as they are,
		// and only the base-class handling runs.
		CommonBeanResult<HashMap> rs = DdUtil.fromJson(json, new TypeReference<CommonBeanResult<HashMap>>() {
		});
		if (rs != null && rs.getResultList().size() > 0) {
			list.clear();
			mapStr = "";
			String mapStr2 = "";
			boolean showTitle1 = false;
			boolean showTitle2 = false;
			List<HashMap> tmpList = new ArrayList<HashMap>();
			for (int i = 0; i < rs.getResultList().size(); i++) {
				HashMap hm = rs.getResultList().get(i);
				ArrayList busList = (ArrayList) hm.get("busList");
				StringBuffer sb = new StringBuffer();
				String content = "";
				// Each line name gets a ", " prefix, and the leading comma is cut afterwards. For
				// example, ["12路", "地铁1号线"] gives ", 12路, 地铁1号线", which becomes "12路, 地铁1号线".
				for (Object obj : busList) {
					String str = (String) obj;
					sb.append(", " + str.trim());
				}
				if (sb.length() > 0) {
					content = sb.substring(1).toString().trim();
				}
				HashMap map = new HashMap();
				map.put("title", hm.get("name").toString().trim());
				map.put("text2", "");
				map.put("distance", StrUtil.getDistance(hm.get("distance").toString().trim()));
				map.put("linesInfo", content.trim());
				map.put("text5", hm.get("id").toString().trim());
				map.put("x", hm.get("x").toString().trim());
				map.put("y", hm.get("y").toString().trim());

				// "d" marks the first row whose lines mention a subway and "s" marks the first row
				// that doesn't; every other row gets "n". Subway rows are later moved to the front
				// in their original order, so each marked row ends up at the top of its group.
				if (content.trim().contains("地铁") && !showTitle1) {
					map.put("isB", "d");
					showTitle1 = true;
				} else if (!content.trim().contains("地铁") && !showTitle2) {
					map.put("isB", "s");
					showTitle2 = true;
				} else {
					map.put("isB", "n");
				}

				// This uses the same subway test as the header marking. Subway rows go to tmpList
				// and mapStr2, and all other rows go to list and mapStr.
				if (content.contains("地铁")) {
					map.put("icon", R.drawable.list_subway_ico);
					String mapTitle2 = content.trim();
					// A '@' is added only when the string already holds more than one character,
					// so the first entry has no leading separator. For example, entries A then B
					// give "A@B".
					if (i > 0 && mapStr2.length() > 1) {
						mapStr2 += "@";
					}
					mapStr2 += (hm.get("gpsX").toString().trim() + ";" + hm.get("gpsY").toString().trim() + ";" + hm.get("name").toString().trim() + ";" + mapTitle2);
					tmpList.add(map);
				} else {
					map.put("icon", R.drawable.list_bus_ico);
					String mapTitle = content.trim();
					if (i > 0 && mapStr.length() > 1) {
						mapStr += "@";
					}
					mapStr += (hm.get("gpsX").toString().trim() + ";" + hm.get("gpsY").toString().trim() + ";" + hm.get("name").toString().trim() + ";" + mapTitle);
					list.add(map);
				}
			}
			// These counts are taken before the merge, while list still holds only bus rows.
			busCount = list.size();
			subwayCount = tmpList.size();
			list.addAll(0, tmpList);

			// When there are subway entries, their string is put in front of the bus entries with
			// a '@' between them.
			if (mapStr2.length() > 3) {
				mapStr = mapStr2 + "@" + mapStr;
			}
			adapter = new ListAdapter(
					mActivity,
					list,
					R.layout.singlebusline_item,
					new String[] { "icon", "title", "text2", "distance", "linesInfo", "text5" },
					new int[] { R.id.img_icon_singlebusline, R.id.text1, R.id.text2, R.id.text3, R.id.text4, R.id.text5 });
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();

			// The click listener is installed again on each response that has rows.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// 列表带下拉刷新头部，位置需减一
					HashMap hm = (HashMap) list.get(position - 1);
					// The row map keeps the stop name and the server x/y, which are passed to
					// LoadMapAsyncTask to show the tapped stop on a map.
					String name = hm.get("title").toString();
					String px = hm.get("x").toString();
					String py = hm.get("y").toString();
					Log.w("UsuNearStationActivity", "x:" + px + ",y:" + py + ",name:" + name);
					LoadMapAsyncTask task = new LoadMapAsyncTask(mthis, false, name, true);
					task.execute("", px, py);
				}
			});
		}

		// The base-class handling runs whether or not rows were built.
		super.OnGetJson();
	}

	@Override
	public void OnGetJsonError() {
		super.OnGetJsonError();
	}

	/**
	 * Holds the row's child views and is stored in the row view's tag, so a recycled view skips
	 * the findViewById lookups.
	 */
	private class ViewHolder {
		TextView titleView, tipView;
		TextView distanceView;
		TextView linesInfoView;
		ImageView iconView;
		RelativeLayout rl;
	}

	public class ListAdapter extends BaseAdapter {
		Context context;
		List<? extends Map<String, ?>> data;
		private LayoutInflater mInflater;

		/**
		 * resource, from and to are not stored; getView binds to fixed view ids instead.
		 */
		public ListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			this.context = context;
			this.data = data;
			this.mInflater = LayoutInflater.from(context);
		}

		/**
		 * Reads rows from the activity's list; this is the same object as data when the adapter is
		 * built in OnGetJson.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.singlebusline_item, null);
				holder = new ViewHolder();
				holder.tipView = (TextView) convertView.findViewById(R.id.text6);
				holder.titleView = (TextView) convertView.findViewById(R.id.text1);
				holder.distanceView = (TextView) convertView.findViewById(R.id.text3);
				holder.linesInfoView = (TextView) convertView.findViewById(R.id.text4);
				holder.rl = (RelativeLayout) convertView.findViewById(R.id.singlebusline_rl1);
				holder.iconView = (ImageView) convertView.findViewById(R.id.img_icon_singlebusline);
			} else {
				// A recycled view hands back the holder that was stored by setTag at the end of an
				// earlier call.
				holder = (ViewHolder) convertView.getTag();
			}

			HashMap hm = (HashMap) list.get(position);

			if (hm.get("title") != null) {
				holder.titleView.setText(hm.get("title").toString());
			}
			if (hm.get("distance") != null) {
				holder.distanceView.setText(hm.get("distance").toString());
			}

			if (hm.get("linesInfo") != null) {
				String content = hm.get("linesInfo").toString();
				holder.linesInfoView.setText(content);
			}

			if (hm.get("icon") != null) {
				// The icon is stored as an Integer drawable id and read back through toString and
				// parseInt.
				int icon = Integer.parseInt(hm.get("icon").toString());
				holder.iconView.setImageResource(icon);
			}

			// The header block is shown with a section title only for "d" or "s" rows. It is
			// hidden for all other rows, so a recycled view does not keep a stale header.
			String isB = (String) hm.get("isB");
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
			return convertView;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
	}
}
