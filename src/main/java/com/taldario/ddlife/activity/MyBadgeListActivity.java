/*
 * Shows a user's badges in a pull-to-refresh list, three badges per row, and opens a detail screen
 * when one is tapped. onCreate builds the request URL from the intent's userid and badgetype
 * extras, falling back to the signed-in user id, and installs ListAdapter over the inherited list.
 * OnGetJson parses the server reply, folds each run of three badges into one row map whose keys
 * end in 1, 2 or 3, and appends those rows to the list. getView reads the suffixed keys back: an
 * owned badge shows its image and opens MyBadgeUseActivty, an unowned one shows a lock image and
 * opens MyBadgeLockActivty.
 */
package com.taldario.ddlife.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.framework.activity.PullToRefreshListView;
import com.taldario.framework.image.ImageDownloader;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.PageingListViewActivity;
import com.taldario.framework.util.UrlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

/**
 * my badge list
 */
public class MyBadgeListActivity extends PageingListViewActivity implements
		View.OnClickListener {

	/**
	 * Adapter whose getView fills every row by hand from the slot-suffixed keys OnGetJson writes,
	 * instead of relying on SimpleAdapter's from/to binding.
	 */
	public class ListAdapter extends SimpleAdapter {
		private Context context;
		private LayoutInflater mInflater;

		public ListAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.context = context;
			this.mInflater = LayoutInflater.from(context);

		}

		/**
		 * Binds one row holding up to three badge slots. A slot is shown only when its img key is
		 * non-null; otherwise it is made invisible but keeps its space, so a short last row keeps
		 * the other slots aligned. Click listeners are set again on every bind, so a recycled row
		 * takes the current badge's target.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reads the activity's list rather than the adapter's own data; they are the same list
			// because onCreate passes list to the constructor.
			final HashMap<String, String> itemData = (HashMap) list
					.get(position);
			ViewHolder holder = null;

			// A fresh row inflates the layout and looks up all nine views once; the holder is
			// stored as the tag at the end of getView so recycled rows skip these lookups.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.mybadge_list_item,
						null);

				holder = new ViewHolder();

				holder.img1 = (ImageView) convertView.findViewById(R.id.img1);
				holder.img2 = (ImageView) convertView.findViewById(R.id.img2);
				holder.img3 = (ImageView) convertView.findViewById(R.id.img3);

				holder.tv1 = (TextView) convertView.findViewById(R.id.name1);
				holder.tv2 = (TextView) convertView.findViewById(R.id.name2);
				holder.tv3 = (TextView) convertView.findViewById(R.id.name3);

				holder.rl1 = (RelativeLayout) convertView.findViewById(R.id.rl1);
				holder.rl2 = (RelativeLayout) convertView.findViewById(R.id.rl2);
				holder.rl3 = (RelativeLayout) convertView.findViewById(R.id.rl3);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Slot 1 is filled from name1, img1, hasowned1 and related keys, which hold the badge
			// at index i of the server list.
			if (itemData.get("img1") != null) {
				String name = itemData.get("name1").toString();

				holder.tv1.setText(name);

				// Only the exact string "y" counts as owned; any other value shows the locked
				// state.
				if ("y".equals(itemData.get("hasowned1").toString())) {
					holder.rl1.setVisibility(View.VISIBLE);

					String imgpath1 = itemData.get("img1").toString().trim();
					// The image loads asynchronously into the possibly recycled ImageView, using
					// the cache directory chosen in onCreate.
					imageSDownloader.downloadAsync(imgpath1, holder.img1);

					holder.rl1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Owned badges open the use screen with name, content, image URL,
							// badge id and remaining use count, plus the user id this list was
							// loaded for.
							Intent it = new Intent(mthis,
									MyBadgeUseActivty.class);
							it.putExtra("name", itemData.get("name1")
									.toString());
							it.putExtra("content", itemData.get("content1")
									.toString());
							it.putExtra("imgurl", itemData.get("img1")
									.toString());
							it.putExtra("badgeid", itemData.get("badgeid1")
									.toString());
							it.putExtra("usecount", itemData.get("usecount1")
									.toString());
							it.putExtra("userid", userid);

							mthis.startActivity(it);

						}
					});
				} else {
					// Locked slots show the lock drawable instead of the badge image, and no
					// download is started for them.
					holder.img1.setImageResource(R.drawable.badge_lock);
					holder.rl1.setVisibility(View.VISIBLE);

					holder.rl1.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The locked screen gets no image or use count, only name, content,
							// user id and badge id, and fetches its details itself.
							Intent it = new Intent(mthis,
									MyBadgeLockActivty.class);
							it.putExtra("name", itemData.get("name1")
									.toString());
							it.putExtra("content", itemData.get("content1")
									.toString());
							it.putExtra("userid", userid);
							it.putExtra("badgeid", itemData.get("badgeid1")
									.toString());
							mthis.startActivity(it);
						}
					});
				}
			} else {
				// For example, with 7 badges the third row holds only badge 7, so slots 2 and 3
				// become invisible.
				holder.rl1.setVisibility(View.INVISIBLE);

			}

			// Slot 2 repeats the slot 1 logic with the 2-suffixed keys, which hold the badge at i
			// + 1.
			if (itemData.get("img2") != null) {
				String name = itemData.get("name2").toString();

				holder.tv2.setText(name);

				if ("y".equals(itemData.get("hasowned2"))) {
					holder.rl2.setVisibility(View.VISIBLE);

					String imgpath2 = itemData.get("img2").toString().trim();
					imageSDownloader.downloadAsync(imgpath2, holder.img2);

					holder.rl2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							Intent it = new Intent(mthis,
									MyBadgeUseActivty.class);

							it.putExtra("name", itemData.get("name2")
									.toString());
							it.putExtra("content", itemData.get("content2")
									.toString());
							it.putExtra("imgurl", itemData.get("img2")
									.toString());
							it.putExtra("badgeid", itemData.get("badgeid2")
									.toString());
							it.putExtra("usecount", itemData.get("usecount2")
									.toString());
							it.putExtra("userid", userid);
							mthis.startActivity(it);

						}
					});
				} else {
					holder.img2.setImageResource(R.drawable.badge_lock);
					holder.rl2.setVisibility(View.VISIBLE);

					holder.rl2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent it = new Intent(mthis,
									MyBadgeLockActivty.class);

							it.putExtra("name", itemData.get("name2")
									.toString());
							it.putExtra("content", itemData.get("content2")
									.toString());
							it.putExtra("userid", userid);
							it.putExtra("badgeid", itemData.get("badgeid2")
									.toString());
							mthis.startActivity(it);
						}
					});
				}
			} else {
				holder.rl2.setVisibility(View.INVISIBLE);

			}

			// Slot 3 repeats the slot 1 logic with the 3-suffixed keys, which hold the badge at i
			// + 2.
			if (itemData.get("img3") != null) {
				String name = itemData.get("name3").toString();

				holder.tv3.setText(name);

				if ("y".equals(itemData.get("hasowned3"))) {
					holder.rl3.setVisibility(View.VISIBLE);

					String imgpath3 = itemData.get("img3").toString().trim();
					imageSDownloader.downloadAsync(imgpath3, holder.img3);

					holder.rl3.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent it = new Intent(mthis,
									MyBadgeUseActivty.class);

							it.putExtra("name", itemData.get("name3")
									.toString());
							it.putExtra("content", itemData.get("content3")
									.toString());
							it.putExtra("imgurl", itemData.get("img3")
									.toString());
							it.putExtra("badgeid", itemData.get("badgeid3")
									.toString());
							it.putExtra("usecount", itemData.get("usecount3")
									.toString());
							it.putExtra("userid", userid);
							mthis.startActivity(it);
						}
					});
				} else {

					holder.img3.setImageResource(R.drawable.badge_lock);
					holder.rl3.setVisibility(View.VISIBLE);

					holder.rl3.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent it = new Intent(mthis,
									MyBadgeLockActivty.class);

							it.putExtra("name", itemData.get("name3")
									.toString());
							it.putExtra("content", itemData.get("content3")
									.toString());
							it.putExtra("userid", userid);
							it.putExtra("badgeid", itemData.get("badgeid3")
									.toString());
							mthis.startActivity(it);
						}
					});
				}
			} else {
				holder.rl3.setVisibility(View.INVISIBLE);

			}
			convertView.setTag(holder);
			return convertView;

		}

		/**
		 * Caches one row's image, name and container views, one of each per slot.
		 */
		private class ViewHolder {
			ImageView img1;
			ImageView img2;
			ImageView img3;

			TextView tv1;
			TextView tv2;
			TextView tv3;

			RelativeLayout rl1;
			RelativeLayout rl2;
			RelativeLayout rl3;

		}
	}

	/**
	 * Downloader shared by all rows; created in onCreate before the adapter exists.
	 */
	private ImageDownloader imageSDownloader;
	/**
	 * User whose badges are listed; passed on to both detail screens.
	 */
	private String userid;

	/**
	 * The layout, list view, request URL, title and image downloader are all set before the
	 * superclass onCreate runs, and the adapter is created only after it.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.mybadge_list);
		Intent it = getIntent();
		String badgetype = it.getStringExtra("badgetype");
		this.userid = it.getStringExtra("userid");
		String tit = it.getStringExtra("tit");

		// A missing or empty userid extra means the signed-in user's own badges, read through
		// DdUtil.getUserId.
		if (userid == null || userid.length() == 0) {
			userid = DdUtil.getUserId(mthis);
		}
		listView = (PullToRefreshListView) findViewById(R.id.mybadge_list_lv);
		// The query carries the resolved user id and the badgetype extra as badgeclasstype.
		this.url = UrlUtil.getServiceUrl(mthis, R.string.my_badge_list)
				+ "?userid=" + userid + "&badgeclasstype=" + badgetype;

		TextView tittext = (TextView) findViewById(R.id.top_title);
		tittext.setText(tit);
		imageSDownloader = DdUtil.getImageDownloader(mthis,
				"/taldario/cache/userhead/images/");

		super.onCreate(savedInstanceState);
		// The from/to arrays only satisfy the constructor; getView binds every field itself.
		adapter = new ListAdapter(this, list, R.layout.mybadge_list_item,
				new String[] { "name1", "name2", "name3" }, new int[] {
						R.id.name1, R.id.name2, R.id.name3 });

	}

	@Override
	public void OnGetJson() {
		// Parses the raw reply held in json into a result whose list items are plain maps keyed by
		// server field names.
		this.rs = DdUtil.fromJson(this.json,
				new TypeReference<CommonBeanResult<Map>>() {
				});

		// A null parse result adds no rows, but the superclass handler below is still called.
		if (rs != null) {
			ArrayList<Map> rslist = (ArrayList<Map>) rs.getResultList();
			// three badges per list row
			for (int i = 0; i < rslist.size(); i += 3) {
				// Each pass builds one row map. For 5 badges, i takes 0 and 3: the first row gets
				// badges 0 to 2, the second gets badges 3 and 4 in slots 1 and 2, with no slot 3
				// keys.
				Map<String, Object> map = null;
				if (rslist.size() > i) {
					map = new HashMap<String, Object>();
					// Server field names are renamed here with a slot suffix; getView reads
					// exactly these keys, so a rename on one side must be matched on the other.
					map.put("name1", rslist.get(i).get("badgename"));
					map.put("img1", rslist.get(i).get("badgeimage"));
					map.put("hasowned1", rslist.get(i).get("hasowned"));
					map.put("badgecanuse1", rslist.get(i).get("badgecanuse"));
					map.put("content1", rslist.get(i).get("badgecontent"));
					map.put("badgeid1", rslist.get(i).get("badgeid"));
					map.put("badgeid1", rslist.get(i).get("badgeid"));
					map.put("usecount1", rslist.get(i).get("badgerestusenum"));

				}

				// Slots 2 and 3 are filled only when the list reaches that far, so a partial last
				// row lacks their keys and getView hides those slots.
				if (rslist.size() > i + 1) {
					map.put("name2", rslist.get(i + 1).get("badgename"));
					map.put("img2", rslist.get(i + 1).get("badgeimage"));
					map.put("hasowned2", rslist.get(i + 1).get("hasowned"));
					map.put("badgecanuse2", rslist.get(i + 1).get("badgecanuse"));
					map.put("content2", rslist.get(i + 1).get("badgecontent"));
					map.put("badgeid2", rslist.get(i + 1).get("badgeid"));

					map.put("usecount2", rslist.get(i + 1).get("badgerestusenum"));
				}

				if (rslist.size() > i + 2) {
					map.put("name3", rslist.get(i + 2).get("badgename"));
					map.put("img3", rslist.get(i + 2).get("badgeimage"));
					map.put("hasowned3", rslist.get(i + 2).get("hasowned"));
					map.put("badgecanuse3", rslist.get(i + 2).get("badgecanuse"));
					map.put("content3", rslist.get(i + 2).get("badgecontent"));
					map.put("badgeid3", rslist.get(i + 2).get("badgeid"));

					map.put("usecount3", rslist.get(i + 2).get("badgerestusenum"));
				}
				if (map != null) {
					list.add(map);
				}

			}
		}
		// Runs after the rows are appended, whether or not parsing succeeded.
		super.OnGetJson();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {

		}
	}
}
