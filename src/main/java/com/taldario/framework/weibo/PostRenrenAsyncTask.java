/*
 * Posts a text status, optionally with a file, to Renren on a worker thread while a progress
 * dialog is shown, then reports the outcome in an alert. The constructor builds both dialogs
 * against the activity. onPreExecute shows the progress dialog on the UI thread, doInBackground
 * makes the blocking OAuth.UpdataWeiboStatus call, and onPostExecute dismisses the dialog and
 * picks a message. The background step returns null for success or the caught exception, and that
 * value is the only thing passed between the two threads.
 */
package com.taldario.framework.weibo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.taldario.framework.activity.BaseActivity;

import java.io.File;

import weibo4android.WeiboException;

public class PostRenrenAsyncTask extends AsyncTask<Void, Void, Object> {
	String mContent;
	BaseActivity mthis;
	ProgressDialog mProgressDialog;
	AlertDialog.Builder builder;
	/**
	 * Stays null when the two-argument constructor is used, so the post call then receives a null
	 * file.
	 */
	File file = null;
	boolean isneedfalie;

	public PostRenrenAsyncTask(String content, BaseActivity mActivity) {
		mthis = mActivity;
		mContent = content;

		mProgressDialog = new ProgressDialog(mActivity);
		mProgressDialog.setMessage("正在发布....");
		builder = new AlertDialog.Builder(mActivity);
	}

	public PostRenrenAsyncTask(String content, BaseActivity mActivity,
			File mFile) {
		file = mFile;
		mthis = mActivity;
		mContent = content;

		mProgressDialog = new ProgressDialog(mActivity);
		mProgressDialog.setMessage("正在发布....");
		builder = new AlertDialog.Builder(mActivity);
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
				builder.setMessage("已成功分享到人人网").setPositiveButton("确定", listener)
						.create().show();

			} else {
				// The cast cannot fail, because doInBackground only ever returns null or a caught
				// Exception.
				Exception error = (Exception) result;

				String errorMsg = GetSinaErrorMsg.GetMsg(error.getMessage());

				if (builder != null) {
					builder.setMessage(errorMsg).setPositiveButton("确定",
							listener).create().show();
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
			OAuth.UpdataWeiboStatus(mthis, OAuth.WeiboProvider.RENREN, mContent, file,
					null);
		} catch (Exception e) {
			result = e;
			e.printStackTrace();
		}
		return result;
	}

}
