/*
 * Fourth bus-line tab: it lists the user's saved line collection and runs keyword searches for
 * lines against the service. On every resume, refreshLineCollection loads all LineCollection rows
 * into coll_list and shows them in mList1. The search button sends the trimmed text to
 * getSearchLine and saves it to the search history; the response is handled in OnGetJson, which
 * fills mData and switches the screen to mList2. needInnerBack records which list is showing, so
 * back from the results returns to the collection and back from the collection finishes the
 * activity.
 */
package com.taldario.ddlife.activity.line;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.activity.line.bean.LineCollection;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.service.DBService;
import com.taldario.ddlife.service.DDService;
import com.taldario.ddlife.util.ViewOptimizeUtil;
import com.taldario.framework.db.CURDHelper;
import com.taldario.framework.image.ImageDownloader;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.UrlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class NewBusLineSearchActivityFour extends BusLineSearchBaseActivity {
	// Static handle to the live activity, set in onCreate and cleared in onDestroy; getInstance
	// returns null when no instance is alive.
	private static NewBusLineSearchActivityFour instance;
	
	private ImageDownloader mImageSDownloader;
	private ListView mList1, mList2;
	private SimpleAdapter mAdapter;
	private ArrayList mData;

	private View linear_head_title;
	private EditText mEditText;
	protected String mSearchStr;
	View no_coll_rl;
	// True while search results in mList2 are shown instead of the collection; onKeyBack uses it
	// to choose between returning to the collection and finishing.
	private boolean needInnerBack = false;
	private String TAG = "NewBusLineSearchActivityFour";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		selectTab = 4;
		setContentView(R.layout.newbuslinesearchpage4);
		
		initTabBar();
		DdUtil.initOnlyTitle(this, "线路大全");
		
		// Created before any search can run, because OnGetJson clears and refills this list.
		mData = new ArrayList();
		initCommonCtrler();
	}
	
	private void initCommonCtrler(){
		no_coll_rl = findViewById(R.id.no_coll_rl);
		linear_head_title = findViewById(R.id.linear_head_title);

		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mList1 = (ListView) findViewById(R.id.busline_search_list1);
		mList2 = (ListView) findViewById(R.id.busline_search_list2);
		mEditText = (EditText)findViewById(R.id.edit_head_search);
		// City id "21" is the only case whose hint also mentions metro lines; every other city
		// gets the bus-only hint.
		if("21".equals(DdUtil.getCurrentCityId(mthis))){
			mEditText.setHint("公交线、地铁线");
		}else{
			mEditText.setHint("公交线");
		}

		// The "search" extra comes from the history screen and only prefills the field without
		// starting a search. When the extra is absent, getStringExtra returns null, the length
		// call throws, and the empty catch leaves the field blank.
		try {
			String search;
			search = getIntent().getStringExtra("search");
			if (search.length() > 0) {
				mEditText.setText(search);
			}
		} catch (Exception e) {
		}

		Button butSearch = (Button) findViewById(R.id.but_head_search);
		butSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSearchStr = mEditText.getText().toString().trim();
				// Input that is empty after trimming shows a tip and sends no request.
				if ("".equals(mSearchStr)) {
					DdUtil.showTip(mthis, "请输入线路名");
				} else {
					// The response is handled in OnGetJson, but the term is saved to history right
					// here, whatever the search returns.
					getSearchLine(mSearchStr);
					if(mSearchStr == null)
						mSearchStr = "01".toString().trim();
					
					try {
						DBService ds = DBService.getInstance(mthis);
						// The term is first passed to delsiglebusline and then stored under
						// "bus_line", the key the history screen reads. Storage errors are
						// swallowed, so the keyboard is still hidden.
						ds.delsiglebusline(mSearchStr.toString().trim());
						ds.setBuseLineHistory("bus_line", mSearchStr.toString().trim());
					} catch (Exception e) {
					}		

					imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
				}
			}
		});
	}
	
	public static NewBusLineSearchActivityFour getInstance() {
		return instance;
	}
	@Override
	protected void onDestroy() {
		instance = null;
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on each resume picks up collection changes made on other screens. It also
		// resets the view to the collection, so any search results that were showing are dropped.
		refreshLineCollection();
	}

	ArrayList coll_list;

	private void refreshLineCollection() {
		try {
			CURDHelper helper = new CURDHelper<LineCollection>(this);
			// coll_list is shared by the row click listener and ListAdapter.getView, both of which
			// index into it.
			coll_list = (ArrayList) helper.queryForAll(LineCollection.class);

			needInnerBack = false;
			mList2.setVisibility(View.GONE);
			linear_head_title.setVisibility(View.GONE);
			mList1.setVisibility(View.VISIBLE);
			ListAdapter adapter = new ListAdapter(this,
					coll_list, R.layout.busline_metro_item,
					new String[] { "lineName" },
					new int[] { R.id.busline_metro_item_tv1});
					mList1.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					mList1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// One is subtracted from the list position before indexing coll_list;
							// for example, a tap at position 1 opens coll_list entry 0.
							LineCollection tmp = (LineCollection)coll_list.get(position-1);

							Intent intent = new Intent(mthis,
									BusLineDetailActivity.class);
							intent.putExtra("searchStr", tmp.getLineName().toString().trim());
							startActivity(intent);
						}
					});
					// An empty collection shows the no_coll_rl placeholder instead of rows.
					if (coll_list.size() == 0){
						no_coll_rl.setVisibility(View.VISIBLE);
					}
					else{
						no_coll_rl.setVisibility(View.GONE);
					}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	 private void getSearchLine(String keyname) {
	 StringBuffer url = new StringBuffer();
	 url.append(UrlUtil.getServiceUrl(mthis, R.string.search_line_list));
	 // Uri.encode percent-encodes the keyword, so spaces and non-ASCII line names survive in the
	 // query string. The current city id is sent as g_mapid.
	 url.append("?keyname=" + Uri.encode(keyname));
	 url.append("&g_mapid=" + DdUtil.getCurrentCityId(mthis));
	 Log.w("查询路线", url.toString());
	 getJson(url.toString(), true);
	 }

	@Override
	public void OnGetJson() {
		 try {
	 // json holds the response fetched by getJson. It is parsed into a result whose list holds one
	 // HashMap per matching line.
	 CommonBeanResult<HashMap> rs = DdUtil.fromJson(json,
	 new TypeReference<CommonBeanResult<HashMap>>() {
	 });
	 if(rs != null){
		 // Only a non-empty result replaces mData and switches to the result list; a null or empty
		 // result keeps the current view and shows a tip.
		 if(rs.getResultList().size() > 0){
			 mData.clear();
			 for (HashMap hashMap : rs.getResultList()) {
				 mData.add(hashMap);
			}
			 // The count in the title always equals mData.size(); for example, three matches put 3
			 // into the title text.
			 int lineCount = 0;
			lineCount += mData.size();
			 DDService.setTitle(mthis,  "关于线路" + mSearchStr + "相近的信息共有" + lineCount + "条");
			 
			// Each result map's "blname" value fills text1 and its "lineinfo" value fills text2 in
			// the row.
			mAdapter = new SimpleAdapter(this, mData,
			 R.layout.g_search_station_item,
			 new String[] { "blname", "lineinfo" }, new int[] {
			 R.id.text1, R.id.text2 });
			mList1.setVisibility(View.GONE);
			no_coll_rl.setVisibility(View.GONE);
			linear_head_title.setVisibility(View.VISIBLE);
			mList2.setVisibility(View.VISIBLE);
			mList2.setAdapter(mAdapter);
			needInnerBack = true;
			 mList2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			 @Override
			 public void onItemClick(AdapterView<?> parent, View view,
			 int position, long id) {
			
				// The line name is read back from the tapped row's text1, which SimpleAdapter
				// filled from "blname", rather than being looked up in mData.
				TextView text1 = ((TextView)view.findViewById(R.id.text1));  
				Intent intent = new Intent(mthis,
						 BusLineDetailActivity.class);
				 intent.putExtra("searchStr", text1.getText());
				 startActivity(intent);
			 }
			 });
			
			
		 }
		 else{
			 DdUtil.showTip(mthis, "没有查询到相关线路");
		 }
		 }
		 else{
			 DdUtil.showTip(mthis, "没有查询到相关线路");
		 }
		 // The base handler runs only when parsing completes without an exception; a throw skips
		 // it.
		 super.OnGetJson();
		
		 } catch (Exception e) {
		 e.printStackTrace();
		 }
	}

	@Override
	public void OnGetJsonError() {
		DdUtil.showTip(mthis, "对不起,网络连接失败,请稍后重试!");
		super.OnGetJsonError();
	}

	@Override
	public void onKeyBack() {
		super.onKeyBack();

		// The base onKeyBack runs first in both branches. From the results, the collection is
		// reloaded and shown; from the collection, the activity finishes.
		if (needInnerBack) {
			mList1.setVisibility(View.VISIBLE);
			mList2.setVisibility(View.GONE);
			linear_head_title.setVisibility(View.GONE);
			refreshLineCollection();
			needInnerBack = false;
		} else {
			Log.w(TAG, "finish!");
			 finish();
		}

	}

	// The row count comes from the list given to the constructor, while getView reads the
	// activity's coll_list. In refreshLineCollection both are the same list.
	public class ListAdapter extends SimpleAdapter {
		private LayoutInflater mInflater; // 从XML文件中取出布局来实例化
		Context context;
		List<? extends Map<String, ?>> data;

		public ListAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.context = context;
			this.data = data;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A holder is created only when a new row is inflated and is stored with setTag.
			// Recycled rows get their views back from the tag without calling findViewById again.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.busline_metro_item,null);
					holder = new ViewHolder();
					holder.text1 = (TextView) convertView.findViewById(R.id.busline_metro_item_tv1);
					holder.img = (ImageView) convertView.findViewById(R.id.busline_metro_ico);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			LineCollection itemData = (LineCollection)coll_list.get(position);
			if (itemData.getLineName() != null) {
				holder.text1.setText(itemData.getLineName().toString().trim());
			}
			// The metro icon is hidden on every row, whatever the line.
			holder.img.setVisibility(View.GONE);
			convertView.setTag(holder);
			ViewOptimizeUtil.optimizeView(convertView);
			return convertView;
		}

		private class ViewHolder {
			TextView text1;
			ImageView img;
		}
	}

}
