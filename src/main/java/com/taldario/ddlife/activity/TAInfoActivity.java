/*
 * Shows another user's profile, identified by the fuid extra, and lets the viewer follow or
 * unfollow them and open their related lists. onCreate binds the views, adds three list entries
 * and several click handlers, then requests the profile through getUserInfo. OnGetJson reads the
 * userinfo map from the response and fills in the name, sex icon, avatar, a city | age | job line,
 * the description and the counters. focustatus is shared by OnGetJson and the follow button: 1
 * means followed, 2 means not, and each follow call's callback updates both the state and the
 * button label. OnClickListItem maps the list entries' data codes "1" to "3" to the topic,
 * check-in and fan screens.
 */
package com.taldario.ddlife.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.activity.badge.BadgeListAcitivity;
import com.taldario.ddlife.activity.my.MyTopicTabAcitivity;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.service.SignService;
import com.taldario.ddlife.util.CityManager;
import com.taldario.ddlife.util.IAttion;
import com.taldario.ddlife.util.IdownloadAsyncCallBack;
import com.taldario.framework.activity.TaldarioActivity;
import com.taldario.framework.image.ImageDownloader;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.StrUtil;
import com.taldario.framework.util.UrlUtil;

import java.util.Date;
import java.util.HashMap;

import org.codehaus.jackson.type.TypeReference;

public class TAInfoActivity extends TaldarioActivity{
	/**
	 * Follow state: 1 shows the unfollow label and 2 the follow label. It stays 2 when the server
	 * sends no focus_status.
	 */
	private int focustatus = 2;//关注点初始状态
	private TextView mFortune;
	private TextView mLandlordnums;
	private TextView mBadgenums;
	private TextView mHeadDesc;
	private TextView mHeadName;
	private TextView mOtherinfo;
	private Button focusBut;
	private ImageView mHeadImg;
	private ImageView mSexImg;
	ImageDownloader mImageSDownloader;
	HashMap<String , Object> userInfo;
	private String mFuid; // 有可能没有
	/**
	 * Name passed to the chat screen and the follow calls; it falls back to "Ta" when the profile
	 * has no nickname.
	 */
	private String mFname;
	private CityManager cityManage;
	private LinearLayout myinfo_but_2Line = null;
	
	/**
	 * Builds the request from the viewed user's id, the current user's id and the current city id,
	 * e.g. ...?userid=7&myuserid=3&g_mapid=1. mFuid must already be set, which onCreate does
	 * before calling this.
	 */
	private void getUserInfo(){
  	  StringBuffer url = new StringBuffer();
  	  url.append(UrlUtil.getServiceUrl(mthis, R.string.get_userinfo));
  	  url.append("?userid=");
  	  url.append(mFuid);
  	  url.append("&myuserid=");
  	  url.append(DdUtil.getUserId(mthis));
  	  url.append("&g_mapid=");
  	  url.append(DdUtil.getCurrentCityId(mthis));
      getJson(url.toString(),true);
	  
	}
	

	
	@Override
	public void OnGetJson() {
		cityManage = new CityManager(this);
    	// A null parse result leaves every view and the follow button untouched. A result without
    	// userinfo still sets up the follow button from the default state.
    	CommonBeanResult<HashMap> rs = DdUtil.fromJson(json , new TypeReference<CommonBeanResult<HashMap>>(){});
    	if(rs != null){
    		StringBuffer sb =new StringBuffer();
    		userInfo =(HashMap)rs.getInfoMap().get("userinfo");
        	if(userInfo != null){
        		
        	    if(userInfo.get("nickname") != null){
        	    	mFname = userInfo.get("nickname").toString().trim();
        	    }
        	    if(mFname == null){
        	    	mFname = "Ta";
        	    }
        		// The chat row is wired only after a profile has loaded, so it passes the mFname
        		// just resolved.
        		myinfo_but_2Line.setOnClickListener(new View.OnClickListener() {
        			@Override
        			public void onClick(View v) {
        				
        				Intent intent = new Intent(TAInfoActivity.this, TalkListActivity.class);
        				intent.putExtra("hisuserid", mFuid);
        				intent.putExtra("funame", mFname);
        				startActivity(intent);
        			}
        		});
        		   
            	if(userInfo.get("focus_status") != null){
            		// focus_status must be an integer string, since it goes straight to
            		// Integer.parseInt; it decides the button label set after the profile fields.
            		focustatus = Integer.parseInt(userInfo.get("focus_status").toString().trim());
            	}
        		     
        		if(userInfo.get("nickname") != null){
        			String nickName = userInfo.get("nickname").toString().trim();
        			mHeadName.setText(nickName);
        			((TextView)findViewById(R.id.top_title)).setText(nickName);
        		}
        		
        		// A missing or blank sex falls back to the woman icon. Through showSexIcon, any
        		// value other than 0 does too.
        		if(userInfo.get("sex") != null && userInfo.get("sex").toString().trim().length() > 0){
        			int sexImg = showSexIcon(Integer.parseInt(userInfo.get("sex").toString().trim()));
        			mSexImg.setBackgroundResource(sexImg);
        		}else{
        			mSexImg.setBackgroundResource(R.drawable.woman);
        		}

      			if(userInfo.get("bbshead") != null){
      				// The avatar URL is the user_bbs_pic prefix plus the trimmed bbshead. If the
      				// download yields no bitmap, a placeholder is set as background: near_woman
      				// when sex is exactly "1", near_man otherwise.
      				final String headImg =   getResources().getString(
      						R.string.user_bbs_pic)
      						+userInfo.get("bbshead").toString().trim();
                	mImageSDownloader.downloadAsync(headImg, mHeadImg, new IdownloadAsyncCallBack(){
						public void getCallBackImage(Bitmap image,
								ImageView view) {
							if(image == null){
				            	 if(userInfo.get("sex") != null && userInfo.get("sex").toString().equals("1")){
				            	    	//女
				            		view.setBackgroundDrawable(getResources().getDrawable(R.drawable.near_woman));
				            	    }else{
				            	    	//男
				            		view.setBackgroundDrawable(getResources().getDrawable(R.drawable.near_man));
				            	    }
							}
						}});
        			mHeadImg.setOnClickListener(new View.OnClickListener() {
	                    public void onClick(View v) {
					        Intent intent = new Intent(mthis, DrawSaveActivity.class);
					        // The full-size image is opened by removing every "/small" from the
					        // URL, e.g. a/small/b.jpg becomes a/b.jpg.
					        intent.putExtra("signupimag", headImg.replaceAll("/small", ""));
					        intent.putExtra("path", "/taldario/cache/pic/");
					        startActivity(intent);
				        
	                    }
	                });
      			
      			  }
        		
        		// citydesc is used only when it is present, non-empty and not the text "null"
        		// after trimming. Otherwise the device's location city name starts the line.
        		if(userInfo.get("citydesc") != null&& !userInfo.get("citydesc").toString().equals("")){
            		if(!userInfo.get("citydesc").toString().trim().equals("null")){
					try {
						sb.append(userInfo.get("citydesc").toString().trim());
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
            		}else{
				    	 sb.append(DdUtil.getLocationCityName(mthis));
				    }
        		}else{
        			sb.append(DdUtil.getLocationCityName(mthis));
        		}
        		
        		if(userInfo.get("birthday") != null ){
        			sb.append( " | ");
					// birthday is read as a millisecond timestamp. A derived age of 0 or less is
					// shown as 1岁, and a missing birthday shows 18岁, so the line reads like City |
					// 25岁 | job.
					Date ageDdate = new Date(Long.valueOf(userInfo.get("birthday").toString()));
					Integer ageD = Integer.parseInt(StrUtil.getDateTOAge(ageDdate));
					if(ageD <=0){
						ageD =1;
					}
					String userAge = ageD+"岁";
            	    sb.append(userAge);
        		}else{
        			sb.append( " | ");
	            	sb.append("18岁");
        		}
        		// A missing or empty job is replaced by a fixed placeholder, so the line always
        		// has three parts.
        		if(userInfo.get("job") != null && !userInfo.get("job").toString().equals("")){
        			sb.append( " | ");
        			String job = userInfo.get("job").toString().trim();
	            	sb.append(job);
        		}else{
	            	sb.append( " | ");
	            	sb.append("无业游民");
        		}
				
	            if(userInfo.get("selfdesc") != null && !userInfo.get("selfdesc").toString().trim().equals("")){
	            	String selfDesc = userInfo.get("selfdesc").toString().trim();
	            	mHeadDesc.setText(selfDesc);
	            }else{
	            	mHeadDesc.setText("这家伙很懒，什么都没有留下");
	            }
        		
	            // The three counters are overwritten only when present, so a missing value keeps
	            // the layout's text.
	            if(userInfo.get("land_num") != null){
				    mLandlordnums .setText(userInfo.get("land_num").toString().trim());
	            }      
	            			
	            if(userInfo.get("badge_num") != null){
				    mBadgenums.setText(userInfo.get("badge_num").toString().trim());
	            }                   

	            if(userInfo.get("fortune") != null){
				    mFortune.setText(userInfo.get("fortune").toString().trim());
	            }
	            mOtherinfo.setText(sb.toString());
        	} 
        	// Any focustatus other than 1 or 2 leaves the button as the layout defines it, and a
        	// click then does nothing because the switch has no default.
        	if (focustatus == 1) {
	            focusBut.setText("取消关注");
	            focusBut.setVisibility(View.VISIBLE);
	        }
	        if (focustatus == 2) {
	            focusBut.setText("+关注");
	            focusBut.setVisibility(View.VISIBLE);
	            
	        }
        	// The button is wired even when userinfo is missing, and then uses the default state
        	// 2.
        	focusBut.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    switch (focustatus) {
                        case 1:
                            // State and label change only when SignService invokes the callback,
                            // not on the click itself.
                            SignService.focusDel(mthis,mFuid,mFname,new IAttion() {
								public void afterAttion() {
									focusBut.setText("+关注");
		                            focustatus = 2;
								}
                            });
                            break;
                        case 2:
                            SignService.focusAdd(mthis,mFuid,mFname,new IAttion() {
								public void afterAttion() {
									focusBut.setText("取消关注");
		                            focustatus = 1;
								}
                            });
                            break;
                    }

                }
            });
    	}
	}
	/**
	 * Maps 0 to the man icon; 1 and every other value give the woman icon.
	 */
	private int showSexIcon(int sex) {
        int reIcon;
        switch (sex) {
            // 男
            case 0:
                reIcon = R.drawable.man_ico;
                break;
            // 女
            case 1:
                reIcon = R.drawable.woman;
                break;
            default:
                reIcon = R.drawable.woman;
        }
        return reIcon;
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.myinfo);
        findViewById(R.id.myinfo_rl_but).setVisibility(View.VISIBLE);
        // The viewed user's id, read before any request or click handler that uses it.
        mFuid = getIntent().getStringExtra("fuid");
        if(mFuid != null && mFuid.equals(DdUtil.getUserId(mthis).toString())){
        }
        getIntent().getStringExtra("funame");
        mHeadImg = (ImageView)findViewById(R.id.myinfo_head_ico);
        mSexImg = (ImageView)findViewById(R.id.myinfo_sex_ico);
	    mOtherinfo = (TextView) findViewById(R.id.myinfo_head_other);//用户的城市，年龄，职业
	    mHeadName = (TextView) findViewById(R.id.myinfo_head_name);//用户的昵称
	    mHeadDesc = (TextView) findViewById(R.id.myinfo_head_desc);//用户的个性签名
	    mLandlordnums = (TextView) findViewById(R.id.myinfo_landlordnums_tv);//地主数
	    mBadgenums = (TextView) findViewById(R.id.myinfo_badgenums_tv);//章数
	    mFortune = (TextView) findViewById(R.id.myinfo_fortune_tv);//财富
	    focusBut = (Button)findViewById(R.id.titBtn);
	    myinfo_but_2Line = (LinearLayout) findViewById(R.id.myinfo_but_2Line);
        
        
        // The data codes "1" to "3" come back in OnClickListItem, where they pick the target
        // screen.
        createListItem(mthis,R.id.mylist,"TA的话题", "1",18, false);
        createListItem(mthis,R.id.mylist,"TA的签到", "2",18, true);
        createListItem(mthis,R.id.mylist,"TA的粉丝", "3",18, true);
        mImageSDownloader = DdUtil.getImageDownloader(mthis, "/taldario/cache/ddsignuppoi/images/");
        
        RelativeLayout imgdomain = (RelativeLayout)findViewById(R.id.myinfo_rl_dp);
        imgdomain.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Intent it = new Intent(mthis, MyAreaListActivity.class);
            	it.putExtra("userid", mFuid);
            	it.putExtra("tit", "TA的地盘");
            	startActivity(it);
            }
        });
        
        RelativeLayout imgarming = (RelativeLayout)findViewById(R.id.myinfo_rl_hz);
        imgarming.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
        	      Intent intent = new Intent(mthis, BadgeListAcitivity.class);
        	      intent.putExtra("userid", mFuid);
        	      startActivity(intent);
            }
        });
        RelativeLayout imgmoney = (RelativeLayout)findViewById(R.id.myinfo_rl_cf);
        imgmoney.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
	    // Requested last, after every view that OnGetJson writes to has been bound.
	    getUserInfo();
	}
	@Override
	public void OnClickListItem(int listId, String txt, String data) {
			// data must be numeric text, since it goes to Integer.parseInt; numbers other than 1,
			// 2 or 3 leave it null, so nothing starts.
			int sel = Integer.parseInt(data);
			Intent it = null ;
			switch(sel){
				case 1:{
					it=new Intent(mthis, MyTopicTabAcitivity.class);
					it.putExtra("userid", mFuid);
					break;
					}
				case 2:{
					it= new Intent(mthis, CheckInListActivity.class);
					// The check-in screen gets a service URL scoped to this user, e.g.
					// ...?userid=7, plus hidefun set to 1.
					it.putExtra("url", UrlUtil.getServiceUrl(mthis, R.string.get_user_signup_list)+"?userid="+mFuid);
					it.putExtra("pname", "TA的签到");
					it.putExtra("hidefun", 1);
					break;
					}
				case 3:{
					it=new Intent(mthis, FunsActivity.class);
					it.putExtra("userid", mFuid);
					break;
					}
				}
			if(it != null){
				startActivity(it);	
			}
	}

}
