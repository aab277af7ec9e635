/*
 * Lists coupons or discounts that arrive as JSON in the starting intent, chosen by the "type"
 * extra. onCreate parses the "cou" extra and takes "coupon_list" or "discount_list" from its info
 * map. It then either shows a no-data tip or binds the rows to ListAdapter_PoiList. A tap opens
 * that row's coupon or discount detail screen, passing on the "cityno" extra.
 */
package com.taldario.ddlife.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.framework.activity.TaldarioActivity;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.UrlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

public class CouponsListActivity extends TaldarioActivity {

	BaseAdapter adapter;

	ArrayList list;

	ListView listview;
	String type;
	String id;
	String cityno;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.couponslist);

		Intent it = getIntent();

		id = it.getStringExtra("id") == null ? "" : it.getStringExtra("id");

		// type must be present: the title and the list choice call equals on it, and the title
		// call runs outside the try block.
		type = it.getStringExtra("type");

		cityno = it.getStringExtra("cityno");

		DdUtil.setTitle(mthis, type.equals("coupon") ? "优惠券列表" : "折扣列表", null);
		super.onCreate(savedInstanceState);

		listview = (ListView) findViewById(R.id.newlist5);

		listview.setDivider(null);

		json = it.getStringExtra("cou");

		// Any parse or cast failure is printed and leaves the screen without an adapter.
		try {
			rs = DdUtil.fromJson(json, new TypeReference<CommonBeanResult<HashMap>>() {
			});

			if (null != rs && null != rs.getInfoMap()) {

				HashMap ret = (HashMap) rs.getInfoMap();

				// Any type other than "coupon" reads the discount list.
				if (type.equals("coupon")) {
					list = (ArrayList) ret.get("coupon_list");
				} else {
					list = (ArrayList) ret.get("discount_list");

				}

			}

			// A missing or empty list shows a tip, and no adapter or click handler is set.
			if (list == null || list.size() == 0) {
				DdUtil.showTip(mthis, "没有更多数据");
			}

			else {

				adapter = new ListAdapter_PoiList(this, list, R.layout.couponlist_item, new String[] { "title",
						"expDate", "startDate", "id" }, new int[] { R.id.tvUserName, R.id.tvUseTime,
						R.id.tvCouponDetail, R.id.tvGiftDetail });

				listview.setAdapter(adapter);

				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {

						// Position p maps to list entry p-1, so position 0 opens nothing.
						if (position >= 1) {
							HashMap<String, String> mapData = (HashMap<String, String>) list.get(position - 1);

							// Both discount and coupon rows open the tapped row's own id.
							if (!type.equals("coupon")) {
								String tempurl = UrlUtil.getServiceUrl(mthis, R.string.discnt_detail);
								tempurl += "?dis_id=" + mapData.get("id") + "&type=1" + "&g_mapid=" + cityno;
								Intent it = new Intent(CouponsListActivity.this, DisntDetailActivity.class);
								it.putExtra("url", tempurl);
								it.putExtra("id", mapData.get("id"));

								startActivity(it);

							} else {

								Object couponId = mapData.get("id");

								Intent it = new Intent(mthis, NewCouponDetailActvity.class);
								// Coupon rows always open with needBuy false and the intent's
								// cityno.
								it.putExtra("needBuy", false);
								it.putExtra("id", couponId.toString());
								it.putExtra("cityno", cityno);
								startActivity(it);

							}
						}

					}
				});
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public class ListAdapter_PoiList extends SimpleAdapter {
		Context context;

		public ListAdapter_PoiList(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
				int[] to) {
			super(context, data, resource, from, to);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mthis).inflate(R.layout.couponlist_item, null);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			int alternateColor = R.color.beiji;
			// Odd positions get the beiji colour and even ones white, giving alternating stripes.
			convertView.setBackgroundResource((position & 1) == 1 ? alternateColor : R.color.white);
			holder.tvStartTime = (TextView) convertView.findViewById(R.id.tvUserName);
			holder.tvEndTime = (TextView) convertView.findViewById(R.id.tvUseTime);
			holder.tvCouponDetail = (TextView) convertView.findViewById(R.id.tvCouponDetail);
			holder.tvGiftDetail = (TextView) convertView.findViewById(R.id.tvGiftDetail);
			convertView.setBackgroundResource((position & 1) == 1 ? alternateColor : R.color.white);
			HashMap<String, Object> listmap = (HashMap<String, Object>) list.get(position);

			// Missing dates become empty strings, so a row with only expDate "X" shows "至X".
			String start = listmap.get("startDate") == null ? "" : listmap.get("startDate").toString();
			String end = listmap.get("expDate") == null ? "" : listmap.get("expDate").toString();

			String usetime = start + "至" + end;

			holder.tvStartTime.setText(usetime);

			holder.tvEndTime.setText(usetime);

			holder.tvCouponDetail.setText(listmap.get("title").toString());

			// A row without an id shows "无".
			holder.tvGiftDetail.setText(listmap.get("id") == null ? "无" : listmap.get("id").toString());

			return convertView;
		}
	}

	class ViewHolder {
		public TextView tvStartTime;
		public TextView tvEndTime;
		public TextView tvCouponDetail;
		public TextView tvGiftDetail;

	}

}
