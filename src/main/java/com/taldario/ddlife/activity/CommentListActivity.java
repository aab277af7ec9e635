/*
 * Shows the current user's comment list as a paged pull-to-refresh list. onCreate builds a
 * per-user URL before calling the base onCreate. Each JSON response goes through
 * getJsonResultList, which appends its result maps to the shared list. A custom adapter then
 * renders each row through a ViewHolder, loading avatars asynchronously. Tapping a row opens the
 * sign-in detail screen for that entry.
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
import com.taldario.ddlife.util.IdownloadAsyncCallBack;
import com.taldario.framework.activity.PullToRefreshListView;
import com.taldario.framework.image.ImageDownloader;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.PageingListViewActivity;
import com.taldario.framework.util.UrlUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

public class CommentListActivity extends PageingListViewActivity {

	Animation out;
	Animation small;
	
	private ImageDownloader mImageSDownloader;
	
	/**
	 * Parses the latest response into CommonBeanResult. It returns early when parsing fails or the
	 * result list is empty. Otherwise each map is appended to the existing list, so pages
	 * accumulate rather than replace earlier ones.
	 */
	private void getJsonResultList() {
		rs = DdUtil.fromJson(json,
				new TypeReference<CommonBeanResult<Map>>() {
				});
		if (rs == null || rs.getResultList().size() <= 0) {
			return;
		}
		for (Object obj : rs.getResultList()) {
			HashMap map = (HashMap) obj;
			this.list.add(map);
		}
	}
	
	@Override
	public void OnGetJson() {
		// Rows are added before the base OnGetJson runs, so that call sees the updated list.
		getJsonResultList();
		super.OnGetJson();
	}
	
	@Override
	public void OnGetJsonError() {
		DdUtil.showTip(mthis,"网络读取错误");
		super.OnGetJsonError();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.message_list);
		out = AnimationUtils.loadAnimation(mthis, R.anim.alpha_out);
		small = AnimationUtils.loadAnimation(mthis, R.anim.zoomin);
		listView = (PullToRefreshListView) findViewById(R.id.messageList);
		url = UrlUtil.getServiceUrl(mthis,
				R.string.getusercommentlist);
		// The user id is appended as the only query parameter. For example, user 42 yields
		// "...?userid=42".
		url =url+ "?userid="+DdUtil.getUserId(mthis);
		// The url must be set before this call. The image downloader and adapter are created after
		// it.
		super.onCreate(savedInstanceState);
		
        mImageSDownloader = DdUtil.getImageDownloader(mthis, "/taldario/cache/focus/images/");
        
		// The from/to arrays satisfy the SimpleAdapter constructor. The overriding getView
		// inflates and fills its own rows and does not use them.
		adapter = new ListAdapter(this, list, R.layout.comment_list_item,
				new String[] { "username", "lastcontent" }, new int[] {
						R.id.uname, R.id.msgcontent });
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		listView		.setOnItemClickListener(new AdapterView.OnItemClickListener(){

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						Intent intent = new Intent(CommentListActivity.this,com.taldario.ddlife.activity.SignDetailActivity.class);
						// The entry is read at the tapped position minus one. Its "signupid"
						// becomes the signId extra, and a missing value throws on toString.
						intent.putExtra("signId",((HashMap) list.get(arg2 - 1)).get("signupid")
								.toString());
						startActivity(intent);
					} 

				});
		listView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
							View arg1, int arg2, long arg3) {
						int index = arg2 - 1;
						HashMap map = (HashMap) list.get(index);
						// Returning true marks the long press as handled, so it does not also
						// count as a normal click.
						return true;
					}

				});
		
	}

	public class ListAdapter extends SimpleAdapter {
		Context context;
		List<? extends Map<String, ?>> data;

		private LayoutInflater mInflater;

		public ListAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.context = context;
			this.data = data;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row inflates the layout and looks up its child views once. A recycled row
			// reuses the holder stored in its tag by the setTag call below.
			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.comment_list_item, null);
				holder = new ViewHolder();

				holder.uname = (TextView) convertView.findViewById(R.id.uname);
				holder.msgcontent = (TextView) convertView
						.findViewById(R.id.msgcontent);
				holder.msgdate = (TextView) convertView
						.findViewById(R.id.msgdate);
			    holder.msgdate2 = (TextView) convertView
					.findViewById(R.id.msgdate2);
				holder.newmsg = (TextView) convertView
						.findViewById(R.id.message_list_item_newmsg);
				holder.headImg = (ImageView) convertView
						.findViewById(R.id.headimg);
				holder.replaycontext = (TextView) convertView
				.findViewById(R.id.replaycontext);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}
			Map itemData = (Map) list.get(position);
			if (itemData != null) {

				// Each text field falls back to "" when its key is absent. This clears values left
				// over from a recycled row. The POI name is shown with a leading "@".
				if (itemData.get("replyusername") != null) {
					String userName = itemData.get("replyusername").toString().trim();
					holder.uname.setText(userName);
				} else {
					holder.uname.setText("");
				}
				
				if (itemData.get("poiname") != null) {
					String poiname = itemData.get("poiname").toString().trim();
					holder.replaycontext.setText("@"+poiname);
				} else {
					holder.replaycontext.setText("");
				}
				
				if (itemData.get("content") != null) {
					holder.msgcontent.setText(itemData.get("content").toString().trim());
				} else {
					holder.msgcontent.setText("");
				}
				
				// A present time is shown and made visible. A missing time only clears the text,
				// leaving visibility as the recycled row had it.
				if (itemData.get("time") != null) {
					holder.msgdate2.setText(itemData.get("time").toString());
					holder.msgdate2.setVisibility(View.VISIBLE);
				} else {
					holder.msgdate2.setText("");
				}
				
				String uhead ="";
				if (itemData.get("replyuserhead") != null) {
					uhead = itemData.get("replyuserhead").toString().trim();
				}
				
				// Only a head path longer than four characters that does not start with "null" is
				// fetched. For example, "a.jpg" (five characters) is loaded from the user_bbs_pic
				// prefix, while "null" or "" shows the default avatar.
				if(uhead != null && !"".equals(uhead)&&uhead.length()>4 && !uhead.startsWith("null")){
					mImageSDownloader.downloadAsync(getResources().getString(R.string.user_bbs_pic).trim()+uhead,
							holder.headImg, new IdownloadAsyncCallBack(){

								@Override
								public void getCallBackImage(Bitmap bitmap, ImageView imgView) {
									// If the download yields no bitmap, the default avatar is set
									// as the background.
									if (bitmap == null) {
										imgView.setBackgroundDrawable(getResources().getDrawable(R.drawable.near_man));
									}
								}});
				}else
					holder.headImg.setImageResource(R.drawable.near_man);
			}
			// The holder is stored on every call, including after a fresh inflate, so the next
			// reuse of this view finds it.
			convertView.setTag(holder);

			return convertView;
		}
	}

	/**
	 * Caches a row's child views so recycled rows skip repeated findViewById lookups. One instance
	 * is created per inflated row and stored as that row's tag.
	 */
	private class ViewHolder {
		public ImageView headImg;
		public TextView uname;
		public TextView msgcontent;
		public TextView msgdate;
		public TextView msgdate2;
		public TextView newmsg;
		public TextView replaycontext;
	}
}
