/*
 * Shows a paged, pull-to-refresh list of coupon entries for the current city, with a filter header
 * that offers a district list, a coupon data list from DateConfigure and two sort labels. onCreate
 * builds those option lists, the image cache and the adapter. Each filter choice hands a URL back
 * through MyUrlCallBack, which stores it and triggers a reload. OnGetJson flattens each JSON
 * result into a row map with the keys that ListAdapter and the click handler read. A row tap
 * routes on its sortType to a coupon, brand or discount screen, and a keyword from the search
 * screen opens a separate result screen.
 */
package com.taldario.ddlife.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.dateconfig.DateConfigure;
import com.taldario.ddlife.dateconfig.ShaixuanData;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.util.IdownloadAsyncCallBack;
import com.taldario.ddlife.util.MyUrlCallBack;
import com.taldario.ddlife.util.ViewOptimizeUtil;
import com.taldario.ddlife.util.myheadshaixuanForDDcoupon;
import com.taldario.framework.activity.PullToRefreshListView;
import com.taldario.framework.image.ImageDownloader;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.PageingListViewActivity;
import com.taldario.framework.util.UrlUtil;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

public class CouponsActivity extends PageingListViewActivity implements View.OnClickListener, View.OnTouchListener {

	/**
	 * Coordinates from DdUtil.getXy; element 0 goes into the keyword search URL as x and element 1
	 * as y.
	 */
	String[] xy;
	ImageView ivSearch;

	public String stringurl;
	/**
	 * Option lists for the filter header: the current city's districts, the coupon data from
	 * DateConfigure, and the two sort labels added in onCreate.
	 */
	ArrayList kindOfOne;
	ArrayList kindOfTwo;
	ArrayList kindOfThree;
	SharedPreferences preferences;
	ImageDownloader imageSDownloader;
/**
 * Pop-up hint image. The tap handler and the five-second timer hide it and set the "hascouponicon"
 * preference to 1, so later launches hide it at once.
 */
ImageView iv;
	myheadshaixuanForDDcoupon couponShaixuan;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Starts with needurl false; the filter callback below supplies url and turns it on before
		// calling reloadandInti(true).
		setNeedurl(false);
		setContentView(R.layout.couponlist);
		

		DdUtil.initUsuTitleBar(this, "商户列表");
		DdUtil.enableRightSearchBtn(this);
		stringurl = UrlUtil.getServiceUrl(this, R.string.search_by_category);
		setNeedsearch("SEARCH_COUPON");
		// Must run before the hasicon check at the end of onCreate, because it assigns iv.
		initControls();

		DdUtil.hideInput(mthis);
		xy = DdUtil.getXy(mthis);
		kindOfThree = new ArrayList();

		kindOfThree.add("按人气排行");
		kindOfThree.add("按时间排行");

		preferences = getSharedPreferences("taldario_life", Context.MODE_PRIVATE);

		kindOfOne = DateConfigure.getAllDistrict(DdUtil.getCurrentCityId(mthis), mthis);
		kindOfTwo = DateConfigure.getCouponDate(mthis, DdUtil.getCurrentCityId(mthis));
		
		
		

	
		listView = (PullToRefreshListView) this.findViewById(R.id.couponListView);

		imageSDownloader = DdUtil.getImageDownloader(mthis, "/taldario/cache/ddsignupnearsignuplist/images/");

		imageSDownloader.readBitMapFromLocal(true);

		
		super.onCreate(savedInstanceState);
		
		// Only the four text keys are named here, but getView below does not call SimpleAdapter's
		// binding and fills every view itself.
		adapter = new ListAdapter(this, list, R.layout.coupon_list_item,
				new String[] { "pname", "address", "distance", "callword" },
				new int[] { R.id.itempoiname, R.id.itemaddress, R.id.distance, R.id.itemcallword });
		
		listView.setAdapter(adapter);
		listView.removeFooterView(loadingLayout);
		// Position p maps to list entry p-1, so position 0 opens nothing. sortType "1" opens
		// coupon detail, "-1" opens the brand's coupon list and "3" opens discount detail; any
		// other or missing sortType leaves it null and nothing starts. Exceptions are printed and
		// swallowed.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				try {
					if(position>=1){
						HashMap<String, String> map = (HashMap<String, String>) list.get(position-1);

						Intent it = null;

						if (map.get("sortType") != null && map.get("sortType").toString().equals("1")) {

							// coupon_flag "1" or "2" passes needBuy true with the current city id;
							// anything else, including the "" that OnGetJson stores for a missing
							// flag, passes needBuy false with the location city id.
							if ("1".equals(map.get("coupon_flag")) || "2".equals(map.get("coupon_flag"))) {
								it = new Intent(mthis, NewCouponDetailActvity.class);
								it.putExtra("id", map.get("id"));
								it.putExtra("needBuy", true);
								it.putExtra("cityno",DdUtil.getCurrentCityId(mthis));
							} else {
								it = new Intent(mthis, NewCouponDetailActvity.class);
								it.putExtra("id", map.get("id"));
								it.putExtra("needBuy", false);
								it.putExtra("cityno", DdUtil.getLocationCityId(mthis));
							}

						} else if (map.get("sortType") != null && map.get("sortType").toString().equals("-1")) {
							String poiname = map.get("pname");
							String brand = map.get("brand");

							it = new Intent(mthis, CouponPoiListActivity.class);
							it.putExtra("from", 10042);
							it.putExtra("tit", poiname);
							it.putExtra("isbrand", true);
							// The brand id stored under "brand" by OnGetJson is appended to the
							// brand search URL as it is.
							it.putExtra("url", UrlUtil.getServiceUrl(mthis, R.string.search_coupon_by_brand_2_4_6) + "?g_mapid="
									+ DdUtil.getCurrentCityId(mthis)+"&j&brand=" + brand);
						
						} else if (map.get("sortType") != null && map.get("sortType").toString().equals("3"))// 折扣
						{
							String tempurl = UrlUtil.getServiceUrl(mthis, R.string.discnt_detail);
							tempurl += "?dis_id=" + map.get("id") + "&type=1" + "&g_mapid="+ DdUtil.getCurrentCityId(mthis);
							it = new Intent(mthis, DisntDetailActivity.class);
							it.putExtra("url", tempurl);
							it.putExtra("id", map.get("id"));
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
		
		couponShaixuan=new myheadshaixuanForDDcoupon(null, kindOfOne, kindOfTwo, kindOfThree, mthis, 3, new MyUrlCallBack() {

			@Override
			public void geturl(String url) {
				
				// Hides the no-data tip before each reload so a tip from an empty earlier result
				// does not stay up; OnGetJson shows it again if the new result is empty.
				if(findViewById(R.id.tip_nodata1)!=null){
					findViewById(R.id.tip_nodata1).setVisibility(View.GONE);
				}
				CouponsActivity.this.url=url;
				CouponsActivity.this.setNeedurl(true);
				reloadandInti(true);
				
				
			}
		});
		
		
		// 0 means the hint has never been dismissed; any positive value hides it immediately.
		int  hasicon=DdUtil.readPreferencesInt(mthis, "hascouponicon", 0);
		
		if(hasicon>0){
		iv.setVisibility(View.GONE);
		}else{
			// Waits five seconds on a background thread, then hides the hint and records the
			// dismissal on the UI thread, where views must be changed. If the sleep throws, the
			// error is printed and the hint stays visible.
			new Thread(){
				public void run() {
					try {
						Thread.sleep(5000);
						mthis.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								if(iv!=null){
									iv.setVisibility(View.GONE);
									DdUtil.writePreferencesInt(mthis,"hascouponicon", 1);
								}
								
							}
						});
						
					} catch (Exception e) {
	
						e.printStackTrace();
					}
				};
			}.start();
			
		}
	}

	private void initControls() {
		ivSearch = (ImageView) findViewById(R.id.usu_search);
		
	
		iv=(ImageView) findViewById(R.id.popimg);

		ivSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toSearch();
			}
		});

		iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				iv.setVisibility(View.GONE);
				DdUtil.writePreferencesInt(mthis,"hascouponicon", 1);
				
				
			}
		});
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String urlsearch;

		// Switches on resultCode, not requestCode: 99 means the search screen returned a keyword
		// under "stext". Case 99 returns without calling super, even when the keyword is null or
		// empty and nothing opens.
		switch (resultCode) {
		// 传递关键词
		case 99:
			String query = data.getExtras().getString("stext");
			if (null != query && !"".equals(query)) {

				StringBuffer myUrl = new StringBuffer();
				myUrl.append(UrlUtil.getServiceUrl(this, R.string.search_by_input));
				myUrl.append("?x=").append(xy[0]);
				myUrl.append("&j&y=").append(xy[1]);
				myUrl.append("&searchtype=coupon");
				myUrl.append("&center=").append("");
				myUrl.append("&g_mapid=").append(DdUtil.getCurrentCityId(mthis));
				// Only the keyword is URL-encoded; the other values are appended as they are.
				myUrl.append("&keyname=").append(URLEncoder.encode(query));
				myUrl.append("&order=").append(getSort());
				myUrl.append("&centertype=1");

				urlsearch = myUrl.toString();

				Intent it = new Intent(mthis, CouponResultActivity.class);
				it.putExtra("url", urlsearch);
				it.putExtra("type", 0);
				it.putExtra("keyname", query);

				startActivity(it);

			}

			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	
	private String getSort() {

		return null;
	}

	@Override
	public void onClick(View v) {
		
		
	}
	
	public class ListAdapter extends SimpleAdapter {
		Context context;

		public ListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
				int[] to) {
			super(context, data, resource, from, to);
			this.context = context;
		}
		/**
		 * Reuses the row's ViewHolder from the view tag when convertView is recycled, so
		 * findViewById runs only for newly inflated rows.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mthis).inflate(R.layout.coupon_list_item, null);

				holder.imageViewLeft = (ImageView) convertView.findViewById(R.id.image1);
				holder.imageViewRight = (ImageView) convertView.findViewById(R.id.image2);
				holder.imageViewLeft2 = (ImageView) convertView.findViewById(R.id.image3);
				holder.poiname = (TextView) convertView.findViewById(R.id.itempoiname);
				holder.address = (TextView) convertView.findViewById(R.id.itemaddress);
				holder.distance = (TextView) convertView.findViewById(R.id.distance);
				holder.callword = (TextView) convertView.findViewById(R.id.itemcallword);
				holder.adverage = (TextView) convertView.findViewById(R.id.itemadverage);
				holder.adverageTag = (TextView) convertView.findViewById(R.id.adverage);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HashMap<String, Object> listmap = (HashMap<String, Object>) list.get(position);
			// 得到抽象图片路径

			Object imgpath = listmap.get("img");
			String imgpathStr = (String) imgpath;

			// "isshowadpic" defaults to "1", so thumbnails show unless the preference holds
			// another value. The placeholder is set first so a recycled row does not keep the
			// previous row's image while a download runs.
			if (preferences.getString("isshowadpic", "1").equals("1")) {
				holder.imageViewLeft.setVisibility(View.VISIBLE);
				holder.imageViewLeft2.setVisibility(View.GONE);
				// 下载图片
				if (imgpathStr != null) {
					holder.imageViewLeft.setImageResource(R.drawable.nopic);
					// A path ending in "/" has no file name and keeps the placeholder. An http or
					// https path is downloaded with a callback that falls back to the placeholder
					// on a null bitmap. Any other path is treated as relative and prefixed with
					// the fixed small-image base.
					if (imgpathStr.lastIndexOf("/") == imgpathStr.length() - 1) {
						holder.imageViewLeft.setImageResource(R.drawable.nopic);
					} else if (imgpathStr.indexOf("http:") == 0 || imgpathStr.indexOf("https:") == 0) {
						String imgUrl = imgpath.toString();
					
						
						imageSDownloader.downloadAsync(imgUrl, holder.imageViewLeft, new IdownloadAsyncCallBack(){


							@Override
							public void getCallBackImage(Bitmap bitmap,ImageView imageView) {
								if(bitmap==null)
									imageView.setImageResource(R.drawable.nopic);
								else 
									imageView.setImageBitmap(bitmap);
								
							}});
						
					
					} else {
						imageSDownloader.downloadAsync("http://images.example/city/images/small/"
								+ imgpathStr, holder.imageViewLeft);
					}
				}
			} else {
				holder.imageViewLeft.setVisibility(View.GONE);
			}

			String poinameStr = listmap.get("pname").toString();

			holder.poiname.setText(poinameStr);

			String addressStr = listmap.get("address").toString();
			// With "isshowadpic" at "1", addresses over 18 chars keep 18 plus "...". Otherwise
			// addresses over 25 keep 24 plus "...", so a 30-char address becomes 24 chars plus
			// "...".
			if (preferences.getString("isshowadpic", "1").equals("1")) // 如果显示小图
			{
				if (addressStr.length() > 18)
					holder.address.setText(addressStr.substring(0, 18) + "...");
				else {
					holder.address.setText(addressStr);
				}
			} else {
				if (addressStr.length() > 25)
					holder.address.setText(addressStr.substring(0, 24) + "...");
				else {
					holder.address.setText(addressStr);
				}
			}

			// nums comes from poi_num. With more than one outlet the address text is replaced by
			// the count, e.g. 3 gives "网点(3家)".
			int nums = Integer.valueOf(listmap.get("nums").toString()).intValue();
			if (nums > 1) {
				holder.address.setText("网点(" + nums + "家)");
			}

			if (listmap.get("distance") == null || listmap.get("distance").equals("0米")) {
				holder.distance.setVisibility(View.GONE);
			} else {
				holder.distance.setVisibility(View.VISIBLE);
				// Distances arrive as text like "850米"; the suffix is stripped before parsing to
				// an int.
				int distances = Integer.valueOf(listmap.get("distance").toString().replace("米", ""));
				String realdistance = getDistance(distances);
				holder.distance.setText(realdistance);
				holder.distance.setVisibility(View.GONE);
			}

			holder.callword.setText(listmap.get("callword").toString());
			
			holder.adverage.setVisibility(View.GONE);
			holder.adverageTag.setVisibility(View.GONE);
			
			ViewOptimizeUtil.optimizeView(convertView);
		
			


			return convertView;
		}
	}
	
	
	private class ViewHolder {
		ImageView imageViewLeft;
		ImageView imageViewLeft2;
		ImageView imageViewRight;
		TextView poiname;
		TextView address;
		TextView callword;
		TextView distance;
		TextView adverage, adverageTag;
	}

	/**
	 * Up to 1000 inclusive prints metres, so 1000 gives "1000m". Above that, valueOf(d, 3) reads
	 * the integer as thousandths: 2345 becomes 2.345, and half-up rounding to one decimal gives
	 * "2.3km", while 2350 gives "2.4km".
	 */
	private String getDistance(int distances) {
		double temp = 0;
		String s = "";
		if (distances <= 1000) {
			s = distances + "m";
		} else {
			BigDecimal bd = BigDecimal.valueOf(distances, 3);
			bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
			temp = bd.doubleValue();
			s = temp + "km";
		}
		return s;
	}

	
	@Override
	public void OnGetJson() {

		// Parsed rows are appended to the shared list. A null parse adds nothing, but
		// super.OnGetJson still runs.
		rs = DdUtil.fromJson(json, new TypeReference<CommonBeanResult<HashMap>>() {
		});

		if (null != rs) {

			for (Object obj : rs.getResultList()) {

				HashMap map = (HashMap) obj;

				String title = map.get("title").toString();

				Map<String, Object> map1 = new HashMap<String, Object>();

				// A title like "[Shop]Offer" splits into pname "Shop" (drops the first character,
				// cuts at the last "]") and callword "Offer". Without "]", lastIndexOf gives -1,
				// so both pname and callword are the whole title.
				if (title.contains("]")) {
					map1.put("pname", title.substring(1, title.lastIndexOf("]")));
				} else
					map1.put("pname", title);

				map1.put("address", map.get("address"));
				map1.put("sortType",map.get("sort_type"));
				map1.put("brand",map.get("brandid"));
				map1.put("id", map.get("id"));
				map1.put("distance", map.get("distance"));
				map1.put("callword", title.substring(title.lastIndexOf("]") + 1));
				map1.put("img",map.get("image_small"));
				map1.put("nums", map.get("poi_num"));
				// A missing coupon_flag is stored as "" so the click handler's string comparisons
				// see a non-null value.
				map1.put("coupon_flag",map.get("coupon_flag") == null ? "" :map.get("coupon_flag"));
				
				list.add(map1);
			}
		
			// Shows the no-data tip only when the list is still empty after appending.
			if(list.size()==0){
				if(findViewById(R.id.tip_nodata1)!=null){
					findViewById(R.id.tip_nodata1).setVisibility(View.VISIBLE);
				}
			}

			// Records the URL behind this result in a static field of ShaixuanData, where other
			// code can read it.
			ShaixuanData.CouponUrl = url;
			
		}

		super.OnGetJson();
	}




	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Any touch on a view using this listener hides the hint and consumes the event; unlike
		// the tap handler, it does not write the preference.
		iv.setVisibility(View.GONE);
		return true;
	}



}
