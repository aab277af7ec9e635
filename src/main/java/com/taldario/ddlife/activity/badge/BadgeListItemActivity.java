/*
 * Shows one user's badges as a paged pull-to-refresh list with three badges per row, keeping only
 * badges whose isactive value matches the one the caller passed in. onCreate assigns listView and
 * url before calling super.onCreate, then wraps the inherited list in ListAdapter. OnGetJson
 * parses the inherited json into rs, filters it, packs rows of up to three badges into list and
 * then hands over to super.OnGetJson. ListAdapter binds each row by hand and links every visible
 * slot to BadgeUseActivty.
 */
package com.taldario.ddlife.activity.badge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.framework.activity.PullToRefreshListView;
import com.taldario.framework.image.ImageDownloader;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.PageingListViewActivity;
import com.taldario.framework.util.UrlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

public class BadgeListItemActivity extends PageingListViewActivity {
	/**
	 * Taken from the userid extra; it is sent in the request url and passed on when a badge is
	 * tapped.
	 */
	private String userid;
	/**
	 * Either "y" or "n" as set by BadgeListAcitivity; it filters parsed badges and decides which
	 * slots are shown.
	 */
	private String isactive;
	private ImageDownloader imageSDownloader;
	
	protected void onCreate(Bundle savedInstanceState) {
		// Passed to the base class before its onCreate runs.
		super.setCache_period(0);
		super.setContentView(R.layout.mybadge_list);

		userid = super.getIntent().getStringExtra("userid");
		isactive = super.getIntent().getStringExtra("isactive");
		
		if("y".equals(isactive)){
			setClassNameReal(1);
		}

		listView = (PullToRefreshListView) super.findViewById(R.id.mybadge_list_lv);
		// For user id u1 this yields the badge_list service address followed by "?userid=u1&bt=t";
		// the id is appended without encoding.
		url = UrlUtil.getServiceUrl(mthis, R.string.badge_list) + "?userid=" + userid +"&bt=t";
		imageSDownloader = new ImageDownloader(mthis,
				"/taldario/cache/pic/");
		super.onCreate(savedInstanceState);
		// The adapter is created after super.onCreate and wraps the inherited list, which
		// OnGetJson fills later.
		adapter = new ListAdapter(this, list,
				R.layout.mybadge_list_item,
	            new String[] {"name1","name2","name3"},
	            new int[] { R.id.name1, R.id.name2, R.id.name3 });	
	}
	
	@Override
	public void OnGetJson(){
		// When parsing yields null, no rows are added, but super.OnGetJson still runs below.
		rs = (CommonBeanResult<Map>) DdUtil.fromJson(json, new TypeReference<CommonBeanResult<Map>>() {});
		if (rs != null) {
			
			ArrayList<Map> tmp = (ArrayList<Map>) rs.getResultList();
			ArrayList<Map> rslist = new ArrayList<Map>();
			// Keeps entries whose isactive string equals this screen's value; every entry must
			// carry an isactive key, because its value is converted with toString.
			for(int i=0;i<tmp.size();i++) {
				if(isactive.equals(tmp.get(i).get("isactive").toString())) {
					rslist.add(tmp.get(i));
				}				
			}
			
			// Packs three badges per row: seven matches give rows at i=0, 3 and 6, and the last
			// row holds only the name1, img1, badgeid1 and isactive1 keys.
			for(int i=0;i<rslist.size();i=i+3) {
				Map<String, Object> map = null;	
				if (rslist.size() > i) {
					map = new HashMap<String, Object>();
					
					map.put("name1", rslist.get(i).get("bname"));
					map.put("img1", rslist.get(i).get("icon"));
					// The badge id is stored as a string for the intent extra built in getView.
					map.put("badgeid1", rslist.get(i).get("fkbid").toString());
					map.put("isactive1", rslist.get(i).get("isactive"));
				}
				
				if (rslist.size() > i+1) {
					map.put("name2", rslist.get(i+1).get("bname"));
					map.put("img2", rslist.get(i+1).get("icon"));
					map.put("badgeid2", rslist.get(i+1).get("fkbid").toString());
					map.put("isactive2", rslist.get(i+1).get("isactive"));
				}
				
				if (rslist.size() > i+2) {
					map.put("name3", rslist.get(i+2).get("bname"));
					map.put("img3", rslist.get(i+2).get("icon"));
					map.put("badgeid3", rslist.get(i+2).get("fkbid").toString());
					map.put("isactive3", rslist.get(i+2).get("isactive"));
				}
				
				if(map!=null){
					list.add(map);
				}
			}						
		}
		super.OnGetJson();
	}
	
	/**
	 * getView is overridden without calling super, so the from and to arrays given to
	 * SimpleAdapter are not used by the rows built below.
	 */
	public class ListAdapter extends SimpleAdapter {
		
		private Context context;
		private LayoutInflater mInflater;

		public ListAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.context = context;
			this.mInflater = LayoutInflater.from(context);
		}
		
		/**
		 * A fresh row is inflated on every call and each slot's visibility is set explicitly, so
		 * nothing from earlier rows carries over.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = mInflater.inflate(R.layout.mybadge_list_item, null);

			ViewHolder holder = new ViewHolder();
			holder.img1 = (ImageView) view.findViewById(R.id.img1);
			holder.img2 = (ImageView) view.findViewById(R.id.img2);
			holder.img3 = (ImageView) view.findViewById(R.id.img3);
			
			holder.tv1 = (TextView) view.findViewById(R.id.name1);
			holder.tv2 = (TextView) view.findViewById(R.id.name2);
			holder.tv3 = (TextView) view.findViewById(R.id.name3);
			
			holder.rl1 = (RelativeLayout) view.findViewById(R.id.rl1);
			holder.rl2 = (RelativeLayout) view.findViewById(R.id.rl2);
			holder.rl3 = (RelativeLayout) view.findViewById(R.id.rl3);
			
			final HashMap<String, String> itemData = (HashMap<String, String>)list.get(position);
			// A slot is shown only when its image key exists and its isactive value matches this
			// screen's. Otherwise it is made INVISIBLE, which keeps its space, so the remaining
			// badges stay in their columns.
			if (itemData.get("img1") != null) {
				if(isactive.equals(itemData.get("isactive1").toString())){
					holder.rl1.setVisibility(View.VISIBLE);
					final String name = itemData.get("name1").toString();
					final String badgeid = itemData.get("badgeid1").toString();
					holder.tv1.setText(name);
					String imgpath1 = itemData.get("img1").toString().trim();
					// The trimmed icon path is loaded asynchronously into the slot's ImageView,
					// using the cache folder passed to ImageDownloader in onCreate.
					imageSDownloader.downloadAsync(imgpath1, holder.img1, null);
					// The name and badge id are captured as finals so that tapping the slot opens
					// BadgeUseActivty with this badge's values and the screen's user id.
					holder.rl1.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Intent it = new Intent(BadgeListItemActivity.this, BadgeUseActivty.class);
							it.putExtra("userid", userid);
							it.putExtra("name", name);
							it.putExtra("badgeid", badgeid);
							startActivity(it);
						}
					});	
				}else{
					holder.rl1.setVisibility(View.INVISIBLE);
				}				
			} else {
				holder.rl1.setVisibility(View.INVISIBLE);
			}
			
			if (itemData.get("img2") != null) {
				if(isactive.equals(itemData.get("isactive2"))){
					holder.rl2.setVisibility(View.VISIBLE);
					final String name = itemData.get("name2").toString();	
					final String badgeid = itemData.get("badgeid2").toString();
					holder.tv2.setText(name);
					String imgpath2 = itemData.get("img2").toString().trim();
					imageSDownloader.downloadAsync(imgpath2, holder.img2, null);
					holder.rl2.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Intent it = new Intent(BadgeListItemActivity.this, BadgeUseActivty.class);
							it.putExtra("userid", userid);
							it.putExtra("name", name);
							it.putExtra("badgeid", badgeid);
							startActivity(it);
						}
					});	
				}else{
					holder.rl2.setVisibility(View.INVISIBLE);
				}		
			} else {				
				holder.rl2.setVisibility(View.INVISIBLE);
			}
			
			if (itemData.get("img3") != null) {
				if(isactive.equals(itemData.get("isactive3"))){
					holder.rl3.setVisibility(View.VISIBLE);
					final String name = itemData.get("name3").toString();	
					final String badgeid = itemData.get("badgeid3").toString(); 
					holder.tv3.setText(name);
					String imgpath3 = itemData.get("img3").toString().trim();
					imageSDownloader.downloadAsync(imgpath3, holder.img3, null);
					holder.rl3.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Intent it = new Intent(BadgeListItemActivity.this, BadgeUseActivty.class);
							it.putExtra("userid", userid);
							it.putExtra("name", name);
							it.putExtra("badgeid", badgeid);
							startActivity(it);
						}
					});	
				}else{
					holder.rl3.setVisibility(View.INVISIBLE);
				}		
			} else {
				holder.rl3.setVisibility(View.INVISIBLE);
			}
			view.setTag(holder);
			return view;
		}
		
		/**
		 * Holds the three image, text and container views of one row, and is stored as the row's
		 * tag.
		 */
		private class ViewHolder {
			ImageView img1;
			ImageView img2;
			ImageView img3;
			TextView tv1;
			TextView tv2;
			TextView tv3;
			RelativeLayout rl1;
			RelativeLayout rl2;
			RelativeLayout rl3;
		}
	}
}
