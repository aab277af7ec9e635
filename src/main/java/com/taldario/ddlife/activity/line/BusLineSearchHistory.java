/*
 * Shows the saved bus-line search history as a list and sends the user back to the search screen
 * with a picked entry. onCreate loads the strings stored under "bus_line" from DBService into
 * historyData, which the inner adapter reads directly for its count, items and row text. Tapping a
 * row starts BusLineSearchActivity with that string as the "search" extra and closes this screen.
 * The footer, added only when history exists, deletes every stored entry and also closes the
 * screen.
 */
package com.taldario.ddlife.activity.line;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.service.DBService;
import com.taldario.framework.activity.TaldarioActivity;
import com.taldario.framework.util.DdUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Map;

public class BusLineSearchHistory extends TaldarioActivity {
	private int tranType = 0;
	private ListView listView;
	private View footer;
	private View footerNoData;
	private ListAdapter mAdapter;
	private ArrayList<Map<String, String>> mArrayList = new ArrayList<Map<String, String>>();
	
	/**
	 * Backing list for the adapter; onCreate replaces it with the database result, and it stays
	 * empty if that load throws.
	 */
	private ArrayList<String> historyData = new ArrayList<String>();
	private ArrayList<String> tempHisData = new ArrayList<String>();
	private String contentline, realUrl = "";
	private int transtype;
	private String cur_city_id = "21";
	private String tempData= "";
	private int position1 = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.busline_history_search);
		getIntent().getStringExtra("flag");
		transtype =  getIntent().getIntExtra("tranType", 1);
		getIntent().getStringExtra("city_no");
		cur_city_id = DdUtil.getCurrentCityId(mthis);
			listView = (ListView) findViewById(R.id.list);
			listView.setVisibility(View.VISIBLE);
			try {
				DBService ds = DBService.getInstance(mthis);
				historyData =  ds.getBusLineHistory("bus_line");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			footer = LayoutInflater.from(mthis).inflate(
					R.layout.busline_search_history_footer, null);
			footerNoData = LayoutInflater.from(mthis).inflate(
					R.layout.busline_search_no_data, null);
			// The footer is chosen once, from the history size at creation. With entries the
			// clickable clear footer is added; otherwise the no-data footer is added as not
			// selectable, so taps on it do nothing.
			if (historyData.size()>0)
				listView.addFooterView(footer);
			else
				listView.addFooterView(footerNoData, null, false);
			// The adapter holds no copy of the data and reads historyData each time, so the list
			// shows whatever that list holds when it is drawn.
			ListAdapter adapter = new ListAdapter();
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			listView.invalidate();
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int position, long id) {
					Intent intent;
				
						intent = new Intent(mthis,
								BusLineSearchActivity.class);

					
					// The list position indexes historyData directly, because no header view is
					// added: position 0 is the first history entry.
					intent.putExtra("search", historyData.get(position));

					position1 =position;
					startActivity(intent);
					// Finishing here takes the history screen off the back stack, so pressing back
					// in the search screen does not return to it.
					mthis.finish();
				}
			});
			// 清空历史记录的监听事件
			footer.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if (historyData.size()>=0){
						historyData.clear();
						listView.setVisibility(View.GONE);
						// Deletes the stored entries under "bus_line", the same key onCreate read
						// from, so the next visit shows the no-data footer.
						DBService ds = DBService.getInstance(mthis);
						ds.delAllbuslineHistory("bus_line");
						DdUtil.showTip(mthis, "清除历史成功");
						mthis.finish();
					}
				}
			});
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Reports the page to Umeng analytics under the name "ddlife" and records the session
		// resume.
		MobclickAgent.onPageStart("ddlife"); // 统计页面
		MobclickAgent.onResume(this);
	}

		/**
		 * Renders each history string as one row, reading the activity's historyData on every
		 * call.
		 */
		private class ListAdapter extends BaseAdapter {

			public int getCount() {
				return historyData.size();
			}

			public Object getItem(int position) {
				return historyData.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			/**
			 * A new row layout is inflated on every call and convertView is ignored, so rows are
			 * never recycled.
			 */
			public View getView(int position, View convertView, ViewGroup parent) {
					convertView = LayoutInflater.from(BusLineSearchHistory.this).inflate(
							R.layout.busline_history_detail, null);
					TextView txtlinename = (TextView)convertView.findViewById(R.id.bushistory_detail_tv);
					txtlinename.setText(historyData.get(position));
				return convertView;
			}
		}
	
}
