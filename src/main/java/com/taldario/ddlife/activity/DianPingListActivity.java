/*
 * Shows a paged, pull-to-refresh list of user comments for one place and lets a logged-in user add
 * one. onCreate reads the pid, pname and type extras, builds a query from pid and a city id,
 * installs the adapter after super.onCreate, then sets url and calls getJson. OnGetJson turns each
 * parsed result into a row map appended to the inherited list before handing over to the base
 * class. ListAdapter draws each row from that same list and fetches the poster's head picture
 * asynchronously, while the button opens PoiCommentActivity only after login succeeds.
 */
package com.taldario.ddlife.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.util.ILoginCallBack;
import com.taldario.ddlife.util.IdownloadAsyncCallBack;
import com.taldario.framework.activity.PullToRefreshListView;
import com.taldario.framework.image.ImageDownloader;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.PageingListViewActivity;
import com.taldario.framework.util.UrlUtil;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

public class DianPingListActivity extends PageingListViewActivity  implements View.OnClickListener{
	Button btnSumbit;
	TextView tvTop_title;
	String pid, pname, type;
	ProgressDialog progressDialog;

	ImageDownloader imageSDownloader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setCache_period(0);
		// url is not built until after super.onCreate, so this flag is off during the base setup
		// and switched back on just before url is assigned.
		setNeedurl(false);
		setContentView(R.layout.dianping_list);
		btnSumbit = (Button) findViewById(R.id.btnDianPing);
		btnSumbit.setOnClickListener(this);

		DdUtil.setTitle(mthis, "点评", null);
		listView = (PullToRefreshListView) findViewById(R.id.dianPingListView);
		Intent intent = getIntent();
		pid = intent.getStringExtra("pid");
		pname = intent.getStringExtra("pname");
		type = intent.getStringExtra("type");
		// A missing near extra counts as true, so the location city id is sent unless the caller
		// passes false, which sends the current city id instead.
		boolean near = intent.getBooleanExtra("near", true);

		// Query example: pid 123 with city 10 gives ?pid=123&g_mapid=10; a missing pid extra is
		// appended as the text null.
		StringBuilder sb = new StringBuilder();
		sb.append("?pid=").append(pid);
		sb.append("&g_mapid=");
		if (near)
			sb.append(DdUtil.getLocationCityId(mthis));
		else
			sb.append(DdUtil.getCurrentCityId(mthis));

		// Uses the same cache folder path as DiscntActivity.
		imageSDownloader = DdUtil.getImageDownloader(mthis,
				"/taldario/cache/ddsignupnearsignuplist/images/");// 设置ImageDownloader
		imageSDownloader.readBitMapFromLocal(true);

		listView.setDivider(null);
		super.onCreate(savedInstanceState);
		// getView below fills the row views itself, so the from/to pairs only mirror the keys that
		// OnGetJson writes.
		adapter = new ListAdapter(this, list, R.layout.dianping_list_item,
				new String[] { "Hisname", "tvDianPingTime", "tvDianPingDetail" },
				new int[] { R.id.Hisname, R.id.tvDianPingTime,
						R.id.tvDianPingDetail });
		listView.setAdapter(adapter);

		setNeedurl(true);
		url = UrlUtil.getServiceUrl(mthis, R.string.viewpoicomment)
				+ sb.toString();
		 // First request for the assembled url.
		 getJson(url, false, false);
	}
	
	//按钮的点击事件
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btnDianPing:
			// The comment screen is started only from the OnLogin callback, carrying the same pid,
			// pname and type this list was opened with.
			DdUtil.userLogin(mthis, new ILoginCallBack() {
				@Override
				public void OnLogin() {
					Intent it = new Intent(mthis, PoiCommentActivity.class); // 点评的Activity
					it.putExtra("pid", pid); // 把Id传递过去
					it.putExtra("pname", pname); // 把名字传递过去
					it.putExtra("type", type);
					startActivity(it);
				}
			});
			break;
		default:
			break;
		}
	}
	
	//获取服务器数据
	@Override
	public void OnGetJson() {
		// rs stays null when parsing fails, and then no rows are added.
		rs = DdUtil.fromJson(json,
				new TypeReference<CommonBeanResult<HashMap>>() {
				});
		if (rs != null) {
			for (Object obj : rs.getResultList()) {
				HashMap e = (HashMap) obj;
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("Hisname", e.get("username"));
				// time must be epoch milliseconds as text; a missing key or a non-numeric value
				// throws here. It is formatted as yyyy-MM-dd in the default time zone, so the same
				// value can show a different day on devices in different zones.
				String ptime = e.get("time").toString();
				SimpleDateFormat fmtrq = new SimpleDateFormat("yyyy-MM-dd");
				String usetime = fmtrq.format(Long.valueOf(ptime));
				map.put("tvDianPingTime", usetime);
				map.put("tvDianPingDetail", e.get("content"));// 点评语
				map.put("img", e.get("head"));
				list.add(map);
			}
		}
		// Runs whether or not parsing succeeded, after any new rows are already in list.
		super.OnGetJson();
	}
	
	//绘制Item
	public class ListAdapter extends SimpleAdapter {
		Context context;
		public ListAdapter(Context context,List<? extends Map<String, ?>> data, int resource, String[] from,int[] to) {
			super(context, data, resource, from, to);
			this.context = context;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row view is inflated on every call and convertView is not reused, so the
			// holder tag is written but never read back.
			ViewHolder holder = new ViewHolder();
			convertView = LayoutInflater.from(mthis).inflate(
					R.layout.dianping_list_item, null);
			holder.tvHisname = (TextView) convertView.findViewById(R.id.Hisname);
			holder.tvDianPingtime = (TextView) convertView.findViewById(R.id.tvDianPingTime);
			holder.tvDianPingDetail = (TextView) convertView.findViewById(R.id.tvDianPingDetail);
			holder.img = (ImageView) convertView.findViewById(R.id.ivDianPingLeftImg);
			convertView.setTag(holder);
			
			// Reads the activity's list directly; it is the same list that was passed to the
			// constructor.
			HashMap<String, Object> listmap = (HashMap<String, Object>) list.get(position);
			
			Object imgpath = listmap.get("img");
			String imgpathStr = (String) imgpath;
			// Only values starting exactly with "http:" or "https:" are used as full URLs. Anything else,
			// including "https:" values, is treated as a file name under the head-picture base.
			if (imgpathStr != null && (imgpathStr.indexOf("http:") == 0 || imgpathStr.indexOf("https:") == 0)) {
				// Absolute URLs are downloaded as given.
				String imgUrl = imgpath.toString();
				imageSDownloader.downloadAsync(imgUrl, holder.img,
						new IdownloadAsyncCallBack() {
							public void getCallBackImage(Bitmap bitmap,
									ImageView imageView) {
								// A failed download shows the nopic placeholder.
								if (bitmap == null)
									imageView
											.setImageResource(R.drawable.nopic);
								else
									imageView.setImageBitmap(bitmap);
							}
						});
			} else {
				// A null or empty value falls back to the fixed default head picture; any other
				// value, such as 07.gif, is appended to the head-picture base path.
				String img = null;
				if (imgpathStr == null || imgpathStr.length() == 0)
					img = "http://img3.headpics.example/user/bbshead/01.gif";
				else
					img = "http://img3.headpics.example/user/bbshead/" + imgpathStr;

				imageSDownloader.downloadAsync(img, holder.img,
						new IdownloadAsyncCallBack() {
							public void getCallBackImage(Bitmap bitmap,
									ImageView imageView) {
								if (bitmap == null)
									imageView
											.setImageResource(R.drawable.nopic);
								else
									imageView.setImageBitmap(bitmap);
							}
						});
			}
			
			// Alternating stripes: odd positions such as 3 (3 & 1 = 1) use beiji, even positions
			// use white.
			convertView.setBackgroundResource((position & 1) == 1 ? R.color.beiji : R.color.white);
			// These values come from username, time and content; a null username or content would
			// throw on toString.
			holder.tvHisname.setText(listmap.get("Hisname").toString());
			holder.tvDianPingtime.setText(listmap.get("tvDianPingTime").toString());
			holder.tvDianPingDetail.setText(listmap.get("tvDianPingDetail").toString());
			return convertView;
		}
	}

	/**
	 * Row view references, stored as the row's tag.
	 */
	class ViewHolder {
		public TextView tvHisname;
		public TextView tvDianPingtime;
		public TextView tvDianPingDetail;
		public ImageView img;
	}
}
