/*
 * Shows a pull-to-refresh list of places around a GPS point and opens a detail screen when a row
 * is tapped. onCreate reads the intent extras and builds the radius labels and type names, then
 * init() lays out the list and adapter. Next, a myheadshaixuan bar is created whose callback sets
 * url and asks the base class to reload. Each JSON reply reaches OnGetJson, which turns every
 * result into a row map appended to list, and ListAdapter draws those rows. The savedInstanceState
 * field must be set before init(), because init() passes it to super.onCreate.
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
import com.taldario.ddlife.dateconfig.DateConfigure;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.service.DDService;
import com.taldario.ddlife.util.MyUrlCallBack;
import com.taldario.ddlife.util.myheadshaixuan;
import com.taldario.framework.activity.PullToRefreshListView;
import com.taldario.framework.image.ImageDownloader;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.PageingListViewActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

public class SurroundPoiActivity extends PageingListViewActivity {
	SharedPreferences preferences;
	String cityno;
	boolean localsearch = false;
	String gps_x, gps_y;
	/**
	 * lifeArea holds the five radius labels and lifeType the type names with "全部频道" at index 0.
	 * twoList holds gps_x, gps_y, mapid and near, in that order, for myheadshaixuan.
	 */
	@SuppressWarnings("rawtypes")
	ArrayList lifeArea, lifeType, twoList;
	ProgressDialog mProgressDialog;
	Bundle savedInstanceState;
	/**
	 * Fetches row thumbnails asynchronously into the ImageViews, reading from the local cache
	 * folder set in init().
	 */
	ImageDownloader imageSDownloader;
	String mapid;
	myheadshaixuan dd;
	int mCurrentCityID;
	// 是否是周边poi
	boolean near = false;
	// 提交过去的类型
	String centertype = "1";

	// 是不是调加油站的标记
	boolean isGasStation = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// init() reads this field, not the parameter, when it calls super.onCreate, so the
		// assignment has to come first.
		this.savedInstanceState = savedInstanceState;
		DdUtil.hideInput(mthis);
		Intent intent = getIntent();
		// Missing extras fall back to map id "21" and to empty coordinate strings.
		mapid = intent.getStringExtra("mapid") == null ? "21" : intent
				.getStringExtra("mapid");
		gps_x = intent.getStringExtra("gpx") == null ? "" : intent
				.getStringExtra("gpx");
		gps_y = intent.getStringExtra("gpy") == null ? "" : intent
				.getStringExtra("gpy");
		Log.w("*周边商户中心坐标：****", gps_x + "-x/y-" + gps_y);
		near = intent.getBooleanExtra("near", false);
		lifeType = new ArrayList();
		lifeArea = new ArrayList();
		twoList = new ArrayList();
		String keyname = intent.getStringExtra("keyname");
		lifeArea.add("周边500米");
		lifeArea.add("周边1000米");
		lifeArea.add("周边2000米");
		lifeArea.add("周边3000米");
		lifeArea.add("周边5000米");
		twoList.add(gps_x);
		twoList.add(gps_y);

		if (near) {
			lifeType = DateConfigure.getPoiTypeName(String.valueOf(mapid), "5",
					mthis);
			twoList.add(mapid);
		} else {
			lifeType = DateConfigure.getPoiTypeName(String.valueOf(mapid), "5",
					mthis);
			twoList.add(mapid);
		}

		// near goes last, so myheadshaixuan sees x, y, mapid, near at indexes 0 to 3.
		twoList.add(near);

		init();
		initAllControls();

		// init() turned this flag off while building the layout; it is switched back on before the
		// filter bar is created.
		setNeedurl(true);
		// Added after DateConfigure's list, so the "all" entry always sits first.
		lifeType.add(0, "全部频道");
		dd = new myheadshaixuan(twoList, lifeArea, lifeType, null, this, 6,
				new MyUrlCallBack() {

					public void geturl(String myurl) {
						// Earlier rows are dropped by emptying json and calling reload() before
						// the new url is stored.
						if (list.size() > 0) {
							json = "";
							reload();
						}
						if (findViewById(R.id.tip_nodata1) != null)
							findViewById(R.id.tip_nodata1).setVisibility(
									View.GONE);
						if (findViewById(R.id.loading_net) != null)
							findViewById(R.id.loading_net).setVisibility(
									View.VISIBLE);
						url = myurl;
						// The gas-station flag is derived from the url text and later copied into
						// each detail intent on click.
						if (url.contains("get_gasstation_List.do")) {
							isGasStation = true;
						} else {
							isGasStation = false;
						}
						reloadandInti(true);
					}
				});

	}

	private void initAllControls() {

	}

	public void init() {
		setNeedurl(false);
		preferences = getSharedPreferences("taldario_life",
				Context.MODE_PRIVATE);// 获取配置文件
		mCurrentCityID = preferences.getInt("currentcityid",
				21);// 获取当前城市id
		StringBuffer sb = new StringBuffer();

		setContentView(R.layout.surroundlist);
		DdUtil.initUsuTitleBar(this, "周边商户");

		initControls();
		listView = (PullToRefreshListView) findViewById(R.id.lifeListView);
		listView.setDivider(null);
		imageSDownloader = DdUtil.getImageDownloader(mthis,
				"/taldario/cache/ddsignupnearsignuplist/images/");
		imageSDownloader.readBitMapFromLocal(true);
		// The base activity's onCreate runs only here, after the layout and listView exist.
		super.onCreate(savedInstanceState);

		// getView below binds every row itself, so the key and id arrays are not what fills the
		// views; list supplies the row count.
		adapter = new ListAdapter(this, list,
				R.layout.poilist_item, new String[] { "poiname", "address",
						"distance", "callword", "price" }, new int[] {
						R.id.itempoiname, R.id.itemaddress, R.id.distance,
						R.id.itemcallword, R.id.itemadverage });
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// position includes the pull-to-refresh header
				Map<String, Object> dd = (Map)list.get(position - 1);
				// Missing values become empty strings, so the detail screen never gets a null
				// extra.
				Intent intent = new Intent(mthis, PoiDetailActivity.class);

				String docID = dd.get("docID") == null ? "" : dd.get("docID")
						.toString();
				String cpID = dd.get("cpId") == null ? "" : dd.get("cpId")
						.toString();
				String imgurl = dd.get("imgurl") == null ? "" : dd.get("imgurl")
						.toString();
				String poiname = dd.get("poiname") == null ? "" : dd.get(
						"poiname").toString();
				intent.putExtra("docID", docID);
				// Nearby searches send the city of the current location; otherwise the mapid from
				// the launching intent is forwarded.
				if (near) {
					intent.putExtra("mapid",
							DdUtil.getLocationCityId(mthis));
				} else {
					intent.putExtra("mapid",
							mapid);
				}
				intent.putExtra("pname", poiname);
				intent.putExtra("cpID", cpID);
				intent.putExtra("near", near);
				intent.putExtra("imgurl", imgurl);
				intent.putExtra("isGasStation", isGasStation);
				// Score and price default to "0" when the row lacks them.
				intent.putExtra("score",
						dd.get("score") == null ? "0" : dd.get("score")
								.toString());
				intent.putExtra("price",
						dd.get("price") == null ? "0" : dd.get("price")
								.toString());
				// The label list goes through the static DDService.lablelist, not the intent, and
				// is null when the row has none; it is set before startActivity.
				DDService.lablelist = (ArrayList) (dd.get("lablelist") == null ? null
						: dd.get("lablelist"));
				startActivity(intent);
			}
		});

	}

	private void initControls() {

	}

	@SuppressWarnings("unchecked")
	@Override
	public void OnGetJson() {
		// rs stays null on unparsable JSON, and then no rows are added.
		rs = DdUtil.fromJson(json, new TypeReference<CommonBeanResult<HashMap>>() {
		});
		if (rs != null) {
			List<HashMap> cityList = rs.getResultList();
			// Each result is renamed into row keys: pname becomes poiname, circle becomes address,
			// pid becomes docID. A distance of 350 becomes "350米", and missing coupon fields
			// become "".
			for (Object obj : cityList) {

				HashMap m = (HashMap) obj;
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("poiname", m.get("pname"));
				map.put("address", m.get("circle"));

				if (m.get("distance") != null)
					map.put("distance", m.get("distance").toString() + "米");
				map.put("docID", m.get("pid"));
				map.put("score", m.get("score") == null ? "0" : m.get("score"));
				map.put("cpId", m.get("cpId") == null ? null : m.get("cpId"));
				map.put("price", m.get("price"));
				map.put("callword", m.get("lables"));
				map.put("imgsrc", m.get("poiRealImg"));
				map.put("imgsrcno", m.get("poimg"));
				map.put("imgurl", m.get("poiRealImg"));
				map.put("coupAdd", m.get("diAddr") == null ? "" : m
						.get("diAddr"));
				map.put("coupname",
						m.get("diPlace") == null ? "" : m.get("diPlace"));
				map.put("couptitle", m.get("diTitle") == null ? "" : m
						.get("diTitle"));
				map.put("coupimg", m.get("diShowpic") == null ? "" : m
						.get("diShowpic"));

				list.add(map);
			}
			// Rows are appended, so the no-data tip appears only if list is still empty after this
			// reply.
			if (list.size() == 0) {
				findViewById(R.id.tip_nodata1).setVisibility(View.VISIBLE);
			}

		}
		// Called after the rows are added so the base class acts on the filled list.
		super.OnGetJson();
	}

	/**
	 * Up to 1000 the value stays in metres, so 1000 gives "1000m". Above that it is divided by
	 * 1000 and rounded half-up to one decimal, so 1250 becomes 1.25, then "1.3km".
	 */
	private String getDistance(int distances) {
		String color = "";
		if (distances <= 1000) {
			color = distances + "m";
		} else {
			double kilo = BigDecimal.valueOf(distances, 3).setScale(1,
					BigDecimal.ROUND_HALF_UP).doubleValue();
			color = kilo + "km";
		}
		return color;
	}

	@SuppressWarnings({ "rawtypes" })
	public class ListAdapter extends SimpleAdapter {
		Context context;

		public ListAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SparseArray<ImageView> poiStar = new SparseArray<ImageView>();
			final ViewHolder holder = new ViewHolder();
			LayoutInflater factory = LayoutInflater.from(mthis);
			final View view = factory.inflate(R.layout.poilist_item, null);
			holder.imageViewLeft = (ImageView) view.findViewById(R.id.image1);
			holder.imageViewRight = (ImageView) view.findViewById(R.id.image2);
			holder.imageViewLeft2 = (ImageView) view.findViewById(R.id.image3);
			holder.poiname = (TextView) view.findViewById(R.id.itempoiname);
			holder.address = (TextView) view.findViewById(R.id.itemaddress);
			holder.distance = (TextView) view.findViewById(R.id.distance);
			holder.callword = (TextView) view.findViewById(R.id.itemcallword);
			holder.adverage = (TextView) view.findViewById(R.id.itemadverage);
			holder.star1 = (ImageView) view.findViewById(R.id.star1);
			holder.star2 = (ImageView) view.findViewById(R.id.star2);
			holder.star3 = (ImageView) view.findViewById(R.id.star3);
			holder.star4 = (ImageView) view.findViewById(R.id.star4);
			holder.star5 = (ImageView) view.findViewById(R.id.star5);
			view.setTag(holder);
			// Keys 1 to 5 let the score loop address star i directly.
			poiStar.put(1, holder.star1);
			poiStar.put(2, holder.star2);
			poiStar.put(3, holder.star3);
			poiStar.put(4, holder.star4);
			poiStar.put(5, holder.star5);

			// Odd positions get the beiji background and even ones white, giving alternating
			// stripes.
			int colorPos = position & 1;
			view.setBackgroundResource(colorPos == 1 ? R.color.beiji
					: R.color.white);

			HashMap<String, Object> listmap = (HashMap<String, Object>) list
					.get(position);
			// set bkg and data
			Object imgpath = listmap.get("imgsrc");
			Object imgpath2 = listmap.get("imgsrcno");
			Object coupimgpath = listmap.get("coupimg");

			// An empty score counts as 0 and values above 5 are capped, so 7 lights five stars and
			// 3 lights stars 1 to 3. A missing key is already "0" from OnGetJson.
			int score = Integer.valueOf(listmap.get("score").equals("") ? "0"
					: listmap.get("score").toString());
			score = score > 5 ? 5 : score;
			for (int i = 1; i <= score; i++) {
				poiStar.get(i).setImageResource(R.drawable.start_1);
			}

			String imgpathStr = (String) (imgpath);

			// Real photos (poiRealImg) are shown unless the isshowadpic preference, default "1",
			// says otherwise; then the poimg image goes in the second view.
			if (preferences.getString("isshowadpic", "1")
					.equals("1")) {
				holder.imageViewLeft.setVisibility(View.VISIBLE);
				holder.imageViewLeft2.setVisibility(View.GONE);
				if (imgpathStr != null) {

					holder.imageViewLeft.setImageResource(R.drawable.nopic);
					// A path ending in "/", such as "dir/", has no file name and keeps the
					// placeholder.
					if (imgpathStr.lastIndexOf("/") == imgpathStr.length() - 1) {
						holder.imageViewLeft.setImageResource(R.drawable.nopic);
					} else {
						// Only a value starting with "http:" or "https:" is used as is. Anything else is
						// treated as a file name under the small-image host.
						if (!(imgpathStr.indexOf("http:") == 0 || imgpathStr.indexOf("https:") == 0)) {
							imageSDownloader.downloadAsync("http://img1.ddmapimg.com/poi/small/" + imgpathStr,
									holder.imageViewLeft);
						} else {
							String imgUrl = imgpath.toString();
							imageSDownloader.downloadAsync(imgUrl, holder.imageViewLeft);

						}
					}
				} else {
					holder.imageViewLeft.setImageResource(R.drawable.nopic);
				}
			} else {
				holder.imageViewLeft.setVisibility(View.GONE);
				holder.imageViewLeft2.setVisibility(View.VISIBLE);
				// The value must be non-null, non-empty and not the literal text "null" before a
				// download starts.
				if (imgpath2 != null && ((String) imgpath2).length() > 0
						&& !"null".equals((String) imgpath2)) {
					if (!(((String) imgpath2).indexOf("http:") == 0 || ((String) imgpath2).indexOf("https:") == 0)) {
						imageSDownloader.downloadAsync("http://img1.ddmapimg.com/poi/small/" +imgpath2, holder.imageViewLeft2);
					} else {
						String imgUrl = imgpath2.toString();
						imageSDownloader.downloadAsync(imgUrl, holder.imageViewLeft2);

					}
				} else {
					holder.imageViewLeft2.setImageResource(R.drawable.nopic);
				}

			}

			String coupid = listmap.get("cpId") == null ? "" : listmap
					.get("cpId").toString();
			// The right-hand icon marks rows whose cpId is non-empty.
			if (!coupid.equals("")) {
				holder.imageViewRight.setVisibility(View.VISIBLE);
			} else {
				holder.imageViewRight.setVisibility(View.GONE);
			}
			holder.poiname.setText(listmap.get("poiname").toString());
			// The address view shows the callword text. More than 13 characters are cut to the
			// first 12 plus "...", so 20 characters show as 12 plus "...", while exactly 13 show
			// whole.
			String addressStr = listmap.get("callword") == null ? "" : listmap
					.get("callword").toString();
			if (addressStr.length() > 13) {
				holder.address.setText(addressStr.substring(0, 12) + "...");
			} else {
				holder.address.setText(addressStr);
			}
			// Distance is hidden for every row.
			holder.distance.setVisibility(View.GONE);

			if (listmap.get("callword") != null) {
				String callwordStr = listmap.get("callword").toString();
				// Up to 8 characters show whole; longer text is cut to 7 with no ellipsis, so 9
				// characters show as 7.
				if (callwordStr.length() > 8) {
					holder.callword.setText(listmap.get("callword").toString()
							.substring(0, 7));

				} else {
					holder.callword.setText(listmap.get("callword").toString());
				}

			} else {
				holder.callword.setVisibility(View.GONE);
			}
			// A null price leaves the view blank.
			holder.adverage.setText(listmap.get("price") == null ? "" : listmap
					.get("price").toString());

			return view;
		}

	}

	/**
	 * ListView列表项的组件
	 */
	private class ViewHolder {

		/**
		 * star1 to star5 are lit in order up to the score; imageViewLeft and imageViewLeft2 are
		 * shown one at a time, chosen by the isshowadpic preference.
		 */
		ImageView imageViewLeft, imageViewRight, imageViewLeft2, star1, star2,
				star3, star4, star5;
		TextView poiname;
		TextView address;
		TextView distance;
		TextView callword;
		TextView adverage;
	}
}
