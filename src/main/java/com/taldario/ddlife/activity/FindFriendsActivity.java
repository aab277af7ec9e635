/*
 * Searches for users by keyword and shows them in a paged pull-to-refresh list where each row can
 * follow or unfollow that user. The search button builds the request url and turns on url loading.
 * The base class fetches that url and passes the response to OnGetJson, which appends each result
 * map to the list that ListAdapter draws. Follow changes go through SignService; when one
 * finishes, the list reloads and needref is set, so leaving with the back key returns a refresh
 * result to the calling screen.
 */
package com.taldario.ddlife.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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
import com.taldario.framework.util.StrUtil;
import com.taldario.framework.util.UrlUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

/**
 * @功能描述：找朋友
 */
public class FindFriendsActivity extends PageingListViewActivity {
	private SharedPreferences mPreferences;
	private EditText input;
	private Button focusBut;
	private int focustatus;
	private ImageDownloader mImageSDownloader;
	private String mFuid;// 朋友ID
	private String mFname;// 朋友name
	private int deletePosition = -1;
	private TextView noFriendsText = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.find_friends_list);
		setLoadingType(2);
		// No url is set and url loading stays off until a keyword is searched, so the list starts
		// empty.
		setNeedurl(false);
		url = "";
		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		((TextView) findViewById(R.id.top_title)).setText("找朋友");
		listView = (PullToRefreshListView) findViewById(R.id.focusList);
		noFriendsText = (TextView) findViewById(R.id.nofocusHintText);
		input = (EditText) findViewById(R.id.find_friends_search);//查询输入栏
		final Button butSearch = (Button) findViewById(R.id.find_friends_butSearch);//查询按钮事件
		butSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String inputStr = input.getText().toString().trim();
				// Blank or whitespace-only input shows a tip instead of running a query.
				if(inputStr.length()>0){
					url = UrlUtil.getServiceUrl(mthis, R.string.user_friend_search);
					url += "?myuserid=" + DdUtil.getUserId(mthis);
                    // The keyword is Uri-encoded so spaces and non-ASCII characters stay intact
                    // inside the query string.
                    url += "&keyword=" + Uri.encode(inputStr);
					// Url loading is switched on before the reload so the base class fetches the
					// new search url.
					setNeedurl(true);
					reloadandInti();
					imm.hideSoftInputFromWindow(input.getWindowToken(), 0);// 隐藏软键盘
				}else{
					DdUtil.showTip(mthis, "查询内容不能为空");
				}
			}
		});
		// The base onCreate runs only after the layout, listView and loading flags are set, and
		// the adapter is built after it returns.
		super.onCreate(savedInstanceState);
		mImageSDownloader = DdUtil.getImageDownloader(mthis, "/taldario/cache/focus/images/");
		adapter = new ListAdapter(this, list, R.layout.focus_list_item,
				new String[] { "uname", "timeAndAddress" },
				new int[] { R.id.uname, R.id.timeAndAddress });
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(FindFriendsActivity.this,
						TAInfoActivity.class);
				// The click position is one higher than the list index, so row position 1 reads
				// list entry 0. That entry's userid goes to the profile screen as fuid.
				intent.putExtra("fuid", (((HashMap) list.get(arg2 - 1)).get("userid")
						.toString()));
				startActivity(intent);
			}
		});
	}
	@Override
	public void OnGetJson(){
		// Parses the response into a result whose entries are maps and appends each one to list
		// without replacing existing entries. A null result or a null result list adds nothing.
		rs = DdUtil.fromJson(json,
				new TypeReference<CommonBeanResult<Map>>() {
				});
      if (rs != null) {
          if (rs.getResultList() != null) {
              for (Object obj : rs.getResultList()) {
                  Map map = (Map) obj;
                  list.add( map);
              }
          }
      }

		// Any exception from the base handler is swallowed here and does not reach the caller.
		try {
			super.OnGetJson();
		} catch (Exception e) {
		}
	}
	@Override
	public void OnGetJsonError() {
		DdUtil.showTip(mthis, "网络读取错误");
		super.OnGetJsonError();
	}
	/**
	 * 关注状态是否改变过，返回时通知上一页刷新
	 */
	private boolean needref = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// This runs only when a follow state changed: result code 1 with action refresh tells the
		// calling screen to reload, and then this screen finishes. The key is still passed to the
		// base handler afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK && needref) {
			Intent it = new Intent();
			it.putExtra("action", "refresh");
			this.setResult(1, it);
			ClassIndex.getIndex(DdUtil.getClassName(mthis));
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Builds each row by hand from the activity's list instead of through SimpleAdapter's from/to
	 * binding. Recycled rows are reused through a ViewHolder stored as the row's tag.
	 */
	public class ListAdapter extends SimpleAdapter {
		Context context;
		List<? extends Map<String, ?>> data;
		private LayoutInflater mInflater;
		Button clickedBtn = null;
		public ListAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.context = context;
			this.data = data;
			mInflater = LayoutInflater.from(context);
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.focus_list_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.uname);
				holder.timeAndAddress = (TextView) convertView
						.findViewById(R.id.timeAndAddress);
				holder.focusBut = (Button) convertView
						.findViewById(R.id.focus_list_but);
				holder.headImg = (ImageView) convertView
						.findViewById(R.id.focus_list_headimg);
			} else {
				// A recycled row carries its holder as its tag, which is set at the end of
				// getView.
				holder = (ViewHolder) convertView.getTag();
			}

			StringBuffer sb= new StringBuffer();
			final Map itemData = (Map) list.get(position);
            if (itemData.get("focustatus")!=null){
                // focustatus is a shared field that every drawn row overwrites. Each row's own
                // status is therefore stored on its button tag, and the click reads the tag rather
                // than this field.
                focustatus = Integer.parseInt(itemData.get("focustatus").toString().trim());
                if (1 == focustatus) {
                    holder.focusBut.setText("取消关注");
                }
                if (2 == focustatus) {
                    holder.focusBut.setText("+关注");
                }
                holder.focusBut.setTag(focustatus);
                holder.focusBut.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mFuid = itemData.get("userid").toString();
                        mFname = itemData.get("username").toString();
                        // Status 1 means the user is already followed, so a click unfollows;
                        // status 2 means not followed, so a click follows. Both reload the list
                        // and set needref when they finish. Any other tag value does nothing.
                        switch ((Integer) v.getTag()) {
                            case 1:
                                SignService.focusDel(mthis, mFuid, mFname, new IAttion() {
                                    @Override
                                    public void afterAttion() {
                                        reloadandInti();
                                        needref = true;
                                    }
                                });
                                break;
                            case 2:
                                SignService.focusAdd(mthis, mFuid, mFname, new IAttion() {
                                    @Override
                                    public void afterAttion() {
                                        reloadandInti();
                                        needref = true;
                                    }
                                });
                                break;
                        }
                    }
                });

                // Status 0 replaces the listener set above with one that only shows a tip.
                if (focustatus == 0) {
                    holder.focusBut.setText("不可关注");
                    holder.focusBut.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DdUtil.showTip(mthis, "该用户不可被关注");
                        }
                    });
                }
            }

			// Builds 'city | age岁 | job', with placeholder text for any missing part. For example,
			// citydesc 北京, a birthday giving age 25 and no jobdesc produce '北京 | 25岁 | 游民'. A row
			// that has a jobdesc ends with a trailing separator.
			if (itemData.get("citydesc") != null) {				
				sb.append(itemData.get("citydesc").toString());
				sb.append(" | ");
			}else{
				sb.append("城市");
				sb.append(" | ");					
			}
			if (itemData.get("birthday") != null) {
				// birthday holds epoch milliseconds as text, and StrUtil turns the resulting date
				// into an age.
				Date ageDdate = new Date(Long.valueOf(itemData.get("birthday").toString()));
				String userAge = StrUtil.getDateTOAge(ageDdate);
				sb.append(userAge);
				sb.append("岁");
				sb.append(" | ");				
			}else{
				sb.append("年龄");
				sb.append(" | ");					
			}
			if (itemData.get("jobdesc") != null) {
				sb.append(itemData.get("jobdesc").toString());
				sb.append(" | ");
			}else{
				sb.append("游民");
			}
			holder.timeAndAddress.setText(sb.toString());
			String uhead = "";
			if (itemData.get("uhead") != null) {
				uhead = itemData.get("uhead").toString();
				// A head path that begins with 'null' is treated as having no avatar.
				if (uhead == "" || uhead.startsWith("null")) {
					uhead = "";
				}
			}
			// A sex value equal to the string '1' picks one name colour; any other value,
			// including null, picks the other.
			if ("1".equals(itemData.get("sex"))) {
				holder.name.setText(itemData.get("username").toString());
				holder.name.setTextColor(0xFFC3059D);
			} else {
				holder.name.setText(itemData.get("username").toString());
				holder.name.setTextColor(0xFF2943C6);
			}
			// Only paths longer than four characters that don't start with 'null' are downloaded,
			// appended to the base picture url. Any other path shows the none drawable.
			if (uhead != null && !"".equals(uhead) && uhead.length() > 4
					&& !uhead.startsWith("null")) {
				mImageSDownloader.downloadAsync(getResources().getString(R.string.user_bbs_pic).trim() + uhead,
						holder.headImg, new IdownloadAsyncCallBack() {
							@Override
							public void getCallBackImage(Bitmap bitmap,
									ImageView iv) {
								// When the download yields no bitmap, a default background is set:
								// near_woman for sex '1', and near_man for any other value or a
								// missing sex.
								if (bitmap == null) {
									if (itemData.get("sex") == null) {
										iv
												.setBackgroundDrawable(getResources()
														.getDrawable(
																R.drawable.near_man));
									} else if (itemData.get("sex").equals("1")) {
										iv
												.setBackgroundDrawable(getResources()
														.getDrawable(
																R.drawable.near_woman));
									} else {
										iv
												.setBackgroundDrawable(getResources()
														.getDrawable(
																R.drawable.near_man));
									}
								}
							}
						});

			} else {
				holder.headImg.setImageResource(R.drawable.none);
			}
			// The holder is stored on the row so a later call can reuse it when this view comes
			// back as convertView.
			convertView.setTag(holder);
			return convertView;
		}

		private class ViewHolder {
			TextView name;
			TextView timeAndAddress;
			Button focusBut;
			ImageView headImg;
		}
	}
}
