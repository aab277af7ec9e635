/*
 * Posts a status, optionally with a file, to Tencent Weibo on a worker thread and reports the
 * result to the user. onPreExecute shows a progress dialog, and doInBackground calls
 * OAuth.UpdataWeiboStatus with an ICallBack that stores the returned list in rsweibo.
 * onPostExecute then dismisses the dialog and chooses a message. A null result with a non-null
 * rsweibo counts as success, while a null result with no list counts as failure. Passing notip
 * true to the four-argument constructor leaves builder null, so outcome messages become
 * DdUtil.showTip calls.
 */
package com.taldario.framework.weibo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.taldario.ddlife.util.ICallBack;
import com.taldario.framework.activity.BaseActivity;
import com.taldario.framework.util.DdUtil;

import java.io.File;
import java.util.ArrayList;

import weibo4android.WeiboException;

public class PostTencentAsyncTask extends AsyncTask<Void, Void, Object> {
	String mContent;
	BaseActivity mthis;
	ProgressDialog mProgressDialog;
	AlertDialog.Builder builder;
	File file = null;
	boolean isneedfalie;
	boolean notip;;
	/**
	 * Written by the callback during the background call and read in onPostExecute. It stays null
	 * if the callback never runs or passes null.
	 */
	ArrayList<String> rsweibo;

	public PostTencentAsyncTask(String content, BaseActivity mActivity) {
		mthis = mActivity;
		mContent = content;

		mProgressDialog = new ProgressDialog(mActivity);
		mProgressDialog.setMessage("正在发布....");
		builder = new AlertDialog.Builder(mActivity);
	}

	public PostTencentAsyncTask(String content, BaseActivity mActivity, File mFile) {
		file = mFile;
		mthis = mActivity;
		mContent = content;

		mProgressDialog = new ProgressDialog(mActivity);
		mProgressDialog.setMessage("正在发布....");
		builder = new AlertDialog.Builder(mActivity);
	}
	public PostTencentAsyncTask(String content, BaseActivity mActivity, File mFile,boolean mnotip) {
		notip=mnotip;
		file = mFile;
		mthis = mActivity;
		mContent = content;
		mProgressDialog = new ProgressDialog(mActivity);
		mProgressDialog.setMessage("正在发布....");
		// Without a builder, onPostExecute falls back to DdUtil.showTip for success and failure
		// and shows nothing for exceptions.
		if(!notip){
			 builder = new AlertDialog.Builder(mActivity);
		}
	}
	@Override
	protected void onPreExecute() {
		mProgressDialog.show();
	}

	protected void onPostExecute(Object result) {
		// The whole UI step is wrapped so that a failure while showing a dialog, for example once
		// the activity has been closed, is only printed and does not escape the callback.
		try {
			mProgressDialog.dismiss();
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface arg0, int arg1) {
				}
			};

			if (result == null) {
				if(rsweibo!=null){
					if(builder!=null){
						builder.setMessage("已成功分享到腾讯微博!!").setPositiveButton("确定", listener).create().show();
					}else{
						DdUtil.showTip(mthis, "已成功分享到腾讯微博!!");
					}
				}else{
					if(builder!=null){
						builder.setMessage("分享到腾讯微博失败").setPositiveButton("确定", listener).create().show();
					}else{
						DdUtil.showTip(mthis, "分享到腾讯微博失败");
					}
				}
				
				
			} else {
				// Weibo errors go through GetSinaErrorMsg; any other error shows the plain failure
				// message. With notip, no message is shown for them.
				String errorMsg = "分享到腾讯微博失败";
				if (result instanceof WeiboException) {
					WeiboException error = (WeiboException) result;
					errorMsg = GetSinaErrorMsg.GetMsg(error.getMessage());
				}

				if (builder != null) {
					builder.setMessage(errorMsg).setPositiveButton("确定", listener)
							.create().show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	@Override
	protected Object doInBackground(Void... params) {
		Exception result = null;
		try {
			OAuth.UpdataWeiboStatus(mthis, OAuth.WeiboProvider.TENCENT, mContent, file,
					 new ICallBack() {
						
						@Override
						public void OnCallBack(ArrayList<String> w) {
							rsweibo=w;
						}
					});
		} catch (Exception e) {
			result = e;
			e.printStackTrace();
		}
		return result;
	}
}
