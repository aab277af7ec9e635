/*
 * Shows a paged, pull-to-refresh list of places for either a keyword search or a nearby search,
 * chosen by the "near" intent extra. onCreate fills the area, sort and category lists for the
 * myheadshaixuan filter header. It then calls init to build the layout and adapter, and requests
 * the first page, after a location lookup in nearby mode. OnGetJson turns each JSON page into row
 * maps appended to the inherited list, which ListAdapter renders and the click listener reads
 * back. When a search yields no rows at all, parseDirectGeoPoint may open a map at a point the
 * server supplied.
 */
package com.taldario.ddlife.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.Preferences;
import com.taldario.ddlife.dateconfig.DateConfigure;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.service.DDService;
import com.taldario.ddlife.util.MyUrlCallBack;
import com.taldario.ddlife.util.myheadshaixuan;
import com.taldario.framework.activity.PullToRefreshListView;
import com.taldario.framework.image.ImageDownloader;
import com.taldario.framework.map.LoadMapAsyncTask;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.PageingListViewActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

public class ResultPoiActivity extends PageingListViewActivity {
	SharedPreferences preferences;
	int mCurrentCityID;
	ImageDownloader imageSDownloader;
	/**
	 * Area filter entries: fixed radii in nearby mode, the current city's districts otherwise.
	 */
	ArrayList lifeArea;// 区域列表
	ArrayList threeList3;// 排序列表
	/**
	 * First element is "near" or "life" by mode, second the search keyword; handed to the filter
	 * header.
	 */
	ArrayList twoList;
	Bundle savedInstanceState;
	boolean localsearch = false;
	boolean near = false;
	String centertype = "1";
	private String TAG = "ResultPoiActivity";
	private String keyname = "";// 搜索关键词
	/**
	 * Set at the end of onCreate and returned by getInstance.
	 */
	static ResultPoiActivity instance;
	ProgressDialog mProgressDialog;
	myheadshaixuan dd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Stored before init runs, because init is where super.onCreate(savedInstanceState) is
		// called.
		this.savedInstanceState = savedInstanceState;
		needLoactioninit();
		setNoDatMsg(Preferences.noDataMsg);
		DdUtil.hideInput(mthis);
		Intent intent = getIntent();

		String area = "";
		if (intent.getStringExtra("area") != null) {
			area = intent.getStringExtra("area");
		}

		String pname = "";
		if (intent.getStringExtra("poitype") != null) {
			pname = intent.getStringExtra("poitype");
		}

		// Decides the sort choices, the area list, the location step and the city ID sent to the
		// detail screen.
		near = intent.getBooleanExtra("near", false);
		threeList3 = new ArrayList();
		lifeArea = new ArrayList();
		twoList = new ArrayList();
		keyname = getIntent().getStringExtra("keyname");
		if (near) {
			threeList3.add("按距离排行");
			threeList3.add("按优惠排行");
			threeList3.add("按人气排行");
			lifeArea.add("附近1000米");
			lifeArea.add("附近2000米");
			lifeArea.add("附近3000米");
			lifeArea.add("附近5000米");
			twoList.add("near");
		} else {
			threeList3.add("按人气排行");
			threeList3.add("按优惠排行");
			lifeArea = DateConfigure.getAllDistrict(DdUtil.getCurrentCityId(mthis) + "", mthis);
			twoList.add("life");
		}
		twoList.add(keyname);

		init();

		initAllControls();

		// When the user changes a filter, the header hands back a new URL; the no-data tip is
		// hidden and the list reloaded from that URL.
		dd = new myheadshaixuan(null, lifeArea, twoList, threeList3, this, 5, new MyUrlCallBack() {
			@Override
			public void geturl(String myurl) {
				if (findViewById(R.id.tip_nodata1) != null)
					findViewById(R.id.tip_nodata1).setVisibility(View.GONE);
				url = myurl;
				reloadandInti();
			}
		});

		// 附近模式需先定位再请求
		if (near) {
			// In nearby mode the first request is issued from the callback given to setLocalAddr,
			// not directly.
			DDService.setLocalAddr(mthis, null, new DDService.addrinterface() {
				@Override
				public void OnCallback() {
					getUrlandRequest();
				}
			});
		} else {
			getUrlandRequest();
			try {
				// For a push launch, the header's first label shows the intent's "center" text.
				if (getIntent().getStringExtra("push") != null) {
					TextView tv1 = (TextView) mthis.findViewById(R.id.newspinnertext1);
					tv1.setText(getIntent().getStringExtra("center"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		instance = this;
	}

	private void initAllControls() {

	}

	/**
	 * Takes the start URL from the intent; reload is called first only when rows already exist.
	 */
	private void getUrlandRequest() {
		setNeedurl(true);
		url = this.getIntent().getStringExtra("url");
		if (list.size() > 0) {
			reload();
		}
		getJson(url, true);
	}

	public void init() {
		setNeedurl(false);
		// preferences is read later by OnGetJson and getView, so init must run before any page
		// arrives.
		preferences = getSharedPreferences("taldario_life", MODE_PRIVATE);
		mCurrentCityID = preferences.getInt("currentcityid", 21);
		StringBuffer stringbuffer = new StringBuffer();
		setContentView(R.layout.poi_result_list);
		initControls();
		findViewById(R.id.usu_search).setVisibility(View.GONE);
		TextView usu_titletx = (TextView) findViewById(R.id.usu_titletx);
		// Keywords of up to 8 characters become the title; longer ones show a generic results
		// title.
		if (getIntent().getStringExtra("keyname").length() < 9) {
			usu_titletx.setText(getIntent().getStringExtra("keyname"));
		} else {
			usu_titletx.setText("搜索结果");
		}
		listView = (PullToRefreshListView) findViewById(R.id.lifeListView);
		listView.setDivider(null);
		imageSDownloader = DdUtil.getImageDownloader(mthis, "/taldario/cache/ddsignupnearsignuplist/images/");
		imageSDownloader.readBitMapFromLocal(true);
		// The base class's onCreate runs here, after the content view and listView are set, rather
		// than at the start of onCreate.
		super.onCreate(savedInstanceState);

		// Column keys pair row-map entries with item views, but getView below fills every view
		// itself.
		adapter = new ListAdapter(this, list, R.layout.poilist_item, new String[] { "poiname", "address", "distance", "callword", "price" }, new int[] { R.id.itempoiname, R.id.itemaddress, R.id.distance, R.id.itemcallword, R.id.itemadverage });

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					List<Map<String, Object>> data = list;
					// Row positions are shifted by one, so position 1 reads list entry 0.
					Map<String, Object> map = data.get(position - 1);
					Intent intent = new Intent(mthis, PoiDetailActivity.class);

					String docID = map.get("docID") == null ? "" : map.get("docID").toString();
					String cpID = map.get("cpId") == null ? "" : map.get("cpId").toString();
					String imgurl = map.get("imgurl") == null ? "" : map.get("imgurl").toString();
					String poiname = map.get("poiname") == null ? "" : map.get("poiname").toString();
					intent.putExtra("docID", docID);
					
					// Nearby results pass the located city's ID; others pass the city the user
					// chose.
					if(near){
						intent.putExtra("mapid", DdUtil.getLocationCityId(mthis));
					}else{
						intent.putExtra("mapid", DdUtil.getCurrentCityId(mthis));
					}
					
					intent.putExtra("pname", poiname);
					intent.putExtra("cpID", cpID);
					intent.putExtra("near", false);
					intent.putExtra("imgurl", imgurl);
					String score = map.get("score") == null ? "0" : map.get("score").toString();

					intent.putExtra("score", score);

					String price = map.get("price") == null ? "0" : map.get("price").toString();

					intent.putExtra("price", price);
					// The label list reaches the detail screen through a static field on
					// DDService, not through the intent.
					DDService.lablelist = map.get("lablelist") == null ? null : (ArrayList) map.get("lablelist");
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void initControls() {
	}

	@Override
	public void OnGetJson() {
		try {
			if (getIntent().getStringExtra("push") != null) {
				TextView tv1 = (TextView) mthis.findViewById(R.id.newspinnertext1);
				tv1.setText("附近" + getIntent().getStringExtra("scope") + "米");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			Log.w(TAG, "请求URL：" + url);
		} catch (Exception e) {
		}

		// Parsed into generic maps; a null result adds no rows but still reaches super.OnGetJson.
		rs = DdUtil.fromJson(json, new TypeReference<CommonBeanResult<HashMap>>() {
		});

		if (rs != null) {
			for (Object item : rs.getResultList()) {
				HashMap oj = (HashMap) item;
				Map<String, Object> map = new HashMap<String, Object>();
				String name = oj.get("pname") == null ? "" : oj.get("pname").toString();
				List<Map<String, String>> labellist = new ArrayList();

				// numTip is the label count capped at 4, the same limit getView uses for badges;
				// e.g. 6 labels give 4.
				int numTip = 0;
				if (oj.get("lablelist") != null) {
					labellist = (ArrayList) oj.get("lablelist");
					numTip = labellist.size();
					labellist.toString();
					map.put("lablelist", labellist);
					if (numTip > 4) {
						numTip = 4;
					}
				}

				// Setting "isshowadpic" (default "1") selects which variant of the name text is
				// built.
				if (preferences.getString("isshowadpic", "1").equals("1")) {
					name = DdUtil.getPoiText(mthis, name, 1, true, numTip);
				} else {
					name = DdUtil.getPoiText(mthis, name, 1, false, numTip);
				}

				map.put("poiname", name);
				if (oj.get("address") != null) {
					map.put("address", oj.get("address"));
				}
				// When both circle and lables are present they replace the plain address, e.g.
				// "circleText labelText".
				if (oj.get("circle") != null && oj.get("lables") != null) {
					map.put("address", oj.get("circle") + " " + oj.get("lables"));
				}
				if (oj.get("distance") != null) {
					// Stored with the "米" suffix; getView strips it again before formatting.
					map.put("distance", oj.get("distance").toString() + "米");
				}
				map.put("docID", oj.get("pid"));

				map.put("score", oj.get("score") == null ? "0" : oj.get("score"));
				map.put("cpId", oj.get("cpId") == null ? null : oj.get("cpId"));
				map.put("price", oj.get("price"));
				// Always empty, so the call-word view shows no text.
				map.put("callword", "");
				map.put("imgsrc", oj.get("poiRealImg"));
				map.put("imgsrcno", oj.get("poimg"));
				map.put("imgurl", oj.get("poiRealImg"));
				map.put("coupAdd", oj.get("diAddr") == null ? "" : oj.get("diAddr"));
				map.put("coupname", oj.get("diPlace") == null ? "" : oj.get("diPlace"));
				map.put("couptitle", oj.get("diTitle") == null ? "" : oj.get("diTitle"));
				map.put("coupimg", oj.get("diShowpic") == null ? "" : oj.get("diShowpic"));
				list.add(map);
			}

			// 如果返回数组为0
			if (list.size() == 0) {
				// list holds every page loaded so far, so this runs only when there are no rows at
				// all; any exception in the map fallback shows the no-data tip.
				try {
					parseDirectGeoPoint(rs);
				} catch (Exception e) {
					findViewById(R.id.tip_nodata1).setVisibility(View.VISIBLE);
					e.printStackTrace();
				}
			}
		}
		super.OnGetJson();
	}

	public void parseDirectGeoPoint(CommonBeanResult rs) {
		Log.i(TAG, json);
		// getJsonData returns "" for missing keys, so the string checks below never compare
		// against null.
		Map map = (Map) rs.getInfoMap().get("point");// 获取坐标
		if (getJsonData(map, "isCalc").equals("1")) {
			String px = getJsonData(map, "x");
			String py = getJsonData(map, "y");

			// Coordinates are compared as text, so only the exact string "0.0" counts as no point.
			if ((!px.equals("0.0")) && (!py.equals("0.0"))) {
				String name = keyname;
				Log.w(TAG, "x:" + px + ",y:" + py + ",name:" + name);
				LoadMapAsyncTask task = new LoadMapAsyncTask(mthis, false, name, true,
						true, true);
				task.setTitle(keyname);

				// Task parameters are an empty first value followed by x and y as strings.
				task.execute(new String[] { "", px, py });
			} else {
				findViewById(R.id.tip_nodata1).setVisibility(View.VISIBLE);
			}
		} else {
			findViewById(R.id.tip_nodata1).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns the last created instance, or null before any onCreate.
	 */
	public static ResultPoiActivity getInstance() {
		return instance;
	}

	@Override
	public String getJsonData(Map item, String str) {
		// Missing keys give "", present values come back as trimmed strings.
		return item.get(str) != null ? item.get(str).toString().trim() : "";
	}

	public class ListAdapter extends SimpleAdapter {
		Context context;

		public ListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Maps star numbers 1 to 5 to their views so the score can light them by index.
			SparseArray<ImageView> poiStar = new SparseArray<ImageView>();
			ViewHolder holder = new ViewHolder();
			LayoutInflater factory = LayoutInflater.from(mthis);
			// A fresh row is inflated on every call and the passed convertView is not reused, so
			// the holder stored as its tag is not read back.
			convertView = factory.inflate(R.layout.poilist_item, null);
			holder.imageViewLeft = (ImageView) convertView.findViewById(R.id.image1);
			holder.imageViewRight = (ImageView) convertView.findViewById(R.id.image2);
			holder.imageViewLeft2 = (ImageView) convertView.findViewById(R.id.image3);
			holder.poiname = (TextView) convertView.findViewById(R.id.itempoiname);
			holder.address = (TextView) convertView.findViewById(R.id.itemaddress);
			holder.distance = (TextView) convertView.findViewById(R.id.distance);
			holder.callword = (TextView) convertView.findViewById(R.id.itemcallword);
			holder.adverage = (TextView) convertView.findViewById(R.id.itemadverage);
			holder.star1 = (ImageView) convertView.findViewById(R.id.star1);
			holder.star2 = (ImageView) convertView.findViewById(R.id.star2);
			holder.star3 = (ImageView) convertView.findViewById(R.id.star3);
			holder.star4 = (ImageView) convertView.findViewById(R.id.star4);
			holder.star5 = (ImageView) convertView.findViewById(R.id.star5);
			holder.imgQian = (ImageView) convertView.findViewById(R.id.imageqian);
			holder.imgTe = (ImageView) convertView.findViewById(R.id.imagete);
			holder.imgRe = (ImageView) convertView.findViewById(R.id.imagere);
			holder.imgZhe = (ImageView) convertView.findViewById(R.id.imagezhe);

			convertView.setTag(holder);
			poiStar.put(1, holder.star1);
			poiStar.put(2, holder.star2);
			poiStar.put(3, holder.star3);
			poiStar.put(4, holder.star4);
			poiStar.put(5, holder.star5);
			// Odd rows get the beiji background, even rows white.
			convertView.setBackgroundResource(position % 2 == 1 ? R.color.beiji : R.color.white);
			HashMap<String, Object> listmap = (HashMap<String, Object>) list.get(position);
			Object imgpath = listmap.get("imgsrc");
			Object imgpath2 = listmap.get("imgsrcno");
			Object imgpath3 = listmap.get("coupimg");
			// Score is the number of stars lit from star1 upward; e.g. "3" lights star1 to star3,
			// and "" lights none.
			int score = Integer.valueOf(listmap.get("score").equals("") ? "0" : listmap.get("score").toString());

			for (int i = 1; i <= score; i++) {
				poiStar.get(i).setImageResource(R.drawable.start_1);
			}

			String imgpathStr = (String) imgpath;
			// With "isshowadpic" on, the real image goes to imageViewLeft; otherwise the poimg
			// image goes to imageViewLeft2 and the other view is hidden.
			if (preferences.getString("isshowadpic", "1").equals("1")) {
				holder.imageViewLeft.setVisibility(View.VISIBLE);
				holder.imageViewLeft2.setVisibility(View.GONE);
				// A path ending in "/" has no file name and keeps the placeholder; absolute http
				// or https paths are downloaded as they are; anything else is joined to the
				// small-image base path.
				if (imgpathStr != null) {
					holder.imageViewLeft.setImageResource(R.drawable.nopic);
					// 判断是不是无图片
					if (imgpathStr.lastIndexOf("/") == imgpathStr.length() - 1) {
						holder.imageViewLeft.setImageResource(R.drawable.nopic);
					}
					// 正常的链接
					else if (imgpathStr.indexOf("http:") == 0 || imgpathStr.indexOf("https:") == 0) {
						String pathname = imgpath.toString();
						imageSDownloader.downloadAsync(imgpathStr, holder.imageViewLeft);
					}
					// 相对路径，拼接图片服务器地址
					else {
						imageSDownloader.downloadAsync("http://img1.images.example/poi/small/" + imgpathStr, holder.imageViewLeft);
					}
				} else {
					holder.imageViewLeft.setImageResource(R.drawable.nopic);
				}
			} else {
				holder.imageViewLeft.setVisibility(View.GONE);
				holder.imageViewLeft2.setVisibility(View.VISIBLE);
				// A null, empty or literal "null" path shows the placeholder.
				if (imgpath2 != null && ((String) imgpath2).length() > 0 && !"null".equals((String) imgpath2)) {
					if (((String) imgpath2).indexOf("http:") == 0 || ((String) imgpath2).indexOf("https:") == 0) {
						String imgUrl = imgpath2.toString();
						imageSDownloader.downloadAsync(imgUrl, holder.imageViewLeft2);
					} else {
						imageSDownloader.downloadAsync("http://img1.images.example/poi/small/" + imgpath2, holder.imageViewLeft2);
					}
				} else {
					holder.imageViewLeft2.setImageResource(R.drawable.nopic);
				}
			}

			if (listmap.get("lablelist") != null) {
				List<HashMap> labletip = (ArrayList) listmap.get("lablelist");
				int tipSize = labletip.size();
				// Only the first four labels are considered, and the label index picks the slot: 0
				// imgTe, 1 imageViewRight, 2 imgZhe, 3 imgQian.
				for (int i = 0; i < tipSize; i++) {
					if (i == 4) {
						break;
					}
					HashMap temp = labletip.get(i);
					String imgtip = temp.get("image") == null ? "" : temp.get("image").toString();
					String type = temp.get("type") == null ? "" : temp.get("type").toString();
					// Type "1" labels with an empty sale value are skipped, leaving their slot
					// hidden.
					if ("1".equals(type)) {
						HashMap hotelMap = (HashMap) temp.get("data");
						String sale = hotelMap.get("sale") == null ? "" : hotelMap.get("sale").toString();
						if ("".equals(sale)) {
							continue;
						}
					}
					switch (i) {
					case 3:
						holder.imgQian.setVisibility(View.VISIBLE);
						imageSDownloader.downloadAsync(imgtip, holder.imgQian, null);
						break;
					case 2:
						holder.imgZhe.setVisibility(View.VISIBLE);
						imageSDownloader.downloadAsync(imgtip, holder.imgZhe, null);
						break;
					case 0:
						holder.imgTe.setVisibility(View.VISIBLE);
						imageSDownloader.downloadAsync(imgtip, holder.imgTe, null);
						break;
					case 1:
						holder.imageViewRight.setVisibility(View.VISIBLE);
						imageSDownloader.downloadAsync(imgtip, holder.imageViewRight, null);
						break;
					}
				}
			} else {
				holder.imgTe.setVisibility(View.GONE);
				holder.imageViewRight.setVisibility(View.GONE);
				holder.imgZhe.setVisibility(View.GONE);
				holder.imgQian.setVisibility(View.GONE);
			}

			holder.poiname.setText(listmap.get("poiname").toString());

			String addressStr = listmap.get("address") == null ? "" : listmap.get("address").toString();
			// Addresses over 13 characters are cut to 12 plus "..."; a 13-character address is
			// shown whole.
			if (addressStr.length() > 13) {
				holder.address.setText(addressStr.substring(0, 12) + "...");
			} else {
				holder.address.setText(addressStr);
			}
			// A missing or "0米" distance hides the view.
			if (listmap.get("distance") == null || listmap.get("distance").equals("0米")) {
				holder.distance.setVisibility(View.GONE);
			} else {
				holder.distance.setVisibility(View.VISIBLE);
				// The suffix is removed before parsing, then getDistance formats it, e.g. "1250米"
				// becomes "1.3km".
				int distance = Integer.valueOf(listmap.get("distance").toString().replace("米", ""));
				String realdistance = getDistance(distance);
				holder.distance.setText(realdistance);
			}

			if (listmap.get("callword") != null) {
				String callwordStr = listmap.get("callword").toString();

				// Call words over 8 characters are cut to their first 7.
				if (callwordStr.length() > 8) {
					holder.callword.setText(listmap.get("callword").toString().substring(0, 7));
				} else {
					holder.callword.setText(listmap.get("callword").toString());
				}
			} else {
				holder.callword.setVisibility(View.GONE);
			}
			holder.adverage.setText(listmap.get("price") == null ? "" : listmap.get("price").toString());
			return convertView;
		}
	}

	/**
	 * Groups the views of one row, filled while the row is built.
	 */
	private class ViewHolder {
		TextView poiname, address, distance, callword, adverage;
		ImageView star1, star2, star3, star4, star5;
		ImageView imgTe, imgQian, imgRe, imgZhe;
		ImageView imageViewLeft;
		ImageView imageViewRight;
		ImageView imageViewLeft2;
	}

	/**
	 * Up to 1000 metres stays in metres, e.g. 850 gives "850m" and 1000 gives "1000m"; above that,
	 * BigDecimal.valueOf(distance, 3) divides by 1000 and rounds half up to one decimal, e.g. 1250
	 * gives 1.25 and then "1.3km", and 1240 gives "1.2km".
	 */
	private String getDistance(int distance) {
		String realdistance;
		if (distance <= 1000) {
			realdistance = distance + "m";
		} else {
			double pr = BigDecimal.valueOf(distance, 3).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
			realdistance = pr + "km";
		}
		return realdistance;
	}
}
