/*
 * Sends one add-favorite request in the background and reports the outcome in a dialog. The
 * constructor stores the request fields and shows a progress dialog at once. doInBackground builds
 * the GET URL, parses the reply and reduces it to "ok" or a message. onPostExecute dismisses the
 * progress dialog, notifies the listener only on "ok", and shows the outcome.
 */
package com.taldario.ddlife.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.framework.activity.BaseActivity;
import com.taldario.framework.net.JsonHelper;
import com.taldario.framework.net.NetUtil;

import java.net.ConnectException;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

public class FavoriteAsyncTask extends AsyncTask<Void, Void, String>
{
	BaseActivity activity;
	String favcont;
	String fkuser;
	String favtype;
	String favlink;
	String currentCityString;
	TaskListener _listener;
	ProgressDialog mProgressDialog;

	public FavoriteAsyncTask(TaskListener listener, BaseActivity activity,
							 String favcont, String fkuser, String favtype, String favlink,String cityid) {
		this.activity = activity;
		this.favcont = favcont;
		this.fkuser = fkuser;
		this.favtype = favtype;
		this.favlink = favlink;
		currentCityString = cityid;
		_listener = listener;
		// The dialog is shown during construction, so the task must be created on a thread that
		// can show dialogs, normally the UI thread.
		mProgressDialog = new ProgressDialog(activity);
		mProgressDialog.setMessage("正在收藏");
		mProgressDialog.show();
	}

	@Override
	protected void onPostExecute(String result) {
		mProgressDialog.dismiss();
		if (result.equals("ok")) {
			if (_listener != null) {
				_listener.OnComplate();
			}
			Dialog dialog = new AlertDialog.Builder(activity)
					.setTitle("提示")
					.setMessage("操作成功")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									cancel(true);
									dialog.cancel();
								}
							}).create();
			dialog.show();

		} else {
			Dialog dialog = new AlertDialog.Builder(activity)
					.setTitle("提示")
					.setMessage(result)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									cancel(true);
									dialog.cancel();
								}
							}).create();
			dialog.show();

		}

	}

	/**
	 * Only the first result map is checked, and an errorcode there turns its errormessage into the
	 * result. Any exception, including a network failure or a null result list, is returned as its
	 * text and shown to the user.
	 */
	@Override
	protected String doInBackground(Void... arg0) {

		try {
			String jsoon = getJson();

			JsonHelper<CommonBeanResult> jsonHelper = new JsonHelper<CommonBeanResult>();
			TypeReference<CommonBeanResult> tr = new TypeReference<CommonBeanResult>() {
			};

			CommonBeanResult dd = jsonHelper.fromJsonByJskonType(jsoon, tr);
			List<Map> resultMap = dd.getResultMap();
			if (resultMap.size() > 0) {
				Map map = resultMap.get(0);
				if (map.get("errorcode") != null) {
					return (String) map.get("errormessage");
				}

			}

			return "ok";
		} catch (Exception e) {

			return e.toString();
		}
	}

	/**
	 * The base address comes from the favurl string resource, followed by the adduserfav.do
	 * endpoint and five encoded query parameters.
	 */
	private String getJson() throws ConnectException {
		String urlstr = activity.getResources().getString(
				R.string.favurl)
				+ "adduserfav.do?";
		// Values are URL-encoded as UTF-8; mapid carries the city id.
		urlstr += "favcont=" + Uri.encode(favcont);
		urlstr += "&fkuser=" + Uri.encode(fkuser);
		urlstr += "&favtype=" + Uri.encode(favtype);
		urlstr += "&favlink=" + Uri.encode(favlink);
		urlstr += "&mapid=" + Uri.encode(currentCityString);
		String json = NetUtil.getSourceByGET(activity, urlstr);

		return json;
	}
	/**
	 * OnComplate runs on the UI thread before the success dialog appears, and is not called on
	 * failure.
	 */
	public interface TaskListener {
		public void OnComplate();
	}

}
