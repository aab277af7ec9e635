package com.taldario.ddlife.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.Preferences;
import com.taldario.ddlife.dateconfig.DateConfigure;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.util.ILoginCallBack;
import com.taldario.framework.activity.PullToRefreshListView;
import com.taldario.framework.activity.WebViewActivty;
import com.taldario.framework.image.ImageDownloader;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.UrlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

/**
 * 社区频道--》热门圈子--》详细内容
 * 
 */
public class MainCommunityActivity extends BbsActivity {

	TextView seltxt;
	ImageDownloader imageSDDownloader;
	Button btnOk;
	String firstgroupid, firstname;
	String groupid, name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Fields below must be set before super.onCreate at line 121, which runs only after
		// groupid, name and url are settled.
		setContentView(R.layout.community_list);
		imageSDDownloader = DdUtil.getImageDownloader(mthis,
				"/taldario/cache/userhead/images/");

		btnOk = (Button) findViewById(R.id.btnSend);
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DdUtil.userLogin(mthis, new ILoginCallBack() {
					@Override
					public void OnLogin() {
						Intent i = new Intent(mthis, PublishWordActivity.class);
						if ("热门".equals(name)) {
							i.putExtra("name", "街拍");
						} else {
							i.putExtra("groupid", groupid);
							i.putExtra("name", currentName);
						}
						startActivityForResult(i, 100);
					}
				});
			}
		});

		listView = (PullToRefreshListView) findViewById(R.id.sendListView);

		Intent it = getIntent();
		groupid = it.getStringExtra("groupid");
		name = it.getStringExtra("name");

		// 拼接所有群组ID，作为热门的群组ID
		list_type = (ArrayList<HashMap>) DateConfigure
				.getAllBss(mthis, DdUtil.getCurrentCityId(mthis)).get("groups");
		// Joins every group id into one comma list; groups 3 and 7 give ",3,7", trimmed to "3,7".
		// Entries without a groupid are skipped, and the first usable one fills firstgroupid and
		// firstname.
		String hotGroupid = "";
		if (list_type != null && list_type.size() > 0) {
			for (int i = 0; i < list_type.size(); i++) {
				HashMap<String, Object> map = list_type.get(i);
				if (map.get("groupid") != null) {
					if (firstgroupid == null) {
						firstgroupid = map.get("groupid").toString();
						firstname = map.get("name").toString();
					}
					hotGroupid += "," + map.get("groupid");
				}
			}
			if (hotGroupid.length() > 1) {
				hotGroupid = hotGroupid.substring(1);
			}
		}

		if (groupid == null || groupid.length() == 0) {
			groupid = hotGroupid;
		}

		// With no name the screen becomes the hot view, and groupid is replaced by the joined list
		// even if one was passed in.
		if (name == null || name.length() == 0) {
			name = "热门";
			groupid = hotGroupid;

			url = UrlUtil
					.getServiceUrl(mthis, R.string.select_Top_Post_List)
					+ "?groupId=" + groupid + "&g_mapid="
					+ DdUtil.getCurrentCityId(mthis);

		} else {
			setClassNameReal(1);
			url = UrlUtil.getServiceUrl(mthis, R.string.getPostByGroupID)
					+ "?groupId=" + groupid + "&g_mapid="
					+ DdUtil.getCurrentCityId(mthis);
		}
		super.onCreate(savedInstanceState);
		
		adapter = new ListAdapter(this, list,
				R.layout.community_list_item, new String[] { "name",
						"communityintro", "communitycon", "communitytime" },
				new int[] { R.id.communityname, R.id.communityintro,
						R.id.communitycon, R.id.communitytime });

		// The hot view hides toleft.
		if ("热门".equals(name)) {
			toleft.setVisibility(View.INVISIBLE);
		}
		seltxt = setSelTab(name);

		// Preferences.bbstabpos is reset to 0 by onKeyDown, so leaving with back makes the next
		// open scroll to the first tab.
		DdUtil.scrollTo(communitychange, Preferences.bbstabpos);

		// 每一个群组中的帖子点击详情
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Row positions are one ahead of list indices: position 1 reads list entry 0.
				HashMap<String, Object> rmap = (HashMap<String, Object>) list.get(arg2 - 1);
				Intent it = new Intent(mthis, BbsDetailActivity.class);
				it.putExtra("mgmId", rmap.get("mgmId").toString());
				it.putExtra("name", name);
				it.putExtra("groupid", groupid);
				it.putExtra("firstgroupid", firstgroupid);
				it.putExtra("firstname", firstname);
				startActivity(it);
			}
		});

		listView.setDivider(null);
	}

	/**
	 * 监听后退按钮时刷新tab到默认状态
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event resets the tab position; key repeats are ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Preferences.bbstabpos = 0;
		}
		super.onKeyDown(keyCode, event);
		return false;
	}

	/**
	 * 刷新当前界面用
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reload depends on the result code, not the request code, and the hot view never reloads
		// here.
		if (resultCode == 100 && !"热门".equals(name)) {
			reloadandInti();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private String[] txts;

	@SuppressWarnings("unchecked")
	@Override
	public void OnGetJson() {
		rs = DdUtil.fromJson(json,
				new TypeReference<CommonBeanResult<HashMap>>() {
				});
		if (rs != null) {

			// 显示发布话题和群组时的活动频道
			if (rs.getInfoMap().get("group_activity") != null) {
				final ArrayList<HashMap<String, String>> activity_list = (ArrayList<HashMap<String, String>>) rs
						.getInfoMap().get("group_activity");
				// With activities present, the send button's listener is replaced by a chooser.
				// Without them, the login listener from onCreate stays.
				if (activity_list.size() > 0) {
					// One extra slot holds "发布话题" at the end; with 2 activities, txts has 3
					// entries and index 2 publishes.
					txts = new String[activity_list.size() + 1];
					int i = 0;
					for (; i < activity_list.size(); i++) {
						txts[i] = activity_list.get(i).get("activityTitle");
					}
					txts[i] = "发布话题";
					btnOk.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							new AlertDialog.Builder(mthis)
									.setTitle("请选择操作")
									.setItems(txts,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													// Matched by text, so an activity whose title equals
													// "发布话题" also opens publishing. Other indices map
													// straight onto activity_list.
													if ("发布话题"
															.equals(txts[which])) {
														DdUtil.userLogin(mthis,
																new ILoginCallBack() {
																	@Override
																	public void OnLogin() {
																		Intent i = new Intent(
																				mthis,
																				PublishWordActivity.class);
																		if ("热门"
																				.equals(name)) {
																			i.putExtra(
																					"name",
																					"街拍");
																		} else {
																			i.putExtra(
																					"groupid",
																					groupid);
																			i.putExtra(
																					"name",
																					currentName);
																		}
																		startActivityForResult(
																				i,
																				100);
																	}
																});
													} else {
														Intent it = new Intent(
																mthis,
																WebViewActivty.class);
														// Without activity_link, WebViewActivty starts with
														// no url extra.
														if (((HashMap) activity_list
																.get(which)).get("activity_link") != null) {
															it.putExtra(
																	"url",
																	((HashMap) activity_list
																			.get(which))
																			.get("activity_link")
																			.toString());
														}
														startActivityForResult(
																it, 1);
													}
												}
											}).create().show();
						}
					});
				}

			}

			for (Object o : rs.getResultList()) {
				HashMap item = (HashMap) o;
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("name", item.get("userName"));
				map.put("communityintro", item.get("mTitle"));
				map.put("communitycon", item.get("mobileCont"));
				map.put("communitytime", item.get("ctime"));
				map.put("uhead", item.get("uhead"));
				map.put("mgmId", item.get("mgmId"));
				// Each item is expected to carry fkUser; its string form is what an avatar click
				// later passes as fuid.
				map.put("fkUser", item.get("fkUser").toString());
				list.add(map);
			}
		}
		super.OnGetJson();
	}

	/**
	 * 自定义列表样式的Adapter
	 * 
	 */
	public class ListAdapter extends SimpleAdapter {

		public ListAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final View view = super.getView(position, convertView, parent);

			// Rows alternate backgrounds starting with gray at position 0.
			if (position % 2 == 0) {
				view.setBackgroundResource(R.color.gray_back);
			} else {
				view.setBackgroundResource(R.color.white);
			}

			final HashMap<String, Object> map = (HashMap<String, Object>) list.get(position);
			// 设置帖子发布人的头像
			ImageView communityheadimg = (ImageView) view
					.findViewById(R.id.communityheadimg);
			// Rows without uhead start no download.
			if (map.get("uhead") != null) {
				imageSDDownloader.downloadAsync(
						"http://timg.example/user/bbshead/small/"
								+ map.get("uhead"), communityheadimg);
			}

			// 看他的资料（TA的）
			communityheadimg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mthis, TAInfoActivity.class);
					intent.putExtra("fuid", map.get("fkUser").toString());
					startActivity(intent);
				}
			});
			return view;
		}
	}

}
