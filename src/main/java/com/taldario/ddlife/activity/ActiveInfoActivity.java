/*
 * Shows a paged, pull-to-refresh list of places, refilled whenever the filter header built in
 * onCreate reports a new url. onCreate loads district and type-name lists for the current city
 * into that header. Its callback stores the url and reloads. OnGetJson parses each response page
 * into flat maps and appends them to the shared list. ListAdapter draws rows from those maps, and
 * the click listener forwards a row's fields to PoiDetailActivity. The "isshowadpic" preference
 * (default "1") is read by both OnGetJson and ListAdapter, so the stored text and the row images
 * follow the same setting.
 */
package com.taldario.ddlife.activity;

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
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.dateconfig.DateConfigure;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.service.DDService;
import com.taldario.ddlife.util.MyUrlCallBack;
import com.taldario.ddlife.util.myheadshaixuan;
import com.taldario.framework.activity.PullToRefreshListView;
import com.taldario.framework.image.ImageDownloader;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.PageingListViewActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

public class ActiveInfoActivity extends PageingListViewActivity{
	SharedPreferences preferences;
	ImageView newspinner1;
	ImageView ivLifeRightImg;
	ArrayList  listArea,listThree,lifeKind;
	myheadshaixuan myDiscntShaixuan;
	LinearLayout.LayoutParams params;
	String[] xy;//用于存放经纬度
	ImageDownloader imageSDownloader;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {	


		// Starts without a url; the filter callback below supplies one and switches this to true
		// just before reloading.
		setNeedurl(false);
		setNeedsearch("SEARCH_COUPON");
		setContentView(R.layout.active_info);
		initControls();
		DdUtil.hideInput(mthis);
		xy=DdUtil.getXy(mthis);//经纬度赋值	
		
		// The city id is turned into a String by concatenating it with "", and that String is the
		// form both DateConfigure lookups take.
		listArea=DateConfigure.getAllDistrict(DdUtil.getCurrentCityId(mthis)+"", mthis);//区域对应的类型	
		listThree=DateConfigure.getPoiTypeNameForTwo(DdUtil.getCurrentCityId(mthis)+"", "酒店", "5", mthis);
		
		preferences=getSharedPreferences("taldario_life",0);
		
		

		
		listView = (PullToRefreshListView) findViewById(R.id.activeListView);
		listView.setDivider(null);
		imageSDownloader = DdUtil.getImageDownloader(mthis,"/taldario/cache/ddsignupnearsignuplist/images/");
		imageSDownloader.readBitMapFromLocal(true);
		super.onCreate(savedInstanceState);
	
		// The "from" keys must match the keys OnGetJson puts into each map, because
		// ListAdapter.getView reads the same keys straight from the list.
		adapter = new ListAdapter(this, list, R.layout.poilist_item, new String[] {"poiname","address","distance","callword","price"}, 
				new int[] { R.id.itempoiname,R.id.itemaddress,R.id.distance, R.id.itemcallword,R.id.itemadverage });
	
		listView.setAdapter(adapter);
		// The loading footer is taken off at once, so the list starts without it.
		listView.removeFooterView(loadingLayout);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			
				try {
					// Click positions run one ahead of list indices, so position 1 opens list
					// entry 0; an out-of-range position throws and is caught below, and no
					// activity starts.
					Map<String,Object> o =(Map)list.get(position-1);
					Intent intent = new Intent(mthis,PoiDetailActivity.class);
					String docID=o.get("docID")==null?"":o.get("docID").toString();
					String cpID=o.get("cpId")==null?"":o.get("cpId").toString();
					String imgurl=o.get("imgurl")==null?"":o.get("imgurl").toString();
					intent.putExtra("docID",docID);
					intent.putExtra("cpID", cpID);
					intent.putExtra("pname", o.get("poiname")==null?"":o.get("poiname").toString());
					intent.putExtra("near", false);
					intent.putExtra("imgurl", imgurl);
					intent.putExtra("mapid", DdUtil.getCurrentCityId(mthis));
					
					intent.putExtra("isGasStation",false);
					// Missing score and price are sent as "0", while OnGetJson defaults a missing
					// score to "1" in the row map.
					intent.putExtra("score", o.get("score")==null?"0":o.get("score").toString());
					intent.putExtra("price", o.get("price")==null?"0":o.get("price").toString());
					// The label list is handed over through a static field on DDService, not an
					// intent extra; a row without labels leaves it null.
					DDService.lablelist=o.get("lablelist")==null?null:(ArrayList)o.get("lablelist");
					
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	    });
		
	
	

		
		

		// Builds the filter header from the district list and the type-name list. Each selection
		// calls geturl, which replaces url, enables it, and reloads the list from the start.
		myDiscntShaixuan=new myheadshaixuan(null, listArea, 
				null, listThree,mthis,8,
				new MyUrlCallBack() {

					@Override
					public void geturl(String myurl) {
						url=myurl;
						setNeedurl(true);
						reloadandInti(true);
					}
				});

	}
	private void initControls() {	


	}

    
	/**
	 * Fills list rows by hand in getView, using the maps OnGetJson built; SimpleAdapter's own
	 * binding is not used for rows.
	 */
	public class ListAdapter extends SimpleAdapter {
		Context context;

		public ListAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);

			this.context = context;
         
			
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			try {				
				// A new row is inflated on every call and convertView is never reused, so every
				// view starts from the layout's default visibility and images.
				SparseArray<ImageView> PoiStar=new SparseArray<ImageView>();
				ViewHolder holder=new ViewHolder();			
				
				LayoutInflater factory = LayoutInflater.from(mthis);			
				convertView = factory.inflate(R.layout.poilist_item, null);
			
				holder.imageViewLeft=(ImageView)convertView.findViewById(R.id.image1);
				holder.imageViewRight=(ImageView)convertView.findViewById(R.id.image2);
				holder.imageViewLeft2=(ImageView)convertView.findViewById(R.id.image3);
				
				
				holder.poiname=(TextView) convertView.findViewById(R.id.itempoiname);
				holder.address=(TextView) convertView.findViewById(R.id.itemaddress);
				holder.distance = (TextView)convertView.findViewById(R.id.distance);
				holder.callword = (TextView)convertView.findViewById(R.id.itemcallword);
				holder.adverage = (TextView)convertView.findViewById(R.id.itemadverage);
				
				holder.star1 = (ImageView)convertView.findViewById(R.id.star1);
				holder.star2 = (ImageView)convertView.findViewById(R.id.star2);
				holder.star3 = (ImageView)convertView.findViewById(R.id.star3);
				holder.star4 = (ImageView)convertView.findViewById(R.id.star4);
				holder.star5 = (ImageView)convertView.findViewById(R.id.star5);	
				
				holder.imgQian = (ImageView)convertView.findViewById(R.id.imageqian);
				holder.imgTe = (ImageView)convertView.findViewById(R.id.imagete);
				holder.imgRe = (ImageView)convertView.findViewById(R.id.imagere);
				holder.imgZhe = (ImageView)convertView.findViewById(R.id.imagezhe);
				
				convertView.setTag(holder);	
				
				// Stars are keyed 1 to 5, so the score loop below can use the score directly as
				// its upper key.
				PoiStar.put(1, holder.star1);
				PoiStar.put(2, holder.star2);
				PoiStar.put(3, holder.star3);
				PoiStar.put(4, holder.star4);
				PoiStar.put(5, holder.star5);	
				
				// Odd positions get the beiji background and even positions white, which gives
				// alternating row colours.
				convertView.setBackgroundResource(((position & 1) == 1) ? R.color.beiji
						: R.color.white);
			
					HashMap<String,Object> listmap = (HashMap<String,Object>)list.get ( position );						
					Object imgpath = listmap.get("imgsrc");
					Object imgpath2 =listmap.get("imgsrcno");
					try{
						// The score is capped at 5, and that many stars are lit: a score of 7
						// lights all five, and 3 lights star1 to star3. A zero or negative score
						// lights none, and a non-numeric score throws and is caught, so no stars
						// are lit.
						int score=Integer.valueOf(listmap.get("score").toString()==""? "0": listmap.get("score").toString());
						if(score>5)
							score=5;
						for(int i=1;i<=score;i++){
							PoiStar.get(i).setImageResource(R.drawable.start_1);
						}						
					}catch(Exception e){
						e.printStackTrace();
					}					
					String imgUrl = imgpath==null?"":imgpath.toString();
	
					// With the preference at "1", the left image shows imgsrc; otherwise the
					// second left image shows imgsrcno. Either path is used as is when it starts
					// with http: or https:, and otherwise gets the small-image base prepended.
					if(preferences.getString("isshowadpic","1").equals("1") ){
						holder.imageViewLeft.setVisibility(View.VISIBLE);
						holder.imageViewLeft2.setVisibility(View.GONE);
						// Loads only when the path does not end in "/". A full http: or https: URL
						// is used as is; a bare name gets the small-image base prepended.
						if (imgpath != null && imgpath.toString().lastIndexOf("/")!=imgpath.toString().length()-1) {
						
							if (imgpath.toString().indexOf("http:")==0||imgpath.toString().indexOf("https:")==0){
								imageSDownloader.downloadAsync(imgUrl,	holder.imageViewLeft, null);					
								}
							else{
								imageSDownloader.downloadAsync("http://img1.ddmapimg.com/poi/small/"+imgpath,holder.imageViewLeft, null);
							}
						}

					
					}else{
						holder.imageViewLeft.setVisibility(View.GONE);
						holder.imageViewLeft2.setVisibility(View.VISIBLE);
						// Empty values and the literal text "null" are skipped, and then no image
						// is requested.
						if (imgpath2 != null&&((String)imgpath2).length()>0&&!"null".equals((String)imgpath2)){
							if (((String)imgpath2).indexOf("http:")==0 || ((String)imgpath2).indexOf("https:")==0){
								String imgno=((String)imgpath2).toString();							    
								imageSDownloader.downloadAsync(imgno,	holder.imageViewLeft2, null);
								}
							else{
								imageSDownloader.downloadAsync("http://img1.ddmapimg.com/poi/small/"+imgpath2,	holder.imageViewLeft2, null);
							}
						}
					
					}
					
					if (listmap.get("lablelist")!=null){
						List<HashMap> labletip = (ArrayList<HashMap>)listmap.get("lablelist");				
						int tipSize=labletip.size();
						
						// Looks at no more than the first four labels. The slot comes from the
						// label's index, not from how many were shown: index 0 goes to imgTe, 1 to
						// imageViewRight, 2 to imgZhe, 3 to imgQian.
						for(int i=0;i<tipSize&&i!=4;++i)
						{
							HashMap temp = labletip.get(i);
							String imgtip =temp.get("image")==null?"":temp.get("image").toString();
							String type = temp.get("type") == null?"":temp.get("type").toString();	
							// A type "1" label with no sale value is skipped, so its slot keeps
							// the layout default. If such a label has no data map, the null access
							// throws, and the outer catch returns the row only partly filled.
							if("1".equals(type))
							{
								HashMap hotelMap = null;
								hotelMap = (HashMap)temp.get("data");
								String saleValue = "";
								saleValue = hotelMap.get("sale")==null?"":hotelMap.get("sale").toString();
								if("".equals(saleValue))
								{
									continue;
								}								
							}
							switch (i) {
							case 0:				
								holder.imgTe.setVisibility(View.VISIBLE);
								imageSDownloader.downloadAsync(imgtip, holder.imgTe, null);
								break;
							case 1:
								holder.imageViewRight.setVisibility(View.VISIBLE);
								imageSDownloader.downloadAsync(imgtip, holder.imageViewRight, null);
								break;
							case 2:
								holder.imgZhe.setVisibility(View.VISIBLE);
								imageSDownloader.downloadAsync(imgtip, holder.imgZhe, null);
								break;
							case 3:
								holder.imgQian.setVisibility(View.VISIBLE);
								imageSDownloader.downloadAsync(imgtip, holder.imgQian, null);
								break;
							}
						}
					}
					else
					{
						// Rows without labels hide all four label slots.
						holder.imgTe.setVisibility(View.GONE);
						holder.imageViewRight.setVisibility(View.GONE);
						holder.imgZhe.setVisibility(View.GONE);
						holder.imgQian.setVisibility(View.GONE);
					}
									
					
					// OnGetJson always puts a poiname, so this is only null for maps built
					// elsewhere.
					String poiname=	listmap.get("poiname").toString();                 		
                    
					holder.poiname.setText(poiname);							
					
					
					holder.address.setText(listmap.get("address")==null?"":listmap.get("address").toString());
					
					// Distance is always hidden here, even though OnGetJson stores one when the
					// server sends it.
					holder.distance.setVisibility(View.GONE);
					// OnGetJson always stores "" for callword, so rows built there take this
					// branch and show empty text.
					if(listmap.get("callword")!=null){
						holder.callword.setText(listmap.get("callword").toString());
						
					}else{						
						holder.callword.setVisibility(View.GONE);
						
					}					
					
					// A missing price throws here, and the catch below returns the row with
					// everything set before this line.
					holder.adverage.setText(listmap.get("price").toString());
					
			}catch(Exception e){
				e.printStackTrace();
				
			}
			return convertView;
		}
	}
	

	/**
	 * Holds the views found in one inflated row; getView fills a new one for each call.
	 */
	private class ViewHolder {
		ImageView imageViewLeft;
		ImageView imageViewRight;
		ImageView imageViewLeft2;
		ImageView  imgQian;
		ImageView  imgTe;
		ImageView  imgRe;
		ImageView  imgZhe;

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
	@Override
	public void OnGetJson() {
    		try{    				
    			// A null parse result adds nothing, and super.OnGetJson still runs after this
    			// block.
    			rs = DdUtil.fromJson(json, new TypeReference<CommonBeanResult<HashMap>>(){});
    			if(rs!=null)
    			{
    				// Shows the no-data tip only when a list comes back and is empty; a null list
    				// does not trigger it here.
    				if (rs.getResultList() != null && rs.getResultList().size() == 0) {
    					if (findViewById(R.id.tip_nodata1) != null)
    						findViewById(R.id.tip_nodata1).setVisibility(View.VISIBLE);
    				}
        			
            		// A null result list adds nothing, and super.OnGetJson still runs.
            		Iterator i = rs.getResultList()==null?new ArrayList().iterator():rs.getResultList().iterator();
            		while(i.hasNext()){
            			// Counts labels per item, capped at 4 to match the four label slots in
            			// ListAdapter, and passes the count to getPoiText.
            			int numTip = 0;
            			HashMap o = (HashMap)i.next();        			
            			Map<String,Object> map = new HashMap<String,Object>();        			        			               		    		        			
            			String poiname=o.get("pname")==null?"":o.get("pname").toString();
            			ArrayList<HashMap> tipValues = new ArrayList<HashMap>();
            			if (o.get("lablelist")!=null){
	    					List<HashMap> labletip = (ArrayList<HashMap>)o.get("lablelist");
	    					numTip=labletip.size();
	    					labletip.toString();
	    					map.put("lablelist", labletip);
	    					if(numTip > 4)
	    						numTip=4;
    					}
            			// An address is stored only when both circle and lables are present,
            			// joined by a space as in "A B". Otherwise the key is absent and the row
            			// shows "".
            			if (o.get("circle")!=null&&o.get("lables")!=null)
	            			map.put("address", o.get("circle")+" "+o.get("lables"));
    	        		// The raw distance gets the suffix 米, so 850 becomes "850米".
    	        		if (o.get("distance")!=null)
    	        			map.put("distance", o.get("distance").toString()+"米");
    	        		map.put("docID", o.get("pid"));
    	        		map.put("cpId", o.get("cpId")==null?"":o.get("cpId"));
    	        		map.put("price", o.get("price"));
    	        		map.put("callword", "");
        				map.put("imgsrc", o.get("poiRealImg"));
        				map.put("imgsrcno", o.get("poimg"));
        				map.put("imgurl", o.get("poiRealImg"));
    	        		map.put("score", o.get("score")==null?"1":o.get("score"));

    	        		map.put("coupAdd", o.get("diAddr")==null?"":o.get("diAddr"));
    	        		map.put("coupname", o.get("diPlace")==null?"":o.get("diPlace"));
    	        		map.put("couptitle", o.get("diTitle")==null?"":o.get("diTitle"));
    	        		map.put("coupimg", o.get("diShowpic")==null?"":o.get("diShowpic"));

    	        		map.put("activity_id", o.get("activity_id")==null?"":o.get("activity_id"));
    	        		map.put("hotid", o.get("hotid")==null?"":o.get("hotid"));
    	        		map.put("sale", o.get("sale")==null?"":o.get("sale"));
    	        		map.put("discount", o.get("discount")==null?"":o.get("discount"));
    	        		// Uses the same preference and default as ListAdapter, so the stored name
    	        		// text matches which left image the row will show.
    	        		if(preferences.getString("isshowadpic","1").equals("1")){
        			    	poiname=DdUtil.getPoiText(mthis,poiname, 1, true,numTip);
        			   
            			}else{ 
        			    	poiname=DdUtil.getPoiText(mthis,poiname, 1, false,numTip);
            				
    				    }
            			map.put("poiname", poiname);
        			
            			list.add(map);	
            		}

            		// Checks the whole accumulated list, not this page, so the tip shows only when
            		// nothing has been loaded at all.
            		if(list.size()==0){
            			//找不到任何信息
            			findViewById(R.id.tip_nodata1).setVisibility(View.VISIBLE);
            		}
    			
    			}
        		super.OnGetJson();
    		}catch(Exception e){
    			e.printStackTrace();
    		}
	}
	
	
	//获取距离，判断单位(m和km)
	private String getDistance(int distances){
		// At 1000 or less the value is kept whole in metres: 850 gives "850m" and 1000 gives
		// "1000m". Larger values are turned into kilometres with one decimal.
		String dis="";
		if(distances<=1000){
			dis=distances+"m";
		}else{
			// An unscaled value with scale 3 divides by 1000 exactly: 1250 becomes 1.250, which
			// rounds half-up to 1.3 and gives "1.3km"; 12345 becomes 12.345 and gives "12.3km".
			BigDecimal disDouble = BigDecimal.valueOf(distances, 3);
			double f1 = disDouble.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
			dis=f1+"km";
		}
		return dis;
	}
	

}
