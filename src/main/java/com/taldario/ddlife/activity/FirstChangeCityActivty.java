/*
 * Lets the user pick a city from a grouped list, by tapping the located city, or by search, then
 * stores the choice and leaves the screen. onCreate loads every city from DateConfigure, groups
 * them under the letter in their "pinyin" field, sorts each group by "index", puts a hot-city
 * group first, and hands the groups to CityWordAdapter, which lays out three names per table row.
 * Each way of choosing ends in startAtivity. It writes the id and name to the "taldario_life"
 * preferences, clears the static ShaixuanData state, and saves default data on a background
 * thread. It then either returns a result, when started with frommain "true", or opens
 * MainActivity, and finishes.
 */
package com.taldario.ddlife.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.android.locationa.OnGetCityNoListener;
import com.taldario.ddlife.Preferences;
import com.taldario.ddlife.dateconfig.DateConfigure;
import com.taldario.ddlife.dateconfig.ShaixuanData;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.util.CityManager;
import com.taldario.ddlife.util.ViewOptimizeUtil;
import com.taldario.framework.activity.TaldarioActivity;
import com.taldario.framework.analytics.ClassIndex;
import com.taldario.framework.net.NetUtil;
import com.taldario.framework.search.CommonRecentSuggestionsProvider;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.UrlUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.codehaus.jackson.type.TypeReference;

/**
 * 切换城市类
 * 
 */
public class FirstChangeCityActivty extends TaldarioActivity {

	/**
	 * Keyed by city id; each value map holds "name", "pinyin" (a single letter compared with the
	 * letters in word), and optional "index" and "hot" entries.
	 */
	LinkedHashMap<String, LinkedHashMap<String, String>> cityMap;

	/**
	 * Split on commas in onCreate; the order of these letters is the order of the letter groups in
	 * the list.
	 */
	String word = "A,B,C,D,E,F,G,H,I,J,K,L,M,N,O,P,Q,R,S,T,U,V,W,X,Y,Z";
	ArrayList<CityWord> m_CityWord;
	int hotnum = 0;
	int hotcount = 1;
	private CityManager cityManger;
	/**
	 * Set from "localcityid" or from the location callback; 0 means no location is known yet.
	 */
	private int locCityID;
	/**
	 * The stored current city, used only to mark that city's cell with the selection image.
	 */
	private int curCityID;
	private SharedPreferences preferences;

	// Loading dialog
	ProgressDialog pb;

	// 定位城市名称
	String ncity;
	TextView footer;

	TextView privilegeTitle;
	TextView tv_currentCity;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = getSharedPreferences("taldario_life", MODE_PRIVATE);
		setContentView(R.layout.newchangecity);
		needLoactioninit();

		// 初始化操作
		cityManger = new CityManager(mthis);
		// When this is null, onCreate returns at the check below before the header and adapter are
		// attached, so the list stays empty.
		cityMap = DateConfigure.getAllCity(DdUtil.getCurrentCityId(mthis), mthis);
		footer = (TextView) findViewById(R.id.footer);
		privilegeTitle = (TextView) findViewById(R.id.privilegeTitle);
		if (cityMap != null && cityMap.keySet().size() > 0) {
			footer.setText("目前已开通" + cityMap.keySet().size() + "个城市，更多城市正在开通中");
		}

		LayoutInflater inflater = LayoutInflater.from(this);
		final View headerView = inflater.inflate(R.layout.newcityhead, null);
		tv_currentCity = (TextView) headerView.findViewById(R.id.nowcity);
		ImageButton search = (ImageButton) findViewById(R.id.search_icon);
		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onSearchRequested();
			}
		});
		locCityID = preferences.getInt("localcityid", 0);
		curCityID = preferences.getInt("currentcityid", 0);
		frommain = getIntent().getStringExtra("frommain");

		privilegeTitle.setText("选择城市");

		// Registered before getLastestLocation is called, so the reply has a listener; it updates
		// locCityID and the header text with the located city.
		handler.setOnGetCityNoListener(new OnGetCityNoListener() {
			@Override
			public void onGetCityNo(int no) {
				ncity = DdUtil.getLocationCityName(mthis).trim();
				locCityID = no;
				tv_currentCity.setText(ncity);
			}
		});
		handler.getLastestLocation();

		if (locCityID == 0) {
			tv_currentCity.setText("定位中");
		} else {

			ncity = DdUtil.getLocationCityName(mthis);
			tv_currentCity.setText(ncity);

		}

		tv_currentCity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A real located name selects that city directly; otherwise findByCity("") matches
				// every name, because indexOf("") is 0, so the user gets a dialog listing all
				// cities.
				if (ncity != null && ncity.length() != 0 && !("定位中".equals(ncity))) {
					startAtivity(String.valueOf(locCityID), ncity);
				} else {
					findByCity("");
				}

			}
		});

		headerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (ncity != null && ncity.length() != 0 && !("定位中".equals(ncity))) {
					startAtivity(String.valueOf(locCityID), ncity);
				} else {
					findByCity("");
				}
			}
		});

		// 取出城市
		m_CityWord = new ArrayList<CityWord>();

		if (preferences != null) {
			if (cityMap == null) {
				// Returning here skips building the groups and attaching the adapter.
				return;
			}
			String[] words = word.split(",");
			LinkedList<City> hotcitys = new LinkedList<City>();
			// Each letter scans the whole map, so there are 26 passes; a city whose pinyin matches
			// none of the letters appears in no group.
			for (String k : words) {
				LinkedList<City> citys = new LinkedList<City>();
				for (String cmk : cityMap.keySet()) {

					HashMap cm = (HashMap) cityMap.get(cmk);
					String id = cmk;
					String name = (String) cm.get("name");
					String pinyin = (String) cm.get("pinyin");
					int i1;
					// A missing index becomes 999, so such cities sort after indexed ones: indexes
					// 3 and 999 give the indexed city first.
					if (cm.get("index") == null) {
						i1 = 999;
					} else {
						i1 = Integer.parseInt(cm.get("index").toString());
					}
					if (k.equals(pinyin)) {
						City c = new City(name, id, i1);
						String hot = (String) cm.get("hot");
						// A hot city is added both here and to its letter group; hot cities keep
						// the letter-then-index order of the scan and are not sorted again.
						if ("1".equals(hot)) {
							hotcitys.add(new City(name, id, i1));
						}
						citys.add(c);
					}
				}

				Collections.sort(citys, new Comparator<Object>() {
					@Override
					public int compare(Object arg0, Object arg1) {
						City c1 = (City) arg0;
						City c2 = (City) arg1;

						return c1.getIndex() - c2.getIndex();
					}
				});
				// Letters with no cities get no group, so no empty heading is shown.
				if (citys.size() > 0) {
					m_CityWord.add(new CityWord(k, citys));
				}
			}
			// The hot group is inserted at position 0 even when it is empty.
			CityWord hotcity = new CityWord("热门城市", hotcitys);
			hotnum = hotcitys.size();
			m_CityWord.add(0, hotcity);
			locCityID = preferences.getInt("localcityid", 0);
		}

		ListView lv_city = (ListView) findViewById(R.id.citylist_listview);
		// The header is added before setAdapter, which older ListView versions require.
		lv_city.addHeaderView(headerView);
		CityWordAdapter listAdapter = new CityWordAdapter(FirstChangeCityActivty.this, m_CityWord);
		lv_city.setAdapter(listAdapter);
	}


	/**
	 * Parallel arrays filled by findByCity; the dialog click handler reads both at the chosen
	 * position.
	 */
	String[] cityNos;
	String[] cityNames;

	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
		handleIntent(intent);
	}

	/**
	 * Only ACTION_SEARCH intents are handled: the query is saved to recent suggestions, then
	 * passed to findByCity.
	 */
	public void handleIntent(Intent intent) { // 对于侧边栏的搜索行为的处理

		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			new SearchRecentSuggestions(this, CommonRecentSuggestionsProvider.AUTHORITY, CommonRecentSuggestionsProvider.MODE).saveRecentQuery(query, null);
			findByCity(query);

		}
	}

	/**
	 * Collects every city whose name contains query into comma-joined strings, then strips the
	 * trailing comma and splits. For example, matches 北京 (id 1) and 北海 (id 5) give "北京,北海," and
	 * then two entries. Two or more matches open a picker dialog, one is chosen directly, and none
	 * shows a tip.
	 */
	public void findByCity(String query) {
		String cityName = "";
		String cityNo = "";
		if (cityMap != null)
		for (String cid : cityMap.keySet()) {
			String cname = cityMap.get(cid).get("name");
			if (cname.indexOf(query) != -1) {
				cityName += cname + ",";
				cityNo += cid + ",";
			}
		}
		if (cityNo != null && cityNo.length() > 0) {
			cityNos = cityNo.substring(0, cityNo.length() - 1).split(",");
			cityNames = cityName.substring(0, cityName.length() - 1).split(",");
		} else {
			cityNos = new String[0];
			cityNames = new String[0];
		}

		final CharSequence[] items = cityNames;
		if (cityNames.length >= 2) {
			new AlertDialog.Builder(mthis).setItems(items, new DialogInterface.OnClickListener() {
				 public void onClick(DialogInterface dialog, int which) {
					 
					 startAtivity(cityNos[which],cityNames[which]);
				}
			}).create().show();
		} else if (cityNames.length == 1) {
		    startAtivity(cityNos[0],cityNames[0]);
		} else {
			DdUtil.showTip(mthis, "您选择的城市暂未开通服务");
		}
	}

	/**
	 * The empty check runs before the null check, so a null query also returns without searching.
	 */
	public void doMySearch(String query) {
		if ("".equals(query) || query == null) {
			return;
		} else {
			findByCity(query);
		}
	}
	
	/**
	 * Carries one cell's id and name, so a tapped name selects that city.
	 */
	class ChooseCityOnClick implements View.OnClickListener {
		String _id;
		String _name;

		public ChooseCityOnClick(String id, String name) {

			_id = id;
			_name = name;
		}

		@Override
		public void onClick(View v) {
			startAtivity(_id,_name);
		}

	}

	/**
	 * One list row: a heading (a letter or 热门城市) and its cities.
	 */
	class CityWord {
		public String word;
		public LinkedList<City> city;

		public CityWord(String word, LinkedList<City> city) {
			this.word = word;
			this.city = city;
		}
	}

	/**
	 * index is the sort key inside a letter group.
	 */
	class City {
		String id;
		String name;

		private int index;

		public int getIndex() {
			return index;
		}

		public void setIndex(int index) {
			this.index = index;
		}

		public City(String name, String id, int index) {
			this.id = id;

			this.name = name;
			this.index = index;
		}
	}

	class CityWordAdapter extends BaseAdapter {
		Context _context;
		ArrayList<CityWord> _data;

		public CityWordAdapter(Context context, ArrayList<CityWord> data) {
			_context = context;
			_data = data;
		}

		@Override
		public int getCount() {

			return _data.size();
		}

		@Override
		public Object getItem(int position) {

			return _data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		boolean isSel = false;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CityWord c = _data.get(position);
			hotcount++;
			// A recycled view is reused only when its id equals citylist_listview; otherwise a new
			// row and table are built for this group.
			if (convertView == null || convertView.getId() != R.id.citylist_listview) {
				View view = LayoutInflater.from(_context).inflate(R.layout.newsimple_list_row_1, null);
				TextView tvCityWord = (TextView) view.findViewById(R.id.hotcityword);
				tvCityWord.setText(c.word);
				TableLayout tableLayout = (TableLayout) view.findViewById(R.id.citytable);

				TableRow rowView = null;
				// A new TableRow starts at every third city, so cities 0–2 share the first row,
				// 3–5 the second, and so on.
				for (int i = 0; i < c.city.size(); i++) {
					if (i % 3 == 0) {
						rowView = (TableRow) LayoutInflater.from(_context).inflate(R.layout.cityrow, null);
						tableLayout.addView(rowView);
					}
					// each cell occupies two children (marker image, city name)
					int index = i % 3;

					// Maps column 0, 1 or 2 to child offset 0, 2 or 4; the image is at the offset
					// and the name is just after it. For example, city 4 is in column 1, so its
					// image is child 2 and its name is child 3.
					if (index == 1) {
						index = 2;
					} else if (index == 2) {
						index = 4;
					}
					TextView v = (TextView) rowView.getChildAt(index + 1);
					ImageView imgSel = (ImageView) rowView.getChildAt(index);

					// The mark appears only in the letter group, never in the hot group, even
					// though the current city may be listed in both.
					if (c.city.get(i).id.equals(String.valueOf(curCityID)) && !"热门城市".equals(c.word)) {
						imgSel.setVisibility(View.VISIBLE);
						isSel = true;
					}
					v.setText(c.city.get(i).name);

					String id = c.city.get(i).id;
					String name = c.city.get(i).name;
					v.setOnClickListener(new ChooseCityOnClick(id, name));
				}
				ViewOptimizeUtil.optimizeView(view);
				return view;
			}
			return convertView;
		}
	}

	/**
	 * Kept in pb so that onPause can dismiss it.
	 */
	public void showDialog() {
		pb = new ProgressDialog(this);
		pb.setMessage("加载中.....");
		pb.show();
	}

	/**
	 * Integer.parseInt throws on a non-numeric id. commit writes the new city synchronously and
	 * clears index_json before any later screen reads it.
	 */
	public void startAtivity(String _id, String _name) {
		showDialog();


		final SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("currentcityid", Integer.parseInt(_id));
		editor.putString("isfirstlogin", "1");
		editor.putString("currentcityname", _name);
		editor.putString("index_json", "");
		editor.commit();
		DdUtil.currentCityId = _id;
		setResult(Preferences.RESULTCODE_SELECTCITY);
		final Intent intent = new Intent(FirstChangeCityActivty.this, MainActivity.class);
		intent.putExtra("cityname", _name);
		// Resets the static filter and coupon state in ShaixuanData so nothing from the previous
		// city remains, and sets isHere back to 1.
		ShaixuanData.dataAreaArray = null;
		ShaixuanData.dataLifeArray = null;

		ShaixuanData.cityno = "";// 用于记住是否当前城市变化
		ShaixuanData.localcityno = "";
		ShaixuanData.localdataAreaArray = null;
		ShaixuanData.localdataCouponArray = null;
		ShaixuanData.nearcityno = "";
		ShaixuanData.neardataLifeArray = null;
		ShaixuanData.disTv1 = "";
		ShaixuanData.disTv2 = "";
		ShaixuanData.disTv3 = "";
		ShaixuanData.disUrl = "";
		ShaixuanData.CouponTv1 = "";
		ShaixuanData.CouponTv2 = "";
		ShaixuanData.CouponTv3 = "";
		ShaixuanData.CouponUrl = "";
		ShaixuanData.isHere = 1;

		

		// saveDefauleData runs off the UI thread; the result and finish() are then posted back to
		// the UI thread.
		final Thread thread = new Thread() {
			@Override
			public void run() {

				DateConfigure.saveDefauleData(mthis, null);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						// When started from the main screen, result code 1 carries the intent back
						// instead of opening a new MainActivity.
						if (frommain != null && frommain.equals("true")) {
							setResult(1, intent);
							ClassIndex.getIndex(DdUtil.getClassName(mthis));
						} else {
							startActivity(intent);
						}

						finish();


					}
				});
				super.run();
			}

		};

		thread.start();

	}

	@Override
	public void OnGetJson() {

	}

	/**
	 * Makes a blocking network request on the calling thread. isHere becomes 0 unless result_type
	 * is "discount"; if any exception occurs after the first line, it is printed and isHere stays
	 * 1.
	 */
	protected void getCityCoupon() {

		try {
			ShaixuanData.isHere = 1;

			String[] xy = DdUtil.getXy(mthis);
			String url = UrlUtil.getServiceUrl(mthis, R.string.firstcoupon) + "?g_mapid=" + DdUtil.currentCityId + "&x=" + xy[0] + "&y=" + xy[1]
					+ "&order=hot";
			String json = NetUtil.getSourceByGET(mthis, url);
			CommonBeanResult myrs = DdUtil.fromJson(json, new TypeReference<CommonBeanResult<HashMap>>() {
			});
			if (!((HashMap) myrs.getInfoMap()).get("result_type").equals("discount")) {
				ShaixuanData.isHere = 0;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		// Dismissing here keeps the progress dialog from outliving the window when startAtivity
		// finishes the activity.
		if (pb != null) {
			pb.dismiss();
			pb = null;
		}
		super.onPause();
	}

	/**
	 * Read from the "frommain" extra in onCreate and checked once saving is done.
	 */
	String frommain;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
