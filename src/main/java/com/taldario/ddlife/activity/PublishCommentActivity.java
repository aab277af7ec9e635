/*
 * Lets the user post a comment, or a reply to an earlier comment, and then optionally repeat it to
 * Sina, Tencent and Renren. onCreate reads the mode and ids from the Intent and installs a header
 * click handler that builds the insertReplies request and passes it to getJson. OnGetJson parses
 * the server answer and, unless the flag is "-1", starts WeiboTask. WeiboTask posts to every
 * checked network in the background and then closes the screen with result code 100.
 */
package com.taldario.ddlife.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.framework.activity.TaldarioActivity;
import com.taldario.framework.analytics.ClassIndex;
import com.taldario.framework.util.Anim;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.UrlUtil;
import com.taldario.framework.weibo.OAuth;

import java.io.File;
import java.util.HashMap;

import org.codehaus.jackson.type.TypeReference;

/**
 * 发表评论<br>
 */
public class PublishCommentActivity extends TaldarioActivity implements
		View.OnClickListener {

	/**
	 * Each box starts checked when its network already has stored credentials, and it is forced
	 * off when the user ticks it but login fails; WeiboTask reads these states later.
	 */
	CheckBox cb_shareSina;
	CheckBox cb_shareTencent;
	CheckBox cb_shareRenren;
	boolean isreply;//判断是回复还是评论
	/**
	 * All three come from the launching Intent; mgmid is sent to the server, while groupid and tid
	 * are used only in the shared text WeiboTask builds.
	 */
	String mgmid,tid,groupid;
	TextView wordcount;
	EditText comment_text;
	/**
	 * refuserid, refusername and mobilecont are filled only in reply mode, where they become the
	 * refuserid, refusername and refcont parameters.
	 */
	String refuserid,refusername,mobilecont,fkuser,username,uhead;
	/****检测缩字数*****/
	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// The 140-character limit is passed to DdUtil.checkWordNum, and whatever it returns
			// replaces the counter label after every edit.
			wordcount.setText(DdUtil.checkWordNum(mthis, comment_text, s, 140, wordcount));
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.publishcomment);
		Intent it=getIntent();
		isreply=it.getBooleanExtra("isreply", false);
		mgmid=it.getStringExtra("mgmId");
		tid=it.getStringExtra("tid");
		groupid=it.getStringExtra("groupid");
		wordcount=(TextView) findViewById(R.id.wordcount);
		comment_text=(EditText) findViewById(R.id.comment_text);
		comment_text.addTextChangedListener(watcher);
		
		cb_shareSina = (CheckBox) findViewById(R.id.cb_sina_sync);
		cb_shareTencent = (CheckBox) findViewById(R.id.cb_tenect_sync);
		SharedPreferences preference = getSharedPreferences("taldario_life",
				MODE_PRIVATE);
		// The box is checked only when both the token and the secret are non-empty; if either is
		// missing, the OR is true and the negation yields false.
		cb_shareSina.setChecked(!("".equals(preference.getString(
				"sina_accessToken", "")) || "".equals(preference.getString(
				"sina_accessTokenSecret", ""))));
		cb_shareTencent.setChecked(!("".equals(preference.getString(
				"tencent_accessToken", "")) || "".equals(preference.getString(
				"tencent_accessTokenSecret", ""))));
		cb_shareSina.setOnClickListener(this);
		cb_shareTencent.setOnClickListener(this);
		cb_shareRenren = (CheckBox) findViewById(R.id.cb_renren_sync);
		cb_shareRenren.setOnClickListener(this);
		if (DdUtil.renrenIsLogin(mthis)) {
			cb_shareRenren.setChecked(true);
		}
		
		// The two branches build the same request, except that a reply also carries the referenced
		// user and that user's text.
		if(!isreply){
			DdUtil.setTitle(mthis, "发表评论", "发表",new View.OnClickListener() {   //发表评论点击事件
				@Override
				public void onClick(View v) {
					v .setAnimation(Anim.GetButanimation(mthis));
					if(comment_text.getText()!=null&&comment_text.getText().length()!=0){
						// The button is disabled before the request is sent; OnGetJson re-enables
						// the header button whatever the outcome.
						v.setEnabled(false);
						String url=UrlUtil.getServiceUrl(mthis,R.string.insertReplies);
						// Free-text values such as the user name and the comment are passed
						// through Uri.encode so that characters like & or spaces cannot split the
						// query string.
						String pararms="?fkuser="+DdUtil.getUserId(mthis)+"&username="
						+Uri.encode(DdUtil.getUserName(mthis))+"&uhead="+DdUtil.getBbshead(mthis)
						+"&mobilecont="+Uri.encode(comment_text.getText().toString()) +"&g_mapid="
						+DdUtil.getCurrentCityId(mthis)+"&mgmid="+mgmid;
						getJson(url+pararms,2,true);	
					} else {
						DdUtil.showTip(mthis, "请输入内容");
					}
				}
			});
		} else {
			/** 获得传递回来的refuserid */
			refuserid = it.getStringExtra("refuserid");
			refusername = it.getStringExtra("refusername");
			mobilecont = it.getStringExtra("mobilecont");
			/**
			 * 发表回复
			 */
			DdUtil.setTitle(mthis, "发表回复", "发表",new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(comment_text.getText()!=null&&comment_text.getText().length()!=0){
						String url=UrlUtil.getServiceUrl(mthis,R.string.insertReplies);
						// A reply adds the referenced user id, the encoded name and the encoded
						// quoted text, then mgmid last.
						String pararms="?fkuser="+DdUtil.getUserId(mthis)+"&username="
						+Uri.encode(DdUtil.getUserName(mthis))+"&uhead="+DdUtil.getBbshead(mthis)
						+"&mobilecont="+Uri.encode(comment_text.getText().toString()) +"&g_mapid="
						+DdUtil.getCurrentCityId(mthis)+"&refuserid="+refuserid+"&refusername="+Uri.encode(refusername)
						+"&refcont="+Uri.encode(mobilecont)+"&mgmid="+mgmid;
						getJson(url+pararms,true,true);
					}else {
						DdUtil.showTip(mthis, "请输入内容");
					}
				}
			});
		}
		// super.onCreate runs only after the layout, listeners and title handler are in place.
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cb_sina_sync:
			// A tick is kept only if the login helper returns true; otherwise the box reverts to
			// unchecked.
			if (((CheckBox) v).isChecked() && !DdUtil.sinaLogin(mthis))
				((CheckBox) v).setChecked(false);
			break;
		case R.id.cb_tenect_sync:
			if (((CheckBox) v).isChecked() && !DdUtil.tencentLogin(mthis))
				((CheckBox) v).setChecked(false);
			break;
		case R.id.cb_renren_sync:
			// For Renren, an unauthenticated tick is undone and a login is started instead, so the
			// user must tick again once logged in.
			if (((CheckBox) v).isChecked() && !DdUtil.renrenIsLogin(mthis)) {
				((CheckBox) v).setChecked(false);
				DdUtil.renrenLogin(mthis);
			}
			break;
		}
	}
	@Override
	public void OnGetJson() {
		// The response is read into a CommonBeanResult whose info map holds flag and, on failure,
		// reason.
		rs = DdUtil.fromJson(json,
				new TypeReference<CommonBeanResult<HashMap>>() {
				});
		((Button) findViewById(R.id.g_head_top_but)).setEnabled(true);
		if (rs != null) {
			try {
				// If flag is absent, toString throws, and the catch below shows the generic error
				// tip.
				String flag = ((HashMap) rs.getInfoMap()).get("flag")
						.toString();

				// Any flag other than "-1" counts as success and hands off to WeiboTask, which
				// finishes the activity.
				if (!"-1".equals(flag)) {
					WeiboTask wt = new WeiboTask();
					wt.execute();
				} else {
					// On failure the server's reason is shown when it is present; otherwise a
					// generic message is shown.
					if(rs.getInfoMap().get("reason")==null){
						String show="发布出错了";
						DdUtil.showTip(mthis, show);
					}else{
						String show=(String)rs.getInfoMap().get("reason");
						DdUtil.showTip(mthis, show);
					}
				}

			} catch (Exception e) {
				String show="发布出错了";
				DdUtil.showTip(mthis, show);
				e.printStackTrace();
			}

		} else {
			String show="发布出错了";
			DdUtil.showTip(mthis, show);
		}
		super.OnGetJson();
	}
	/**
	 * The constructor runs on the UI thread, so the dialog is created there; the dialog exists
	 * only if at least one share box is checked.
	 */
	class WeiboTask extends AsyncTask<String, Void, String> {
		ProgressDialog mProgressDialog;

		public WeiboTask() {
			if (cb_shareSina.isChecked() || cb_shareTencent.isChecked() || cb_shareRenren.isChecked()) {
				mProgressDialog = new ProgressDialog(mthis);
				mProgressDialog.setMessage("同步到微博中...");
			}
		}

		@Override
		protected void onPreExecute() {
			if (mProgressDialog != null)
				mProgressDialog.show();
		}

		@Override
		protected void onPostExecute(String wbresult) {
			// A failed sync shows its own tip, but the success tip, result and finish still
			// follow.
			if ("error".equals(wbresult))
				DdUtil.showTip(mthis, "同步失败，可能网络超时或发布内容重复");
			if (mProgressDialog != null)
				mProgressDialog.dismiss();
			String show="恭喜,发表成功!";
			DdUtil.showTip(mthis, show);
			Intent it=new Intent();
			it.putExtra("action", "finish");
			// Result code 100 with action=finish tells the caller that the post went through.
			setResult(100,it);
			ClassIndex.getIndex(DdUtil.getClassName(mthis));
			finish();
		}

		protected String doInBackground(String... params) {
			String wbresult = "";
			try {
				String sinaContent = null, tencentContent = null;
				// The share text is the comment followed by a share link built from city id,
				// groupid and tid.
				String content="http://share.example/gf_"+DdUtil.getCurrentCityId(mthis)+"_"+groupid+"_"+tid;
				// Text over 100 characters is cut. For example, 150 characters become the first
				// 100, then "... ", then the link; 80 characters become the text, a space and the
				// link.
				if (comment_text.getText() != null
						&& comment_text.getText().length() > 100) {
					content = comment_text.getText().toString()
							.substring(0, 100) + "... "+content;
				} else {
					content = comment_text.getText().toString() + " "+content;
				}
				// Sina and Tencent need both the tick and a non-empty stored access token; Renren
				// instead checks its login state.
				if (cb_shareSina.isChecked()
						&& !"".equals(DdUtil.readPreferences(mthis, "sina_accessToken", ""))) {
					sinaContent = content;
				}
				if (cb_shareTencent.isChecked()
						&& !"".equals(DdUtil.readPreferences(mthis, "tencent_accessToken", ""))) {
					tencentContent = content;
				}

				// A previously captured upload1.jpg is attached to every post when it exists;
				// otherwise the file argument is null.
				String filepath=DdUtil.SIGNUPFILEPATH_CAMERA + "upload1.jpg";
				File fl=new File(filepath);
				if(!fl.exists()){
					fl=null;
				}
				if (sinaContent != null)
					OAuth.UpdataWeiboStatus(mthis, OAuth.WeiboProvider.SINA,
							sinaContent, fl, null);

				if (tencentContent != null)
					OAuth.UpdataWeiboStatus(mthis,
							OAuth.WeiboProvider.TENCENT, tencentContent, fl, null);

				if (cb_shareRenren.isChecked()&& DdUtil.renrenIsLogin(mthis)) {
					OAuth.UpdataWeiboStatus(mthis,
							OAuth.WeiboProvider.RENREN, content, fl, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception stops the remaining posts, and "error" is returned to
				// onPostExecute; success returns an empty string.
				return "error";
			}
			return wbresult;
		}

	}

}
