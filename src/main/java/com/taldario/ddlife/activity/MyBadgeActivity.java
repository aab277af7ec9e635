/*
 * Shows a user's badge summary from the my_badge service in one list: a header with the main badge
 * count, one row per non-active badge type that has badges earned, and a footer for active badges.
 * onCreate inflates the header and footer, attaches them and the adapter, and starts the request.
 * OnGetJson fills mList, the header and footer views, and the badgeType and badgeTypeName fields.
 * The click handlers read those fields and open MyBadgeListActivity for the chosen type.
 */
package com.taldario.ddlife.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.framework.activity.TaldarioActivity;
import com.taldario.framework.image.ImageDownloader;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.UrlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

public class MyBadgeActivity extends TaldarioActivity {
	String userid;
	String fuid;
	ListView listView=null;
	SimpleAdapter adapter=null;
	View  headerLayout;
	View  footerLayout;
	RelativeLayout gxbadge;
	RelativeLayout actbadge;
	ImageView abadge1;
	ImageView abadge2;
	ImageView abadge3;
	ImageView abadge4;
	private ImageDownloader mImageSDownloader;
	/**
	 * Set in OnGetJson from an active badge type and read later by the footer click handler.
	 */
	String badgeType;
	String badgeTypeName;
	/**
	 * Holds one map per list row; it is filled by OnGetJson and read by ListAdapter and the item
	 * click handler.
	 */
	private List mList=new ArrayList();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.mybadge);
		Intent it = getIntent();
		userid = it.getStringExtra("userid");	
		fuid = it.getStringExtra("fuid");
		// A missing or empty userid extra falls back to the signed-in user's id.
		if(userid==null||userid.length()==0){
			userid =	DdUtil.getUserId(mthis);
		}

		listView=(ListView)findViewById(R.id.mybadge_lv);

		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		headerLayout = inflater.inflate(R.layout.mybadge_header, null);
		footerLayout = inflater.inflate(R.layout.mybadge_footer,null);

		super.onCreate(savedInstanceState);
		adapter=new ListAdapter(this, 
				mList, R.layout.mybadge_item, new String[] {
				"badgeTypeName","badgeNum","badge1","badge2","badge3" }, new int[] 
						{ R.id.badgeTypeName,R.id.badgeNum,R.id.badge1,R.id.badge2,R.id.badge3});
		// The header and footer are added before setAdapter, which older ListView versions
		// require.
		listView.addHeaderView(headerLayout);
		gxbadge=(RelativeLayout)headerLayout.findViewById(R.id.gxbadge);
		listView.addFooterView(footerLayout);
		actbadge=(RelativeLayout)footerLayout.findViewById(R.id.actbadge);
		abadge1=(ImageView)footerLayout.findViewById(R.id.badge1);
		abadge2=(ImageView)footerLayout.findViewById(R.id.badge2);
		abadge3=(ImageView)footerLayout.findViewById(R.id.badge3);
		abadge4=(ImageView)footerLayout.findViewById(R.id.badge4);

		listView.setAdapter(adapter);
		//图片缓存
		mImageSDownloader=DdUtil.getImageDownloader(mthis,"/taldario/cache/badge/");

		// The reply is handled in OnGetJson or OnGetJsonError.
		getJson(UrlUtil.getServiceUrl(mthis,R.string.my_badge)+"?userid="+userid, true);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView parent, View v, int position,
					long id) {
				// Positions 0 and 1 do nothing; position 2 opens the type in mList index 0, and
				// the size check ignores taps past the end of mList, such as the footer.
				if(position>1){
					if(mList.size()>(position-2)){
						String badgeType=(String)((HashMap)mList.get(position-2)).get("badgeType");
						String badgeTypeName=(String)((HashMap)mList.get(position-2)).get("badgeTypeName");
						Intent it = new Intent(mthis,MyBadgeListActivity.class);
						it.putExtra("userid", userid);
						it.putExtra("fuid", fuid);
						it.putExtra("badgetype", badgeType);
						it.putExtra("tit", badgeTypeName);
						startActivity(it);	
					}
				}
			}
			
		});
		actbadge.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mthis,MyBadgeListActivity.class);
				it.putExtra("userid", userid);
				it.putExtra("fuid", fuid);
				// These fields are read when the click happens, so they reflect the last response
				// handled.
				it.putExtra("badgetype", badgeType);
				it.putExtra("tit", badgeTypeName);
				startActivity(it);	
			}
		});

	}

	@Override
	public void OnGetJson() {

		rs = DdUtil.fromJson(json, new TypeReference<CommonBeanResult<HashMap>>() {});
		if (rs != null) {
			HashMap userbadge =(HashMap) rs.getInfoMap().get("userbadge");
			List list =(List) userbadge.get("badgeTypeIdList");
			HashMap badgeTypeInfoMap =(HashMap) userbadge.get("badgeTypeInfoMap");
			String mainbadgenum=(String)userbadge.get("mainbadgenum");
			String mainbadgenum_got=(String)userbadge.get("mainbadgenum_got");
			String activebadgenum=(String)userbadge.get("activebadgenum");
			String activebadgenum_got=(String)userbadge.get("activebadgenum_got");
			
			TextView gotall_header = (TextView)headerLayout.findViewById(R.id.gotall);
			gotall_header.setText(mainbadgenum_got+"/"+mainbadgenum);
			
			TextView gotall_actbadge= (TextView)footerLayout.findViewById(R.id.gotall);
			gotall_actbadge.setText(activebadgenum_got+"/"+activebadgenum);	
			// When the earned main and active badges add up to zero or less, the header title is
			// hidden and the no-badge view is shown.
			if((Integer.parseInt(mainbadgenum_got)+Integer.parseInt(activebadgenum_got))<=0){
				RelativeLayout contentHeadTitle=(RelativeLayout)headerLayout.findViewById(R.id.contentHeadTitle);
				contentHeadTitle.setVisibility(View.GONE);
				headerLayout.findViewById(R.id.nobadge).setVisibility(View.VISIBLE);
			}
			// Keys are visited in HashMap order, which is unspecified, so row order and the chosen
			// active type can vary between responses.
			Iterator iter_BadgeTypeInfoMap = badgeTypeInfoMap.keySet().iterator(); 
			while (iter_BadgeTypeInfoMap.hasNext()) { 
				Object key = iter_BadgeTypeInfoMap.next(); 
				HashMap bmap =(HashMap) badgeTypeInfoMap.get(key);
				HashMap badgemap =(HashMap)userbadge.get(key);
				String isActive =(String)bmap.get("isActive");
				List<HashMap> gotbadgelist =(List)badgemap.get("gotbadgelist");

				// Any isActive value other than "n", including null, takes the active-badge
				// branch.
				if("n".equals(isActive)){
					if(gxbadge.getVisibility()==View.GONE)
						gxbadge.setVisibility(View.VISIBLE);
					
					// Only types with at least one earned badge get a row; the gxbadge section is
					// shown as soon as any non-active type is seen.
					if(gotbadgelist.size()>0){
						Map<String,Object> map = new HashMap<String,Object>(); 
						map.put("badgeTypeName", bmap.get("badgeTypeName"));
						// Joins earned and total counts, for example "2/5".
						map.put("badgeNum",badgemap.get("gotbadgenums")+"/"+badgemap.get("badgetotalnums"));
						map.put("badgeTypeName", bmap.get("badgeTypeName"));
						map.put("badgeType", bmap.get("badgeType"));
						// Copies at most three image URLs; with two earned badges only badge1 and
						// badge2 are set, and the adapter shows a lock for badge3.
						for(int i=0;i<gotbadgelist.size();i++){
							if(i==0)
								map.put("badge1", gotbadgelist.get(i).get("badgeimage"));
							if(i==1)
								map.put("badge2", gotbadgelist.get(i).get("badgeimage"));
							if(i==2){
								map.put("badge3", gotbadgelist.get(i).get("badgeimage"));
								break;
							}
						}
						mList.add(map);
					}
				}else{
					// Loads up to four earned images into the footer, stopping after index 3. The
					// first image of each type also shows the footer and records its type, so the
					// last such type visited wins.
					for(int i=0;i<gotbadgelist.size();i++){
						if(i==0){
							actbadge.setVisibility(View.VISIBLE);
							badgeType =bmap.get("badgeType").toString();
							badgeTypeName =bmap.get("badgeTypeName").toString();
							mImageSDownloader.downloadAsync(gotbadgelist.get(i).get("badgeimage").toString(), abadge1);
						}
						if(i==1){
							mImageSDownloader.downloadAsync(gotbadgelist.get(i).get("badgeimage").toString(), abadge2);
						}
						if(i==2){
							mImageSDownloader.downloadAsync(gotbadgelist.get(i).get("badgeimage").toString(), abadge3);
						}
						if(i==3){
							mImageSDownloader.downloadAsync(gotbadgelist.get(i).get("badgeimage").toString(), abadge4);
							break;
						}
					}
				}
			}
		}
		// Runs even when rs is null, so the list redraws with whatever mList holds.
		adapter.notifyDataSetChanged();
	}
	public class ListAdapter extends SimpleAdapter {

		Context context;
		List<? extends Map<String, ?>> data;

		public ListAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource, String[] from,
				int[] to) {
			super(context, data, resource, from, to);
			this.context = context;
			this.data = data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// SimpleAdapter binds the mapped columns first; the three image slots are then set
			// again below.
			View view=super.getView(position, convertView, parent);

			// Reads mList, the same list this adapter was built with.
			HashMap mMap = ((HashMap)mList.get(position));

			ImageView badge1 =(ImageView) view.findViewById(R.id.badge1);
			ImageView badge2 =(ImageView) view.findViewById(R.id.badge2);
			ImageView badge3 =(ImageView) view.findViewById(R.id.badge3);

			// A missing or empty URL shows the lock drawable, so a recycled row never keeps an
			// image from another type.
			if(mMap.get("badge1")!=null&&!"".equals(mMap.get("badge1").toString()))
				mImageSDownloader.downloadAsync(mMap.get("badge1").toString(), badge1);
			else
				badge1.setImageResource(R.drawable.lock_xl);

			if(mMap.get("badge2")!=null&&!"".equals(mMap.get("badge2").toString()))
				mImageSDownloader.downloadAsync(mMap.get("badge2").toString(), badge2);
			else
				badge2.setImageResource(R.drawable.lock_xl);

			if(mMap.get("badge3")!=null&&!"".equals(mMap.get("badge3").toString()))
				mImageSDownloader.downloadAsync(mMap.get("badge3").toString(), badge3);
			else
				badge3.setImageResource(R.drawable.lock_xl);

			return view;
		}

	}

	@Override
	public void OnGetJsonError() {
		// Shows a network read error tip, then lets the base class handle the failure.
		DdUtil.showTip(mthis, "网络读取错误");
		super.OnGetJsonError();
	}

}
