/*
 * Check-in screen for a place: it collects a comment plus an optional photo, recorded audio clip
 * or drawn graffiti image, and submits them through the upload flow inherited from CameraActivity.
 * onCreate picks one of three modes from the intent extras, which sets signType, the upload URL
 * and the file in imgpath. doSubmit then adds the form fields to values before handing off to the
 * base class. When the server reply reaches submitFinishCallback, a successful check-in either
 * runs WeiboTask to repost to the checked share services, or goes straight to the event page or
 * finishes. onActivityResult closes this screen too when SignInfoActivity answers with response
 * code 101.
 */
package com.taldario.ddlife.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.Preferences;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.framework.analytics.ClassIndex;
import com.taldario.framework.image.CameraActivity;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.UrlUtil;
import com.taldario.framework.weibo.OAuth;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

import org.codehaus.jackson.type.TypeReference;

public class SignUpActivity extends CameraActivity implements View.OnClickListener {

	/**
	 * 发表签到   [生活服务]
	 */
	private String activity;// 活动Activity
	/**
	 * A nonzero value is sent as actid in doSubmit and sends a successful check-in to
	 * SignInfoActivity instead of finishing.
	 */
	private int actid;// 活动id ,如果为0,则表示不是活动
	EditText comment_text;
	ImageView crphoto;
	ImageButton videoplay;
	TextView wordcount;
	CheckBox cb_shareSina;
	CheckBox cb_shareTencent;
	CheckBox cb_shareRenren;
	/**
	 * pid is the place id sent with the check-in and used in the repost link; pname only appears
	 * in the repost text.
	 */
	String pid;
	/**
	 * The mode extra: "re" selects audio, "fp" selects graffiti, anything else is a plain
	 * check-in; it is also passed as options to doSubmit.
	 */
	String type;
	String img;
	String pname;
	private String msg;
	private Handler handler;
	/**
	 * Clip length from the audiotime extra, defaulting to 10 when absent; it is sent with every
	 * submit, so photo and graffiti check-ins send 0.
	 */
	int audiotime;
	/**
	 * isplay is true only between starting mp and stopping it, and each path that stops mp also
	 * releases it and clears the flag.
	 */
	public MediaPlayer mp;
	boolean isplay = false;
	
	/**
	 * Also selects the phrase that WeiboTask adds to the repost text.
	 */
	int signType = 1;// 1:普通 2：语音神秘的 3:涂鸦
	
	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		@Override
		public void afterTextChanged(Editable s) {
			// Recomputes the counter on each edit against a 140-character limit.
			wordcount.setText(DdUtil.checkWordNum(mthis, comment_text, s, 140, wordcount));
		}
	};
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup);
        Intent it = getIntent();
        pid = it.getStringExtra("pid");
        pname = it.getStringExtra("poiname");
        actid = it.getIntExtra("actid", 0);// 默认为0,则表示不是活动
        activity = it.getStringExtra("activity");
        msg = it.getStringExtra("msg");
        DdUtil.setTitle(mthis, "签到", "发表", this);
        String refile = it.getStringExtra("refile");
        
        cb_shareSina = (CheckBox) findViewById(R.id.cb_sina_sync);
        cb_shareTencent = (CheckBox) findViewById(R.id.cb_tenect_sync);
        cb_shareRenren = (CheckBox) findViewById(R.id.cb_renren_sync);
        cb_shareRenren.setOnClickListener(this);
        // Renren starts checked when already logged in; Sina and Tencent are checked only when
        // both a token and its secret are stored.
        if(DdUtil.renrenIsLogin(mthis)){
        	cb_shareRenren.setChecked(true);
        }
        CheckAccessToken();	//根据Token状态选中CheckBox
        cb_shareSina.setOnClickListener(this);
        cb_shareTencent.setOnClickListener(this);
        
        type = getIntent().getStringExtra("type");
        crphoto = (ImageView) findViewById(R.id.photo);
        videoplay = (ImageButton) findViewById(R.id.videoplay);
        // Audio mode needs type "re" and a non-empty refile extra; the clip itself is read from
        // the fixed upload.wav under SIGNUPFILEPATH, not from refile.
        if (type != null && type.equals("re") && refile!=null && refile.length()>0) {
        	signType = 2;
        	audiotime = it.getIntExtra("audiotime", 10);
        	setUploadUrl(UrlUtil.getServiceUrl(mthis, R.string.audio_signup));
            imgpath = (DdUtil.SIGNUPFILEPATH + "upload.wav");
            crphoto.setVisibility(View.GONE);
            videoplay.setVisibility(View.VISIBLE);
            videoplay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // A tap while playing stops and releases the player; otherwise a new
                        // MediaPlayer is built on each start, because a released one cannot be
                        // reused.
                        if (isplay) {
                            videoplay.setImageResource(R.drawable.play_1);
                            isplay = false;
                            mp.stop();
                            mp.release();
                        } else {
                            mp = new MediaPlayer();
                            File file = new File(DdUtil.SIGNUPFILEPATH + "upload.wav");//录音文件路径
                            FileInputStream fis = new FileInputStream(file);
                            mp.setDataSource(fis.getFD());
                            mp.prepare();
                            // MediaPlayer allows the caller to close the descriptor once
                            // setDataSource has returned.
                            fis.close();
                            mp.start();
                            videoplay.setImageResource(R.drawable.stop);
                            isplay = true;
                            // When the clip ends the listener resets the icon and flag and
                            // releases the player, so onDestroy skips it.
                            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    videoplay.setImageResource(R.drawable.play_1);
                                    isplay = false;
                                    mp.stop();
                                    mp.release();
                                }
                            });
                        }
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }else if(type != null && type.equals("fp") && Preferences.drawBitmap != null){
        	signType = 3;
        	setUploadUrl(UrlUtil.getServiceUrl(mthis, R.string.graffiti_signup));
        	imgpath = (DdUtil.SIGNUPFILEPATH + "upload.jpg");
			SaveStream(Preferences.drawBitmap, imgpath);
			crphoto.setImageDrawable(DdUtil.BitMapToDrawAble(Preferences.drawBitmap));//顯示圖片
			crphoto.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					finish();
				}
			});
        }else{
            // Plain mode: the photo and its close button both go through dealPhoto, which uses the
            // close button's visibility as the has-photo flag.
            DdUtil.deleteFile(imgpath);//删除upload.jpg
            signType = 1;
            ((ImageView) findViewById(R.id.crphotoclose)).setOnClickListener(this);
            crphoto.setOnClickListener(this);
            setUploadUrl(UrlUtil.getServiceUrl(mthis, R.string.commom_signup));
        }
        wordcount = (TextView) findViewById(R.id.wordcount);
        comment_text = (EditText) findViewById(R.id.comment_text);
        comment_text.addTextChangedListener(watcher);
        if (msg != null) {
            comment_text.setHint(msg);
        }
    }
	
    @Override
    protected void onDestroy() {
        // Stops playback still running when the screen closes; after a completion or a stop tap
        // isplay is already false, so a released player is not touched again.
        if (isplay && mp != null) {
            isplay = false;
            mp.stop();
            mp.release();
        }
        super.onDestroy();
    }

    @Override
    protected void doSubmit(int requestCode, String options) {
        // The fields go into the inherited values map, and super.doSubmit takes over from there
        // with the upload URL chosen in onCreate.
        String[] xy = DdUtil.getXy(mthis);
        values.put("userid", DdUtil.getUserId(mthis));
        values.put("username", DdUtil.getUserName(mthis));
        values.put("g_mapid", DdUtil.getLocationCityId(mthis));
        values.put("pid", pid);
        values.put("x", xy[0]);
        values.put("y", xy[1]);
        values.put("signupcontent", comment_text.getText().toString());
        values.put("audiotime", String.valueOf(audiotime));
        // syntag names the services to sync: s for Sina, t for Tencent, each only when its box is
        // checked and a token is stored. Both give ",s,t", trimmed to "s,t"; with neither, syntag
        // is not sent. Renren never appears here; WeiboTask posts to it.
        String syntag = "";
        if (cb_shareSina.isChecked() && !"".equals(DdUtil.readPreferences(mthis, "sina_accessToken", ""))) {
        	syntag += ",s";
        }
        if(cb_shareTencent.isChecked() && !"".equals(DdUtil.readPreferences(mthis, "tencent_accessToken", ""))){
        	syntag += ",t";
        }
        if(!"".equals(syntag)){
        	syntag = syntag.substring(1);//去掉第一个逗号
        	values.put("syntag", syntag);
        }
        
        if(actid != 0)values.put("actid", String.valueOf(actid));
        super.doSubmit(requestCode, options);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The header submit button refuses an empty comment; otherwise it submits with request
            // code 11 and the mode type as options.
            case R.id.g_head_top_but:
                if (comment_text.getText().toString().equals("")) {
                    DdUtil.showTip(this, "随便写点什么吧。");                    
                } else {
                    doSubmit(11, type);
                }
                break;
            case R.id.photo:
            	dealPhoto();
                break;
            case R.id.crphotoclose:
            	dealPhoto();
                break;
            // Checking a share box without a stored token and secret unchecks it again and starts
            // that service's login, so a click never leaves a box checked without credentials.
            case R.id.cb_sina_sync:
                if(((CheckBox)v).isChecked()){
                	SharedPreferences preferences = getSharedPreferences("taldario_life", MODE_PRIVATE);
                	if (preferences.getString("sina_accessToken", "").equals("") ||
                    		preferences.getString("sina_accessTokenSecret", "").equals("")) {
				        ((CheckBox)v).setChecked(false);//未授权
				        DdUtil.sinaLogin(mthis);
                	}
                }
            	break;
            case R.id.cb_tenect_sync:
            	if(((CheckBox)v).isChecked()){
                	SharedPreferences preferences = getSharedPreferences("taldario_life", MODE_PRIVATE);
                	if (preferences.getString("tencent_accessToken", "").equals("") ||
                    		preferences.getString("tencent_accessTokenSecret", "").equals("")) {
                		((CheckBox)v).setChecked(false);//未授权
                		DdUtil.tencentLogin(mthis);
                	}
                }
            	break;
            case R.id.cb_renren_sync:
            	if(((CheckBox)v).isChecked() && !DdUtil.renrenIsLogin(mthis)){
            		((CheckBox)v).setChecked(false);
            		DdUtil.renrenLogin(mthis);
            	}
            	break;
        }
    }
    
    /**
     * 有图片--点击关闭
     * 无图片--点击继续添加图片
     */
    private void dealPhoto(){
    	// The close button is made visible only in selPicCallback, so GONE means no photo yet and
    	// the menu offers album or camera; otherwise the user is asked to confirm replacing the
    	// photo.
    	if(findViewById(R.id.crphotoclose).getVisibility() == View.GONE){//没有图片
            String[] menu = new String[] { "从相册选择", "拍照上传" };
            new AlertDialog.Builder(mthis).setTitle("请选择上传方式").setItems(
                    menu, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int which) {
                            if (which == 0) {
                                // Album picks use SIGNUPFILEPATH and camera shots
                                // SIGNUPFILEPATH_CAMERA; WeiboTask attaches a picture only from
                                // one of these two upload.jpg paths.
                                imgpath = DdUtil.SIGNUPFILEPATH + "upload.jpg";
                                albumGet();
                            } else if (which == 1) {
                                // The camera needs an SD card; without one only a dialog is shown
                                // and imgpath is left unchanged.
                                if (DdUtil.hasSdCard()){
                                    imgpath = DdUtil.SIGNUPFILEPATH_CAMERA + "upload.jpg";
                                    cameraGet();
                                }else {
                                	DdUtil.systemDialog(mthis, "请插入SD卡");
                                }
                            }
                        }
                    }).create().show();
    	}else{
            new AlertDialog.Builder(mthis).setMessage("确定要更换图片吗？").setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Clearing hides the close button and restores the camera placeholder.
                            // imgpath is left as it was, but the file at it is removed.
                            img = "";
                            DdUtil.deleteFile(imgpath);
                            findViewById(R.id.crphotoclose).setVisibility(View.GONE);
                            crphoto.setImageResource(R.drawable.camera);
                        }
                    }).setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();   		
    	}
    }
    
    /**
     * Sets each box from the stored credentials, which also unchecks a box whose token or secret
     * is missing.
     */
    private void CheckAccessToken(){
        SharedPreferences preferences = getSharedPreferences("taldario_life", MODE_PRIVATE);
        
        cb_shareSina.setChecked(!preferences.getString("sina_accessToken", "").equals("") &&
        		!preferences.getString("sina_accessTokenSecret", "").equals(""));
        cb_shareTencent.setChecked(!preferences.getString("tencent_accessToken", "").equals("") &&
        		!preferences.getString("tencent_accessTokenSecret", "").equals(""));
    }
    
	/**
	 * Runs once a picture is chosen; showing the close button is what switches dealPhoto to its
	 * replace branch.
	 */
	@Override
	public void selPicCallback() {
		crphoto.setImageBitmap(getB());//显示选择的图片
		findViewById(R.id.crphotoclose).setVisibility(View.VISIBLE);// 显示关闭
	}
	
    @Override
    public void submitFinishCallback(int requestCode) {
        // Copies the base class's raw result into json and parses it; a failed parse is reported
        // as a network timeout.
        json = result;
        CommonBeanResult<HashMap> rst = DdUtil.fromJson(json, new TypeReference<CommonBeanResult<HashMap>>() {});
        System.out.println("result->:" + json);
        if (rst != null) {
        	// A signupresult map in infoMap marks success; otherwise the server's result text, or
        	// a generic message, is shown and the screen stays open for another try.
        	HashMap signupresult = (HashMap) rst.getInfoMap().get("signupresult");
            if (signupresult != null) {// 签到结果 
            	// With any share box checked, WeiboTask finishes the screen after posting. With
            	// none checked, an event check-in opens SignInfoActivity as WeiboTask does, and
            	// any other finishes here.
            	if(cb_shareSina.isChecked() || cb_shareTencent.isChecked() || cb_shareRenren.isChecked()){
            		WeiboTask task = new WeiboTask();
                    task.execute();	//同步微博
            	}else if(actid != 0){//活动签到
			   	 Intent it = new Intent(mthis, SignInfoActivity.class);
			   	 it.putExtra("activity", activity);
			   	 it.putExtra("actid", actid);
			   	 startActivityForResult(it, 1);
            	}else{
            		DdUtil.showTip(mthis, "签到成功");
            		PoiDetailActivity.needRef = true;
            		// A plain check-in with no sharing returns 100 without the action=finish extra
            		// that the WeiboTask path adds.
            		setResult(100);
            		finish();
            	}
            } else {
                String s1 = rst.getInfoMap().get("result") == null ? "签到出错了" : (String) rst.getInfoMap().get("result");
                DdUtil.showTip(mthis, s1);
            }
        } else {
            DdUtil.showTip(mthis, "网络连接超时,请重试");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
    	// SignInfoActivity is started with request code 1 from two places; its response 101 makes
    	// this screen also return 100 with action=finish and close, and any other result goes to
    	// the base class.
    	if(responseCode == 101){//签到奖励(领取)的结果
			Intent it = new Intent();
	    	it.putExtra("action", "finish");
	    	setResult(100,it);
            finish();
		}else{
			super.onActivityResult(requestCode, responseCode, data);
		}
    }

    /**
     * Reposts the check-in to the checked services off the UI thread behind a progress dialog. It
     * then deletes the uploaded file and ends the flow as submitFinishCallback does without
     * sharing, except that a plain check-in returns 100 with action=finish.
     */
    class WeiboTask extends AsyncTask<String, Void, String> {
        ProgressDialog mProgressDialog;
        
        public WeiboTask() {
            mProgressDialog = new ProgressDialog(mthis);
            mProgressDialog.setMessage("同步到微博中...");
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(String wbresult) {
        	// A failed repost only shows a tip; the task runs only after the server accepted the
        	// check-in, so the flow continues either way.
        	if("error".equals(wbresult)) DdUtil.showTip(mthis, "同步失败，可能网络超时或发布内容重复");
            mProgressDialog.dismiss();
    		DdUtil.deleteFile(imgpath);//删除上传的文件
        	if(actid == 0){//普通签到
        		DdUtil.showTip(mthis, "签到成功!");
        		Intent it = new Intent();
        		it.putExtra("action", "finish");
        		setResult(100,it);
        		ClassIndex.getIndex(DdUtil.getClassName(mthis));
        		finish();
        	}else{//活动签到
			   	 Intent it = new Intent(mthis, SignInfoActivity.class);
			   	 it.putExtra("activity", activity);
			   	 it.putExtra("actid", actid);
			   	 startActivityForResult(it, 1);
        	}
        }
        
        @Override
        protected String doInBackground(String... params) {
        	try {
        		String wbresult = "";
        		String sinaContent = null,tencentContent = null,addStr = "";
        		// Only audio (2) and graffiti (3) add a phrase; a plain check-in (1) leaves addStr
        		// empty.
        		switch(signType){
        		case 2:
        			addStr = "发表了神秘语音";
        			break;
        		case 3:
        			addStr = "留下了涂鸦大作";
        			break;
        		}
        		// One text serves every service: place name, mode phrase, comment, and a link
        		// built from the city id and pid.
        		String cont = "我在："+ pname + addStr + " \n" + comment_text.getText().toString() + " \nhttp://www.map.example/map/" +
        		DdUtil.getLocationCityId(mthis) + "/point-"+ pid + "--.htm";
                // As with syntag, Sina and Tencent each need the box checked and a stored token;
                // Renren is checked later against its login state.
                if(cb_shareSina.isChecked() && !"".equals(DdUtil.readPreferences(mthis, "sina_accessToken", ""))) sinaContent = cont;
                if(cb_shareTencent.isChecked() && !"".equals(DdUtil.readPreferences(mthis, "tencent_accessToken", ""))) tencentContent = cont;
				// Since && binds before ||, the file is dropped when it is missing or when imgpath
				// is neither upload.jpg path. For example, graffiti's SIGNUPFILEPATH/upload.jpg is
				// attached but audio's upload.wav is not.
				File fl = new File(imgpath);
				if(!fl.exists() || !(DdUtil.SIGNUPFILEPATH + "upload.jpg").equals(imgpath) && 
						!(DdUtil.SIGNUPFILEPATH_CAMERA + "upload.jpg").equals(imgpath))
					fl = null;
				if(sinaContent != null) OAuth.UpdataWeiboStatus(mthis, OAuth.WeiboProvider.SINA,sinaContent,fl,null);
				if(tencentContent != null) OAuth.UpdataWeiboStatus(mthis, OAuth.WeiboProvider.TENCENT,tencentContent,fl,null);
				if(cb_shareRenren.isChecked() && DdUtil.renrenIsLogin(mthis))OAuth.UpdataWeiboStatus(mthis, OAuth.WeiboProvider.RENREN, cont, fl,null);
                // An empty string means success; an exception stops the remaining posts and
                // returns "error" for onPostExecute.
                return wbresult;    
            } catch (Exception e) {
            	e.printStackTrace();
            	try{
            		return "error";
            	}catch(Exception e2){
            		e2.printStackTrace();
            	}
            }
            return null;
        }
    }
}
