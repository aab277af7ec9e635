/*
 * Shows a web page in a WebView, adds app, user and city query parameters to the start URL, and
 * routes what the page does back into the app. Each link click does one of three things: opens an
 * app screen through getLinkIntent, starts an OAuth access-token exchange when the URL carries a
 * success marker, or loads in place. The exchange runs in GetAccessToken, which saves the token
 * pair in shared preferences and closes the activity once the user dismisses its result dialog.
 * Page scripts reach this activity under the name jstoapp, and onActivityResult can pass an image
 * back to the page.
 */
package com.taldario.framework.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.Preferences;
import com.taldario.ddlife.activity.ActiveInfoActivity;
import com.taldario.ddlife.activity.CheckInPoiListActivity;
import com.taldario.ddlife.activity.PoiDetailActivity;
import com.taldario.ddlife.activity.PublishWordActivity;
import com.taldario.ddlife.activity.UploadPicActivity;
import com.taldario.ddlife.activity.line.BusLineDetailActivity;
import com.taldario.ddlife.activity.near.UsuNearStationActivity;
import com.taldario.ddlife.activity.newedition.FubaoActivity;
import com.taldario.ddlife.activity.route.RouteSearchAct;
import com.taldario.ddlife.dateconfig.DateConfigure;
import com.taldario.ddlife.util.ILoginCallBack;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.weibo.OAuth;
import com.taldario.framework.weibo.Token;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

public class WebViewActivty extends TaldarioActivity {

	WebView webView;
	String url;
	/**
	 * Read only for being non-null; when set, the loaded URL gets from=1.
	 */
	String fromtype;
	/**
	 * Kept as a field so the web client callbacks can later read the Token and TokenSecret extras
	 * for the token exchange.
	 */
	Intent urlintent;
	View mView;
	ProgressDialog mProgressDialog;
	/**
	 * Loading dialog shown before the first load and dismissed by the progress callback.
	 */
	Dialog mDialog;
	protected String TAG = "WebViewActivty";

	
	Button but1;
	EditText et1;
	@SuppressWarnings("static-access")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, which happens inside setContentViewCustomer; Android
		// rejects window features requested after content is set.
		requestWindowFeature(Window.FEATURE_PROGRESS);  
		DdUtil.hideInput(mthis); 
		LayoutInflater inflater = (LayoutInflater) getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE); 
		// Inflated here but attached only in setContentViewCustomer, so an override of that method
		// can still use this view.
		mView = inflater.inflate(R.layout.webview, null);
		setContentViewCustomer();
		DdUtil.setTitle(this, getIntent().getStringExtra("title")!=null?getIntent().getStringExtra("title"):"", null);
		webView = (WebView)findViewById(R.id.WebView);  
		WebSettings webset = webView.getSettings();  
		webset.setBuiltInZoomControls(true);  
		webset.setJavaScriptEnabled(true);  
		// Page JavaScript can call this activity's methods through the global name jstoapp.
		webView.addJavascriptInterface(this, "jstoapp");  
		
		webView.setWebChromeClient(new WebChromeClient() {
			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Window progress runs from 0 to 10000 while WebView reports 0 to 100, so 45
				// percent becomes 4500.
				WebViewActivty.this.setProgress(newProgress*100);
				// The loading dialog goes away as soon as progress passes 10 percent, not when the
				// page finishes.
				if(newProgress>10&&mDialog!=null){
					mDialog.dismiss();
				}
			}
		});
		
		View layout = LayoutInflater.from(mthis).inflate(R.layout.g_loading_text, null);
		mDialog = new Dialog(mthis, R.style.dialog);
		mDialog.setContentView(layout);
		mDialog.show();
		urlintent = getIntent();
		fromtype = urlintent.getStringExtra("fromtype");
		url = urlintent.getStringExtra("url"); 
		// With no url extra, contains throws, the catch swallows it, and the null check below
		// loads the bundled test page instead.
		try {
			if(!url.contains("source=aapp")){
				if(!url.contains("?")){
					url+="?";
					url+="source=aapp";
				}else {
					if(!url.endsWith("?")){
						url+="&source=aapp";
					}else{
						url+="source=aapp";
					}
				}
			}
			
			Log.w(TAG, "加载wap页面："+url);
		}catch(Exception e){
			e.printStackTrace();
		}
	 
		if(url == null){
			webView.loadUrl("file:///android_asset/test_link.html");
		}else{
			
		    if (url.indexOf("?")==-1)
		      url+="?";
		    else
		      url+="&";
		    
		    // indexOf matches the name anywhere in the URL, so a page that already carries
		    // deviceid or platform keeps its own value.
		    if (url.indexOf("deviceid")==-1)
		      url+="deviceid="+Preferences.PRIMARYKEY;
		    if (url.indexOf("platform")==-1)
		      url+="&platform=A";
		    url+="&App=CP";
		    if(fromtype !=null){
		    	url+="&from=1";
		    }
		    url+="&userid="+DdUtil.getUserId(mthis);
		    url+="&appversion="+DdUtil.appversionStr;
		    url+="&g_mapid="+DdUtil.getCurrentCityId(mthis);
		   
		    DdUtil.log("LoadURL:"+url);
			webView.loadUrl(url); 
		}
		
		// Downloads are not saved by the WebView; the URL goes to whatever app handles ACTION_VIEW
		// for it.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
                startActivity(intent);  
				
			}
		});
		
		webView.setWebViewClient(new WebViewClient() {  
			  
	        @Override  
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {  	
	        	Log.w(TAG, "链接："+url);
	        	// The first marker may appear anywhere in the URL but needs an oauth_verifier
	        	// parameter too, while the second branch only requires the URL to start with its
	        	// marker.
	        	if(url.indexOf("http://sinasuccess")>=0&&url.indexOf("oauth_verifier")>=0)
	        	{
	        		try{
		        		// If the intent has no extras, getExtras returns null and the resulting
		        		// exception shows the network error dialog.
		        		String token = urlintent.getExtras().getString("Token");
		    			String tokenSecret = urlintent.getExtras().getString("TokenSecret");
		    			Uri uri = Uri.parse(url);
		    			String tokenVerifier = uri.getQueryParameter("oauth_verifier");
		    			Log.d("OAuth", "url:" + url);
		    			Log.d("OAuth", "token:" + token);
		    			GetAccessToken gat = new GetAccessToken(url);
		    			// The four task parameters are token, token secret, verifier and the
		    			// marker that picks the provider in doInBackground.
		    			gat.execute(token, tokenSecret, tokenVerifier,"sinasuccess");
	        		}catch (Exception e) {
		    			new AlertDialog.Builder(WebViewActivty.this).setMessage("网络错误").setPositiveButton("确定", null).create().show();
		    		}
	        	}else if(url.indexOf("http://tencentsuccess")==0){
	        		try{
		        		String token = urlintent.getExtras().getString("Token");
		    			String tokenSecret = urlintent.getExtras().getString("TokenSecret");
		    			Uri uri = Uri.parse(url);
		    			String tokenVerifier = uri.getQueryParameter("oauth_verifier");
		    			GetAccessToken gat = new GetAccessToken(url);
		    			gat.execute(token, tokenSecret, tokenVerifier, "tencentsuccess");
	        		}catch (Exception e) {
		    			new AlertDialog.Builder(WebViewActivty.this).setMessage("网络错误").setPositiveButton("确定", null).create().show();
		    		}
	        	}else{
	        		// 应用内链接打开对应界面，参数有误时不处理；其他链接在本页打开
	        		try{
	        			// A null result means the URL is not an app link, so it falls through to
	        			// load in the WebView.
	        			Intent intent = getLinkIntent(WebViewActivty.this, url);
	        			if(intent != null){
	        				startActivity(intent);
	        				return true;
	        			}
	        		}catch (Exception e) {
	        			// A malformed app link, such as one with a missing or non-numeric
	        			// parameter, is dropped silently without loading anything.
	        			return true;
	        		}

	        		// Sets a fixed desktop browser user agent that stays on the view for every
	        		// later load.
	        		webView.getSettings().setUserAgentString("Mozilla/5.0 (Macintosh; Intel Mac OS X 10.7; rv:6.0.2) Gecko/20100101 Firefox/6.0.2");//换换头
	        		view.loadUrl(url);  
	        	}
	            return true;   
	            
	        } 
	        @Override  
	        public void onLoadResource(WebView view, String url)
	        {
	        	try {
					url = URLDecoder.decode(url,"utf-8");
				} catch (Exception e1) {
					e1.printStackTrace();
				} 
	        	System.out.println(url);
	        	if(url.indexOf("http://tencentsuccess")==0)
	        	{
	        		String token = urlintent.getExtras().getString("Token");
	    			String tokenSecret = urlintent.getExtras().getString("TokenSecret");
	    			Uri uri = Uri.parse(url);
	    			String tokenVerifier = uri.getQueryParameter("oauth_verifier");
	    			GetAccessToken gat = new GetAccessToken(url);
	    			gat.execute(token, tokenSecret, tokenVerifier, "tencentsuccess");
	    			// Steps back two entries in the WebView history after starting the exchange.
	    			view.goBackOrForward(-2);
	        	}
	        	if(url.indexOf("http://sinasuccess")>=0&&url.indexOf("oauth_verifier")>=0)
	        	{
	        		try{
		        		String token = urlintent.getExtras().getString("Token");
		    			String tokenSecret = urlintent.getExtras().getString("TokenSecret");
		    			Uri uri = Uri.parse(url);
		    			String tokenVerifier = uri.getQueryParameter("oauth_verifier");
		    			Log.d("OAuth", "url:" + url);
		    			Log.d("OAuth", "token:" + token);
		    			GetAccessToken gat = new GetAccessToken(url);
		    			gat.execute(token, tokenSecret, tokenVerifier, "sinasuccess");
	        		}catch (Exception e) {
		    			new AlertDialog.Builder(WebViewActivty.this).setMessage("网络错误").setPositiveButton("确定", null).create().show();
		    		}
	        	}
	        }
	        @Override
	        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	        	System.out.println("onReceivedError:"+description+" URL:"+failingUrl);
	        	// A load that fails on a URL starting with the marker still carries the verifier,
	        	// so the exchange is started from the failing URL.
	        	if(failingUrl.indexOf("http://tencentsuccess")==0)
	            {
	            	String token = urlintent.getExtras().getString("Token");
	    			String tokenSecret = urlintent.getExtras().getString("TokenSecret");
	    			Uri uri = Uri.parse(failingUrl);
	    			String tokenVerifier = uri.getQueryParameter("oauth_verifier");
	    			Log.d("OAuth", "url:" + failingUrl);
	    			Log.d("OAuth", "token:" + token);
	    			GetAccessToken gat = new GetAccessToken(failingUrl);
	    			gat.execute(token, tokenSecret, tokenVerifier, "tencentsuccess");
	    			view.goBackOrForward(-2);
	            }
	        	
	          }
	    });

		initCustomerCtrlers();
 
	}

	/**
	 * 应用内链接对应的界面（网页和推送消息都按它跳转）：search://buslinedetail.do、search://routesearch.do、
	 * search://nearstatsearch.do、search://poisearch.do、androidpage://fubaomainpage.do；其他链接返回null，
	 * 链接参数有误时抛出异常
	 */
	public static Intent getLinkIntent(Context context, String url) throws Exception {
		String TAG = "WebViewActivty";
		Uri uri = Uri.parse(url);
		Intent intent = null;
		if(url.contains("search://buslinedetail.do?"))//实时公交界面
		{
			String searchStr = uri.getQueryParameter("searchStr");
			// A missing parameter gives null from getQueryParameter, and URLDecoder.decode throws
			// on null, so callers get an exception rather than an intent.
			searchStr = URLDecoder.decode(searchStr, "utf-8");
			Log.w(TAG, "查询路线："+searchStr);
			intent = new Intent(context,BusLineDetailActivity.class);
			intent.putExtra("searchStr", searchStr);
		}else if(url.contains("search://routesearch.do?"))//查询目的地路线
		{
			String name = uri.getQueryParameter("name");
			name = URLDecoder.decode(name, "utf-8");
			Log.w(TAG, "查询目的地："+name);
			intent = new Intent(context,RouteSearchAct.class);
			// The route screen receives only a title and is told not to return to the main page.
			intent.putExtra("needbackmainpage", false);
			intent.putExtra("title", name);
		}else if(url.contains("search://nearstatsearch.do?"))//周边公交界面
		{
			String px = uri.getQueryParameter("px");
			px = URLDecoder.decode(px, "utf-8");
			String py = uri.getQueryParameter("py");
			py = URLDecoder.decode(py, "utf-8");
			// only validates that both coordinates are numeric
			Double.parseDouble(px);
			Double.parseDouble(py);
			Log.w(TAG, "查询坐标点：px:"+px+",py:"+py);
			intent = new Intent(context,UsuNearStationActivity.class);
			// The coordinates are passed on as the decoded strings, not as the parsed doubles.
			intent.putExtra("px", px+"");
			intent.putExtra("py", py+"");
		}else if(url.contains("search://poisearch.do?"))//poi详情
		{
			String docID = uri.getQueryParameter("docID");
			docID = URLDecoder.decode(docID, "utf-8");
			String mapid = uri.getQueryParameter("mapid");
			mapid = URLDecoder.decode(mapid, "utf-8");
			intent = new Intent(context,PoiDetailActivity.class);
			intent.putExtra("docID", docID);
			intent.putExtra("near", true);
			// The link carries only docID and mapid, so the other POI detail extras are sent as
			// empty strings.
			intent.putExtra("pname", "");
			intent.putExtra("cpID","");
			intent.putExtra("imgurl", "");
			intent.putExtra("mapid", mapid);
			intent.putExtra("isGasStation", "");
			intent.putExtra("score", "");
			intent.putExtra("price", "");
			Log.w(TAG, "查询商户：docID:"+docID+",mapid:"+mapid);
		}else if(url.contains("androidpage://fubaomainpage.do?"))//跳转到福币主页
		{
			// This link reads no parameters, but the "?" is still required for it to match.
			intent = new Intent(context,FubaoActivity.class);
		}
		return intent;
	}

	/**
	 * Runs last in onCreate, after the web clients and first load are set, as a hook for
	 * subclasses.
	 */
	public void initCustomerCtrlers() {

	}

	/**
	 * An override must set a layout that contains R.id.WebView, because onCreate looks the view up
	 * right after this call.
	 */
	public void setContentViewCustomer() {
		setContentView(mView);

	}
	public void restaurantlist()
	{
		Intent i = new Intent(mthis, ActiveInfoActivity.class);
		startActivity(i);
	}

	/**
	 * Asks for login first; the post screen opens only inside the login callback.
	 */
	public void newthread(final int actid,final int groupid,final String msg) 
	{
		DdUtil.userLogin(mthis, new ILoginCallBack() {
			@Override
			public void OnLogin() {
				String name = "";
				// Group names come from the current city's "groups" list, which is expected to be
				// a list of maps with groupid and name.
				ArrayList<HashMap> list_type = (ArrayList<HashMap>) DateConfigure.getAllBss(mthis, DdUtil
						.getCurrentCityId(mthis)).get("groups");
				for (int i = 0; i < list_type.size(); i++) {
					if (list_type.get(i).get("groupid") == null)
						continue;
					// Entries without a groupid are skipped, and the last entry with a matching id
					// wins; with no match the name stays empty.
					if (groupid == Integer.parseInt(list_type.get(i)
							.get("groupid").toString())) {
						name = list_type.get(i).get("name").toString();
					}
				}
				Intent i = new Intent(mthis, PublishWordActivity.class);
				i.putExtra("groupid", String.valueOf(groupid));
				i.putExtra("name",name);
				i.putExtra("isact", true);
				i.putExtra("actid", actid);
				i.putExtra("activity", "post");
				i.putExtra("msg", msg);
				startActivityForResult(i, 100);
				
			}
		});
	}
	/**
	 * Same login-gated flow as newthread, with a fixed name and activity "snapshot" and no group
	 * lookup.
	 */
	public void newphoto(final int actid,final String msg)
	{
		DdUtil.userLogin(mthis, new ILoginCallBack() {
			@Override
			public void OnLogin() {
				Intent i = new Intent(mthis, PublishWordActivity.class);
				i.putExtra("name", "街拍");
				i.putExtra("isact", true);
				i.putExtra("actid", actid);
				i.putExtra("activity", "snapshot");
				i.putExtra("msg", msg);
				startActivityForResult(i, 100);
			}
		});
	}
 
	public void checkin(final int actid,final String url)
	{
		DdUtil.userLogin(mthis, new ILoginCallBack() {
			@Override
			public void OnLogin() {
				Intent it = new Intent(mthis, CheckInPoiListActivity.class);
				it.putExtra("url", url);
				it.putExtra("actid", actid);
				it.putExtra("activity", "signup");
				// A negative request code makes this behave like startActivity, with no result
				// delivered, and this activity then closes.
				startActivityForResult(it, -1);
				finish();
			}
		}); 
	} 
	public void uploadpic()
	{
		Intent it = new Intent(mthis, UploadPicActivity.class);
		startActivityForResult(it, 1);
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Only the result code is checked, so any returning screen with result code 1 passes its
		// img extra to the page's setimg function.
		if(resultCode==1)
		{
			webView.loadUrl("javascript:setimg('"+data.getStringExtra("img")+"')");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Runs the OAuth access-token exchange off the UI thread and shows a progress dialog while it
	 * runs.
	 */
	class GetAccessToken extends AsyncTask<String, Void, String> {
		
		ProgressDialog mProgressDialog;
		Uri uri;

		@Override
		protected String doInBackground(String... params) {
			
			try { 
				// A marker that matches neither provider saves nothing, yet still returns "" and
				// is reported as success.
				if(params[3].equals("tencentsuccess"))
				{
					// OAuth.getAccessToken receives token, verifier, then secret, which differs
					// from the order of the task parameters.
					Token token = OAuth.getAccessToken(params[0], params[2], params[1],OAuth.WeiboProvider.TENCENT);
					SharedPreferences preferences = getSharedPreferences("taldario_life", MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("tencent_accessToken", token.token);
					editor.putString("tencent_accessTokenSecret", token.tokenSecret);
					editor.commit();
				}
				else if(params[3].equals("sinasuccess")){
					Token token = OAuth.getAccessToken(params[0], params[2], params[1],OAuth.WeiboProvider.SINA);
					SharedPreferences preferences = getSharedPreferences("taldario_life", MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("sina_accessToken", token.token);
					editor.putString("sina_accessTokenSecret", token.tokenSecret);
					editor.commit();
				}
				
				// An empty string signals success to onPostExecute, while null from the catch path
				// signals failure.
				return "";
			} catch (Exception e) {
				
			}
			return null;
		}

		/**
		 * Created on the UI thread by the web client callbacks, so the dialog is built here rather
		 * than in doInBackground.
		 */
		public GetAccessToken(String url) {
			uri = Uri.parse(url);
			mProgressDialog = new ProgressDialog(WebViewActivty.this);
			mProgressDialog.setMessage("正在登录....");
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			mProgressDialog.dismiss();
			// The checkbox belongs to whatever activity DdUtil.tenLoginActivity holds; when that
			// is null, only the dialog is shown.
			final CheckBox cbx = DdUtil.tenLoginActivity == null ? null : (CheckBox) DdUtil.tenLoginActivity
					.findViewById(R.id.cb_tenect_sync);
			if (result != null) {
				new AlertDialog.Builder(WebViewActivty.this).setMessage("授权成功").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						if (cbx != null) {
							cbx.setChecked(true);
						}
						// Both outcomes close this activity once the user taps the button; only
						// the checkbox state differs.
						finish();
					}
				}).create().show();
				
			} else {
				new AlertDialog.Builder(WebViewActivty.this).setMessage("网络错误").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						if (cbx != null) {
							cbx.setChecked(false);
						}
						finish();
					}
				}).create().show();
				
			}
		}
	}
	
    /**
     * Back first walks the WebView history; only when there is none does it close the activity.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	 boolean flag = true;
    	 if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
    		 if (webView.canGoBack())
    		 {
    			 webView.goBack();
    		 }
    		 else
    		 {
    			 // Returns false after finishing, so the back key is reported as unhandled.
    			 flag = false;
    			 WebViewActivty.this.finish();
    		 }
    	 }else{
    		 flag =super.onKeyDown(keyCode, event); 
    	 }
    	 
    	return flag;
    }
}
