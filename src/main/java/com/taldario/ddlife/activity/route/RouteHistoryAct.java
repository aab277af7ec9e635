/*
 * Shows candidate start or end addresses for a route search and hands the chosen one back. Tab 1
 * lists addresses cached in preferences per city, then requests the server list; OnGetJson swaps
 * the cache for it and saves it, or falls back to the cache. Tab 2 lists unique start or end parts
 * of local route records, plus a footer row that deletes them. Screen changes go through mHandler
 * messages 1 to 4. A picked start or end row becomes a result intent that is also broadcast before
 * the activity finishes.
 */
package com.taldario.ddlife.activity.route;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.Preferences;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.service.DBService;
import com.taldario.ddlife.service.DDService;
import com.taldario.framework.activity.TaldarioActivity;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.UrlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

/**
 * <p>描述:			路线搜索历史</p>
 */

public class RouteHistoryAct extends TaldarioActivity{

	/*View*/
	private ListView listView;
	private TextView routeSearchTV;
	private MyHistoryAdapter mAdapter;
	private String whichPosition = "";	//哪个位置按钮，分为起点start和终点end
	/**
	 * Passed to DDService.getLineType to pick which kind of route records tab 2 reads and the
	 * footer click deletes.
	 */
	private int tranType = 0;
	private View footer,footerNoData;
	/*other*/
	private ArrayList<Map<String, String>> mArrayList = new ArrayList<Map<String,String>>();
	/**
	 * Backs MyHistoryAdapter, which reads it on every call. It can be replaced by tempHisData
	 * itself, after which both fields share one list.
	 */
	private ArrayList<String> historyData = new ArrayList<String>();//用来存放历史数据
	private ArrayList<String> tempHisData = new ArrayList<String>();//存放从本地缓存切分出的历史数据
	private String realUrl = "";
	/**
	 * Overwritten in onCreate; appended to the preference keys so each city keeps its own cache.
	 */
	private String cur_city_id="21";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.route_history);
		
		// Defaults to 2 when no tab extra is given; any value other than 1 or 2 skips loading and
		// leaves the list empty.
		int tab = getIntent().getIntExtra("tab", 2);
		cur_city_id = DdUtil.getCurrentCityId(mthis);
		listView = (ListView)findViewById(R.id.list);
		routeSearchTV = (TextView)findViewById(R.id.route_search_tv);
		tranType = getIntent().getIntExtra("tranType", 0);
		whichPosition = getIntent().getStringExtra("whichPosition");
		if(tab == 1){
			String tempData = "";
			if("start".equals(whichPosition)){
				int flag = 0;
				String baseUrl = UrlUtil.getServiceUrl(mthis, R.string.route_search_store);
				// The flag query value is 0 for start and 1 for end, and each side has its own
				// preference key per city.
				this.realUrl = baseUrl + "?city_no=" + DdUtil.getCurrentCityId(mthis) +"&flag="+flag+"&j";
				tempData = DdUtil.readPreferences(mthis, "route_history_hot_start"+cur_city_id, "");
			}else if("end".equals(whichPosition)){
				int flag = 1;
				String baseUrl = UrlUtil.getServiceUrl(mthis, R.string.route_search_store);
				this.realUrl = baseUrl + "?city_no=" + DdUtil.getCurrentCityId(mthis) +"&flag="+flag+"&j";
				tempData = DdUtil.readPreferences(mthis, "route_history_hot_end"+cur_city_id, "");
			}
			if(tempData.length() > 0){
				// The cache holds a list's toString form: the brackets are cut, the rest is split
				// on commas, and the space after each comma is dropped, so "[A, B]" gives "A" and
				// "B".
				String[] realStrs = tempData.substring(1, tempData.length()-1).split(",");
				for(int i=0;i<realStrs.length;i++){
					if(i == 0){
						tempHisData.add(realStrs[i]);
					}else {
						tempHisData.add(realStrs[i].substring(1));
					}
				}
			}else {
				listView.setVisibility(View.GONE);
				routeSearchTV.setVisibility(View.VISIBLE);
			}
			
			// Called whether or not a cache was found; the response is read from the json field in
			// OnGetJson.
			getJson(realUrl,false);
		}else if(tab == 2){
			
			// In tab 2 whichPosition is used directly, so the caller must supply it.
			if(whichPosition.equals("start")){
				mArrayList = DBService.getInstance(mthis).getRouteHistory(DDService.getLineType(tranType),"coll_on");
				if(mArrayList != null){
					for(int i=0;i<mArrayList.size();i++){
						String address = mArrayList.get(i).get("address");
						// DBService.getRouteHistory gives the address as "A - B". It is split at
						// the first " - ", so "A - B" gives "A" and "B".
						String start = address.substring(0, address.indexOf(" - "));
						// Several routes can share a start; only its first occurrence is kept, in
						// database order.
						if(!historyData.contains(start)){
							historyData.add(start);
						}
					}
				}
			}else if(!"".equals(whichPosition)){
				if(whichPosition.equals("end")){
					mArrayList = DBService.getInstance(mthis).getRouteHistory(DDService.getLineType(tranType),"coll_on");
					if(mArrayList != null){
						for(int i=0;i<mArrayList.size();i++){
							String address = mArrayList.get(i).get("address");
							// Adding 3 skips the separator itself, so "A - B" gives "B".
							String end = address.substring(address.indexOf(" - ")+3);
							if(!historyData.contains(end)){
								historyData.add(end);
							}
						}
					}
				}
			}
			// Message 2 adds the clear-history footer, or the no-data footer when nothing was
			// found.
			sendMessageToUI(2);
		}
		mAdapter = new MyHistoryAdapter();
		if(historyData != null){
			listView.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
			listView.invalidate();
		}
		/*加载Footer,删除历史记录*/
		footer = LayoutInflater.from(mthis).inflate(R.layout.route_history_footer, null);
		footerNoData = LayoutInflater.from(mthis).inflate(R.layout.route_history_footer_no_data,null);
	
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Intent returnInt = new Intent();
 				returnInt.setAction("com.taldario.activity.route.RouteSearchAct");
				// In tab 2 the footer sits right after the last entry, so a position equal to the
				// size is a footer click. With entries present it clears the list and the records,
				// and message 3 swaps in the no-data footer.
				if(position == historyData.size()){
					if(historyData.size() != 0){
						Toast.makeText(RouteHistoryAct.this, "清除历史成功", Toast.LENGTH_SHORT).show();
						historyData.clear();
						DBService.getInstance(mthis).delAllSearchHistory(DDService.getLineType(tranType));	//调用数据库删除记录函数
						sendMessageToUI(3);
					}
				}else{
					// whichPosition decides what the caller receives: flag 1 with startAdd, or
					// flag 2 with endAdd.
					if(whichPosition.equals("start")){
						returnInt.putExtra("flag", 1);
						returnInt.putExtra("startAdd", historyData.get(position));
						// Result code RESPONE_CODE comes with flag 1 for start and 2 for end. The same
						// intent is also broadcast.
						setResult(Preferences.RESPONE_CODE, returnInt);
						sendBroadcast(returnInt);
						finish();
					}else if(whichPosition.equals("end")){
						returnInt.putExtra("flag", 2);
						returnInt.putExtra("endAdd", historyData.get(position));
						setResult(Preferences.RESPONE_CODE, returnInt);						
						sendBroadcast(returnInt);
						finish();
					}
					
				}
			}
		});
	}
	
	/*解析从网络获取的历史地址*/
	@Override
	public void OnGetJson() {
		CommonBeanResult<HashMap> rs = DdUtil.fromJson(json,
				new TypeReference<CommonBeanResult<HashMap>>() {
		});
		
		if (rs != null) {
			// Removes the cached entries so the server's rows take their place instead of being
			// added beside them.
			historyData.removeAll(tempHisData);	//先清除本地历史，再加入从网络获取历史，替代本地历史
			ArrayList<HashMap> rslist = (ArrayList<HashMap>) rs.getResultList();
			for(int i=0;i<rslist.size();i++){
				String myData = (String) rslist.get(i).get("site_name");
				historyData.add(myData);
			}
			//从网络没有获取到
			if(historyData.size()==0 && tempHisData.size() > 0){
				historyData = tempHisData;		//使用tempHisData来绘制listView
				sendMessageToUI(1);
				return ;
			}
			
			/*从网络获取到，并往本地存上一份最新的历史数据并发送消息*/
			if(historyData.size() > 0){
				if(whichPosition.equals("start")){
					DdUtil.writePreferences(mthis, "route_history_hot_start"+cur_city_id, "");
					// The list is saved in its toString form, such as "[A, B]", which onCreate
					// parses back.
					DdUtil.writePreferences(mthis, "route_history_hot_start"+cur_city_id, historyData.toString());
				}else if(whichPosition.equals("end")){
					DdUtil.writePreferences(mthis, "route_history_hot_end"+cur_city_id, "");
					DdUtil.writePreferences(mthis, "route_history_hot_end"+cur_city_id, historyData.toString());
				}
				sendMessageToUI(1);
				
				return ;
			}
			
			/*网络和本地都没有历史数据*/
			if(historyData.size() == 0 && tempHisData.size() == 0){
				sendMessageToUI(4);
				
			}
			return ;
		}else{
			OnGetJsonError();
		}
	}

	@Override
	public void OnGetJsonError() {
		if(tempHisData.size() > 0){
			historyData = tempHisData;		//网络获取失败，使用本地缓存绘制listView
			sendMessageToUI(1);
		}
		super.OnGetJsonError();
	}
	
	
	
	/*添加给UI的消息*/
	private void sendMessageToUI(int msg){
		// The message is queued to mHandler, so the view changes run on the thread that created
		// the activity.
		Message message=new Message();
		message.what=msg;
		mHandler.sendMessage(message);
		super.OnGetJson();
	}
	
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			{
				switch (msg.what) {
				case 1:	//绘制本地或者网络的历史记录
					/*清除掉其他Layout*/
					routeSearchTV.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					/*绘制历史列表信息*/
					mAdapter = new MyHistoryAdapter();
					listView.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
					listView.invalidate();
					
					break;
				case 2:	//在绘制localHistory的时候作添加footer处理
					mAdapter = new MyHistoryAdapter();
					// The adapter is cleared before the footer is added, because older ListView
					// versions accept footers only before an adapter is set.
					listView.setAdapter(null);
					if(historyData.size() > 0){
						listView.addFooterView(footer);
					}else {
						listView.addFooterView(footerNoData);
					}
					listView.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
					listView.invalidate();
					break;
				case 3:	//清除历史记录时候
					mAdapter = new MyHistoryAdapter();
					if(historyData.size()==0){
						listView.removeFooterView(footer);
						listView.addFooterView(footerNoData);
					}
					listView.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
					listView.invalidate();
					break;
				case 4:	//本地以及网络都没有历史数据
					listView.setVisibility(View.GONE);
					routeSearchTV.setVisibility(View.VISIBLE);
					
					break;
					
				default:
					break;
				}
				super.handleMessage(msg);
			}
		}
	};
	
	/**
	 * Reads historyData on each call, so rebuilding or notifying the adapter shows whatever list
	 * that field holds at the time.
	 */
	private class MyHistoryAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return historyData.size();
		}

		@Override
		public Object getItem(int position) {
			return historyData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(RouteHistoryAct.this).inflate(R.layout.history_detail, null);
			final TextView mTextView = (TextView)view.findViewById(R.id.history_detail_textView);
			mTextView.setText(historyData.get(position));

			return view;
		}
		
	}
}
