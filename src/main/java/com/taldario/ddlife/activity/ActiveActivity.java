/*
 * Shows a pull-to-refresh list of city activities: ongoing ones first, then a divider row, then
 * expired ones. onCreate builds the request URL from the current city id and sets up the header,
 * list divider and image downloader before handing over to the paging base class. OnGetJson later
 * parses each response into row maps appended to the shared list, and ListAdapter draws those
 * maps. A map whose "type" is false marks the divider between the two groups. Tapping a row opens
 * its link in WebViewActivty when one is present.
 */
package com.taldario.ddlife.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.util.ViewOptimizeUtil;
import com.taldario.framework.activity.PullToRefreshListView;
import com.taldario.framework.activity.WebViewActivty;
import com.taldario.framework.image.ImageDownloader;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.PageingListViewActivity;
import com.taldario.framework.util.UrlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

public class ActiveActivity extends PageingListViewActivity {
	/**
	 * Read by the adapter for the isshowadpic switch that decides whether row pictures are shown.
	 */
	SharedPreferences preferences;
	ImageDownloader imageSDownloader;
	/**
	 * Header inflated from active_head; its tvhot label changes when no ongoing activity comes
	 * back.
	 */
	View view1;
	/**
	 * Number of ongoing activities, set only when an expired group follows them; 3 ongoing and 2
	 * expired gives 3.
	 */
	int count = 0;
	/**
	 * Set by the adapter to the position of the divider row whenever that row is drawn.
	 */
	int flag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The request URL is the activity-list service address plus the current city id as the
		// g_mapid query parameter.
		super.url = UrlUtil.getServiceUrl(mthis,R.string.get_activity_list_v2)+ "?g_mapid="
				+ DdUtil.getCurrentCityId(mthis);
		
		setContentView(R.layout.active);
		DdUtil.setTitle(mthis,"所有活动",null);
		preferences = DdUtil.getPreferences(mthis);
		listView = (PullToRefreshListView) findViewById(R.id.activeListView);
		view1 = LayoutInflater.from(mthis).inflate(R.layout.active_head, null);
		listView.addHeaderView(view1);
		listView.setAdapter(adapter);
		
		Drawable d=mthis.getResources().getDrawable(R.drawable.xuline);
		listView.setDivider(d);
		imageSDownloader = DdUtil.getImageDownloader(mthis,
				"/taldario/cache/ddsignupnearsignuplist/images/");
		imageSDownloader.readBitMapFromLocal(true);

		super.onCreate(savedInstanceState);

		// The adapter wraps the base class's list, so rows added in OnGetJson show up through it;
		// the from/to arrays bind pname, callword and address, though getView below fills the
		// views itself.
		adapter = new ListAdapter(this, super.list, R.layout.active_item,
				new String[] { "pname", "callword", "address" }, new int[] {
						R.id.itempoiname, R.id.itemcallword, R.id.itemaddress });

		listView.invalidate();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				try {
					// Taps on header positions are ignored, a row's list entry sits two places
					// before its position, and a row with an empty or missing link does nothing;
					// any exception is printed and the tap is dropped.
					if (position >=1) {
						HashMap<String, String> map = (HashMap<String, String>) list
								.get(position - 2);
						String url = map.get("link") == null ? "" : map.get(
								"link").toString();
						if ("".equals(url)) {
							return;
						}
						Intent intent = new Intent(mthis, WebViewActivty.class);
						intent.putExtra("url", url);
						
						startActivity(intent);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void OnGetJson() {
		// The response is parsed into a CommonBeanResult whose info map holds activitylist and
		// expiredactivitylist; a null result goes straight to super.OnGetJson.
		rs = DdUtil.fromJson(json, new TypeReference<CommonBeanResult<HashMap>>(){});

		if (rs != null) {
			try {
				HashMap obj = (HashMap) rs.getInfoMap();
				if (obj != null) {

					List activitylist = (ArrayList) obj.get("activitylist");
					List expiredactivitylist = (ArrayList) obj
							.get("expiredactivitylist");
					// A missing expired list is treated as empty so the loop and size checks below
					// can run on it.
					if (expiredactivitylist == null) {
						expiredactivitylist = new ArrayList();
					}
					// This map holds only type=false and becomes the divider row; ListAdapter
					// draws any row whose type is false as the past-activities heading.
					HashMap temp = new HashMap();
					// With no ongoing activities the header's hot label switches to a coming-soon
					// text.
					if (activitylist.size() == 0) {
						((TextView) view1.findViewById(R.id.tvhot))
								.setText("火热进行中（尽请期待）");

					}
					temp.put("type", false);
					for (Object m : activitylist) {
						HashMap activitymap = (HashMap) m;
						// Each ongoing map gets pname, callword and address copied from title,
						// content and timedesc, with null turned into an empty string; img and
						// link are normalized the same way before the map is appended to the
						// shared list.
						activitymap
								.put("pname",
										activitymap.get("title") == null ? ""
												: activitymap.get("title")
														.toString());
						activitymap
								.put("callword",
										activitymap.get("content") == null ? ""
												: activitymap.get("content")
														.toString());
						activitymap
								.put("address",
										activitymap.get("timedesc") == null ? ""
												: activitymap.get("timedesc")
														.toString());
						activitymap.put("img", activitymap.get("img") == null ? ""
								: activitymap.get("img").toString());
						activitymap.put("link", activitymap.get("link") == null ? ""
								: activitymap.get("link").toString());
						list.add(activitymap);
					}
					// The divider goes in only when at least one expired activity follows; 3
					// ongoing and 2 expired yields six rows: three ongoing, the divider, then two
					// expired.
					if (expiredactivitylist != null
							&& expiredactivitylist.size() > 0) {
						count = activitylist.size();
						list.add(temp);
					}

					// Expired maps get the same field copies, except link, which stays as
					// received.
					for (Object o : expiredactivitylist) {
						HashMap expiredactivitymap = (HashMap) o;
						expiredactivitymap
								.put("pname",
										expiredactivitymap.get("title") == null ? ""
												: expiredactivitymap.get("title")
														.toString());
						expiredactivitymap.put("callword",
								expiredactivitymap.get("content") == null ? ""
										: expiredactivitymap.get("content")
												.toString());
						expiredactivitymap.put(
								"address",
								expiredactivitymap.get("timedesc") == null ? ""
										: expiredactivitymap.get("timedesc")
												.toString());
						expiredactivitymap.put("img",
								expiredactivitymap.get("img") == null ? ""
										: expiredactivitymap.get("img").toString());

						list.add(expiredactivitymap);
					}
					// When both lists are empty, no divider is added and the no-data tip is shown
					// if the layout contains it.
					if (activitylist.size() == 0 && expiredactivitylist.size() == 0) {
						if (findViewById(R.id.tip_nodata1) != null) {
							((TextView) findViewById(R.id.txt_nodata))
									.setText("对不起，暂无数据!");
							findViewById(R.id.tip_nodata1).setVisibility(View.VISIBLE);
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The base class is called after the shared list has been filled, whether or not parsing
		// succeeded.
		super.OnGetJson();
	}

	/**
	 * Draws each row from the shared list, reading title, content and timedesc directly rather
	 * than the pname, callword and address copies.
	 */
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

			// A fresh row is inflated on every call and convertView is not reused, so each row
			// starts with default visibility and colors and no divider styling carries over to
			// another row.
			convertView = null;
			ViewHolder holder = new ViewHolder();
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

			try {
				HashMap<String, Object> listmap = (HashMap<String, Object>) list
						.get(position);

				// 图片链接存在关键字img中
				final Object imgpath = listmap.get("img");

				// 图片标题存在关键字title中，用于显示
				final String pname = listmap.get("title") == null ? "" : listmap
						.get("title").toString();

				// 图片内容存在关键字content中，用于显示
				final String callword = listmap.get("content") == null ? ""
						: listmap.get("content").toString();
				// 活动时间存在关键字timedesc中，用于显示
				final String time = listmap.get("timedesc") == null ? ""
						: listmap.get("timedesc").toString();
				// Rows without a type key count as normal activities; only the divider map carries
				// type=false.
				final boolean type = listmap.get("type") == null ? true
						: (Boolean) listmap.get("type");
				String img = (String) imgpath;
				// Pictures show only when the isshowadpic preference is "1", which is also the
				// value used when it is unset.
				if (preferences.getString("isshowadpic", "1").equals("1")) {
					holder.imageViewLeft.setVisibility(View.VISIBLE);
					// A null img leaves the image view untouched; the placeholder is set only when
					// a path exists and the view has no background.
					if (img != null && holder.imageViewLeft.getBackground() == null) {

						holder.imageViewLeft.setImageResource(R.drawable.nopic);
						// A path ending in "/" keeps the placeholder. An empty path does too,
						// since lastIndexOf gives -1, which equals length minus 1. Paths starting
						// with "http:" or "https:" download as given. Any other path is appended
						// to the small-image base URL.
						if (img.lastIndexOf("/") == img.length() - 1) {
							holder.imageViewLeft.setImageResource(R.drawable.nopic);
						} else if (img.indexOf("http:") == 0 || img.indexOf("https:") == 0) {
							String paths = imgpath.toString();
							imageSDownloader.downloadAsync(paths,
									holder.imageViewLeft, null);
						} else {

							// Relative names are fetched from the small-image host, so "a.jpg"
							// becomes that base URL followed by a.jpg.
							imageSDownloader.downloadAsync(
									"http://img1.imagehost.example/poi/small/" + img,
									holder.imageViewLeft);
						}

					}
				} else {
					holder.imageViewLeft.setVisibility(View.GONE);

				}
				holder.poiname.setText(pname);
				holder.callword.setText(callword);
				holder.address.setText(time);
				// The divider row hides the image, callword and address, wraps the title to its
				// content and shows the past-activities label on the beiji background; the
				// impression color set first is replaced by gray.
				if (type != true) {

					flag = position;

					RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					convertView.setBackgroundResource(R.color.beiji);
					holder.imageViewLeft.setVisibility(View.GONE);
					holder.poiname.setTextColor(getResources().getColor(
							R.color.impression));
					holder.poiname.setLayoutParams(ll);
					holder.poiname.setText("往期活动");
					holder.poiname.setTextColor(getResources().getColor(
							R.color.gray));
					holder.callword.setVisibility(View.GONE);
					holder.address.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				// A failed lookup or cast is printed and the row is still returned with whatever
				// was set before it.
				e.printStackTrace();
			}
			ViewOptimizeUtil.optimizeView(convertView);
			return convertView;
		}
	}

	private class ViewHolder {
		ImageView imageViewLeft;
		TextView poiname;
		TextView address;
		TextView callword;
	}

	public class ListAdapter1 extends SimpleAdapter {

		Context context;

		public ListAdapter1(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);

			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			convertView = super.getView(position, convertView, parent);

			try {
				convertView.setBackgroundResource(R.color.white);
				ImageView ll = (ImageView) convertView
						.findViewById(R.id.leftimg);

				// 图片链接存在关键字img中
				Object imgpath = ((Map<String, ?>) list.get(position))
						.get("img");
				if (preferences.getString("isshowadpic", "1").equals("1")) {
					ll.setVisibility(View.VISIBLE);
					if (imgpath != null && ((String) imgpath).length() > 0
							&& !"null".equals((String) imgpath)) {
						// 以"http:"或"https:"开头则直接下载，否则拼接默认图片地址
						if (((String) imgpath).indexOf("http:") == 0 || ((String) imgpath).indexOf("https:") == 0) {
							imageSDownloader.downloadAsync((String) imgpath,
									ll, null);
						} else {
							imageSDownloader
									.downloadAsync(
											"http://img1.imagehost.example/poi/small/"
													+ imgpath, ll, null);
						}
					}
				} else {
					ll.setVisibility(View.GONE);
				}

				Object forsummary = ((Map<String, ?>) list.get(position))
						.get("callword");
				if (forsummary == null || forsummary.toString().length() == 0) {

					View v = convertView.findViewById(R.id.summary);
					v.setVisibility(View.GONE);
				}

				HashMap<String, Object> listmap = (HashMap<String, Object>) list
						.get(position);

				if (listmap.get("type") == null ? false
						: !(Boolean) listmap.get("type")) {

					flag = position;

					RelativeLayout.LayoutParams ll1 = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);

					convertView.setBackgroundResource(R.color.beiji);
					ll.setVisibility(View.GONE);
					((TextView) convertView.findViewById(R.id.title))
							.setTextColor(getResources().getColor(
									R.color.impression));
					((TextView) convertView.findViewById(R.id.title))
							.setLayoutParams(ll1);
					((TextView) convertView.findViewById(R.id.title))
							.setText("往期活动");
					((TextView) convertView.findViewById(R.id.title))
							.setTextColor(getResources().getColor(
									R.color.gray));
					convertView.findViewById(R.id.summary).setVisibility(
							View.GONE);
					convertView.findViewById(R.id.datedesc).setVisibility(
							View.GONE);
				}
			} catch (Exception e) {
			}
			ViewOptimizeUtil.optimizeView(convertView);
			return convertView;
		}

	}
}
