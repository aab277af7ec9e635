/*
 * Shows one check-in with its paged comment list, and lets the user comment, follow the author and
 * play an audio check-in. onCreate reads the check-in fields from the intent and completes the
 * list URL before calling super.onCreate. Each OnGetJson run appends comment rows to the shared
 * list and then requests the detail, whose callback dealDeatilJson fills the header, follow button
 * and media. The send button posts a comment after login, and dealComment reloads the list.
 * MyThread starts or stops audio; it shares player and isplaying with onDestroy.
 */
package com.taldario.ddlife.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.service.SignService;
import com.taldario.ddlife.util.IAttion;
import com.taldario.ddlife.util.ICommonAsyCallBack;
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
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

public class SignDetailActivity extends PageingListViewActivity {
	 public MediaPlayer player; 
	 private Handler handler;
	String pid;
	String signId;
	String poiname="";
	TextView deatil_time;
	Button image;
	 HashMap userinfo;
	 String usersex;
	 String audio_file; 
	 String signuptype;
	 String graffiti_file;
	 String signupcontent;
	 String signupimage;
	 /**
	  * 0 means the author cannot be followed, 1 means already followed (the button offers
	  * unfollow), and 2 means not followed. The value is set from focustatus and flipped by the
	  * focus callbacks.
	  */
	 int attion=0;
	 boolean first=true;
	 /**
	  * Written by MyThread and by the completion callback, and read in onDestroy. It decides
	  * whether the next play click stops or starts audio.
	  */
	 boolean isplaying=false;
	 ImageDownloader imageSDDownloader;
	 /**
	  * Caches user head images; imageSDownloader1 caches check-in and graffiti images.
	  */
	 ImageDownloader imageSDownloader;
	 ImageDownloader imageSDownloader1;
	 ProgressDialog mProgressDialog;
	 EditText point_edit;
	 protected void onCreate(Bundle savedInstanceState) {  
		 setCache_period(0);
		 setLoadingType(2);
		 setContentView(R.layout.near_singup_detail);
		 DdUtil.setTitle(mthis, "签到详情", null);
		 super.needshowno=false;
		 this.mProgressDialog= new ProgressDialog(mthis);
		 mProgressDialog.setMessage("加载留言中.....");
		 DdUtil.hideInput(mthis);
		 this.listView = (PullToRefreshListView) findViewById(R.id.near_sign_up_view);
		 super.url= UrlUtil.getServiceUrl(mthis, R.string.near_signup_list);
		 this.pid=getIntent().getStringExtra("pid");
		 this.poiname=getIntent().getStringExtra("poiname");
		 this.signId=getIntent().getStringExtra("signId");
		 this.image=(Button)findViewById(R.id.image);
		 this.usersex=getIntent().getStringExtra("usersex");
		  audio_file=getIntent().getStringExtra("audio_file"); 
		  signuptype=getIntent().getStringExtra("signuptype");
		  graffiti_file=getIntent().getStringExtra("graffiti_file");
		  signupcontent=getIntent().getStringExtra("signupcontent");
		  // The URL is complete before super.onCreate runs, so the paging base already has it
		  // there. For example, signId 42 gives "?signupid=42&pagesize=10".
		  super.url=super.url+"?signupid="+this.signId+"&pagesize=10";
		 super.onCreate(savedInstanceState);
		 // Views are looked up only after super.onCreate, once the layout set above is in place.
		 TextView view=(TextView)findViewById(R.id.detail_user_name);
		 this.deatil_time=(TextView)findViewById(R.id.deatil_time);
		 Button send=(Button)findViewById(R.id.send);
		  this.point_edit=(EditText)findViewById(R.id.point_edit);
		  send.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				// The comment is built and sent only inside OnLogin, so a user who does not log in
				// sends nothing.
				DdUtil.userLogin(mthis, new ILoginCallBack() {
					public void OnLogin() {
						// Removes %, $, ^, & and * and turns spaces into commas; the text is then
						// encoded when it is appended to the query string below. Dropping & keeps
						// the text from starting a new parameter. Example: " a & b " trims to "a &
						// b", loses the & to give "a  b", then becomes "a,,b".
						String edit=point_edit.getText().toString().trim().replace("%", "").replace("$", "").replace("^", "").replace("&", "").replace("*", "").replace(" ", ",").replace("%", "");
						String commontUrl=UrlUtil.getServiceUrl(mthis, R.string.creat_signup_comment);
						DdUtil.log("commontUrl URL:" + commontUrl);
						// Input that strips down to nothing shows a tip instead of a request. For
						// example, " %$ " trims to "%$" and then loses both signs, leaving length
						// 0.
						if(edit.length()>0){
							// Only username and content go through Uri.encode; signId and the user
							// id are appended as they are.
							commontUrl=commontUrl+"?signupid="+signId+"&userid="+DdUtil.getUserId(mthis)+"&username="+Uri.encode(DdUtil.getUserName(mthis))+"&content="+Uri.encode(edit);
							DdUtil.getjson(commontUrl, mthis, 2, new ICommonAsyCallBack() {
								
								public void OnGetJson(String jsonbk,CommonBeanResult rs) {
									dealComment(rs);
								}
							});
						}else DdUtil.showTip(SignDetailActivity.this.mthis, "请输入点评内容");
					}
				});
			}
		});
		  imageSDownloader=DdUtil.getImageDownloader(mthis, "/taldario/cache/userhead/images/");
		  imageSDownloader1 = DdUtil.getImageDownloader(mthis, "/taldario/cache/ddsignupnearsignuplist/images/");
		// Binds commentusername and commentcontent to the row views. A placeholder row has no
		// commentusername, so SimpleAdapter shows an empty name there.
		adapter = new ListAdapter(this,this.list,R.layout.near_singup_detail_item, 
	               new String[]{"commentusername","commentcontent"},new int[]{R.id.list_user_name,R.id.list_content} );	
	}
	@Override
	public void OnGetJsonError() {
	}
	public void OnGetJson() {
		 // Stores the parsed result in the inherited rs field.
		 rs=(CommonBeanResult) DdUtil.fromJson(json, new TypeReference<CommonBeanResult<Map>>() {});
		if(rs!=null){
			// An empty page adds one placeholder row that holds only commentcontent, so the list
			// is never left blank.
			if(rs.getResultList().size()==0){
				HashMap empty=new HashMap();
				empty.put("commentcontent", "暂无数据");
				list.add(empty);
			}else 
			for (Object object : rs.getResultList()) {
				HashMap temp=(HashMap) object;
				String poiname=(String) temp.get("poiname");
				Long date=(Long) temp.get("signupdate");
				String username=(String) temp.get("commentusername");
				Integer mapid=(Integer)temp.get("mapid");
				String content=(String)temp.get("signupcontent");
				String audio_type=(String) temp.get("signuptype");
				String userhead=(String) temp.get("uhead");
				String signupid = (String) temp.get("signupid");
				// Each comment map is appended as it is, and the adapter reads its keys directly.
				list.add(temp);
			}
		}else {
			HashMap empty=new HashMap();
			empty.put("commentcontent", "暂无数据");
			list.add(empty);
		}
		// The detail request is issued every time OnGetJson runs, so the header is redrawn after
		// each page load or reload.
		String detail=UrlUtil.getServiceUrl(mthis, R.string.near_signup_detail);
		detail=detail+"?signupid="+this.signId+"&userid="+DdUtil.getUserId(mthis);
		DdUtil.userCommonAsyncTask(detail, false, new ICommonAsyCallBack() {
			public void OnGetJson(String jsonbk,CommonBeanResult rs) {
				dealDeatilJson(rs);
			}
		}, mthis);

		  // Called only after the rows are appended, so the base class sees the updated list.
		  super.OnGetJson();
	}
	
	/**
	 * Expects "userinfo" and "signupinfo" in the info map, and expects "focustatus", "userhead"
	 * and "poiname" to be present. Each is dereferenced directly. A failed request (rs null)
	 * leaves the header as it is.
	 */
	public void  dealDeatilJson(CommonBeanResult rs){
		if(rs==null)return;
		 // Kept in a field because the click listeners read signupuserid and username long after
		 // this method returns.
		 userinfo=(HashMap) rs.getInfoMap().get("userinfo");
		HashMap signupinfo=(HashMap) rs.getInfoMap().get("signupinfo");
		ArrayList list=(ArrayList) rs.getInfoMap().get("commentList");
		// Opened with signId alone (CommentListActivity): the check-in itself comes with the detail.
		if(signupcontent==null){
			signupcontent=(String) signupinfo.get("signupcontent");
			signuptype=(String) signupinfo.get("signuptype");
			pid=(String) signupinfo.get("pid");
			poiname=(String) signupinfo.get("poiname");
			audio_file=(String) signupinfo.get("audio_file");
			graffiti_file=(String) signupinfo.get("graffiti_file");
			usersex=(String) userinfo.get("usersex");
		}
		TextView detail_user_name=(TextView)findViewById(R.id.detail_user_name);
		if(userinfo.get("username")!=null){
			// Shows the name followed by "@"; for example, "amy" becomes "amy@".
			detail_user_name.setText((userinfo.get("username")==null?"":userinfo.get("username").toString()+"@"));
			detail_user_name.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View arg0) {
					Intent intent=new Intent(mthis,TAInfoActivity.class);
					intent.putExtra("fuid", userinfo.get("signupuserid").toString());
					startActivity(intent);
				}
			});
		}
		// Parsed with Integer.parseInt below, so a non-numeric status throws a
		// NumberFormatException.
		String focustatus=userinfo.get("focustatus").toString();
		TextView detail_poi_name=(TextView) findViewById(R.id.detail_poi_name);
		detail_poi_name.setText(signupinfo.get("poiname").toString());
		detail_poi_name.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				Intent intent = new Intent(mthis,
						CheckInListActivity.class);
				intent
						.putExtra(
								"url",
								UrlUtil
										.getServiceUrl(
												mthis,
														R.string.get_commom_poi_signup_list) + "?pid=" + pid);
				intent.putExtra("type", "this");
				intent.putExtra("pid", pid);
				intent.putExtra("pname", poiname);
				startActivity(intent);
			}
			
		});
		String user_head=userinfo.get("userhead").toString();
		// Null when the key is absent. This steers the media branch further down toward
		// graffiti_file or toward hiding the image.
		signupimage=signupinfo.get("signupimage")!=null?signupinfo.get("signupimage").toString():null;
		ImageView sign_detail_user_head=(ImageView)findViewById(R.id.sign_detail_user_head);
		ImageView tuyaimg=(ImageView) findViewById(R.id.tuyaimg);
		TextView deatil_content=(TextView)findViewById(R.id.deatil_content);
		ImageButton videoplay =(ImageButton) findViewById(R.id.playbtn);
	
		if(signupinfo.get("signdate")!=null){
			// Going through toString lets the value parse whether JSON produced an Integer or a
			// Long. The time shown is relative to now.
			Long date=Long.valueOf(signupinfo.get("signdate").toString());
			if(date!=null){
				Date Todate=new Date(date.longValue());
				String timer= TimeAlgo.getCompareTime( new Date(),Todate);
				deatil_time.setText(timer);
			}
		}
	// Any status other than 0, 1 or 2 leaves the button text and attion as they were.
	switch (Integer.parseInt(focustatus)) {
		case 0:
			image.setVisibility(View.GONE);
			attion=0;
			break;
		case 1:
			image.setText("取消关注");
			attion=1;
			break;
		case 2:
			image.setText("关注");
			attion=2;
			break;
		default:
			break;
		}
	image.setOnClickListener(new View.OnClickListener() {
		
		public void onClick(View v) {
		// With a null callback the result of userLogin decides it: the follow action runs only
		// when this returns true.
		if(DdUtil.userLogin(mthis, null)){
			switch (attion) {
			case 0:
				DdUtil.showTip(mthis, "不可关注");
			break;
			case 1:
				SignService.focusDel(mthis,userinfo.get("signupuserid").toString(),
						userinfo.get("username").toString(), new IAttion() {
							
							public void afterAttion() {
									// attion and the label change only in afterAttion, so a
									// request that never calls back leaves the state unchanged.
									attion=2;
									image.setText("关注");
								
							}
						});
			break;
			case 2:
				SignService.focusAdd(mthis,userinfo.get("signupuserid").toString(),
						userinfo.get("username").toString(), new IAttion() {
							
							public void afterAttion() {
									attion=1;
									image.setText("取消关注");
							}
						});
				
			break;
			}
		}
		}
	});
	deatil_content.setText(signupcontent);
	// A head value starting with "http:" or "https:" is used as given. Anything else is appended to the
	// user_bbs_pic base. If the download fails, the drawable falls back by sex, where "1" gives
	// near_woman and any other value gives near_man.
	if (user_head.indexOf("http:")==0 || user_head.indexOf("https:")==0) {
		this.imageSDownloader.downloadAsync(user_head,sign_detail_user_head);
	
	}else {
		
		imageSDownloader.downloadAsync(getResources().getString(
				R.string.user_bbs_pic)
				+ user_head, sign_detail_user_head,
				new  IdownloadAsyncCallBack() {
					public void getCallBackImage(Bitmap bitmap,
							ImageView imagview ) {
						if (bitmap==null) {
							if (usersex!=null&&usersex.equals("1")) {
								imagview.setBackgroundDrawable(getResources().getDrawable(
										R.drawable.near_woman));
							} else {
								imagview.setBackgroundDrawable(getResources().getDrawable(
										R.drawable.near_man));
							}
						}
					}
				});
	}
	sign_detail_user_head.setOnClickListener(new View.OnClickListener() {
		
		public void onClick(View v) {
			Intent intent=new Intent(mthis,TAInfoActivity.class);
			intent.putExtra("fuid", userinfo.get("signupuserid").toString());
			startActivity(intent);
		}
	});
	// Type "1" is an audio check-in: the play button replaces the image. A click shows the
	// progress dialog, and MyThread later dismisses it.
	if (signuptype!=null&&signuptype.equals("1")) {
		videoplay.setVisibility(View.VISIBLE);
		tuyaimg.setVisibility(View.GONE);
		videoplay.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				mProgressDialog.show();
				MyThread playvideo = new MyThread(audio_file,
						(ImageButton) v);
				playvideo.start();
			}
		});
	} else if((signupimage!=null||graffiti_file!=null)){
		String url;
		// signupimage wins over graffiti_file. A name without "http" is appended to a base path
		// that already contains /signup/small/.
		if (signupimage != null) {
			// 普通的签到
			if (signupimage.indexOf("http") != -1) {
				url = signupimage;
			} else {
				url = "http://timg.app.example/mobile/signup/small/"
						+ signupimage;
			}
		} else {
			// 涂鸦的签到
			if (graffiti_file.indexOf("http") != -1) {
				url = graffiti_file;
			} else {
				url = "http://timg.app.example/mobile/signup/small/"
						+ graffiti_file;
			}

		}
		// Switches full-size paths to the small variant. For example, ".../mobile/signup/a.jpg"
		// contains no "small", so it becomes ".../mobile/signup/small/a.jpg". A URL with "small"
		// anywhere, or with "/signup/" at index 0, is left alone.
		if (url.indexOf("small") < 0 && url.indexOf("/signup/") > 0) {
			url = url.replaceAll("/signup/", "/signup/small/");
		}
		DdUtil.log(url);
		this.imageSDownloader1.downloadAsync(url,tuyaimg);
		tuyaimg.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(mthis,
						DrawSaveActivity.class);
				// Passes the stored name, not the small URL built above.
				intent.putExtra("signupimag",
						signupimage != null ? signupimage
								: graffiti_file);
				startActivity(intent);
			}
		});

	}else{
		
		tuyaimg.setVisibility(View.GONE);
	}
		
	}
 /**
  * Clears the input and reloads the list so the new comment appears. A failed request (rs null)
  * keeps the input for another try.
  */
 public void dealComment(CommonBeanResult rs){
	if(rs==null)return;
	String result=(String) rs.getInfoMap().get("result");
	DdUtil.showTip(mthis, result);
	this.point_edit.setText("");
	reloadandInti();
 }
	/**
	 * Ids and names are appended without encoding. The reply's result text is shown as a tip and
	 * the comment input is cleared.
	 */
	private void focusAddJson(String mid,String mname,String hname,String hid){
		StringBuffer url=new StringBuffer();
		url.append(UrlUtil.getServiceUrl(mthis, R.string.user_focus_add));
		url.append("?myuserid=");
		url.append(mid);
		url.append("&myusername=");
		url.append(mname);
		url.append("&hisuserid=");
		url.append(hid);
		url.append("&hisusername=");
		url.append(hname);
		DdUtil.userCommonAsyncTask(url.toString(), false, new ICommonAsyCallBack() {
			public void OnGetJson(String jsonbk,CommonBeanResult rs) {
				DdUtil.showTip(mthis, rs.getInfoMap().get("result").toString());
				point_edit.setText("");
			}
		}, mthis);
	}
	@Override
	public void onDestroy() {
		// Releases only while playing. After normal completion the callback has already released
		// the player and cleared isplaying.
		if (isplaying && player != null) {
			isplaying = false;
			player.stop();
			player.release();
		}
		super.onDestroy();
	}
	/**
	 * SimpleAdapter fills the two text views. getView adds a relative time and a clickable name
	 * per row.
	 */
	public class ListAdapter extends SimpleAdapter {

		Context context;
		List<? extends Map<String, ?>> data;

		public ListAdapter(Context context,

		List<? extends Map<String, ?>> data,

		int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.context = context;
			this.data = data;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			View view = super.getView(position, convertView, parent);

			TextView time = (TextView) view.findViewById(R.id.time);

			TextView username = (TextView) view.findViewById(R.id.list_user_name);

			// Reads the outer list, which is the same list passed in as data.
			HashMap point = (HashMap) list.get(position);
			// Rows without commentdate, such as the placeholder, get empty time text and no
			// listener. This clears whatever a recycled convertView carried from an earlier row.
			if (point != null && point.get("commentdate") != null) {
				Long date = (Long) point.get("commentdate");
				Date Todate = new Date(date.longValue());
				String timer = TimeAlgo.getCompareTime(new Date(), Todate);
				time.setText(timer);
				// The id is stored in the tag so the shared listener opens the user of the row
				// currently bound.
				username.setTag(point.get("commentuserid").toString());
				username.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						Intent intent=new Intent(mthis,TAInfoActivity.class);
						intent.putExtra("fuid", v.getTag().toString());
						startActivity(intent);
					}
				});
			} else {
				time.setText("");
				username.setOnClickListener(null);
			}

			return view;
		}

	}
	
	/**
	 * Runs one toggle per click on a background thread, and every view change is posted with
	 * runOnUiThread.
	 */
	class MyThread extends Thread
	{
		public String audio_file;
		ImageButton videoplay;
		public MyThread(String audio_file,ImageButton videoplay) {
			this.audio_file=audio_file;
			this.videoplay=videoplay;
		}
		
		public void run() {
			try {
				  System.out.println(isplaying);
				   // A click while playing stops and releases the player. Otherwise a new player
				   // is created from audio_file and started.
				   if (isplaying)
					{
						isplaying = false;
						SignDetailActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								mProgressDialog.dismiss();
								videoplay.setImageResource(R.drawable.play_1);
							}
						});
						
						player.stop();
						player.release();
					}
					else
					{
						// MediaPlayer.create returns null when it cannot prepare the source. The
						// call to start then throws, and the catch below still dismisses the
						// dialog.
						player = MediaPlayer.create(mthis, Uri.parse(audio_file));
						player.start();
						
						SignDetailActivity.this.runOnUiThread(new Runnable() {
							public void run() {	
								mProgressDialog.dismiss();
								videoplay.setImageResource(R.drawable.stop);
							}
						});
						// The flag is set only after start succeeds, so a failed start leaves the
						// next click trying to play again.
						isplaying = true;
						player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							
							@Override
							public void onCompletion(MediaPlayer mp) {
								SignDetailActivity.this.runOnUiThread(new Runnable() {
									public void run() {
										mProgressDialog.dismiss();
										videoplay.setImageResource(R.drawable.play_1);
									}
								});
								// Releasing here and clearing the flag means the next click
								// creates a fresh player instead of reusing a released one.
								mp.stop();
								mp.release();	
								isplaying = false;
							}
						});
					}
				}catch (Exception e) { 
					e.printStackTrace(); 
					SignDetailActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							mProgressDialog.dismiss();
						}
					});
				} 
			super.run();
		}
	}
}
