/*
 * Shows a paged, pull-to-refresh list of coupons near the user's location or, when started with
 * isFinal, near a destination point. Startup builds the filter option lists; once the local
 * address is resolved it creates a filter header whose callback stores the request url and
 * coordinates and reloads the list. Each JSON page arrives in OnGetJson, which turns every result
 * into a flat row map appended to the shared list. ListAdapter renders those maps, and the item
 * click listener reads the same keys to choose a detail or brand screen. A search result with code
 * 99 becomes a keyword query opened in a separate result screen.
 */
package com.taldario.ddlife.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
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
import com.taldario.ddlife.util.ViewOptimizeUtil;
import com.taldario.ddlife.util.myheadshaixuanForDDcoupon;
import com.taldario.framework.activity.PullToRefreshListView;
import com.taldario.framework.image.ImageDownloader;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.PageingListViewActivity;
import com.taldario.framework.util.UrlUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

/**
 * 优惠券
 */
public class NearCouponActivity extends PageingListViewActivity {
	// 标题的右侧的查找
	ImageView ivNearRightImg;
	/**
	 * Image loader for row pictures, cached under its own directory; created in onCreate before
	 * any row is drawn.
	 */
	ImageDownloader imageSDownloader;

	public String stringurl;
	SharedPreferences preferences;

	// 筛选组件
	myheadshaixuanForDDcoupon myCouponShaixuan;

	// 小广告
	ImageView iv;

	// 筛选需要的参数
	ArrayList kindOfOne;
	/**
	 * Option lists handed to the filter header: distance ranges, categories loaded for the
	 * location city, and sort labels.
	 */
	ArrayList kindOfTwo;
	ArrayList kindOfThree;

	String gpx;
	String gpy;
	/**
	 * Longitude and latitude from DdUtil.getXy, filled only when the filter header reports a url;
	 * the search query reads both entries.
	 */
	String[] xy;

	TextView tvSpinnerSort;
	/**
	 * Title text, set to the nearby or destination wording depending on isFinal.
	 */
	TextView tvzyouhui;// titlebar上的文字

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 99 is handled here and returns early; every other code goes to the base
		// class.
		switch (resultCode) {
		case 99:
			// 优惠券搜索
			Bundle b = data.getExtras();
			String sb = b.getString("stext");
			if (sb != null && !"".equals(sb)) {
				// Builds the keyword search url from the coordinates, the city id, the encoded
				// keyword and the current sort code. It relies on xy having been filled by the
				// filter callback in init, so a search finished before that callback would index a
				// null array.
				StringBuffer myUrl = new StringBuffer();
				myUrl.append(UrlUtil.getServiceUrl(this, R.string.near_coupon_by_input));
				myUrl.append("?x=").append(xy[0]);
				myUrl.append("&j&y=").append(xy[1]);
				myUrl.append("&searchtype=").append("coupon");
				myUrl.append("&center=").append("");
				myUrl.append("&g_mapid=").append(DdUtil.getLocationCityId(mthis));
				myUrl.append("&keyword=").append(Uri.encode(sb));
				myUrl.append("&order=").append(getSort());
				myUrl.append("&centertype=").append(1);
				String searchurl = myUrl.toString();
				Intent it = new Intent(mthis, CouponResultActivity.class);
				it.putExtra("url", searchurl);
				// type 0 and keyname tell the result screen which query this is and what keyword
				// to show.
				it.putExtra("type", 0);
				it.putExtra("keyname", sb);
				startActivity(it);
			}
			// An empty or missing keyword opens nothing, but the result is still consumed here.
			return;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.nearcouponlist);
		DdUtil.initUsuTitleBar(this, "附近优惠券");
		DdUtil.enableRightSearchBtn(this);
		iv = (ImageView) findViewById(R.id.popimg);
		// Default category endpoint; the real request url is replaced later by the filter
		// callback.
		stringurl = UrlUtil.getServiceUrl(this, R.string.near_coupon_by_category);
		iv.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				iv.setVisibility(View.GONE);
				// Storing 1 under hascouponicon records that the small ad was dismissed.
				DdUtil.writePreferencesInt(mthis, "hascouponicon", 1);
			}

		});
		tvzyouhui = (TextView) findViewById(R.id.usu_titletx);
		isFinal = getIntent().getBooleanExtra("isFinal", false);
		// Missing gpx or gpy become empty strings so init can test for a point with a plain equals
		// check.
		gpx = getIntent().getStringExtra("gpx") == null ? "" : getIntent().getStringExtra("gpx");
		gpy = getIntent().getStringExtra("gpy") == null ? "" : getIntent().getStringExtra("gpy");

		// Controls and filter data must exist before init, which builds the filter header from
		// kindOfOne, kindOfTwo and kindOfThree.
		initAllControls();
		initData();
		setNeedsearch("SEARCH_COUPON");
		needRe = true; // 设置重新加载listView
		needLoactioninit();
		setNeedurl(false); // 通过重新加载listView来显示附近
		preferences = getSharedPreferences("taldario_life", Context.MODE_PRIVATE);
		needShowLocalAddr(mthis);
		// listView is assigned here because init attaches its click listener to it.
		listView = (PullToRefreshListView) this.findViewById(R.id.nearListView);
		imageSDownloader = DdUtil.getImageDownloader(mthis, "/taldario/cache/ddsignupnearsignuplist/images/");
		// 设置下载更新是否自动展示
		imageSDownloader.readBitMapFromLocal(false);
		DdUtil.hideInput(mthis);
		super.onCreate(savedInstanceState);
		// init runs after super.onCreate in both branches. In the destination mode the search icon
		// and footer bar are hidden; otherwise the search icon is wired to toSearch.
		if (isFinal) {
			ivNearRightImg.setVisibility(View.GONE);
			tvzyouhui.setText("终点周边优惠券");
			if (findViewById(R.id.footerbar1) != null)
				findViewById(R.id.footerbar1).setVisibility(View.GONE);
			init();
		} else {
			tvzyouhui.setText("附近优惠券");
			init();
			ivNearRightImg = (ImageView) mthis.findViewById(R.id.usu_search);
			ivNearRightImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					toSearch();
				}
			});
		}
		int hasicon = DdUtil.readPreferencesInt(mthis, "hascouponicon", 0);
		hasicon = 2;
		// A positive flag hides the ad at once; otherwise a background thread waits five seconds
		// and hides it on the UI thread, recording the flag.
		if (hasicon > 0) {
			iv.setVisibility(View.GONE);
		} else {
			new Thread() {
				public void run() {
					try {
						sleep(5000);
						mthis.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (iv != null) {
									iv.setVisibility(View.GONE);
									DdUtil.writePreferencesInt(mthis, "hascouponicon", 1);
								}
							}

						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	/**
	 * Fixed distance and sort labels; getSort maps only the three known sort labels to request
	 * codes.
	 */
	private void initData() {
		kindOfOne = new ArrayList();
		kindOfOne.add("附近500米");
		kindOfOne.add("附近1000米");
		kindOfOne.add("附近2000米");
		kindOfOne.add("附近3000米");
		kindOfOne.add("附近5000米");

		kindOfTwo = DateConfigure.getCouponDate(mthis, DdUtil.getLocationCityId(mthis));

		kindOfThree = new ArrayList();
		kindOfThree.add("按距离排行");
	}

	private void initAllControls() {
		ivNearRightImg = (ImageView) findViewById(R.id.usu_search);
		txt_location = (TextView) findViewById(R.id.footerbartxt1);
		tvSpinnerSort = (TextView) findViewById(R.id.newspinnertext3);
	}

	private void init() {
		// 适配器设置
		adapter = new ListAdapter(this, list, R.layout.coupon_list_item, new String[] { "poiname", "address", "distance", "callword" }, new int[] {
				R.id.itempoiname, R.id.itemaddress, R.id.distance, R.id.itemcallword });
		// Row i of list sits at position i+1, so position 0 is skipped. A sortType of 1 opens
		// coupon detail, buyable with the current city when coupon_flag is 1 or 2, and otherwise
		// not buyable with the location city. A sortType of -1 opens the brand's coupon list; any
		// other value opens nothing.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
				try {
					if (index >= 1) {
						HashMap<String, String> map = (HashMap<String, String>) list.get(index - 1);
						Intent it = null;
						if (map.get("sortType") != null && map.get("sortType").toString().equals("1")) {// 此数据为分组
							if ("1".equals(map.get("coupon_flag")) || "2".equals(map.get("coupon_flag"))) {
								it = new Intent(mthis, NewCouponDetailActvity.class);
								it.putExtra("needBuy", true);
								it.putExtra("id", map.get("id"));
								it.putExtra("cityno", DdUtil.getCurrentCityId(mthis));
							} else {
								it = new Intent(mthis, NewCouponDetailActvity.class);
								it.putExtra("needBuy", false);
								it.putExtra("id", map.get("id"));
								it.putExtra("cityno", DdUtil.getLocationCityId(mthis));
							}
						} else if (map.get("sortType") != null && map.get("sortType").toString().equals("-1")) { // 此数据为合并
							String poiname = map.get("poiname");
							String brand = map.get("brand");
							it = new Intent(mthis, CouponPoiListActivity.class);
							it.putExtra("from", 10042);
							it.putExtra("tit", poiname);
							it.putExtra("isbrand", true);
							it.putExtra("url", UrlUtil.getServiceUrl(mthis, R.string.search_coupon_by_brand_2_4_6) + "?g_mapid=" + DdUtil.getLocationCityId(mthis)
									+ "&j&brand=" + brand);
						}
						if (it != null) {
							startActivity(it);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
		// A destination point from the intent is passed to the filter header as a two-item list;
		// without one the list stays empty.
		final ArrayList temp = new ArrayList();
		if (gpx != null && !"".equals(gpx)) {
			temp.add(gpx);
			temp.add(gpy);
		}
		DDService.setLocalAddr(mthis, txt_location, new DDService.addrinterface() {
			@Override
			public void OnCallback() {
				// Created only after the local address lookup calls back. Each url the header
				// produces hides the no-data tip, refreshes xy, stores the url and reloads the
				// list from the start.
				myCouponShaixuan = new myheadshaixuanForDDcoupon(temp, kindOfOne, kindOfTwo, kindOfThree, mthis, 7, new MyUrlCallBack() {
					@Override
					public void geturl(String myurl) {
						if (findViewById(R.id.tip_nodata1) != null)
							findViewById(R.id.tip_nodata1).setVisibility(View.GONE);
						xy = DdUtil.getXy(mthis);
						url = myurl;
						setNeedurl(true);
						reloadandInti(true);
					}
				});
			}
		});

	}

	@Override
	public void OnGetJson() {
		try {
			// rs and json are shared with the base class, which calls this after each page
			// download.
			rs = (CommonBeanResult<HashMap>) DdUtil.fromJson(json, new TypeReference<CommonBeanResult<HashMap>>() {
			});

			if (rs != null) {
				if (rs.getResultList() != null && rs.getResultList().size() == 0)
					if (findViewById(R.id.tip_nodata1) != null)
						findViewById(R.id.tip_nodata1).setVisibility(View.VISIBLE);
				if (rs.getResultList() != null)
				for (HashMap t : (List<HashMap>)rs.getResultList()) {
					// Example: "[Shop]10% off" gives callword "10% off" and title "Shop". With no
					// ']' the callword is the whole title and the title is unchanged; a ']' in
					// first place also leaves the title unchanged.
					String title = (t.get("title") == null ? "" : t.get("title").toString());
					String callword = title.substring(title.lastIndexOf("]") + 1);
					Map<String, Object> map = new HashMap<String, Object>();
					if (title.lastIndexOf("]") > 0) {
						title = title.substring(1, title.lastIndexOf("]"));
					}
					String couponAddress = "";
					couponAddress = t.get("address") == null ? "" : t.get("address").toString();
					// A missing isshowadpic counts as "1" here. With pictures shown the address gets
					// less room. A 14-character address is cut to 11 characters plus "...".
					if (preferences.getString("isshowadpic", "1").equals("1")) { // 判断是否显示图片
						title = DdUtil.getPoiText(mthis, title, 1, true, 0);
						if (couponAddress.length() > 13) {
							couponAddress = couponAddress.substring(0, 11) + "...";
						}
					} else {
						title = DdUtil.getPoiText(mthis, title, 1, false, 0);
						if (couponAddress.length() > 21) {
							couponAddress = couponAddress.substring(0, 20) + "...";
						}
					}
					map.put("poiname", title);
					map.put("address", couponAddress);
					// Row keys match those read by ListAdapter and the click listener; poinums
					// defaults to "0" so getView can parse it.
					map.put("sortType", t.get("sort_type"));
					map.put("brand", t.get("brandid"));
					map.put("id", t.get("id"));
					map.put("distance", t.get("distance"));
					map.put("callword", callword);
					map.put("imgsrc", t.get("image_small"));
					String poinums = t.get("poinums") == null ? "0" : t.get("poinums").toString();
					map.put("poinums", poinums);
					map.put("coupon_flag", t.get("coupon_flag") == null ? "" : t.get("coupon_flag"));
					list.add(map);
				}
				// The tip shows when nothing has been collected across all pages. Because any
				// exception is only printed, super.OnGetJson is skipped when parsing fails.
				if (list.size() == 0) {
					if (findViewById(R.id.tip_nodata1) != null)
						findViewById(R.id.tip_nodata1).setVisibility(View.VISIBLE);
				}
			}
			super.OnGetJson();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Up to 1000 gives metres as is; above that the value is scaled by three digits and rounded
	 * half up to one decimal. Example: 1549 becomes 1.549, then 1.5, giving "1.5km"; 1950 gives
	 * "2.0km".
	 */
	private String getDistance(int distances) {
		String s = "";
		if (distances <= 1000) {
			s = distances + "m";
		} else {
			BigDecimal b = BigDecimal.valueOf(distances, 3);
			double f1 = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
			s = f1 + "km";
		}
		return s;
	}

	/**
	 * Returns "1", "2" or "99" for the popularity, discount and distance labels, and an empty
	 * string for any other text.
	 */
	private String getSort() {
		String sort = tvSpinnerSort.getText().toString();
		String temp = "";
		if (sort.equals("按人气排行")) {
			temp = "1";
		}
		if (sort.equals("按优惠排行")) {
			temp = "2";
		}
		if (sort.equals("按距离排行")) {
			temp = "99";
		}
		return temp;
	}

	boolean isLocationfinish = false; // 定位是否完成
	// 是否是终点周边优惠券
	boolean isFinal = false;

	/**
	 * Draws rows from the activity's list directly rather than through SimpleAdapter's binding,
	 * reusing views through ViewHolder.
	 */
	public class ListAdapter extends SimpleAdapter {
		Context context;

		public ListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Child views are looked up only when a row view is first inflated; recycled views
			// bring them back through their tag.
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater factory = LayoutInflater.from(mthis);
				convertView = factory.inflate(R.layout.coupon_list_item, null);
				holder.imageViewLeft = (ImageView) convertView.findViewById(R.id.image1);
				holder.imageViewRight = (ImageView) convertView.findViewById(R.id.image2);
				holder.imageViewLeft2 = (ImageView) convertView.findViewById(R.id.image3);
				holder.poiname = (TextView) convertView.findViewById(R.id.itempoiname);
				holder.address = (TextView) convertView.findViewById(R.id.itemaddress);
				holder.distance = (TextView) convertView.findViewById(R.id.distance);
				holder.callword = (TextView) convertView.findViewById(R.id.itemcallword);
				holder.adverage = (TextView) convertView.findViewById(R.id.itemadverage);
				holder.fixadverage = (TextView) convertView.findViewById(R.id.adverage);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HashMap<String, Object> listmap = (HashMap<String, Object>) list.get(position);
			Object imgpath = listmap.get("imgsrc") == null ? "" : listmap.get("imgsrc");
			Object imgpath2 = listmap.get("imgsrcno");
			holder.fixadverage.setVisibility(View.GONE);
			// 如果是网络图片，开启异步加载，如果不是网络图片设置为空
			if (preferences.getString("isshowadpic", "1").equals("1")) { // 判断是否显示图像
				holder.imageViewLeft.setVisibility(View.VISIBLE);
				holder.imageViewLeft2.setVisibility(View.GONE);
				// A path ending in '/' has no file name, so it is not downloaded. A path not
				// starting with "http:" or "https:" gets the image host prefix added.
				if (imgpath != null && ((String) imgpath).lastIndexOf("/") != ((String) imgpath).length() - 1) {
					if (((String) imgpath).indexOf("http:") == 0 || ((String) imgpath).indexOf("https:") == 0) {
						imageSDownloader.downloadAsync((String) imgpath, holder.imageViewLeft, null);
					} else {
						imageSDownloader.downloadAsync("http://timg.cdn.example/city/images/small/" + imgpath, holder.imageViewLeft, null);
					}
				} else {
					holder.imageViewLeft.setImageDrawable(null);
				}
			} else {
				holder.imageViewLeft.setVisibility(View.GONE);
				holder.imageViewLeft2.setVisibility(View.VISIBLE);
				// The no-picture layout loads imgsrcno only when it is present, non-empty and not
				// the text "null"; otherwise that image view is hidden.
				if (imgpath2 != null && ((String) imgpath2).length() > 0 && !"null".equals((String) imgpath2)) {
					String imgUrl = imgpath2.toString();
					if (((String) imgpath2).indexOf("http:") == 0 || ((String) imgpath2).indexOf("https:") == 0) {
						imageSDownloader.downloadAsync(imgUrl, holder.imageViewLeft2, null);
					} else {
						imageSDownloader.downloadAsync("http://img1.images.example/poi/small/" + imgUrl, holder.imageViewLeft2, null);
					}
				} else {
					holder.imageViewLeft2.setVisibility(View.GONE);
				}
			}
			String poiname = listmap.get("poiname").toString();
			holder.poiname.setText(poiname);
			String s = listmap.get("address") == null ? "" : listmap.get("address").toString();
			if (listmap.get("callword") != null) {
				listmap.get("callword").toString();
			}
			// A second cut on the already shortened address: over 15 characters keeps 14, over 25
			// keeps 24, each plus "...".
			if (preferences.getString("isshowadpic", "1").equals("1")) {
				if (s.length() > 15) {
					s = s.substring(0, 14) + "...";
				}
			} else {
				if (s.length() > 25) {
					s = s.substring(0, 24) + "...";
				}
			}
			// An empty poinums counts as 0. With more than one outlet the address is replaced by
			// the count, so poinums 3 shows "网点(3家)".
			int nums = Integer.valueOf("".equals(listmap.get("poinums").toString()) ? "0" : listmap.get("poinums").toString());
			if (nums > 1) {
				s = "网点(" + nums + "家)";
				holder.address.setText(s);
			} else {
				holder.address.setText(s);
			}
			// The distance text is read as metres: "1234.5米" loses the unit, then everything from
			// the point, giving 1234 and "1.2km". "0米" or a missing value hides the field, and a
			// parse failure only prints the error.
			if (listmap.get("distance") != null && !listmap.get("distance").equals("0米")) {
				try {
					holder.distance.setVisibility(View.VISIBLE);
					String dis = listmap.get("distance").toString().replace("米", "");
					if (dis.contains(".")) {
						dis = dis.substring(0, dis.indexOf("."));
					}
					int distances = Integer.valueOf(dis);
					String realdistance = getDistance(distances);
					holder.distance.setText(realdistance);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				holder.distance.setVisibility(View.GONE);
			}
			// Distance from the user means nothing for a destination search, so it is always
			// hidden in that mode.
			if (isFinal) {
				holder.distance.setVisibility(View.GONE);
			}
			if (listmap.get("callword") != null) {
				String callword = listmap.get("callword").toString();
				holder.callword.setText(callword);
			} else {
				holder.callword.setVisibility(View.GONE);
			}
			holder.adverage.setText(" ");
			ViewOptimizeUtil.optimizeView(convertView);
			return convertView;
		}
	}

	/**
	 * Holds one row's child views, kept as the row view's tag.
	 */
	private class ViewHolder {
		TextView poiname;
		TextView address;
		TextView distance;
		TextView callword;
		TextView adverage;
		ImageView imageViewLeft;
		ImageView imageViewRight;
		ImageView imageViewLeft2;
		TextView fixadverage;
	}
}
