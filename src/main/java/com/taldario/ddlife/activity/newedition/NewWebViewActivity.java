/*
 * Hosts a web page inside the app's tab layout and links that page to native screens. onCreate
 * adds app parameters to the URL from the intent and loads it. It then installs a WebViewClient
 * that turns special link schemes into activity launches, sends links on other hosts to an
 * external browser, and catches OAuth callback URLs. Those callbacks pass the request token,
 * secret and verifier to GetAccessToken, which swaps them for an access token off the UI thread,
 * stores it in shared preferences and then closes the activity. The public methods are exposed to
 * page scripts under the name jstoapp, and onActivityResult hands a chosen image back to the page.
 */
package com.taldario.ddlife.activity.newedition;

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
import com.taldario.ddlife.activity.MyActiveActivity;
import com.taldario.ddlife.activity.PoiDetailActivity;
import com.taldario.ddlife.activity.PublishWordActivity;
import com.taldario.ddlife.activity.UploadPicActivity;
import com.taldario.ddlife.activity.line.BusLineDetailActivity;
import com.taldario.ddlife.activity.near.UsuNearStationActivity;
import com.taldario.ddlife.activity.route.RouteSearchAct;
import com.taldario.ddlife.dateconfig.DateConfigure;
import com.taldario.ddlife.util.ILoginCallBack;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.weibo.OAuth;
import com.taldario.framework.weibo.Token;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

public class NewWebViewActivity extends NewTabPageBaseActivity {
	protected String TAG = "WebViewActivty";
	String url;
	String fromtype;
	View mView;
	ProgressDialog mProgressDialog;
	WebView webView;
	Dialog mDialog;
	View usu_back;
	EditText et1;
	Button but1;
	Intent urlintent;
	/**
	 * Set once a tencentsuccess callback has been handled in onLoadResource or onReceivedError, so
	 * that callback starts at most one token exchange and one history jump from those two hooks.
	 */
	boolean tencentAuthStarted;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// 进度条
		requestWindowFeature(Window.FEATURE_PROGRESS);
		DdUtil.hideInput(mthis);
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = mInflater.inflate(R.layout.new_webview, null);
		setContentView(mView);

		// 初始化底部导航
		initTabBar(5);

		usu_back = findViewById(R.id.usu_back);
		// 显示标题
		DdUtil.setTitle(this, getIntent().getStringExtra("title") != null ? getIntent().getStringExtra("title") : "",null);
		/**
		 * 显示网页
		 */

		// web页面
		webView = (WebView) findViewById(R.id.WebView);
		// 设置是否可缩放网页，不建议在程序中使用
		WebSettings webSettings = webView.getSettings();
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptEnabled(true);
		webView.addJavascriptInterface(this, "jstoapp");

		// 进度槽
		webView.setWebChromeClient(new WebChromeClient() {

			public void onProgressChanged(WebView view, int progress) {
				// WebView reports 0 to 100 but the window progress bar runs 0 to 10000, so 45
				// becomes 4500.
				NewWebViewActivity.this.setProgress(progress * 100);
				// 进度超过10就关闭加载动画
				if (progress > 10) {
					if (mDialog != null)
						mDialog.dismiss();
				}
			}

		});
		// 加载的等待动画
		View view = LayoutInflater.from(mthis).inflate(
				R.layout.g_loading_text, null);
		// Shown before the first load and dismissed only by onProgressChanged, so it stays up if
		// no page ever reports progress.
		mDialog = new Dialog(mthis, R.style.dialog);
		mDialog.setContentView(view);
		mDialog.show();

		urlintent = getIntent();
		fromtype = urlintent.getStringExtra("fromtype");
		url = urlintent.getStringExtra("url");

		try {
			if (!url.contains("source=aapp")) {
				if (!url.contains("?")) {
					// 追加吗问号，参数
					url += "?";
					url += "source=aapp";
				} else if (!url.endsWith("?")) {
					url += "&source=aapp";
				} else {
					url += "source=aapp";
				}
			}
			Log.w(TAG, "加载wap页面：" + url);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// With no url extra, a bundled asset page is loaded and no parameters are added.
		if (url == null) {
			webView.loadUrl("file:///android_asset/test_link.html");
		} else {
			// After the block above the URL normally has a query already, so '&' is appended and
			// each following pair starts cleanly, as in
			// "...?source=aapp&deviceid=...&platform=A&App=CP".
			if (url.indexOf("?") == -1) {
				url += "?";
			} else// 已经存在参数
			{
				url += "&";
			}

			/**
			 * 追加一些信息
			 */

			// 设备码
			if (url.indexOf("deviceid") == -1)
				url += "deviceid=" + Preferences.PRIMARYKEY;
			// indexOf matches the substring anywhere in the URL, so any earlier occurrence of
			// "platform", even inside another value, suppresses this pair.
			if (url.indexOf("platform") == -1)
				url += "&platform=A";

			// 追加标识
			url += "&App=CP";

			// Any non-null fromtype extra, whatever its value, adds from=1.
			if (fromtype != null) {
				url += "&from=1";
			}

			// 追加当前用户
			url += "&userid=" + DdUtil.getUserId(mthis);

			// 追加当前版本
			url += "&appversion=" + DdUtil.appversionStr;

			// 城市id
			url += "&g_mapid=" + DdUtil.getCurrentCityId(mthis);
			DdUtil.log("LoadURL:" + url);
			// 调用程序将在Android程序内执行
			webView.loadUrl(url);

		}
		// Downloads are not handled in the view; the URL goes out as an ACTION_VIEW intent for
		// another app to open.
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

		// webview事件监听
		webView.setWebViewClient(new WebViewClient() {
			// Called for every resource the page requests. The URL is decoded first so a
			// percent-encoded callback still matches the plain prefixes, and on decode failure the
			// raw URL is used.
			public void onLoadResource(WebView view, String url) {
				String urlDecode = url;
				try {
					urlDecode = URLDecoder.decode(url, "utf-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
				System.out.println(urlDecode);
				// The tencent callback must start the URL, while the sina test below accepts it
				// anywhere as long as an oauth_verifier is present.
				if (urlDecode.indexOf("http://tencentsuccess") == 0
						&& !tencentAuthStarted) {
					tencentAuthStarted = true;
					// Token and TokenSecret come from the extras of the intent that opened this
					// screen; only the verifier is read from the callback URL.
					Bundle mBundle = urlintent.getExtras();
					String token = mBundle.getString("Token");
					String tokenSecret = mBundle.getString("TokenSecret");
					String tokenVerifier = Uri.parse(urlDecode)
							.getQueryParameter("oauth_verifier");
					GetAccessToken gat = new GetAccessToken(urlDecode);
					// Parameters are ordered token, secret, verifier, provider tag; doInBackground
					// relies on this order and uses the tag to pick the provider.
					gat.execute(token, tokenSecret, tokenVerifier,
							"tencentsuccess");
					// 回退到授权之前的页面
					view.goBackOrForward(-2);
				}

				if (urlDecode.indexOf("http://sinasuccess") >= 0
						&& urlDecode.indexOf("oauth_verifier") >= 0) {
					try {
						Bundle mBundle = urlintent.getExtras();
						String token = mBundle.getString("Token");
						String tokenSecret = mBundle.getString("TokenSecret");
						String tokenVerifier = Uri.parse(urlDecode)
								.getQueryParameter("oauth_verifier");
						Log.d("OAuth", "url:" + urlDecode);
						GetAccessToken gat = new GetAccessToken(urlDecode);
						gat.execute(token, tokenSecret, tokenVerifier,
								"sinasuccess");
					} catch (Exception e) {
						new AlertDialog.Builder(NewWebViewActivity.this)
								.setMessage("网络错误").setPositiveButton("确定", null)
								.create().show();
					}
				}

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.w(TAG, "链接：" + url);
				if (url.indexOf("http://sinasuccess") >= 0
						&& url.indexOf("oauth_verifier") >= 0) {

					try {
						Bundle mBundle = urlintent.getExtras();
						String token = mBundle.getString("Token");
						String tokenSecret = mBundle.getString("TokenSecret");
						String tokenVerifier = Uri.parse(url)
								.getQueryParameter("oauth_verifier");
						Log.d("OAuth", "url:" + url);
						GetAccessToken gat = new GetAccessToken(url);
						gat.execute(token, tokenSecret, tokenVerifier,
								"sinasuccess");
					} catch (Exception e) {
						new AlertDialog.Builder(NewWebViewActivity.this)
								.setMessage("网络错误").setPositiveButton("确定", null)
								.create().show();
					}
				} else if (url.indexOf("http://tencentsuccess") == 0) {
					try {
						Bundle mBundle = urlintent.getExtras();
						String token = mBundle.getString("Token");
						String tokenSecret = mBundle.getString("TokenSecret");
						String tokenVerifier = Uri.parse(url)
								.getQueryParameter("oauth_verifier");
						GetAccessToken gat = new GetAccessToken(url);
						gat.execute(token, tokenSecret, tokenVerifier,
								"tencentsuccess");
					} catch (Exception e) {
						new AlertDialog.Builder(NewWebViewActivity.this)
								.setMessage("网络错误").setPositiveButton("确定", null)
								.create().show();
					}
				} else if (url.contains("search://buslinedetail.do?")) {
					// 查询路线
					try {
						// A missing or malformed parameter throws inside this try and is
						// swallowed, so the tap does nothing.
						Uri uri = Uri.parse(url);
						String searchStr = uri.getQueryParameter("searchStr");
						searchStr = URLDecoder.decode(searchStr);
						Log.w(TAG, "查询路线：" + searchStr);
						Intent intent = new Intent(NewWebViewActivity.this,
								BusLineDetailActivity.class);
						intent.putExtra("searchStr", searchStr);
						NewWebViewActivity.this.startActivity(intent);
					} catch (Exception e) {
					}

				} else if (url.contains("search://routesearch.do?")) {
					// 查询目的地
					try {
						Uri uri = Uri.parse(url);
						String name = uri.getQueryParameter("name");
						name = URLDecoder.decode(name, "utf-8");
						Log.w(TAG, "查询目的地：" + name);
						Intent intent = new Intent(NewWebViewActivity.this,
								RouteSearchAct.class);
						intent.putExtra("needbackmainpage", false);
						intent.putExtra("title", name);
						NewWebViewActivity.this.startActivity(intent);
					} catch (Exception e) {
					}
				} else if (url.contains("search://nearstatsearch.do?")) {
					// 节点搜索

					try {
						Uri uri = Uri.parse(url);
						String px = uri.getQueryParameter("px");
						px = URLDecoder.decode(px);
						String py = uri.getQueryParameter("py");
						py = URLDecoder.decode(py);
						// 校验坐标格式
						Double.parseDouble(px);
						Double.parseDouble(py);
						Log.w(TAG, "查询坐标点：px:" + px + ",py:" + py);
						Intent intent = new Intent(NewWebViewActivity.this,
								UsuNearStationActivity.class);
						intent.putExtra("px", px + "");
						intent.putExtra("py", py + "");

						NewWebViewActivity.this.startActivity(intent);
					} catch (Exception e) {
					}
				} else if (url.contains("search://poisearch.do?")) {
					// 商户搜索

					try {
						Uri uri = Uri.parse(url);
						String docID = uri.getQueryParameter("docID");
						docID = URLDecoder.decode(docID);
						String mapid = uri.getQueryParameter("mapid");
						mapid = URLDecoder.decode(mapid);
						Intent intent = new Intent(NewWebViewActivity.this,
								PoiDetailActivity.class);
						// Only docID and mapid come from the link; the other extras are given
						// fixed placeholder values.
						intent.putExtra("docID", docID);
						intent.putExtra("near", true);
						intent.putExtra("pname", "");
						intent.putExtra("cpID", "");
						intent.putExtra("imgurl", "");
						intent.putExtra("mapid", mapid);
						intent.putExtra("isGasStation", "");
						intent.putExtra("score", "");
						intent.putExtra("price", "");
						NewWebViewActivity.this.startActivity(intent);
						Log.w(TAG, "查询商户：docID:" + docID + ",mapid:" + mapid);
					} catch (Exception e) {
					}
				} else if (url
						.contains("androidpage://fubaomainpage.do?")) {
					// 福袋页面
					Intent intent = new Intent(NewWebViewActivity.this,
							FubaoActivity.class);
					NewWebViewActivity.this.startActivity(intent);

				} else if (!String.valueOf(Uri.parse(url).getHost()).endsWith(".citymap.example")
						&& !String.valueOf(Uri.parse(url).getHost()).equals(Uri.parse(getString(R.string.server_url)).getHost())) {
					// 其他网站的页面交给浏览器，不在带 jstoapp 的本页打开
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} else {
					// 打开新的页面
					webView.getSettings().setUserAgentString(
							"Mozilla/5.0 (Macintosh; Intel Mac OS X 10.7; rv:6.0.2) Gecko/20100101 Firefox/6.0.2");
					// The desktop user agent set just above stays in the settings, so it also
					// applies to every later load in this view.
					view.loadUrl(url);
				}
				return true;
			}

			// A tencentsuccess callback that fails to load still carries the verifier in
			// failingUrl, so it is handled here too; the shared flag keeps this and onLoadResource
			// from both acting on it.
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// 获取腾讯微博授权
				System.out.println("onReceivedError:" + description + " URL:"
						+ failingUrl);
				if (failingUrl.indexOf("http://tencentsuccess") == 0
						&& !tencentAuthStarted) {
					tencentAuthStarted = true;
					Bundle mBundle = urlintent.getExtras();
					String token = mBundle.getString("Token");
					String tokenSecret = mBundle.getString("TokenSecret");
					String tokenVerifier = Uri.parse(failingUrl)
							.getQueryParameter("oauth_verifier");
					Log.d("OAuth", "url:" + failingUrl);
					GetAccessToken gat = new GetAccessToken(failingUrl);
					gat.execute(token, tokenSecret, tokenVerifier,
							"tencentsuccess");
					// 回退到授权之前的页面
					view.goBackOrForward(-2);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// 加载完毕之后
				if (view.canGoBack()) {// 通过webview一般可以后退都是canGoBack
					usu_back.setVisibility(View.VISIBLE);
				} else {
					usu_back.setVisibility(View.GONE);
				}
			}
		});
	}

	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView history; only when none is left does the activity handle
		// the key and close.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// 返回键交给webview退回，不能退回时交给默认处理
			if (webView.canGoBack()) {
				webView.goBack();
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * Runs the OAuth access-token exchange on a background thread, with a progress dialog shown
	 * around it. Its result is "" for success and null for failure.
	 */
	class GetAccessToken extends AsyncTask<String, Void, String> {
		Uri uri;
		ProgressDialog mProgressDialog;

		public GetAccessToken(String url) {
			uri = Uri.parse(url);
			mProgressDialog = new ProgressDialog(NewWebViewActivity.this);
			mProgressDialog.setMessage("正在登录....");
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// params[3] picks both the provider and the preference keys; the call passes
				// token, verifier, secret, in that order. An unknown tag stores nothing but still
				// returns "", which counts as success.
				if (params[3].equals("tencentsuccess")) {
					Token tk = OAuth.getAccessToken(params[0], params[2],
							params[1], OAuth.WeiboProvider.TENCENT);
					SharedPreferences preferences = getSharedPreferences(
							"taldario_life", 0);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("tencent_accessToken", tk.token);
					editor.putString("tencent_accessTokenSecret", tk.tokenSecret);
					editor.commit();
				} else if (params[3].equals("sinasuccess")) {
					Token tk = OAuth.getAccessToken(params[0], params[2],
							params[1], OAuth.WeiboProvider.SINA);
					SharedPreferences preferences = getSharedPreferences(
							"taldario_life", 0);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("sina_accessToken", tk.token);
					editor.putString("sina_accessTokenSecret", tk.tokenSecret);
					editor.commit();
				}
				return "";
			} catch (Exception e) {

			}
			// Reached only when the exchange or the save throws, and it makes onPostExecute show
			// the network error dialog.
			return null;

		}

		@Override
		protected void onPostExecute(String result) {
			mProgressDialog.dismiss();
			// The sync checkbox is looked up on DdUtil.tenLoginActivity only if that activity is
			// set. It is ticked on success and cleared on failure, and either way this activity
			// closes when the dialog is confirmed.
			final CheckBox cbx = DdUtil.tenLoginActivity == null ? null : (CheckBox) DdUtil.tenLoginActivity
					.findViewById(R.id.cb_tenect_sync);
			if (result != null) {

				new AlertDialog.Builder(NewWebViewActivity.this)
						.setMessage("授权成功")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										if (cbx != null)
											cbx.setChecked(true);
										NewWebViewActivity.this.finish();
										
									}

								}).create().show();
			} else {
				new AlertDialog.Builder(NewWebViewActivity.this)
						.setMessage("网络错误")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										if (cbx != null)
											cbx.setChecked(false);
										NewWebViewActivity.this.finish();
									}

								}).create().show();
			}
		}
	}
	
	/**
	 * 打开活动信息页
	 */
	public void restaurantlist() {

		// Opens the activity info list.
		Intent i = new Intent(mthis, ActiveInfoActivity.class);
		startActivity(i);

	}
	/**
	 * 活动帖子
	 * @param actid
	 * @param groupid
	 * @param msg 
	 */
	public void newthread(final int actid , final int groupid , final String msg){
		// Runs only after login succeeds. It finds the group name by matching groupid in the
		// city's "groups" configuration: entries without a groupid are skipped, the last match
		// wins, and no match leaves the name empty.
		DdUtil.userLogin(mthis, new ILoginCallBack() {
			@Override
			public void OnLogin() {
					ArrayList<HashMap> list_type = (ArrayList<HashMap>) DateConfigure.getAllBss(
							mthis, DdUtil.getCurrentCityId(mthis)).get(
							"groups");
					String name = "";
					for (int i = 0; i < list_type.size(); i++) {
						if (list_type.get(i).get("groupid") != null )
							
							if(groupid == Integer
									.parseInt(list_type.get(i).get("groupid").toString())){
							name = list_type.get(i).get("name").toString();
						}
					}
					Intent i = new Intent(mthis, PublishWordActivity.class);
					i.putExtra("groupid", String.valueOf(groupid));
					i.putExtra("name", name);
					i.putExtra("isact", true);
					i.putExtra("actid", actid);
					i.putExtra("activity", "post");
					i.putExtra("msg", msg);
					startActivityForResult(i, 100);
				}
		});
	}
	/**
	 * 活动街拍
	 * @param actid
	 * @param msg 
	 */
	public void newphoto(final int actid, final String msg){
		// Runs after login and always uses the fixed snapshot name instead of a group lookup.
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
	
	/**
	 * 活动报名
	 * @param actid
	 * @param url 
	 */
	public void checkin(final int actid, final String url){
		// After login it opens the check-in list and finishes this activity at once. A negative
		// request code means no result comes back here.
		DdUtil.userLogin(mthis, new ILoginCallBack() {
			@Override
			public void OnLogin() {
					Intent it = new Intent(mthis, CheckInPoiListActivity.class);
					it.putExtra("url", url);
					it.putExtra("actid", actid);
					it.putExtra("activity", "signup");
					startActivityForResult(it, -1);
					NewWebViewActivity.this.finish();
				}
		});
	}
	
	/**
	 * 选择图片
	 */
	public void uploadpic(){
		// Request code 1; the matching result is handled in onActivityResult.
		Intent it = new Intent(mthis, UploadPicActivity.class);
		
		startActivityForResult(it, 1);
	}
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		// This checks the result code, not the request code, so any screen returning code 1
		// reaches the page. An image value "a.jpg" becomes javascript:setimg('a.jpg').
		if (resultCode == 1) {
			this.webView.loadUrl("javascript:setimg('"
					+ data.getStringExtra("img") + "')");
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Runs on every resume; if the layout has no titBtn the exception is swallowed and the
			// button is simply absent.
			Button titBtn = (Button) findViewById(R.id.titBtn);
			titBtn.setText("我参加的");
			titBtn.setVisibility(View.VISIBLE);
			titBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						Intent intent = new Intent(NewWebViewActivity.this, MyActiveActivity.class);
						startActivity(intent);
				}
			});
		} catch (Exception e) {
		}
	}
}
