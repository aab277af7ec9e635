/*
 * Shows a list of community activities in one of two modes. When the launching intent carries a
 * "json" extra, the rows are built once from that payload and the loading footer is removed.
 * Otherwise a city-scoped activity URL is set before the parent's onCreate, and OnGetJson later
 * parses the response. With five or more types, sorted by "location", that response drives up to
 * five icon tabs, each backed by its own list in actsMap. With fewer types, or when a needed type
 * has no rows, every row is shown with no tabs.
 */
package com.taldario.ddlife.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.framework.activity.PullToRefreshListView;
import com.taldario.framework.activity.WebViewActivty;
import com.taldario.framework.image.ImageDownloader;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.UrlUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

/**
 * 社区页面的活动
 * 重写请求信息，列表
 */
public class BbsActActivity extends BbsActivity implements View.OnClickListener {
	/**
	 * Created in onCreate after both branches and shared by the tab icons and ListAdapter.getView.
	 * getView only runs when the list is laid out, which happens after onCreate has assigned this
	 * field.
	 */
	ImageDownloader imageSDownloader;


	// 判断点击更多活动之后是否是全部活动
	private boolean isloadAll;
	/**
	 * Reassigned on every pass of the tab-building loop, so click listeners use their own view
	 * argument and never read this field.
	 */
	private ImageView selimg;
	/**
	 * Name of the selected activity type. It is set to "热门" the first time tabs are built and
	 * updated on each icon click, so a later rebuild highlights the same type.
	 */
	private String seltxt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setCache_period(300000.0);
		this.setContentView(R.layout.hot_act_list);

		// Looked up before either branch because the json branch attaches the adapter to it
		// directly inside onCreate.
		listView = (PullToRefreshListView) this.findViewById(R.id.list1);
		String json_ = getIntent().getStringExtra("json");
		if( null != json_ && json_.length()>0 )
		{
			// Unlike the other branch, no url is assigned before the parent's onCreate, and
			// setNeedurl(false) follows.
			super.onCreate(savedInstanceState);
			adapter = new ListAdapter(this, list, R.layout.hot_act_item, new String[] { "title", "content", "timedesc" }, new int[] {
			R.id.title, R.id.summary, R.id.datedesc });
			setNeedurl(false);
			// The payload uses bdlink, bdtitle and datacontent, which are renamed to the link,
			// title and content keys read by the adapter, by getView and by the item click
			// handler.
			rs = DdUtil.<CommonBeanResult<Map>>fromJson(json_, new TypeReference<CommonBeanResult<Map>>() {});

			if (null != rs) {
				ArrayList<Map> rslist = (ArrayList<Map>)rs.getResultList();
				for(int i=0; i<rslist.size(); i++)
				{
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("link", rslist.get(i).get("bdlink"));
					map.put("img", rslist.get(i).get("img"));
					map.put("title", rslist.get(i).get("bdtitle"));
					map.put("timedesc", null == rslist.get(i).get("timedesc") ? "" :rslist.get(i).get("timedesc"));
					map.put("content", rslist.get(i).get("datacontent"));
					list.add(map);
				}
				// Attaches the adapter only once and later only notifies it, so a second pass does
				// not replace the list's adapter.
				if (!isSetAdapter) {
					listView.setAdapter(adapter);
					isSetAdapter = true;
				} else {
					adapter.notifyDataSetChanged();
				}
				// All rows are already present, so the loading footer is hidden and removed. A
				// failure while removing it is printed and ignored.
				loadingLayout.setVisibility(View.GONE);
				try{
					listView.removeFooterView(loadingLayout);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		else{
			// The url is assigned before the parent's onCreate and carries the current city id as
			// g_mapid.
			url = UrlUtil.getServiceUrl(mthis, R.string.get_activity_list) +"?g_mapid="+DdUtil.getCurrentCityId(mthis);
			super.onCreate(savedInstanceState);

			// 复用父类的onCreate方法后将类型设置为活动
			TextView txt = setSelTab("活动");
			// setSelTab returns null when no tab text trims to "活动", so the kind bar is hidden and
			// the title is set directly.
			if(txt == null){
				//当本地没进来的时候，把分类隐藏起来，就是下面的类型，并把标题设置为活动。
				findViewById(R.id.kindbar).setVisibility(View.GONE);
				DdUtil.setTitle(mthis,"活动",null);
			}
			adapter = new ListAdapter(this, list, R.layout.hot_act_item, new String[] { "title", "content", "timedesc" }, new int[] {R.id.title, R.id.summary, R.id.datedesc });
		}

		//地址
		imageSDownloader = DdUtil.getImageDownloader(mthis,"/taldario/cache/ddsignuppoilist/images/");

		// 设置每一项的点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions are one ahead of indexes into list, so tapping the first data row
				// (position 1) reads list.get(0).
				Map<String, Object> map = (Map)list.get(position - 1);
				Intent it = new Intent(mthis, WebViewActivty.class);
				// The web view is still started when a row has no link; it just gets no "url"
				// extra.
				if (null != map.get("link")) {
					it.putExtra("url", map.get("link").toString());
				}
				startActivity(it);
			}
		});
	}

	/**
	 * Maps each type name to that type's rows. Keys are created only for the first five sorted
	 * types, filled from the response, and read back when an icon is tapped.
	 */
	HashMap<String,ArrayList<HashMap>> actsMap = new HashMap<String,ArrayList<HashMap>>();
	public void OnGetJson() {
		rs = DdUtil.<CommonBeanResult<Map>> fromJson(json, new TypeReference<CommonBeanResult<Map>>() {});
		if(rs !=null){
			if(rs.getInfoMap().get("types")!=null){
                // 在页面上动态创建图片的类型
				ArrayList<HashMap> types = (ArrayList<HashMap>) rs.getInfoMap().get("types");
                // 根据location进行类型的排序，从小到大
                Collections.sort(types, new Comparator(){

					@Override
					public int compare(Object arg0, Object arg1) {
						HashMap c1 = (HashMap) arg0;
                        HashMap c2 = (HashMap) arg1;
                        // Each location must be an Integer. Subtraction gives ascending order:
                        // locations 3 and 1 compare as 2, so the type at 1 sorts first.
                        int location1 = (Integer) c1.get("location");
                        int location2 = (Integer) c2.get("location");
                        return location1-location2;
					}});
				// Reset on each response, so the choice between tabs and the full list is made
				// again every time.
				isloadAll=false;
				// Icon tabs are built only for five or more types. Index 5 and beyond falls to the
				// default case and gets no icon.
				if(types.size()>=5){
					//设置默认热门
					if(seltxt==null){
						seltxt="热门";
					}
					final ImageView img1 = (ImageView) findViewById(R.id.img1);
					final ImageView img2 = (ImageView) findViewById(R.id.img2);
					final ImageView img3 = (ImageView) findViewById(R.id.img3);
					final ImageView img4 = (ImageView) findViewById(R.id.img4);
					final ImageView img5 = (ImageView) findViewById(R.id.img5);
					for (int i = 0; i < types.size(); i++) {
						final String typename = types.get(i).get("typename").toString();
						final String imgsrc1 = types.get(i).get("image1").toString();
						final String imgsrc2 = types.get(i).get("image2").toString();
						// The highlighted image (image2) is used only for the type whose name
						// matches seltxt. The tag always keeps image1, so a later click can reset
						// every icon to unselected.
						String imgsrc=imgsrc1;
						if(typename.equals(seltxt)){
							imgsrc=imgsrc2; 
						}
						selimg=null;
						switch (i) {
						case 0:
							selimg=img1;
							img1.setTag(imgsrc1);
							break;
						case 1:
							selimg=img2;
							img2.setTag(imgsrc1);
							break;
						case 2:
							selimg=img3;
							img3.setTag(imgsrc1);
							break;
						case 3:
							selimg=img4;
							img4.setTag(imgsrc1);
							break;
						case 4:
							selimg=img5;
							img5.setTag(imgsrc1);
							break;
						default:
							// Types past the fifth get no download, no actsMap key and no
							// listener.
							continue;
						}
						imageSDownloader.downloadAsync(imgsrc, selimg);
						if(actsMap.get(typename)==null){
							actsMap.put(typename,new ArrayList<HashMap>());
						}
						selimg.setOnClickListener(new View.OnClickListener() {	
							@Override
							public void onClick(View v) {
								findViewById(R.id.tip_nodata).setVisibility(View.GONE);
								TextView txt_nodata = (TextView) findViewById(R.id.txt_nodata);
								txt_nodata.setText("");
								// All five icons are first reset to their unselected images from
								// their tags, then the tapped one is redrawn with its own image2.
								imageSDownloader.downloadAsync(img1.getTag().toString(), img1);
								imageSDownloader.downloadAsync(img2.getTag().toString(), img2);
								imageSDownloader.downloadAsync(img3.getTag().toString(), img3);
								imageSDownloader.downloadAsync(img4.getTag().toString(), img4);
								imageSDownloader.downloadAsync(img5.getTag().toString(), img5);
                                // 点击了哪个图片就把相应的那个图片加载完成。这个地方要把seltxt给理清楚，才能正确的加载图片
								seltxt=typename;
								imageSDownloader.downloadAsync(imgsrc2,(ImageView)v);
								if(null != list)
								{
									list.clear();
								}
								adapter.notifyDataSetChanged();
								// This list is never null, because every icon that has a listener
								// also had its type's key created above.
								ArrayList<HashMap> actsMaplist = actsMap.get(seltxt);
								// Only the fifth icon shows the "more activities" notice when its
								// list is empty. Empty lists behind the other icons just show no
								// rows.
								if(actsMaplist.size()==0 && v==img5){
									findViewById(R.id.tip_nodata).setVisibility(View.VISIBLE);
									txt_nodata.setText("更多活动，敬请期待！");
								}
								for(HashMap map : actsMaplist){
									 list.add(map);
								}
								adapter.notifyDataSetChanged();
							}
						});
					}
					findViewById(R.id.ll_kind).setVisibility(View.VISIBLE);
				}else{
					isloadAll=true;
				}
			}
			// When the response has no "types" entry, isloadAll keeps its previous value, which
			// starts false. With actsMap empty, only hot rows are then listed.
			ArrayList<Map> rslist = (ArrayList<Map>)rs.getResultList();
			if(rslist.size()==0){
				findViewById(R.id.tip_nodata).setVisibility(View.VISIBLE);
				TextView txt_nodata = (TextView) findViewById(R.id.txt_nodata);
				txt_nodata.setText("活动准备中，敬请期待！");
			}else{
				//如果活动类型少于5个，则不再显示选项卡
				if(!isloadAll){
					findViewById(R.id.ll_kind).setVisibility(View.VISIBLE);
					//添加加载到哈希表中
					for (int i = 0; i < rslist.size(); i++) {
						try{
							HashMap<String, Object> map = new HashMap<String, Object>();
							String s;
							// A row with no typename is treated as a 热门 row.
							if(rslist.get(i).get("typename")==null){
								s="热门";
							}else{
								s=rslist.get(i).get("typename").toString();
							}
							// A row without ishot throws here and is skipped by the catch below,
							// so it appears nowhere.
							String ishot=rslist.get(i).get("ishot").toString();
							map.put("link", rslist.get(i).get("link"));
							map.put("img", rslist.get(i).get("img"));
							map.put("title", rslist.get(i).get("title"));
							map.put("timedesc", rslist.get(i).get("timedesc"));
							map.put("content", rslist.get(i).get("content"));
                            // 只要是热门的或者是热门类型的均进入list列表。
							if("1".equals(ishot) ||"热门".equals(s)){
								if(actsMap.get("热门")!=null){
									actsMap.get("热门").add(map);
								}
								list.add(map);
							}
							// The 热门 type is excluded here because it was already filled above, so
							// those rows are not added twice.
							if(actsMap.get(s)!=null && !"热门".equals(s)){
								actsMap.get(s).add(map);
							}
						}catch (Exception e) {
							e.printStackTrace();
						}
					}

					// If any type other than "更多活动" has no rows, the tabs are dropped. For
					// example, with types A, B, C, D and 更多活动 where C is empty, the list is
					// cleared and loadall shows every row.
					Iterator<String> iterator = actsMap.keySet().iterator();
					String key;
					ArrayList<HashMap> alist;
					while(iterator.hasNext()){
						key = iterator.next();
						alist = actsMap.get(key);
						if(alist.size()==0){//如果有类型没有对应的活动，则隐藏类型图标，直接加载全部
							if("更多活动".equals(key)){//更多活动这个类型可以没有活动
								continue;
							}
							list.clear();
							isloadAll=true;
							findViewById(R.id.ll_kind).setVisibility(View.GONE);
							loadall(rslist);
							break;
						}
					}
				}else{
					//类型不足时直接显示全部
					loadall(rslist);
				}
			}
		}
		// The parent's handler runs here only in tab mode. In the full-list mode, loadall has
		// already called it.
		if(!isloadAll){
			super.OnGetJson();
		}
	}
	/**
	 * Copies each row into the shared list and calls the parent's OnGetJson after every add, so
	 * the parent runs once per row. An empty rslist adds nothing and never calls it.
	 */
	public void loadall(ArrayList<Map> rslist){
		for(int i=0;i<rslist.size();i++){
			try{
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("link", rslist.get(i).get("link"));
				map.put("img", rslist.get(i).get("img"));
				map.put("title", rslist.get(i).get("title"));
				map.put("timedesc", rslist.get(i).get("timedesc"));
				map.put("content", rslist.get(i).get("content"));
				list.add(map);
				super.OnGetJson();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	// 活动列表的适配器
	public class ListAdapter extends SimpleAdapter {

		Context context;

		public ListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			// Even positions get the gray background and odd positions white: rows 0, 2 and 4 are
			// gray.
			if (position % 2 == 0) {
				view.setBackgroundResource(R.color.gray_back);
			} else {
				view.setBackgroundResource(R.color.white);
			}
			ImageView imageView = (ImageView) view.findViewById(R.id.leftimg);
			// Indexes the activity's shared list, which is the same list the adapter was built on,
			// so position matches the bound row.
			Object imgpath = ((Map)list.get(position)).get("img");

			// A null value, an empty string or the literal text "null" all hide the thumbnail.
			if(imgpath!=null&&((String)imgpath).length()>0 && !"null".equals(((String)imgpath))){
				imageView.setVisibility(View.VISIBLE);
				// URLs starting with "http:" or "https:" are used as given. Any other value is
				// appended to the fixed image base.
				if(((String)imgpath).indexOf("http:")==0 || ((String)imgpath).indexOf("https:")==0){
					imageSDownloader.downloadAsync((String)imgpath, imageView,null);
				}else{
					imageSDownloader.downloadAsync("http://img.example/city/images/small/"+imgpath, imageView,null);
				}
			}else{
				imageView.setVisibility(View.GONE);
			}
			Object content = ((Map)list.get(position)).get("content");
			// The summary is hidden when content is missing or empty, so the row does not keep an
			// empty text area.
			if(content==null||content.toString().length()==0){
				view.findViewById(R.id.summary).setVisibility(View.GONE);
			}else{
				view.findViewById(R.id.summary).setVisibility(View.VISIBLE);
			}
			return view;
		}
	}
}
