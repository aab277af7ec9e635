/*
 * Shows route search results for a start and stop as a list, parsing a JSON result either as bus
 * transfer plans when the "type" extra is "1" or as one taxi or self-drive summary row otherwise.
 * Tapping a row opens TabRouteSearchActivity with the current JSON, the direction flag and the
 * route labels. The title-bar button switches direction by calling getJson with url1 or url2.
 * OnGetJson reparses the new result into the same mData list, which backs mAdapter.
 */
package com.taldario.ddlife.activity.route;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.service.DDService;
import com.taldario.framework.activity.TaldarioActivity;
import com.taldario.framework.util.DdUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

public class RouteSearchListActivity extends TaldarioActivity{
	private ListView mList;
	private ArrayList<Map<String,String>> mData;
	private SimpleAdapter mAdapter;
	private String jsonStr;
	private String type;
	private String lineTitle;
	private int lineType;
	/**
	 * Direction flag: 1 means the list shows start -> stop (url1), 0 means stop -> start (url2).
	 * It is also forwarded to the detail screen.
	 */
	private int reflash=1;
	private String mapid;
	private TextView title;
	TextView tvmytitle;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.route_search_list);
		
		tvmytitle=(TextView) findViewById(R.id.top_title);
		// Defaults to 2 when the extra is absent, so taxi wording is the default. Any value other
		// than 2 is treated as self-drive.
		lineType=getIntent().getIntExtra("mytype", 2);
		if(lineType==2){
			tvmytitle.setText("出租车路线");
			changebut(2);
		}else{
			tvmytitle.setText("自驾车路线");
			changebut(3);
		}
		
		jsonStr=getIntent().getStringExtra("json");
		final String mStart=getIntent().getStringExtra("start");
		final String mStop=getIntent().getStringExtra("stop");
		final String url1=getIntent().getStringExtra("url1");
		final String url2=getIntent().getStringExtra("url2");
		lineTitle=mStart+" -> "+mStop;
		title=(TextView)findViewById(R.id.route_search_list_tv);
		title.setText(lineTitle);
		
		final int pageCount=getIntent().getIntExtra("pageCount", 0);
		type=getIntent().getStringExtra("type");
		
		mList=(ListView)findViewById(R.id.route_search_list1);
		mList.setDivider(null);
		mData=new ArrayList<Map<String,String>>();
		mAdapter=new SimpleAdapter(this, mData, R.layout.route_search_list_item, new String[]{"text1","text2","text3"}, new int[]{R.id.text1,R.id.text2,R.id.text3});
		
		// The "type" extra is required here; a null value makes equals throw.
		if(type.equals("1")){
			busResult();
		}
		else{
			carResult();
		}
		
		//点击每一项内容后的操作
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent it=new Intent(mthis,TabRouteSearchActivity.class);
				// Reads jsonStr at click time, so after a direction switch the detail screen
				// receives the reloaded result, not the one from the launching Intent.
				it.putExtra("json", jsonStr);
				it.putExtra("tab",position-1);
				it.putExtra("type", type);
				it.putExtra("mytype", lineType);
				it.putExtra("pageCount", pageCount);
				it.putExtra("start", mStart);
				it.putExtra("stop", mStop);
				it.putExtra("reflash", reflash);
				it.putExtra("lineTitle", lineTitle);
				
				startActivity(it);
			}
		});
		
		//返程按钮
		Button butBack = (Button) findViewById(R.id.titBtn);
		butBack.setText("返程");
		butBack.setVisibility(View.VISIBLE);
		butBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.startAnimation(DDService.butAnimation(mthis));
				// Toggles each press: from reflash 1 it loads url2 with the reversed title and
				// sets 0; the next press loads url1 and sets 1 again.
				if(reflash==0){
					lineTitle=mStart+" -> "+mStop;
					title.setText(lineTitle);
					getJson(url1, true);
					reflash=1;
				}
				else{
					lineTitle=mStop+" -> "+mStart;
					title.setText(lineTitle);
					getJson(url2, true);
					reflash=0;
				}
			}
		});
	}
	
	@Override
	public void OnGetJson() {
		// json is inherited from TaldarioActivity and holds the latest loaded response.
		jsonStr=json;
		if(type.equals("1")){
			busResult();
		}
		else{
			carResult();
		}
	}
	
	/**
	 * 出租车或自驾车解析
	 */
	@SuppressWarnings("unchecked")
	private void carResult() {
		CommonBeanResult<HashMap> rs = DdUtil.fromJson(jsonStr, new TypeReference<CommonBeanResult<HashMap>>() {});
		// With no result list, a tip is shown and the rows already displayed stay as they are.
		if (rs.getResultList() != null) {
			mData.clear();
			ArrayList<HashMap> rslist = (ArrayList<HashMap>)rs.getResultList();
			//处理出租车或自驾车地图，路线
			String lineName="";
			String lineInfo="";
			for (int i = 0; i < rslist.size(); i++) {
				if(rslist.get(i).get("lineName")!=null && !rslist.get(i).get("lineName").toString().contains("出发")){
					if(lineName.length()>1) lineName=lineName+"->";
					lineName+=rslist.get(i).get("lineName").toString().trim();
				}
			}
			HashMap<String, String> hasMap = new HashMap<String, String>();
			
			// Taxi info joins the distance and the fare with a backslash: distance "12.5" and
			// price "30" give "12.5公里\30". Either part is left out when it is null or empty.
			if(lineType==2){
				String taxiPrice=rs.getInfoMap().get("taxiPrice")==null?null:rs.getInfoMap().get("taxiPrice").toString().trim();
				String distance=rs.getInfoMap().get("distance")==null?null:rs.getInfoMap().get("distance").toString().trim(); 
				StringBuffer temp = new StringBuffer(15);
				hasMap.put("text1", "出租车路线");
				if(distance!=null&&!"".equals(distance)){
					temp.append(distance).append("公里");
				}
				if(taxiPrice!=null&&!"".equals(taxiPrice)){
					temp.append("\\").append(taxiPrice);
				}
				lineInfo=temp.toString();
			}else{
				hasMap.put("text1", "自驾车路线");
				if(rs.getInfoMap().get("distance")!=null){
					lineInfo=rs.getInfoMap().get("distance").toString().trim();
				}
				// The label is always prefixed, so a missing distance still yields "车程 ： 公里".
				lineInfo="车程 ： "+lineInfo+"公里";
			}
			hasMap.put("text2", lineInfo);
			hasMap.put("text3", "");
			
			// Car mode always produces exactly one row.
			mData.add(hasMap);
			mList.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
		} else {
			DdUtil.showTip(mthis, "网络错误");
		}
	}
	
	/**
	 * 公交车解析
	 */
	@SuppressWarnings("unchecked")
	private void busResult(){
		CommonBeanResult<HashMap> rs = DdUtil.fromJson(jsonStr, new TypeReference<CommonBeanResult<HashMap>>() {});
		if (rs.getResultList() != null) {
			mData.clear();
			ArrayList<HashMap> rslist = (ArrayList<HashMap>)rs.getResultList();
			//获取公交车的地图路线
			for(int i=0;i<rslist.size();i++){
				// Each plan's transfer lines are joined with "-->", for example ["1路","5路"]
				// becomes "1路-->5路". price_card and desc must be present, because toString is
				// called on them directly.
				ArrayList<String> transferLineName=(ArrayList<String>)rslist.get(i).get("transferLineName");
				String price=rslist.get(i).get("price_card").toString();
				String desc="票价：约"+price+"元 / "+rslist.get(i).get("desc").toString();
				StringBuffer lineName = new StringBuffer();
				for(int j=0;j<transferLineName.size();j++){
					if(j>0) lineName.append("-->");
					lineName.append(transferLineName.get(j));
				}
				
				HashMap hasMap = new HashMap();
				hasMap.put("text1", lineName);
				hasMap.put("text2", desc);
				// Plans are labelled from 1, so the third result reads "线路3".
				hasMap.put("text3", "线路"+(i+1));
				mData.add(hasMap);
			}
			
			// Setting the adapter again after every parse rebinds the list to the refreshed mData.
			mList.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
		} else {
			DdUtil.showTip(mthis, "网络错误");
		}
	}
}
