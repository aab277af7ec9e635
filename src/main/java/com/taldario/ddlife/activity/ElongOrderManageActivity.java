/*
 * Lists the current user's orders in a paged pull-to-refresh list. onCreate assigns listView and
 * the request URL, built from user id and city id, before calling super.onCreate. OnGetJson parses
 * each reply into the shared `list`, normalising the date, and ListAdapter binds hotel name, room
 * type, date and order number to each row. Tapping a row marks it read, which hides its marker,
 * and opens the order details by order number.
 */
package com.taldario.ddlife.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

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

public class ElongOrderManageActivity extends PageingListViewActivity implements View.OnClickListener {

	ImageDownloader imageSDownloader;

	private boolean isloadAll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setCache_period(0);
		setContentView(R.layout.elongordermanage_list);
		listView = (PullToRefreshListView) findViewById(R.id.list1);
		getIntent().getStringExtra("json");
		DdUtil.setTitle(mthis,  "订单管理",null);
		url = UrlUtil.getServiceUrl(mthis, R.string.getorderslist) + "?userid=" + DdUtil.getUserId(mthis) + "&g_mapid=" + DdUtil.getCurrentCityId(mthis);

		super.onCreate(savedInstanceState);
		adapter = new ListAdapter(this, list, R.layout.elongordermanage_list_item, new String[] { "hotelname", "roomtype", "cdate", "ordersnumber" }, new int[] { R.id.title,
				R.id.summary, R.id.datedesc, R.id.txt_ordernum });

		imageSDownloader = DdUtil.getImageDownloader(mthis, "/taldario/cache/ddsignuppoilist/images/");
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {

					((ImageView) view.findViewById(R.id.leftimg)).setVisibility(View.INVISIBLE);
					((HashMap) list.get(position - 1)).put("isread", 1);
					Map<String, Object> map = (Map<String, Object>) list.get(position - 1);

					Intent it = new Intent(mthis, ElongOrderConfirmActivity.class);
					// Opening ElongOrderConfirmActivity with "orderno" makes it load and show this
					// order in detail mode.
					it.putExtra("orderno", map.get("ordersnumber").toString());
					startActivityForResult(it, 1);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	

	public void OnGetJson() {
		rs = DdUtil.fromJson(json, new TypeReference<CommonBeanResult<Map>>() {
		});
		if (rs != null) {
			ArrayList<Map> rslist = (ArrayList) rs.getResultList();
			// Rows are appended to the existing list, so each page adds to what is already shown;
			// a row that throws is skipped without stopping the others.
			if (rslist.size() > 0) {
				for (int i = 0; i < rslist.size(); i++) {
					try {
						HashMap<String, Object> map = (HashMap<String, Object>) rslist.get(i);
						// cdate without "-" is a raw timestamp and still needs formatting
						if (rslist.get(i).get("cdate").toString().indexOf("-") < 0)
							map.put("cdate", DdUtil.getDateFormat(rslist.get(i).get("cdate").toString()));
						list.add(map);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		super.OnGetJson();
	}

	public class ListAdapter extends SimpleAdapter {
		Context context;

		public ListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			// Even rows get the gray background and odd rows white, giving alternating stripes.
			if (position % 2 == 0)
				view.setBackgroundResource(R.color.gray_back);
			else
				view.setBackgroundResource(R.color.white);
			ImageView leftimg = (ImageView) view.findViewById(R.id.leftimg);
			// isread is compared through toString, so the Integer 1 set on click and a "1" from
			// the server both hide the unread marker.
			if ("1".equals(((Map) list.get(position)).get("isread").toString()))
				leftimg.setVisibility(View.INVISIBLE);
			else
				leftimg.setVisibility(View.VISIBLE);
			return view;
		}
	}

	public void onClick(View v) {
		v.getId();

	}

}
