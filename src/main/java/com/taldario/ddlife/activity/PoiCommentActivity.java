/*
 * Shows the review form for one place and submits it. onCreate reads the place id, type and name
 * from the launching Intent. It then uses the type to choose which score and detail rows are
 * visible, and pre-ticks the share boxes for accounts that already have stored credentials. The
 * title-bar button builds a GET URL from the text fields and the four rating fields that
 * onRatingChanged keeps up to date. When the reply reports success, WeiboTask posts a summary to
 * each ticked and logged-in account, then closes the screen.
 */
package com.taldario.ddlife.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.util.ICommonAsyCallBack;
import com.taldario.framework.activity.TaldarioActivity;
import com.taldario.framework.analytics.ClassIndex;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.UrlUtil;
import com.taldario.framework.weibo.OAuth;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

public class PoiCommentActivity extends TaldarioActivity implements RatingBar.OnRatingBarChangeListener,View.OnClickListener {
	String poiId;// 商家ID
	String poiType;// 商家类型
	String poiName;
	String poiContent;
	
	CheckBox cb_shareSina;
	CheckBox cb_shareTencent;
	CheckBox cb_shareRenren;
	/**
	 * The four scores start at 3, so an untouched rating bar still submits 3 for its category.
	 */
	int tastePos = 3;
	int servicePos=3;
	int envirPos=3;
	int ratioPos=3;
	EditText ed_comment;//评论文本
	EditText ed_price;//人均价格
	EditText ed_opentime;//营业时间
	EditText ed_park;//泊车
	
	
	TextView wordcount;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment);
		
		DdUtil.setTitle(mthis,"点评","提交",new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A comment that is null, empty or only whitespace is rejected with a dialog, and
				// no request is built.
				if(ed_comment.getText()==null||ed_comment.getText().toString().trim().length()==0)
				{
					DdUtil.systemDialog(mthis, "点评内容不能为空!");
				}
				else
				{
				String url = UrlUtil.getServiceUrl(mthis, R.string.submitcomment) + "?";
				 
				url += "userid=" + DdUtil.getUserId(mthis);
				url += "&username=" + DdUtil.getUserName(mthis);

				url += "&g_poiId=" + poiId;
				url += "&pname=" + poiName;

				url += "&poitype=" + poiType;

				// The user-typed fields (price, open time, comment) are Uri-encoded so characters
				// such as & or spaces cannot break the query string.
				url += "&price="+Uri.encode(ed_price.getText().toString());

				url += "&opentime="+Uri.encode(ed_opentime.getText().toString());
				
				// Line breaks are replaced before encoding, so "good\nfood" is sent as "good
				// food".
				url+="&dp_content="+Uri.encode(ed_comment.getText().toString().replaceAll("[\n\r]","   "));

				url += "&taste="+tastePos;

				url += "&service=" + servicePos;

				url += "&envir=" +envirPos;

				url += "&ratio=" + ratioPos ;
				
				url += "&dpsources=8";
				

				
				// When the network check fails, no request is sent.
				if (DdUtil.CheckNetwork(mthis)) {
					DdUtil.getjson(url, mthis, 2, true,
							new ICommonAsyCallBack() {
								@Override
								public void OnGetJson(String jsonbk,
										CommonBeanResult rs) {
									CommonBeanResult crs = DdUtil
											.fromJson(
													jsonbk,
													new TypeReference<CommonBeanResult<HashMap>>() {
													});
									// Success means the first result map has an "rs" value
									// containing "成功". A null result, a missing map or any other
									// text shows the failure tip and keeps the form open.
									if (crs != null
											&& crs.getResultMap() != null
											&& crs.getResultMap().get(0) != null) {
										Map rsmap = (Map) crs.getResultMap()
												.get(0);
										if (rsmap.get("rs") != null
												&& rsmap.get("rs").toString().indexOf("成功") >= 0) {
											// 发微博
											WeiboTask task = new WeiboTask();
											// The task also runs when no share box is ticked. Its
											// onPostExecute is what shows the success tip and
											// finishes the activity.
											task.execute();
											
										} else {
											DdUtil.showTip(mthis, "发布点评失败");
										}
									} else {
										DdUtil.showTip(mthis, "发布点评失败");
									}
								}
							});
				}
			  }
			}
		});

		DdUtil.hideInput(mthis);
		wordcount = (TextView) findViewById(R.id.wordcount);
		Intent it = this.getIntent();
		poiId = it.getStringExtra("pid");
		poiType = it.getStringExtra("type");
		poiName = it.getStringExtra("pname");
		// Defaulting to "01" keeps poiType non-null, because intiControls calls startsWith on it.
		// This is why the extras are read before intiControls runs.
		if (poiType == null || poiType.length() == 0) {
			poiType = "01";
		}
		
		//用于设置控件
		intiControls();
		
		cb_shareSina = (CheckBox) findViewById(R.id.cb_sina_sync);
		cb_shareSina.setOnClickListener(this);
		cb_shareTencent = (CheckBox) findViewById(R.id.cb_tenect_sync);
		cb_shareTencent.setOnClickListener(this);
		cb_shareRenren = (CheckBox) findViewById(R.id.cb_renren_sync);
		cb_shareRenren.setOnClickListener(this);
		// A box is pre-ticked only when both the token and the secret are stored as non-empty
		// strings.
		if (!"".equals(DdUtil.readPreferences(mthis, "sina_accessToken"))
				&& !"".equals(DdUtil
						.readPreferences(mthis, "sina_accessTokenSecret"))) {
			cb_shareSina.setChecked(true);
		}
		if (!"".equals(DdUtil.readPreferences(mthis, "tencent_accessToken"))
				&& !"".equals(DdUtil.readPreferences(mthis,
						"tencent_accessTokenSecret"))) {
			cb_shareTencent.setChecked(true);
		}
		if (DdUtil.renrenIsLogin(mthis)) {
			cb_shareRenren.setChecked(true);
		}
	}

	/**
	 * 初始化所有控件
	 */
	private void intiControls() {
		((RatingBar) findViewById(R.id.rb_1)).setOnRatingBarChangeListener(this);
		((RatingBar) findViewById(R.id.rb_2)).setOnRatingBarChangeListener(this);
		((RatingBar) findViewById(R.id.rb_3)).setOnRatingBarChangeListener(this);
		((RatingBar) findViewById(R.id.rb_4)).setOnRatingBarChangeListener(this);
		
		ed_comment =(EditText)findViewById(R.id.comment_text);
		ed_comment.addTextChangedListener(watcher);
		
		ed_price=(EditText)findViewById(R.id.edit_price);
		ed_opentime=(EditText)findViewById(R.id.edit_time);
		ed_park=(EditText)findViewById(R.id.edit_park);
		
		// Every child row is hidden first, so each branch below only has to switch on the rows
		// that apply to its type.
		LinearLayout main_rl=(LinearLayout)findViewById(R.id.main_rl);
		for(int i=0;i<main_rl.getChildCount();i++)
		{
			main_rl.getChildAt(i).setVisibility(View.GONE);
		}
		
		// Types are matched by prefix. A type starting with "14.11" hides the whole detail panel,
		// so only the comment box and sharing remain.
		if (poiType.startsWith("14.11"))
		{
			main_rl.setVisibility(View.GONE);
		}
		else if (poiType.startsWith("12.10")||poiType.startsWith("12.09"))
		{
			 findViewById(R.id.p2).setVisibility(View.VISIBLE);
			 findViewById(R.id.p3).setVisibility(View.VISIBLE);
			 findViewById(R.id.p4).setVisibility(View.VISIBLE);
			 ed_price.setVisibility(View.VISIBLE);
			 findViewById(R.id.e1).setVisibility(View.VISIBLE);
			 ed_opentime.setVisibility(View.GONE);
			 findViewById(R.id.e2).setVisibility(View.GONE);
		}
		else 
		{
			// With the default "01" type, rows p1–p3 are shown, plus the price row. Other types
			// show p2–p4 instead. The open-time row stays hidden in every branch.
			if (poiType.startsWith("01"))
			{
				 findViewById(R.id.p1).setVisibility(View.VISIBLE);
				 findViewById(R.id.p2).setVisibility(View.VISIBLE);
				 findViewById(R.id.p3).setVisibility(View.VISIBLE);
				 ed_price.setVisibility(View.VISIBLE);
				 findViewById(R.id.e1).setVisibility(View.VISIBLE);
				 ed_opentime.setVisibility(View.GONE);
				 findViewById(R.id.e2).setVisibility(View.GONE);
			}
			else//其它
			{
				 findViewById(R.id.p2).setVisibility(View.VISIBLE);
				 findViewById(R.id.p3).setVisibility(View.VISIBLE);
				 findViewById(R.id.p4).setVisibility(View.VISIBLE);
				 ed_price.setVisibility(View.VISIBLE);
				 findViewById(R.id.e1).setVisibility(View.VISIBLE);
				 ed_opentime.setVisibility(View.GONE);
				 findViewById(R.id.e2).setVisibility(View.GONE);
			}
			 
		}
		
	}
	
	@Override
	public void onRatingChanged(RatingBar rb, float val, boolean fromUser) {
		// The float rating is truncated to an int, so a half-star value of 3.5 is stored as 3.
		int rid=rb.getId();
		switch(rid)
		{
		case R.id.rb_1:tastePos=(int)Math.abs(val);
		break;
		case R.id.rb_2:servicePos=(int)Math.abs(val);
		break;
		case R.id.rb_3:envirPos=(int)Math.abs(val);
		break;
		case R.id.rb_4:ratioPos=(int)Math.abs(val);
		break;
		}
	}
	
	/**
	 * Being a field initializer, the watcher exists before onCreate runs, so intiControls can
	 * attach it to the comment box.
	 */
	private TextWatcher watcher =new TextWatcher() {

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
			// Recomputes the counter text on every edit, passing 140 as the word limit.
			wordcount.setText(DdUtil.checkWordNum(mthis, ed_comment, s, 140,wordcount));
		}
	};



	@Override
	public void onClick(View v) {
		// Only ticking a box does anything. If the matching account has no stored credentials, the
		// box is unticked again and that account's login is started, so a ticked box implies a
		// login was present.
		switch (v.getId()) {
		case R.id.cb_sina_sync:
			if (((CheckBox) v).isChecked()) { // 选中
				SharedPreferences preferences = getSharedPreferences(
						"taldario_life", Context.MODE_PRIVATE);
				String accessToken = preferences.getString("sina_accessToken",
						"");
				String accessTokenSecret = preferences.getString(
						"sina_accessTokenSecret", "");
				// Both the access token and its secret must be non-empty. Either one missing
				// counts as not logged in.
				if (accessToken.equals("") || accessTokenSecret.equals("")) {
					((CheckBox) v).setChecked(false);
					DdUtil.sinaLogin(mthis);
				}
			}
			break;
		case R.id.cb_tenect_sync:
			if (((CheckBox) v).isChecked()) { // 选中
				SharedPreferences preferences = getSharedPreferences(
						"taldario_life", Context.MODE_PRIVATE);
				String accessToken = preferences.getString(
						"tencent_accessToken", "");
				String accessTokenSecret = preferences.getString(
						"tencent_accessTokenSecret", "");
				if (accessToken.equals("") || accessTokenSecret.equals("")) {
					((CheckBox) v).setChecked(false);
					DdUtil.tencentLogin(mthis);
				}
			}
			break;
		case R.id.cb_renren_sync:
			if (((CheckBox) v).isChecked()) { // 选中
				if (!DdUtil.renrenIsLogin(mthis)) {
					((CheckBox) v).setChecked(false);
					DdUtil.renrenLogin(mthis);
				}
			}
			break;
		default:

			break;
		}
	}

	/**
	 * Runs after a successful submit: it posts the review to the ticked accounts off the UI
	 * thread, then reports and closes the screen.
	 */
	class WeiboTask extends AsyncTask<String, Void, String> {
		ProgressDialog mProgressDialog;
		public WeiboTask() {
			// A progress dialog is created only when at least one ticked account has a token (or,
			// for the third box, a login). Otherwise onPreExecute and onPostExecute skip the
			// dialog.
			if ((cb_shareTencent.isChecked() && !"".equals(DdUtil.readPreferences(mthis,
					"tencent_accessToken", "")))
					|| (cb_shareSina.isChecked() && !"".equals(DdUtil
							.readPreferences(mthis, "sina_accessToken", "")))
					|| (cb_shareRenren.isChecked() && DdUtil
							.renrenIsLogin(mthis))) {
				mProgressDialog = new ProgressDialog(mthis);
				mProgressDialog.setMessage("同步到微博中...");
			}
		}
		@Override
		protected void onPreExecute() {
			if (mProgressDialog != null) {
				mProgressDialog.show();
			}
		}
		@Override
		protected void onPostExecute(String wbresult) {
			// A sharing error only adds a tip. The review itself was already accepted, so the
			// success tip, refresh flag and finish still follow.
			if ("error".equals(wbresult)) {
				DdUtil.showTip(mthis, "同步失败，可能网络超时或发布内容重复");
			}
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			DdUtil.showTip(mthis, "点评成功!");
			// Tells the detail screen to reload so the new review appears there.
			PoiDetailActivity.needRef = true;
			ClassIndex.getIndex(DdUtil.getClassName(mthis));
			mthis.finish();
		}
		@Override
		protected String doInBackground(String... params) {
			String wbresult = "";
			try {
				// The message is "我去了 <name> , <comment>" followed by a link built from the
				// current city id and the place id.
				StringBuffer content = new StringBuffer();
				// 内容显示为：我去了 商家名称 , 评论 链接
				content.append("我去了");
				content.append(" " + poiName);
				content.append(" , " + ed_comment.getText().toString());
				content.append(" http://www.placeguide.example/map/"
						+ DdUtil.getCurrentCityId(mthis) + "/point-" + poiId
						+ "--.htm");
				String cont = content.toString();
				if (cb_shareTencent.isChecked()
						&& !"".equals(DdUtil.readPreferences(mthis,
								"tencent_accessToken", ""))) {
					OAuth.UpdataWeiboStatus(mthis,
							OAuth.WeiboProvider.TENCENT, cont, null, null);
				}
				if (cb_shareSina.isChecked()
						&& !"".equals(DdUtil.readPreferences(mthis,
								"sina_accessToken", ""))) {
					OAuth.UpdataWeiboStatus(mthis, OAuth.WeiboProvider.SINA,
							cont, null, null);
				}
				if (cb_shareRenren.isChecked() && DdUtil.renrenIsLogin(mthis)) {
					OAuth.UpdataWeiboStatus(mthis, OAuth.WeiboProvider.RENREN,
							cont, null, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// The first exception skips the remaining accounts and marks the whole run as
				// "error".
				wbresult = "error";
			}
			return wbresult;
		}
	}
}
