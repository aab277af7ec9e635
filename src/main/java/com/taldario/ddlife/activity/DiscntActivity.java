/*
 * Shows the discount offers for the current city as a pull-to-refresh list whose request url comes
 * from a filter header built with the city's districts and three sort choices. Picking a filter
 * makes the header call back with a url, which is stored in the inherited url field before
 * reloadandInti reloads the list. OnGetJson splits each offer title into a shop name and a call
 * word and appends a row map to the shared list, which ListAdapter draws with recycled rows.
 * Tapping a row opens DisntDetailActivity, and a search result returned with code 99 opens
 * CouponResultActivity with a keyword url.
 */
package com.taldario.ddlife.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.dateconfig.DateConfigure;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.util.IdownloadAsyncCallBack;
import com.taldario.ddlife.util.MyUrlCallBack;
import com.taldario.ddlife.util.ViewOptimizeUtil;
import com.taldario.ddlife.util.myheadshaixuan;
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
 * 折扣优惠 列表页
 */
public class DiscntActivity extends PageingListViewActivity {
	private String TAG = "DiscntActivity";
	myheadshaixuan myDiscntShaixuan;
	LinearLayout.LayoutParams params;

	/**
	 * listThree holds the three sort labels and listArea the city's districts; both are handed to
	 * the filter header in onCreate.
	 */
	ArrayList listThree;
	ArrayList listArea;
	/**
	 * x and y coordinates from DdUtil.getXy, set in onCreate and read when the search url is
	 * built.
	 */
	String xy[];
	SharedPreferences preferences;
	ImageDownloader imageSDownloader;// 下载图片的对象
	ImageView ivLifeRightImg;
	ImageView newspinner1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatches on resultCode, not requestCode.
		switch (resultCode) {
		case 0:
			break;
		// Code 99 returns the search text in the stext extra; this branch returns without calling
		// super, while 0 and any other code fall through to super.
		case 99:
			Bundle b = data.getExtras(); // data为B中回传的Intent
			String stext = b.getString("stext");// 读出数据
			if (stext != null) {
				// A null or empty keyword does nothing; otherwise the keyword is encoded with
				// Uri.encode before it goes into the query.
				if (!"".equals(stext)) {
					// 请求折扣优惠
					url = UrlUtil.getServiceUrl(mthis, R.string.firstcoupon)
							+ "?g_mapid="
							+ DdUtil.getCurrentCityId(mthis) + "&x=" + xy[0]
							+ "&y=" + xy[1] + "&searchtype=discount"
							+ "&keyname=" + Uri.encode(stext)+"&center="+"&centerType=1";
					
					Log.w(TAG,"折扣优惠请求的url:"+url);

					// The result screen gets the full url, the fixed type 5 and the raw keyword,
					// and the same url is also left in this activity's url field.
					Intent it = new Intent(mthis, CouponResultActivity.class);
					it.putExtra("url", url);
					it.putExtra("type", 5);
					it.putExtra("keyname", stext);
					startActivity(it);
				}
			}
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onCreate(Bundle savedInstanceState) {
		// No url exists yet, so the url flag stays off; the filter header's callback later assigns
		// url and turns the flag on.
		setNeedurl(false);
		setNeedshowno(true);
		setNeedsearch("SEARCH_COUPON");
		this.setContentView(R.layout.discntlist);
		DdUtil.initUsuTitleBar(this, "折扣优惠");
		DdUtil.enableRightSearchBtn(this);
		initControls();
		DdUtil.hideInput(mthis);

		// Must be read here before onActivityResult can use xy[0] and xy[1].
		xy = DdUtil.getXy(mthis);

		// The city id is turned into a String by appending an empty string before the district
		// lookup.
		listArea = DateConfigure.getAllDistrict(DdUtil
				.getCurrentCityId(mthis) + "", mthis);
		listThree = new ArrayList();
		listThree.add("本周热门");
		listThree.add("最新折扣");
		listThree.add("按折扣率");

		// Mode 0 is private; the adapter reads isshowadpic from these preferences for every row.
		preferences = getSharedPreferences("taldario_life", 0);
		listView = (PullToRefreshListView) findViewById(R.id.discntListView);
		imageSDownloader = DdUtil.getImageDownloader(mthis,
				"/taldario/cache/ddsignupnearsignuplist/images/");// 设置ImageDownloader

		imageSDownloader.readBitMapFromLocal(true);
		super.onCreate(savedInstanceState);
		adapter = new ListAdapter(this, list, R.layout.coupon_list_item,
				new String[] { "pname", "address", "distance", "callword" },
				new int[] { R.id.itempoiname, R.id.itemaddress, R.id.distance,
						R.id.itemcallword });
		listView.setAdapter(adapter); // 使用自己定义的适配器
		// Takes away the inherited loading footer.
		listView.removeFooterView(loadingLayout);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View convertView,
					int position, long arg3) {
				// List positions are one ahead of the data list, so position 1 reads list.get(0)
				// and position 0 is ignored.
				if (position >= 1) {
					try {
						HashMap<String, String> map = (HashMap) list.get(position - 1);
						String tempurl = UrlUtil.getServiceUrl(mthis,
								R.string.discnt_detail);
						// Example: id 42 in city 10 appends ?dis_id=42&type=1&g_mapid=10 to the
						// discnt_detail service url.
						tempurl += "?dis_id=" + map.get("id") + "&type=1"
								+ "&g_mapid="
								+ DdUtil.getCurrentCityId(mthis);

						Intent it = new Intent(DiscntActivity.this,
								DisntDetailActivity.class);
						it.putExtra("url", tempurl);
						it.putExtra("id", map.get("id"));
						startActivity(it);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		myDiscntShaixuan = new myheadshaixuan(null, listArea, null, listThree,
				mthis, 4, new MyUrlCallBack() {

					// Runs each time a filter is chosen: it hides the no-data tip if the layout
					// has one, then stores the url, enables it and reloads through
					// reloadandInti(true).
					public void geturl(String myurl) {
						if (findViewById(R.id.tip_nodata1) != null) {
							findViewById(R.id.tip_nodata1).setVisibility(
									View.GONE);
						}
						url = myurl;
						setNeedurl(true);
						reloadandInti(true); // 重新加载数据

					}
				});
	}

	/**
	 * Wires the title-bar search icon to the inherited toSearch and keeps a reference to
	 * newspinner1.
	 */
	private void initControls() {
		ivLifeRightImg = (ImageView) findViewById(R.id.usu_search);
		ivLifeRightImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				toSearch();
			}
		});
		newspinner1 = (ImageView) findViewById(R.id.newspinner1);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void OnGetJson() {
		try {
			Log.w(TAG,"折扣优惠请求的url:"+url);
			Log.w(TAG,"折扣优惠返回数据："+json);
			
			// Everything here sits in one try; if any row throws, for example on a missing title,
			// rows added before it stay in list and super.OnGetJson is skipped.
			rs = DdUtil.fromJson(json,new TypeReference<CommonBeanResult<HashMap>>() {});
			Map<String, Object> map;
			HashMap e;
			if (rs != null) {
				for (Object obj : rs.getResultList()) {
					e = (HashMap) obj;
					String title = e.get("title").toString();
					map = new HashMap<String, Object>();
					// Titles are expected as [name]text: [Shop A]20% off gives pname Shop A and
					// callword 20% off. Without a closing bracket pname is the whole title, and a
					// title whose only ] is its first character makes substring(1, 0) throw.
					if(title.contains("]")){
						map.put("pname", title.substring(1, title.lastIndexOf("]")));
					}else{
						map.put("pname", title);
					}
					map.put("address", e.get("address"));
					map.put("sortType", e.get("sort_type")); // 排序方式
					map.put("brand", e.get("brandid")); // 品牌id
					map.put("id", e.get("id")); // 活动id
					map.put("distance", e.get("distance"));
					// lastIndexOf returns -1 when there is no ], so callword becomes the whole
					// title.
					map.put("callword", title.substring(title.lastIndexOf("]")+1));
					map.put("img", e.get("image_small"));
					list.add(map);
				}
			}	
			super.OnGetJson();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Up to 1000 gives metres, e.g. 850 gives "850m" and 1000 gives "1000m". Above that,
	 * kilometres are rounded half up to one decimal, e.g. 1250 gives "1.3km".
	 */
	private String getDistance(int distances) {
		String s = "";
		if (distances <= 1000) {
			s = distances + "m";
		} else {
			// valueOf with scale 3 divides by 1000 exactly, so the half-up rounding works on an
			// exact decimal.
			double f1 = BigDecimal.valueOf(distances, 3).setScale(1, BigDecimal.ROUND_HALF_UP)
					.doubleValue();
			s = f1 + "km";
		}
		return s;
	}

	public class ListAdapter extends SimpleAdapter {
		Context context;

		public ListAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.context = context;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Recycled rows keep their ViewHolder as the tag, so the view lookups run only when a
			// row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mthis).inflate(
						R.layout.coupon_list_item, null);
				holder.imageViewLeft = (ImageView) convertView
						.findViewById(R.id.image1);
				holder.imageViewRight = (ImageView) convertView
						.findViewById(R.id.image2);
				holder.imageViewLeft2 = (ImageView) convertView
						.findViewById(R.id.image3);
				holder.poiname = (TextView) convertView
						.findViewById(R.id.itempoiname);
				holder.address = (TextView) convertView
						.findViewById(R.id.itemaddress);
				holder.distance = (TextView) convertView
						.findViewById(R.id.distance);
				holder.callword = (TextView) convertView
						.findViewById(R.id.itemcallword);
				holder.adverage = (TextView) convertView
						.findViewById(R.id.itemadverage);
				holder.adverageTag = (TextView) convertView
						.findViewById(R.id.adverage);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			HashMap<String, Object> listmap = (HashMap<String, Object>) list
					.get(position);

			Object imgpath = listmap.get("img");
			// 图片
			String imgpathStr = (String) imgpath;
			// isshowadpic defaults to 1, which shows the left image and hides the second left
			// image; any other value hides the left image.
			if (preferences.getString("isshowadpic", "1").equals("1")) {
				holder.imageViewLeft.setVisibility(View.VISIBLE);
				holder.imageViewLeft2.setVisibility(View.GONE);
				if (imgpathStr != null) {
					// The placeholder is set first because a recycled row may still show the
					// previous row's picture while the new one downloads.
					holder.imageViewLeft.setImageResource(R.drawable.nopic);// 设置默认背景图片

					// A path ending in / names no file and keeps the placeholder; an empty string
					// also lands here, since -1 equals length - 1.
					if (imgpathStr.lastIndexOf("/") == imgpathStr.length() - 1) {
						holder.imageViewLeft.setImageResource(R.drawable.nopic);
					} else {
						// Absolute URLs are fetched as given, with a callback that falls back to
						// nopic; any other value is treated as a file name under the fixed
						// small-image base and fetched without a callback.
						if (imgpathStr.indexOf("http:") == 0 || imgpathStr.indexOf("https:") == 0) {
							String imgUrl = imgpath.toString();
							imageSDownloader.downloadAsync(imgUrl,
									holder.imageViewLeft,
									new IdownloadAsyncCallBack() {
										public void getCallBackImage(
												Bitmap bitmap,
												ImageView imageView) {
											if (bitmap == null)
												imageView
														.setImageResource(R.drawable.nopic);

											else {
												imageView
														.setImageBitmap(bitmap);
											}
										};
									});
						}else{
							imageSDownloader.downloadAsync("http://timg.citypics.example/city/images/small/"+imgpathStr,
									holder.imageViewLeft);
						}
					}
				}
			} else {
				holder.imageViewLeft.setVisibility(View.GONE);
			}
			// poi名称
			String poinameStr = listmap.get("pname").toString();
			holder.poiname.setText(poinameStr);

			// 地址
			String addressStr = listmap.get("address").toString();
			// Addresses over 18 characters keep only their first 18 characters plus ..., so a
			// 20-character address shows 18 characters and the ellipsis.
			if (addressStr.length() > 18) {
				holder.address
						.setText(addressStr.substring(0, 18)+ "...");
			} else {
				holder.address.setText(addressStr);
			}

			// 距离
			if (listmap.get("distance") == null
					|| listmap.get("distance").equals("0米")) {
				holder.distance.setVisibility(View.GONE);
			} else {
				holder.distance.setVisibility(View.VISIBLE);
				// For example, 850米 becomes 850 and then 850m; a value that is not a number after
				// 米 is removed throws from Integer.valueOf.
				int distances = Integer.valueOf(listmap.get("distance")
						.toString().replace("米", ""));
				String realdistance = getDistance(distances);
				holder.distance.setText(realdistance);
				
				holder.distance.setVisibility(View.GONE);
			}

			// 内容
			holder.callword.setText(listmap.get("callword").toString());

			// 折扣率
			holder.adverage.setVisibility(View.GONE);
			holder.adverageTag.setVisibility(View.GONE);
			ViewOptimizeUtil.optimizeView(convertView);
			return convertView;
		}
	}

	/**
	 * Cached child views of one coupon_list_item row, stored as its tag.
	 */
	private class ViewHolder {
		ImageView imageViewLeft;
		ImageView imageViewLeft2;
		ImageView imageViewRight;
		TextView poiname;
		TextView address;
		TextView distance;
		TextView callword;
		TextView adverage;
		TextView adverageTag;
	}

}
