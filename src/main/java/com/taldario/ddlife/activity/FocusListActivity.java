/*
 * Shows, page by page, the users that one user follows. Each row has the name, the head image and
 * an unfollow button. onCreate sets the list view and the request url before calling
 * super.onCreate. When the response arrives, OnGetJson appends the parsed rows to list and then
 * defers to the parent. Unfollowing, or returning from the find-friends screen with result 1,
 * reloads the list and sets needrefresh. With needrefresh set, the back key returns result 1 with
 * action "refresh".
 */
package com.taldario.ddlife.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.service.SignService;
import com.taldario.ddlife.util.IAttion;
import com.taldario.ddlife.util.IdownloadAsyncCallBack;
import com.taldario.framework.activity.PullToRefreshListView;
import com.taldario.framework.analytics.ClassIndex;
import com.taldario.framework.image.ImageDownloader;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.PageingListViewActivity;
import com.taldario.framework.util.UrlUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

public class FocusListActivity extends PageingListViewActivity {

	private String mFname;
	private String mFuid;
	ImageDownloader mImageSDownloader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A cache period of 0 is set.
		setCache_period(0d);
		setContentView(R.layout.focus_list);
		listView = (PullToRefreshListView) this.findViewById(R.id.focusList);

		Intent it = getIntent();
		// Without a "userid" extra, the logged-in user's list is shown.
		String s = it.getStringExtra("userid") == null ? DdUtil.getUserId(mthis) : it.getStringExtra("userid");

		url = UrlUtil.getServiceUrl(mthis, R.string.user_focus_list);
		url += "?userid=" + s;
		super.onCreate(savedInstanceState);
		// The "+关注" button opens FindFriendsActivity with request code 1; onActivityResult reacts
		// to its result code 1.
		DdUtil.setTitle(mthis, "关注", "+关注", new Button.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(FocusListActivity.this, FindFriendsActivity.class);
				startActivityForResult(intent, 1);
			}
		});

		mImageSDownloader = DdUtil.getImageDownloader(mthis, "/taldario/cache/focus/images/");

		adapter = new ListAdapter(this, list, R.layout.focus_list_item, new String[] { "uname", "timeAndAddress" }, new int[] { R.id.uname,
				R.id.timeAndAddress });
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				try {
					Intent intent = new Intent(FocusListActivity.this, TAInfoActivity.class);
					// The clicked position is reduced by one before list is indexed; any
					// exception, such as an out-of-range index, is printed instead of crashing.
					intent.putExtra("fuid", ((HashMap) list.get(arg2 - 1)).get("userid").toString());
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private boolean needrefresh;
	private int deletePosition = -1;

	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent data) {
		// Only response code 1 triggers a reload and marks the parent for refresh.
		if (responseCode == 1) {
			reloadandInti();
			needrefresh = true;
		}
		super.onActivityResult(requestCode, responseCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sets the refresh result and finishes, then still passes the key to super.onKeyDown.
		if (needrefresh && keyCode == KeyEvent.KEYCODE_BACK) {
			Intent it = new Intent();
			it.putExtra("action", "refresh");
			setResult(1, it);
			ClassIndex.getIndex(DdUtil.getClassName(mthis));
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Appends to list and never clears it; a null or empty result leaves list as it was.
	 */
	private void getJsonResultList() {
		rs = DdUtil.fromJson(json, new TypeReference<CommonBeanResult<Map>>() {
		});
		if (rs != null && rs.getResultList().size() > 0) {
			for (Object obj : rs.getResultList()) {
				Map hashMap = (Map) obj;
				list.add(hashMap);
			}
		} else {
			return;
		}
	}

	@Override
	public void OnGetJson() {

		getJsonResultList();

		super.OnGetJson();
	}

	@Override
	public void OnGetJsonError() {
		DdUtil.showTip(mthis, "网络读取错误");
		super.OnGetJsonError();
	}

	/**
	 * Rows are read from the activity's list rather than the data field, so they stay in step with
	 * what getJsonResultList appends.
	 */
	public class ListAdapter extends SimpleAdapter {

		Context context;

		public ListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.context = context;
			this.data = data;
			mInflater = LayoutInflater.from(context);
		}

		private LayoutInflater mInflater;
		List<? extends Map<String, ?>> data;

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.focus_list_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.uname);
				holder.headImg = (ImageView) convertView.findViewById(R.id.focus_list_headimg);
				holder.focusBut = (Button) convertView.findViewById(R.id.focus_list_but);
				holder.timeAndAddress = (TextView) convertView.findViewById(R.id.timeAndAddress);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			StringBuffer sb = new StringBuffer();
			holder.focusBut.setText("取消关注");
			final Map itemData = (Map)list.get(position);
			String uhead = "";
			// A head path is used only if it is not null, not empty and does not start with
			// "null"; otherwise uhead stays "".
			if (itemData.get("uhead") != null && !"".equals(itemData.get("uhead")) && !itemData.get("uhead").toString().startsWith("null")) {
				uhead = itemData.get("uhead").toString();
			}

			// Users with sex "1" get the pink name colour and all others the blue one.
			if ("1".equals(itemData.get("sex"))) {
				holder.name.setText(itemData.get("username").toString());
				holder.name.setTextColor(0xffC3059D);
			} else {
				holder.name.setText(itemData.get("username").toString());
				holder.name.setTextColor(0xff2943C6);
			}

			holder.focusBut.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The followed user's id and name are copied into activity fields at click
					// time; each click overwrites them.
					mFuid = itemData.get("userid").toString();
					mFname = itemData.get("username").toString();
					SignService.focusDel(mthis, mFuid, mFname, new IAttion() {
						@Override
						public void afterAttion() {
							needrefresh = true;			
							reloadandInti();
							
						}
					});
				}
			});

			// Paths of four characters or fewer also get the placeholder image.
			if (uhead == null || "".equals(uhead) || uhead.length() <= 4 || uhead.startsWith("null")) {
				holder.headImg.setImageResource(R.drawable.none);
			} else {
				mImageSDownloader.downloadAsync(getResources().getString(R.string.user_bbs_pic).trim() + uhead, holder.headImg,
						new IdownloadAsyncCallBack() {

							public void getCallBackImage(Bitmap bitmap, ImageView imageView) {
								// When the download yields no bitmap, a default set by sex is used
								// as the background, a woman image for "1" and a man image
								// otherwise.
								if (bitmap == null) {
									if (itemData.get("sex") != null && itemData.get("sex").equals("1")) {
										imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.near_woman));
									} else {
										imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.near_man));
									}
								}
							}
						});
			}
			convertView.setTag(holder);
			return convertView;
		}

	}

	/**
	 * Cached in each row's tag so findViewById runs only when the row is first inflated.
	 */
	private class ViewHolder {
		ImageView headImg;// 头像
		TextView name;// 姓名
		Button focusBut;// 关注按钮
		TextView timeAndAddress;
	}

}
