/*
 * Shows one chosen transit route as a step-by-step list, with a fixed list of nearby-service
 * entries below it. onCreate reads the route JSON, the start and stop names and the route index
 * from the Intent. firstSetData turns the chosen route into row maps in mData, framed by a start
 * row and an end row. prepareData fills aroundEnd with four fixed entries. MyAdapter1 and
 * MyAdapter2 render mData and aroundEnd into the two ListViews, so each list must be filled before
 * its adapter is set.
 */
package com.taldario.ddlife.activity.route;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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

public class RouteSearchResultDetailAct extends TaldarioActivity {

	/**
	 * Rebuilt on every getLinList call: one summary map per route in the parsed result.
	 */
	private ArrayList<Map<String, Object>> lineData;
	private ListView mListView1;
	private ListView mListView2;
	private TextView startAdd; // 起点地址
	private TextView stopAdd; // 终点地址
	private ArrayList<Map<String, Object>> aroundEnd; // 周边服务
	private int mapId;
	private SimpleAdapter adapter;
	private Activity mActivity;
    private ArrayList mData;
    private String jsonStr ;
    private String mStart;
    private String mStop;
    private HashMap<String, Object> lineInfo;
	private int lineIndex;
	private String lineTitleStr;
	/**
	 * Not read in the code shown here.
	 */
	private int mZoom=13;
	public HashMap<String, Object> line=null;
	public ArrayList<HashMap> lineList=null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.route_search_result_det);
		initView();
		// Integer.parseInt throws if the current city id is not a plain decimal number, so the id
		// must be numeric.
		mapId = Integer.parseInt(DdUtil.getCurrentCityId(mthis));
       // Must exist before firstSetData, which clears it and adds rows to it.
       mData= new ArrayList();
	  jsonStr = getIntent().getStringExtra("json");
    mStart = getIntent().getStringExtra("start");
    mStop = getIntent().getStringExtra("stop");
	int	reflash = getIntent().getIntExtra("reflash", 1);
	// Index into the parsed route list; firstSetData fails with an index error if it is not below
	// the number of routes.
	lineIndex = getIntent().getIntExtra("line", 0);
	System.out.println("显示第几条路线的值--"+lineIndex);
	boolean isDB = getIntent().getBooleanExtra("isDB", false);
	DDService.setHead(mthis, "公交地铁方案",null, null);
		
		// initView has already bound these views, so setText is safe here.
		startAdd.setText(mStart);
		stopAdd.setText(mStop);
		firstSetData();
		if(mData!=null)
			mListView1.setAdapter(new MyAdapter1());
		
		prepareData();
		if(aroundEnd!=null)
			mListView2.setAdapter(new MyAdapter2());
	}
	private void initView() {
		startAdd = (TextView) findViewById(R.id.route_search_result_tv1);
		stopAdd = (TextView) findViewById(R.id.route_search_result_tv2);
		mListView1 = (ListView) findViewById(R.id.route_search_result_lv1);
		mListView2 = (ListView) findViewById(R.id.route_search_result_lv2);

	}
	private void firstSetData() {
		// Parses the whole JSON again and keeps only the route at lineIndex; its step maps are
		// then changed in place below.
		line = (HashMap) getLinList(jsonStr).get(lineIndex);
		lineList = (ArrayList<HashMap>) line.get("lineList");
		mData.clear();
		HashMap<String, Object> lineInfoStart = new HashMap<String, Object>();
			// This synthetic start row and the end row below carry only icon and lineName, which
			// is all MyAdapter1 reads.
			lineInfoStart.put("icon", R.drawable.mystart);
			lineInfoStart.put("lineName", "起点:当前位置（"+mStart+"）");
			mData.add(lineInfoStart);
		for (int i = 0; i < lineList.size(); i++) {
			lineInfo = (HashMap<String, Object>) lineList.get(i);
			// Icon comes from keywords in the step text; the first step's icon is then replaced by
			// the start-point icon, so the first step never shows a transport icon.
			lineInfo.put("icon", showIcon(lineInfo.get("lineName").toString()));
			if(i==0){
			lineInfo.put("icon", R.drawable.icon_start_point);
			}
			lineInfo.put("lineName", lineInfo.get("lineName").toString());
			// toString throws a NullPointerException if a step lacks x, y or lineName, so every
			// step from the service must carry all three.
			lineInfo.put("x", lineInfo.get("x").toString());
			lineInfo.put("y", lineInfo.get("y").toString());
			// lineTitleStr is null unless set elsewhere, and then the title becomes start-->stop,
			// for example A and B give "A-->B".
			lineInfo.put("lineTitle", lineTitleStr== null?mStart+"-->"+mStop:lineTitleStr);
			// A route with 3 steps yields 5 rows in mData: start, three steps, end.
			mData.add(lineInfo);
		}
		HashMap<String, Object> lineInfoEnd = new HashMap<String, Object>();
		{
			lineInfoEnd.put("icon", R.drawable.myend);
			lineInfoEnd.put("lineName", "终点:"+mStop);
			mData.add(lineInfoEnd);
		}
		System.out.println("mData-->"+mData);
	}
	/**
	 * Returns an empty list when parsing yields null or no results. Otherwise it returns one map
	 * per result in server order, so positions match the "line" index.
	 */
	private ArrayList getLinList(String jsonStr) {
		lineData =new ArrayList<Map<String,Object>>();
		CommonBeanResult<HashMap> rs = DdUtil.fromJson(jsonStr, new TypeReference<CommonBeanResult<HashMap>>() {
		});
		if (rs != null && rs.getResultList().size() > 0) {
			for (HashMap<String, Object> list : rs.getResultList()) {
				ArrayList<HashMap> lineList = (ArrayList) list.get("lineList");
				ArrayList<String> transferLineName = (ArrayList) list.get("transferLineName");
				StringBuffer lineName = new StringBuffer();
				// Joins the transfer names with "-->"; for example ["1路","地铁2号线"] becomes
				// "1路-->地铁2号线". An empty list gives "".
				for (int i = 0; i < transferLineName.size(); i++) {
					if (i > 0)
						lineName.append("-->");
					lineName.append(transferLineName.get(i));
				}
				HashMap<String,Object> map = new HashMap<String,Object>();
				map.put("transferLineName", lineName.toString());
				map.put("desc", list.get("desc").toString());
				map.put("price_card", list.get("price_card").toString());
				map.put("price_commom", list.get("price_commom").toString());
				// Keeps the original step list by reference, so changes made in firstSetData act
				// on the parsed data.
				map.put("lineList", lineList);
				lineData.add(map);
			}

		}
		System.out.println("lineData-->"+lineData);
		return lineData;
	}
	/**
	 * Checks run in a fixed order and the first match wins. For example, "步行到地铁站" contains "地铁",
	 * so it gets the subway icon before the walking check is reached. Text matching nothing falls
	 * back to the bus icon.
	 */
	private int showIcon(String str) {
		if (str.contains("地铁"))
			return R.drawable.icon_subway;
		else if (str.contains("下车") || str.contains("步行"))
			return R.drawable.icon_walkman;
		else if (str.contains("左转"))
			return R.drawable.icon_turnleft;
		else if (str.contains("右转"))
			return R.drawable.icon_turnright;
		else if (str.contains("直行"))
			return R.drawable.icon_straight;
		else if (str.contains("上高架"))
			return R.drawable.icon_uphighway;
		else if (str.contains("下高架"))
			return R.drawable.icon_downhighway;
		else
			return R.drawable.busicon;
	}

	/**
	 * List order here is display order in the bottom list.
	 */
	private void prepareData() {
		aroundEnd = new ArrayList<Map<String, Object>>();
		Map<String, Object> oneData = new HashMap<String, Object>();
		oneData.put("icon", R.drawable.bus_detail_station);
		oneData.put("name", "车站");
		aroundEnd.add(oneData);

		oneData = new HashMap<String, Object>();
		oneData.put("icon", R.drawable.bus_detail_p);
		oneData.put("name", "优惠");
		aroundEnd.add(oneData);

		oneData = new HashMap<String, Object>();
		oneData.put("icon", R.drawable.bus_detail_act);
		oneData.put("name", "活动");
		aroundEnd.add(oneData);

		oneData = new HashMap<String, Object>();
		oneData.put("icon", R.drawable.bus_detail_shop);
		oneData.put("name", "商户");
		aroundEnd.add(oneData);
	}

	private class MyAdapter1 extends BaseAdapter {
		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call and ignores convertView, so nothing from an earlier
			// row is reused.
			View view = LayoutInflater.from(RouteSearchResultDetailAct.this).inflate(R.layout.route_search_result_detail, null);

			ImageView iv1 = (ImageView) view.findViewById(R.id.route_search_result_det_image1);
			TextView tv3 = (TextView) view.findViewById(R.id.route_search_result_det_text1);

			 // Writes into the shared lineInfo field, so the field holds whichever row was
			 // rendered last.
			 lineInfo =(HashMap<String, Object>)mData.get(position);
			System.out.println("position-->"+position+",lineInfo-->"+lineInfo.toString());
			
			// Every row built by firstSetData stores icon as an Integer resource id and lineName
			// as a String, which these casts rely on.
			int  id = (Integer) lineInfo.get("icon");
			iv1.setBackgroundResource(id);
			tv3.setText((String) lineInfo.get("lineName"));
			return view;
		}
	}

	private class MyAdapter2 extends BaseAdapter {
		@Override
		public int getCount() {
			return aroundEnd.size();
		}

		@Override
		public Object getItem(int position) {
			return aroundEnd.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Like MyAdapter1, a new row view is built for each position.
			View view = LayoutInflater.from(RouteSearchResultDetailAct.this).inflate(R.layout.route_search_result_detail_bottom, null);

			ImageView iv1 = (ImageView) view.findViewById(R.id.route_search_result_detb_image1);
			TextView tv3 = (TextView) view.findViewById(R.id.route_search_result_detb_text1);

			Map<String, Object> oneAroudEnd = aroundEnd.get(position);
			int id = (Integer) oneAroudEnd.get("icon");
			iv1.setBackgroundResource(id);
			tv3.setText((String) oneAroudEnd.get("name"));
			return view;
		}
	}

}
