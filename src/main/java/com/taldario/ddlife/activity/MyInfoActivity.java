/*
 * Shows the signed-in user's profile page: a header line, avatar, sex icon, signature, counts of
 * property certificates, badges and wealth, and a list of message, collection, check-in, follow
 * and fan entries. onCreate binds the views in init and requests the user record with getUserJson.
 * When the base class hands the response to OnGetJson, the record is stored in UserManager and
 * read back as the user map. intiBaseInfo then draws the header, and getUserInfo draws the counts
 * and builds the list through createListItem. Returning from a screen opened with request code 10
 * re-reads the cached user and redraws the header. Result code 1 triggers a full reload, and
 * result code 100 closes this screen.
 */
package com.taldario.ddlife.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.android.locationa.LocationHandler;
import com.taldario.android.locationa.MyLocation;
import com.taldario.ddlife.activity.badge.BadgeListAcitivity;
import com.taldario.ddlife.activity.my.MessageListActivity;
import com.taldario.ddlife.activity.my.MyCollectionActivity;
import com.taldario.ddlife.activity.my.MyTopicTabAcitivity;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.user.UserManager;
import com.taldario.ddlife.util.CityManager;
import com.taldario.ddlife.util.ICommonAsyCallBack;
import com.taldario.ddlife.util.IdownloadAsyncCallBack;
import com.taldario.framework.activity.TaldarioActivity;
import com.taldario.framework.analytics.ClassIndex;
import com.taldario.framework.image.ImageDownloader;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.StrUtil;
import com.taldario.framework.util.UrlUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MyInfoActivity extends TaldarioActivity{
	private ImageView mHeadImg;				//用户头像
	private ImageView mSexImg;				//用户性别
	private TextView mOtherinfo;
	private TextView mHeadName;				//用户名称
	private TextView mHeadDesc;				//用户签名
	private TextView mLandlordnums;			//房产证
	private TextView mBadgenums;			//勋章
	private TextView mFortune;				//财富
	ImageDownloader mImageSDownloader;		//用户图片加载器
	/**
	 * Profile map from UserManager.getCurrentUser; it is null until OnGetJson or a request-10
	 * result fills it, and every fill method and OnClickListItem read it.
	 */
	private Map user;							//用户参数json	
	/**
	 * Stays null after init, because init declares a local variable of the same name;
	 * onActivityResult and OnGetJson assign it.
	 */
	UserManager userManager;					//用户对象管理器
	private CityManager cityManage;
	private String mFuid;
	/**
	 * getUserInfo sets the three new-count strings, defaulting each to "0", and it must do so
	 * before createListItem parses them.
	 */
	String signupcommentnums;//签到掌柜回复个数
	String new_fannums;
	String new_messagenums;
	String ordernum;
	/**
	 * Assigned in onCreate before init and read in intiBaseInfo for the last known city.
	 */
	LocationHandler handler=null;
	String fromhe;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler must exist before the user data arrives, since intiBaseInfo falls back to
		// its last location.
		handler = LocationHandler.instance(this);
		init();
		getUserJson();
	}
	
	//初始化
	private void init(){
		fromhe=this.getIntent().getStringExtra("fromhe");
		setContentView(R.layout.myinfo);
		UserManager userManager = UserManager.getInstance(mthis);
		// With no current user, DdUtil.exit runs and no views are bound; onCreate still calls
		// getUserJson afterwards.
		if(userManager.getCurrentUser()==null){
			DdUtil.exit(this);
		}
		else{
		DdUtil.KeyboardOff(mthis);
		// 头像
		mHeadImg = (ImageView) findViewById(R.id.myinfo_head_ico);
		// 性别
		mSexImg = (ImageView) findViewById(R.id.myinfo_sex_ico);
		// 简要
		mOtherinfo = (TextView) findViewById(R.id.myinfo_head_other);
		// 用户昵称
		mHeadName = (TextView) findViewById(R.id.myinfo_head_name);
		// 副标题
		mHeadDesc = (TextView) findViewById(R.id.myinfo_head_desc);
		// 房产证
		mLandlordnums = (TextView) findViewById(R.id.myinfo_landlordnums_tv);
		// 勋章
		mBadgenums = (TextView) findViewById(R.id.myinfo_badgenums_tv);
		// 财富值
		mFortune = (TextView) findViewById(R.id.myinfo_fortune_tv);
		View.OnClickListener oc=new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
					Intent intent = new Intent(MyInfoActivity.this,MyInfoModifiedActivity.class );
					// On return with request code 10, onActivityResult re-reads the user from
					// UserManager and redraws the header, unless the result code is 1 or 100.
					startActivityForResult(intent, 10);

				
			}
		};
		mOtherinfo.setOnClickListener(oc);
		mHeadImg.setOnClickListener(oc);
		DdUtil.setTitle(mthis, "我", "设置",				//用户设置
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					Intent it = new Intent(mthis, MoreActivity.class);
					it.putExtra("frommain", "true");
					// MoreActivity opens with request code 100. If it returns result 100,
					// onActivityResult passes 100 on to this activity's caller and closes, so the
					// exit moves up the chain.
					it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(it, 100);
				}
			}
		);
		// 用于异步加载头像
		mImageSDownloader = DdUtil.getImageDownloader(mthis,
				"/taldario/cache/userhead/images/");
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent data) {
		// The field can still be null here, because init only filled a local variable.
		if(userManager==null){
			userManager = UserManager.getInstance(mthis);
		}
		
		if(responseCode==100){
			setResult(100);
			
			ClassIndex.getIndex(DdUtil.getClassName(mthis));
			finish();
		}else if(responseCode==1){
			// Result code 1 rebuilds the layout and fetches the user record again from the server.
			init();
			getUserJson();
		}else{
			// Only request 10 is handled in this branch. It uses the cached user and makes no
			// network call, and the list is not rebuilt.
			switch (requestCode) {
				case 10:
					user=userManager.getCurrentUser();
					intiBaseInfo();	//初始化可获取信息
			}
		}
		
	}
	//加载用户参数
	private void getUserJson(){
		//生成参数Url
		StringBuffer url = new StringBuffer();
		// For user id 42 in city 7, the URL ends in "?userid=42&myuserid=42&g_mapid=7", with the
		// same id filling both user parameters.
		url.append(UrlUtil.getServiceUrl(mthis, R.string.get_userinfo));
		url.append("?userid=");
		url.append(DdUtil.getUserId(mthis));
		url.append("&myuserid=");
		url.append(DdUtil.getUserId(mthis));
		url.append("&g_mapid=");
		url.append(DdUtil.getCurrentCityId(mthis));
		getJson(url.toString(), true);
	}
	
	public void intiBaseInfo(){// 基本信息
		try{
			StringBuffer sb = new StringBuffer();
			if (user.get("nickname") != null)
			{
				mHeadName.setText(user.get("nickname").toString().trim());
			}
			
			// A sex value that is not an integer makes parseInt throw, and the outer catch then
			// closes the activity; a missing or blank value shows the woman icon.
			if (user.get("sex") != null && user.get("sex").toString().trim().length() > 0) 
			{
				int sexImg = showSexIcon(Integer.parseInt(user.get("sex")
						.toString().trim()));
				mSexImg.setBackgroundResource(sexImg);
			} else {
				mSexImg.setBackgroundResource(R.drawable.woman);
			}
			
			
			// 用户头像
			if (user.get("bbshead")!=null) {
				// The avatar URL is the user_bbs_pic string resource with the trimmed bbshead
				// appended.
				String headImg=this.getResources().getString(R.string.user_bbs_pic)+user.get("bbshead").toString().trim();
				mImageSDownloader.downloadAsync(headImg, mHeadImg, new IdownloadAsyncCallBack()
				{

					@Override
					public void getCallBackImage(Bitmap bitmap, ImageView imageView)
					{
						// When the download gives no bitmap, sex "1" gets the woman placeholder
						// and any other value, including a missing one, gets the man placeholder.
						if (bitmap == null)
						{
							if (user.get("sex") != null && user.get("sex").toString().equals("1")) 
							{
								imageView.setImageDrawable(getResources().getDrawable(R.drawable.near_woman));
							} else {
								imageView.setImageDrawable(getResources().getDrawable(R.drawable.near_man));
							}

						} else {
							imageView.setImageBitmap(bitmap);

						}
					}

				}
				);
	 
				
			} 
			// 获取地址 
			if(user.get("citydesc")!=null&&!user.get("citydesc").toString().trim().equals("")){//city参数
		        // A non-blank citydesc is used as it is, except for the literal text "null", which
		        // is replaced by the located city name. Without citydesc, the last location's city
		        // is tried before falling back to that same name.
		        String cityName=user.get("citydesc").toString();
		        if(cityName.equals("null")){
		        	cityName=DdUtil.getLocationCityName(mthis);
		        }
				try {
			        sb.append(cityName);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					sb.append(DdUtil.getLocationCityName(mthis));
				}
			}else{//无city参数
				MyLocation ml=handler.getLastestLocation();
				if(ml!=null&&ml.getCity()!=null&&!ml.getCity().equals("")){
					sb.append(ml.getCity()+"");
				}else{
					sb.append(DdUtil.getLocationCityName(mthis));
				}
			}

			// 获取年龄
			if (user.get("birthday") != null) {
				Date ageDdate = new Date(Long.parseLong(user.get("birthday").toString().trim()));//UTC时间毫秒
				// The text from StrUtil.getDateTOAge is parsed as an integer and clamped, so a
				// result of "0" or "-2" shows as "1岁"; a missing birthday shows "18岁".
				Integer ageD = Integer.parseInt(StrUtil.getDateTOAge(ageDdate));
				if (ageD <= 0) {
					ageD = 1;
				}
				String userAge = ageD + "岁";
				sb.append(" | ");
				sb.append(userAge);

			} else {
				sb.append(" | ");
				sb.append("18岁");
			}

			// 获取职业
			sb.append(" | ");
			if (user.get("job") != null&& !user.get("job").toString().trim().equals("")) {
				sb.append(user.get("job").toString().trim());
			} else {
				sb.append("无业游民");
			}
			
			//获取签名档
			mHeadDesc.setText((user.get("selfdesc")!=null&&user.get("selfdesc").toString().trim()!=null&&!user.get("selfdesc").toString().trim().equals(""))?user.get("selfdesc").toString().trim():"这家伙很懒，什么都没留下");
			
			//获取Title信息
			mOtherinfo.setText(sb.toString());
		}catch(Exception e){
			// Any parse or lookup failure above ends the activity instead of leaving a partly
			// filled header.
			e.printStackTrace();
			mthis.finish();
		}
	}
	/**
	 * 生成消息、收藏、签到、关注、粉丝列表项
	 */
	public void createListItem(){
		try{
			// parseInt fails on a null or non-numeric count, and the catch then leaves the
			// remaining items uncreated. getUserInfo therefore sets the new-count strings to "0"
			// defaults before calling this method.
			if(Integer.parseInt(new_messagenums)>0){
				// New messages take precedence. With 3 new, the item reads "消息(3条新消息)" in red;
				// otherwise a positive total shows "消息(n条)", and failing that "我的消息". Each item's
				// data string, "1" to "6", is what OnClickListItem parses.
				createListItem(mthis,R.id.mylist,"消息("+new_messagenums+"条新消息)","1",18,false,Color.RED);
			}else if(user.get("messagenums")!=null&&Integer.parseInt(user.get("messagenums").toString()) > 0){
				createListItem(mthis,R.id.mylist,"消息("+user.get("messagenums").toString()+"条)","1",18,false);
			}else{
				createListItem(mthis,R.id.mylist,"我的消息","1",18,false);
			}
			createListItem(mthis,R.id.mylist,"我的收藏","2",18,true);
			// The check-in item shows the signupnums total when there are new check-in comments or
			// when the total is positive; otherwise it shows "暂无签到".
			if(Integer.parseInt(signupcommentnums)>0&&user.get("signupnums")!=null){
				createListItem(mthis,R.id.mylist,"签到("+user.get("signupnums").toString()+"条)","4",18,true);
			}else if(user.get("signupnums")!=null&&Integer.parseInt(user.get("signupnums").toString()) > 0){
				createListItem(mthis,R.id.mylist,"签到("+user.get("signupnums").toString()+"条)","4",18,true);
			}else{
				createListItem(mthis,R.id.mylist,"暂无签到","4",18,true);
			}
			// A missing focusnums leaves this item with an empty label.
			createListItem(mthis,R.id.mylist,user.get("focusnums")==null?"":"关注("+user.get("focusnums").toString()+"人)","5",18,true);
			if(Integer.parseInt(new_fannums)>0){
				createListItem(mthis,R.id.mylist,"粉丝("+new_fannums+"个新粉丝)","6",18,true,Color.RED);
			}else if(user.get("fansnums")!=null&&Integer.parseInt(user.get("fansnums").toString()) > 0){
				createListItem(mthis,R.id.mylist,"粉丝("+user.get("fansnums").toString()+"个)","6",18,true);
			}else{
				createListItem(mthis,R.id.mylist,"粉丝(0人)","6",18,true);
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	//获取用户信息
	public void getUserInfo(){
		cityManage=new CityManager(this);
		//获取房产证
		if (user.get("landlordnums")!=null) {
			mLandlordnums.setText(user.get("landlordnums").toString().trim());
		}
		//获取勋章
		if (user.get("badgenums")!=null) {
			mBadgenums.setText(user.get("badgenums").toString().trim());
		}
		//获取财富值
			mFortune.setText("0");
			
		//获取财富值
		try{
			// Wealth shows "0" until this request answers. The value comes from a separate service
			// keyed by the user id.
			String urlJiFen= "http://mapi.mapsvc.example/rest/v1/getdcgradebyid.do?id=" +DdUtil.getUserId(mthis);
			// The task runs asynchronously, so the list and click handlers below are set up before
			// the wealth value arrives.
			DdUtil.DdutilAsyncTask asyncTask = new DdUtil.DdutilAsyncTask(urlJiFen, false, new ICommonAsyCallBack() {
				
				@Override
				public void OnGetJson(String jsonbk, CommonBeanResult rs) {
					// A null result leaves the initial "0" in place.
					if(rs!=null){
						try{
							// Only the first result's dgGrades is used; an empty list throws and
							// falls into the catch, which shows "0".
							HashMap item = (HashMap) rs.getResultList().get(0);
							String dgGrades = getJsonData(item,"dgGrades");
							// 非数字时进入异常分支显示0
							Integer.parseInt(dgGrades);
							mFortune.setText(dgGrades);
						}catch(Exception e){
							e.printStackTrace();
							mFortune.setText("0");
						}
					}
				}
			}, mthis);
			asyncTask.execute();	
		}catch(Exception e){
			e.printStackTrace();
		}
			
		
			
		// These defaults must be set before createListItem, which parses them.
		new_fannums=user.get("new_fannums")==null?"0":user.get("new_fannums").toString();
		new_messagenums=user.get("new_messagenums")==null?"0":user.get("new_messagenums").toString();
		signupcommentnums=user.get("new_signupcommentnums")==null?"0":user.get("new_signupcommentnums").toString();
		ordernum=user.get("ordernum")==null?"0":user.get("ordernum").toString();
		createListItem();
		
		
		//点击跳转到小店管理		
		RelativeLayout imgdomain = (RelativeLayout) findViewById(R.id.myinfo_rl_dp);
		imgdomain.setOnClickListener(
			new View.OnClickListener()
			{				
				@Override
				public void onClick(View v)
				{
					Intent it = new Intent(mthis, MyAreaListActivity.class);
					// Returning from the area list with request 10 redraws the header from the
					// cached user.
					startActivityForResult(it,10);
				}
			});
		
		//点击跳转到勋章墙
		RelativeLayout imgarming = (RelativeLayout) findViewById(R.id.myinfo_rl_hz);
		imgarming.setOnClickListener(
			new View.OnClickListener()
			{				
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(mthis,BadgeListAcitivity.class);
					// Started without a request code, so returning from the badge wall does not
					// refresh this page.
					startActivity(intent);
				}
			});
		
		//财富入口暂不跳转
		RelativeLayout imgmoney = (RelativeLayout) findViewById(R.id.myinfo_rl_cf);
		imgmoney.setOnClickListener(
	        new View.OnClickListener()
	        {
	            @Override
	            public void onClick(View v)
	            {
	            }
	            
	        });
	}
	
    /**
     * Stores the inherited json in UserManager first, so the user map here and later
     * onActivityResult reads use the same record. The header is filled before getUserInfo builds
     * the list.
     */
    @Override
    public void OnGetJson(){
    	userManager = UserManager.getInstance(mthis);
    	userManager.setUserLoginJson(json); 
    	user=userManager.getCurrentUser();
    	intiBaseInfo();
    	getUserInfo();
    }
	/**
	 * Maps 0 to the man icon, and 1 or any other value to the woman icon.
	 */
	private int showSexIcon(int i){
		int reIcon=R.drawable.woman;
		switch(i){
			
			case 0:
				reIcon=R.drawable.man_ico;
				break;
			case 1:
				reIcon=R.drawable.woman;
				break;
		}
		return reIcon;
	}

	@Override
	public void OnClickListItem(int listId, String txt, String data,TextView tv) {
		// data is the string given to createListItem, and a non-numeric value throws here.
		int sel= Integer.parseInt(data);
		Intent it = null;
		// Opaque gray 0xFF636363 replaces the red used for new counts, and cases 1, 4, 5 and 6
		// rewrite the label without the new-count text.
		tv.setTextColor(0xFF636363);
		switch (sel) {
			case 1: //我的消息
				it = new Intent(mthis, MessageListActivity.class);
				tv.setText("我的消息");
				break;
			case 2: //我的收藏
				it = new Intent(mthis, MyCollectionActivity.class);
				break;
			case 3: //帖子中心
				it = new Intent(mthis,MyTopicTabAcitivity.class);
				break;
			case 4: //签到 
				if(user.get("signupnums")!=null&&user.get("signupnums").toString().length()>0){
					tv.setText("签到("+user.get("signupnums").toString()+"条)");
				}
				it = new Intent(mthis, CheckInListActivity.class);				
				// The check-in list receives its URL, a page name and two hide flags set to 1.
				it.putExtra("url", UrlUtil.getServiceUrl(mthis, R.string.get_user_signup_list)+"?userid="+DdUtil.getUserId(mthis));
				it.putExtra("pname", "我的签到");						
				it.putExtra("hidefun", 1);
				it.putExtra("hidedizhu", 1);
				break;
			case 5: //关注
				it = new Intent(mthis, FocusListActivity.class);
				if(user.get("focusnums")!=null&&user.get("focusnums").toString().length()>0){
					tv.setText("关注("+user.get("focusnums").toString()+"人)");
				}
				break;
			case 6: //粉丝
				it = new Intent(mthis, FunsActivity.class);
				if(user.get("fansnums")!=null){
					tv.setText("粉丝("+user.get("fansnums").toString()+"个)");
				}
				break;
			case 7: //易乐订单
				it = new Intent(mthis, ElongOrderManageActivity.class);
				break;
		}
		if(it!=null){
			// Every list screen opens with request code 10, so coming back redraws the header from
			// the cached user.
			startActivityForResult(it, 10);
		}
	}

}
