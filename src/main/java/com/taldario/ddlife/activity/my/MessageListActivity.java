/*
 * Shows the signed-in user's messages in a paged pull-to-refresh list. onCreate sets the layout,
 * listView and the paged url before calling super.onCreate, then attaches ListAdapter over the
 * shared list. OnGetJson parses each response into rs and hands rs and list to
 * DDService.setRsToList before delegating to the base class, and ListAdapter renders the rows from
 * list. A tap opens the sender's profile, and a long press asks for confirmation, sends a delete
 * request and removes the row once the server answers.
 */
package com.taldario.ddlife.activity.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.activity.TAInfoActivity;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.service.DDService;
import com.taldario.ddlife.util.ICommonAsyCallBack;
import com.taldario.framework.activity.PullToRefreshListView;
import com.taldario.framework.image.ImageDownloader;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.PageingListViewActivity;
import com.taldario.framework.util.UrlUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

// 消息列表展示
public class MessageListActivity extends PageingListViewActivity {

	/**
	 * Configures listView and url first and only then calls super.onCreate, so both are already
	 * set when the base class runs.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setCache_period(0.0);
		setContentView(R.layout.message_list);
		this.listView = (PullToRefreshListView) this
				.findViewById(R.id.messageList);
		listView.setDivider(null);
		// The page size is fixed at 10 and the user id comes from DdUtil; for user 42 the query
		// ends in "?userid=42&pagesize=10".
		this.url = UrlUtil.getServiceUrl(mthis, R.string.my_message) + "?userid=" + DdUtil.getUserId(mthis) + "&pagesize=10";
		super.onCreate(savedInstanceState);
		DdUtil.setTitle(mthis, "消息", null, null);
		String[] from = { "username", "lastcontent" };
		int[] to = { R.id.uname, R.id.msgcontent };
		this.adapter = new ListAdapter(this, list,
				R.layout.message_list_item, from, to);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked position is shifted down by one before indexing list, so list
				// position 1 reads entry 0.
				HashMap item = (HashMap) list.get(position - 1);
				// The profile opens only when sendUser is present and is not the string "-1", and
				// its id travels in the "fuid" extra.
				if(item.get("sendUser") != null && !"-1".equals(item.get("sendUser").toString())) {
					Intent it = new Intent(mthis, TAInfoActivity.class);
					it.putExtra("fuid", item.get("sendUser").toString());
					startActivity(it);
				}
			}
		});
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The same one-row offset as for clicks gives the list index, kept in positions so
				// deleteMsg can later remove that exact entry.
				int positions = position - 1;
				HashMap item = (HashMap) list.get(position -1);
				deleteMsg(item, view, positions);
				// Returning true consumes the long press, so the item click listener does not also
				// fire for it.
				return true;
			}
		});
	}
	
	@Override
	public void OnGetJson() {
		// Each row of the response is read as a plain Map, which is what getView looks up by key.
		rs = DdUtil.fromJson(json, new TypeReference<CommonBeanResult<Map>>() {
		});
		DDService.setRsToList(this.rs, this.list);
		super.OnGetJson();
	}

	@Override
	public void OnGetJsonError() {
		// Shows a "network read error" tip before the base class handles the failure.
		DdUtil.showTip(mthis, "网络读取错误");
		super.OnGetJsonError();
	}
	
	// 适配器
	public class ListAdapter extends SimpleAdapter {
		Context context;
		List<? extends Map<String, ?>> data;
		private LayoutInflater mInflater;
		/**
		 * Built with a cache folder path under /taldario/cache/focus/images/.
		 */
		private ImageDownloader mImageSDownloader;

		public ListAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.context = context;
			this.data = data;
			this.mInflater = LayoutInflater.from(context);
			this.mImageSDownloader = DdUtil.getImageDownloader(
					MessageListActivity.this.mthis, "/taldario/cache/focus/images/");
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// View-holder pattern: a new row inflates its layout and looks up its children once,
			// and a recycled row reuses the holder that the tag set below saved.
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.message_list_item, null);
				holder = new ViewHolder();
				holder.uname = (TextView) convertView
						.findViewById(R.id.uname);
				holder.msgcontent = (TextView) convertView
						.findViewById(R.id.msgcontent);
				holder.msgdate = (TextView) convertView
						.findViewById(R.id.msgdate);
				holder.headImg = (ImageView) convertView
						.findViewById(R.id.headimg);
				holder.img_isread = (ImageView) convertView
						.findViewById(R.id.img_isread);
				
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Reads the activity's list directly at the adapter position, which has no header
			// offset.
			Map map = (Map) list.get(position);
			if (map != null) {
				// An isread of 1 hides the unread marker and any other number shows it; a missing
				// key leaves whatever a recycled row had, and a non-numeric value makes parseInt
				// throw.
				if (map.get("isread") != null) {
					int isread = Integer.parseInt(map.get("isread").toString());
					if (isread == 1) {
						holder.img_isread.setVisibility(View.INVISIBLE);
					} else {
						holder.img_isread.setVisibility(View.VISIBLE);
					}
				}
				if (map.get("sendUsername") != null) {
					holder.uname.setText(map.get("sendUsername").toString()
							.trim());
				}

				if (map.get("msgcont") != null) {
					// Message type 12 is a reply to a check-in and is prefixed with the place
					// name, giving e.g. "回复了你在<poiname>的签到：<msgcont>"; other types show msgcont
					// alone.
					if((Integer)map.get("msgtype") == 12) {           // 签到
						holder.msgcontent.setText("回复了你在" + map.get("poiname").toString().trim() + "的签到：" + map.get("msgcont").toString().trim());
					}else {
						holder.msgcontent.setText(map.get("msgcont").toString()
								.trim());
					}
				}
			
			}
			// Rows alternate backgrounds: position 0 is white, position 1 gray, position 2 white.
			if (position % 2 == 1) {
				convertView.setBackgroundResource(R.color.gray_back);
			} else {
				convertView.setBackgroundResource(R.color.white);
			}
			// The holder is stored on every call, so the next reuse of this view finds it.
			convertView.setTag(holder);
			return convertView;
		}

		private class ViewHolder {
			TextView uname;
			TextView msgcontent;
			TextView msgdate;
			ImageView headImg;
			ImageView img_isread;
		}
	}
    
	
	
	/**
	 * After the user confirms, builds the delete URL from the item's dmid, which stays empty when
	 * the key is missing. It then sends the request, and on a response removes the captured list
	 * index and refreshes the adapter.
	 */
	public void deleteMsg(final HashMap item,final View mthisView,final int positions) {
		DdUtil.systemDialog(mthis, "是否删除该消息?", new DdUtil.IsystemDialog(){
			@Override
			public void systemDialoga() {
				String dmid = "";
				if (item.get("dmid") != null) {
					dmid = item.get("dmid").toString();
					
				}
				String servurl=  UrlUtil.getServiceUrl(mthis, R.string.delete_mobile_message) + "?id=" + dmid;
				DdUtil.userCommonAsyncTask(servurl, false, new ICommonAsyCallBack(){
					@Override
					public void OnGetJson(String json,final CommonBeanResult rs) {
						new Thread(){
							public void run() {
								// The list and adapter are changed only on the UI thread, posted
								// from the worker thread.
								runOnUiThread(new Runnable() {
									@SuppressWarnings("unchecked")
									public void run() {
										// Removes by the index captured at long-press time,
										// without checking the contents of rs.
										list.remove(positions);
										adapter.notifyDataSetChanged();
										}
									});
								super.run();
							}
							
						}.start();
					}
					
				},mthis);
			}
		});
    }
	
}
