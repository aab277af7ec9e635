/*
 * Shows the address passed in the "imgpath" intent extra in a zoomable WebView with JavaScript on.
 * Page load progress drives the window's progress bar, and any download the page starts is handed
 * to another app through an ACTION_VIEW intent.
 */
package com.taldario.framework.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.taldario.android.compatible.R;
import com.taldario.framework.util.DdUtil;

public class BigImgActivity extends TaldarioActivity{
	WebView webView;
	String imgpath;
	ProgressDialog mProgressDialog ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, so this call has
		// to stay above the next line.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.bigimgwebview);
		imgpath=getIntent().getStringExtra("imgpath");
		DdUtil.log(imgpath);
		webView = (WebView) mthis.findViewById(R.id.WebView);
		WebSettings webSettings = webView.getSettings();
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient(){
			public void onProgressChanged(WebView view, int progress){
				// WebChromeClient reports progress as 0–100, while the window progress bar runs
				// 0–10000, so the value is scaled by 100: progress 50 becomes 5000.
				mthis.setProgress(progress*100);
				
				if(progress>10&&mProgressDialog!=null){
					mProgressDialog.dismiss();
				}
			}	
		});
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				// The page does not download anything itself; the URL is passed to whatever app
				// handles ACTION_VIEW for it.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent); 
			}
		});
		webView.loadUrl(imgpath);
	}
}
