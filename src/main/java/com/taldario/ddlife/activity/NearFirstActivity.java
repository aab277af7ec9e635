/*
 * Shows a "nearby" menu once the device has a usable location. onCreate sets up the title bar,
 * location footer, reload button and search box. It then registers a DDService.setLocalAddr
 * callback, and that callback is the only caller of getData. getData polls DdUtil.getXy and the
 * city id once a second on a background thread. When a fix appears, it reveals the top and middle
 * bars and calls initData, which fills listNearFirst with POI types and wires the coupon, station
 * and map buttons. After 20 failed polls it calls showNotAddress, unless the back key has cleared
 * stillHere; a typed search returns through onActivityResult with result code 99.
 */
package com.taldario.ddlife.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.activity.near.NearStationActivity;
import com.taldario.ddlife.dateconfig.DateConfigure;
import com.taldario.ddlife.service.DDService;
import com.taldario.ddlife.util.ViewOptimizeUtil;
import com.taldario.framework.activity.TaldarioActivity;
import com.taldario.framework.image.ImageDownloader;
import com.taldario.framework.map.LocatableMapActivity;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.UrlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class NearFirstActivity extends TaldarioActivity {

	TimerTask task;
	String getMainCon;
	String[] xy;
	EditText newserch_near_but_id;
	ImageView btn_reloadaddress;
	ListView listNearFirst;
	RelativeLayout rl3;
	LinearLayout dd;
	ImageView line;
	LinearLayout.LayoutParams p;
	LinearLayout.LayoutParams imgP, tvP, arrowP;
	ImageDownloader imageSDDownloader;
	ArrayList<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();
	ArrayList<HashMap<String, Object>> mDataHot = new ArrayList<HashMap<String, Object>>();
	PoiSearchAdpaterHot adapter;
	Timer timer;
	/**
	 * Counts one-second polls in getData; reaching 20 ends polling and triggers the no-location
	 * dialog.
	 */
	int flag = 0;
	/**
	 * Cleared by onKeyDown on the back key so the no-location dialog is not raised after the user
	 * has left.
	 */
	boolean stillHere = true;
	boolean isLocationfinish = false;
	/** 是否是有券环境 */
	boolean hasCou = true;
	private View mid_bar;
	RelativeLayout newtoprelative;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setNeedsearch("SEARCH_POI_CODE");
		setContentView(R.layout.near_first_list);
		DdUtil.initUsuTitleBar(this, "附近");
		needLoactioninit();
		getMainCon = getIntent().getStringExtra("getMainCon");
		// getExtras() is dereferenced directly, so this activity expects to be started with
		// extras; a missing "hasCou" defaults to true.
		hasCou = getIntent().getExtras().getBoolean("hasCou", true);
		// The loading view stays visible until getData finds a location and hides it on the UI
		// thread.
		this.findViewById(R.id.loading_net).setVisibility(View.VISIBLE);
		imageSDDownloader = DdUtil
				.getImageDownloader(mthis, "/taldario/cache/ddsignupnearsignuplist/images/");
		imageSDDownloader.readBitMapFromLocal(true);
		newtoprelative = (RelativeLayout) findViewById(R.id.newtoprelative);
		mid_bar = findViewById(R.id.mid_bar);
		txt_location = (TextView) findViewById(R.id.footerbartxt1);
		needShowLocalAddr(mthis);
		btn_reloadaddress = (ImageView) findViewById(R.id.btn_reloadaddress);
		btn_reloadaddress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reload asks the location handler for a fresh fix, shows a locating message and
				// calls needShowLocalAddr again to refresh the footer.
				isLocationfinish = false;
				handler.refreshLocation(false);
				txt_location.setText("定位中...");
				needShowLocalAddr(mthis);
			}
		});
		newserch_near_but_id = (EditText) findViewById(R.id.newserch_near_but_id);
		// Both bars stay hidden until a location is found in getData, so the menu buttons cannot
		// be tapped before initData has wired them.
		newtoprelative.setVisibility(View.GONE);
		mid_bar.setVisibility(View.GONE);

		// The search box works as a button; the entered query comes back through onActivityResult.
		newserch_near_but_id.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toSearch();
			}
		});
		listNearFirst = (ListView) findViewById(R.id.listNearFirst);
		DDService.setLocalAddr(mthis, txt_location, new DDService.addrinterface() {

			@Override
			public void OnCallback() {
				getData();
			}
		});
	}

	private void getData() {
		new Thread() {

			@Override
			public void run() {
				// A position counts as missing when x is "0" or "-1", or when the city id is "-1";
				// with no fix the loop sleeps 1 s per pass, so the dialog appears after about 20
				// seconds.
				while (true) {
					xy = DdUtil.getXy(mthis);
					boolean mapxy = "0".equals(xy[0]) || "-1".equals(xy[0]);
					if (mapxy || "-1".equals(DdUtil.getLocationCityId(mthis))) {
						try {
							flag++;
							Thread.sleep(1000);
							/**
							 * 循环到第20次仍未定位，就提示无法获得位置
							 */
							if (flag == 20) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										if (stillHere) {
											showNotAddress();
										}
									}
								});
								// Breaking here ends the thread, so no more polling happens after
								// the failure dialog.
								break;
							}

						} catch (InterruptedException e) {
							// An interrupt is only logged; the loop keeps polling and counting.
							e.printStackTrace();
						}
					} else {
						// View changes and initData must run on the UI thread, so they are posted
						// from this worker thread.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								findViewById(R.id.loading_net).setVisibility(View.GONE);
								newtoprelative.setVisibility(View.VISIBLE);
								mid_bar.setVisibility(View.VISIBLE);
								initData();
							}
						});
						break;
					}
				}
			}
		}.start();
	}

	/**
	 * Both buttons finish the activity; the positive one first opens the system location-source
	 * settings screen.
	 */
	public void showNotAddress() {
		try {
			AlertDialog dialog = new AlertDialog.Builder(this).setMessage("无法获得您的位置信息，请打开设置中的位置选项进行设置。")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							try {
								Intent i = new Intent(
										Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								startActivity(i);
								dialog.dismiss();
								finish();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).setNegativeButton("退出", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					}).create();
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initData() {
		// The list of POI types is chosen by the current location city id.
		mData = DateConfigure.getNearFirstPoiType(DdUtil.getLocationCityId(mthis) + "", mthis);
		try {
			// The first two entries are dropped; removal stops at the first failure, so a list of
			// one or zero entries ends up empty.
			mData.remove(0);
			mData.remove(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		adapter = new PoiSearchAdpaterHot(this, mData, R.layout.near_first_list_item, new String[] {
			"title"
		}, new int[] {
			R.id.txtTitle
		});
		listNearFirst.setAdapter(adapter);
		findViewById(R.id.near_coupon).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mthis, DiscntAndCouponMain.class);
				intent.putExtra("isNearCoupon", true);
				intent.putExtra("hasCou", hasCou);
				startActivity(intent);
			}
		});
		findViewById(R.id.near_station).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NearFirstActivity.this, NearStationActivity.class);
				startActivity(intent);
			}
		});
		findViewById(R.id.near_map).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NearFirstActivity.this, LocatableMapActivity.class);
				startActivity(intent);
			}
		});
		// The item click handler is attached only when at least one POI type remains.
		if (mData != null && mData.size() > 0) {
			// OnItemClickListener的匿名内部类
			AdapterView.OnItemClickListener otcl = new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The listener is set only on listNearFirst, so the parent check holds and the
					// offset is 1; for example, tapping position 3 reads mData entry 2.
					int currentPosition = position - 2;
					if ((parent.getId() == listNearFirst.getId())) {
						currentPosition = position - 1;
					}
					String value = mData.get(currentPosition).get("type").toString(), keyword = (String) mData
							.get(currentPosition).get("title");
					// Only entries whose type is "poi" open NearPoiActivity with their title as
					// keyword; other types do nothing.
					if (value.equals("poi")) {
						Intent intent = new Intent(NearFirstActivity.this, NearPoiActivity.class);
						intent.putExtra("keyword", keyword);
						Log.w("附近", keyword);
						intent.putExtra("poitype", "poitype");
						startActivity(intent);
					}
				}
			};
			listNearFirst.setOnItemClickListener(otcl);
		}
	}

	/**
	 * Holds a row's icon, arrow and title views; getView stores it as the row's tag.
	 */
	class ViewHolder {

		private ImageView imageView, imgArrow;
		private TextView tvTitle;
	}

	/** 回调方法在点击点确定键之后执行 返回方法，poi搜索 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 99 is handled here, whatever the request code; every other code falls
		// through to the superclass.
		switch (resultCode) {
			case 99: {
				String query = data.getExtras().getString("stext");
				// A null or empty query opens nothing, and the method still returns without
				// calling the superclass.
				if (query != null && !"".equals(query)) {
					// Builds a nearby-search URL from the encoded query, city id and both
					// coordinates, with scope 2000 and order 99.
					String url = UrlUtil.getServiceUrl(mthis, R.string.searchnear) + "?keyname="
							+ Uri.encode(query) + "&g_mapid=" + DdUtil.getLocationCityId(mthis) + "&y="
							+ DdUtil.getXy(mthis)[1] + "&x=" + DdUtil.getXy(mthis)[0]
							+ "&scope=2000" + "&order=99";
					Intent it = new Intent(mthis, ResultPoiActivity.class);
					it.putExtra("url", url);
					it.putExtra("near", true);
					it.putExtra("keyname", query);
					startActivity(it);
				}
				return;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event (repeat count 0) clears stillHere; the event still goes on
		// to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			stillHere = false;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 附近poi商家类型热门list
	public class PoiSearchAdpaterHot extends SimpleAdapter {

		private LayoutInflater factory;
		Context context;

		public PoiSearchAdpaterHot(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.context = context;
			factory = LayoutInflater.from(context);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a fresh row and ignores convertView.
			ViewHolder holder = new ViewHolder();
			View view = factory.inflate(R.layout.near_first_list_item,
					null);
			holder.imageView = (ImageView) view.findViewById(R.id.imgLeft);
			holder.tvTitle = (TextView) view.findViewById(R.id.txtTitle);
			holder.imgArrow = (ImageView) view.findViewById(R.id.rightImg);
			view.setTag(holder);
			// Rows are read from the outer mData, which is the same list initData passes to the
			// adapter.
			HashMap<String, Object> listmap = mData.get(position);
			Object imgpath = listmap.get("img");
			// Type "9" entries render as separators: icons hidden, poibar2 background, and the
			// title emptied and shrunk to size 1.
			if (listmap.get("type").toString().equals("9")) {
				holder.imgArrow.setVisibility(View.GONE);
				holder.imageView.setVisibility(View.GONE);
				view.setBackgroundResource(R.drawable.poibar2);
				holder.tvTitle.setTextSize(1);
				holder.tvTitle.setText("");
			} else {
				view.setBackgroundResource(R.color.white);
				// Only the text before the first comma is shown; a title "A,B" displays "A".
				holder.tvTitle.setText(listmap.get("title").toString()
						.split(",")[0]);
				// The icon is loaded only for a non-empty path that is not the literal string
				// "null".
				if (imgpath != null
						&& ((String) imgpath).length() > 0
						&& !"null".equals((String) imgpath)
						&& holder.imageView != null) {
					imageSDDownloader.downloadAsync(imgpath.toString(),
							holder.imageView);
				}
			}
			ViewOptimizeUtil.optimizeView(view);
			return view;
		}
	}

}
