/*
 * Posts a status, optionally with a file, to Sina Weibo in the background and reports the result,
 * with the same progress-dialog lifecycle as the other post tasks. Success needs more than the
 * absence of an exception: the ICallBack passed to OAuth.UpdataWeiboStatus must also have stored a
 * non-null list in rsweibo before onPostExecute runs. Building the task with the four-argument
 * constructor and notip true leaves builder null. Outcome messages then go through DdUtil.showTip,
 * and thrown errors show no message.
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

public class PostSinaAsyncTask extends AsyncTask<Void, Void, Object> {
	String mContent;
	BaseActivity mthis;
	ProgressDialog mProgressDialog;
	AlertDialog.Builder builder;
	File file = null;
	boolean isneedfalie;
	boolean notip;
	/**
	 * Filled only by the ICallBack in doInBackground. If it is still null in onPostExecute, the
	 * callback delivered no list, and that is reported as a failure even though no exception was
	 * raised.
	 */
	ArrayList<String> rsweibo;

	public PostSinaAsyncTask(String content, BaseActivity mActivity) {
		mthis = mActivity;
		mContent = content;

		mProgressDialog = new ProgressDialog(mActivity);
		mProgressDialog.setMessage("正在发布....");
		builder = new AlertDialog.Builder(mActivity);
	}

	public PostSinaAsyncTask(String content, BaseActivity mActivity, File mFile) {
		file = mFile;
		mthis = mActivity;
		mContent = content;

		mProgressDialog = new ProgressDialog(mActivity);
		mProgressDialog.setMessage("正在发布....");
		builder = new AlertDialog.Builder(mActivity);
	}
	public PostSinaAsyncTask(String content, BaseActivity mActivity, File mFile,boolean notip) {
		this.notip=notip;
		file = mFile;
		mthis = mActivity;
		mContent = content;

		mProgressDialog = new ProgressDialog(mActivity);
		mProgressDialog.setMessage("正在发布....");
		// onPostExecute detects quiet mode by builder being null, not by reading the notip field.
		if(!notip){
			builder = new AlertDialog.Builder(mActivity);
		}
	}
	@Override
	protected void onPreExecute() {
		mProgressDialog.show();
	}

	protected void onPostExecute(Object result) {
		try {
			mProgressDialog.dismiss();
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface arg0, int arg1) {
				}
			};

			if (result == null) {
				if(rsweibo!=null){
					if(builder!=null){
						builder.setMessage("已成功分享到新浪微博!!").setPositiveButton("确定", listener).create().show();
					}else{
						DdUtil.showTip(mthis, "已成功分享到新浪微博!!");
					}
				}else{
					if(builder!=null){
						builder.setMessage("分享到新浪微博失败").setPositiveButton("确定", listener).create().show();
					}else{
						DdUtil.showTip(mthis, "分享到新浪微博失败");
					}
				}
				
				
			} else {
				Exception error = (Exception) result;

				String errorMsg = GetSinaErrorMsg.GetMsg(error.getMessage());

				// In quiet mode builder is null, so an exception produces no message at all, only
				// the stack trace printed in doInBackground.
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
			OAuth.UpdataWeiboStatus(mthis, OAuth.WeiboProvider.SINA, mContent, file,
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
