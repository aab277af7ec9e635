/*
 * Runs the single-line bus and metro search screen. When first shown it lists the city's metro
 * lines. A search, from the button or the enter key, builds a query URL and passes it to getJson.
 * OnGetJson then parses the response and fills one of two lists. A result that exactly matches the
 * typed line goes into the header of the second list, and the others become rows. Tapping a row
 * opens BusLineDetailActivity, or from the bus list a new instance of this activity. mSearchStr is
 * shared between the request and the response handler, so it must hold the sent term before the
 * reply is parsed.
 */
package com.taldario.ddlife.activity.line;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.taldario.ddlife.dateconfig.DateConfigure;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.service.DBService;
import com.taldario.ddlife.service.DDService;
import com.taldario.ddlife.util.ViewOptimizeUtil;
import com.taldario.framework.activity.TaldarioActivity;
import com.taldario.framework.image.ImageDownloader;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.UrlUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

/**
 * 公交、地铁-单线搜索
 * 
 */
public class BusLineSearchActivity extends TaldarioActivity  {
    
    /**
     * The term last searched for; OnGetJson compares each result's blname against it to find the
     * exact match.
     */
    private String mSearchStr;
    private ArrayList mData;
    /**
     * Plain list used for the metro list, the bus list and for results with no exact match.
     */
    private ListView mList1;
    /**
     * List whose header view shows the exactly matching line; it is shown only when such a match
     * exists.
     */
    private ListView mList2;
    private SimpleAdapter mAdapter;
    
    public static final int BUS=1;
    
    private ImageDownloader mImageSDownloader;
    /**
     * Chooses init's branch: 1 shows metro lines or runs a search, and any other value shows the
     * full bus list.
     */
    private int newBusLine;
    private ArrayList metroLine;
    /**
     * When true, the back key re-runs init instead of leaving the screen.
     */
    protected boolean cebianSearched;
    
    private EditText mEditText;
    private TextView mHeadLineId;
    private TextView mHeadLineName;
    
    private BroadcastReceiver br;// 广播
    
    private String text;
    private ImageView btnBusLineHistory;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.busline_search);
       
        this.findViewById(R.id.toptitle).setVisibility(View.GONE);
        String title = getIntent().getStringExtra("title");
        
        if (title != null)
        {
            DDService.setHead(mthis,title, null, null);
           setClassNameReal(BUS);
        }
        else
        {
        	DDService.setHead(mthis,"单线查询",null , null);
        }
        DDService.setTitle(mthis,"常用交通线路");
        //软键盘默认收起
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Kept final so the search listeners below can hide the keyboard after a search.
        final InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With these two values, init shows the metro list on first display.
        newBusLine=1;
        mSearchStr="地铁";
        
        mData = new ArrayList();
        mImageSDownloader = DdUtil.getImageDownloader(mthis, "/taldario/cache/pic/");
		mImageSDownloader.readBitMapFromLocal(true);
		mList1 = (ListView) findViewById(R.id.busline_search_list1);//listview1
		mList2 = (ListView) findViewById(R.id.busline_search_list2);//listview2
		
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View headView = inflater.inflate(R.layout.busline_search_head,null);
        mHeadLineId=(TextView) headView.findViewById(R.id.text1);
        mHeadLineName=(TextView) headView.findViewById(R.id.text2);
        mList2.addHeaderView(headView);
        
        //搜索关键字
        mEditText = (EditText) findViewById(R.id.edit_head_search);
        // Only city id "21" is given the hint that mentions metro lines.
        if("21".equals(DdUtil.getCurrentCityId(mthis))){
        	mEditText.setHint("公交线、地铁线");
        }else{
        	mEditText.setHint("公交线");
        }
        
        // getStringExtra returns null when the extra is absent, and the resulting exception is
        // swallowed, so the field simply stays empty.
        try{
        	String searhStr=getIntent().getStringExtra("search");
        	if(searhStr.length()>0){
        		mEditText.setText(searhStr);
        	}
        }catch(Exception e){
        	
        }
        
        //搜索按钮
        Button butSearch = (Button) findViewById(R.id.but_head_search);
        butSearch.setBackgroundDrawable(getResources().getDrawable(R.drawable.but_head_search));
        butSearch.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// The term is trimmed before use, so input made only of spaces counts as empty and
				// only shows a tip.
				mSearchStr=mEditText.getText().toString().trim();
				if("".equals(mSearchStr)){
					DdUtil.showTip(mthis,"请输入线路名");
				}
				else{
					getSearchLine(mSearchStr);
					if(mSearchStr==null)
					{
						mSearchStr="01".toString().trim();
					}
					try{
					//保存最近查过的公交线路
					DBService.getInstance(mthis).delsiglebusline(mSearchStr.toString().trim());//先看看是否有记录  如果有就删除先
					DBService.getInstance(mthis).setBuseLineHistory("bus_line",mSearchStr.toString().trim());
					}catch(Exception e)
					{
						
					}
					//隐藏键盘
					imm.hideSoftInputFromWindow(mEditText.getWindowToken(),0); 
				}
				
			}
		});
        
        //enter键搜索
		mEditText.setOnKeyListener(new View.OnKeyListener()  
	    {     
	    	@Override
	            public boolean onKey(View v, int keyCode, KeyEvent event) 
	            {     
	                // Unlike the button, the enter key searches without writing to the line
	                // history.
	                if (keyCode == KeyEvent.KEYCODE_ENTER) 
	                {
		                mSearchStr=mEditText.getText().toString().trim();
						if("".equals(mSearchStr)){
							DdUtil.showTip(mthis,"请输入线路名");
						}
						else{
							getSearchLine(mSearchStr);
							//隐藏键盘
							imm.hideSoftInputFromWindow(mEditText.getWindowToken(),0); 
						}
					}     
	                // Returning false leaves the key event to the EditText's normal handling.
	                return false;     
	             }     
	     });
		init();		
        //历史记录
		btnBusLineHistory=(ImageView)findViewById(R.id.img_list_start);
		btnBusLineHistory.setOnClickListener(new ImageClickListener());
    }
    
    
    /**
     * Rebuilds mList1 with every bus line for the current city. When the city has any metro line,
     * a synthetic row named "地铁" is inserted at index 0. Exceptions are only printed, so a failed
     * load leaves the list as it was.
     */
    private void refreshBusLine(){
    	try {
			mData.clear();
			mList2.setVisibility(View.GONE);
			mList1.setVisibility(View.VISIBLE);
			ArrayList<HashMap> busLine = DateConfigure.getAllBusList(DdUtil.getCurrentCityId(mthis), mthis);// 公交线
			ArrayList<HashMap> metroLine = DateConfigure.getAllMetro(DdUtil.getCurrentCityId(mthis), mthis);// 地铁几号线
			
			if (busLine != null)
				mData.addAll(busLine);
			if (metroLine != null && metroLine.size() > 0) {
				HashMap tmp = new HashMap();
				tmp.put("lineName", "地铁");
				mData.add(0, tmp);
			}
			if (mData != null) {
				mAdapter = new SimpleAdapter(this, mData,R.layout.g_search_item,new String[] { "lineName" }, new int[] {
						R.id.search_item_tv1 });
				mList1.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				mList1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						String tmpStr;
						// A row whose lineName contains "地铁" passes that name as the search
						// string; any other row passes its keyWord value. Both cases open a fresh
						// instance with newBusLine 1 and the name as title.
						HashMap tmp= (HashMap) mData.get(position - 1);
						if (tmp.get("lineName").toString().contains("地铁")) {
							tmpStr = tmp.get("lineName").toString();
						} else {
							tmpStr = tmp.get("keyWord").toString();
						}
						String lineName = tmp.get("lineName").toString();
						Intent intent = new Intent(mthis,BusLineSearchActivity.class);
						intent.putExtra("searchStr", tmpStr);
						intent.putExtra("newBusLine", 1);
						intent.putExtra("title", lineName);
						startActivity(intent);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Resets cebianSearched and the header title, then picks the list to show: metro lines when
     * the term contains "地铁", a server search for any other term, or the bus list when newBusLine
     * is not 1.
     */
    private void init() {
    	cebianSearched=false;
    	TextView title = (TextView)findViewById(R.id.hand_title_tv);
    	title.setText("常用交通线路");
		
		if(newBusLine==1){
			if(mSearchStr.contains("地铁")){
				refreshMetroLine();
			}else{
				getSearchLine(mSearchStr);
			}
		}else{
			refreshBusLine();
		}
	}
    
    /**
     * 添加地铁列表
     */
    private void refreshMetroLine() {
		// Hides the results list and fills mList1 with the city's metro lines. Each row is drawn
		// by ListAdapter with its line picture.
		mList2.setVisibility(View.GONE);
		mList1.setVisibility(View.VISIBLE);
		metroLine = DateConfigure.getAllMetro(DdUtil.getCurrentCityId(mthis),mthis);// 地铁几号线
		BaseAdapter adapter=new ListAdapter(this,metroLine,R.layout.busline_metro_item,new String[]{"lineName"},new int[]{R.id.busline_metro_item_tv1});
		mList1.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		mList1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Reads the entry at arg2 - 1 and passes its trimmed lineName straight to the
				// detail screen.
				HashMap tmp= (HashMap) metroLine.get(arg2 - 1);
				Intent intent = new Intent(mthis,BusLineDetailActivity.class);
 				intent.putExtra("searchStr", tmp.get("lineName").toString().trim());
				startActivity(intent);
			}
		});
	}

    //返回Json数据
    @Override
    public void OnGetJson() 
    {
		// Parses the response text from the base class. A null parse result and an empty result
		// list both end in the same "no line found" tip.
		CommonBeanResult<HashMap> rs = DdUtil.fromJson(json,new TypeReference<CommonBeanResult<HashMap>>(){});
        if(rs!=null){
            if (rs.getResultList().size() > 0) {
            	mData.clear();
            	int listStart=1;//1为listview1 2表示listview2
            	int lineCount=0;
            	for (HashMap hashMap : rs.getResultList()) {
					// A result whose blname equals the term fills the header instead of becoming a
					// row. With several exact matches, the last one wins, but lineCount still
					// counts one.
					if(mSearchStr.equals(hashMap.get("blname").toString().trim())){
						mHeadLineName.setText(hashMap.get("lineinfo").toString().trim());
						mHeadLineId.setText(hashMap.get("blname").toString().trim());
						listStart=2;
						lineCount=1;
					}else{
						mData.add(hashMap);
					}
				}
            	// Example: for the term "11" with results "11", "211" and "11区间", the header shows
            	// "11", mData holds 2 rows and lineCount is 1 + 2 = 3.
            	lineCount=lineCount+mData.size();
            	
            	DDService.setTitle(mthis,"关于线路"+mSearchStr+"相近的信息共有"+lineCount+"条");
            	mAdapter = new SimpleAdapter(this, mData,R.layout.g_search_station_item,new String[] { "blname", "lineinfo"}, new int[] {R.id.text1,R.id.text2});
            	// With an exact match, the rows go under the header in mList2; otherwise mList1
            	// shows them without a header.
            	if(listStart==2){
            		mList1.setVisibility(View.GONE);
            		mList2.setVisibility(View.VISIBLE);
            		mList2.setAdapter(mAdapter);
            		mAdapter.notifyDataSetChanged();
            		mList2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            			@Override
            			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
            				// The line name is read from the tapped row's text1 view rather than
            				// from mData. Because of this, the header row and the data rows are
            				// handled the same way.
            				TextView text1 = (TextView) view.findViewById(R.id.text1);
            				Intent intent = new Intent(mthis,BusLineDetailActivity.class);
            				intent.putExtra("searchStr", text1.getText());
            				startActivity(intent);
        	            }
        	        });
            	}else{
            		mList2.setVisibility(View.GONE);
            		mList1.setVisibility(View.VISIBLE);
            		mList1.setAdapter(mAdapter);
            		mAdapter.notifyDataSetChanged();
            		mList1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            			@Override
            			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
            				TextView text1 = (TextView) view.findViewById(R.id.text1);
            				Intent intent = new Intent(mthis,BusLineDetailActivity.class);
            				intent.putExtra("searchStr", text1.getText());
            				startActivity(intent);
        	            }
        	        });
            	}
                
            } else {
                DdUtil.showTip(mthis,"没有查询到相关线路");
            }
        } else {
            DdUtil.showTip(mthis,"没有查询到相关线路");
        }
    	// The base class callback runs only after the lists have been filled.
    	super.OnGetJson();
    }
    
    @Override
    public void OnGetJsonError()
    {
    	DdUtil.showTip(mthis,"对不起,网络连接失败,请稍后重试!");
    	super.OnGetJsonError();
    }
    
    //获取搜索线路
    private void getSearchLine(String keyname) {
        // Builds the query: keyname is escaped with Uri.encode so Chinese text and spaces survive,
        // and g_mapid carries the current city id. The response arrives later through OnGetJson or
        // OnGetJsonError.
        StringBuffer url = new StringBuffer();
        url.append(UrlUtil.getServiceUrl(mthis,R.string.search_line_list));
        url.append("?keyname=");
        url.append(Uri.encode(keyname));
        url.append("&g_mapid=");
        url.append(DdUtil.getCurrentCityId(mthis));
        Log.w("查询路线",url.toString());
        getJson(url.toString(),true);
    }
    @Override
	public void onResume() {
    	super.onResume();
    	MobclickAgent.onPageStart("ddlife"); // 统计页面
    	MobclickAgent.onResume(this);
		
	}

    /**
     * Both branches yield the current city id: when the location city equals it, that equal value
     * is returned.
     */
    private String mapid()
	{
    	String mapid;
		if(DdUtil.getLocationCityId(mthis).equals(DdUtil.getCurrentCityId(mthis)))
		{
			mapid=DdUtil.getLocationCityId(mthis);
		}
		else
		{
			mapid=DdUtil.getCurrentCityId(mthis);
		}
		return mapid;
		
	}
	/**
	 * 适配器
	 * 
	 */
	public class ListAdapter extends SimpleAdapter {
		 
		/**
		 * Stored copy of the list handed to the constructor; getView reads its rows from metroLine
		 * instead.
		 */
		List<? extends Map<String, ?>> data;
		Context context;
		private LayoutInflater mInflater;
		public ListAdapter(Context context, List<? extends Map<String, ?>> data,int resource, String[] from, int[] to)
		{
		        super(context, data, resource, from, to);
		        this.context = context;
		        this.data = data;
		        this.mInflater = LayoutInflater.from(context);
		}
	
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// Reuses recycled rows: a new row inflates the layout and stores its holder as a tag,
			// and a recycled row reads that tag back.
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.busline_metro_item, null);
				holder = new ViewHolder();
				holder.text1=(TextView) convertView.findViewById(R.id.busline_metro_item_tv1);
				holder.img=(ImageView) convertView.findViewById(R.id.busline_metro_ico);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			Map itemData=(Map) metroLine.get(position);
			if(itemData.get("lineName")!=null){
				holder.text1.setText(itemData.get("lineName").toString().trim());
			}
			String imgUrl = "";
			// Only a linePic value that is present, not empty and not starting with "null" becomes
			// the image URL. For example, the value "null" leaves imgUrl empty.
			if(itemData.get("linePic") != null && !"".equals(itemData.get("linePic")) && !itemData.get("linePic").toString().startsWith("null")){
				imgUrl = itemData.get("linePic").toString();
			}
			// The image is fetched asynchronously into the row's ImageView only when the URL is
			// longer than 4 characters. Otherwise the recycled view keeps whatever picture it had.
			if(imgUrl != null && !"".equals(imgUrl) && imgUrl.length() > 4 && !imgUrl.startsWith("null")){
				mImageSDownloader.downloadAsync(imgUrl, holder.img,null);
			}
			// The tag is set on every call, which also refreshes it on recycled rows.
			convertView.setTag(holder);
			
			ViewOptimizeUtil.optimizeView(convertView);
			return convertView;
		}
		
		private class ViewHolder {
			TextView text1;
			ImageView img;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is consumed only after a side search; otherwise the default key handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && cebianSearched )
		{
			init();
		    return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 历史记录监听
	 *
	 */
	public  class ImageClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			//判断如果公交线路大于0
			if(DBService.getInstance(mthis).getBusLineHistory("bus_line").size()>0){
				Intent sigleLineIntent = new Intent();
				sigleLineIntent.putExtra("tranType", 1);
            	// The city number passed here always equals the current city id, as mapid shows.
            	sigleLineIntent.putExtra("city_no", mapid());	
            	sigleLineIntent.putExtra("flag", "1");
            	sigleLineIntent.setClass(BusLineSearchActivity.this, BusLineSearchHistory.class);
            	startActivity(sigleLineIntent);
			}else
			{
				 DdUtil.showTip(mthis,"无历史记录！");
			}
			
		}
	}
	
	/**
	 * Stores the "buslinenumber" extra of a received broadcast into text, ignoring null intents.
	 */
	private class MyReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent !=null){
				text = intent.getStringExtra("buslinenumber");
			}
		}
	}
	
}
