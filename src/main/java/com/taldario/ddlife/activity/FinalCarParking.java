/*
 * Shows a pull-to-refresh list of places found near a position passed in the launching intent,
 * searched with a fixed keyword, and opens a detail screen for the tapped row. onCreate reads the
 * intent extras. init then builds the search url, sets the layout, runs the framework onCreate and
 * attaches the adapter and click handler. Only after that is the first getJson request started.
 * Each response reaches OnGetJson, which turns every result into a flat map appended to the shared
 * list that ListAdapter draws and the click handler reads.
 */
package com.taldario.ddlife.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.Preferences;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.service.DDService;
import com.taldario.ddlife.util.myheadshaixuan;
import com.taldario.framework.activity.PullToRefreshListView;
import com.taldario.framework.image.ImageDownloader;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.PageingListViewActivity;
import com.taldario.framework.util.UrlUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

/**
 * The paging state used here (url, list, adapter, listView, json, rs) is not declared in this
 * class and is filled in by it.
 */
public class FinalCarParking extends PageingListViewActivity{
	
	int mCurrentCityID;
    SharedPreferences preferences;
    ProgressDialog mProgressDialog;
    myheadshaixuan dd;
    String mapid,gps_x,gps_y,cityno;
    boolean localsearch=false,near=false;
    String centertype="1";
    ImageDownloader imageSDownloader;
    /**
     * Kept so that init, not onCreate, can hand the Bundle to the superclass onCreate once the
     * layout is set.
     */
    Bundle savedInstanceState;
    boolean isGasStation=false;
    protected void onCreate(Bundle savedInstanceState) {
    	this.savedInstanceState = savedInstanceState;
    	DdUtil.hideInput(mthis);
    	Intent intent = getIntent();
    	 // Missing extras fall back to mapid "21" and empty coordinates, and empty coordinates go
    	 // into the url as empty x and y values.
    	 mapid=intent.getStringExtra("mapid")==null?"21":intent.getStringExtra("mapid");
    	 gps_y=intent.getStringExtra("gpx")==null?"":intent.getStringExtra("gpx");
    	 gps_x=intent.getStringExtra("gpy")==null?"":intent.getStringExtra("gpy");
    	 near  = intent.getBooleanExtra("near", false);
    	 String keyname =intent.getStringExtra("keyname");
    	 // init must run before getJson, because it builds url and the list views that the
    	 // response fills.
    	 init();
    	 // 初始化所有控件
    	 initAllControls(); 
    	 setNeedurl(true);
 		getJson(url, true);
    }
    /**
     * 初始化所有控件
     */
    private void initAllControls() {
    }
	public void init() {
		setNeedurl(false);
		// When DdUtil.equalCity is true the search uses the located city id, otherwise
		// Preferences.MYCITYID. The keyword, scope and order parameters are fixed.
		if(DdUtil.equalCity(mthis)){
			url = UrlUtil.getServiceUrl(mthis,R.string.searchnear)+"?keyname=停车场&g_mapid="+DdUtil.getLocationCityId(mthis)+"&x="+gps_x+"&y="+gps_y+"&scope=3000&order=99";	
		}else{
			url = UrlUtil.getServiceUrl(mthis,R.string.searchnear)+"?keyname=停车场&g_mapid="+Preferences.MYCITYID+"&x="+gps_x+"&y="+gps_y+"&scope=3000&order=99";				
		}
		// getView reads these preferences again for the isshowadpic switch, so they must be loaded
		// before the adapter draws rows. mCurrentCityID defaults to 21 when unset.
		preferences = getSharedPreferences("taldario_life", 0);
        mCurrentCityID = preferences.getInt("currentcityid", 21);
        StringBuffer sb = new StringBuffer();
		setContentView(R.layout.final_carparking); 
		// 初始化控件
		initControls();
		listView=(PullToRefreshListView)findViewById(R.id.lifeListView);
		listView.setDivider(null);
        imageSDownloader = DdUtil.getImageDownloader(mthis, "/taldario/cache/ddsignupnearsignuplist/" +
					"images/");
		imageSDownloader.readBitMapFromLocal(true);
		// The superclass onCreate runs only here, after setContentView and the listView lookup,
		// and uses the Bundle stored by onCreate.
		super.onCreate(savedInstanceState);
		adapter = new ListAdapter(this, list,
				R.layout.poilist_item, new String[] { "poiname","address","distance","callword","price" }, new int[] {R.id.itempoiname ,R.id.itemaddress,R.id.distance,R.id.itemcallword,R.id.itemadverage});
		listView.setAdapter(adapter);
    	
    	
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The clicked position is one ahead of the list index, so position 1 reads list
				// entry 0.
				Map<String, Object> map = (Map)list.get(arg2 - 1);   
				Intent intent = new Intent(mthis, PoiDetailActivity.class); 
				String docID="";
				if(map.get("docID")==null){
					docID="";
				}else{
					docID  = map.get("docID").toString();
				}
				String cpID="";
				if(map.get("cpId")==null){
					cpID="";
				}else{
					cpID  = map.get("cpId").toString();
				}
				String imgurl="";
				if(map.get("imgurl")==null){
					imgurl="";
				}else{
					imgurl = map.get("imgurl").toString();
				}
				String poiname="";
				if(map.get("poiname")==null){
					poiname="";
				}else{
					poiname = map.get("poiname").toString();
				}
				intent.putExtra("docID", docID);
		    	// In near mode the detail screen gets the located city id instead of the mapid
		    	// extra.
		    	if(near)
		    		intent.putExtra("mapid",  DdUtil.getLocationCityId(mthis));
		    	else
		    		intent.putExtra("mapid", mapid);
		        intent.putExtra("pname", poiname);
		    	intent.putExtra("cpID", cpID);
		    	intent.putExtra("near", near);
		    	intent.putExtra("imgurl", imgurl);
		    	intent.putExtra("isGasStation", isGasStation);
		    	// Score and price fall back to "0" when the row lacks them, so the detail screen
		    	// always receives a value.
		    	String score="0";
		    	if(map.get("score")==null){
		    		score="0";
		    	}else{
		    		score = map.get("score").toString();
		    	}
		    	intent.putExtra("score", score);
		    	String price="0";
		    	if(map.get("price")==null){
		    		price="0";
		    	}else{
		    		price=map.get("price").toString();
		    	}
		    	intent.putExtra("price", price);
		    	ArrayList lablelist=null;
		    	if(map.get("lablelist")==null){
		    		lablelist=null;
		    	}else{
		    		lablelist=(ArrayList)map.get("lablelist");
		    	}
		    	// The label list goes through a static field rather than the intent, so the detail
		    	// screen sees whatever the last tapped row left there, which may be null.
		    	DDService.lablelist=lablelist;
		    	startActivity(intent);
			}
    	});
	}
    
    /**
     * 初始化所有控件
     */
    private void initControls() {
    }
    /**
     * 异步数据加载成功后的回调方法
     */
    @Override
    public void OnGetJson() {
    	// A null parse result adds nothing and skips the no-data check, but super.OnGetJson still
    	// runs.
    	rs = (CommonBeanResult<HashMap>) DdUtil.fromJson(json,
    			new TypeReference<CommonBeanResult<HashMap>>() {
    			});
    	if (rs != null) {
    		for (Object item : rs.getResultList()) {
    			HashMap t = (HashMap) item;
    			Map<String, Object> map = new HashMap<String, Object>();
    			map.put("poiname", t.get("pname"));
    			map.put("address", t.get("circle"));
    			// The distance text gets a unit suffix only when a distance is present, and
    			// getView hides the distance view either way.
    			if(t.get("distance")!=null){
    			 map.put("distance",t.get("distance").toString()+"米");
    			}
    			map.put("docID", t.get("pid"));
    			// Score defaults to "0" so that getView can parse a number from every row.
    			map.put("score", t.get("score")==null?"0":t.get("score"));
    			map.put("cpId", t.get("cpId")==null?null:t.get("cpId"));
    			
    			
    			map.put("price", t.get("price"));
    			
    			// The label text is stored as callword, and getView shows it in both the address
    			// view and the callword view.
    			map.put("callword", t.get("lables"));
    			map.put("imgsrc", t.get("poiRealImg"));
    			map.put("imgsrcno", t.get("poimg"));
    			map.put("imgurl", t.get("poiRealImg"));
    			map.put("coupAdd", t.get("diAddr")==null?"": t.get("diAddr"));
    	    	map.put("coupname", t.get("diPlace")==null?"": t.get("diPlace"));
    	    	map.put("couptitle", t.get("diTitle")==null?"":t.get("diTitle"));
    	    	map.put("coupimg", t.get("diShowpic")==null?"": t.get("diShowpic"));
    			list.add(map);
    		}
    		// The no-data tip shows only when this page is empty and nothing from earlier pages is
    		// listed.
    		if(rs.getResultList().size()==0&&list.size()==0){
				findViewById(R.id.tip_nodata).setVisibility(View.VISIBLE);
			}
    	}
    	super.OnGetJson();
    }
    
  public  class ListAdapter extends SimpleAdapter {
		Context context;
		public ListAdapter(Context context,List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.context = context;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a fresh row and ignores convertView, so the holder tag set below
			// is never read back here.
			SparseArray<ImageView> poiStar = new SparseArray<ImageView>();
			ViewHolder holder = new ViewHolder();
			LayoutInflater factory = LayoutInflater.from(mthis);
			View view = factory.inflate(R.layout.poilist_item, null);
			holder.imageViewLeft = (ImageView) view.findViewById(R.id.image1); 
			holder.imageViewRight= (ImageView) view.findViewById(R.id.image2);
			holder.imageViewLeft2= (ImageView) view.findViewById(R.id.image3);
			holder.poiname = (TextView) view.findViewById(R.id.itempoiname);
			holder.address = (TextView) view.findViewById(R.id.itemaddress); 
			holder.distance = (TextView) view.findViewById(R.id.distance); 
			holder.callword = (TextView) view.findViewById(R.id.itemcallword); 
			holder.adverage = (TextView) view.findViewById(R.id.itemadverage); 
			
			holder.star1 = (ImageView) view.findViewById(R.id.star1);
			holder.star2 = (ImageView) view.findViewById(R.id.star2);
			holder.star3 = (ImageView) view.findViewById(R.id.star3);
			holder.star4 = (ImageView) view.findViewById(R.id.star4);
			holder.star5 = (ImageView) view.findViewById(R.id.star5);
			view.setTag(holder);
			poiStar.put(1, holder.star1);
			poiStar.put(2, holder.star2);
			poiStar.put(3, holder.star3);
			poiStar.put(4, holder.star4);
			poiStar.put(5, holder.star5);
			
			// Odd positions get the beiji background and even ones white, so position 3 is beiji
			// and position 4 white.
			if((position & 1) == 1){// 奇数行
				view.setBackgroundResource(R.color.beiji);
			}else{// 偶数行
				view.setBackgroundResource(R.color.white);
			}	
			 @SuppressWarnings("rawtypes")
				HashMap listmap=(HashMap)list.get(position);
				Object imgpath = listmap.get("imgsrc");
				Object imgpath2 = listmap.get("imgsrcno");
				Object coupimg = listmap.get("coupimg");
				String str=listmap.get("score").equals("")?"0":listmap.get("score").toString();
				int score = Integer.valueOf(str);
				// The score is capped at 5, and stars 1 through score get the lit drawable. A
				// score of 3 lights star1 to star3, while 0 or a negative value lights none.
				if(score>5) score=5;
				for(int i=1;i<=score;i++){
					ImageView reviewImageStar = poiStar.get(i) ;
					reviewImageStar.setImageResource(R.drawable.start_1);
				}
				String imgpathStr = (String)imgpath;
			// With "isshowadpic" at its default "1", the real image "imgsrc" shows in image1.
			// Otherwise "imgsrcno" shows in image3.
			if(preferences.getString("isshowadpic","1").equals("1")){
				holder.imageViewLeft.setVisibility(View.VISIBLE);
				holder.imageViewLeft2.setVisibility(View.GONE);
				if(imgpathStr!=null){
					holder.imageViewLeft.setImageResource(R.drawable.nopic);
					// A path ending in "/" has no file name, for example "poi/small/", so the
					// placeholder stays.
					if(imgpathStr.lastIndexOf("/")==imgpathStr.length()-1){//图片为空
						holder.imageViewLeft.setImageResource(R.drawable.nopic);
					}else{
						// Paths starting with "http:" or "https:" load as they are; any other value is a file
						// name under the small-image base.
						if( imgpathStr.indexOf("http:")==0 || imgpathStr.indexOf("https:")==0){
							String imgurl=imgpath.toString();
							imageSDownloader.downloadAsync(imgpathStr ,holder.imageViewLeft);
						}else{
							imageSDownloader.downloadAsync(
									"http://img1.images.example/poi/small/"+imgpathStr ,holder.imageViewLeft);
						}
					}
				}else {
					holder.imageViewLeft.setImageResource(R.drawable.nopic);
				}
				
			}else{
				holder.imageViewLeft.setVisibility(View.GONE);
				holder.imageViewLeft2.setVisibility(View.VISIBLE);
				// In the no-real-image mode, an empty string or the text "null" also counts as
				// missing and shows the placeholder.
				if(imgpath2!=null&&((String)imgpath2).length()>0&&!"null".equals((String)imgpath2)){
					if( ((String)imgpath2).indexOf("http:")==0 || ((String)imgpath2).indexOf("https:")==0){
						String imgurl2=imgpath2.toString();
						imageSDownloader.downloadAsync(imgurl2 ,holder.imageViewLeft2);
					}else{
						imageSDownloader.downloadAsync(
								"http://img1.images.example/poi/small/"+(String)imgpath2 ,holder.imageViewLeft2);
					}
				}else {
					holder.imageViewLeft2.setImageResource(R.drawable.nopic);
				}
			}
				String coupid=listmap.get("cpId")==null?"":listmap.get("cpId").toString();
				// The marker image2 shows only when cpId is non-empty.
				if(!coupid.equals("")){
					holder.imageViewRight.setVisibility(View.VISIBLE);
				}else{
					holder.imageViewRight.setVisibility(View.GONE);
				}
				
				// Every row needs pname, since toString is called on it.
				holder.poiname.setText(listmap.get("poiname").toString());
				String addressStr=listmap.get("callword")==null?"":listmap.get("callword").toString();
				// Labels longer than 13 characters show their first 12 plus "...", so a
				// 14-character label shows 12 and a 13-character one shows in full.
				if(addressStr.length()>13){
					holder.address.setText(addressStr.substring(0, 12)+"...");
				}else{
					holder.address.setText(addressStr);
				}				
				holder.distance.setVisibility(View.GONE);
				if(listmap.get("callword")!=null){
					String callwordStr=listmap.get("callword").toString();
					// In the callword view, labels longer than 8 characters are cut to their first
					// 7, so a 9-character label loses two.
					if(callwordStr.length()>8){
						holder.callword.setText(listmap.get("callword").toString().substring(0, 7));
					}else{
						holder.callword.setText(listmap.get("callword").toString());
					}	
				}else{
					holder.callword.setVisibility(View.GONE);
				}
				// The price is shown as it came in the adverage view, and is blank when missing.
				holder.adverage.setText(listmap.get("price")==null?"":listmap.get("price").toString());
			return view;
		}
	}
	
	/**
	 * Holds one row's views. getView maps the five star slots to SparseArray keys 1 to 5.
	 */
	private class ViewHolder {
		ImageView imageViewLeft;
		ImageView imageViewRight;
		ImageView imageViewLeft2;
		TextView poiname;
		TextView address;
		TextView distance;
		TextView callword;
		TextView adverage;
		ImageView star1;
		ImageView star2;
		ImageView star3;
		ImageView star4;
		ImageView star5;
	}
    
	/**
	 * Distances up to 1000 stay in metres, for example 1000 gives "1000m". Above that the value is
	 * kilometres rounded half-up to one decimal, so 1250 gives "1.3km".
	 */
	private String getDistance(int distances){
		double d;
		String str;
		if(distances<=1000){
			str = distances+"m";
		}else{
			// valueOf(distances, 3) reads the int as an unscaled value with three decimals, which
			// is metres divided by 1000. For example, 2047 gives 2.047, rounds to 2.0 and prints
			// "2.0km".
			BigDecimal  b=BigDecimal.valueOf(distances, 3);
			d=b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
			str =  d+"km";
		}
		return str;
		
	}
}
