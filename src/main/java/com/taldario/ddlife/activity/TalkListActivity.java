/*
 * Shows a message conversation between the signed-in user and the user named by the "hisuserid"
 * extra, and sends new messages to that user. onCreate sets the list options, listView and the
 * query url, then calls super.onCreate. When JSON arrives, OnGetJson parses it into rs, adjusts
 * the title and appends the rows to the shared list. ListAdapter renders that list, choosing the
 * own-message or other-message layout by comparing sendUserId with the current user id. Sending
 * calls the send service, and dealComment then shows the server's reply and reloads the
 * conversation.
 */
package com.taldario.ddlife.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.util.ICommonAsyCallBack;
import com.taldario.ddlife.util.IdownloadAsyncCallBack;
import com.taldario.framework.activity.PullToRefreshListView;
import com.taldario.framework.image.ImageDownloader;
import com.taldario.framework.util.Anim;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.PageingListViewActivity;
import com.taldario.framework.util.UrlUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

public class TalkListActivity extends PageingListViewActivity {

	String funame;

	String hisuserid;

	private ImageDownloader mImageSDownloader;

	/**
	 * Parses json into rs and, when at least one message comes back, appends every result map to
	 * list; an empty result leaves both list and title unchanged.
	 */
	private void getJsonResultList() {
		rs = DdUtil.fromJson(json,
				new TypeReference<CommonBeanResult<Map>>() {
				});

		if (rs != null && rs.getResultList().size() > 0) {

			String imgSendId = ((String) ((HashMap) rs.getResultList().get(0)).get(
					"sendUserId")).toString();

			// Only the first message decides the title: sender "-1" gives a plain title, any other
			// id adds a button that opens TAInfoActivity with hisuserid passed as "fuid".
			if ("-1".equals(imgSendId)) {
				DdUtil.setTitle(mthis, funame, null);
			} else {
				DdUtil.setTitle(mthis, funame, "Ta的资料",
						new View.OnClickListener() {

							public void onClick(View v) {
								v.setAnimation(Anim.GetButanimation(mthis));
								Intent intent = new Intent(mthis,
										TAInfoActivity.class);
								intent.putExtra("fuid", hisuserid);
								startActivity(intent);
							}
						});
			}

			// Rows are appended to list, which the adapter reads directly in getView.
			for (Object object : rs.getResultList()) {
				HashMap<String, String> mHashMap = (HashMap) object;
				list.add(mHashMap);
			}

		}

	}

	@Override
	public void OnGetJson() {

		// Parsing runs first so the new rows are already in list when the base class handles the
		// response.
		getJsonResultList();
		super.OnGetJson();

	}

	@Override
	public void OnGetJsonError() {
		DdUtil.showTip(mthis, "网络读取错误");
		super.OnGetJsonError();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// These options, the layout, listView and url are all set before super.onCreate is called
		// further down; a cache period of 0 means no caching.
		setNeedshowno(false);
		setCache_period(0);// 不缓存
		DdUtil.hideInput(mthis);
		setContentView(R.layout.chatlist);
		listView = (PullToRefreshListView) findViewById(R.id.talkListView);
		Intent intent = getIntent();

		hisuserid = intent.getStringExtra("hisuserid");
		funame = intent.getStringExtra("funame");

		// The title starts as the other user's name; getJsonResultList may set it again and add
		// the profile button once messages arrive.
		DdUtil.setTitle(mthis, funame, null);

		url = UrlUtil.getServiceUrl(mthis, R.string.my_message_list);

		// The list query pairs the current user as myuserid with the other party as hisuserid,
		// both appended without encoding.
		url += "?myuserid=" + DdUtil.getUserId(mthis) + "&hisuserid="
				+ hisuserid;

		super.onCreate(savedInstanceState);

		mImageSDownloader = DdUtil.getImageDownloader(mthis,
				"/taldario/cache/focus/images/");
		// The from/to mapping is handed to SimpleAdapter, but getView below fills every row
		// itself.
		adapter = new ListAdapter(this, list, R.layout.talk_list_item,
				new String[] { "messageContent" },
				new int[] { R.id.talkcontent });
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		Button send = (Button) findViewById(R.id.chatlist_input_but);
		final EditText sendText = (EditText) findViewById(R.id.sendText);

		send.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				v.startAnimation(Anim.GetButanimation(mthis));
				String edit = sendText.getText().toString().trim();

				String commontUrl = UrlUtil.getServiceUrl(mthis,
						R.string.my_message_send);
				// Blank or whitespace-only input is rejected after trim, so no request is sent.
				if (edit.length() <= 0) {
					DdUtil.showTip(mthis, "请输入消息内容");
				} else {
					// Only the message text is URI-encoded because it is free text placed in the
					// query string; the user ids go in as they are.
					commontUrl += "?senderuserid=" + DdUtil.getUserId(mthis)
							+ "&receiveruserid=" + hisuserid
							+ "&messagecontent=" + Uri.encode(edit);
					DdUtil.userCommonAsyncTask(commontUrl, false,
							new ICommonAsyCallBack() {
								public void OnGetJson(String jsonbk,
										CommonBeanResult rsb) {

									// The input box is cleared inside the callback, after the
									// server's reply has been handled.
									dealComment(rsb);
									sendText.setText("");
								}
							}, mthis);

				}

			}
		});

	}

	/**
	 * Shows the "result" text from the reply's info map as a tip, then reloads the conversation
	 * through reloadandInti.
	 */
	public void dealComment(CommonBeanResult rsb) {

		String result = (String) rsb.getInfoMap().get("result");
		DdUtil.showTip(mthis, result);
		reloadandInti();

	}

	/**
	 * Renders each row with one of two sections of talk_list_item: item_rl1 for messages sent by
	 * the current user and item_rl2 for the other party. The unused section is hidden on every
	 * call so a recycled row never shows both.
	 */
	public class ListAdapter extends SimpleAdapter {

		private LayoutInflater mInflater;
		List<? extends Map<String, ?>> data;
		Context context;

		public ListAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.context = context;
			this.data = data;
			mInflater = LayoutInflater.from(context);
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			// A new view gets a fresh holder filled by findViewById; a recycled view reuses the
			// holder stored by setTag at the end of this method.
			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.talk_list_item, null);

				holder = new ViewHolder();

				holder.talkContentView = (TextView) convertView
						.findViewById(R.id.talkcontent);

				holder.replyContentView = (TextView) convertView
						.findViewById(R.id.replaycontent);

				holder.item_rl1 = (RelativeLayout) convertView
						.findViewById(R.id.talk_list_item_rl1);

				holder.item_rl2 = (RelativeLayout) convertView
						.findViewById(R.id.talk_list_item_rl2);

				holder.replyDateView = (TextView) convertView
						.findViewById(R.id.replydate);
				holder.talkDateView = (TextView) convertView
						.findViewById(R.id.talkdate);

				holder.headImg = (ImageView) convertView
						.findViewById(R.id.user_head);
			}

			else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Rows are read from the activity's list field rather than the adapter's data field.
			Map itemData = (Map) list.get(position);

			if (itemData != null) {

				String sid = itemData.get("sendUserId").toString().trim();

				if (sid.equals(DdUtil.getUserId(mthis))) {

					holder.item_rl1.setVisibility(View.VISIBLE);

					holder.talkContentView.setText(itemData
							.get("messageContent").toString());

					// messageDate is read as epoch milliseconds; for example "1000" is one second
					// after the epoch, formatted in the device's default time zone.
					Date msgDdate = new Date(Long.valueOf(
							itemData.get("messageDate").toString()).longValue());

					SimpleDateFormat myFormatter = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");

					String msgDate = myFormatter.format(msgDdate);
					holder.talkDateView.setText(msgDate);
					holder.item_rl2.setVisibility(View.GONE);
				}

				else {
					holder.item_rl2.setVisibility(View.VISIBLE);

					holder.replyContentView.setText(itemData
							.get("messageContent").toString());

					Date msgDdate = new Date(Long.valueOf(
							itemData.get("messageDate").toString()).longValue());

					SimpleDateFormat myFormatter = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");

					String msgDate = myFormatter.format(msgDdate);

					holder.replyDateView.setText(msgDate);

					holder.item_rl1.setVisibility(View.GONE);

					// 头像显示
					String uhead = "";
					if (itemData.get("sendUserHead") != null)
						uhead = itemData.get("sendUserHead").toString().trim();

					// Only the other party's messages show an avatar. An empty value, one of 4
					// characters or fewer, or one starting with "null" falls back to near_man;
					// "null" itself has length 4.
					if (uhead == null || "".equals(uhead) || uhead.length() <= 4
							|| uhead.startsWith("null")) {
						// 如果发送者未存头像则设置默认
						holder.headImg.setImageResource(R.drawable.near_man);
					} else {
						// The image URL is the user_bbs_pic base followed by the stored path; if
						// the download yields a null bitmap, near_man is set as the background
						// instead.
						String uHeadUrl = getResources()
								.getString(R.string.user_bbs_pic).trim()
								+ uhead;

						mImageSDownloader.downloadAsync(uHeadUrl,
								holder.headImg,
								new IdownloadAsyncCallBack() {

									public void getCallBackImage(Bitmap bitmap,
											ImageView iv) {
										if (bitmap == null) {
											iv
													.setBackgroundDrawable(getResources()
															.getDrawable(
																	R.drawable.near_man));
										}
									}
								});
					}

				}
			}

			// The holder is stored on every call, recycled views included, so the next reuse finds
			// it.
			convertView.setTag(holder);
			return convertView;
		}

	}

	/**
	 * Caches the views of one talk_list_item row so getView can skip findViewById on recycled
	 * rows.
	 */
	private class ViewHolder {

		TextView talkContentView;
		ImageView headImg;
		TextView replyContentView;
		TextView replyDateView;
		TextView talkDateView;
		RelativeLayout item_rl1;
		RelativeLayout item_rl2;

	}

}
