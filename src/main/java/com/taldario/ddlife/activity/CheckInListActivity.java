/*
 * Shows a paged list of check-in posts in one of two modes: a nearby feed, used when the isindex
 * extra is present, or the posts of one place, loaded from a url extra. From a row the user can
 * open a post, a profile, another place or an image, or play an audio note. onCreate picks the
 * mode and builds the request URL, either directly or through doGetJson once the location callback
 * fires. Each response arrives in OnGetJson, which appends rows to the shared list and, in place
 * mode, fills the activity banner and the landlord bar. ListAdapter inflates and binds one row per
 * item, and MyThread toggles a single MediaPlayer shared by all rows, under the same activity lock
 * that onDestroy takes.
 */
package com.taldario.ddlife.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.service.DDService;
import com.taldario.ddlife.util.ILoginCallBack;
import com.taldario.ddlife.util.IdownloadAsyncCallBack;
import com.taldario.ddlife.util.TimeAlgo;
import com.taldario.framework.activity.PullToRefreshListView;
import com.taldario.framework.image.ImageDownloader;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.PageingListViewActivity;
import com.taldario.framework.util.UrlUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.codehaus.jackson.type.TypeReference;

public class CheckInListActivity extends PageingListViewActivity {
	private TextView txt_checkin;
	/**
	 * Forwarded to SignUpActivity; it starts from the actid extra (0 when absent) and is
	 * overwritten by activity_id when a signup_activity entry carries one.
	 */
	private int actid;
	private String activity;
	/**
	 * Also forwarded to SignUpActivity; it is replaced by the activity's explain text when the
	 * response has one.
	 */
	private String msg;
	ProgressDialog mProgressDialog;
	SharedPreferences preferences;
	/**
	 * Non-null only when the isindex extra was sent; every mode test in this class checks it, and
	 * null means the single-place list.
	 */
	String isindex;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The cache period is set to 0 first, before the superclass onCreate runs further down.
		setCache_period(0);
		this.savedInstanceState = savedInstanceState;
		// Shown when an audio button is tapped, and dismissed from MyThread once playback starts,
		// stops or fails.
		mProgressDialog = new ProgressDialog(mthis);
		mProgressDialog.setMessage("加载留言中.....");
		preferences = getSharedPreferences("taldario_life", MODE_PRIVATE);
		setContentView(R.layout.checkinlist);
		txt_location = (TextView) findViewById(R.id.txt_location);
		needLoactioninit();
		needRe=true;
		needShowLocalAddr(mthis);
		Intent it = getIntent();
		isindex = it.getStringExtra("isindex");// 签到搜索结果首页标记
		actid = it.getIntExtra("actid", 0);
		activity = it.getStringExtra("activity");
		msg = it.getStringExtra("msg");
		txt_checkin = (TextView) findViewById(R.id.txt_checkin);
		// Nearby mode: setNeedurl(false) here and setNeedurl(true) in doGetJson bracket the wait
		// for the location callback, which is what builds the URL.
		if (isindex != null) { // 签到搜索结果首页
			setNeedurl(false);
			findViewById(R.id.common_top_rl2).setVisibility(View.VISIBLE);
			DdUtil.setTitle(mthis, "签到", null);
			findViewById(R.id.tab2).setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Request code -1 makes this behave like a plain start, and finish then
					// removes this screen, so the tab replaces it instead of stacking on top.
					Intent it = new Intent(mthis, CheckInPoiListActivity.class);
					startActivityForResult(it, -1);
					finish();
				}
			});
			DDService.setLocalAddr(mthis, txt_location, new DDService.addrinterface() {
				
				@Override
				public void OnCallback() {
					doGetJson();
					
				}
			});
			findViewById(R.id.tab1).setVisibility(View.VISIBLE);
			findViewById(R.id.tab2).setVisibility(View.VISIBLE);
			txt_checkin.setVisibility(View.GONE);
			findViewById(R.id.txt_location).setVisibility(View.VISIBLE);
			findViewById(R.id.rl_domain).setVisibility(View.GONE);
		} else {
			// Place mode: the url extra is used as given with only the customer id appended, so a
			// url ending in ?pid=7 becomes ?pid=7&customerid= followed by the user id.
			setNeedshowno(false);
			this.url = getIntent().getStringExtra("url");
			this.url += "&customerid=" + DdUtil.getUserId(mthis);
			pid = it.getStringExtra("pid");
			// Without a pname extra the title falls back to a fixed default label; this happens
			// when the tapped row had no place name (see the tag split in bindViewAndHolder).
			pname = it.getStringExtra("pname") == null ? "城市指南"
					: it.getStringExtra("pname");// poi搜索结果首页
			DdUtil.setTitle(mthis, pname, null);
			findViewById(R.id.tab1).setVisibility(View.GONE);
			findViewById(R.id.tab2).setVisibility(View.GONE);
			findViewById(R.id.txt_location).setVisibility(View.GONE);
			hidefun=it.getIntExtra("hidefun", 0);
			hidedizhu=it.getIntExtra("hidedizhu", 0);
			// hidefun 1 hides the check-in button and selects class mode 2 instead of 1; any other
			// value, including the default 0, shows the button.
			if(hidefun==1){
				txt_checkin.setVisibility(View.GONE);
				setClassNameReal(2);
			}else{
				txt_checkin.setVisibility(View.VISIBLE);
				setClassNameReal(1);
			}
			// hidedizhu 1 hides rl_domain here, and OnGetJson checks the same value before showing
			// it again.
			if(hidedizhu==1){
				findViewById(R.id.rl_domain).setVisibility(View.GONE);
			}
			txt_checkin.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					// The sign-up screen opens only after DdUtil.userLogin reports a login;
					// onActivityResult ignores request code 10 and reacts only to result code 100.
					DdUtil.userLogin(mthis, new ILoginCallBack() {

						@Override
						public void OnLogin() {
							Intent it = new Intent(mthis, SignUpActivity.class);
							it.putExtra("type", "this");
							it.putExtra("pid", pid);
							it.putExtra("poiname", pname);
							it.putExtra("actid", actid);
							it.putExtra("activity", activity);
							it.putExtra("msg", msg);
							startActivityForResult(it, 10);
						}
					});

				}
			});
		}
		listView = (PullToRefreshListView) findViewById(R.id.singup_list);
		// Row images, avatars and the landlord head all go through this one downloader and its own
		// cache folder.
		imageSDownloader = DdUtil.getImageDownloader(mthis, "/taldario/cache/ddsignupnearsignuplist/images/");
		super.onCreate(savedInstanceState);
		// The layout id, the empty from array and the id array are accepted but not used, because
		// ListAdapter inflates and binds its views itself.
		adapter = new ListAdapter(this, list, R.layout.checkin_list_item,
				new String[] {}, new int[] { R.id.poi_address,
						R.id.sign_user_name, R.id.poi_content });

		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				try {
					Intent intent = new Intent(mthis, SignDetailActivity.class);
					// position - 1 skips the list view's first row, so tapping row 1 reads list
					// index 0.
					HashMap hashMap = (HashMap) list.get(position - 1);
					String signupid = (String) hashMap.get("signupid");
					String signuptype = (String) hashMap.get("signuptype");

					String signupcontent = (String) hashMap
							.get("signupcontent");

					String audio_file = (String) hashMap.get("audio_file");
					String graffiti_file = (String) hashMap.get("graffiti_file");
					String usersex = (String) hashMap.get("usersex");
					// The post's signupdate timestamp is sent as the audio_time extra in string
					// form; if it is missing, toString throws and the catch turns the tap into a
					// no-op.
					Long audio_time = (Long) hashMap.get("signupdate");
					String pid = (String) hashMap.get("pid");
					String poiname = (String) hashMap.get("poiname");
					intent.putExtra("signId", signupid);
					intent.putExtra("pid", pid);
					intent.putExtra("poiname", poiname);
					intent.putExtra("signupcontent", signupcontent);
					intent.putExtra("signuptype", signuptype);
					intent.putExtra("audio_file", audio_file);
					intent.putExtra("graffiti_file", graffiti_file);
					intent.putExtra("usersex", usersex);
					intent.putExtra("audio_time", audio_time.toString());
					CheckInListActivity.this.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode,
			Intent data) {
		// Only place mode reloads: when a launched screen returns result code 100, reloadandInti
		// rebuilds the list.
		if (isindex == null) {
			if(responseCode==100){
				reloadandInti();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Taking the activity lock, as MyThread does, keeps a play toggle from starting or
		// stopping the player while it is released here.
		synchronized (this) {
			if (isplaying && player != null) {
				isplaying = false;
				player.stop();
				player.release();
			}
		}
		super.onDestroy();
	}

	private void doGetJson() {
		try {
			setNeedurl(true);
			// A url extra, when present, takes the place of the nearby URL; otherwise one is built
			// from the city id and coordinates.
			this.url = getIntent().getStringExtra("url");
			String urls[] = DdUtil.getXy(mthis);
			if (null == this.url || this.url.equals("")) {
				this.url = UrlUtil.getServiceUrl(mthis,
						R.string.near_signup_url);
				// urls[1] fills y and urls[0] fills x, with y written before x in the query.
				this.url += "?g_mapid="
						+ DdUtil.getLocationCityId(mthis)
						+ "&y="
						+ urls[1] + "&x=" + urls[0];
			}
			// customerid is joined with &, so in both cases the base URL already has to hold a
			// query string.
			this.url += "&customerid=" + DdUtil.getUserId(mthis);
			getJson(url, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	String pid;
	String pname;
	private String share_msg;
	private String activityTitle;
	private String activity_link;
	private boolean iaAct = false;
	private String TAG="CheckInListActivity";
	/**
	 * Returns a new ARGB_8888 bitmap the same size as the input, with corners rounded at a
	 * 12-pixel radius. A rounded rectangle is painted first as a mask, then the source is drawn
	 * with SRC_IN, so only pixels inside the mask survive. The mask colour only needs to be
	 * opaque, because SRC_IN keeps the source colour and uses just the mask's alpha; the input
	 * bitmap is left unchanged.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(),
				bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = 12;

		paint.setAntiAlias(true);
		// Clearing to fully transparent first is what leaves the corners empty after the SRC_IN
		// draw.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;

	}

	Bundle savedInstanceState;

	@Override
	public void OnGetJson() {
		try{
			Log.w(TAG,"签到查询url:"+url);
			Log.w(TAG,"签到查询json:"+json);
		}catch(Exception e){}
		// A null result skips all list and header work, but super.OnGetJson still runs at the end.
		rs = DdUtil.fromJson(json,
				new TypeReference<CommonBeanResult<Map>>() {
				});
		if (null != rs) {
			// Each result row is appended to the shared list, so successive pages build up in
			// order.
			for (Object o : rs.getResultList()) {
				HashMap hashMap = (HashMap) o;
				String poiname = (String) hashMap.get("poiname");
				Long signupdate = (Long) hashMap.get("signupdate");
				String username = (String) hashMap.get("username");
				Integer mapid = (Integer) hashMap.get("mapid");
				String pid = (String) hashMap.get("pid");
				String signupcontent = (String) hashMap.get("signupcontent");
				String signuptype = (String) hashMap.get("signuptype");
				String uhead = (String) hashMap.get("uhead");
				String signupid = (String) hashMap.get("signupid");
				list.add((HashMap) o);
			}
			// The activity banner and the landlord bar exist only in place mode.
			if (null == isindex) {// 非首页判断版主
				if (null != rs.getInfoMap().get("signup_activity")) {

					ArrayList<HashMap> signup_activitys = (ArrayList<HashMap>) rs
							.getInfoMap().get("signup_activity");
					// Only the first signup_activity entry is read; an empty array leaves iaAct
					// and the banner unchanged.
					if (signup_activitys.size() > 0) {
						iaAct = true;
						HashMap signup_activity = signup_activitys.get(0);
						activityTitle = signup_activity.get("activityTitle")
								.toString();
						activity_link = signup_activity.get("activity_link")
								.toString();
						msg = signup_activity.get("explain")
								.toString();
						share_msg = signup_activity.get("share_msg")
								.toString();
						// activity_id is optional; when it is absent, actid keeps the value from
						// the intent extra.
						if (null != signup_activity.get("activity_id")) {
							actid = Integer.parseInt(signup_activity.get("activity_id")
									.toString());
						}
						findViewById(R.id.img_act).setVisibility(View.VISIBLE);
					}
				}
				// iaAct is never reset, so once one page carries an activity, every later page
				// attaches this click listener again.
				if (iaAct) {
					ImageView img_act = (ImageView) findViewById(R.id.img_act);
					img_act.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							new AlertDialog.Builder(mthis)
							.setTitle(activityTitle)
							.setMessage(share_msg)
							.setNegativeButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.cancel();
										}
									}).show();
						}
					});
				}
				// Unless hidefun is 1 or hidedizhu hid it in onCreate, the landlord bar is shown
				// here.
				if (hidefun==1) {
					txt_checkin.setVisibility(View.GONE);
				} else if (hidedizhu != 1) {
					findViewById(R.id.rl_domain).setVisibility(View.VISIBLE);
				}
				// 地主处理
				ImageView img_head = (ImageView) findViewById(R.id.img_head);
				ImageView img_crown = (ImageView) findViewById(R.id.img_crown);
				TextView txt_crown = (TextView) findViewById(R.id.txt_crown);
				TextView txt_dec = (TextView) findViewById(R.id.txt_dec);
				// The landlord object is optional in infoMap; when it is absent, the placeholder
				// branch below runs.
				final HashMap landlord = (HashMap) rs.getInfoMap().get(
						"landlord");
				if (landlord != null) {
					findViewById(R.id.img_head).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent it =new Intent(mthis,TAInfoActivity.class);
							it.putExtra("fuid", landlord.get("landlordUserId").toString());
							mthis.startActivity(it);
						}
					});
					// landlordHead is a file name appended to a fixed avatar base path.
					imageSDownloader.downloadAsync(
							"http://timg.cdn.example/user/bbshead/small/"
									+ landlord.get("landlordHead"),
							img_head);
					txt_crown.setText(landlord.get("landlordName").toString());
					// The landlord's sign-up count sits between two fixed pieces of text.
					txt_dec.setText("是这里的地主,共签到"
							+ landlord.get("landlordSignUpNums").toString()
							+ "次");
				} else {
					// With no landlord, the crown icon is hidden and a crown drawable stands in
					// for the head image.
					img_crown.setVisibility(View.GONE);
					img_head.setBackgroundResource(R.drawable.crown_1);
					txt_crown.setText("签到3次就可当地主!");
					txt_dec.setText("本地还没有地主呢");
					DdUtil.getLocationCityId(mthis);
				}
			}

		}
		// This runs for every response, including one that failed to parse.
		super.OnGetJson();
	}

	/**
	 * Holds the views of one inflated row; getView creates a new holder on each call and stores it
	 * as the row's tag.
	 */
	private class ViewHolder {
		ImageView user_head;
		TextView username;
		TextView poiname;
		TextView poi_time;
		ImageButton iv2;
		TextView replaynum;
		ImageView iv1;
		TextView signupcontent;
		TextView audio_time;
	}

	/**
	 * Adapter over the activity's list. Each getView inflates a fresh row and binds it from a copy
	 * of the item, and getCount reads list, not the data field.
	 */
	private class ListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		List<? extends Map<String, ?>> data;
		Context context;
		Set initialedView = new HashSet();

		public ListAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {

			this.context = context;
			this.data = data;
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * Binds one row from the item's fields. The media views start hidden and are turned on by
		 * signuptype: empty means text only, 0 shows signupimage, 2 shows graffiti_file, 1 shows
		 * the audio button and its length, and any other number adds nothing. The avatar, username
		 * and place name each get their own click handler.
		 */
		public void bindViewAndHolder(final View convertView, final ViewHolder holder,
				final WeakHashMap hashMap) {
			holder.iv2.setFocusable(false);
			holder.iv1.setVisibility(View.GONE);
			holder.iv2.setVisibility(View.GONE);
			holder.audio_time.setVisibility(View.GONE);
			if (null != hashMap.get("userid")) {
				holder.user_head.setTag((String) hashMap.get("userid"));
				holder.user_head.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent(mthis, TAInfoActivity.class);

						intent.putExtra("fuid", hashMap.get("userid")
								.toString());

						CheckInListActivity.this.startActivity(intent);
					}
				});
			}
			String uhead = (String) hashMap.get("uhead");

			String audio_time = (String) hashMap.get("audio_time");

			String signuptypea = (String) hashMap.get("signuptype");

			String signupcommentnums = (String) hashMap.get("signupcommentnums");
			try {
				// A count of "0" hides the badge; any other value, such as "3", is shown as it is.
				if ("0".equals(signupcommentnums)) {
					holder.replaynum.setVisibility(View.GONE);
				} else {
					holder.replaynum.setText(signupcommentnums);
				}
			} catch (Exception ex) {
				holder.replaynum.setVisibility(View.GONE);
				ex.printStackTrace();
			}
			// In place mode, rows from the current place hide the place name, since tapping it
			// would only open the same list.
			if (( pid != null) && pid.equals(hashMap.get("pid").toString())) {
				holder.poiname.setVisibility(View.GONE);
			} else {
				holder.poiname
						.setText(hashMap.get("poiname") != null ? "@"
								+ (String) hashMap.get("poiname") : "");
				// The tag packs pid and name as "pid,name". split drops a trailing empty piece, so
				// a row with pid 42 and no name gives ["42"]; the new screen then gets a null
				// pname and shows its default title.
				holder.poiname.setTag(hashMap.get("pid").toString() + ","
						+ (hashMap.get("poiname") != null ? hashMap.get("poiname").toString() : ""));
				holder.poiname.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String pp[] = v.getTag().toString().split(",");
						Intent intent = new Intent(mthis,
								CheckInListActivity.class);
						// The tapped place opens in a new instance of this activity in place mode,
						// with its url built from the common place list endpoint plus ?pid.
						intent.putExtra("url", UrlUtil.getServiceUrl(
								mthis, R.string.get_commom_poi_signup_list)
								+ "?pid=" + pp[0]);

						intent.putExtra("pid", pp[0]);
						intent.putExtra("pname", pp.length > 1 ? pp[1] : null);
						CheckInListActivity.this.startActivity(intent);
					}
				});
			}
			holder.username.setText((String) hashMap.get("username"));
			holder.username.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mthis, TAInfoActivity.class);
					if (null != hashMap.get("userid")) {
						intent.putExtra("fuid", hashMap.get("userid")
								.toString());
						CheckInListActivity.this.startActivity(intent);
					}
				}
			});
			holder.signupcontent
					.setText((String) hashMap.get("signupcontent"));

			String signupimage = (String) hashMap.get("signupimage");
			String graffiti_file = (String) hashMap.get("graffiti_file");

			final String audio_file = (String) hashMap.get("audio_file");
			// The age text comes from TimeAlgo.getCompareTime measured against now; a null result
			// leaves the time view's layout text in place.
			if (null != hashMap.get("signupdate")) {
				String timer = TimeAlgo.getCompareTime(new Date(),
						new Date((Long) hashMap.get("signupdate")));
				if (null != timer) {
					holder.poi_time.setText(timer);
				}
			}
			if (null == signuptypea || signuptypea.equals("")) {

			} else if (Integer.parseInt(signuptypea) == 0
					|| Integer.parseInt(signuptypea) == 2) {

				// Visibility here checks only for null, while the loading test below also rejects
				// empty strings and the text "null".
				if (signupimage != null || graffiti_file != null) {
					holder.iv1.setVisibility(View.VISIBLE);
				} else {
					holder.iv1.setVisibility(View.GONE);
				}

				if ((null != signupimage && signupimage.length() > 0
						&& !"null".equals(signupimage))
						|| (null != graffiti_file
								&& graffiti_file.length() > 0 && !"null"
								.equals(graffiti_file))) {

					holder.iv2.setVisibility(View.GONE);

					// The tag holds a non-empty signupimage when there is one and falls back to
					// graffiti_file; DrawSaveActivity receives whichever is chosen.
					holder.iv1
							.setTag((null != signupimage && !signupimage
									.equals("")) ? signupimage : graffiti_file);
					// Type 0 loads signupimage; the other type that reaches this point, 2, loads
					// graffiti_file.
					if (Integer.parseInt(signuptypea) == 0) {
						// A value starting with "http:" or "https:" is used as the full URL. Anything else is
						// treated as a file name under the small-image path.
						if (signupimage.indexOf("http:") == 0 || signupimage.indexOf("https:") == 0) {
							imageSDownloader.downloadAsync(signupimage,
									holder.iv1, new IdownloadAsyncCallBack() {

										@Override
										public void getCallBackImage(
												Bitmap bitmap, ImageView imgV) {

										}
									});
						} else {
							imageSDownloader.downloadAsync(
									"http://img3.cdn.example/mobile/signup/small/"
											+ signupimage, holder.iv1,
									new IdownloadAsyncCallBack() {

										@Override
										public void getCallBackImage(
												Bitmap bitmap, ImageView imgV) {

										}
									});
						}
					} else {
						if (graffiti_file.indexOf("http:") == 0 || graffiti_file.indexOf("https:") == 0) {
							imageSDownloader.downloadAsync(graffiti_file,
									holder.iv1, new IdownloadAsyncCallBack() {

										@Override
										public void getCallBackImage(
												Bitmap bitmap, ImageView imgV) {

										}
									});
						} else {
							imageSDownloader.downloadAsync(
									"http://img3.cdn.example/mobile/signup/small/"
											+ graffiti_file, holder.iv1,
									new IdownloadAsyncCallBack() {

										@Override
										public void getCallBackImage(
												Bitmap bitmap, ImageView imgV) {

										}
									});
						}
					}

					holder.iv1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							String signupimag = (String) v.getTag();

							Intent intent = new Intent(mthis,
									DrawSaveActivity.class);
							intent.putExtra("signupimag", signupimag);
							CheckInListActivity.this.startActivity(intent);
						}
					});
				}

			} else if (Integer.parseInt(signuptypea) == 1) {

				holder.iv1.setVisibility(View.GONE);
				// A length of "15" is shown as 15' beside the play button; with no length both
				// stay hidden, though the click handler below is still attached.
				if (null != audio_time && !audio_time.equals("")) {
					holder.audio_time.setVisibility(View.VISIBLE);
					holder.audio_time.setText(audio_time + "'");
					holder.iv2.setVisibility(View.VISIBLE);
				} else {
					holder.audio_time.setVisibility(View.GONE);
					holder.iv2.setVisibility(View.GONE);
				}
				holder.iv2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog covers the time MediaPlayer.create takes; MyThread dismisses
						// it on the UI thread on every path.
						mProgressDialog.show();
						synchronized (audio_file) {

							// Playback runs on a new thread, so preparing the player stays off the
							// UI thread.
							CheckInListActivity.MyThread playmusic = new CheckInListActivity.MyThread(
									audio_file, (ImageButton) v);
							playmusic.start();

						}

					}
				});

			}

			// uhead follows the same rule: a full "http:" or "https:" URL is used as is, otherwise it is
			// prefixed with the user_bbs_pic base.
			if (uhead.indexOf("http:") == 0 || uhead.indexOf("https:") == 0) {
				imageSDownloader.downloadAsync(uhead, holder.user_head, null);
			} else {
				imageSDownloader.downloadAsync(getResources().getString(
						R.string.user_bbs_pic)
						+ uhead, holder.user_head,
						new IdownloadAsyncCallBack() {
							@Override
							public void getCallBackImage(Bitmap bitmap,
									ImageView imgV) {
								// When the download fails, the image is cleared and a default
								// avatar is chosen by sex: "1" picks the woman drawable, and
								// anything else, including a missing value, picks the man
								// drawable.
								if (bitmap == null) {
									holder.user_head
											.setImageBitmap(null);
									
									if (null!=hashMap.get("usersex")&&hashMap.get("usersex").toString().equals("1")) {
										holder.user_head
												.setBackgroundDrawable(getResources()
														.getDrawable(
																R.drawable.near_woman));
									} else {
										holder.user_head
												.setBackgroundDrawable(getResources()
														.getDrawable(
																R.drawable.near_man));
									}
								} else {
									holder.user_head.setImageBitmap(bitmap);
									// Clearing the background on success removes any default
									// avatar that was set earlier.
									holder.user_head
											.setBackgroundDrawable(null);
								}

							}
						});
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call works on a copy of the item in a WeakHashMap, so the row's listeners hold
			// the copy, not the list entry.
			HashMap item = (HashMap) list.get(position);
			WeakHashMap itemCopy = new WeakHashMap();
			itemCopy.putAll(item);

			String poiname = (String) item.get("poiname");
			Long signupdate = (Long) item.get("signupdate");
			String username = (String) item.get("username");
			Integer mapid = (Integer) item.get("mapid");
			String pid = (String) item.get("pid");
			String signupcontent = (String) item.get("signupcontent");
			String signuptype = (String) item.get("signuptype");
			String uhead = (String) item.get("uhead");
			String signupid = (String) item.get("signupid");
			String signupimage = (String) item.get("signupimage");

			WeakHashMap fieldsMap = itemCopy;
			// convertView is ignored and a new row is inflated on every call, which is why
			// bindViewAndHolder can start from the layout defaults.
			View view = mInflater.inflate(R.layout.checkin_list_item, null);
			ViewHolder holder = new ViewHolder();

			holder.iv2 = (ImageButton) view.findViewById(R.id.sing_kind_pic2);
			holder.iv1 = (ImageView) view.findViewById(R.id.sing_kind_pic1);
			holder.poi_time = (TextView) view.findViewById(R.id.poi_time);

			holder.user_head = (ImageView) view.findViewById(R.id.user_head);
			holder.replaynum = (TextView) view.findViewById(R.id.replaynum);
			holder.poiname = (TextView) view.findViewById(R.id.poi_address);
			holder.username = (TextView) view.findViewById(R.id.sign_user_name);
			holder.signupcontent = (TextView) view
					.findViewById(R.id.poi_content);
			holder.audio_time = (TextView) view
					.findViewById(R.id.audio_time);
			final ViewHolder viewHolder = holder;
			view.setTag(viewHolder);
			bindViewAndHolder(view, viewHolder, fieldsMap);

			// Odd positions get the grey background and even ones white, which gives alternating
			// stripes.
			if (position % 2 == 1) {
				view.setBackgroundResource(R.color.gray_back);
			} else {
				view.setBackgroundResource(R.color.white);
			}
			return view;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
	}

	/**
	 * Toggles the one shared player: if anything is playing it stops, otherwise it starts
	 * audio_file. Because isplaying belongs to the whole activity, tapping play on a second row
	 * while another clip plays stops that clip instead of switching to the new one.
	 */
	class MyThread extends Thread {
		public String audio_file;
		ImageButton videoplay;

		public MyThread(String audio_file, ImageButton videoplay) {
			this.audio_file = audio_file;
			this.videoplay = videoplay;
		}

		@Override
		public void run() {
			try {
				// This is the same lock onDestroy takes, so a toggle and teardown never touch
				// player at the same time.
				synchronized (CheckInListActivity.this) {
				if (isplaying) {

					isplaying = false;
					CheckInListActivity.this.runOnUiThread(new Runnable() {
						public void run() {

							mProgressDialog.dismiss();
							videoplay.setImageResource(R.drawable.play_1);
						}
					});
					player.stop();
					player.release();
				} else {
					// MediaPlayer.create prepares the source synchronously, which is why this runs
					// off the UI thread.
					player = MediaPlayer.create(mthis, Uri.parse(audio_file));
					player.start();
					CheckInListActivity.this.runOnUiThread(new Runnable() {
						public void run() {

							mProgressDialog.dismiss();
							videoplay.setImageResource(R.drawable.stop);
						}
					});
					isplaying = true;
					// When a clip ends on its own, the icon reverts, the player is released and
					// isplaying goes false, so the next tap starts fresh.
					player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							CheckInListActivity.this.runOnUiThread(new Runnable() {
								public void run() {

									mProgressDialog.dismiss();
									videoplay.setImageResource(R.drawable.play_1);
								}
							});
							mp.stop();
							mp.release();

							isplaying = false;
						}
					});
				}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				// Any failure, such as create returning null and start then throwing, still
				// dismisses the dialog.
				CheckInListActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						mProgressDialog.dismiss();
					}
				});
			}
			super.run();
		}
	}

	/**
	 * Shared playing flag, read and written by MyThread, onDestroy and the completion listener.
	 */
	boolean isplaying;
	ImageDownloader imageSDownloader;
	/**
	 * The only player instance; it is replaced on each start and released on stop, on completion
	 * or in onDestroy.
	 */
	MediaPlayer player;
	boolean first = true;
	/**
	 * Read from the hidefun and hidedizhu extras in place mode, where 1 means hide; both stay 0 in
	 * nearby mode.
	 */
	int hidefun;
	int hidedizhu;
}
