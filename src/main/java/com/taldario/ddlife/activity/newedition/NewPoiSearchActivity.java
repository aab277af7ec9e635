/*
 * Builds the search tab page from three parts: a list of place types for the current city, a block
 * of up to eight hot-area shortcuts, and a handler that turns returned search text into a
 * result-page request. onCreate first sets up the layout, tab bar and title through the base
 * class. It then calls initHotArea, which picks whether list or list2 is shown, and fills both
 * lists from the same type data through one adapter. A tap on either list maps the row back to
 * that data and opens a page chosen by the entry's type. mData is read by the click listener and
 * by the adapter's image loading, so both depend on the same indices.
 */
package com.taldario.ddlife.activity.newedition;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.activity.CouponDiscntActivity;
import com.taldario.ddlife.activity.LifePoiActivity;
import com.taldario.ddlife.activity.MoreArea;
import com.taldario.ddlife.activity.ResultPoiActivity;
import com.taldario.ddlife.dateconfig.DateConfigure;
import com.taldario.framework.image.ImageDownloader;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.UrlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewPoiSearchActivity extends NewTabPageBaseActivity {
	TextView textView1;
	TextView textView2;
	TextView textView3;
	TextView textView4;
	TextView textView5;
	TextView textView6;
	TextView textView7;
	TextView textView8;
	LinearLayout hotArea;
	EditText seacrch;
	final ArrayList<Map<String, String>> mGroupData = new ArrayList<Map<String, String>>();
	final ArrayList<List<Map<String, String>>> mChildData = new ArrayList<List<Map<String, String>>>();
	private int expandpos = -1;
	static ArrayList<Map<String, Object>> groupDataList;
	ListView list;
	ListView list2;
	LayoutInflater inflater;
	View header;
	ImageDownloader imageSDDownloader;
	ArrayList<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();
	private static int mCurrentCityID;
	String title = "title";
	LinearLayout hotBusi;
	LinearLayout hotLinear1;
	LinearLayout hotLinear2;
	ImageView imgView1;
	ImageView hotline;
	String realName;
	private String TAG = "PoiSearchActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			setNeedsearch("SEARCH_POI_CODE");
			super.onCreate(savedInstanceState);
			setContentView(R.layout.newnewpoisearch);
			initTabBar(3);
			initTopTitle();
			DdUtil.hideInput(mthis);
			needDefalutMenu();
			hotArea = (LinearLayout) findViewById(R.id.top22);
			imageSDDownloader = DdUtil.getImageDownloader(mthis,
					"/taldario/cache/ddsignupnearsignuplist/images/");
			imageSDDownloader.readBitMapFromLocal(true);

			SharedPreferences settings = getSharedPreferences(
					"taldario_life", 0);
			// Read on each onCreate from the taldario_life preferences, falling back to 21 when no
			// city was saved; onActivityResult builds its search URL from this value.
			mCurrentCityID = settings.getInt("currentcityid", 21);
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			list = (ListView) this.findViewById(R.id.newpoisearchlist);
			list2=(ListView)findViewById(R.id.newpoisearchlist2);
			header = inflater.inflate(R.layout.newpoisearchheader, null);
			// The header row is not selectable but still takes adapter positions in list, so the
			// click listener subtracts more for list than for list2.
			list.addHeaderView(header, null, false);
			list.setHeaderDividersEnabled(true);
			// Runs before the adapter is set and decides whether the hot-area block with list2 or
			// the plain list is made visible.
			initHotArea();
			mData = DateConfigure.getPoiType(
					DdUtil.getCurrentCityId(mthis), mthis);
			// drop the business-district entry from the type list
			if (null != mData) {
				if (mData.size() > 0) {
					int i = 0;
					try {
						// Only the first matching entry is removed, and breaking right away avoids
						// reading shifted indices. An entry without a title throws here, and the
						// catch leaves the list as it was.
						for (i = 0; i < mData.size(); i++) {
							if (mData.get(i).get("title").toString().equals("商圈")) {
								mData.remove(i);
								break;
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// One adapter serves both lists, so they always show the same rows from mData.
			PoiSearchAdpater adapter = new PoiSearchAdpater(this, mData,
					R.layout.poinearsearch_item, new String[] { "title" },
					new int[] { R.id.text1 });
			list.setAdapter(adapter);
			list2.setAdapter(adapter);
			// With no type data no listener is attached, and taps on either list do nothing.
			if (null != mData && mData.size() > 0) {
				AdapterView.OnItemClickListener otcl = new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Maps the row back to mData: in list, position 3 gives index 1; in list2,
						// position 3 gives index 2.
						int currentPosition = position - 2;
						if(parent.getId()==list2.getId()){
							currentPosition = position -1;
						}
						String value = mData.get(currentPosition).get("type")
								.toString();
						String keyword = (String) mData.get(currentPosition).get(
								title);
						// Type 5 opens the place list for the tapped keyword, type 2 opens
						// discounts near the device location, and any other type is ignored.
						if (value.equals("5")) {
							Intent intent = new Intent(NewPoiSearchActivity.this,
									LifePoiActivity.class);
							intent.putExtra("keyword", keyword);
							intent.putExtra("poitype", "poitype");
							startActivity(intent);
						}
						if (value.equals("2")) {
							String tempurl = "";
							String keynamestr = "美食";
							String centername = "全部区域";
							String[] xys = DdUtil.getXy(mthis);
							// Uses the located city id and the x/y coordinates from DdUtil rather
							// than mCurrentCityID.
							tempurl = UrlUtil.getServiceUrl(
									mthis, R.string.firstcoupon)
									+ "?g_mapid="
									+ DdUtil.getLocationCityId(mthis)
									+ "&x="
									+ xys[0]
									+ "&y="
									+ xys[1]
									+ "&searchtype=discount"
									+ "&keyname="
									+ keynamestr
									+ "&center="
									+ centername;
							Intent it = new Intent(mthis,
									com.taldario.ddlife.activity.CouponDiscntActivity.class);
							it.putExtra("from", "discnt");
							it.putExtra("url", tempurl);
							startActivity(it);

							DdUtil.log("tempurl:" + tempurl);

						}
					}
				};
				list.setOnItemClickListener(otcl);
				list2.setOnItemClickListener(otcl);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds image loading on top of SimpleAdapter's binding of the title field to text1.
	 */
	public class PoiSearchAdpater extends SimpleAdapter {

		public PoiSearchAdpater(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			ImageView imageView = (ImageView) view.findViewById(R.id.image1);
			// Reads the outer mData by position, which lines up because this adapter was built
			// over that same list.
			Object imgpath = mData.get(position).get("img");
			// An image is requested only when the path is non-empty, is not the text null, and the
			// row layout has an image1 view; otherwise no downloaded image is set.
			if (imgpath != null)
				if (((String) imgpath).length() > 0)
					if (!"null".equals((String) imgpath))
						if (imageView != null)
							imageSDDownloader.downloadAsync(imgpath.toString(),
									imageView);
			return view;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Branches on the result code, not the request code; code 99 carries the typed search text
		// in the stext extra.
		switch (resultCode) {

		case 99:
			Bundle extras2 = data.getExtras();
			String query = extras2.getString("stext");
			// The query is passed through Uri.encode before it is joined into the URL; empty or
			// missing text starts nothing.
			if(query != null && !"".equals(query)){
				String url = "";
				url = UrlUtil.getServiceUrl(mthis, R.string.searchlife)
						+ "?g_mapid=" + mCurrentCityID + "&keyname=" + Uri.encode(query)
						+ "&center=全部区域&order=1&centerType=1";
				Intent it = new Intent(mthis, ResultPoiActivity.class);
				it.putExtra("url", url);
				it.putExtra("keyname", query);
				Log.w(TAG, "查询地址：" + url);
				startActivity(it);
			}
			// Returns even when no search is started, so result code 99 never reaches the base
			// class handler.
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initHotArea() {
		int count = 0;
		try {
			boolean flagCount = false;
			List<String> hotList = DateConfigure.getAllArea(
					DdUtil.getCurrentCityId(mthis), mthis);
			// When the first area name is empty, the hot-area block and list2 are shown and no
			// shortcuts are filled. An empty list makes get(0) throw, and the outer catch then
			// ends the method.
			if (hotList != null
					&& hotList.get(0).toString().equals("") && list != null
					&& header != null) {
				list2.setVisibility(View.VISIBLE);
				hotArea.setVisibility(View.VISIBLE);
			} else {
				hotArea.setVisibility(View.GONE);
				list.setVisibility(View.VISIBLE);
				// Keys the eight text slots by the names textView1 to textView8, so the loop can
				// reach slot i+1 by building its name as a string.
				Map<String,TextView> hotView=new HashMap<String, TextView>();
				 textView1= (TextView)findViewById(R.id.txthot1);
			    textView2= (TextView)findViewById(R.id.txthot2);
		        textView3= (TextView)findViewById(R.id.txthot3);
		        textView4= (TextView)findViewById(R.id.txthot4);
			    textView5= (TextView)findViewById(R.id.txthot5);
			    textView6= (TextView)findViewById(R.id.txthot6);
			    textView7=(TextView)findViewById(R.id.txthot7);
			    textView8= (TextView)findViewById(R.id.txthot8);
			    imgView1 = (ImageView)findViewById(R.id.hotline);
			    hotView.put("textView1", textView1);
			    hotView.put("textView2", textView2);
			    hotView.put("textView3", textView3);
			    hotView.put("textView4", textView4);
			    hotView.put("textView5", textView5);
			    hotView.put("textView6", textView6);
			    hotView.put("textView7", textView7);
			    hotView.put("textView8", textView8);
			    hotLinear1=(LinearLayout)findViewById(R.id.hot1);
			    hotLinear2=(LinearLayout)findViewById(R.id.hot2);
				hotline = (ImageView)findViewById(R.id.hotline);
				if (hotList != null && hotList.size() > 0) {
					int sum = hotList.size();
					
					String tempView="textView";
					// Slots 1 to 7 get the first seven areas. Once an eighth area exists, slot 8
					// becomes the more link instead of a name, and any areas past that are
					// ignored.
					for (int i = 0; i < sum; i++) {
						
						if (i > 7)
							break;
						// the eighth slot becomes a "more" link
						if (i == 7)
							flagCount = true;
						if (flagCount) {
							 textView8.setText("更多...");
							 textView8.setVisibility(View.VISIBLE);
							 textView8.setOnClickListener(
										new View.OnClickListener() {
											@Override
											public void onClick(View arg0) {
												Intent intent = new Intent(mthis,MoreArea.class);
												intent.putExtra("source", "More");
												startActivity(intent);
											}
										});
					} else {

						 realName = hotList.get(i).toString();
						// Captured before truncation, so a click passes the full area name even
						// when the label is shortened.
						final String keyword = realName;
						int strSize = realName.length();
						String	realView=tempView+String.valueOf(i+1);
						// Names of five or more characters show only their first four; a
						// six-character name, for example, is cut to four.
						if (strSize >= 5)
							realName = realName.substring(0, 4);
						try{
						 hotView.get(realView).setText(realName);
						 hotView.get(realView).setVisibility(View.VISIBLE);
						 hotView.get(realView).
						 setOnClickListener(new View.OnClickListener() {
							 @Override
								 public void onClick(View arg0) {
							 Intent intent = new Intent(mthis,LifePoiActivity.class);
							 intent.putExtra("area", "Area");
							 intent.putExtra("keyword", keyword);
							 startActivity(intent); }});
						}catch(Exception e){
							e.printStackTrace();
						} 
						// Counts the filled name slots, at most seven, and decides which rows stay
						// visible below.
						count++;
						if(count>4){
							imgView1.setVisibility(1);
						}
					}
				}
				// Three areas give count 3 and hide the second row, while six give count 6 and
				// show it. Exactly four leaves visibility as the layout set it, and seven skips
				// this block.
				if(count>0&&count!=7){
					if(count<4)
						hotLinear2.setVisibility(View.GONE);
					if(count>4){
						imgView1.setVisibility(1);
						hotLinear2.setVisibility(View.VISIBLE);
					}
				}
				
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
