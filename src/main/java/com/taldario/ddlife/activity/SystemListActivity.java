/*
 * Shows the current user's system messages in a list and lets the user open or delete each one.
 * onCreate sets the layout, list view and request URL, hands over to the base class, then attaches
 * ListAdapter over the shared list; OnGetJson appends each parsed message map to that same list. A
 * tap routes on the map's mestype to another screen and stores read=1 in the map, which getView
 * reads back to pick the row icon. A long press asks for confirmation, calls the delete service
 * and, after a short shrink animation, drops the map from the list.
 */
package com.taldario.ddlife.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.util.ICommonAsyCallBack;
import com.taldario.ddlife.util.IdownloadAsyncCallBack;
import com.taldario.framework.activity.PullToRefreshListView;
import com.taldario.framework.activity.WebViewActivty;
import com.taldario.framework.image.ImageDownloader;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.PageingListViewActivity;
import com.taldario.framework.util.UrlUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

/**
 * 系统消息
 */
public class SystemListActivity extends PageingListViewActivity{

	@Override
	public void OnGetJson() {
		// The new rows are appended first, so the base handler runs with the list already
		// extended.
		getJsonResultList();
		super.OnGetJson();
	}
	@Override
	public void OnGetJsonError() {
		DdUtil.showTip(mthis, "网络读取错误");
		super.OnGetJsonError();
	}
	private void getJsonResultList(){
		// Each entry in the result list is cast to a HashMap of message fields. Entries are
		// appended rather than replacing existing rows, so successive responses accumulate; a null
		// result or an empty list adds nothing.
		rs = DdUtil.fromJson(json , new TypeReference<CommonBeanResult<Map>>(){});
		if( rs != null && rs.getResultList().size()  > 0 ){
			for(Object o : rs.getResultList()){
				HashMap map = (HashMap) o;
				list.add(map);
			}
		}
	}
    /**
     * small is the zoom animation played on a row just before it is removed after a delete.
     */
    Animation out , small;
    @Override
    public void onCreate(Bundle savedInstanceState){
        // The layout, listView and url are all in place before the super.onCreate call below runs.
        setContentView(R.layout.message_list);
        out =AnimationUtils.loadAnimation(mthis,
				R.anim.alpha_out);
        small =AnimationUtils.loadAnimation(mthis,
				R.anim.zoomin);
        listView = (PullToRefreshListView) findViewById(R.id.messageList);
        url = UrlUtil.getServiceUrl(mthis, R.string.getsysmessagelist);
        // The request is scoped to the current user through the userid query parameter, e.g.
        // base?userid=123.
        url = url + "?userid=" +  DdUtil.getUserId(mthis);
        super.onCreate(savedInstanceState);
    	mImageSDownloader = DdUtil.getImageDownloader(mthis, "/taldario/cache/focus/images/");
    	// Only username and lastcontent are mapped for SimpleAdapter, but getView fills each row
    	// itself from content, title, time, read and image.
    	adapter =new ListAdapter(this, list,
                R.layout.system_list_item,
                new String[]{"username","lastcontent"},
                new int[]{R.id.uname, R.id.msgcontent});
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> arg0, View view, int position,
        long arg3) {
			Intent intent = null;				
			// The click position is treated as one past the list index, so position 1 maps to
			// list.get(0).
			HashMap ky = (HashMap) list.get(position -1);
			// Rows without mestype only get a tip and are neither opened nor marked read.
			if (ky!= null&&ky.get("mestype") != null) {
			String mestype = ky.get("mestype").toString();
			// mestype "4" opens a user profile, "3" a check-in list for a place id, "1" a web page
			// and "2" a badge page; missing ids are passed as empty strings. Any other value opens
			// nothing, but the row is still marked read below.
			if(mestype.equals("4")){
				intent = new Intent(mthis, TAInfoActivity.class);
				intent.putExtra("fuid", ky.get("userid") == null? "":ky.get("userid").toString());
				startActivity(intent);
			}else if(mestype.equals("3")){
				intent = new Intent(mthis, CheckInListActivity.class);
				String poid = ky.get("poid") == null? "":ky.get("poid").toString();
				intent.putExtra("url", UrlUtil.getServiceUrl(mthis, R.string.get_commom_poi_signup_list) + "?pid=" + poid);
				intent.putExtra("pid", poid);
				intent.putExtra("pname", (String) ky.get("poiname"));
				startActivity(intent);
			}else if(mestype.equals("1")){
				intent = new Intent(mthis, WebViewActivty.class);
				intent.putExtra("url", ky.get("wapurl") == null? "":ky.get("wapurl").toString());
				startActivity(intent);
			}else if(mestype.equals("2")){
      			intent = new Intent(mthis, MyBadgeUseActivty.class);
      			intent.putExtra("userid", DdUtil.getUserId(mthis));
      			intent.putExtra("badgeid", ky.get("badgeid") == null? "":ky.get("badgeid").toString());
      			startActivity(intent);
			}
	   		// The icon switches to the opened state at once, and read=1 in the map keeps it opened
	   		// whenever getView redraws or recycles the row.
	   		ImageView ig = (ImageView) view.findViewById(R.id.headimg);
	   		ig.setImageResource(R.drawable.news_open);
	   		ky.put("read","1");
			}else{
				DdUtil.showTip(mthis,"当期信息没有类型");
			}

        }
        });


        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent,
					final View view, int position, long id) {
	            // Same one-position shift as the tap handler: list index = position - 1.
	            int positions = position -1;
			    final HashMap ky = (HashMap) list.get(positions);
			    //询问是否删除消息
	            deleteMsg(ky,view,positions);
			    // Returning true consumes the long press, so the normal item click does not fire
			    // as well.
			    return true;
			}
        });
    }
    
    /**
     * After the dialog is confirmed, the delete URL carries the user id and the map's messageId,
     * which is empty when absent. When the service answers, a worker thread starts the shrink
     * animation on the row's view through runOnUiThread, waits 800 ms, then removes the map and
     * refreshes the adapter, again on the UI thread.
     */
    public void  deleteMsg(final HashMap ky, final View mthisView, final int positions){
  		DdUtil.systemDialog(mthis, "是否删除该消息?", new  DdUtil.IsystemDialog(){
  				public void systemDialoga() {
  		            String messageId = ky.get("messageId")==null?"":(ky.get("messageId").toString());
  					String deletefriendurl = UrlUtil.getServiceUrl(mthis, R.string.delete_private_message);
  					deletefriendurl = deletefriendurl + "?userid=" + DdUtil.getUserId(mthis) + "&messageid="+messageId;
  					DdUtil.userCommonAsyncTask(deletefriendurl, false, new ICommonAsyCallBack(){
  					public void OnGetJson(String json, CommonBeanResult rs) {
  							new Thread()
  		                    {
  		                      public void run()
  		                      {
  		                    	  runOnUiThread(new Runnable() {
								public void run() {
	  		                              mthisView
	  		                            .startAnimation(small);
								}
	  		                    });
	  		                	  // The 800 ms wait blocks only the worker thread, so the
	  		                	  // animation keeps running on the UI thread meanwhile.
	  		                	  try {
	  		                        Thread.sleep(800L);
	  		                    } catch (InterruptedException e)
	  		                    {
	  		                      e.printStackTrace();
	  		                    }

  		                        runOnUiThread(new Runnable()
  		                        { 
  		                          public void run()
  		                          {

  		                        	  // The row's own map is removed, so index shifts since the long press do not matter.
  		                        	  list.remove(ky);
  		                        	  adapter.notifyDataSetChanged();
  		                          }
  		                         
  		                        });
  		                      super.run();
  		                      }
  		                    }


  		                  .start();
  	  		  	}}, mthis);	
  				} 		  
  		  });
  		}


	/**
	 * Badge image downloader with its own cache directory. onCreate creates it before the adapter,
	 * so getView can use it.
	 */
	private ImageDownloader mImageSDownloader;
	
	/**
	 * Row adapter that does its own binding in getView, reading the activity's list and caching
	 * subviews in a ViewHolder kept as the row's tag.
	 */
	public class ListAdapter extends SimpleAdapter {

		Context context; // 宿主activity上下文
		List<? extends Map<String, ?>> data; // 列表数据，每一个map对应item中的参数赋值。

		private LayoutInflater mInflater;


		public ListAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.context = context;
			this.data = data;
		
			this.mInflater = LayoutInflater.from(context);
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;

			// A new row is inflated and its subviews are looked up once. A recycled row reuses the
			// holder from its tag, which is set at the end on both paths.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.system_list_item, null);

				holder = new ViewHolder();

				holder.uname = (TextView) convertView.findViewById(R.id.uname);
				holder.msgcontent = (TextView) convertView.findViewById(R.id.msgcontent);
				holder.msgdate2 = (TextView) convertView.findViewById(R.id.msgdate2);
				holder.newmsg = (TextView) convertView.findViewById(R.id.message_list_item_newmsg);
				holder.headImg = (ImageView) convertView.findViewById(R.id.headimg);
				holder.replaycontext = (TextView) convertView.findViewById(R.id.replaycontext);
				holder.imageBadge = (ImageView)convertView.findViewById(R.id.imageBadge);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Map tempData = (Map) list.get(position);
			
			if(tempData != null){	
				// uname is cleared first so a recycled row does not keep the previous message's
				// text; when a title is present it overrides content.
				holder.uname.setText("");
				if(tempData.get("content") != null){
					holder.uname.setText(tempData.get("content").toString());	
				}
				
				if(tempData.get("title") != null){
					holder.uname.setText(tempData.get("title").toString());
					holder.uname.setVisibility(View.VISIBLE);
				}
				
				if(tempData.get("time") != null){
					holder.msgdate2.setText(tempData.get("time").toString());
					holder.msgdate2.setVisibility(View.VISIBLE);
				}else{
					// Cleared for the same reason: a recycled row must not show an earlier
					// message's time.
					holder.msgdate2.setText("");
				}
				
				String imgurl = "";
				if(tempData.get("image") != null){
					imgurl = tempData.get("image").toString().trim();
				}
				String isopen = "";
				if(tempData.get("read") != null){
					isopen = tempData.get("read").toString().trim();	
				}
				// Only a read value of exactly "0" shows the closed icon; a missing read field or
				// any other value counts as opened.
				if(isopen.equals("0")){
					holder.headImg.setImageResource(R.drawable.news_close);				
				}else{
					holder.headImg.setImageResource(R.drawable.news_open);	
				}
				// A badge is requested only for a URL longer than four characters that does not
				// start with "null", so "" and "null" both hide it. If the download returns no
				// bitmap, the callback hides the view again.
				if(imgurl != null && !"".equals(imgurl) && imgurl.length() > 4 && !imgurl.startsWith("null")){
					holder.imageBadge .setVisibility(View.VISIBLE);
					
	                	mImageSDownloader.downloadAsync(imgurl, holder.imageBadge, new IdownloadAsyncCallBack(){
							public void getCallBackImage(Bitmap image,
									ImageView view) {
								if(image == null){
									view.setVisibility(View.GONE);
								}
							}});
				}else{
					holder.imageBadge.setVisibility(View.GONE);
				}
				
			}

			// The tag is set on every call, covering newly inflated and recycled rows alike.
			convertView.setTag(holder);

			return convertView;
		}

	}

	/**
	 * Caches a row's subviews so findViewById runs only when a row is first inflated.
	 */
	private class ViewHolder {
		ImageView headImg;
        TextView uname;
        TextView msgcontent;
		TextView msgdate;
		TextView msgdate2;
		TextView newmsg;
		TextView replaycontext;
		ImageView imageBadge;
	}
}
