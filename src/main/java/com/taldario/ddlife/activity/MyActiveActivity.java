/*
 * Fetches this device's and user's past activities from the service and shows them in a
 * pull-to-refresh list with optional thumbnails. onCreate builds the request url, sets up the
 * list, the image downloader and item clicks, and assigns the inherited url, listView and adapter
 * fields around the superclass onCreate. When JSON arrives, OnGetJson turns each result into the
 * row keys the adapter binds, then hands control to the superclass.
 */
package com.taldario.ddlife.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.util.IdownloadAsyncCallBack;
import com.taldario.framework.activity.PullToRefreshListView;
import com.taldario.framework.activity.WebViewActivty;
import com.taldario.framework.image.ImageDownloader;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.PageingListViewActivity;
import com.taldario.framework.util.UrlUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

/**
 * List of the activities this device has taken part in. The service is queried by device id and
 * by the signed-in user, under whose id SignInfoActivity records a join.
 */
public class MyActiveActivity extends PageingListViewActivity {
	ImageDownloader imageSDownloader;

	SharedPreferences preferences;
	int count = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		DdUtil.log("MyActiveActivity");
		TelephonyManager tm = (TelephonyManager) mthis
				.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceid = tm.getDeviceId();

		DdUtil.log("DeviceId:" + tm.getDeviceId());

		url = UrlUtil.getServiceUrl(mthis, R.string.get_activity_list_past)
				+ "?deviceid=" + deviceid + "&userid=" + DdUtil.getUserId(mthis);
		setContentView(R.layout.active);
		DdUtil.setTitle(mthis, "我参加过的活动", null);

		preferences = DdUtil.getPreferences(mthis);

		listView = (PullToRefreshListView) findViewById(R.id.activeListView);

		Drawable de = mthis.getResources().getDrawable(R.drawable.xuline);
		listView.setDivider(de);

		// One downloader with its own cache folder serves the thumbnail of every row.
		imageSDownloader = DdUtil.getImageDownloader(mthis,
				"/taldario/cache/ddsignupnearsignuplist/images/");
		imageSDownloader.readBitMapFromLocal(true);
		super.onCreate(savedInstanceState);
		// The from/to arrays map pname, callword and address to the item text views, though
		// getView below binds them itself from the same list.
		adapter = new ListAdapter(this, list, R.layout.active_item,

		new String[] { "pname", "callword", "address" }, new int[] {

		R.id.itempoiname, R.id.itemcallword, R.id.itemaddress });

		listView.setAdapter(adapter);

		listView.removeFooterView(loadingLayout);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				try {

					// Subtracts one from position so that the first data row maps to list index 0,
					// matching one extra row ahead of the data in the list view. A row with an
					// empty link does nothing, and a bad index or cast is caught and printed.
					HashMap<String, String> map = (HashMap) list
							.get(position - 1);
					String turl = map.get("link") == null ? "" : map.get("link")
							.toString();

					if (!"".equals(turl)) {

						Intent it = new Intent(mthis, WebViewActivty.class);

						it.putExtra("url", turl);
						startActivity(it);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
		DdUtil.log("url is:" + url);
		DdUtil.log("list size:" + list.size());
	}

	@Override
	public void OnGetJson() {
		// Parses the JSON into a result whose entries are maps; a null parse adds nothing and also
		// skips the empty-list notice. Each entry's title, content, timedesc, img and link become
		// pname, callword, address, img and link, with missing values stored as empty strings, so
		// later reads of these keys never see null.
		rs = DdUtil.fromJson(json,
				new TypeReference<CommonBeanResult<HashMap>>() {
				});
		if (rs != null) {

			for (Object obj : rs.getResultList()) {
				HashMap item = (HashMap) obj;
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("pname",
						item.get("title") == null ? "" : item.get("title")
								.toString());
				map.put("callword",
						item.get("content") == null ? "" : item.get("content")
								.toString());
				map.put("address",
						item.get("timedesc") == null ? "" : item.get("timedesc")
								.toString());
				map.put("img", item.get("img") == null ? "" : item.get("img")
						.toString());
				map.put("link", item.get("link") == null ? "" : item.get("link")
						.toString());

				list.add(map);
			}
			// The notice shows only when the list is still empty after this batch, for example
			// when the first page returns zero results.
			if (list.size() == 0) {
				TextView mNoDataTextview = (TextView) findViewById(R.id.txt_nodata);
				mNoDataTextview.setVisibility(View.VISIBLE);
				mNoDataTextview.setText(new StringBuilder().append("您还未参加过活动，赶快行动吧！").toString());
			}
		}
		super.OnGetJson();
	}

	public class ListAdapter extends SimpleAdapter {
		Context context;

		public ListAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.context = context;
		}

		/**
		 * Rows are inflated once and their views cached in a ViewHolder tag, so recycled rows skip
		 * findViewById. The data comes from the activity's list at the same position.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mthis).inflate(
						R.layout.active_item, null);
				holder.imageViewLeft = (ImageView) convertView
						.findViewById(R.id.image1);

				holder.poiname = (TextView) convertView
						.findViewById(R.id.itempoiname);

				holder.address = (TextView) convertView
						.findViewById(R.id.itemaddress);
				holder.callword = (TextView) convertView
						.findViewById(R.id.itemcallword);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HashMap<String, Object> listmap = (HashMap) list
					.get(position);
			String imgpath;
			Object o = listmap.get("img");
			String pname = listmap.get("pname") == null ? "" : listmap.get(
					"pname").toString();
			String callword = listmap.get("callword") == null ? "" : listmap
					.get("callword").toString();
			String time = listmap.get("address") == null ? "" : listmap.get(
					"address").toString();
			boolean flag = listmap.get("type") == null ? false : (Boolean) listmap
					.get("type");
			imgpath = (String) o;

			// 是否加载图片
			if (preferences.getString("isshowadpic", "1").equals("1")) {
				holder.imageViewLeft.setVisibility(View.VISIBLE);
				if (imgpath != null) {
					// Loading runs only when the image view has no background drawable. The
					// placeholder is set first, so a recycled row shows it until the new image
					// arrives.
					if (holder.imageViewLeft.getBackground() == null) {
						 holder.imageViewLeft.setImageResource(R.drawable.nopic);
						// A path ending in "/" has no file name and keeps the placeholder. An
						// empty path, which OnGetJson stores for a missing img, also lands here,
						// because both sides of the comparison are -1.
						if (imgpath.lastIndexOf("/") == imgpath.length() - 1)
						{
							holder.imageViewLeft
									.setImageResource(R.drawable.nopic);
						}
						else if (imgpath.indexOf("http:") == 0 || imgpath.indexOf("https:") == 0) {
							// Full http or https addresses are downloaded as given, and the
							// callback falls back to the placeholder when no bitmap comes back.
							String imgUrl = o.toString();

							imageSDownloader.downloadAsync(imgUrl,
									holder.imageViewLeft,
									new IdownloadAsyncCallBack() {

										@Override
										public void getCallBackImage(
												Bitmap bitmap,
												ImageView imageView) {
											
											if (bitmap == null)
											{
												   imageView
											         .setImageResource(R.drawable.nopic);
											}else
											{   
											    
												 imageView
											         .setImageBitmap(bitmap);
											    }
										}

									});
						} else {
							// Any other path is treated as a file name and appended to the fixed
							// small-image base address.
							imageSDownloader.downloadAsync(
									new StringBuilder(
											"http://img1.cityimg.example/poi/small/")
											.append(imgpath).toString(),
									holder.imageViewLeft
									);

						}
					}
				}

			} else {
				holder.imageViewLeft.setVisibility(View.GONE);
			}
			holder.poiname.setText(pname);
			holder.callword.setText(callword);
			holder.address.setText(time);
			return convertView;
		}
	}

	/**
	 * Holds a row's views once they have been looked up; it is stored as the row's tag.
	 */
	private class ViewHolder {
		TextView poiname;
		TextView address;
		TextView callword;
		ImageView imageViewLeft;
	}
}
