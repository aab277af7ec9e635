/*
 * Shows a paged, pull-to-refresh list of coupons fetched from a URL passed in the launching
 * intent, and opens a coupon detail screen when a row is tapped. onCreate reads the intent extras,
 * builds the layout and adapter in init, then starts the request in getData. OnGetJson turns each
 * result into a row map in the shared list before handing back to the base class. The adapter
 * draws rows from that same list, and the click handler reads it with an offset of one for the
 * header row. The from extra decides which image host prefixes relative picture names.
 */
package com.taldario.ddlife.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.util.ViewOptimizeUtil;
import com.taldario.framework.activity.PullToRefreshListView;
import com.taldario.framework.image.ImageDownloader;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.PageingListViewActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

public class CouponPoiListActivity extends PageingListViewActivity {
	private int from;
	/**
	 * Launch value for from that makes getView prefix relative image names with the first of its
	 * two image hosts; CouponResultActivity sends it when opening a brand's coupons.
	 */
	public final static int FROM_DDCOUPON2_4_6 = 10042;
	SharedPreferences preferences;
	int mCurrentCityID;
	Bundle savedInstanceState;
	ImageDownloader imageSDownloader;
	String keyword;
	boolean isbrand;
	String baseurlFilter;
	String cityno;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		keyword = getIntent().getStringExtra("tit");
		baseurlFilter = getIntent().getStringExtra("url");
		isbrand = getIntent().getBooleanExtra("isbrand", false);
		from=getIntent().getIntExtra("from", -1);
		// Falls back to the current city when no cityno extra is given; the value is forwarded to
		// the detail screen on every tap.
		cityno = getIntent().getStringExtra("cityno") == null ? DdUtil
				.getCurrentCityId(mthis) : getIntent().getStringExtra("cityno");
		this.savedInstanceState = savedInstanceState;
		DdUtil.hideInput(mthis);
		// init sets up the layout, list view and adapter first; getData then points the base class
		// at the intent URL and fetches.
		init();
		getData();
	}

	private void init() {
		setNeedurl(false);
		preferences = this.getSharedPreferences("taldario_life", Context.MODE_PRIVATE);
		mCurrentCityID = preferences.getInt("currentcityid", 21);
		StringBuffer buff = new StringBuffer();
		setContentView(R.layout.couponslist);
		DdUtil.setTitle(mthis, keyword,null);
		initControls();
		listView = (PullToRefreshListView) findViewById(R.id.newlist5);
		listView.setDivider(null);
		imageSDownloader = DdUtil.getImageDownloader(mthis,
				"/taldario/cache/ddsignupnearsignuplist/images/");
		// The base class onCreate runs only after the layout is set and listView is assigned.
		super.onCreate(savedInstanceState);
		// Row maps carry title and usenum for the bound views; getView fills them itself and also
		// uses img.
		adapter = new ListAdapter(this, list, R.layout.couponpoi_list,
				new String[] { "title", "usenum" }, new int[] {
						R.id.title, R.id.usenum });
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View convertView,
					int position, long id) {
				// position 0 is the pull-to-refresh header
				if (position < 1) {

				} else {
					// Clicked positions count the header, so position 1 is list index 0.
					HashMap<String, String> map = (HashMap<String, String>) list
							.get(position - 1);
					// Flag 1 or 2 opens the detail with buying enabled; any other value, including
					// null from an empty flag, opens it with needBuy false.
					if ("1".equals(map.get("coupon_flag"))
							|| "2".equals(map.get("coupon_flag"))) {
						Intent it = new Intent(mthis, NewCouponDetailActvity.class);
						it.putExtra("needBuy", true);
						it.putExtra("id", map.get("id"));
						it.putExtra("cityno", cityno);
						startActivity(it);
					} else {
						Intent it = new Intent(mthis, NewCouponDetailActvity.class);
						it.putExtra("needBuy", false);
						it.putExtra("id", map.get("id"));
						it.putExtra("cityno", cityno);
						startActivity(it);
					}
				}
			}
		});
	}

	private void initControls() {
	}

	private void getData() {
		super.url = baseurlFilter;
		// setNeedurl is off during init and switched on here, just before the reload and the fetch
		// of the intent URL.
		this.setNeedurl(true);
		reload();
		super.getJson(super.url, true);
	}

	@Override
	public void OnGetJson() {
        rs = DdUtil.fromJson(json, new TypeReference<CommonBeanResult<HashMap>>(){});
        
        if(rs!=null){
            for(Object obj:rs.getResultList())
            {
               	HashMap hash = (HashMap) obj;
				// A missing title would throw here, so every result entry is expected to carry
				// one.
				String title = hash.get("title").toString();
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("title", title);
				map.put("usenum", hash.get("clicks"));
				map.put("id", hash.get("id"));
				map.put("img", hash.get("image_small"));
				// Empty flags are stored as null so the click handler treats them like no flag at
				// all.
				map.put("coupon_flag", "".equals(hash.get("coupon_flag"))?null:hash.get("coupon_flag"));
				list.add(map);
            }
        }
		super.OnGetJson();
	}

	public class ListAdapter extends SimpleAdapter {
		Context context;

		public ListAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.context = context;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mthis).inflate(R.layout.couponpoi_list, null);
				holder.imageViewLeft = (ImageView) convertView
						.findViewById(R.id.rlimg);
				holder.poititle = (TextView) convertView
						.findViewById(R.id.title);
				holder.usenum = (TextView) convertView
						.findViewById(R.id.usenum);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Odd positions get the beiji color and even ones white, giving striped rows.
			convertView.setBackgroundResource((position & 1) == 1 ? R.color.beiji
					: R.color.white);
			HashMap<String, Object> listmap = (HashMap<String, Object>) list.get(position);

			Object imgpath = listmap.get("img");
			Object imgpath2 = listmap.get("imgsrcno");

			String imgpathStr = (String) imgpath;

			// Pictures are drawn when the isshowadpic preference is 1, which is also its default.
			if (preferences.getString("isshowadpic", "1").equals("1")) {
				holder.imageViewLeft.setVisibility(View.VISIBLE);
				if (imgpathStr != null) {
					holder.imageViewLeft.setImageResource(R.drawable.nopic);
					// A path ending in a slash has no file name, so the placeholder stays.
					if (imgpathStr.lastIndexOf("/") == imgpathStr.length() - 1) {
						holder.imageViewLeft.setImageResource(R.drawable.nopic);
					} else {

						// Absolute "http:" or "https:" URLs are used as they are. Relative names are prefixed
						// with a host chosen by where the screen was opened from.
						if (imgpathStr.indexOf("http:") == 0 || imgpathStr.indexOf("https:") == 0) {

							imageSDownloader.downloadAsync(imgpathStr,
									holder.imageViewLeft);


						} else {
							if  (from==FROM_DDCOUPON2_4_6 ) {
								
								imageSDownloader.downloadAsync("http://timg.citytiles.example/city/images/small/"
												+ imgpathStr, holder.imageViewLeft);
							} else {

								imageSDownloader.downloadAsync("http://img1.poiimages.example/poi/small/"
												+ imgpathStr, holder.imageViewLeft);
							}
						}
					}
				} else {

					holder.imageViewLeft.setImageResource(R.drawable.nopic);

				}

			}
			else {
				holder.imageViewLeft.setVisibility(View.GONE);
			}

			holder.poititle.setText(listmap.get("title").toString());
			// Appends a fixed suffix to the click count, so 25 shows as 25 followed by that text.
			holder.usenum.setText(listmap.get("usenum").toString() + "人使用过");

			ViewOptimizeUtil.optimizeView(convertView);
			return convertView;
		}

	}

	private class ViewHolder {
		ImageView imageViewLeft;

		TextView poititle;
		TextView usenum;

	}

}
