/*
 * Shows a street-snapshot feed as a pull-to-refresh list in which each row holds up to four
 * thumbnails. The inherited fields (url, json, rs, list, adapter) are set up in onCreate.
 * OnGetJson parses each response into four-slot row maps and appends them to list. ListAdapter
 * passes every row to the static SetView, which binds the thumbnails and their tap handlers. Both
 * send buttons start with a login-then-publish action, and they are rebound to an activity chooser
 * when the response lists snapshot activities; publishing starts with request code 100, and a
 * result code of 100 reloads the feed.
 */
package com.taldario.ddlife.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.taldario.ddlife.user.UserManager;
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
 * 街拍秀
 *
 */
public class BbsStreetActivity extends BbsActivity
{
	/**
	 * Thumbnail loader rooted at a cache folder; SetView receives it as a parameter rather than
	 * reading this field.
	 */
	ImageDownloader imageSDownloader;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.bbsstreet);
		listView = (PullToRefreshListView) findViewById(R.id.list1);
		// The query fixes the current city id and a page size of 24, so a full page packs into six
		// rows of four.
		url = UrlUtil.getServiceUrl(mthis, R.string.get_snapshot_list) + "?g_mapid=" + DdUtil.getCurrentCityId(mthis) + "&pagesize=24";
		imageSDownloader = DdUtil.getImageDownloader(mthis, "/taldario/cache/userhead/images/");
		// listView, url and imageSDownloader are assigned before super.onCreate, so the base
		// onCreate sees these values if it uses them.
		super.onCreate(savedInstanceState);
		setSelTab("街拍");
		// Default handler for both send buttons: login is required first, then the publish screen
		// opens in quick-picture mode with request code 100. OnGetJson may later replace this
		// handler with the activity chooser.
		View.OnClickListener ol = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				DdUtil.userLogin(mthis, new ILoginCallBack()
				{
					@Override
					public void OnLogin()
					{
						Intent i = new Intent(mthis, PublishWordActivity.class);
						i.putExtra("name", currentName);
						i.putExtra("quickpic", true);
						startActivityForResult(i, 100);
					}
				});
			}
		};
		findViewById(R.id.btnSend).setOnClickListener(ol);
		findViewById(R.id.btnSendin).setOnClickListener(ol);
		// The from/to mapping passed here does not fill the rows, because ListAdapter overrides
		// getView and binds everything through SetView.
		adapter = new ListAdapter(this, list, R.layout.bbsstreet_item, new String[]
		{ "name1", "name2", "name3", "name4" }, new int[]
		{ R.id.name1, R.id.name2, R.id.name3, R.id.name4 });
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent data)
	{
		// Tests the result code, not the request code: only a screen that finishes with result 100
		// triggers reloadandInti.
		if (responseCode == 100)
		{
			reloadandInti();
		}
	}

	/**
	 * Chooser labels: one title per activity followed by the publish entry, so every index except
	 * the last maps straight to the same index in activity_list.
	 */
	private String[] txts;

	@Override
	public void OnGetJson()
	{
		// If parsing yields null, no rows are added and only the base handler runs.
		rs = DdUtil.fromJson(json, new TypeReference<CommonBeanResult<Map>>()
		{
		});
		if (rs != null)
		{
			if (rs.getInfoMap().get("snapshot_activity") != null)
			{
				@SuppressWarnings("unchecked")
				final ArrayList<HashMap<String, String>> activity_list = (ArrayList<HashMap<String, String>>) rs.getInfoMap().get("snapshot_activity");
				// With activities present, e.g. titles A and B, txts becomes [A, B, 发布街拍] and both
				// buttons show that list. With none, the login-then-publish handler set in
				// onCreate stays in place.
				if (activity_list.size() > 0)
				{
					txts = new String[activity_list.size() + 1];
					int i = 0;
					while (i < activity_list.size())
					{
						txts[i] = activity_list.get(i).get("activityTitle");
						i++;
					}
					txts[i] = "发布街拍";
					View.OnClickListener ol = new View.OnClickListener()
					{// 点击时弹出活动与发布街拍的选择列表
						@Override
						public void onClick(View v)
						{
							new AlertDialog.Builder(mthis).setTitle("请选择操作").setItems(txts, new DialogInterface.OnClickListener()
							{

								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									// The publish entry is recognised by its label text rather
									// than by its index.
									if ("发布街拍".equals(txts[which]))
									{
										DdUtil.userLogin(mthis, new ILoginCallBack()
										{
											@Override
											public void OnLogin()
											{
												Intent i = new Intent(mthis, PublishWordActivity.class);
												i.putExtra("name", currentName);
												i.putExtra("quickpic", true);
												startActivityForResult(i, 100);
											}
										});
									} else
									{
										Intent it = new Intent(mthis, WebViewActivty.class);
										// Without an activity_link, the web screen starts with no
										// url extra.
										if (activity_list.get(which).get("activity_link") != null)
										{
											it.putExtra("url", activity_list.get(which).get("activity_link").toString());
										}
										startActivityForResult(it, 1);
									}
								}
							}).create().show();
						}
					};
					findViewById(R.id.btnSend).setOnClickListener(ol);
					findViewById(R.id.btnSendin).setOnClickListener(ol);
				}

			}
			// Packs results four per row under keys suffixed 1 to 4. For 10 results, i runs 0, 4,
			// 8: the rows hold items 0-3, 4-7 and 8-9, and the last row has no img3 or img4, so
			// SetView hides those slots.
			ArrayList<Map> rslist = (ArrayList<Map>) rs.getResultList();
			for (int i = 0; i < rslist.size(); i = i + 4)
			{
				Map<String, Object> map = null;
				if (rslist.size() > i)
				{
					map = new HashMap<String, Object>();
					// The name and sex keys are always stored as empty strings, so SetView enters
					// its sex branch but shows no gender icon.
					map.put("name1", "");
					map.put("img1", rslist.get(i).get("imgsmall"));
					map.put("userid1", rslist.get(i).get("userid"));
					map.put("sex1", "");
					map.put("imglarge1", rslist.get(i).get("imglarge"));
					map.put("content1", rslist.get(i).get("content"));
					map.put("username1", rslist.get(i).get("username"));
					map.put("userid1", rslist.get(i).get("userid"));
				}
				if (rslist.size() > i + 1)
				{
					map.put("name2", "");
					map.put("img2", rslist.get(i + 1).get("imgsmall"));
					map.put("userid2", rslist.get(i + 1).get("userid"));
					map.put("sex2", "");
					map.put("imglarge2", rslist.get(i + 1).get("imglarge"));
					map.put("content2", rslist.get(i + 1).get("content"));
					map.put("username2", rslist.get(i + 1).get("username"));
					map.put("userid2", rslist.get(i + 1).get("userid"));
				}
				if (rslist.size() > i + 2)
				{
					map.put("name3", "");
					map.put("img3", rslist.get(i + 2).get("imgsmall"));
					map.put("userid3", rslist.get(i + 2).get("userid"));
					map.put("sex3", "");
					map.put("imglarge3", rslist.get(i + 2).get("imglarge"));
					map.put("content3", rslist.get(i + 2).get("content"));
					map.put("username3", rslist.get(i + 2).get("username"));
					map.put("userid3", rslist.get(i + 2).get("userid"));
				}

				if (rslist.size() > i + 3)
				{
					map.put("name4", "");
					map.put("img4", rslist.get(i + 3).get("imgsmall"));
					map.put("userid4", rslist.get(i + 3).get("userid"));
					map.put("sex4", "");
					map.put("imglarge4", rslist.get(i + 3).get("imglarge"));
					map.put("content4", rslist.get(i + 3).get("content"));
					map.put("username4", rslist.get(i + 3).get("username"));
					map.put("userid4", rslist.get(i + 3).get("userid"));
				}

				if (map != null) list.add(map);
			}
		}
		// Runs on every response, including when rs is null.
		super.OnGetJson();
	}

	/**
	 * Row adapter over the activity's list: each getView call inflates a new bbsstreet_item and
	 * leaves all binding to SetView.
	 */
	public class ListAdapter extends SimpleAdapter
	{
		private LayoutInflater mInflater;
		Context context;

		public ListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to)
		{
			super(context, data, resource, from, to);
			mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = mInflater.inflate(R.layout.bbsstreet_item, null);

			SetView(mthis, view, list, imageSDownloader, position);

			return view;
		}
	}

	/**
	 * Binds one row. For each slot k from 1 to 4, a non-null imgk shows the name and image, starts
	 * an async thumbnail download and makes the slot open DrawSaveActivity; a null imgk hides
	 * them. Tap handlers read list.get(position) at click time, not at bind time.
	 */
	public static void SetView(final Activity mthis, View view, final List<Map<String, Object>> list, ImageDownloader imageSDownloader, final int position)
	{
		ImageView img1 = (ImageView) view.findViewById(R.id.img1);
		ImageView img2 = (ImageView) view.findViewById(R.id.img2);
		ImageView img3 = (ImageView) view.findViewById(R.id.img3);
		ImageView img4 = (ImageView) view.findViewById(R.id.img4);
		final ImageView sex1 = (ImageView) view.findViewById(R.id.sex1);
		final ImageView sex2 = (ImageView) view.findViewById(R.id.sex2);
		final ImageView sex3 = (ImageView) view.findViewById(R.id.sex3);
		final ImageView sex4 = (ImageView) view.findViewById(R.id.sex4);
		Object imgpath1 = list.get(position).get("img1");
		Object imgpath2 = list.get(position).get("img2");
		Object imgpath3 = list.get(position).get("img3");
		Object imgpath4 = list.get(position).get("img4");

		RelativeLayout rl1 = (RelativeLayout) view.findViewById(R.id.rl1);
		RelativeLayout rl2 = (RelativeLayout) view.findViewById(R.id.rl2);
		RelativeLayout rl3 = (RelativeLayout) view.findViewById(R.id.rl3);
		RelativeLayout rl4 = (RelativeLayout) view.findViewById(R.id.rl4);

		final TextView name1 = (TextView) view.findViewById(R.id.name1);
		final TextView name2 = (TextView) view.findViewById(R.id.name2);
		final TextView name3 = (TextView) view.findViewById(R.id.name3);
		final TextView name4 = (TextView) view.findViewById(R.id.name4);
		mthis.getResources();
		// Entered whenever sex1 is present, and the empty string that OnGetJson stores counts as
		// present.
		if (list.get(position).get("sex1") != null)
		{
			try
			{
				// A name view with text gets a black background at alpha 150 out of 255. An empty
				// name1 is hidden, while empty name2 to name4 are left unchanged. Exceptions here
				// are only logged, so binding continues.
				if (name1 != null && name1.length() > 0)
				{
					name1.setBackgroundColor(mthis.getResources().getColor(R.color.black));
					name1.getBackground().setAlpha(150);
				} else
				{
					name1.setVisibility(View.GONE);
				}
				if (name2 != null && name2.length() > 0)
				{
					name2.setBackgroundColor(mthis.getResources().getColor(R.color.black));
					name2.getBackground().setAlpha(150);
				}
				if (name3 != null && name3.length() > 0)
				{
					name3.setBackgroundColor(mthis.getResources().getColor(R.color.black));
					name3.getBackground().setAlpha(150);
				}
				if (name4 != null && name4.length() > 0)
				{
					name4.setBackgroundColor(mthis.getResources().getColor(R.color.black));
					name4.getBackground().setAlpha(150);
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}

			// "0" shows the man icon, "1" shows the woman icon, and any other value hides the
			// icon; the same rule repeats for slots 2 to 4.
			if ("0".equals(list.get(position).get("sex1")))
			{
				sex1.setBackgroundResource(R.drawable.man_ico);
				sex1.setVisibility(View.VISIBLE);
			} else if ("1".equals(list.get(position).get("sex1")))
			{
				sex1.setBackgroundResource(R.drawable.woman);
				sex1.setVisibility(View.VISIBLE);
			} else
			{
				sex1.setVisibility(View.GONE);
			}
			if ("0".equals(list.get(position).get("sex2")))
			{
				sex2.setBackgroundResource(R.drawable.man_ico);
				sex2.setVisibility(View.VISIBLE);
			} else if ("1".equals(list.get(position).get("sex2")))
			{
				sex2.setBackgroundResource(R.drawable.woman);
				sex2.setVisibility(View.VISIBLE);
			} else
			{
				sex2.setVisibility(View.GONE);
			}
			if ("0".equals(list.get(position).get("sex3")))
			{
				sex3.setBackgroundResource(R.drawable.man_ico);
				sex3.setVisibility(View.VISIBLE);
			} else if ("1".equals(list.get(position).get("sex3")))
			{
				sex3.setBackgroundResource(R.drawable.woman);
				sex3.setVisibility(View.VISIBLE);
			} else
			{
				sex3.setVisibility(View.GONE);
			}
			if ("0".equals(list.get(position).get("sex4")))
			{
				sex4.setBackgroundResource(R.drawable.man_ico);
				sex4.setVisibility(View.VISIBLE);
			} else if ("1".equals(list.get(position).get("sex4")))
			{
				sex4.setBackgroundResource(R.drawable.woman);
				sex4.setVisibility(View.VISIBLE);
			} else
			{
				sex4.setVisibility(View.GONE);
			}
		}
		if (imgpath1 != null)
		{
			name1.setVisibility(View.VISIBLE);
			img1.setVisibility(View.VISIBLE);
			// A path containing http anywhere is used as-is. Otherwise it is appended to a fixed
			// small-image base, e.g. a.jpg becomes that base followed by a.jpg.
			imageSDownloader.downloadAsync(imgpath1.toString().indexOf("http") >= 0 ? imgpath1.toString() : "http://img.cdn.example/user/bbshead/small/" + imgpath1, img1);
			rl1.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					Map<String, Object> itemmap = list.get(position);
					Intent intent = new Intent(mthis, DrawSaveActivity.class);
					// Passes the large image. The caption is added only when the content, after
					// DdUtil.getNoNullString, is non-empty, and it reads as the username, then 说:,
					// then the content.
					intent.putExtra("signupimag", itemmap.get("imglarge1").toString());
					if (!"".equals(DdUtil.getNoNullString(itemmap.get("content1"))))
					{
						intent.putExtra("cont", itemmap.get("username1").toString() + "说:" + itemmap.get("content1").toString());
					}
					mthis.startActivity(intent);
				}
			});
		} else
		{
			name1.setVisibility(View.GONE);
			img1.setVisibility(View.GONE);
		}
		if (imgpath2 != null)
		{
			name2.setVisibility(View.VISIBLE);
			img2.setVisibility(View.VISIBLE);
			// Same rule as slot 1: full URLs are kept, bare names get the small-image base.
			imageSDownloader.downloadAsync(imgpath2.toString().indexOf("http") >= 0 ? imgpath2.toString() : "http://img.cdn.example/user/bbshead/small/" + imgpath2, img2);
			rl2.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					Map<String, Object> itemmap = list.get(position);
					Intent intent = new Intent(mthis, DrawSaveActivity.class);
					intent.putExtra("signupimag", itemmap.get("imglarge2").toString());
					if (!"".equals(DdUtil.getNoNullString(itemmap.get("content2"))))
					{
						intent.putExtra("cont", itemmap.get("username2").toString() + "说:" + itemmap.get("content2").toString());
					}
					mthis.startActivity(intent);
				}
			});
		} else
		{
			name2.setVisibility(View.GONE);
			img2.setVisibility(View.GONE);
		}
		if (imgpath3 != null)
		{
			name3.setVisibility(View.VISIBLE);
			img3.setVisibility(View.VISIBLE);
			imageSDownloader.downloadAsync(imgpath3.toString().indexOf("http") >= 0 ? imgpath3.toString() : "http://img.cdn.example/user/bbshead/small/" + imgpath3, img3);
			rl3.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					Map<String, Object> itemmap = list.get(position);
					Intent intent = new Intent(mthis, DrawSaveActivity.class);
					intent.putExtra("signupimag", itemmap.get("imglarge3").toString());
					if (!"".equals(DdUtil.getNoNullString(itemmap.get("content3"))))
					{
						intent.putExtra("cont", itemmap.get("username3").toString() + "说:" + itemmap.get("content3").toString());
					}
					mthis.startActivity(intent);
				}
			});
		} else
		{
			name3.setVisibility(View.GONE);
			img3.setVisibility(View.GONE);
		}
		if (imgpath4 != null)
		{
			name4.setVisibility(View.VISIBLE);
			img4.setVisibility(View.VISIBLE);
			imageSDownloader.downloadAsync(imgpath4.toString().indexOf("http") >= 0 ? imgpath4.toString() : "http://img.cdn.example/user/bbshead/small/" + imgpath4, img4);
			rl4.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					Map<String, Object> itemmap = list.get(position);
					Intent intent = new Intent(mthis, DrawSaveActivity.class);
					intent.putExtra("signupimag", itemmap.get("imglarge4").toString());
					if (!"".equals(DdUtil.getNoNullString(itemmap.get("content4"))))
					{
						intent.putExtra("cont", itemmap.get("username4").toString() + "说:" + itemmap.get("content4").toString());
					}
					mthis.startActivity(intent);
				}
			});
		} else
		{
			name4.setVisibility(View.GONE);
			img4.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns "-1" when no user is signed in, otherwise the userid field as text.
	 */
	public static String getUserId(Activity mthis)
	{
		UserManager userManager = UserManager.getInstance(mthis);
		Map user = userManager.getCurrentUser();
		return user == null ? "-1" : user.get("userid").toString();
	}

	/**
	 * Falls back to a fixed default display name when no user is signed in.
	 */
	public static String getUserName(Activity mthis)
	{
		UserManager userManager = UserManager.getInstance(mthis);
		Map user = userManager.getCurrentUser();
		return user == null ? "丁丁网友" : user.get("username").toString();
	}

	/**
	 * Unlike getUserId and getUserName, this has no fallback: a signed-in user is a precondition
	 * here and in getBbshead.
	 */
	public static String getNickname(Activity mthis)
	{
		UserManager userManager = UserManager.getInstance(mthis);
		return userManager.getCurrentUser().get("nickname").toString();
	}

	public static String getBbshead(Activity mthis)
	{
		UserManager userManager = UserManager.getInstance(mthis);
		return userManager.getCurrentUser().get("bbshead").toString();
	}
}
