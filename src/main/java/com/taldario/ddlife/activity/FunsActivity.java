/*
 * Shows the fan list of a user as a paged, pull-to-refresh grid with four users per row. onCreate
 * picks the user id, builds the service URL and sets up a head-image downloader. OnGetJson then
 * packs each page of JSON results into row maps, which are appended to the inherited list.
 * ListAdapter binds each row through SimpleAdapter and then hands it to DdUtil.SetPeopleGetView.
 */
package com.taldario.ddlife.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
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

public class FunsActivity extends  PageingListViewActivity implements View.OnClickListener{
	ImageDownloader imageSDownloader;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// url, listView and the image downloader are all assigned before super.onCreate runs; the
		// adapter is created only after it returns.
		setCache_period(0d);
		this.setContentView(R.layout.funs_list);
		this.listView = (PullToRefreshListView)findViewById(R.id.list1);
		Intent it=getIntent();
		String userid="";
		// With no "userid" extra, the logged-in user's id from DdUtil is used and
		// setClassNameReal(1) is called; an explicit id skips that call.
		if(it.getStringExtra("userid")==null){
			userid=DdUtil.getUserId(mthis);
			setClassNameReal(1);
		}else{
			userid=it.getStringExtra("userid");
		}
        
        StringBuilder sbUrl=new StringBuilder();
        sbUrl.append(UrlUtil.getServiceUrl(mthis, R.string.get_my_fans_list));
        sbUrl.append("?userid=");
        sbUrl.append(userid);
        // The user id is appended as-is, without URL encoding, and each page asks for 24 entries.
        sbUrl.append("&pagesize=24");
        url=sbUrl.toString();
        
        ((TextView)findViewById(R.id.top_title)).setText("粉丝");
        
        imageSDownloader=DdUtil.getImageDownloader(mthis, "/taldario/cache/userhead/images/");
		imageSDownloader.readBitMapFromLocal(true);
		
    	super.onCreate(savedInstanceState);
    	
    	adapter = new ListAdapter(this,list,R.layout.bbsstreet_item,
    	         new String[]{"name1","name2","name3","name4"},
    	         new int[]{R.id.name1,R.id.name2,R.id.name3,R.id.name4});
		}
	
	@Override
	public void OnGetJson(){
		// Results come back as a list of maps; each map supplies the keys username, uhead, userid
		// and sex.
		rs = DdUtil.fromJson(json, new TypeReference<CommonBeanResult<Map>>() {});
		Map<String, Object> map ;
		if(rs != null){
			String s="";
			ArrayList<Map> rslist = (ArrayList<Map>)rs.getResultList();
			// four users per row
        for(int i =0 ;i < rslist.size();){
	        	 map = null;
	        	if(rslist.size() > i){
	        		map = new HashMap<String, Object>();
	        		// A null username becomes an empty string. Names longer than 5 characters are
	        		// cut to 5 plus "...", so "abcdefgh" becomes "abcde...".
	        		s=rslist.get(i).get("username")==null?"":rslist.get(i).get("username").toString();
	        		if(s.length()>5){
	        			s=s.substring(0, 5)+"...";
	        		}
	        		map.put("name1", s);
	        		// The img, userid and sex keys are not in the adapter's from/to arrays; only
	        		// the name keys are bound by SimpleAdapter.
	        		map.put("img1", rslist.get(i).get("uhead"));
	        		map.put("userid1", rslist.get(i).get("userid"));
	        		map.put("sex1", rslist.get(i).get("sex"));
	        	}
	        	if(rslist.size() > i+1){
	        		s=rslist.get(i+1).get("username")==null?"":rslist.get(i+1).get("username").toString();
	        		if(s.length()>5){
	        			s=s.substring(0, 5)+"...";
	        		}
	        		map.put("name2", s);
	        		map.put("img2", rslist.get(i+1).get("uhead"));
	        		map.put("userid2", rslist.get(i+1).get("userid"));
	        		map.put("sex2", rslist.get(i+1).get("sex"));
	        	}
	        	if(rslist.size() > i+2){
	        		s=rslist.get(i+2).get("username")==null?"":rslist.get(i+2).get("username").toString();
	        		if(s.length()>5){
	        			s=s.substring(0, 5)+"...";
	        		}
	        		map.put("name3",  s);
	        		map.put("img3", rslist.get(i+2).get("uhead"));
	        		map.put("userid3", rslist.get(i+2).get("userid"));
	        		map.put("sex3", rslist.get(i+2).get("sex"));
	        	}
	        	if(rslist.size() > i+3){
	        		s=rslist.get(i+3).get("username")==null?"":rslist.get(i+3).get("username").toString();
	        		if(s.length()>5){
	        			s=s.substring(0, 5)+"...";
	        		}
	        		map.put("name4",  s);
	        		map.put("img4", rslist.get(i+3).get("uhead"));
	        		map.put("userid4", rslist.get(i+3).get("userid"));
	        		map.put("sex4", rslist.get(i+3).get("sex"));
	        	}
	        	if(map!=null){
	        		list.add(map);
	        	}
	        	
	        	i=i+4;
	        }
		}
		// Rows are added to list before the base class handles the new page.
		super.OnGetJson();
	}
	@Override
	public void onClick(View v) {
		
	}
	/**
	 * getView lets SimpleAdapter fill the four name views, then passes the view, the activity's
	 * own list (not the data argument) and the shared downloader to DdUtil.SetPeopleGetView for
	 * the rest of the row.
	 */
	public class ListAdapter extends SimpleAdapter { 

	    Context context; 

	    public ListAdapter(Context context,List<? extends Map<String, ?>> data, int resource, String[] from, int[] to){ 
	    	
	        super(context, data, resource, from, to); 

	        this.context=context; 
	    } 

	   @Override 
	   public View getView(int position, View convertView, ViewGroup parent) {
	        View view = super.getView(position, convertView, parent);
	        
	        DdUtil.SetPeopleGetView(mthis, view, list, imageSDownloader, position);
	        return view; 
	    } 
	} 
	
	
	
	
}
