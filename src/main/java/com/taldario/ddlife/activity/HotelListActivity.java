/*
 * Shows a hotel's room types for the chosen check-in and check-out dates. onCreate reads the hotel
 * from the intent, fills both date fields with today and tomorrow, and runs getRoomList. A change
 * to either date runs getRoomList again. getRoomList checks the dates and then calls the inherited
 * getJson. OnGetJson parses the inherited json field into rooms and refreshes the list. The book
 * button passes the chosen room and both dates to ElongOrderActivity.
 */
package com.taldario.ddlife.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.framework.activity.TaldarioActivity;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.UrlUtil;
import com.widget.time.TimeWidgetGui;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.codehaus.jackson.type.TypeReference;

/**
 * 酒店房型列表：按入住、离店日期查询酒店的房型，点击预订进入填写订单
 */
public class HotelListActivity extends TaldarioActivity {

	String hotelName, hotelId, hotelAddress;
	TextView tvintime, tvouttime, tvtip;
	/**
	 * The same list object is given to RoomAdapter, so it is cleared and refilled in place and
	 * never replaced.
	 */
	ArrayList<HashMap<String, Object>> rooms = new ArrayList<HashMap<String, Object>>();
	RoomAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotellist);
		Intent it = getIntent();
		hotelName = it.getStringExtra("hotelName");
		hotelId = it.getStringExtra("hotelId");
		hotelAddress = it.getStringExtra("hotelAddress");
		DdUtil.setTitle(mthis, hotelName, null);
		tvintime = (TextView) findViewById(R.id.tvintime);
		tvouttime = (TextView) findViewById(R.id.tvouttime);
		tvtip = (TextView) findViewById(R.id.tvtip);
		// 默认今天入住，明天离店；改了日期就重新查询
		DatePickerDialog.OnDateSetListener reload = new DatePickerDialog.OnDateSetListener() {
			// The picked values are ignored; getRoomList reads both dates back from the text
			// views.
			public void onDateSet(DatePicker view, int year, int month, int day) {
				getRoomList();
			}
		};
		new TimeWidgetGui(tvintime, this, DdUtil.getDateFormat(new Date()), "请选择入住日期").initTimeWidgetGui(reload);
		// 24*60*60*1000 is 86,400,000 ms, one day, which fits in an int before it is added to the
		// long time.
		new TimeWidgetGui(tvouttime, this, DdUtil.getDateFormat(new Date().getTime() + 24 * 60 * 60 * 1000), "请选择离店日期")
				.initTimeWidgetGui(reload);
		adapter = new RoomAdapter(this);
		((ListView) findViewById(R.id.list)).setAdapter(adapter);
		getRoomList();
	}

	private void getRoomList() {
		String in = tvintime.getText().toString();
		String out = tvouttime.getText().toString();
		// yyyy-MM-dd 按字符串比较即按日期比较
		if (out.compareTo(in) <= 0) {
			// Clearing the rooms keeps stale results from showing for an invalid date pair.
			rooms.clear();
			adapter.notifyDataSetChanged();
			DdUtil.showTip(mthis, "离店日期须晚于入住日期");
			return;
		}
		// The tip is hidden before each query and shown again only if the reply has no rooms.
		tvtip.setVisibility(View.GONE);
		getJson(UrlUtil.getServiceUrl(mthis, R.string.get_hotelroomlist) + "?hotelId=" + hotelId + "&arrivedate=" + in
				+ "&leavndate=" + out, true);
	}

	@Override
	public void OnGetJson() {
		rs = DdUtil.fromJson(json, new TypeReference<CommonBeanResult<HashMap>>() {
		});
		rooms.clear();
		// A failed parse or a missing resultList leaves rooms empty, which shows the no-rooms tip.
		if (rs != null && rs.getResultList() != null) {
			rooms.addAll(rs.getResultList());
		}
		adapter.notifyDataSetChanged();
		if (rooms.size() == 0) {
			tvtip.setText("所选日期暂无可预订的房型");
			tvtip.setVisibility(View.VISIBLE);
		}
		super.OnGetJson();
	}

	class RoomAdapter extends SimpleAdapter {

		public RoomAdapter(Context context) {
			// SimpleAdapter binds RoomTypeName and BedType; the price and the button are set in
			// getView.
			super(context, rooms, R.layout.hotellist_item, new String[] { "RoomTypeName", "BedType" }, new int[] { R.id.roomname,
					R.id.bedtype });
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			((TextView) view.findViewById(R.id.roominfo)).setText("¥" + DdUtil.getNoNullString(rooms.get(position).get("price")));
			view.findViewById(R.id.btnok).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent it = new Intent(mthis, ElongOrderActivity.class);
					it.putExtra("hotelName", hotelName);
					it.putExtra("HotelAddress", hotelAddress);
					// The room is read when clicked, using the captured position in the current
					// list.
					it.putExtra("item", rooms.get(position));
					it.putExtra("tvintime", tvintime.getText().toString());
					it.putExtra("tvouttime", tvouttime.getText().toString());
					startActivity(it);
				}
			});
			return view;
		}
	}
}
