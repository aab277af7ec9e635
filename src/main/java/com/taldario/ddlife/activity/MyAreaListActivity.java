/*
 * Shows a paged, pull-to-refresh list of the places a user holds, fetched from the my_area_list
 * service with the user id as a query parameter. onCreate builds the URL and wires the list view,
 * then hands off to PageingListViewActivity. Each successful response arrives in OnGetJson, which
 * uses getJsonResultList to parse it into the inherited list before passing on to the base class.
 * ListAdapter draws rows from that same list, and tapping a row opens PoiDetailActivity for that
 * entry.
 */
package com.taldario.ddlife.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.framework.activity.PullToRefreshListView;
import com.taldario.framework.image.ImageDownloader;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.PageingListViewActivity;
import com.taldario.framework.util.UrlUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

public class MyAreaListActivity extends PageingListViewActivity {
	private ImageDownloader mImageSDownloader;
	/**
	 * Keeps the three TextViews of one row; getView stores it as the row view's tag and reads it
	 * back when a row view is reused.
	 */
	private class ViewHolder{

		TextView poiname;
		TextView poiaddress;
		TextView focusornot;
	}

	//解析返回数据并加入list
	private void getJsonResultList()
	{
		// When rs comes back null, the whole method does nothing.
		rs = DdUtil.fromJson(json, new TypeReference<CommonBeanResult<Map>>() {});
		try {
			if (rs != null) {
				//获得分页信息
				HashMap pageInfo = (HashMap) this.rs.getInfoMap().get("pageinfo");
				if (pageInfo != null) {
					
	
					// totalRecords keeps its previous value when the page info has no such entry;
					// any value above zero shows the count label, so 3 puts 3 into the sentence.
					if(pageInfo.get("totalRecords")!=null){
						totalRecords = (Integer)pageInfo.get("totalRecords");
						
					}
					TextView txt_num = (TextView) findViewById(R.id.txt_num);
					if(totalRecords>0){
						txt_num.setVisibility(View.VISIBLE);
						txt_num.setText("我已成为"+totalRecords+"个地方的地主");	
					}

				}

				// A non-empty page is appended to list, so later pages add to earlier ones; an
				// empty page hides the list view and shows the empty-state text instead.
				if(rs.getResultList().size()>0){
				//获得结果集
					for (Object obj : this.rs.getResultList()) {
						HashMap<String , String> hm = (HashMap) obj;
						//加入到list结果集中去
						list.add(hm);
					}			
				}else{
					TextView txt_null = (TextView) findViewById(R.id.myarea_list_tv);
					txt_null.setVisibility(View.VISIBLE);
					
					listView.setVisibility(View.GONE);
				}
	
			}
		} catch (Exception e) {
			// A failure here, such as a cast that does not match the response, is printed, and
			// list keeps whatever rows were already added.
			e.printStackTrace();
		}		
	}

	public class ListAdapter extends SimpleAdapter {

		Context context;
		List<? extends Map<String, ?>> data;
		private LayoutInflater mInflater;

		public ListAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource, String[] from,
				int[] to) {
			super(context, data, resource, from, to);
			this.context = context;
			this.data = data;
			mInflater = LayoutInflater.from(context);	
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row view gets a fresh holder, and a recycled one gets the holder stored on it
			// at the end of an earlier call.
			if (convertView == null) {
				convertView =  mInflater.inflate(R.layout.area_list_item, null);
				holder = new ViewHolder();
			}else{
				holder = (ViewHolder) convertView.getTag();
			}

			// Reads the outer list, which is the same object this adapter was built with in
			// onCreate.
			Map map = (Map)list.get(position);

			if (map !=null){
				
				if (map.get("poiname")!=null){
					holder.poiname =  (TextView) convertView.findViewById(R.id.poiname);
					holder.poiname.setText(map.get("poiname").toString().trim());	
					// The row's pid, or null, rides along as the name view's tag.
					holder.poiname.setTag(map.get("pid")==null?null:map.get("pid").toString());
				}

				// Address and sign-in count are blanked when absent, so a recycled row does not
				// show the previous entry's text.
				if (map.get("address")!=null) {
					holder.poiaddress =  (TextView) convertView.findViewById(R.id.poiaddress);
					holder.poiaddress.setText(map.get("address").toString().trim());	
				}else{
					holder.poiaddress =  (TextView) convertView.findViewById(R.id.poiaddress);
					holder.poiaddress.setText("");
				}
				if (map.get("signupnums")!=null) {
					holder.focusornot=(TextView) convertView.findViewById(R.id.focusornot);
					holder.focusornot.setText("签到"+map.get("signupnums").toString().trim()+"次");
				}else{
					holder.focusornot=(TextView) convertView.findViewById(R.id.focusornot);
					holder.focusornot.setText("");
				}
			}
			convertView.setTag(holder);
			// Rows alternate colours by position: 0 is white, 1 is gray, 2 is white.
			if(position%2==1)
			convertView.setBackgroundResource(R.color.gray_back);
			else
				convertView.setBackgroundResource(R.color.white);
			return convertView;
		}

	}

	@Override
	public void OnGetJson() {

		// The new page is parsed into list before the base class handles the response.
		getJsonResultList();	
		super.OnGetJson();
	}
	
	@Override
	public void OnGetJsonError() {
		DdUtil.showTip(mthis, "网络读取错误");
		super.OnGetJsonError();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		setCache_period(0);
		setContentView(R.layout.myarea_list);
		String userid  = getIntent().getStringExtra("userid");
		String tit = getIntent().getStringExtra("tit");

		// Without a userid extra, the signed-in user's id is used and the empty message is worded
		// in the first person; otherwise it is worded in the third person.
		if(userid==null){
			userid = DdUtil.getUserId(mthis);
			setNoDatMsg("你还没走马上任成为地主,继续努力吧!");
		}else{
			setNoDatMsg("TA还没走马上任成为地主,继续努力吧!");
		}
		
		TextView topTitle = (TextView) findViewById(R.id.top_title);
		if(tit==null)
			topTitle.setText("我的地盘");
		else
			topTitle.setText(tit);
		
		listView = (PullToRefreshListView) findViewById(R.id.myareaList);

		url = UrlUtil.getServiceUrl(mthis,R.string.my_area_list);

		// With no userid extra, this is the signed-in user's id.
		url+="?userid="+userid;

		super.onCreate(savedInstanceState);
		
		adapter= new ListAdapter(this, list, R.layout.area_list_item,
				new String[] { "poiname" ,"address"},
				new int[] { R.id.poiname ,R.id.poiaddress}) ;

		listView.setAdapter(adapter);

		adapter.notifyDataSetChanged();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// Subtracts one from the tapped position, so position 1 reads list index 0.
					Map<String,Object> map = (Map<String,Object>)list.get(position-1);
					Intent it = new Intent(mthis,PoiDetailActivity.class);
					it.putExtra("docID", map.get("pid").toString());
					it.putExtra("near", false);
					it.putExtra("imgurl", "");
					it.putExtra("mapid", map.get("mapid").toString());
					MyAreaListActivity.this.startActivity(it);	
				} catch (Exception e) {
					// If pid or mapid is missing, the exception is printed and no screen is
					// opened.
					e.printStackTrace();
				}

			}

		});
		listView.setDivider(null);
	}
	

}
