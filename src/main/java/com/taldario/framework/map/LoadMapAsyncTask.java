/*
 * Looks up coordinates in the background through MapUtil and then opens a map screen for them.
 * doInBackground picks the lookup by the number of params and returns a status code that
 * onPostExecute acts on after notifying the listener and dismissing the progress dialog. goMap
 * builds a map-search address and calls goBaidu, which starts NewBasicMapActivity or
 * BasicMapActivity; if that throws, it tries a maps app and then several browser activities in
 * turn. The constructor that takes x and y opens the map at once, with no execute.
 */
package com.taldario.framework.map;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.taldario.android.compatible.R;
import com.taldario.framework.activity.BaseActivity;

import java.net.ConnectException;

@SuppressWarnings("deprecation")
public class LoadMapAsyncTask extends AsyncTask<String, Void, Integer>
{
	private OnFinishListener onFinishListener;

	public OnFinishListener getOnFinishListener()
	{
		return onFinishListener;
	}

	public void setOnFinishListener(OnFinishListener onFinishListener)
	{
		this.onFinishListener = onFinishListener;
	}

	/**
	 * When true, the calling activity is finished just before the map screen starts.
	 */
	boolean needFinishLastPage = false;
	/**
	 * Passed on as "x" from result[1] and "y" from result[0].
	 */
	double[] result = null;
	AlertDialog.Builder mBuilder;
	ProgressDialog mProgressDialog;
	boolean isShowLocation = false;
	boolean isShowLineInfo = false;
	String pname = "";
	boolean isLocal;
	private boolean isNewRoutePlan = false;// 是否新路线分开逻辑

	/**
	 * 设置导航标题
	 */
	public void setTitle(String title)
	{
		this.title = title;
	}

	private String title = "";// 导航标题

	public LoadMapAsyncTask(BaseActivity activity)
	{
		mActivity = activity;
		mBuilder = new AlertDialog.Builder(mActivity);
		mProgressDialog = new ProgressDialog(mActivity);
		mProgressDialog.setMessage("正在进行查找....");
	}

	public LoadMapAsyncTask(BaseActivity activity, boolean isShowLocation)
	{
		this(activity);
		this.isShowLocation = isShowLocation;
	}

	public LoadMapAsyncTask(BaseActivity activity, boolean isShowLocation, String pname)
	{
		this(activity);
		this.isShowLocation = isShowLocation;
		isShowLineInfo = true;
		// The order of replacements matters: "到达" becomes "目的地" before the single "到" is removed,
		// or it would lose its first character; "从A到B" ends as "AB".
		this.pname = pname.trim().replace("从", "").trim().replace("至", "").trim().replace("到达", "目的地").trim().replace("到", "");
	}

	public LoadMapAsyncTask(BaseActivity activity, boolean isShowLocation, String pname, boolean isLocal)
	{
		this(activity);
		this.isShowLocation = isShowLocation;
		isShowLineInfo = true;
		this.pname = pname.trim().replace("从", "").trim().replace("至", "").trim().replace("到达", "目的地").trim().replace("到", "");
		this.isLocal = isLocal;
	}

	public LoadMapAsyncTask(BaseActivity activity, boolean isShowLocation, String pname, boolean isLocal, boolean isNewRoutePlan)
	{
		this(activity, isShowLocation, pname, isLocal);
		this.isNewRoutePlan = isNewRoutePlan;
	}

	public LoadMapAsyncTask(BaseActivity activity, boolean isShowLocation, String pname, boolean isLocal, boolean isNewRoutePlan, boolean needFinishLastPage)
	{
		// Sets both flags itself because it chains to the four-argument constructor, not the
		// five-argument one.
		this(activity, isShowLocation, pname, isLocal);
		this.isNewRoutePlan = isNewRoutePlan;
		this.needFinishLastPage = needFinishLastPage;
	}

	public LoadMapAsyncTask(BaseActivity activity, String pname, String x, String y)
	{
		this(activity);
		this.pname = pname.trim().replace("从", "").trim().replace("至", "").trim().replace("到达", "目的地").trim().replace("到", "");
		result = new double[2];
		// If either string is null or fails to parse, nothing opens and result stays at zeros.
		if (x != null && y != null) {
			try {
				result[0] = Double.parseDouble(x);
				result[1] = Double.parseDouble(y);
				goMap();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	BaseActivity mActivity;

	protected void onPreExecute()
	{
	}

	@Override
	protected void onPostExecute(Integer ret)
	{
		// The listener runs for every status code, before the dialog is dismissed.
		if (onFinishListener != null) {
			onFinishListener.onFinish();
		}
		mProgressDialog.dismiss();
		// doInBackground returns 1 when the lookup ran, 2 on ConnectException and 7 on any other
		// error. 1 opens the map, or shows a toast on a null result; 2 and 7 show a toast.
		switch (ret) {
			case 1:
				if (result != null) {
					goMap();
				}
				else {
					Toast.makeText(mActivity, "对不起,没有数据", Toast.LENGTH_SHORT).show();
				}
				break;

			case 2:
				Toast.makeText(mActivity, "网络连接失败", Toast.LENGTH_SHORT).show();
				break;
			case 3:

				break;
			case 7:
				Toast.makeText(mActivity, "对不起,没有数据", Toast.LENGTH_SHORT).show();
				break;
		}
		this.cancel(true);

	}

	private void goBaidu(String disAdd)
	{

		if (mActivity.getString(R.string.mapselect).equals("baidu")) {
		}
		Intent intent = null;
		if (isNewRoutePlan) {
			// Any open NewBasicMapActivity is finished first, so only one instance of it is open.
			if (NewBasicMapActivity.getInstance() != null && !(NewBasicMapActivity.getInstance().isFinishing())) {
				NewBasicMapActivity.getInstance().finish();
			}
			intent = new Intent(mActivity, NewBasicMapActivity.class);
			intent.putExtra("title", title);
		}
		else {
			intent = new Intent(mActivity, BasicMapActivity.class);
		}
		intent.putExtra("x", result[1]);
		intent.putExtra("y", result[0]);
		intent.putExtra("address", disAdd);
		// Finishing happens before startActivity.
		if (needFinishLastPage) {
			mActivity.finish();
		}
		mActivity.startActivity(intent);

	}

	private void goMap()
	{
		String disAdd = "";
		String url = "http://ditu.google.cn/maps?hl=zh&mrt=loc&q="+result[1] + "," + result[0];
		if (pname != null && pname.length() > 0) {
			// Quotes, ASCII and full-width brackets are removed and "&" becomes "$" so the name
			// does not split the query; "Park (East) & Gate" becomes "Park East $ Gate".
			disAdd = pname.replaceAll("[\"(){}（）\\[\\]]", "").replace("&", "$");
			url += "(" + disAdd + ")";
		}
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		i.addFlags(0);
		try {
			// The URL intent is used only if goBaidu throws, and each later target is tried only
			// when the previous startActivity throws.
			goBaidu(disAdd);
		}
		catch (Exception ex) {
			ex.printStackTrace();
			try {
				i.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
				mActivity.startActivity(i);
			}
			catch (Exception ex2) {
				ex2.printStackTrace();
				try {
					Intent i2 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					i2.addFlags(0);
					i2.setClassName("com.android.browser", "com.android.browser.ui.BrowserActivity");
					mActivity.startActivity(i2);
				}
				catch (Exception ex3) {
					try {
						Intent i2 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						i2.addFlags(0);
						i2.setClassName("com.android.browser", "com.android.browser.ui.MiRenBrowserActivity");
						mActivity.startActivity(i2);
					}
					catch (Exception ex4) {
						Intent i2 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						i2.addFlags(0);
						i2.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
						mActivity.startActivity(i2);
					}
				}
			}
		}
	}

	public static interface OnFinishListener
	{
		void onFinish();
	}

	protected Integer doInBackground(String... params)
	{
		Integer integer = 0;
		try {
			// Counts of 2, 3 and 4 call MapUtil.getLatLng overloads and 5 calls getLatLngByPoi;
			// any other count leaves result unchanged.
			if (params.length == 2) {
				result = MapUtil.getLatLng(mActivity, params[0], params[1], null, null, this.isLocal);
			}
			else if (params.length == 5) {
				result = MapUtil.getLatLngByPoi(mActivity, params[0], params[1], params[2], params[3], params[4], this.isLocal);
			}
			else if (params.length == 4) {
				result = MapUtil.getLatLng(mActivity, params[0], params[1], params[2], params[3], this.isLocal);
			}
			else if (params.length == 3) {
				result = MapUtil.getLatLng(mActivity, params[0], params[1], params[2], this.isLocal);
			}
			// Set even when the lookup returned null, since onPostExecute checks result for null.
			integer = 1;
		}
		catch (ConnectException e2) {
			integer = 2;
		}
		catch (Exception e2) {
			integer = 7;
			return integer;
		}
		return integer;
	}

}
